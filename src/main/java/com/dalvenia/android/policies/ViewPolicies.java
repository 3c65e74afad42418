/*
 * Shows a read-only list of another user's policies and their statuses. onCreate reads the
 * optional MiniUser passed by PoliciesUtilities.openViewPolicies and puts its first name in the
 * header subtitle. It then builds a hardcoded policy list and passes it to createUI, which turns
 * it into non-clickable rows in data. The back key and the header close button both end the screen
 * through finishViewPolicies.
 */
package com.dalvenia.android.policies;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;

public class ViewPolicies extends Activity {

	private Activity activity = ViewPolicies.this;
	private SwipeRefreshLayout swipeLayout;
	private ImageView backButton;
	private RelativeLayout backLayout;
	private ListView listView;
	private ArrayList<RowObject> data = null;
	private GeneralAdapter adapter;
	private MiniUser miniUser = null;

	private void setupWindowAnimations() {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				// Slides in from the bottom, unlike EditPolicies, which slides from the right; it
				// must run before setContentView because of requestFeature.
				Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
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

		getBaseContext().getResources().updateConfiguration(Utilities.getConfig(activity), getBaseContext().getResources().getDisplayMetrics());

		setupWindowAnimations();

		setContentView(R.layout.default_listview_layout);

		Utilities.handleWindow(activity, getWindow());

		// Without extras miniUser stays null and no name-based subtitle is set.
		if (getIntent().getExtras() != null) {
			miniUser = getIntent().getParcelableExtra("extraMiniUser");
		}

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeResources(R.color.color_primary);
		swipeLayout.setEnabled(false);

		LayoutInflater inflater = getLayoutInflater();
		View headerView = inflater.inflate(R.layout.bar_header_layout, null);

		TextView title = (TextView) headerView.findViewById(R.id.title);
		title.setText(getString(R.string.policies));

		String userName = null;

		if (miniUser != null && Utilities.isNotEmpty(miniUser.getFirstName())) {
			userName = miniUser.getFirstName();
		}

		// The subtitle is only made visible and filled when a first name exists.
		if (Utilities.isNotEmpty(userName)) {
			TextView subTitle = (TextView) headerView.findViewById(R.id.subTitle);
			subTitle.setVisibility(View.VISIBLE);
			// Joined as the first string, a space, the name, then the second string with no space
			// before it.
			subTitle.setText(getString(R.string.view_policies_01) + " " + userName + getString(R.string.view_policies_02));
		}

		backButton = (ImageView) headerView.findViewById(R.id.backButton);
		backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.x_hollow_white)));

		backLayout = (RelativeLayout) headerView.findViewById(R.id.backLayout);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishViewPolicies();
			}
		});

		data = new ArrayList<RowObject>();
		adapter = new GeneralAdapter(activity, data);

		listView = (ListView) findViewById(R.id.listView);
		// The header is added as selectable, but no item click listener is set, so taps on any row
		// do nothing.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);

		ArrayList<Policy> fakePolicies = new ArrayList<Policy>();
		// Each policy carries its own status, so every row shows a yes, ask me, no or off label.
		fakePolicies.add(new Policy().setType(1).setName("Returns accepted").setStatus(Policy.POLICY_STATUS_YES));
		fakePolicies.add(new Policy().setType(2).setName("International shipping").setStatus(Policy.POLICY_STATUS_ASK_ME));
		fakePolicies.add(new Policy().setType(3).setName("Next day dispatch").setStatus(Policy.POLICY_STATUS_NO));
		fakePolicies.add(new Policy().setType(4).setName("Bundle discounts").setStatus(Policy.POLICY_STATUS_OFF));
		fakePolicies.add(new Policy().setType(5).setName("Eco friendly packaging").setStatus(Policy.POLICY_STATUS_YES));
		fakePolicies.add(new Policy().setType(6).setName("Free national shipping on bundle").setStatus(Policy.POLICY_STATUS_ASK_ME));
		fakePolicies.add(new Policy().setType(7).setName("Make me offers").setStatus(Policy.POLICY_STATUS_YES));

		createUI(activity, fakePolicies);
	}

	/**
	 * Clears data first, so each call replaces the rows, and a null or empty conversion result
	 * leaves the list empty. Rows are built with clickable set to false.
	 */
	public void createUI(Activity activity, ArrayList<Policy> policies) {
		try {

			if (data != null) {
				data.clear();
			} else {
				data = new ArrayList<RowObject>();
			}

			ArrayList<RowObject> rowObjects = PoliciesUtilities.policiesToRowObjects(activity, policies, false);

			if (rowObjects != null && rowObjects.size() > 0) {
				data.addAll(rowObjects);
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			;
		}
	}

	@Override
	public void onBackPressed() {
		finishViewPolicies();
	}

	/**
	 * Used by both the back key and the close button, so both play the exit transition.
	 */
	public void finishViewPolicies() {
		ActivityCompat.finishAfterTransition(activity);
	}
}
