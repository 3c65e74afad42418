/*
 * Shows the signed-in user's own products in a list fragment, loaded from the server one page at a
 * time, with swipe-to-refresh and endless scrolling. GetUserProductsFeedTask fetches a page and
 * merges it into the data list that backs the adapter, and canLaunchTask allows only one feed task
 * at a time. Tapping a product opens a menu dialog whose choice comes back to ExpandHandler as a
 * key code. Delete and mark-as-sold then open a confirmation dialog answered through
 * SecondExpandHandler, which starts SetProductStatusTask; on success that task reloads page 1.
 * onCreateView must run before any loading, because the adapter, scroll listener and handlers are
 * created there.
 */
package com.dalvenia.android.profile;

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
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.product.ProductHorizontalAdapter;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.ui.MyProgressDialog;
import com.dalvenia.android.ui.ProgressWheel;
import com.dalvenia.android.upload.UploadUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnRefreshListener so that the swipe gesture calls onRefresh, which reloads from page
 * 1.
 */
public class MyItems extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Given to both the adapter and the scroll listener in onCreateView.
     */
    public final static String PICASSO_TAG_MY_ITEMS = "picassoTagMyItems";

    private Context context = null;
    private Activity activity = null;
    private ListView listView = null;
    private View emptyLayout = null;
    private SwipeRefreshLayout swipeLayout = null;

    private MultiAdapter adapter = null;
    /**
     * The same list instance is handed to the adapter. The feed task clears and refills it in
     * place, then calls notifyDataSetChanged so the adapter shows the new rows.
     */
    public ArrayList<MultiObject> data = null;

    private EndlessListViewScrollListener endlessListViewScrollListener = null;
    private ProgressWheel progressWheel = null;

    private ExpandHandler expandHandler = null;
    private SecondExpandHandler secondExpandHandler = null;

    /**
     * Read from the "extraTab" argument in onCreateView.
     */
    private int tab = 0;
    /**
     * Stays false until the first feed result arrives. Until then setEmptyView keeps the empty
     * message hidden, so it does not appear before anything has loaded.
     */
    private boolean getUserProductsFeedTaskCalled = false;
    /**
     * False from a feed task's onPreExecute until its onPostExecute. While it is false,
     * launchGetUserProductsFeedTask ignores calls and refreshList skips the listener reset.
     */
    private boolean canLaunchTask = true;
    private MyProgressDialog myProgressDialog = null;

    /**
     * Makes onPageSelectedOptimization trigger a load only once for the life of this instance.
     */
    private boolean onPageSelectedOptimizationOccurred = false;

    /**
     * Stores the tab in the fragment arguments under "extraTab", which onCreateView reads back.
     * The framework keeps arguments when it recreates the fragment.
     */
    public static MyItems newInstance(int tab) {

        MyItems fragment = new MyItems();

        Bundle args;
        args = new Bundle();
        args.putInt("extraTab", tab);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Keeps the activity as both activity and context. onCreateView later overwrites both values.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.default_listview_layout, container, false);

        // get extras
        Bundle bundle = getArguments();
        // Arguments are read without a null check, so the fragment is expected to be built through
        // newInstance.
        tab = bundle.getInt("extraTab", 0);

        context = container.getContext();
        activity = super.getActivity();
        myProgressDialog = new MyProgressDialog(context, false);

        emptyLayout = view.findViewById(R.id.emptyLayout);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Starts disabled. The scroll listener's swipeLayoutEnabled callback turns it on and off
        // after that.
        swipeLayout.setEnabled(false);

        data = new ArrayList<MultiObject>();

        listView = (ListView) view.findViewById(R.id.listView);

        // The adapter gets the same data list that the feed task later fills.
        adapter = new MultiAdapter(activity, data, listView);
        adapter.setPicassoTag(PICASSO_TAG_MY_ITEMS);
        adapter.setCalledFrom(14);
        adapter.setProductHorizontalAdapterListener(new ProductHorizontalAdapter.ProductHorizontalAdapterListener() {
            @Override
            public void onProductClick(Product product) {

                // Tapping a product opens the action menu built in onProductClickLocal.
                onProductClickLocal(product);
            }

            @Override
            public void addProductClicked(Product product) {
                // not used
            }
        });

        // footer view
        View footerView = inflater.inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) footerView.findViewById(R.id.progressWheel);

        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);

        // Scrolling near the end calls onLoadMore with the next page number. If a feed task is
        // still running, canLaunchTask makes that call a no-op.
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true) {

            @Override
            public void onLoadMore(int page) {

                launchGetUserProductsFeedTask(context, page);
            }

            @Override
            public void swipeLayoutEnabled(boolean enabled) {

                if (swipeLayout != null) {
                    swipeLayout.setEnabled(enabled);
                }
            }
        };
        endlessListViewScrollListener.setPicassoTag(true, PICASSO_TAG_MY_ITEMS);
        endlessListViewScrollListener.setContinueLoadingBy(2);
        listView.setOnScrollListener(endlessListViewScrollListener);
        listView.setAdapter(adapter);

        // Both handlers receive the answers from the dialogs opened with Utilities.expandDialog.
        expandHandler = new ExpandHandler(this);
        secondExpandHandler = new SecondExpandHandler(this);

        return view;
    }

    /**
     * Only the first call refreshes the list; later calls do nothing.
     */
    public void onPageSelectedOptimization() {

        if (!onPageSelectedOptimizationOccurred) {

            refreshList();
            onPageSelectedOptimizationOccurred = true;
        }
    }

    /**
     * Redraws from the data already held and updates the empty view, without a network call. Any
     * exception is swallowed.
     */
    public void updateLocal(Context context) {

        try {

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            setEmptyView();

        } catch (Exception e) {}
    }

    /**
     * Reloads page 1 from the server. Any exception is swallowed.
     */
    public void updateServer(Context context) {

        try {

            refreshList();

        } catch (Exception e) {}
    }

    @Override
    public void onResume() {

        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // invoked by the swipe refresh library

        refreshList();
    }

    /**
     * If a feed task is running, both the reset and the launch are skipped, so the whole refresh
     * does nothing. Otherwise the listener is reset and page 1 is fetched.
     */
    public void refreshList() {

        if (canLaunchTask && endlessListViewScrollListener != null) {
            endlessListViewScrollListener.reset();
        }

        launchGetUserProductsFeedTask(activity, 1);
    }

    // ********************
    // server communication
    // ********************

    public class GetUserProductsFeedTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private int page;

        public GetUserProductsFeedTask(Context context, int page) {

            this.context = context;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {

            // onPreExecute runs on the calling thread inside executeOnExecutor, so the flag is
            // already false when the launch call returns and blocks an immediate second launch.
            canLaunchTask = false;

            if (page == 1) {

                if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                    // The refresh spinner is turned on from a runnable posted with zero delay, so
                    // it starts after the current UI work finishes, not immediately.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            swipeLayout.setRefreshing(true);
                        } }, 0  );
                }

            } else {

                // Pages after the first show the footer wheel instead of the swipe spinner.
                if (progressWheel != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {

            // Default result for a failed call or parse: no server time, no rows, callNextPage 0.
            // onPostExecute then treats it as an empty page.
            Object [] object =  new Object[] {null, null, 0};

            try {

                Map<String, String> mapToSend = new HashMap<>();

                // Both userId and targetId are the current user's id, so the request asks for that
                // user's own products.
                mapToSend.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                mapToSend.put("targetId", String.valueOf(MySharedPreferences.getUserId(context)));
                mapToSend.put("pageNumber", String.valueOf(page));

                // If getting the location or calling the server throws, the catch below returns
                // the default result.
                LatLng latLng = MySharedPreferences.getLatLng(context);
                mapToSend.put("longitude", String.valueOf(latLng.longitude));
                mapToSend.put("latitude", String.valueOf(latLng.latitude));

                String responseFromServer = ServerUtilities.callServer("getUserProductsFeed", "GET", mapToSend, context);

                // onPostExecute expects a server-time String at index 0, the list of rows at index
                // 1 and an int call-next-page value at index 2.
                object = ParseUtilities.parseGetUserProductsFeed(context, responseFromServer);

            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return object;
        }

        @Override
        protected void onPostExecute(Object[] object) {

            String serverTime = null;
            ArrayList<MultiObject> listToAdd = null;
            int callNextPage = 0;

            // A null or empty result keeps the defaults, so no rows are added and the call-next-page
            // flag is not updated.
            if (object != null && object.length > 0) {

                try {
                    // Each element is cast in its own try, so one bad element does not stop the
                    // others from being read.
                    serverTime = (String) object[0];

                    if (adapter != null) {
                        adapter.setServerTime(serverTime);
                    }

                } catch (Exception e) {}

                try {
                    listToAdd = (ArrayList<MultiObject>) object[1];
                } catch (Exception e) {}

                try {
                    // A missing or non-Integer value throws here, so setCallNextPage is skipped
                    // and the listener keeps its previous call-next-page flag.
                    callNextPage = (int) object[2];

                    setCallNextPage(callNextPage);

                } catch (Exception e) {}
            }

            // Copies the current rows and clears data. Page 1 then keeps only the new rows, while
            // later pages put the old rows back before appending. For example, with 20 rows shown:
            // page 2 returning 20 gives 40, page 2 returning nothing restores the 20, and page 1
            // returning 15 or nothing gives 15 or an empty list.
            ArrayList<MultiObject> oldData = new ArrayList<MultiObject>();

            if (data != null) {
                oldData.addAll(data);
                data.clear();
            }

            // Only page 1 recreates a null list. For later pages a null data stays null and
            // nothing is added.
            if (page == 1 && data == null) {
                data = new ArrayList<MultiObject>();
            }

            if (listToAdd != null && listToAdd.size() > 0) {

                if (page != 1 && data != null) {
                    data.addAll(oldData);
                }

                if (data != null) {
                    data.addAll(listToAdd);
                }

            } else {

                if (page != 1 && data != null) {
                    data.addAll(oldData);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Set before setEmptyView so that an empty result can now show the empty message.
            getUserProductsFeedTaskCalled = true;
            setEmptyView();

            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }

            // Released last, so any load requested during this method is still ignored.
            canLaunchTask = true;
        }
    }

    // end of server communication
    // *********************************

    public void launchGetUserProductsFeedTask(Context context, int page) {

        // A request made while a feed task runs is dropped, not queued.
        if (canLaunchTask) {
            new GetUserProductsFeedTask(context, page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // ****************
    // general methods
    // ****************

    public void setCallNextPage(int callNextPage) {

        // Does nothing before onCreateView has created the listener.
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.setCallNextPage(callNextPage);
        }
    }

    /**
     * Shows the empty message only when the list is empty and at least one feed result has
     * arrived. Before the first result, or when there are rows, the empty layout is invisible.
     * Exceptions are swallowed.
     */
    public void setEmptyView() {

        try {

            if (data == null || data.size() == 0) {

                if (emptyLayout != null) {

                    if (getUserProductsFeedTaskCalled) {

                        emptyLayout.setVisibility(View.VISIBLE);

                        TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                        title.setText(getString(R.string.el_my_items_title));

                        TextView subTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                        subTitle.setText(getString(R.string.el_my_items_subtitle));

                    } else {

                        emptyLayout.setVisibility(View.INVISIBLE);
                    }
                }

            } else {

                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception e) {}
    }

    /**
     * Set by onProductClickLocal and read by both handlers when a dialog answer arrives, so every
     * dialog acts on the product tapped most recently.
     */
    private Product lastProductClicked = null;

    /**
     * Static and holding only a WeakReference, so a queued message does not keep the fragment
     * alive. If the fragment has been collected, the message is dropped.
     */
    private static class ExpandHandler extends Handler {

        private final WeakReference<Fragment> fragment;

        public ExpandHandler(Fragment fragment) {

            this.fragment = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {

            if (message != null) {

                Bundle bundle = message.getData();

                if (bundle != null) {

                    Fragment fragment = this.fragment.get();

                    if (fragment == null) {
                        return;
                    }

                    // A missing key gives -1, which matches no case, so the message is ignored.
                    // The header entry's code 0 is ignored the same way.
                    int keyCode = bundle.getInt("keyCode", -1);
                    Product product = ((MyItems) fragment).lastProductClicked;

                    switch (keyCode) {

                        // Code 13 is the menu's Delete entry and opens the delete confirmation,
                        // not an immediate delete.
                        case 13:

                            try {
                                ((MyItems) fragment).clickOnDeleteProduct(product);
                            } catch (Exception e) {}

                            break;

                        // Code 14 is Edit and opens the upload screen for this product.
                        case 14:

                            try {
                                UploadUtilities.openUpload(((MyItems) fragment).activity, 1, product);
                            } catch (Exception e) {}

                            break;

                        // Code 21 is View and opens the product's info screen.
                        case 21:

                            try {
                                ProductInfo.navigate(((MyItems) fragment).activity, null, product, -1L, false);
                            } catch (Exception e) {}

                            break;

                        // Code 22 is Mark as sold and opens its confirmation dialog.
                        case 22:

                            try {
                                ((MyItems) fragment).clickOnMarkAsSoldProduct(product);
                            } catch (Exception e) {}

                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the menu. For an active product (status 1) with a title the entries are: title
     * header, View, Edit, Mark as sold, Delete. For any other status they are: title header, View,
     * Delete. The header has code 0, which no handler case reacts to.
     */
    public void onProductClickLocal(Product product) {

        if (product != null) {

            lastProductClicked = product;

            ArrayList<ExpandObject> list = new ArrayList<ExpandObject>();

            if (Utilities.isNotEmpty(product.getTitle())) {
                list.add(new ExpandObject(product.getTitle(), 0, R.color.light_gray, false));
            }

            list.add(new ExpandObject(getString(R.string.view), 21));

            // edit and mark as sold are offered only for active products
            if (product.getStatus() == 1) {

                list.add(new ExpandObject(getString(R.string.edit), 14));
                list.add(new ExpandObject(getString(R.string.mark_as_sold), 22));
            }

            list.add(new ExpandObject(getString(R.string.delete), 13));

            // The chosen entry's code is delivered to expandHandler.
            Utilities.expandDialog(context, expandHandler, list, -1, Gravity.CENTER);
        }
    }

    /**
     * Receives answers from the confirmation dialogs. Confirming delete (13) sends status 6 and
     * confirming mark-as-sold (22) sends status 5, both through setProductStatus.
     */
    private static class SecondExpandHandler extends Handler {

        private final WeakReference<Fragment> fragment;

        public SecondExpandHandler(Fragment fragment) {

            this.fragment = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {

            if (message != null) {

                Bundle bundle = message.getData();

                if (bundle != null) {

                    Fragment fragment = this.fragment.get();

                    if (fragment == null) {
                        return;
                    }

                    int keyCode = bundle.getInt("keyCode", -1);
                    Product product = ((MyItems) fragment).lastProductClicked;

                    switch (keyCode) {

                        case 13:

                            try {
                                ((MyItems) fragment).setProductStatus(fragment.getContext(), product, 6);
                            } catch (Exception e) {}

                            break;

                        case 22:

                            try {
                                ((MyItems) fragment).setProductStatus(fragment.getContext(), product, 5);
                            } catch (Exception e) {}

                            break;
                    }
                }
            }
        }
    }

    /**
     * The header is added only when the product has a title, although its text does not include
     * the title. The confirm entry reuses code 22, handled by secondExpandHandler.
     */
    public void clickOnMarkAsSoldProduct(Product product) {

        ArrayList<ExpandObject> list = new ArrayList<ExpandObject>();

        if (Utilities.isNotEmpty(product.getTitle())) {

            String string = context.getString(R.string.mark_as_sold_are_you_sure);

            list.add(new ExpandObject(string, 0, R.color.light_gray, false));
        }

        list.add(new ExpandObject(getString(R.string.mark_as_sold), 22));

        Utilities.expandDialog(context, secondExpandHandler, list, -1, Gravity.CENTER);
    }

    /**
     * For a product titled Bike, the header is the delete_product string followed by  "Bike"? .
     * Without a title, only the Delete entry is shown.
     */
    public void clickOnDeleteProduct(Product product) {

        ArrayList<ExpandObject> list = new ArrayList<ExpandObject>();

        if (Utilities.isNotEmpty(product.getTitle())) {

            String string = context.getString(R.string.delete_product) + " \"" + product.getTitle() + "\"?";

            list.add(new ExpandObject(string, 0, R.color.light_gray, false));
        }

        list.add(new ExpandObject(getString(R.string.delete), 13));

        Utilities.expandDialog(context, secondExpandHandler, list, -1, Gravity.CENTER);
    }

    public void setProductStatus(Context context, Product product, int status) {

        launchSetProductStatusTask(context, product, status);
    }

    /**
     * Sends one product's new status to the server. Unlike the feed task, it has no launch guard,
     * so several can run at once.
     */
    public class SetProductStatusTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context;
        private Product product;
        private int status;

        public SetProductStatusTask(Context context, Product product, int status) {

            this.context = context;
            this.product = product;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {

            // Stays null if building the request, calling the server or parsing fails, which
            // onPostExecute reports as a server error with status 0.
            Map<String, Object> map = null;

            try {

                Map<String, String> mapToSend = new HashMap<>();

                mapToSend.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                mapToSend.put("targetId", String.valueOf(product.getId()));
                mapToSend.put("status", String.valueOf(status));

                String responseFromServer = ServerUtilities.callServer("setProductStatus", "POST", mapToSend, context);

                map = ParseUtilities.parseSetProductStatus(context, responseFromServer);

            } catch (Exception e) {}

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {

            int status = 0;
            boolean success = false;

            if (map != null && map.size() > 0) {

                try {
                    // If the key is missing or is not an Integer, status stays 0.
                    status = (int) map.get("status");
                } catch (Exception e) {}

                // When the check returns 1, the list is reloaded, but only status 1 counts as
                // success for the analytics below. Any other check result is reported through
                // serverException.
                if (Utilities.checkServerException(context, status) == 1) {

                    success = (status == 1);
                    refreshList();

                } else {
                    Utilities.serverException(context, status);
                }

            } else {
                Utilities.serverException(context, 0);
            }

            // status 5 marks the product as sold
            if (this.status == 5 && success) {

                Map<String, Object> analyticsMap = null;

                Product product = this.product;

                if (product != null) {
                    Price sellPrice = product.getSellPrice();
                    if (sellPrice != null) {

                        analyticsMap = new HashMap<>();
                        analyticsMap.put("sellPriceAmount", sellPrice.getAmount());

                        Currency currency = sellPrice.getCurrencyObject();
                        if (currency != null && Utilities.isNotEmpty(currency.getDescription())) {
                            analyticsMap.put("sellPriceCurrency", currency.getDescription());
                        }
                    }
                }

                if (analyticsMap != null && analyticsMap.size() > 0) {
                    AnalyticsUtilities.logEvent(context, "Product Mark As Sold", analyticsMap);

                } else {
                    AnalyticsUtilities.logEvent(context, "Product Mark As Sold");
                }
            }
        }
    }

    public void launchSetProductStatusTask(Context context, Product product, int status) {

        // Runs on the thread-pool executor, so status tasks run in parallel with each other and
        // with the feed task.
        new SetProductStatusTask(context, product, status).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * When the adapter's getLastPosition is below 5, it smooth-scrolls straight to the top.
     * Otherwise it first jumps to row 5 and smooth-scrolls from there in a later post. For
     * example, at 40 it jumps to 5 and then animates to 0. Without an adapter it jumps to 0.
     */
    public void smoothScrollToTop() {

        if (listView != null && data != null && data.size() > 0) {

            try {

                // The scroll is posted so that it runs after the current UI work.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (adapter != null) {

                            if (adapter.getLastPosition() < 5) {
                                listView.smoothScrollToPosition(0);

                            } else {

                                listView.setSelection(5);

                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollToPosition(0);
                                    } });
                            }

                        } else {
                            listView.setSelection(0);
                        }
                    } });

            } catch (Exception e) {}
        }
    }

    // ****************
    // end of general methods
    // ****************
}
