/*
 * Shows a screen where each policy row can be set to yes, ask me, no or off. onCreate builds a
 * hardcoded policy list and hands it to createUI, which converts it into rows cached in
 * policiesAsRowObject. The list only shows those rows once data is filled from that cache, either
 * by the header switch through updateUI or by createUI with an enabled status of 1. Tapping a row
 * opens a choice dialog whose answer arrives as a Message at ExpandHandler, which calls
 * updatePolicyStatus to change that policy's status and refill data. data is the list given to the
 * adapter, so every change clears and refills it and then notifies the adapter.
 */
package com.dalvenia.android.policies;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.general.GeneralAdapter;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.ui.IconColorChanger;
import com.rm.rmswitch.RMSwitch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditPolicies extends Activity {

	/**
	 * Kept as a field so anonymous listeners and helpers can reach the activity itself rather than
	 * the listener's own this.
	 */
	private Activity activity = EditPolicies.this;
	private SwipeRefreshLayout swipeLayout;
	private ImageView backButton;
	private RelativeLayout backLayout;
	private TextView save;
	private TextView title;
	private TextView subTitle;
	private RMSwitch rmSwitch;
	private ListView listView;
	/**
	 * List passed to the adapter; methods clear and refill it, then call notifyDataSetChanged so
	 * the list view redraws.
	 */
	private ArrayList<RowObject> data = null;
	private GeneralAdapter adapter;

	/**
	 * All converted rows, kept even while hidden so the switch can show them again without
	 * rebuilding; while shown, their indices match those in data.
	 */
	private ArrayList<RowObject> policiesAsRowObject = null;

	/**
	 * Shared by the save button and row clicks: a tap is handled only if more than 1000 ms passed
	 * since the last handled one, so taps at 0 ms and 800 ms handle only the first.
	 */
	private long lastClickTime = 0;

	private ExpandHandler expandHandler = null;

	private void setupWindowAnimations() {

		// Content transitions exist from API 21; on older versions the window keeps its default
		// animation.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
				// requestFeature must run before setContentView, which is why onCreate calls this
				// method before setting the layout.
				getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
				getWindow().setEnterTransition(slide);
				getWindow().setReenterTransition(null);
			} catch (Exception ex) {
				;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applied before any layout or string is loaded so they resolve with the configuration
		// from Utilities.getConfig.
		getBaseContext().getResources().updateConfiguration(Utilities.getConfig(activity), getBaseContext().getResources().getDisplayMetrics());

		setupWindowAnimations();

		setContentView(R.layout.default_listview_layout);

		Utilities.handleWindow(activity, getWindow());

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeResources(R.color.color_primary);
		// Pull-to-refresh is turned off; the layout only serves as the container.
		swipeLayout.setEnabled(false);

		LayoutInflater inflater = getLayoutInflater();
		View headerView = inflater.inflate(R.layout.edit_policies_header_layout, null);

		title = (TextView) headerView.findViewById(R.id.title);
		title.setText(getString(R.string.policies));

		subTitle = (TextView) headerView.findViewById(R.id.subTitle);
		subTitle.setText(getString(R.string.turn_on_policies));
		// The subtitle, save button and switch stay hidden until createUI makes them visible.
		subTitle.setVisibility(View.GONE);

		backButton = (ImageView) headerView.findViewById(R.id.backButton);
		backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));

		backLayout = (RelativeLayout) headerView.findViewById(R.id.backLayout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		save = (TextView) headerView.findViewById(R.id.barButton);
		save.setVisibility(View.GONE);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				long now = System.currentTimeMillis();
				if (now - lastClickTime > 1000L) {
					lastClickTime = now;
				}
			}
		});

		rmSwitch = (RMSwitch) headerView.findViewById(R.id.rmSwitch);
		rmSwitch.setVisibility(View.GONE);
		rmSwitch.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
			@Override
			public void onCheckStateChange(RMSwitch switchView, final boolean isChecked) {
				updateUI(isChecked);
			}
		});

		data = new ArrayList<RowObject>();
		adapter = new GeneralAdapter(activity, data);

		listView = (ListView) findViewById(R.id.listView);
		// The header is not selectable, so it gets no item clicks, but it still takes position 0
		// and shifts every policy row down by one.
		listView.addHeaderView(headerView, null, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int which, long l) {
				long now = System.currentTimeMillis();
				if (now - lastClickTime > 1000L) {
					lastClickTime = now;
					try {
						// getItemAtPosition counts the header, so position 1 gives the first
						// policy row, which is passed on as index 0.
						RowObject rowObject = (RowObject) adapterView.getItemAtPosition(which);
						// Position minus one to skip the header row
						clickOnRowObject(rowObject, which - 1);
					} catch (Exception ex) {
						;
					}
				}

			}
		});

		listView.setAdapter(adapter);

		// Must exist before any row is clicked, because clickOnRowObject hands it to the dialog to
		// receive the choice.
		expandHandler = new ExpandHandler(this);

		ArrayList<Policy> fakePolicies = new ArrayList<Policy>();
		fakePolicies.add(new Policy().setType(1).setName("Returns accepted"));
		fakePolicies.add(new Policy().setType(2).setName("International shipping"));
		fakePolicies.add(new Policy().setType(3).setName("Next day dispatch"));
		fakePolicies.add(new Policy().setType(4).setName("Bundle discounts"));
		fakePolicies.add(new Policy().setType(5).setName("Eco friendly packaging"));
		fakePolicies.add(new Policy().setType(6).setName("Free national shipping on bundle"));
		fakePolicies.add(new Policy().setType(7).setName("Make me offers"));

		// Status 0 leaves the switch off and the list empty; the rows appear when the user turns
		// the switch on.
		createUI(activity, fakePolicies, 0);

	}

	/**
	 * Shows the hidden header controls, sets the switch from policyEnableStatus (only 1 means on)
	 * and rebuilds the cached rows as clickable. Rows are copied into data only when the status is
	 * 1; otherwise the list keeps its current contents. Any exception is swallowed, which can
	 * leave the screen partly set up.
	 */
	public void createUI(Activity activity, ArrayList<Policy> policies, int policyEnableStatus) {
		try {

			if (subTitle != null) {
				subTitle.setVisibility(View.VISIBLE);
			}

			if (save != null) {
				save.setVisibility(View.VISIBLE);
			}

			if (rmSwitch != null) {
				rmSwitch.setVisibility(View.VISIBLE);
				rmSwitch.setEnabled(true);

				if (policyEnableStatus == 1) {
					rmSwitch.setChecked(true);
				} else {
					rmSwitch.setChecked(false);
				}
			}

			policiesAsRowObject = PoliciesUtilities.policiesToRowObjects(activity, policies, true);

			if (policyEnableStatus == 1 && policiesAsRowObject != null) {
				if (data != null) {
					data.clear();
				} else {
					data = new ArrayList<RowObject>();
				}
				data.addAll(policiesAsRowObject);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception ex) {
			;
		}
	}

	/**
	 * Called by the switch observer: clears the visible list and, when enabled, refills it from
	 * the rows cached by createUI, so createUI must have run first.
	 */
	public void updateUI(boolean policiesEnable) {
		try {
			if (data != null) {
				data.clear();
			} else {
				data = new ArrayList<RowObject>();
			}

			if (policiesEnable) {
				data.addAll(policiesAsRowObject);
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		} catch (Exception ex) {
			;
		}

	}

	/**
	 * Builds the dialog entries: an optional grey title row with code 0, then four choices whose
	 * codes 35 to 38 match the cases ExpandHandler switches on for yes, ask me, no and off.
	 * position is the data index of the row being edited.
	 */
	public void clickOnRowObject(RowObject rowObject, int position) {
		if (rowObject != null) {
			try {
				// A local list that shadows the field; it only feeds the dialog and leaves the
				// screen's rows untouched.
				ArrayList<ExpandObject> data = new ArrayList<ExpandObject>();

				if (Utilities.isNotEmpty(rowObject.getTitle())) {
					data.add(new ExpandObject(rowObject.getTitle(), 0, R.color.light_gray, false));
				}

				data.add(new ExpandObject(getString(R.string.yes), 35));
				data.add(new ExpandObject(getString(R.string.ask_me), 36));
				data.add(new ExpandObject(getString(R.string.no), 37));
				data.add(new ExpandObject(getString(R.string.off), 38));

				Utilities.expandDialog(activity, expandHandler, data, position, Gravity.CENTER);
			} catch (Exception ex) {
				;
			}
		}
	}

	/**
	 * selectedId indexes policiesAsRowObject, and ids not below its size are ignored. The row's
	 * policy gets the new status, its label and colour are regenerated, then data is refilled from
	 * the whole cache. Example: selectedId 2 with POLICY_STATUS_NO makes the third row show the no
	 * string in the primary colour.
	 */
	public void updatePolicyStatus(int selectedId, int policyStatus) {

		try {

			if (policiesAsRowObject != null && policiesAsRowObject.size() > selectedId) {

				boolean update = false;

				RowObject rowObject = policiesAsRowObject.get(selectedId);

				if (rowObject != null) {

					Policy policy = (Policy) rowObject.getObject();

					if (Policy.isPolicyValid(policy)) {
						policy.setStatus(policyStatus);
						rowObject.setObject(policy);
						rowObject = PoliciesUtilities.generateExtraTextByPolicyStatus(activity, rowObject);
						policiesAsRowObject.set(selectedId, rowObject);
						update = true;
					}
				}

				if (update) {
					if (data != null) {
						data.clear();
					} else {
						data = new ArrayList<RowObject>();
					}
					data.addAll(policiesAsRowObject);

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

		} catch (Exception ex) {
			;
		}
	}

	@Override
	public void onBackPressed() {
		finishEditPolicies();
	}

	/**
	 * finishAfterTransition plays the exit transition where supported before the activity closes.
	 */
	public void finishEditPolicies() {
		ActivityCompat.finishAfterTransition(activity);
	}

	/**
	 * Static with a weak reference so a pending message does not keep a finished activity from
	 * being collected.
	 */
	private static class ExpandHandler extends Handler {
		private final WeakReference<Activity> activityReference;

		public ExpandHandler(Activity activity) {
			this.activityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				Bundle data = msg.getData();
				if (data != null) {
					// Null once the activity is gone; the call in each case then throws inside its
					// try and the message is dropped.
					Activity activity = activityReference.get();
					// A missing key gives -1, which matches no case, so such a message is ignored.
					int keyCode = data.getInt("keyCode", -1);
					int selectedId = data.getInt("keyID", -1);

					switch (keyCode) {
					case 35:
						try {
							((EditPolicies) activity).updatePolicyStatus(selectedId, Policy.POLICY_STATUS_YES);
						} catch (Exception ex) {
							;
						}
						break;

					case 38:
						try {
							((EditPolicies) activity).updatePolicyStatus(selectedId, Policy.POLICY_STATUS_OFF);
						} catch (Exception ex) {
							;
						}
						break;

					case 36:
						try {
							((EditPolicies) activity).updatePolicyStatus(selectedId, Policy.POLICY_STATUS_ASK_ME);
						} catch (Exception ex) {
							;
						}
						break;

					case 37:
						try {
							((EditPolicies) activity).updatePolicyStatus(selectedId, Policy.POLICY_STATUS_NO);
						} catch (Exception ex) {
							;
						}
						break;
					}
				}
			}
		}
	}
}
