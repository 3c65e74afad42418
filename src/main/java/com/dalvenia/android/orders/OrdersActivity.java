/*
 * Lists the user's orders page by page. onCreate builds a list with a header, a footer progress
 * wheel and an endless scroll listener, then refreshList requests page 1. Each page is fetched in
 * a GetOrdersTask: the background step calls the server, parses the reply and turns the orders
 * into rows. onPostExecute then replaces or extends the data list that the adapter shares. A swipe
 * refresh and the first load both go through refreshList, which resets the scroll listener before
 * asking for page 1.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.EndlessListViewScrollListener;
import com.dalvenia.android.general.GeneralAdapter;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.ProgressWheel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's orders, paged from the server action getOrders. A row shows the first item's title,
 * the order date and the total price; a tap opens the order in OrderView.
 */
public class OrdersActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    private Activity activity = this;
    /**
     * Created once in onCreate and handed to the adapter. After that it is only cleared and
     * appended to, never reassigned, so notifyDataSetChanged sees the changes.
     */
    private ArrayList<RowObject> data = null;
    private EndlessListViewScrollListener endlessListViewScrollListener;
    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private View emptyLayout;
    private GeneralAdapter adapter;
    private ProgressWheel progressWheel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        // requestFeature must run before setContentView.
        setupWindowAnimations();
        setContentView(R.layout.default_listview_layout);
        Utilities.handleWindow(activity, getWindow());

        View header = getLayoutInflater().inflate(R.layout.bar_header_layout, null);
        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText(getString(R.string.orders));
        ImageView backButton = (ImageView) header.findViewById(R.id.backButton);
        // The back arrow bitmap is recoloured to the primary colour before it is set as the
        // background.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
        RelativeLayout backLayout = (RelativeLayout) header.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        emptyLayout = findViewById(R.id.emptyLayout);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // The scroll listener turns swiping on through swipeLayoutEnabled.
        swipeLayout.setEnabled(false);

        data = new ArrayList<>();
        adapter = new GeneralAdapter(this, data);

        listView = (ListView) findViewById(R.id.listView);
        // The header takes position 0, so row positions are one more than data indexes.
        listView.addHeaderView(header, null, false);
        View progress = getLayoutInflater().inflate(R.layout.listview_progress_layout, null);
        progressWheel = (ProgressWheel) progress.findViewById(R.id.progressWheel);
        // The footer wheel shows while pages after the first load; page 1 uses the swipe spinner.
        listView.addFooterView(progress);
        // onLoadMore receives the page number from the listener and starts a task for it.
        // swipeLayoutEnabled lets the listener switch swipe refresh on and off.
        endlessListViewScrollListener = new EndlessListViewScrollListener(listView, EndlessListViewScrollListener.REFRESH_BOTH, true, true) {
            @Override
            public void onLoadMore(int nextPage) {
                launchGetOrdersTask(activity, nextPage);
            }

            @Override
            public void swipeLayoutEnabled(boolean isEnabled) {
                if (swipeLayout != null) {
                    swipeLayout.setEnabled(isEnabled);
                }
            }
        };
        endlessListViewScrollListener.setContinueLoadingBy(EndlessListViewScrollListener.CONTINUE_LOADING_BY_CALL_NEXT_PAGE);
        listView.setOnScrollListener(endlessListViewScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // getItemAtPosition goes through the list's header-aware adapter, so position
                    // needs no adjustment here. A tap on the footer yields no RowObject, and the
                    // resulting exception is swallowed, so the tap does nothing.
                    Order order = (Order) ((RowObject) parent.getItemAtPosition(position)).getObject();
                    OrdersUtilities.openOrderView(activity, order, order.getId());
                } catch (Exception e) {
                }
            }
        });
        listView.setAdapter(adapter);

        // The first load runs from onCreate, before the layout is drawn, which is why onPreExecute
        // posts the spinner.
        refreshList();
    }

    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    public void refreshList() {
        // Clears the listener's paging state so that later onLoadMore calls count on from this new
        // page 1.
        if (endlessListViewScrollListener != null) {
            endlessListViewScrollListener.reset();
        }
        launchGetOrdersTask(activity, 1);
    }

    public void launchGetOrdersTask(Context context, int pageNumber) {
        // On the thread pool, tasks can overlap: a refresh can run while a later page is still
        // loading. Their results then apply in the order they finish.
        new GetOrdersTask(context, pageNumber).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetOrdersTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;
        private int pageNumber;

        public GetOrdersTask(Context context, int pageNumber) {
            this.context = context;
            this.pageNumber = pageNumber;
        }

        @Override
        protected void onPreExecute() {
            // Page 1 shows the swipe spinner unless a pull has already started it. Later pages
            // show the footer wheel instead.
            if (pageNumber == 1) {
                if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                    // Posted, because the first load starts from onCreate before the layout is
                    // drawn.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            swipeLayout.setRefreshing(true);
                        }
                    }, 0);
                }
            } else if (progressWheel != null) {
                progressWheel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // Slots: 0 server time, 1 orders (turned into rows here), 2 callNextPage.
            Object[] result = {null};
            try {
                Map<String, String> urlParams = new HashMap<>();
                // The user id comes from MySharedPreferences and is sent as a string along with
                // the page number.
                urlParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                urlParams.put("pageNumber", String.valueOf(pageNumber));
                String response = ServerUtilities.callServer("getOrders", "GET", urlParams, context);
                if (response == null) {
                    return result;
                }
                result = ParseUtilities.parseGetOrders(context, response);
                // Rows are built here on the background thread, so the main thread only has to add
                // them. If parsing returned null, onPostExecute receives null.
                if (result != null && result.length > 1) {
                    result[1] = ordersToRowObjects(context, (ArrayList<Order>) result[1]);
                }
            } catch (Exception e) {
                // Failures are logged, and the task returns whatever result held at that point.
                Utilities.logCat("Exception", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            ArrayList<RowObject> items = null;
            if (result != null && result.length > 2) {
                try {
                    // The cast is unchecked, and a failure here leaves items null.
                    items = (ArrayList<RowObject>) result[1];
                } catch (Exception e) {
                }
                try {
                    // A missing or non-Integer slot 2 throws, and the exception is ignored. The
                    // listener then keeps its previous next-page setting.
                    endlessListViewScrollListener.setCallNextPage((Integer) result[2]);
                } catch (Exception e) {
                }
            }

            // Page 1 replaces the rows, so a refresh drops stale ones; later pages append. The
            // same list is kept because the adapter holds it.
            if (pageNumber == 1 && result != null && result.length > 2) {
                data.clear();
            }
            // When items is null, data is unchanged. A page 1 with no orders therefore ends with
            // data cleared, and the empty view shows.
            if (items != null) {
                data.addAll(items);
            }
            adapter.notifyDataSetChanged();
            setEmptyView();

            // Both indicators are stopped whichever page this was, since either one may have been
            // started.
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            if (progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
            }
        }
    }

    public void setEmptyView() {
        if (emptyLayout == null) {
            return;
        }
        // The empty state is judged on the whole list, not on the page that just arrived.
        if (data.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            ((TextView) emptyLayout.findViewById(R.id.title)).setText(getString(R.string.el_orders_title));
            ((TextView) emptyLayout.findViewById(R.id.subTitle)).setText(getString(R.string.el_orders_subtitle));
        } else {
            // INVISIBLE hides the empty layout while keeping its space in the layout.
            emptyLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Title: the first item's title, else "Order <id>"; subtitle: the created date as dd/MM/yyyy
     * (none when -1); extra text: the total price. Null or empty input returns null.
     */
    public ArrayList<RowObject> ordersToRowObjects(Context context, ArrayList<Order> orders) {
        ArrayList<RowObject> rows = null;
        if (orders != null && orders.size() > 0) {
            rows = new ArrayList<>();
            // One formatter, using the default locale and time zone, serves every order in this
            // call.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            for (Order order : orders) {
                if (order == null) {
                    continue;
                }
                String title = null;
                try {
                    // Any failure lands in the catch and leaves title null: null items, an empty
                    // list, or a first object that is not a Product. Example: order 17 with no
                    // items gets the R.string.order text followed by " 17".
                    title = ((Product) order.getItems().get(0).getObject()).getTitle();
                } catch (Exception e) {
                }
                if (!Utilities.isNotEmpty(title)) {
                    title = context.getString(R.string.order) + " " + order.getId();
                }
                RowObject rowObject = new RowObject().setTitle(title);
                if (order.getCreatedDate() != -1) {
                    // format is given a long, which it treats as epoch milliseconds.
                    rowObject.setSubTitle(format.format(order.getCreatedDate()));
                }
                rowObject.setExtraText(Utilities.getPriceDoubleView(context, order.getTotalPrice()));
                // The Order is kept on the row so the click listener can read it back.
                rowObject.setObject(order);
                rows.add(rowObject);
            }
        }
        return rows;
    }

    @Override
    public void onBackPressed() {
        // Finishes with the reverse window transition, not a plain finish.
        ActivityCompat.finishAfterTransition(this);
    }
}
