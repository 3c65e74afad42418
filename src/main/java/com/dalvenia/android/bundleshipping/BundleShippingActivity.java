/*
 * Shows the bundle shipping options from the server as a selectable list, with a bottom panel that
 * previews how the chosen option changes a buyer's shipping cost, and sends the choice back.
 * onCreate builds the header and views, then starts GetBundleShippingTypesTask; its background
 * step parses the response and turns valid entries into rows, recording the server-selected index
 * and type, and its onPostExecute fills the list through createUI. Row taps update indexChosen and
 * the preview. Save sends SetBundleShippingTask only when the choice differs from
 * indexChosenServer, and closes the screen on a successful status.
 */
package com.dalvenia.android.bundleshipping;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalvenia.android.general.GeneralAdapter;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BundleShippingActivity extends Activity {
	
	/**
	 * Margin in dp before the first picture.
	 */
	public static final int SPACE_FROM_SCREEN_EDGE = 0;
	/**
	 * Margin in dp before the second and third pictures.
	 */
	public static final int SPACE_FROM_EACH_PIC = 10;
	public static final int PIC_NUMBER = 3;
	/**
	 * Subtracted in dp from the screen width before dividing by PIC_NUMBER to get the height of
	 * the picture row.
	 */
	public static final int PIC_TOTAL_SPACES = 60;
	private Activity activity = this;
	private SwipeRefreshLayout swipeLayout;
	private GeneralAdapter adapter;
	private ListView listView;
	private RelativeLayout backLayout;
	private TextView save;
	private Transformation transformationFull = null;
	private ArrayList<RowObject> data = null;
	private ArrayList<RowObject> bundlesShippingAsRowObject = null;
	/**
	 * indexChosen is the current selection as an index into the rows (not list positions),
	 * indexChosenServer is the selection last loaded from the server, and bundleShippingType is
	 * the server-selected type used for the first preview; -1 means none.
	 */
	public int indexChosenServer = -1, indexChosen = -1, bundleShippingType = -1;
	/**
	 * Time of the last accepted Save tap, used to ignore repeated taps.
	 */
	private long lastClickTime = 0;
	private MyProgressDialog myProgressDialog = null;
	
	private RelativeLayout bottomLayout, picturesLayout;
	private RelativeLayout firstPictureLayout, secondPictureLayout, thirdPictureLayout;
	private ImageView firstPicture, secondPicture, thirdPicture, backButton;
	private TextView firstPictureTV, secondPictureTV, thirdPictureTV, bottomTitle;
	
	/**
	 * Must run before setContentView, because a window feature cannot be requested once content is
	 * set; the empty catch swallows that failure and any other.
	 */
	private void setupWindowAnimations() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
				getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
				getWindow().setEnterTransition(slide);
				getWindow().setReenterTransition(null);
				
			} catch (Exception e) {}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the configuration from Utilities.getConfig to the base resources before any
		// layout is inflated, so the inflated views and strings use it.
		getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
		setupWindowAnimations();
		setContentView(R.layout.bundle_shipping_activity_layout);
		Utilities.handleWindow(activity, getWindow());
		myProgressDialog = new MyProgressDialog(this, false);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeResources(R.color.color_primary);
		// Pull-to-refresh is off; the layout is only used to show the loading spinner.
		swipeLayout.setEnabled(false);
		View header = getLayoutInflater().inflate(R.layout.bar_header_layout, null);
		TextView title = (TextView) header.findViewById(R.id.title);
		title.setText(getString(R.string.bundle_shipping));
		TextView subTitle = (TextView) header.findViewById(R.id.subTitle);
		subTitle.setVisibility(View.VISIBLE);
		subTitle.setText(getString(R.string.bundle_shipping_message));
		backButton = (ImageView) header.findViewById(R.id.backButton);
		backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, 
				IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
		backLayout = (RelativeLayout) header.findViewById(R.id.backLayout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		save = (TextView) header.findViewById(R.id.barButton);
		// Stays hidden until createUI receives at least one row.
		save.setVisibility(View.GONE);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
				// Taps within 1000 ms of the last accepted one are ignored; taps at 0 ms and 800
				// ms run clickOnSave once, a third tap at 1500 ms runs it again.
				if (now - lastClickTime > 1000) {
					lastClickTime = now;
					clickOnSave();
				}
			}
		});
		buildBottomLayout(activity);
		data = new ArrayList<RowObject>();
		adapter = new GeneralAdapter(this, data);
		listView = (ListView) findViewById(R.id.listView);
		// The header is added as a non-selectable item, so every list position is one more than
		// its index in data.
		listView.addHeaderView(header, null, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					RowObject row = (RowObject) parent.getItemAtPosition(position);
					// Subtracting 1 for the header gives the index in data, the same scale as
					// indexChosen from bundlesShippingToRowObjects.
					clickOnRowObject(row, position - 1);
				} catch (Exception e){}
			}
		});
		listView.setAdapter(adapter);
		// The list starts empty and is filled when the task finishes.
		launchGetBundleShippingTypesTask(activity);
	}
	
	public void buildBottomLayout(Context context) {
		try {
			bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
			// Hidden until updateBottomLayout gets a type that needs a preview.
			bottomLayout.setVisibility(View.GONE);
			picturesLayout = (RelativeLayout) findViewById(R.id.picturesLayout);
			ViewGroup.LayoutParams layoutParams = picturesLayout.getLayoutParams();
			// If the screen is 1080 px wide and dpToPx gives 180 px for 60 dp, the row is (1080 -
			// 180) / 3 = 300 px tall.
			layoutParams.height = (Utilities.getWidthPx(this) - Utilities.dpToPx(this, PIC_TOTAL_SPACES)) / PIC_NUMBER;
			picturesLayout.setLayoutParams(layoutParams);
			firstPictureLayout = (RelativeLayout) findViewById(R.id.firstPictureLayout);
			Utilities.setMarginsDP(this, firstPictureLayout, SPACE_FROM_SCREEN_EDGE, 0, 0, 0);
			secondPictureLayout = (RelativeLayout) findViewById(R.id.secondPictureLayout);
			Utilities.setMarginsDP(this, secondPictureLayout, SPACE_FROM_EACH_PIC, 0, 0, 0);
			thirdPictureLayout = (RelativeLayout) findViewById(R.id.thirdPictureLayout);
			Utilities.setMarginsDP(this, thirdPictureLayout, SPACE_FROM_EACH_PIC, 0, 0, 0);
			// One rounded-corner transformation is shared by all three example pictures.
			transformationFull = new RoundedTransformationBuilder()
					.cornerRadiusDp(8)
					.scaleType(ImageView.ScaleType.CENTER_CROP)
					.borderColor(activity.getResources().getColor(R.color.black_transparent_05))
					.borderWidth(2)
					.build();
			firstPicture = (ImageView) findViewById(R.id.firstPicture);
			secondPicture = (ImageView) findViewById(R.id.secondPicture);
			thirdPicture = (ImageView) findViewById(R.id.thirdPicture);
			Dalvenia.picasso
			.load(R.drawable.bundle_shipping_item_01)
			.centerCrop()
			.fit()
			.transform(transformationFull)
			.networkPolicy(NetworkPolicy.NO_CACHE)
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.into(firstPicture);
			Dalvenia.picasso
			.load(R.drawable.bundle_shipping_item_02)
			.centerCrop()
			.fit()
			.transform(transformationFull)
			.networkPolicy(NetworkPolicy.NO_CACHE)
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.into(secondPicture);
			Dalvenia.picasso
			.load(R.drawable.bundle_shipping_item_03)
			.centerCrop()
			.fit()
			.transform(transformationFull)
			.networkPolicy(NetworkPolicy.NO_CACHE)
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.into(thirdPicture);
			firstPictureTV = (TextView) findViewById(R.id.firstPictureTV);
			secondPictureTV = (TextView) findViewById(R.id.secondPictureTV);
			thirdPictureTV = (TextView) findViewById(R.id.thirdPictureTV);
			bottomTitle = (TextView) findViewById(R.id.bottomTitle);
			
		} catch (Exception e) {}
	}
	
	/**
	 * Resets the panel and highlights first, so that switching types leaves nothing from the
	 * previous one. The three pictures are labeled with shipping prices 4, 2 and 1. The
	 * highest-price type highlights the first picture and quotes 4, while the no-discount type
	 * highlights the whole row and quotes their sum, 7. TYPE_FREE_SHIPPING and any other value
	 * leave the panel hidden.
	 */
	public void updateBottomLayout(Context context, int bundleShippingType) {
		try {
			bottomLayout.setVisibility(View.GONE);
			picturesLayout.setBackgroundResource(0);
			firstPictureLayout.setBackgroundResource(0);
			secondPictureLayout.setBackgroundResource(0);
			thirdPictureLayout.setBackgroundResource(0);
			// Falls back to "$" when no stored currency is valid or its sign is empty.
			String sign = "$";
			Currency currency = MySharedPreferences.getCurrency(context);
			if (Currency.isValid(currency) && Utilities.isNotEmpty(currency.getSign())) {
				sign = currency.getSign();
			}
			firstPictureTV.setText("4" + sign + " " + context.getString(R.string.shipping));
			secondPictureTV.setText("2" + sign + " " + context.getString(R.string.shipping));
			thirdPictureTV.setText("1" + sign + " " + context.getString(R.string.shipping));
			bottomTitle.setText("");
			switch (bundleShippingType) {
				case BundleShipping.TYPE_FREE_SHIPPING:
					break;
					
				case BundleShipping.TYPE_HIGHEST_SHIPPING_PRICE:
					bottomLayout.setVisibility(View.VISIBLE);
					firstPictureLayout.setBackgroundResource(R.drawable.place_holder_product_rectangle_small);
					bottomTitle.setText(getBottomTitleView(context, "4" + sign));
					break;
				
				case BundleShipping.TYPE_NO_SHIPPING_DISCOUNT:
					bottomLayout.setVisibility(View.VISIBLE);
					picturesLayout.setBackgroundResource(R.drawable.place_holder_product_rectangle_small);
					bottomTitle.setText(getBottomTitleView(context, "7" + sign));
					break;
			}
		} catch (Exception e) {}
	}
	
	public String getBottomTitleView(Context context, String shippingPrice) {
		return context.getString(R.string.example_bundle) + ": " + context.getString(R.string.the_buyer_will_pay) + " " + shippingPrice;
	}
	
	/**
	 * Marks the row in the adapter first, then refreshes the preview from the row's BundleShipping
	 * type; a null row still moves the selection.
	 */
	public void clickOnRowObject(RowObject row, int realClickedPosition) {
		try {
			indexChosen = realClickedPosition;
			adapter.setIndexChosen(indexChosen);
			adapter.notifyDataSetChanged();
			if (row != null) {
				BundleShipping bundleShipping = (BundleShipping) row.getObject();
				updateBottomLayout(activity, bundleShipping.getType());
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Does nothing for a null or empty list, so the list stays empty and Save stays hidden after a
	 * failed load. The rows are copied into a field so that clickOnSave reads the same list, in
	 * the same order, that the ListView shows.
	 */
	public void createUI(Context context, ArrayList<RowObject> bundlesShippingAsRowObject) {
		try {
			if (bundlesShippingAsRowObject != null && bundlesShippingAsRowObject.size() > 0) {
				if (this.bundlesShippingAsRowObject == null) {
					this.bundlesShippingAsRowObject = new ArrayList<RowObject>();
				} else {
					this.bundlesShippingAsRowObject.clear();
				}
				this.bundlesShippingAsRowObject.addAll(bundlesShippingAsRowObject);
				if (save != null) {
					save.setVisibility(View.VISIBLE);
				}
				if (data != null) {
					data.clear();
					
				} else {
					data = new ArrayList<RowObject>();
				}
				data.addAll(this.bundlesShippingAsRowObject);
				if (adapter != null) {
					// indexChosen was set in the background step, so this records the server's
					// choice as the baseline for detecting a change on Save.
					indexChosenServer = indexChosen;
					adapter.setIndexChosen(indexChosen);
					adapter.notifyDataSetChanged();
				}
				// Shows the preview for the server-selected type before any tap.
				updateBottomLayout(context, bundleShippingType);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Returns null for a null or empty list and skips entries that fail isBundleShippingValid. The
	 * row id is the entry's index in the input, invalid entries included, so it can differ from
	 * the row's index in the result.
	 */
	public ArrayList<RowObject> bundlesShippingToRowObjects(Context context, ArrayList<BundleShipping> bundlesShipping) {
		ArrayList<RowObject> rowObjects = null;
		try {
			if (bundlesShipping != null && bundlesShipping.size() > 0) {
				rowObjects = new ArrayList<RowObject>();
				for (int i = 0; i < bundlesShipping.size(); ++i) {
					BundleShipping bundleShipping = bundlesShipping.get(i);
					if (BundleShipping.isBundleShippingValid(bundleShipping)) {
						RowObject row = new RowObject();
						row.setId(i);
						row.setTitle(bundleShipping.getTitle());
						row.setSubTitle(bundleShipping.getDescription());
						if (bundleShipping.getSelected() == 1) {
							// This runs from doInBackground. AsyncTask makes these writes visible
							// to onPostExecute. If several entries are selected, the last one
							// wins. If none is, both fields keep their earlier values, -1 at
							// start. The index is the row's position among the valid entries,
							// counted after invalid entries are dropped.
							indexChosen = rowObjects.size();
							bundleShippingType = bundleShipping.getType();
						}
						row.setObject(bundleShipping);
						row.setStyle(1);
						rowObjects.add(row);
					}
				}
			}
		} catch (Exception e) {}
		return rowObjects;
	}
	
	/**
	 * If the choice is unchanged, only closes the screen. Otherwise the option at indexChosen is
	 * sent, and an index outside the list makes get throw, which the empty catch swallows.
	 */
	public void clickOnSave() {
		/*If changed*/
		if (indexChosenServer != indexChosen) {
			try {
				if (bundlesShippingAsRowObject != null && bundlesShippingAsRowObject.size() > 0) {
					RowObject row = bundlesShippingAsRowObject.get(indexChosen);
					BundleShipping bundleShipping = (BundleShipping) row.getObject();
					if (BundleShipping.isBundleShippingValid(bundleShipping)) {
						launchSetBundleShippingTask(activity, bundleShipping.getType());
					}
				}
			} catch (Exception e) {}
		} else {
			finishBundleShippingActivity();
		}
	}
	
	public void launchGetBundleShippingTypesTask(Context context) {
		// THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
		// waiting on the default serial executor.
		new GetBundleShippingTypesTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public class GetBundleShippingTypesTask extends AsyncTask<Void, Void, Object[]> {
		
		private Context context;
		
		public GetBundleShippingTypesTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			// setRefreshing(true) is posted to the main thread's message queue rather than called
			// directly, so it runs after the current message finishes.
			if (swipeLayout != null && !swipeLayout.isRefreshing()) {
				new Handler().postDelayed(new Runnable() {
		            @Override public void run() {
		            	swipeLayout.setRefreshing(true);
		            }
		        }, 0);
			}
		}
		
		@Override
		protected Object[] doInBackground(Void... w) {
			// The default of one null entry makes onPostExecute pass null to createUI, which then
			// leaves the screen unchanged.
			Object[] bodyArray = new Object[] { null };
			try {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
				String body = ServerUtilities.callServer("getBundleShippingTypes", "GET", parameters, context);
				// Element 0 of the parsed array is read as the list of options.
				bodyArray = ParseUtilities.parseGetBundleShippingTypes(context, body);
				if (bodyArray == null) return bodyArray;
				if (bodyArray.length <= 0) return bodyArray;
				
			} catch (Exception e) {
				Utilities.logCat("Exception", e);
				return bodyArray;
			}
			try {
				// The unchecked cast succeeds for any ArrayList because of type erasure; a wrong
				// element type shows up only when an element is read, which the catch swallows.
				ArrayList<BundleShipping> bundlesShipping = (ArrayList<BundleShipping>) bodyArray[0];
				if (bundlesShipping != null && bundlesShipping.size() > 0) {
					// Element 0 is replaced with the rows in place, so onPostExecute reads
					// RowObjects. An empty list is left as it is, and createUI ignores it because
					// its size is 0. This call also writes indexChosen and bundleShippingType from
					// the background thread.
					bodyArray[0] = bundlesShippingToRowObjects(activity, bundlesShipping);
				}
				
			} catch (Exception e) {}
			return bodyArray;
		}
		
		@Override
		protected void onPostExecute(Object[] bodyArray) {
			ArrayList<RowObject> bundlesShippingAsRowObject = null;
			try {
				if (bodyArray != null && bodyArray.length > 0) {
					bundlesShippingAsRowObject = (ArrayList<RowObject>) bodyArray[0];
				}
			} catch (Exception e) {}
			// Called even when the list is null, which createUI ignores.
			createUI(context, bundlesShippingAsRowObject);
			int size = 0;
			if (data != null) {
				size = data.size();
			}
			// Stops the spinner on success and failure alike.
			if (swipeLayout != null && swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			}
		}
	}
	
	public void launchSetBundleShippingTask(Context context, int type) {
		new SetBundleShippingTask(context, type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public class SetBundleShippingTask extends AsyncTask<Void, Void, Map<String, Object>> {
		
		private Context context;
		private int type;
		
		public SetBundleShippingTask(Context context, int type) {
			this.context = context;
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			if (myProgressDialog != null && !myProgressDialog.isShowing()) {
				myProgressDialog.show();
			}
		}
		
		@Override
		protected Map<String, Object> doInBackground(Void... w) {
			Map<String, Object> bodyMap = null;
			try {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
				// The type of the chosen option is sent as a decimal string.
				parameters.put("type", String.valueOf(type));
				String body = ServerUtilities.callServer("setBundleShipping", "POST", parameters, context);
				bodyMap = ParseUtilities.parseSetBundleShipping(context, body);
				
			} catch (Exception e) {}
			return bodyMap;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> bodyMap) {
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			// 0 remains the status when the map is empty, has no "status" entry, or that entry is
			// not an Integer.
			int status = 0;
			if (bodyMap != null && bodyMap.size() > 0) {
				try{ status = (Integer) bodyMap.get("status"); } catch (Exception e){}
				// A result of 1 from checkServerException counts as success and closes the screen;
				// any other result passes the status to Utilities.serverException.
				if (Utilities.checkServerException(context, status) == 1) {
					finishBundleShippingActivity();
					
				} else {
					Utilities.serverException(context, status);
				}
			} else {
				Utilities.serverException(context, status);
			}
		}
	}
	
	/**
	 * Routes the back button through finishAfterTransition so that the exit transition can play.
	 */
	public void onBackPressed() {
		finishBundleShippingActivity();
	}
	
	public void finishBundleShippingActivity() {
		// On API 21 and above this plays the reversed enter transition before finishing; on older
		// versions it calls finish directly.
		ActivityCompat.finishAfterTransition(this);
	}
}
