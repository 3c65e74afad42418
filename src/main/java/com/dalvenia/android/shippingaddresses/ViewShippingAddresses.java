/*
 * Shows the user's shipping addresses in a paged list and lets the user make one primary, edit it
 * or delete it. Page 1 loads on creation, on pull-to-refresh, after each successful change and on
 * an OK result for request 1800, while the endless scroll listener asks for later pages. Each page
 * is turned into RowObjects in addressesToRowObjects, and onPostExecute merges them into the
 * shared data list that the adapter displays, along with indexChosen, the position of the primary
 * address. Dialog choices come back as messages to two Handlers, which look the row up in data by
 * index and start a SetShippingAddressTask. Leaving passes the adapter's chosen address back to
 * the caller.
 */
package com.dalvenia.android.shippingaddresses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Address;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;
import com.dalvenia.android.ui.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewShippingAddresses extends Activity implements SwipeRefreshLayout.OnRefreshListener {

	private Activity activity = this;
	private Context context = this;
	/**
	 * The adapter displays this same instance, so onPostExecute clears and refills it in place
	 * rather than replacing it. An index into it equals the list position minus one, because of
	 * the header row.
	 */
	private ArrayList<RowObject> data = null;

	private EndlessListViewScrollListener endlessListViewScrollListener;

	private SwipeRefreshLayout swipeLayout;
	private ListView listView;
	private View emptyLayout;
	private GeneralAdapter adapter;
	/**
	 * Index in data of the address marked primary, or -1 when there is none; it is reset on every
	 * page-1 load and given to the adapter after each load.
	 */
	public int indexChosen = -1;
	private MyProgressDialog myProgressDialog = null;
	private ExpandHandler expandHandler = null;
	private SecondExpandHandler secondExpandHandler = null;
	private ProgressWheel progressWheel = null;
	private ImageView backButton;
	
	private RelativeLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies the configuration from Utilities before setContentView, so the layout and
		// strings below resolve with it.
		getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
		// Must run before setContentView, because Window.requestFeature is only allowed before
		// content is added.
		setupWindowAnimations();
		setContentView(R.layout.default_listview_layout);

		Utilities.handleWindow(activity, getWindow());

		myProgressDialog = new MyProgressDialog(this, false);

		View header = getLayoutInflater().inflate(R.layout.bar_header_layout, null);
		TextView title = (TextView) header.findViewById(R.id.title);
		title.setText(getString(R.string.shipping_addresses));
		TextView barButton = (TextView) header.findViewById(R.id.barButton);
		barButton.setVisibility(View.VISIBLE);
		barButton.setText(getString(R.string.add));
		barButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShippingAddressUtilities.openEditShippingAddress(context, null, 0);
			}
		});
		backButton = (ImageView) header.findViewById(R.id.backButton);
		backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
		backLayout = (RelativeLayout) header.findViewById(R.id.backLayout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finishViewShippingAddresses();
			}
		});

		emptyLayout = findViewById(R.id.emptyLayout);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.color_primary);
		// Starts disabled; the scroll listener's swipeLayoutEnabled callback turns pull-to-refresh
		// on and off later.
		swipeLayout.setEnabled(false);

		data = new ArrayList<>();
		adapter = new GeneralAdapter(this, data);

		listView = (ListView) findViewById(R.id.listView);
		// The header takes list position 0, so every data row sits one position further down; the
		// click listener below subtracts one to get its index in data.
		listView.addHeaderView(header, null, false);
		View progress = getLayoutInflater().inflate(R.layout.listview_progress_layout, null);
		progressWheel = (ProgressWheel) progress.findViewById(R.id.progressWheel);
		// The footer's wheel is shown only while a page after the first is loading; page 1 uses
		// the swipe indicator instead.
		listView.addFooterView(progress);
		endlessListViewScrollListener = new EndlessListViewScrollListener(listView, 0, true, true){
			@Override
			public void onLoadMore(int nextPage) {
				launchGetShippingAddressesTask(activity, nextPage);
			}

			@Override
			public void swipeLayoutEnabled(boolean isEnabled) {
				if(swipeLayout != null) {
					swipeLayout.setEnabled(isEnabled);
				}
			}
		};
		endlessListViewScrollListener.setContinueLoadingBy(2);
		listView.setOnScrollListener(endlessListViewScrollListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					RowObject rowObject = (RowObject) parent.getItemAtPosition(position);
					// Position 1 is data index 0, which is also the keyID carried through the
					// dialog back to the handlers.
					clickOnRowObject(position - 1, rowObject);
				} catch (Exception e) {
				}
			}
		});
		listView.setAdapter(adapter);
		
		expandHandler = new ExpandHandler(this);
		secondExpandHandler = new SecondExpandHandler(this);

		refreshList();
	}
	
	private void setupWindowAnimations() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Slide transition = Utilities.getSlideForActivity(Gravity.RIGHT);
				getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
				getWindow().setEnterTransition(transition);
				getWindow().setReenterTransition(null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds the choice dialog for one row. Title and subtitle are joined with ", ", so "Ann Lee"
	 * and "Main St, Rome" give the line "Ann Lee, Main St, Rome", which is added with code 0 and
	 * only when non-empty. Make primary follows, then edit and delete; keyID travels with the
	 * dialog so expandHandler can find the row again.
	 */
	public void clickOnRowObject(int keyID, RowObject rowObject){
		try{
			if(rowObject != null && adapter != null){
				ArrayList<ExpandObject> data = new ArrayList<>();
				String title = "";
				if(Utilities.isNotEmpty(rowObject.getTitle())){
					title = rowObject.getTitle();
				}
				if(Utilities.isNotEmpty(rowObject.getSubTitle())){
					if(Utilities.isNotEmpty(title)){
						title = title + ", " + rowObject.getSubTitle();
					} else {
						title = rowObject.getSubTitle();
					}
				}
				// key codes: 0 text only, 25 make primary, 10 edit, 26 delete
				if(Utilities.isNotEmpty(title)){
					data.add(new ExpandObject(title,
							0,
							R.color.light_gray, false));
				}
				// Hides make primary when this row is already the adapter's chosen index; for
				// example, with row 2 primary, clicking row 2 offers only edit and delete.
				if(adapter.getIndexChosen() != keyID){
					data.add(new ExpandObject(getString(R.string.make_primary),
							25));
				}
				data.add(new ExpandObject(getString(R.string.edit),
						10));
				data.add(new ExpandObject(getString(R.string.delete),
						26));

				Utilities.expandDialog(context, expandHandler, data, keyID,
						Gravity.CENTER);
			}
		} catch (Exception e){
		}
	}

	@Override
	public void onRefresh() {
		refreshList();
	}

	/**
	 * Resetting the listener first makes its paging start over from page 1.
	 */
	public void refreshList() {
		if (endlessListViewScrollListener != null) {
			endlessListViewScrollListener.reset();
		}

		launchGetShippingAddressesTask(activity, 1);
	}

	public void launchGetShippingAddressesTask(Context context, int pageNumber) {
		GetShippingAddressesTask getShippingAddressesTask = new GetShippingAddressesTask(context, pageNumber);
		// The thread pool executor lets this load run alongside other AsyncTasks instead of
		// queuing on the default serial executor.
		getShippingAddressesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class GetShippingAddressesTask extends
			AsyncTask<Void, Void, Object[]> {
		private Context context;
		private int pageNumber;

		public GetShippingAddressesTask(Context context, int pageNumber) {
			this.context = context;
			this.pageNumber = pageNumber;
		}

		@Override
        protected void onPreExecute() {
            // show loading indicator
			if(pageNumber == 1){
				if(swipeLayout != null && !swipeLayout.isRefreshing()){
					// Posts the change to the main thread's queue instead of applying it within
					// this call.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							swipeLayout.setRefreshing(true);
						}
					}, 0);
				}
			} else {
				if(progressWheel != null){
					progressWheel.setVisibility(View.VISIBLE);
				}
			}
        }

		@Override
		protected Object[] doInBackground(Void... params) {
			// The default of one null element makes a failed call look like an empty page: no rows
			// are built, result[1] is out of range and caught, and the paging state stays as it
			// was.
			Object[] result = {null};
			try {
				Map<String, String> urlParams = new HashMap<>();

				// url params
				urlParams.put("userId",
						String.valueOf(MySharedPreferences.getUserId(context)));
				urlParams.put("pageNumber",
						String.valueOf(pageNumber));

				
				String response = ServerUtilities.callServer(
						"getShippingAddresses",
						"GET", urlParams, context);
				// The parsed array holds the address list at index 0 and the next page number, an
				// Integer, at index 1, as onPostExecute reads them.
				result = ParseUtilities.parseGetShippingAddresses(context, response);

			} catch (Exception e) {
				Utilities.logCat("Exception", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			ArrayList<RowObject> items = null;
			if(result != null && result.length > 0){
				try{
					// Built here, on the main thread, before the page is appended below, so
					// getDataSize still counts only the rows loaded before it.
					items = addressesToRowObjects(context, (ArrayList<Address>) result[0], pageNumber);
				} catch (Exception e){
				}
				try{
					// Hands the next page number to the scroll listener; a missing or non-Integer
					// value is swallowed and the listener is left unchanged.
					int newPageNumber = (Integer) result[1];
					setCallNextPage(newPageNumber);
				} catch (Exception e){
				}
			}

			// Keeps a copy of the current rows before clearing data. For page 1 the old rows are
			// dropped, so a refresh shows only fresh rows, or none, which shows the empty view.
			// For a later page the old rows come back first: 10 rows plus a page of 5 gives 15,
			// and an empty page leaves the 10.
			ArrayList<RowObject> datas = new ArrayList<RowObject>();
			if(data != null){
				datas.addAll(data);
				data.clear();
			}
			if(pageNumber == 1 && data == null){
				data = new ArrayList<RowObject>();
			}

			if (items != null && items.size() > 0) {
				if (pageNumber != 1 && data != null) {
					data.addAll(datas);
				}
				if(data != null){
					data.addAll(items);
				}
			} else {
				if (pageNumber != 1 && data != null) {
					data.addAll(datas);
				}
			}

			if(adapter != null){
				// Passed after the list is rebuilt, so the adapter marks the primary row against
				// the new contents.
				adapter.setIndexChosen(indexChosen);
				adapter.notifyDataSetChanged();
			}
			setEmptyView(context);

			// Both indicators are cleared whatever the outcome, including failed or empty loads.
			if(swipeLayout != null && swipeLayout.isRefreshing()){
				swipeLayout.setRefreshing(false);
			}

			if(progressWheel != null){
				progressWheel.setVisibility(View.GONE);
			}
		}

	}
	
	public void setCallNextPage(int pageNumber){
		if(endlessListViewScrollListener != null){
			endlessListViewScrollListener.setCallNextPage(pageNumber);			
		}
	}

	public void setEmptyView(Context context) {
		try {
			// Shows the empty layout with its texts when there are no rows; otherwise it is made
			// INVISIBLE, which keeps its space in the layout.
			if (data == null || data.size() == 0) {
				if (emptyLayout != null) {
					emptyLayout.setVisibility(View.VISIBLE);
					TextView title = (TextView) emptyLayout.findViewById(R.id.title);
					title.setText(getString(R.string.el_view_shipping_addresses_title));
					TextView subTitle = (TextView) emptyLayout.findViewById(R.id.subTitle);
					subTitle.setText(getString(R.string.el_view_shipping_addresses_subtitle));
				}
			} else {
				if (emptyLayout != null) {
					emptyLayout.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the title as first and last name and the subtitle as address, city and country name,
	 * skipping empty parts; an address with only city "Rome" and country "Italy" gets "Rome,
	 * Italy". Row ids are the index within this page, not the position in data. Returns null for a
	 * null or empty list, and an exception partway returns the rows built up to that point.
	 */
	public ArrayList<RowObject> addressesToRowObjects(Context context, ArrayList<Address> shippingAddresses, int pageNumber){
		ArrayList<RowObject> data = null;
		if(pageNumber == 1){
			// Cleared before the loop, so a refreshed list with no primary address marks none,
			// even when the page is empty.
			indexChosen = -1;
		}
		try{
			if(shippingAddresses != null && shippingAddresses.size() > 0){
				data = new ArrayList<>();
				int size = shippingAddresses.size();
				for(int i = 0; i < size; i++){
					Address shippingAddress = shippingAddresses.get(i);
					if(shippingAddress != null){
						int keyId = i;
						RowObject rowObject = new RowObject();
						rowObject.setId(keyId);

						String title = "";
						if(Utilities.isNotEmpty(shippingAddress.getFirstName())){
							title = shippingAddress.getFirstName();
						}
						if(Utilities.isNotEmpty(shippingAddress.getLastName())){
							if(Utilities.isNotEmpty(title)){
								title = title + " " + shippingAddress.getLastName();
							} else {
								title = shippingAddress.getLastName();
							}
						}
						rowObject.setTitle(title);

						String subTitle = "";
						if(Utilities.isNotEmpty(shippingAddress.getAddress())){
							subTitle = shippingAddress.getAddress();
						}
						if(Utilities.isNotEmpty(shippingAddress.getCity())){
							if(Utilities.isNotEmpty(subTitle)){
								subTitle = subTitle + ", " + shippingAddress.getCity();
							} else {
								subTitle = shippingAddress.getCity();
							}
						}

						Country country = shippingAddress.getCountry();
						if(country != null){
							if(Utilities.isNotEmpty(country.getName())){
								if(Utilities.isNotEmpty(subTitle)){
									subTitle = subTitle + ", " + country.getName();
								} else {
									subTitle = country.getName();
								}
							}
						}
						rowObject.setSubTitle(subTitle);

						rowObject.setObject(shippingAddress);
						data.add(rowObject);

						// 1 marks the primary address
						if(shippingAddress.getPrimary() == 1){
							if(pageNumber == 1){
								indexChosen = keyId;
							} else {
								// This runs before onPostExecute appends the page, so getDataSize()
								// still counts only the rows loaded earlier. For example, with 10
								// rows loaded and the primary address at i = 3 on page 2,
								// indexChosen becomes 13.
								indexChosen = getDataSize() + keyId;
							}
						}
					}
				}
			}
		} catch (Exception e){
		}

		return data;
	}

	/**
	 * Returns 0 both when data is null and when it is empty.
	 */
	public int getDataSize(){
		if(data != null && data.size() > 0){
			return data.size();
		} else {
			return 0;
		}
	}

    /**
     * Asks for confirmation in a second dialog with the same keyId, so secondExpandHandler can
     * find the same row.
     */
    public void clickOnDeleteShippingAddress(int keyId, Address shippingAddress){
        ArrayList<ExpandObject> myData = new ArrayList<>();
        myData.add(new ExpandObject(getString(R.string.are_you_sure),
                0,
                R.color.light_gray, false));
        myData.add(new ExpandObject(getString(R.string.delete),
                26));

        Utilities.expandDialog(context, secondExpandHandler, myData, keyId,
                Gravity.CENTER);
    }

	/**
	 * Receives the choice from the row dialog and reads keyCode and keyID from the message bundle.
	 * It keeps only a weak reference so that it does not keep the Activity alive. keyID indexes
	 * data directly, and codes outside the three handled cases are ignored.
	 */
	private static class ExpandHandler extends Handler {
		private final WeakReference<Activity> activity;

		public ExpandHandler(Activity activity) {
			this.activity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					Activity context = activity.get();
					int keyCode = bundle.getInt("keyCode", -1);
					int keyID = bundle.getInt("keyID", -1);
					RowObject rowObject = ((ViewShippingAddresses) context).data.get(keyID);
					switch (keyCode) {
						case 25:
							try{
								Address shippingAddress = (Address) rowObject.getObject();
								((ViewShippingAddresses) context).launchSetShippingAddressTask(context, shippingAddress, 1);
							} catch (Exception e){}
							break;
						case 10:
							try{
								Address shippingAddress = (Address) rowObject.getObject();
								// Editing passes the row's address and 1, where the add button
								// passes null and 0.
								ShippingAddressUtilities.openEditShippingAddress(context, shippingAddress, 1);
							} catch (Exception e){}
							break;
						case 26:
							try{
								Address shippingAddress = (Address) rowObject.getObject();
								((ViewShippingAddresses) context).clickOnDeleteShippingAddress(keyID, shippingAddress);
							} catch (Exception e){}
							break;
					}
				}
			}
		}
	}

	/**
	 * Handles the confirmation dialog, where only code 26 leads to a server call.
	 */
	private static class SecondExpandHandler extends Handler {
		private final WeakReference<Activity> activity;

		public SecondExpandHandler(Activity activity) {
			this.activity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					Activity context = activity.get();
					int keyCode = bundle.getInt("keyCode", -1);
					int keyID = bundle.getInt("keyID", -1);
					RowObject rowObject = ((ViewShippingAddresses) context).data.get(keyID);
					switch (keyCode) {
						case 26:
							try {
								Address shippingAddress = (Address) rowObject.getObject();
								// action type 4 deletes the address
								((ViewShippingAddresses) context).launchSetShippingAddressTask(
										context, shippingAddress, 4);
							} catch (Exception e) {}
							break;
					}
				}
			}
		}
	}

	/**
	 * Runs on the thread pool, like the page loads.
	 */
	public void launchSetShippingAddressTask(Context context, Address shippingAddress, int action) {
		SetShippingAddressTask setShippingAddressTask = new SetShippingAddressTask(context, shippingAddress, action);
		setShippingAddressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Posts userId, the address and the action type to setShippingAddress while a progress dialog
	 * is shown. The parsed reply is a map whose "status" decides between reloading page 1 and
	 * reporting the status through Utilities.serverException.
	 */
	public class SetShippingAddressTask extends AsyncTask<Void, Void, Map<String, Object>> {
		private Context context;
		private Address shippingAddress;
		private int action;

		public SetShippingAddressTask(Context context, Address shippingAddress, int action) {
			this.context = context;
			this.shippingAddress = shippingAddress;
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			if (myProgressDialog != null && !myProgressDialog.isShowing()) {
				myProgressDialog.show();
			}
		}

		@Override
		protected Map<String, Object> doInBackground(Void... arg0) {
			Map<String, Object> result = null;
			try {
				Map<String, Object> bodyParams = new HashMap<>();

				// body params
				bodyParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
				bodyParams.put("address", shippingAddress);
				bodyParams.put("actionType", action);

				String response = ServerUtilities.callServer(
						"setShippingAddress", "POST", null, context, true, bodyParams);
				result = ParseUtilities.parseSetShippingAddress(context, response);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}

			if (result != null && result.size() > 0) {
				// Stays 0 when "status" is missing or not an Integer, and 0 is then passed to
				// checkServerException.
				int status = 0;
				try {
					status = (Integer) result.get("status");
				} catch (Exception e) {
				}
				int res = Utilities.checkServerException(context, status);
				// Reloads from page 1 so the primary mark and any deleted row match the server.
				if (res == 1) {
					refreshList();
				} else {
					Utilities.serverException(context, status);
				}
			} else {
				// A null or empty reply is reported with status 0.
				Utilities.serverException(context, 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 1800 reloads the list.
		if(requestCode == 1800) {
			if (resultCode == RESULT_OK) {
				refreshList();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finishViewShippingAddresses();
	}

	/**
	 * With a chosen index, the address at that index is put into "extraAddress" and RESULT_OK is
	 * set; with none, RESULT_CANCELED is set with an empty intent. finishAfterTransition then
	 * closes the screen, playing the exit transition where the platform supports it.
	 */
	public void finishViewShippingAddresses() {
		Intent returnIntent = new Intent();
		if(adapter != null && adapter.getIndexChosen() != -1) {
			try {
				if (data != null && data.size() > 0) {
					returnIntent.putExtra("extraAddress", (Address) data.get(adapter.getIndexChosen()).getObject());
				}
			} catch (Exception e) {
				Utilities.logCat("finishViewShippingAddresses, e");
			}
			// Set even when the extra could not be added, so the caller can get RESULT_OK without
			// "extraAddress".
			setResult(RESULT_OK, returnIntent);
		} else {
			setResult(RESULT_CANCELED, returnIntent);
		}
		ActivityCompat.finishAfterTransition(this);
	}
}
