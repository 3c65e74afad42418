/*
 * An activity that fetches the currencies available for one payment account type and lets the user
 * pick one, returning it as an activity result. onCreate reads the account type from the Intent,
 * builds a header row, binds a GeneralAdapter to the shared data list, then starts
 * GetCurrenciesTask. The task asks the server for the currency list on a background thread, turns
 * each Currency into a RowObject, and on the UI thread replaces the contents of data and refreshes
 * the adapter. A row tap sets RESULT_OK with the chosen Currency; the back arrow or the back key
 * sets RESULT_CANCELED.
 */
package com.dalvenia.android.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.dalvenia.android.general.GeneralAdapter;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PaymentAccountCurrencies extends Activity {

    private Activity activity = this;

    private ListView listView = null;
    private SwipeRefreshLayout swipeLayout = null;
    private GeneralAdapter adapter = null;
    /**
     * The adapter holds this same list, so updates must clear and refill it in place for the
     * ListView to see them.
     */
    private ArrayList<RowObject> data = null;
    private RelativeLayout backLayout = null;
    private ImageView backButton = null;
    private MyProgressDialog myProgressDialog = null;

    /**
     * Defaults to PayPal when the Intent carries no type.
     */
    private int paymentAccountType = PaymentAccount.TYPE_PAYPAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration is applied to the base resources before any layout is inflated, so the
        // strings and layouts loaded after this line use it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this),getBaseContext().getResources().getDisplayMetrics());
        // Must run before setContentView, because Window.requestFeature is rejected once content
        // has been set.
        setupWindowAnimations();
        setContentView(R.layout.default_listview_layout);

        Utilities.handleWindow(activity,getWindow());

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.paymentAccountType = bundle.getInt("extraPaymentAccountType",PaymentAccount.TYPE_PAYPAL);
        }
        myProgressDialog = new MyProgressDialog(this,false);

        //header
        View headerView  = getLayoutInflater().inflate(R.layout.bar_header_layout, null);
        TextView titleView = (TextView)headerView.findViewById(R.id.title);
        titleView.setText(getString(R.string.select_currency));
        TextView subTitleView = (TextView)headerView.findViewById(R.id.subTitle);
        subTitleView.setVisibility(View.VISIBLE);
        subTitleView.setText(getString(R.string.select_currency_message));

        backButton = (ImageView)headerView.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this,
                IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));

        backLayout = (RelativeLayout)headerView.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPaymentAccountCurrencies(false,null);
            }
        });

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.color_primary);
        // The pull gesture is turned off; the spinner is shown and hidden only by
        // GetCurrenciesTask.
        swipeLayout.setEnabled(false);

        data = new ArrayList<RowObject>();
        adapter = new GeneralAdapter(this,data);
        listView = (ListView) findViewById(R.id.listView);
        // The header is added as non-selectable, but it still takes list position 0, which shifts
        // every data row by one.
        listView.addHeaderView(headerView, null, false);
        listView.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    //minus 1 when adding rows to avoid header being counted as row
                    clickOnRowObject(position-1);

                }catch (Exception e){
                }
            }
        });
        listView.setAdapter(adapter);

        launchGetCurrenciesTask(this);
    }

    public void clickOnRowObject(int position){
        try{
            // A position outside data, or a row whose object is not a Currency, throws and is
            // ignored, so the screen stays open.
            Currency currency = (Currency)data.get(position).getObject();
            // A currency with id -1 is not accepted as a choice.
            if (currency != null && currency.getId() != -1) {
                finishPaymentAccountCurrencies(true, currency);
            }
        }catch (Exception e){
            
        }
    }

    public void launchGetCurrenciesTask(Context context){
        GetCurrenciesTask getCurrenciesTask = new GetCurrenciesTask(context);
        // Uses the thread pool executor, so this task does not wait behind other AsyncTasks queued
        // on the serial executor.
        getCurrenciesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetCurrenciesTask extends AsyncTask<Void, Void, Object[]> {
        private Context context;

        public GetCurrenciesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // setRefreshing(true) is posted to the looper rather than called directly.
            if (swipeLayout != null && !swipeLayout.isRefreshing()) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }, 0);
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // If the server call or the parse throws, this one-element array holding null is
            // returned, and the list ends up empty.
            Object[] objs = new Object[1];
            objs[0] = null;
            try {
                Map<String, String> jsonParams = new HashMap<String, String>();
                // The request sends the stored user id and the account type as string parameters.
                jsonParams.put("userId",String.valueOf(MySharedPreferences.getUserId(context)));

                jsonParams.put("type",String.valueOf(paymentAccountType));

                String jsonString = ServerUtilities.callServer("getPaymentAccountCurrencies", "GET", jsonParams, context);
                objs = ParseUtilities.parseGetPaymentAccountCurrencies(context, jsonString);
                if (objs!= null && objs.length>0) {

                    try {
                        // Slot 0 holds the parsed Currency list; it is replaced in place with the
                        // RowObject list that onPostExecute expects.
                        ArrayList<Currency> objects = (ArrayList<Currency>)objs[0];
                        ArrayList<RowObject> rowObjectArrayList = currenciesToRowObjects(context,objects);
                        objs[0] = rowObjectArrayList;
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
                return objs;
            }
            return objs;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object[] objects) {
            // A null result, an empty array or a null slot 0 all leave rowObjectArrayList null,
            // which clears the list.
            ArrayList<RowObject> rowObjectArrayList = null;
            if(objects!=null && objects.length>0){
                try {
                    rowObjectArrayList = (ArrayList<RowObject>)objects[0];
                } catch (Exception e) {
                }
            }

            // The list is cleared before refilling, so rows from an earlier load never remain
            // beside new ones.
            if (data != null) {
                data.clear();
            } else {
                data = new ArrayList<RowObject>();
            }

            if (rowObjectArrayList != null && rowObjectArrayList.size() > 0 && data!=null) {
                data.addAll(rowObjectArrayList);
            }

            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }

            // Stops the spinner only if it is showing.
            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }

        }
    }


    /**
     * Returns null for null or empty input rather than an empty list, and skips null entries. For
     * example, three currencies with one null give two rows. Each row shows the description as its
     * title and the sign as its subtitle, and keeps the Currency object for clickOnRowObject.
     */
    public ArrayList<RowObject> currenciesToRowObjects(Context context, ArrayList<Currency> currenciesArrayList) {
        ArrayList<RowObject> rowObjects = null;
        try {
            if (currenciesArrayList != null && currenciesArrayList.size() > 0) {
                rowObjects = new ArrayList<RowObject>();
                for (int i = 0; i < currenciesArrayList.size(); i++) {
                    Currency currency = currenciesArrayList.get(i);
                    if (currency != null) {
                        RowObject rowObject = new RowObject();
                        rowObject.setId(currency.getId());
                        rowObject.setTitle(currency.getDescription());
                        rowObject.setSubTitle(currency.getSign());
                        rowObject.setObject(currency);
                        rowObjects.add(rowObject);
                    }
                }
            }
        }catch (Exception e){

        }
        return rowObjects;
    }

    //window animation
    private void setupWindowAnimations() {
        // Content transitions exist only from Lollipop on, so older versions open with no slide.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                // A null reenter transition means no animation plays when returning to this screen
                // from another activity.
                getWindow().setReenterTransition(null);
            }catch (Exception e){
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key behaves like the header's back arrow and cancels.
        finishPaymentAccountCurrencies(false,null);
    }

    /**
     * The Intent is set as the result in both branches; only the OK path carries "extraCurrency".
     */
    public void finishPaymentAccountCurrencies(boolean done,Currency currency){
        Intent intent = new Intent();
        if (done) {
            intent.putExtra("extraCurrency",currency);
            setResult(RESULT_OK,intent);
        }else{
            setResult(RESULT_CANCELED,intent);
        }
        // finishAfterTransition plays the exit transition before finishing where the version
        // supports it, and otherwise just finishes.
        ActivityCompat.finishAfterTransition(this);
    }
}
