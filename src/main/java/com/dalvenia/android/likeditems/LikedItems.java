/*
 * Shows the user's liked products as a paged list fetched from the server. A refresh comes from a
 * swipe, from page selection, or from onResume when a preference flag is set, and it reloads page
 * 1; scrolling near the end loads the next page. GetProductsByActionTypeTask fetches in the
 * background, and canLaunchTask blocks a new fetch while one is running. onPostExecute refills the
 * data list, which the adapter shares. A long press opens a dialog whose choice reaches
 * ExpandHandler; removing an item drops it locally, updates the global liked set, broadcasts a
 * local update and sends the change with SetActionTask.
 */
package com.dalvenia.android.likeditems;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalvenia.android.profile.Profile;
import com.dalvenia.android.ui.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LikedItems extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LikedItemsAdapter.LikedItemsAdapterCallBack {

    /**
     * Cleared in onPreExecute and set again at the end of onPostExecute; while false,
     * launchGetProductsByActionTypeTask does nothing and refreshList does not reset the scroll
     * listener.
     */
    private boolean canLaunchTask = true;

    private View emptyLayout;
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;

    private LikedItemsAdapter adapter = null;
    /**
     * Shared by reference with the adapter and indexed by ExpandHandler, so onPostExecute refills
     * it in place with clear and addAll instead of assigning a new list.
     */
    public ArrayList<Product> data = null;

    private TextView title;

    private Context context;
    private Activity activity;

    private ProgressWheel progressWheel = null;

    private ExpandHandler expandHandler = null;

    /**
     * Stays false until the first fetch finishes, so setEmptyView keeps the empty message hidden
     * until the server has answered once.
     */
    private boolean getProductsByActionTypeTaskCalled = false;

    /**
     * The first page selection always reloads; later selections reload only when the refresh flag
     * in preferences is set.
     */
    private boolean onPageSelectedOptimizationOccurred = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaced by getActivity() in onCreateView.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.liked_items_layout, container, false);

        context = container.getContext();
        activity = super.getActivity();

        emptyLayout = view.findViewById(R.id.emptyLayout);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Starts disabled; only the scroll listener's swipeLayoutEnabled callback turns it on or
        // off later.
        swipeLayout.setEnabled(false);

        data = new ArrayList<Product>();

        listView = (ListView) view.findViewById(R.id.listView);

        // The adapter receives this same list instance, so every change to data shows after
        // notifyDataSetChanged.
        adapter = new LikedItemsAdapter(activity, data, listView, this);

        View headerTitleView = inflater.inflate(R.layout.title_header_layout, null);
        title = (TextView) headerTitleView.findViewById(R.id.title);
        updateTitle();

        View footer = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) footer.findViewById(R.id.progressWheel);
        // The footer holds the progress wheel that onPreExecute shows for pages after the first.
        listView.addFooterView(footer);

        // onLoadMore passes the listener's own page number to the fetch; refreshList calls reset
        // on this listener before it asks for page 1 again.
        EndlessListViewScrollListener endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true, false) {

            @Override
            public void onLoadMore(int page) {
                launchGetProductsByActionTypeTask(LikedItems.this.activity, page);
            }

            @Override
            public void swipeLayoutEnabled(boolean enabled) {
                if (LikedItems.this.swipeLayout != null) {
                    LikedItems.this.swipeLayout.setEnabled(enabled);
                }
            }

        };

        listView.setOnScrollListener(endlessListViewScrollListener);
        listView.setAdapter(adapter);

        // Kept in a field so refreshList and setPageSize can reach the listener later.
        this.endlessListViewScrollListener = endlessListViewScrollListener;

        expandHandler = new ExpandHandler(this);

        return view;

    }

    public void onPageSelectedOptimization() {

        if (!onPageSelectedOptimizationOccurred) {
            refreshList();
            onPageSelectedOptimizationOccurred = true;
        } else {
            if (activity != null && MySharedPreferences.getNeedToRefreshLikedItems(activity)) {
                refreshList();
            }
        }

    }

    /**
     * Redraws from the current list and title without a server call; any exception is swallowed.
     */
    public void updateLocal(Context context) {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            updateTitle();
            setEmptyView();
        } catch (Exception ex) {

        }
    }

    /**
     * Reloads page 1 from the server; it does nothing if a fetch is already running.
     */
    public void updateServer(Context context) {
        try {
            refreshList();
            updateTitle();
        } catch (Exception ex) {

        }
    }

    public void updateTitle() {
        if (title != null) {
            title.setText(getString(R.string.liked_items));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        try {
            Fragment parentFragment = getParentFragment();
            // The parent is cast to Profile, and the list reloads only while the parent reports
            // tab 1 and the refresh flag is set; a cast failure falls into the empty catch.
            if (context != null && parentFragment != null && ((Profile) parentFragment).getTabPosition() == 1) {
                if (MySharedPreferences.getNeedToRefreshLikedItems(context)) {
                    refreshList();
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    public void refreshList() {
        // If a fetch is running, the reset is skipped and the launch below also does nothing, so a
        // refresh requested during a fetch is dropped.
        if (canLaunchTask && endlessListViewScrollListener != null) {
            endlessListViewScrollListener.reset();
        }
        launchGetProductsByActionTypeTask(activity, 1);
    }

    public void launchGetProductsByActionTypeTask(Context context, int page) {
        if (canLaunchTask) {
            GetProductsByActionTypeTask getProductsByActionTypeTask = new GetProductsByActionTypeTask(context, page);
            getProductsByActionTypeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public class GetProductsByActionTypeTask extends AsyncTask <Void, Void, Object[]> {

        private Context context;
        private int page;

        public GetProductsByActionTypeTask(Context context, int page) {
            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {

            // Set on the main thread before doInBackground starts, so a scroll or refresh that
            // arrives in the meantime finds the gate closed.
            canLaunchTask = false;

            if (page == 1) {
                if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                    // Posting with zero delay moves setRefreshing(true) to a later pass of the
                    // main looper instead of calling it inside onPreExecute.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            } else {
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        protected Object[] doInBackground(Void... params) {

            // Default result: no products and a page size of 10. If the call or the parse throws,
            // onPostExecute sees an empty page.
            Object[] result = {null, null, 10};

            try {

                // Parameters
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                // The action type is fixed at 0, the same value that launchSetActionTask sends
                // when an item is unliked.
                parameters.put("actionType", String.valueOf(0));

                // A null location throws on the next line and lands in the catch, which leaves the
                // defaults in place.
                LatLng latLng = MySharedPreferences.getLatLng(context);
                parameters.put("longitude", String.valueOf(latLng.longitude));
                parameters.put("latitude", String.valueOf(latLng.latitude));

                parameters.put("pageNumber", String.valueOf(page));

                String jsonString = ServerUtilities.callServer(
                        "getProductsByActionType", "GET", parameters, context);

                // onPostExecute expects products at index 1 and the page size at index 2 of this
                // array.
                result = ParseUtilities.parseGetProducts(context, jsonString);

            } catch (Exception ex) {
                Utilities.logCat("Exception", ex);
            }

            return result;

        }

        protected void onPostExecute(Object[] result) {

            ArrayList<Product> products = null;

            if (result != null && result.length > 0) {

                int pageSize = 10;

                try {
                    // If index 2 is not an Integer, the cast throws and setPageSize is skipped;
                    // the default array gives setPageSize(10).
                    pageSize = (int)result[2];
                    setPageSize(pageSize);
                } catch (Exception ex) {

                }

                try {
                    products = (ArrayList<Product>)result[1];
                } catch (Exception ex) {

                }

            }

            // Merge rule: copy the current items, clear data, then keep only the new products for
            // page 1, or restore the old items and append the new ones for later pages. With 10
            // items shown, page 2 returning 10 gives 20, and page 1 returning 7 gives 7.
            ArrayList<Product> tempProducts = new ArrayList<>();

            if (data != null) {
                tempProducts.addAll(data);
                data.clear();
            }

            // Make sure the list exists
            if (page == 1 && data == null) {
                data = new ArrayList<Product>();
            }

            // Set new data
            if (products != null && products.size() > 0) {
                if (page != 1 && data != null) {
                    data.addAll(tempProducts);
                }
                if (data != null) {
                    data.addAll(products);
                }
            } else {
                // For a later page that returns nothing, the old items come back unchanged; for an
                // empty page 1 the list stays empty.
                if (page != 1 && data != null) {
                    data.addAll(tempProducts);
                }
            }

            // Notify adapter
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Set before setEmptyView so that the first finished fetch can show the empty message.
            getProductsByActionTypeTaskCalled = true;
            setEmptyView();

            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }

            canLaunchTask = true;
            // Clearing the flag stops onResume and page selection from reloading the same data
            // again.
            MySharedPreferences.setNeedToRefreshLikedItems(activity, false);

        }
    }

    private EndlessListViewScrollListener endlessListViewScrollListener = null;

    /**
     * A page size of zero or less is ignored, and the listener keeps its previous value.
     */
    public void setPageSize(int pageSize) {

        if (pageSize <= 0) {
            return;
        }

        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.setPageSize(pageSize);
        }

    }

    /**
     * The empty layout has three states: shown with the liked-items texts when the list is empty
     * after a finished fetch, hidden when the list is empty before any fetch, and hidden when
     * items exist.
     */
    public void setEmptyView() {

        try {
            boolean show = data == null || data.size() == 0;
            if (show) {
                if (emptyLayout != null) {
                    if (getProductsByActionTypeTaskCalled) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        getResources();
                        TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                        title.setText(getString(R.string.el_liked_items_title));
                        TextView subTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                        subTitle.setText(getString(R.string.el_liked_items_subtitle));
                    } else {
                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ex) {

        }

    }

    //========================Adapter Call Back Interface====================//
    public void onLongClick(Product product, int position) {

        // The product title is an optional gray header entry with code 0, which the handler
        // ignores; code 41 is the remove entry.
        ArrayList<ExpandObject> expandObjects = new ArrayList<ExpandObject>();

        if (Utilities.isNotEmpty(product.getTitle())) {
            expandObjects.add(new ExpandObject(product.getTitle(), 0, R.color.light_gray, false));
        }

        expandObjects.add(new ExpandObject(getString(R.string.remove_from_list), 41));

        // The handler reads the chosen code from "keyCode" and the row from "keyID", so position
        // has to be the row's index in data.
        Utilities.expandDialog(context, expandHandler, expandObjects, position, Gravity.CENTER);

    }

    /**
     * Static, with only a weak reference to the fragment, so pending messages do not keep the
     * fragment strongly reachable.
     */
    private static class ExpandHandler extends Handler {

        private final WeakReference<Fragment> fragment;

        public ExpandHandler(Fragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg == null) {
                return;
            }

            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }

            LikedItems likedItems = (LikedItems)fragment.get();
            int keyCode = bundle.getInt("keyCode", -1);
            int position = bundle.getInt("keyID", -1);
            // The product is looked up before the switch, so every non-null message with a bundle
            // indexes data, even for code 0.
            Product product = likedItems.data.get(position);
            switch (keyCode) {
                case 0:
                    break;
                case 41:
                    try {
                        likedItems.resetLikeState(likedItems.getContext(), position, product.getId());
                    } catch (Exception ex) {

                    }
                    break;
            }

        }
    }

    /**
     * Order: the adapter removes the row from the shared list, then the id is dropped from the
     * global liked set, a local-update broadcast goes out, the empty view is rechecked and the
     * server is told. Any exception stops the remaining steps silently.
     */
    private void resetLikeState(Context context, int position, long productId) {

        try {

            // Reset data
            if (adapter != null) {
                adapter.performDismiss(position);
            }

            // Reset global liked list
            if (Dalvenia.productsLikes.contains(productId)) {
                Dalvenia.productsLikes.remove(productId);
            }

            Utilities.broadcast(context, "com.dalvenia.android.BROADCAST_UPDATE_LOCAL");

            setEmptyView();

            // Target type 0, action 0, operation 0; onPostExecute logs "Liked Item" only for a
            // nonzero operation, so this unlike logs nothing.
            launchSetActionTask(context, 0, productId, 0, 0);

        } catch (Exception ex) {

        }

    }

    public void launchSetActionTask(Context context, int targetType, long targetId, int actionType, int actionOperation) {
        SetActionTask setActionTask = new SetActionTask(context, targetType, targetId, actionType, actionOperation);
        setActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class SetActionTask extends AsyncTask<Void, Void, Map<String, Object>> {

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
        protected Map<String, Object> doInBackground(Void... params) {

            // Stays null when the call or the parse throws; onPostExecute does not read it either
            // way.
            Map<String, Object> result = null;

            try {

                // Parameters
                Map<String, String> parameters = new HashMap<>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("targetType", String.valueOf(targetType));
                parameters.put("targetId", String.valueOf(targetId));
                parameters.put("actionType", String.valueOf(actionType));
                parameters.put("actionOperation", String.valueOf(actionOperation));

                String jsonString = ServerUtilities.callServer(
                        "setAction", "POST", parameters, context);

                // Parse
                result = ParseUtilities.parseSetAction(context, jsonString);

            } catch (Exception ex) {

            }

            return result;

        }

        protected void onPostExecute(Map<String, Object> result) {

            // Log analytics
            if (targetType == 0) {
                // Analytics run only for target type 0: action 0 logs a like when the operation is
                // nonzero, and action 1 logs a saved-item click.
                switch (actionType) {
                    case 0: {
                        try {
                            Map<String, Object> contentParams = new HashMap<>();
                            // A target id of -1 leaves contentId out of the event.
                            if (targetId != -1) {
                                contentParams.put("contentId", targetId);
                            }
                            contentParams.put("contentType", "product");

                            if (actionOperation != 0) {
                                AnalyticsUtilities.logEvent(context, "Liked Item", contentParams);
                            }
                        } catch (Exception ex) {

                        }
                        break;
                    }
                    case 1:
                        AnalyticsUtilities.logEvent(context, "Saved Item Clicked");
                        break;
                }
            }

        }
    }
    //=======================================================================//

    public void smoothScrollToTop() {

        // When lastPosition, the last row the adapter drew, is 5 or more, the list jumps to row 5
        // and a second post animates to the top, so the animation covers only five rows. For
        // example, with lastPosition 40 it jumps to row 5 and then scrolls to 0.
        if (listView != null && data != null && data.size() > 0) {
            try {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {

                        if (adapter != null) {
                            if (adapter.getLastPosition() < 5) {
                                listView.smoothScrollToPosition(0);
                            } else {
                                listView.setSelection(5);
                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    public void run() {
                                        listView.smoothScrollToPosition(0);
                                    }
                                });
                            }
                        } else {
                            listView.setSelection(0);
                        }

                    }
                });
            } catch (Exception ex) {

            }
        }

    }

}
