/*
 * Shows the user's saved products as a paged list, fetched from the server's
 * getProductsByActionType call with action type 1. The adapter holds the same list instance as
 * this fragment. Only one load runs at a time through GetProductsByActionTypeTask, gated by
 * canLaunchTask, and a refresh asked for mid-load is remembered in refreshPending and started when
 * the load ends. Page 1 replaces the list, and later pages, requested by the endless scroll
 * listener, are appended. A long press opens a dialog whose choice arrives in ExpandHandler;
 * removing an item drops it locally, updates Dalvenia.productsSave and reports the change with
 * SetActionTask.
 */
package com.dalvenia.android.saveditems;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SavedItems extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, SavedItemsAdapter.SavedItemsAdapterCallBack {

    /**
     * Taken from the container in onCreateView and used for resources, the dialog and the
     * empty-view icon.
     */
    private Context context;
    private Activity activity;
    private boolean canLaunchTask = true;
    /**
     * Set when refreshList is called during a load; onPostExecute clears it and calls refreshList
     * once, so several refresh requests during one load collapse into a single reload.
     */
    private boolean refreshPending = false;

    private View emptyLayout;

    private TextView title;
    private ListView listView;
    private SavedItemsAdapter adapter = null;
    private EndlessListViewScrollListener endlessListViewScrollListener;

    /**
     * Shared by reference with the adapter, so removals made on either side are seen by both;
     * onPostExecute clears and refills it in place instead of assigning a new list, which keeps
     * that sharing intact.
     */
    public ArrayList<Product> data = null;
    private SwipeRefreshLayout swipeLayout;
    private ProgressWheel progressWheel = null;

    private ExpandHandler expandHandler = null;

    /**
     * Stays false until the first load finishes, so setEmptyView keeps the empty message hidden
     * while the first page is still loading.
     */
    private boolean getProductsByActionTypeTaskCalled = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.saved_items_layout, container, false);
        context = container.getContext();
        activity = getActivity();
        emptyLayout = view.findViewById(R.id.emptyLayout);

        swipeLayout = view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Pull-to-refresh starts disabled and is switched only through the scroll listener's
        // swipeLayoutEnabled callback below.
        swipeLayout.setEnabled(false);

        data = new ArrayList<>();

        listView = view.findViewById(R.id.listView);

        // The adapter gets the same ArrayList instance as data, and this fragment as its
        // long-press callback.
        adapter = new SavedItemsAdapter(activity, data, listView, SavedItems.this);

        View headerView = inflater.inflate(R.layout.title_header_layout, null);
        title = headerView.findViewById(R.id.title);

        updateTitle();

        View progressBar = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = progressBar.findViewById(R.id.progressWheel);

        // The footer holds the progress wheel that onPreExecute shows for pages after the first.
        listView.addFooterView(progressBar);
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true, false) {
            @Override
            public void onLoadMore(int pageNumber) {
                // The page number comes from the listener; if a load is already running,
                // launchGetProductsByActionTypeTask drops this request.
                launchGetProductsByActionTypeTask(activity, pageNumber);
            }

            @Override
            public void swipeLayoutEnabled(boolean enabled) {
                if (swipeLayout != null) {
                    swipeLayout.setEnabled(enabled);
                }
            }
        };
        listView.setOnScrollListener(endlessListViewScrollListener);
        listView.setAdapter(adapter);

        // Receives the long-press dialog's result; it must exist before any row can be
        // long-pressed.
        expandHandler = new ExpandHandler(this);

        return view;
    }

    private boolean onPageSelectedOptimizationOccurred = false;

    /**
     * Loads page 1 the first time it is called and does nothing on later calls, so repeated calls
     * do not refetch.
     */
    public void onPageSelectedOptimization() {
        if (!onPageSelectedOptimizationOccurred) {
            refreshList();
            onPageSelectedOptimizationOccurred = true;
        }
    }

    /**
     * A productSave of 1 reloads the whole list from the server; any other value removes the first
     * product whose id equals productId, locally and without a server call, and does nothing when
     * no id matches or the list is empty.
     */
    public void afterProductSave(Context context, long productId, int productSave) {
        if (productSave == 1) {
            updateServer(context);
        } else {
            if (data != null && data.size() > 0) {
                // locate product to remove via id
                int positionToRemove = -1;
                for (int i=0; i<data.size(); i++) {
                    Product product = data.get(i);
                    if (product != null && product.getId() == productId) {
                        positionToRemove = i;
                        break;
                    }
                }
                if (positionToRemove != -1) {
                    try {
                        data.remove(positionToRemove);
                        updateLocal(context);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Repaints rows from the current list and recomputes the empty view; use it after changing
     * data in place.
     */
    public void updateLocal(Context context) {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            updateTitle();
            setEmptyView();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike updateLocal, this refetches from page 1, though refreshList may only mark the refresh
     * as pending if a load is running.
     */
    public void updateServer(Context context) {
        try {
            refreshList();
            updateTitle();
        } catch (Exception e) {
        }
    }

    public void updateTitle() {
        if (title != null) {
            title.setText(getString(R.string.saved_items));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible rows on return, so values computed in getView, such as the distance
        // from the stored location, are recomputed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * When a load is running nothing is reset and the request is kept in refreshPending; otherwise
     * the scroll listener is reset before page 1 is requested.
     */
    public void refreshList() {
        if (!canLaunchTask) {
            refreshPending = true;
            return;
        }
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.reset();
        }
        launchGetProductsByActionTypeTask(activity, 1);
    }

    /**
     * One page fetch: onPreExecute closes the launch gate and shows a spinner, doInBackground
     * calls the server, and onPostExecute merges the result into data, hides the spinners and
     * reopens the gate.
     */
    public class GetProductsByActionTypeTask extends AsyncTask<Void, Void, Object[]>
    {
        private Context context;
        private int page;

        public GetProductsByActionTypeTask(Context context, int page) {
            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            // Cleared here, before doInBackground runs, so later launch calls are refused until
            // onPostExecute ends.
            canLaunchTask = false;
            // Page 1 shows the pull-to-refresh spinner and later pages show the footer wheel;
            // onPostExecute hides both.
            if (page == 1) {
                if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                    // Posted to the main looper with zero delay, so the spinner turns on in a
                    // later message rather than inside onPreExecute.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            swipeLayout.setRefreshing(true);
                        }}, 0);
                }
            } else {
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Object[] doInBackground(Void... params)
        {
            // Default result if the call or parsing throws: slot 1 (products) is null and slot 2
            // (page size) is 10, so onPostExecute sets a page size of 10 and adds nothing.
            Object[] returnData = new Object[]{null, null, 10};

            try
            {
                Map<String, String> postParameters = new HashMap<>();
                postParameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // Action type 1 is the same value resetSaveState sends to setAction when an item
                // is removed from this list.
                postParameters.put("actionType", String.valueOf(1));
                LatLng latLng = MySharedPreferences.getLatLng(context);
                postParameters.put("longitude", String.valueOf(latLng.longitude));
                postParameters.put("latitude", String.valueOf(latLng.latitude));
                postParameters.put("pageNumber", String.valueOf(page));
                String response = ServerUtilities.callServer("getProductsByActionType", "GET", postParameters, context);

                returnData = ParseUtilities.parseGetProducts(context, response);
            }
            catch (Exception e)
            {
                Utilities.logCat("Exception", e);
            }

            return returnData;
        }

        @Override
        protected void onPostExecute(Object[] data)
        {
            ArrayList<Product> productsToAdd = null;
            if (data != null && data.length > 0) {
                try {
                    // Each slot is read in its own try, so a bad page size does not stop the
                    // products from being used.
                    int pageSize = (int) data[2];
                    setPageSize(pageSize);
                } catch (Exception e) {
                }
                try {
                    productsToAdd = (ArrayList<Product>) data[1];
                } catch (Exception e) {
                }
            }

            // Worked cases, with 10 products shown: page 2 returning 10 gives 20 (old ones put
            // back, new ones appended); page 1 returning 5 gives just those 5; page 2 returning
            // none puts the 10 back; page 1 returning none, or a failed call, leaves the list
            // empty.
            ArrayList<Product> dataToFeedBack = new ArrayList<>();
            if (SavedItems.this.data != null) {
                // add current elements to list to feedback and clear existing current elements
                dataToFeedBack.addAll(SavedItems.this.data);
                SavedItems.this.data.clear();
            }

            if ((page == 1) && SavedItems.this.data == null) {
                SavedItems.this.data = new ArrayList<>();
            }

            if (productsToAdd != null && productsToAdd.size() > 0) {
                if ((page != 1) && SavedItems.this.data != null) {
                    // add old elements to list
                    SavedItems.this.data.addAll(dataToFeedBack);
                }
                if (SavedItems.this.data != null) {
                    // add new elements to end of list
                    SavedItems.this.data.addAll(productsToAdd);
                }
            } else {
                if ((page != 1) && SavedItems.this.data != null) {
                    // restore old elements when nothing new arrived
                    SavedItems.this.data.addAll(dataToFeedBack);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Set before setEmptyView so that a first load returning nothing shows the empty
            // message.
            getProductsByActionTypeTaskCalled = true;

            setEmptyView();

            if (swipeLayout != null) {
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
            }

            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }

            // Reopened only after the UI is updated; a pending refresh then starts page 1 straight
            // away.
            canLaunchTask = true;
            if (refreshPending) {
                refreshPending = false;
                refreshList();
            }
        }
    }

    /**
     * Only one page load runs at a time. canLaunchTask is cleared in onPreExecute and set again at
     * the end of onPostExecute, so a load-more request made while a load is running is dropped,
     * not queued. A refresh requested meanwhile runs once the load finishes.
     */
    public void launchGetProductsByActionTypeTask(Context context, int page) { // skipped while a previous fetch is still running
        if (canLaunchTask) {
            GetProductsByActionTypeTask getProductsByActionTypeTask = new GetProductsByActionTypeTask(context, page);
            getProductsByActionTypeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Ignores zero or negative values, so a missing or bad size from parsing keeps the listener's
     * current page size.
     */
    public void setPageSize(int pageSize) {
        if (pageSize > 0) {
            if (endlessListViewScrollListener != null) {
                endlessListViewScrollListener.setPageSize(pageSize);
            }
        }
    }

    /**
     * An empty list shows the saved-items message and tinted bookmark icon only after a load has
     * finished; before that, and whenever the list has items, the layout is INVISIBLE, which keeps
     * its space.
     */
    public void setEmptyView() {
        try {
            if ((data == null) || (data.size() == 0)) {
                if (emptyLayout != null) {
                    if (getProductsByActionTypeTaskCalled) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        Resources res = getResources();
                        ImageView imageView = emptyLayout.findViewById(R.id.image);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.bookmark_full_white));
                        TextView it = emptyLayout.findViewById(R.id.title);
                        it.setText(getString(R.string.el_saved_items_title));

                        it = emptyLayout.findViewById(R.id.subTitle);
                        it.setText(getString(R.string.el_saved_items_subtitle));
                    } else {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLongClick(Product product, int position) {
        ArrayList<ExpandObject> items = new ArrayList<>();
        if (Utilities.isNotEmpty(product.getTitle())) {
            items.add(new ExpandObject(product.getTitle(), 0, R.color.light_gray, false));
        }
        items.add(new ExpandObject(getString(R.string.remove_from_list), 12));
        Utilities.expandDialog(context, expandHandler, items, position, Gravity.CENTER);
    }

    /**
     * Holds the fragment through a weak reference, so the fragment can be collected while a dialog
     * message is still queued; handleMessage returns when it is gone.
     */
    private static class ExpandHandler extends Handler {
        private final WeakReference<Fragment> fragment;

        public ExpandHandler(Fragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle data = msg.getData();
                if (data != null) {
                    Fragment f = this.fragment.get();
                    int resultCode = data.getInt("keyCode", -1);
                    int keyID = data.getInt("keyID", -1);

                    // Rejects a position no longer inside the list, for example when a reload
                    // shrank it while the dialog was open.
                    if (f == null || ((SavedItems)f).data == null || keyID < 0 || keyID >= ((SavedItems)f).data.size()) {
                        return;
                    }
                    final Product product = ((SavedItems)f).data.get(keyID);

                    switch (resultCode) {
                        case 12: { // remove from list
                            try {
                                ((SavedItems)f).resetSaveState(f.getContext(), keyID, product.getId());
                            } catch (Exception e) {
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Order: the row is removed from the shared list through the adapter, the id leaves
     * Dalvenia.productsSave, a local-update broadcast goes out, the empty view is rechecked, and
     * only then is the server sent target type 0, action type 1, operation 0 without waiting for
     * its answer.
     */
    private void resetSaveState(Context context, int listViewPosition, long productId) {
        try {
            if (adapter != null) {
                adapter.performDismiss(listViewPosition);
            }
            if (Dalvenia.productsSave.contains(productId)) {
                Dalvenia.productsSave.remove(productId);
            }
            Utilities.broadcast(context, "com.dalvenia.android.BROADCAST_UPDATE_LOCAL");
            setEmptyView();
            launchSetActionTask(context, 0, productId, 1, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike page loads these calls are not gated, so several can run at once on the thread pool.
     */
    public void launchSetActionTask(Context context, int targetType, long targetId, int actionType, int actionOperation) {
        SetActionTask setActionTask = new SetActionTask(context, targetType, targetId, actionType, actionOperation);
        setActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends one action to setAction; the parsed response is not used, and onPostExecute only logs
     * analytics.
     */
    public class SetActionTask extends AsyncTask<Void, Void, Map<String, Object>>
    {
        private Context context;
        private int targetType;
        private long targetId;
        private int actionType;
        private int actionOperation;

        public SetActionTask(Context context, int targetType, long targetId, int actionType, int actionOperation) {
            this.context = context;
            this.targetType = targetType;
            this.targetId = targetId;
            this.actionType = actionType;
            this.actionOperation = actionOperation;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params)
        {
            Map<String, Object> returnData = null;

            try
            {
                Map<String, String> postParameters = new HashMap<>();
                postParameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                postParameters.put("targetType", String.valueOf(targetType));
                postParameters.put("targetId", String.valueOf(targetId));
                postParameters.put("actionType", String.valueOf(actionType));
                postParameters.put("actionOperation", String.valueOf(actionOperation));
                String response = ServerUtilities.callServer("setAction", "POST", postParameters, context);

                returnData = ParseUtilities.parseSetAction(context, response);
            }
            catch (Exception e)
            {
            }

            return returnData;
        }

        @Override
        protected void onPostExecute(Map<String, Object> data)
        {
            // Only product targets (type 0) are logged: action 0 as "Liked Item", with the id
            // unless it is -1, and action 1 as "Saved Item Clicked", which is what a removal from
            // resetSaveState sends.
            if (targetType == 0) {
                switch (actionType) {
                    case 0: {
                        try {
                            Map<String, Object> eventParams = new HashMap<>();
                            if (targetId != -1L) {
                                eventParams.put("contentId", targetId);
                            }
                            eventParams.put("contentType", "product");
                            AnalyticsUtilities.logEvent(context, "Liked Item", eventParams);
                        } catch (Exception e) {
                        }
                        break;
                    }
                    case 1: {
                        AnalyticsUtilities.logEvent(context, "Saved Item Clicked");
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the last row bound by getView as a rough position. With row 40 last bound, the list
     * jumps to row 5 and then animates to 0 in a second posted step, so the animation covers at
     * most five rows.
     */
    public void smoothScrollToTop() {
        if ((listView != null) && (data != null) && (data.size() > 0)) {
            try {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        if (adapter != null) {
                            int lastViewPosition = adapter.getLastPosition();
                            if (lastViewPosition < 5) {
                                listView.smoothScrollToPosition(0); // scroll to top
                            } else {
                                listView.setSelection(5); // move listview to 5th position
                                new Handler().post(new Runnable() {
                                    public void run() {
                                        listView.smoothScrollToPosition(0); // smooth scroll to top
                                    }
                                });
                            }
                        } else {
                            listView.setSelection(0); // scroll to top
                        }
                    }
                });
            } catch (Exception e) { }
        }
    }

}
