/*
 * Shows the currencies as a selectable list and saves a changed choice to the server before
 * closing. onCreate builds the rows from the cached Dalvenia.globalCurrencies when it has entries;
 * otherwise GetCurrenciesTask fetches the list, caches a non-empty result and swaps in the new
 * rows. currenciesToRowObjects sets indexChosen to the stored currency's row as a side effect, and
 * that value becomes the adapter's highlighted row. Taps only move the adapter's highlight. On
 * back, finishCurrencies compares the two indices and runs SetCurrencyTask only when they differ;
 * that task stores the currency, broadcasts the update and finishes.
 */
package com.dalvenia.android.settings;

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

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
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

public class Currencies extends Activity{

	private Activity activity = this;
	private SwipeRefreshLayout swipeLayout;
	private ListView listView;
	private GeneralAdapter adapter;
    private ArrayList<RowObject> data = null;
	/**
	 * Row index of the currency stored in preferences, or -1 until currenciesToRowObjects finds a
	 * match; finishCurrencies treats any difference from the adapter's index as a change to save.
	 */
	public int indexChosen = -1;
	private ImageView backButton;
	private RelativeLayout backLayout;
	
	private MyProgressDialog myProgressDialog = null;
	
	/**
	 * Runs from onCreate before setContentView, because a window feature can only be requested
	 * before content is set; any failure here leaves the default transition.
	 */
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies the configuration from Utilities.getConfig before the layout is inflated and
		// strings are read, so both resolve against it.
		getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());

		setupWindowAnimations();

		setContentView(R.layout.default_listview_layout);

		Utilities.handleWindow(activity, getWindow());

		myProgressDialog = new MyProgressDialog(Currencies.this, false);

		View header = getLayoutInflater().inflate(R.layout.bar_header_layout, null);
		
		TextView title = (TextView) header.findViewById(R.id.title);
		title.setText(getString(R.string.currency));
		
		backButton = (ImageView)header.findViewById(R.id.backButton);
		backButton.setBackground(IconColorChanger.convertBitmapToDrawable(Currencies.this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), Currencies.this, R.drawable.left_arrow_white)));
		backLayout = (RelativeLayout) header.findViewById(R.id.backLayout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishCurrencies();
			}
		});

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeResources(R.color.color_primary);
		// Pull-to-refresh is turned off for the user; the layout only serves as the loading
		// spinner that GetCurrenciesTask turns on and off.
		swipeLayout.setEnabled(false);
		
		data = new ArrayList<RowObject>();
		
		adapter = new GeneralAdapter(Currencies.this, data);

		listView = (ListView)findViewById(R.id.listView);
		// Added before setAdapter and as non-selectable, so it takes list position 0 and every row
		// index is the click position minus one.
		listView.addHeaderView(header, null, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int clickedPosition, long arg3) {
				try {
					// position 0 is the header view
					clickOnRowObject((clickedPosition-1));
				} catch (Exception e) {
				}
			}
		});
		listView.setAdapter(adapter);
		
		// The cached list avoids a network call; if building rows from it throws, the screen falls
		// back to fetching from the server.
		if ((Dalvenia.globalCurrencies != null) && (Dalvenia.globalCurrencies.size()>0) && (data != null) && (adapter != null)){
			try {
				// currenciesToRowObjects sets indexChosen, so it must run before that index is
				// passed to the adapter.
				data.addAll(currenciesToRowObjects(Currencies.this, Dalvenia.globalCurrencies));
				adapter.setIndexChosen(indexChosen);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				launchGetCurrenciesTask(Currencies.this);
			}
		}else{
			launchGetCurrenciesTask(Currencies.this);
		}
	}
	
	/**
	 * Only moves the highlight; nothing is saved until finishCurrencies runs.
	 */
	public void clickOnRowObject(int index){
		try {
			adapter.setIndexChosen(index);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	public class GetCurrenciesTask extends AsyncTask<Void, Void, Object[]>{
		private Context context;
		public GetCurrenciesTask(Context context){
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			// The Handler posts with zero delay, so setRefreshing(true) runs on a later pass of
			// the main thread's queue rather than inside onPreExecute.
			if (swipeLayout != null && !swipeLayout.isRefreshing()){
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeLayout.setRefreshing(true);
					}
				}, 0);
			}
		}
		@Override
		protected Object[] doInBackground(Void... arg0) {
			// Stays a one-element array holding null if the server call throws, which
			// onPostExecute turns into an empty list.
			Object[] result = new Object[]{null};
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
				String server_result = ServerUtilities.callServer("getCurrencies", "GET", params, context);
				result = ParseUtilities.parseGetCurrencies(context, server_result);
				if (result != null){
					if (result.length>0){
						try {
							// The parser's first slot holds the Currency list. It is cached
							// globally only when non-empty and then replaced in place by its rows,
							// so onPostExecute reads RowObjects from the same slot.
							ArrayList<Currency> currencies = (ArrayList<Currency>) result[0];
							if (currencies != null) {
								try {
									if (currencies.size() > 0)
										Dalvenia.setCurrencies(currencies);
								} catch (Exception e) {
								}
							}
							result[0] = currenciesToRowObjects(context, currencies);
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {
				Utilities.logCat("Exception", e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(Object[] result) {
			ArrayList<RowObject> currencyRows = null;
			if (result != null){
				if (result.length>0){
					try {
						currencyRows = (ArrayList<RowObject>) result[0];
					} catch (Exception e) {
					}
				}
			}
			// Old rows are always cleared, so a failed or empty fetch leaves the list empty rather
			// than stale.
			if (data != null)
				data.clear();
			else
				data = new ArrayList<RowObject>();
			if (currencyRows != null && currencyRows.size() > 0 && data != null)
				data.addAll(currencyRows);
			if (adapter != null){
				// Reapplies indexChosen, which currenciesToRowObjects updated while building the
				// new rows.
				adapter.setIndexChosen(indexChosen);
				adapter.notifyDataSetChanged();
			}
			if (data != null)
				data.size();
			if (swipeLayout != null && swipeLayout.isRefreshing()){
				swipeLayout.setRefreshing(false);
			}
		}
	}

	public void launchGetCurrenciesTask(Context context){
		new GetCurrenciesTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Maps each non-null Currency to a row of id, description and sign. indexChosen is set to the
	 * loop position i of the entry whose id matches the stored currency; if the stored id equals
	 * the third entry's, indexChosen becomes 2. Any exception ends the loop and returns the rows
	 * built so far, and a null or empty input returns null.
	 */
	public ArrayList<RowObject> currenciesToRowObjects(Context context, ArrayList<Currency> currencies){
		Currency chosenCurrency = MySharedPreferences.getCurrency(context);
		ArrayList<RowObject> data = null;
		if (currencies != null && currencies.size() > 0){
			try {
				data = new ArrayList<RowObject>();
				for (int i=0;i<currencies.size();i++){
					Currency currency = currencies.get(i);
					if (currency != null){
						RowObject rowObject = new RowObject();
						rowObject.setId(currency.getId());
						rowObject.setTitle(currency.getDescription());
						rowObject.setSubTitle(currency.getSign());
						data.add(rowObject);
						if (chosenCurrency.getId() == currency.getId())
							indexChosen = i;
					}
				}
			} catch (Exception e) {
			}
		}
		return data;
	}

	@Override
	public void onBackPressed() {
		finishCurrencies();
	}
	
	public void launchSetCurrencyTask(final Context context, Currency currency){
		new SetCurrencyTask(context, currency).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public class SetCurrencyTask extends AsyncTask<Void, Void, Map<String, Object>>{
		
		private Currency currency;
		private Context context;
		
		public SetCurrencyTask(Context context, Currency currency){
			this.context = context;
			this.currency = currency;
		}

		@Override
		protected void onPreExecute() {
			if (myProgressDialog != null && !myProgressDialog.isShowing())
				myProgressDialog.show();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> result = null;
			try {
				Map<String, String> send_params = new HashMap<String, String>();
				send_params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
				send_params.put("currency", String.valueOf(currency.getId()));
				String server_result = ServerUtilities.callServer("setCurrency", "POST", send_params, context);
				result = ParseUtilities.parseSetCurrency(context, server_result);
			} catch (Exception e) {
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (myProgressDialog != null && myProgressDialog.isShowing())
				myProgressDialog.dismiss();
			
			// status stays 0 if the map has no Integer under "status". A check result of 1 takes
			// the success path, any other value goes to Utilities.serverException, and a null or
			// empty map reports 0.
			int status = 0;
			if (result != null && result.size()>0){
				try {
					status = (Integer) result.get("status");
				} catch (Exception e){
				}
				
				if (Utilities.checkServerException(context, status) == 1){
					// Stores the currency locally, broadcasts the update action, logs the event
					// and closes; context must be the Activity, which holds because
					// launchSetCurrencyTask receives Currencies.this.
					MySharedPreferences.setCurrency(context, currency);
					Utilities.broadcast(context, "com.dalvenia.android.BROADCAST_UPDATE_CURRENCY");
					AnalyticsUtilities.logEvent(context, "Change Currency");
					ActivityCompat.finishAfterTransition((Activity) context);
				}else{
					Utilities.serverException(context, status);
				}
			}else{
				Utilities.serverException(context, 0);
			}
		}
	}
	
	/**
	 * Saves only when the selection changed. The adapter index is used directly on
	 * Dalvenia.globalCurrencies, so the rows must line up with that list. If the lookup throws, for
	 * example on index -1, the screen closes without saving.
	 */
	public void finishCurrencies(){
		// Example: the stored currency is on row 0 and the user taps list position 3, which is row
		// 2; 0 differs from 2, so the entry at index 2 of Dalvenia.globalCurrencies is sent.
		if (indexChosen != adapter.getIndexChosen()){
			try {
				launchSetCurrencyTask(Currencies.this, Dalvenia.globalCurrencies.get(adapter.getIndexChosen()));
			} catch (Exception e) {
				finish();
			}
		}else{
			ActivityCompat.finishAfterTransition(activity);
		}
	}
}
