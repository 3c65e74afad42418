/*
 * Shows two fixed language rows, highlights the stored language and, when the user picks a
 * different one, sends it to the server before closing. onCreate maps the stored language mode to
 * indexChosen by matching Consts.LANGUAGES[0] or [1], builds the rows with updateUI and gives the
 * adapter that index. Taps only move the adapter's highlight; finishLanguage launches
 * SetLanguageTask when the highlight differs from indexChosen. On success the task stores the new
 * mode, clears the cached colors, categories and currencies, broadcasts a UI change and finishes.
 * Row order must match Consts.LANGUAGES, because the adapter index is used to look up the mode.
 */
package com.dalvenia.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import com.dalvenia.android.Consts;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.general.GeneralAdapter;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Language extends Activity{
	private Activity activity = this;
	
	private SwipeRefreshLayout swipeLayout;
	private ListView listView;
	private GeneralAdapter adapter;
	/**
	 * Row of the stored language; stays 0 when the stored mode matches neither Consts.LANGUAGES
	 * entry or when reading it throws.
	 */
	public int indexChosen = 0;
	private SharedPreferences ref;
	private ArrayList<RowObject> data = null;
	private ImageView backButton;
	private RelativeLayout backLayout;
	
	private MyProgressDialog myProgressDialog = null;
	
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
		
		// Applied before inflation and before the getString calls, so the title and row strings
		// follow the configuration from Utilities.getConfig.
		getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
		
		setupWindowAnimations();
		setContentView(R.layout.default_listview_layout);
		
		Utilities.handleWindow(activity, getWindow());
		
		ref = getSharedPreferences("DALVENIA", MODE_PRIVATE);

		myProgressDialog = new MyProgressDialog(Language.this, false);
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeResources(R.color.color_primary);
		swipeLayout.setEnabled(false);
		
		View header = getLayoutInflater().inflate(R.layout.bar_header_layout, null);
		
		TextView title = (TextView) header.findViewById(R.id.title);
		title.setText(getString(R.string.language));
		
		backButton = (ImageView)header.findViewById(R.id.backButton);
		backButton.setBackground(IconColorChanger.convertBitmapToDrawable(Language.this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), Language.this, R.drawable.left_arrow_white)));
		backLayout = (RelativeLayout) header.findViewById(R.id.backLayout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishLanguage();
			}
		});
		
		String detectedLanguage = MySharedPreferences.getLanguageMode(Language.this);
		Utilities.logCat("Detected language: "+detectedLanguage);
		// Example: a stored mode equal to Consts.LANGUAGES[1], in any letter case, gives
		// indexChosen 1 and highlights the second row.
		try {
			if (detectedLanguage.equalsIgnoreCase(Consts.LANGUAGES[0])){
				indexChosen = 0;
			}else if (detectedLanguage.equalsIgnoreCase(Consts.LANGUAGES[1])){
				indexChosen = 1;
			}
		} catch (Exception e) {
		}
		
		data = new ArrayList<RowObject>();
		// Rows are built before the adapter is created, so its first draw already has both
		// entries.
		updateUI();
		
		adapter = new GeneralAdapter(Language.this, data);
		listView = (ListView)findViewById(R.id.listView);
		// Added before setAdapter and as non-selectable; it takes position 0, so the click handler
		// subtracts one to get the row.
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
		// Set before setAdapter so the stored language is highlighted on first display.
		adapter.setIndexChosen(indexChosen);
		listView.setAdapter(adapter);
	}
	
	public void updateUI(){
		try {
			if (data != null)
				data.clear();
			else
				data = new ArrayList<RowObject>();
			
			// Row ids 0 and 1 equal their positions, which are also the indices into
			// Consts.LANGUAGES and the value sent to the server.
			data.add(new RowObject(0, getString(R.string.hebrew)));
			data.add(new RowObject(1, getString(R.string.english)));
		} catch (Exception e) {
		}
	}
	
	public void clickOnRowObject(int index){
		try {
			adapter.setIndexChosen(index);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	public class SetLanguageTask extends AsyncTask<Void, Void, Map<String, Object>>{
		
		/**
		 * Index sent to the server as the language value; it shadows the activity's field of the
		 * same name.
		 */
		private int indexChosen;
		private Context context;
		
		public SetLanguageTask(Context context, int index){
			this.context = context;
			this.indexChosen = index;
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
				send_params.put("language", String.valueOf(indexChosen));
				String server_result = ServerUtilities.callServer("setLanguage", "POST", send_params, context);
				result = ParseUtilities.parseSetLanguage(context, server_result);
			} catch (Exception e) {
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (myProgressDialog != null && myProgressDialog.isShowing())
				myProgressDialog.dismiss();
			
			// status stays 0 when the map has no Integer under "status". A check result of 1 saves
			// and closes, other values go to Utilities.serverException, and a null or empty map
			// reports 0.
			int status = 0;
			if (result != null && result.size()>0){
				try {
					status = (Integer) result.get("status");
				} catch (Exception e){
				}
				
				if (Utilities.checkServerException(context, status) == 1){
					// The stored mode is taken from Consts.LANGUAGES at the adapter's current
					// index.
					MySharedPreferences.setLanguageMode(context, Consts.LANGUAGES[adapter.getIndexChosen()]);

					// Drops the cached lists. Currencies.onCreate fetches from the server whenever
					// Dalvenia.globalCurrencies is null or empty.
					Dalvenia.setColors(null);
					Dalvenia.setCategories(null);
					Dalvenia.setCurrencies(null);

					Utilities.broadcastUIChanged(activity);
					AnalyticsUtilities.logEvent(context, "Change Language");
					// context must be the Activity, which holds because launchSetLanguageTask
					// receives Language.this.
					ActivityCompat.finishAfterTransition((Activity) context);
				}else{
					Utilities.serverException(context, status);
				}
			}else{
				Utilities.serverException(context, 0);
			}
		}
	}
	
	public void launchSetLanguageTask(Context context, int index){
		new SetLanguageTask(context, index).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onBackPressed() {
		finishLanguage();
	}
	
	public void finishLanguage(){
		// Example: a stored mode matching Consts.LANGUAGES[1] gives indexChosen 1; tapping list
		// position 1 makes the adapter index 0, which differs, so SetLanguageTask sends language
		// 0. Equal indices close with the transition and send nothing.
		if (indexChosen != adapter.getIndexChosen()){
			Utilities.logCat("languages[adapter.getIndexChosen()]: "+Consts.LANGUAGES[adapter.getIndexChosen()]);
			launchSetLanguageTask(Language.this, adapter.getIndexChosen());
		}else{
			ActivityCompat.finishAfterTransition(activity);
		}
	}
}
