/*
 * Shows a paged list of products that can be bought from one seller and lets the user pick some of
 * them into a bundle. The running total of the bundle may not pass a PayPal purchase cap converted
 * into the user's currency. onCreate builds the header, the list, a footer spinner and an endless
 * scroll listener, reads the seller from the extraMiniUser extra, then loads page 1; scrolling
 * further calls onLoadMoreLocal for later pages. Each load runs a GetPurchasableProducts task,
 * which calls the getPurchasableProducts server endpoint off the main thread and merges the parsed
 * products into the shared data list behind the MultiAdapter. Product taps return through
 * addProductClicked, which toggles ids in selectedProductsId and keeps totalPriceAmount in step.
 */
package com.dalvenia.android.orders;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.product.ProductHorizontalAdapter;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AddToOrder extends Activity implements SwipeRefreshLayout.OnRefreshListener,
        ProductHorizontalAdapter.ProductHorizontalAdapterListener {

    /**
     * Side of the square that the header's profile picture is resized to, in dp; updateUI converts
     * it to pixels.
     */
    public static final float PROFILE_PICTURE_SIZE = 80;

    public final static String PICASSO_TAG_ADD_TO_ORDER = "picassoTagAddToOrder";

    private Activity activity = this;
    private Context context = this;

    private MultiAdapter adapter = null;
    /**
     * Backs the MultiAdapter. The background task clears and refills this same list in place on
     * the main thread, then notifies the adapter.
     */
    public ArrayList<MultiObject> data = null;

    private EndlessListViewScrollListener endlessListViewScrollListener;
    private SwipeRefreshLayout swipeLayout;

    private ListView listView;

    private View emptyLayout;

    private ProgressWheel progressWheel = null;

    private ImageView backButton;
    private RelativeLayout backLayout;

    private TextView title;

    private TextView save;

    private CircleRectView circlePicture;

    /**
     * The seller whose items are listed, from the extraMiniUser extra; -1 without one.
     */
    private long targetId = -1;

    /**
     * Ids of the products the user has selected. After each change the set is handed to the
     * adapter and the rows are redrawn.
     */
    private HashSet<Long> selectedProductsId = new HashSet<>();
    /**
     * Sum of the sell prices of the selected products that have a valid price; products with an
     * invalid price are selected without changing it.
     */
    private double totalPriceAmount = 0;
    /**
     * Cap on totalPriceAmount in the user's currency; -1 means no cap could be worked out, so
     * selection is unlimited.
     */
    private double payPalMaxPurchasePriceAmountConverted = -1;

    /**
     * On API 21 and later, slides the activity in from the right. requestFeature only takes effect
     * before content is set, so onCreate calls this ahead of setContentView. Any failure is
     * ignored and the activity opens without the transition.
     */
    private void setupWindowAnimations() {

        if (Build.VERSION.SDK_INT >= 21) {

            try {

                Slide transition = Utilities.getSlideForActivity(Gravity.RIGHT);

                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(transition);
                getWindow().setReenterTransition(null);

            } catch (Exception e) {
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Applies the result of Utilities.getConfig to the base resources before any layout is
        // inflated, so the views below are built with that configuration.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this),
                getBaseContext().getResources().getDisplayMetrics());

        setupWindowAnimations();

        setContentView(R.layout.add_to_order_layout);

        Utilities.handleWindow(activity, getWindow());

        // Worked out up front so the cap is in place before the first product tap.
        updateMaxAmountPriceByCurrencyCeil(activity);

        View headerView = getLayoutInflater().inflate(R.layout.add_to_order_header_layout, null);

        backButton = headerView.findViewById(R.id.backButton);

        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(context, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), context, R.drawable.left_arrow_white)));

        backLayout = headerView.findViewById(R.id.backLayout);

        backLayout.setVisibility(View.VISIBLE);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finishAddToOrder();

            }
        });

        title = headerView.findViewById(R.id.title);

        title.setText("Add more items to make a bundle");

        circlePicture = headerView.findViewById(R.id.circlePicture);

        swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // Starts disabled; the scroll listener's swipeLayoutEnabled callback turns pull-to-refresh
        // on and off later.
        swipeLayout.setEnabled(false);

        emptyLayout = findViewById(R.id.emptyLayout);

        data = new ArrayList<>();

        listView = (ListView) findViewById(R.id.listView);
        // The header is added as unselectable. Header and footer are both attached before
        // setAdapter, the order that older ListView versions require.
        listView.addHeaderView(headerView, null, false);

        adapter = new MultiAdapter(activity, data, listView);
        adapter.setPicassoTag(PICASSO_TAG_ADD_TO_ORDER);

        adapter.setProductHorizontalAdapterListener(this);

        View progressLayout = getLayoutInflater().inflate(R.layout.listview_progress_layout, null);
        progressWheel = progressLayout.findViewById(R.id.progressWheel);
        listView.addFooterView(progressLayout);

        // The listener asks for further pages through onLoadMore. It is set to keep loading by the
        // next-page value that setCallNextPage passes to it after each load.
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, EndlessListViewScrollListener.REFRESH_BOTH, true, true) {
            @Override
            public void onLoadMore(int page) {
                onLoadMoreLocal(page);
            }

            @Override
            public void swipeLayoutEnabled(boolean enable) {
                if (AddToOrder.this.swipeLayout != null) {
                    AddToOrder.this.swipeLayout.setEnabled(enable);
                }
            }

        };
        endlessListViewScrollListener.setPicassoTag(true, PICASSO_TAG_ADD_TO_ORDER);
        endlessListViewScrollListener.setContinueLoadingBy(EndlessListViewScrollListener.CONTINUE_LOADING_BY_CALL_NEXT_PAGE);
        listView.setOnScrollListener(endlessListViewScrollListener);

        listView.setAdapter(adapter);

        // Read before refreshList because every request sends targetId; with no extra it stays -1.
        MiniUser miniUser = getIntent().getParcelableExtra("extraMiniUser");
        if (miniUser != null) {
            targetId = miniUser.getId();
        }

        refreshList();

        // Shows the picture of the MiniUser saved in MySharedPreferences in the header circle.
        updateUI(MySharedPreferences.getMiniUser(context));

    }

    /**
     * Converts the configured PayPal maximum purchase price into the currency saved in preferences
     * and stores the amount as the selection cap. A missing configuration is replaced by a new
     * Configuration. If the price or the currency is invalid, or anything throws, the cap keeps
     * its previous value, which is -1 at start.
     */
    public void updateMaxAmountPriceByCurrencyCeil(Context context) {

        try {

            Configuration configuration = MySharedPreferences.getConfiguration(this);

            if (configuration == null) {

                configuration = new Configuration();

            }

            Price payPalMaxPurchasePrice = configuration.getPayPalMaxPurchasePrice();

            Currency currencyCeil = MySharedPreferences.getCurrency(context);

            if (Utilities.validatePrice(payPalMaxPurchasePrice) && Currency.isValid(currencyCeil)) {

                Price payPalMaxPurchasePriceConverted = Utilities.currencyConverter(payPalMaxPurchasePrice, currencyCeil);

                payPalMaxPurchasePriceAmountConverted = payPalMaxPurchasePriceConverted.getAmountDouble();

            }

        } catch (Exception e) {
        }

    }

    /**
     * Toggles a product in the selection. A selected product is removed, and its price is
     * subtracted if valid. An unselected product is added unless its valid price would lift the
     * total above the cap. Example with a cap of 100 and a total of 70: a 40 item gives 110 > 100,
     * so the alert shows and nothing changes; a 30 item gives exactly 100, which is allowed, so it
     * is added and the total becomes 100.
     */
    @Override
    public void addProductClicked(Product product) {

        try {

            if (product != null && selectedProductsId != null) {

                Price sellPrice = product.getSellPrice();

                if (selectedProductsId.contains(product.getId())) {

                    if (Price.isValid(sellPrice)) {
                        totalPriceAmount -= sellPrice.getAmountDouble();
                    }

                    selectedProductsId.remove(product.getId());

                    if (adapter != null) {
                        // Hands the updated set to the adapter and redraws the rows.
                        adapter.setSelectedProductsId(selectedProductsId);
                        adapter.notifyDataSetChanged();
                    }

                } else {

                    boolean limitAddingItems = false;

                    // A product without a valid price skips the cap check and is always added,
                    // leaving the total unchanged.
                    if (Price.isValid(sellPrice)) {
                        if (payPalMaxPurchasePriceAmountConverted != -1 &&
                                (totalPriceAmount + sellPrice.getAmountDouble()) > payPalMaxPurchasePriceAmountConverted) {
                            limitAddingItems = true;
                        } else {
                            totalPriceAmount += sellPrice.getAmountDouble();
                        }
                    }

                    if (!limitAddingItems) {

                        selectedProductsId.add(product.getId());

                        if (adapter != null) {
                            adapter.setSelectedProductsId(selectedProductsId);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        limitAddingItems(activity);
                    }

                }

            }

        } catch (Exception e) {
        }

    }

    /**
     * Plain product clicks do nothing here; only the add action changes the selection.
     */
    @Override
    public void onProductClick(Product product) {
    }

    /* --------------------------------- Alert ------------------------------------ */

    public void limitAddingItems(Activity activity) {

        try {

            // Tells the user the bundle cap was reached with a crouton alert set to a duration of
            // 3000; any failure to show it is swallowed.
            MiniCrouton miniCrouton = new MiniCrouton();
            miniCrouton.setDuration(3000);
            miniCrouton.setText(getString(R.string.limit_adding_items));
            Utilities.showCroutonAlert(activity, miniCrouton);

        } catch (Exception e) {
        }

    }

    /**
     * Loads the given user's picture into the header circle, resized to PROFILE_PICTURE_SIZE dp,
     * only ever scaled down, with user placeholders while loading and on error. A missing Media is
     * replaced by an empty one so a URL is still requested; a null user leaves the picture
     * untouched.
     */
    public void updateUI(MiniUser miniUser) {

        try {

            if (miniUser != null) {

                Media profilePicture = miniUser.getMedia();

                if (profilePicture == null) {
                    profilePicture = new Media();
                }

                ImageCache imageCache = ImageUtilities.getMediaUrl(context, profilePicture);

                RequestCreator requestCreator = Dalvenia.picasso
                        .load(imageCache.getUrl())
                        .resize(Utilities.dpToPx(context, PROFILE_PICTURE_SIZE),
                                Utilities.dpToPx(context, PROFILE_PICTURE_SIZE))
                        .onlyScaleDown()
                        .centerCrop()
                        .placeholder(R.drawable.place_holder_user)
                        .error(R.drawable.place_holder_user_error);

                // When the ImageCache is not marked as coming from cache, Picasso is told to skip
                // its memory and disk caches for this load.
                if (!imageCache.getFromCache()) {

                    requestCreator
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE);
                }

                requestCreator.into(circlePicture);

            }

        } catch (Exception e) {
        }

    }

    /* -----------------------------------List Delegate and Endless Scroll -----------------------------------------*/

    @Override
    public void onRefresh() {

        // Pull-to-refresh starts over from page 1.
        refreshList();

    }

    /**
     * Resets the scroll listener's paging state first, so that paging restarts cleanly after page
     * 1 reloads.
     */
    public void refreshList() {

        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.reset();
        }

        // The target is the seller the opener hands in. No product is handed in, so none is left
        // out (-1).
        launchGetPurchasableProductsTask(activity, 1, targetId, -1L);
    }

    /**
     * Called by the scroll listener with the page it wants next; uses the same seller and the same
     * "no excluded product" value as refreshList.
     */
    public void onLoadMoreLocal(int page) {

        launchGetPurchasableProductsTask(activity, page, targetId, -1L);

    }

    /**
     * Passes the next-page value parsed from the server response to the scroll listener after each
     * load.
     */
    public void setCallNextPage(int nextPage) {
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.setCallNextPage(nextPage);
        }
    }

    /**
     * Shows the empty-state layout with its add-to-order title and subtitle while data is null or
     * empty, and hides it otherwise. INVISIBLE keeps the layout's space reserved.
     */
    public void setEmptyView(Context context) {

        try {

            if (data == null || data.size() == 0) {

                if (emptyLayout != null) {

                    emptyLayout.setVisibility(View.VISIBLE);

                    TextView title = (TextView) emptyLayout.findViewById(R.id.title);
                    title.setText(getString(R.string.el_add_to_order_title));

                    TextView subTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
                    subTitle.setText(getString(R.string.el_add_to_order_subtitle));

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
    public void onResume() {
        super.onResume();

        // Redraws the rows each time the activity comes back to the foreground.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs the fetch on the thread pool instead of AsyncTask's default serial executor, so a
     * refresh and a page load can be in flight at once and finish in either order.
     */
    public void launchGetPurchasableProductsTask(Context context, int page, long targetId, long productId) {

        GetPurchasableProducts getPurchasableProducts = new GetPurchasableProducts(context, page, targetId, productId);

        getPurchasableProducts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /* ----------------------------------- Back Pressed -----------------------------------------*/

    @Override
    public void onBackPressed() {

        finishAddToOrder();

    }

    /**
     * Finishes after the exit transition where the platform supports one, and at once otherwise;
     * both the back button and the header's back layout lead here.
     */
    public void finishAddToOrder() {

        ActivityCompat.finishAfterTransition(this);

    }

    /* ------------------------------- getPurchasableProducts --------------------------------------------------- */

    public class GetPurchasableProducts extends AsyncTask<Void, Void, Object[]> {

        /**
         * Fixed for each task: every load builds a new task with its own page, seller and
         * excluded-product ids, which shadow the activity's targetId.
         */
        private Context context;
        private int page;
        private long targetId;
        private long productId;

        public GetPurchasableProducts(Context context, int page, long targetId, long productId) {
            this.context = context;
            this.page = page;
            this.targetId = targetId;
            this.productId = productId;
        }

        @Override
        protected void onPreExecute() {

            // Page 1 shows the pull-to-refresh spinner, later pages show the footer wheel; the
            // spinner is switched on through a posted runnable rather than directly.
            if (page == 1) {

                if (swipeLayout != null && !swipeLayout.isRefreshing()) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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

            // Default result kept when the call or parsing throws: no server time, no products,
            // next page 0.
            Object[] purchasableProductsResult = new Object[3];
            purchasableProductsResult[0] = null;
            purchasableProductsResult[1] = null;
            purchasableProductsResult[2] = 0;

            try {

                // Query parameters for the GET call, all sent as strings: the stored user id, the
                // seller, the product to leave out and the page. The first load for seller 42, for
                // example, sends targetId 42, productId -1 and pageNumber 1.
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                requestParams.put("targetId", String.valueOf(targetId));
                requestParams.put("productId", String.valueOf(productId));
                requestParams.put("pageNumber", String.valueOf(page));

                String stringResult = ServerUtilities.callServer("getPurchasableProducts", "GET", requestParams, context);

                // onPostExecute reads the parsed array as server time, product list and next page,
                // in that order.
                purchasableProductsResult = ParseUtilities.parseGetPurchasableProducts(context, stringResult);

            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return purchasableProductsResult;

        }

        @Override
        protected void onPostExecute(Object[] purchasableProductsResult) {

            String serverTime = null;
            ArrayList<MultiObject> purchasableProducts = null;
            int callNextPage = 0;

            // Each slot is cast in its own try, so a bad value in one slot leaves the others
            // usable. A null or empty array keeps all three defaults.
            if (purchasableProductsResult != null && purchasableProductsResult.length > 0) {

                try {
                    serverTime = (String) purchasableProductsResult[0];
                    if (adapter != null) {
                        adapter.setServerTime(serverTime);
                    }
                } catch (Exception e) {
                }

                try {
                    purchasableProducts = (ArrayList<MultiObject>) purchasableProductsResult[1];
                } catch (Exception e) {
                }

                try {
                    // A null slot fails the unboxing here, so setCallNextPage is skipped and the
                    // listener keeps its previous value.
                    callNextPage = (Integer) purchasableProductsResult[2];
                    setCallNextPage(callNextPage);
                } catch (Exception e) {
                }

            }

            // Takes a snapshot of the current rows and empties data. Page 1 then replaces the
            // list, and later pages rebuild it as old rows followed by new ones. Example: with 20
            // rows shown, a page 2 that returns 10 gives 30; a page 1 refresh that returns 15
            // gives 15; a later page that returns nothing restores the 20; a page 1 that returns
            // nothing leaves the list empty.
            ArrayList<MultiObject> mainData = new ArrayList<>();

            if (data != null) {
                mainData.addAll(data);
                data.clear();
            }

            if (page == 1 && data == null) {
                data = new ArrayList<>();
            }

            if (purchasableProducts != null && purchasableProducts.size() > 0) {

                if (page != 1 && data != null) {
                    data.addAll(mainData);
                }

                if (data != null) {
                    data.addAll(purchasableProducts);
                }

            } else {

                if (page != 1 && data != null) {
                    data.addAll(mainData);
                }

            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Runs after the merge so that the empty view matches the final list.
            setEmptyView(context);

            // Both spinners are cleared whatever the page, so a finished load leaves neither
            // showing.
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }

        }

    }


}
