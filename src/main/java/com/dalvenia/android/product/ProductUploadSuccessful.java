/*
 * Shown after a product upload, it offers to share the new product. The product id arrives in the
 * "extraProductId" extra. The main button calls clickOnShare. If a product with a deep link is
 * already loaded, the share sheet opens and the screen closes. Otherwise GetProductTask fetches
 * the product and calls clickOnShare again when it has a deep link. Closing by the secondary text
 * or by back logs a "not ok" analytics event, unless share was tapped first.
 */
package com.dalvenia.android.product;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.share.ShareUtilities;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ProductUploadSuccessful extends Activity {

    private Activity activity = this;
    private Context context = this;
    private long lastClickTime = 0;
    private MyProgressDialog myProgressDialog = null;
    /**
     * -1 means no id was received; clickOnShare then neither fetches nor shares.
     */
    private long productId = -1;
    /**
     * Stays null until GetProductTask stores the parsed product.
     */
    private Product product = null;
    private TextView subOperation;
    /**
     * Makes the share event log only once, and suppresses the "not ok" event when the screen
     * closes.
     */
    private boolean alreadyClickOnShare = false;

    /**
     * Must run before setContentView, because Android accepts requestFeature only before content
     * is added. Any exception is swallowed, so the screen just opens without the slide.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            }catch (Exception ex){

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the base resources before the
        // layout is inflated, so the inflated views use it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this),
                getBaseContext().getResources().getDisplayMetrics());

        setupWindowAnimations();
        this.setContentView(R.layout.product_upload_successful_layout);
        Utilities.handleWindow(activity, this.getWindow());

        if(getIntent().getExtras() != null) {
            productId = getIntent().getLongExtra("extraProductId", -1);
            // finish() only schedules closing; the rest of onCreate still runs and wires the
            // buttons.
            if(productId == -1)
                this.finish();
        }else
            this.finish();

        myProgressDialog = new MyProgressDialog(this, false);

        Button operationButton = (Button) this.findViewById(R.id.operationButton);
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                // Both buttons share lastClickTime, so a close tapped within a second of a share
                // tap is ignored.
                if((currentClickTime - lastClickTime) > 1000) {
                    lastClickTime = currentClickTime;
                    clickOnShare(context);
                }
            }
        });

        subOperation = (TextView) this.findViewById(R.id.subOperation);
        subOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentClickTime = System.currentTimeMillis();
                if ((currentClickTime - lastClickTime) > 1000) {
                    lastClickTime = currentClickTime;
                    finishProductUploadSuccessful();
                }
            }
        });
    }

    public void clickOnShare(Context context){
        if(!alreadyClickOnShare) {
            alreadyClickOnShare = true;
            AnalyticsUtilities.logEvent(context, "Share Item Screen Ok");
        }
        // The fetch path does not share by itself. The share happens when the task's result calls
        // clickOnShare again, which then takes the first branch.
        if(product != null && Utilities.isNotEmpty(product.getDeepLink()))
            shareProduct(context, product);
        else if(productId != -1)
            launchGetProductTask(context, productId);
        // After the first share attempt, the secondary text becomes "close".
        if(subOperation != null)
            subOperation.setText(context.getString(R.string.close));
    }

    public void launchGetProductTask(Context context, long productId){
        GetProductTask getProductTask = new GetProductTask(context, productId);
        // The thread-pool executor runs the task in parallel instead of queuing it behind other
        // AsyncTasks.
        getProductTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void shareProduct(Context context, Product product){
        ShareUtilities.openShare(context, ProductUtilities.productToShareObject(product), 0, 0);
        // The screen closes right after the share sheet opens. alreadyClickOnShare is already true
        // here, so no "not ok" event is logged.
        finishProductUploadSuccessful();
    }

    @Override
    public void onBackPressed() {
        finishProductUploadSuccessful();
    }

    public void finishProductUploadSuccessful(){
        if(!alreadyClickOnShare)
            AnalyticsUtilities.logEvent(context, "Share Item Screen Not Ok");
        // On supported versions this plays the reverse window transition before the activity ends.
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * This inner class uses the outer activity's progress dialog, and it writes the fetched
     * Product into the outer product field.
     */
    public class GetProductTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private long productId;

        public GetProductTask(Context context, long productId){
            this.context = context;
            this.productId = productId;
        }

        @Override
        protected void onPreExecute(){
            if(myProgressDialog != null && !myProgressDialog.isShowing()){
                myProgressDialog.show();
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // Two nulls are the default returned when the call or parsing throws; onPostExecute
            // then finds no product and does nothing.
            Object[] result = new Object[2];
            result[0] = null;
            result[1] = null;
            try{
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                parameters.put("targetId", String.valueOf(productId));
                String response = ServerUtilities.callServer("getProduct", "GET", parameters, context);
                // The parsed array is read as a message String at index 0 and a Product at index
                // 1.
                result = ParseUtilities.parseGetProduct(context, response);
            }catch (Exception exception){
                Utilities.logCat("Exception", exception);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object[] result){
            if(myProgressDialog != null && myProgressDialog.isShowing())
                myProgressDialog.dismiss();
            if(result != null && result.length > 0) {
                try{
                    String message = (String) result[0];
                }catch (Exception ex){}
                try {
                    // A wrong type at index 1 throws ClassCastException, which is swallowed. When
                    // no product with a deep link arrives, nothing is shown, and tapping again
                    // starts a new fetch.
                    product = (Product) result[1];
                    if(product != null && Utilities.isNotEmpty(product.getDeepLink()))
                        clickOnShare(context);
                } catch (Exception ex) {
                }
            }
        }
    }
}
