/*
 * Static helpers for the policy screens: two methods start EditPolicies or ViewPolicies, and two
 * turn Policy objects into RowObject list rows that carry a status label. policiesToRowObjects
 * calls generateExtraTextByPolicyStatus for each row, and EditPolicies calls that method again
 * after changing a status.
 */
package com.dalvenia.android.policies;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.R;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.objects.MiniUser;

import java.util.ArrayList;

public class PoliciesUtilities {

	public static void openEditPolicies(final Context context) {

		try {
			// new Handler() binds to the calling thread's Looper; posting with 0 delay starts the
			// activity after the current message finishes rather than inside it.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final Intent intent = new Intent(context, EditPolicies.class);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// On API 21 and later the context must be an Activity, since the scene
						// transition options are built from one.
						Activity activity = (Activity) context;
						ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
						context.startActivity(intent, options.toBundle());
					} else {
						context.startActivity(intent);
					}
				}
			}, 0L);
		} catch (Exception ex) {
			;
		}
	}

	public static void openViewPolicies(final Context context, final MiniUser miniUser) {

		try {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final Intent intent = new Intent(context, ViewPolicies.class);
					// ViewPolicies reads this back with getParcelableExtra under the same key.
					intent.putExtra("extraMiniUser", miniUser);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Activity activity = (Activity) context;
						ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
						context.startActivity(intent, options.toBundle());
					} else {
						context.startActivity(intent);
					}
				}
			}, 0L);
		} catch (Exception ex) {
			;
		}
	}

	/**
	 * Returns null for a null or empty list; otherwise returns a list of only the valid policies,
	 * which may be empty. An exception part way through returns the rows built so far.
	 */
	public static ArrayList<RowObject> policiesToRowObjects(Context context, ArrayList<Policy> data, boolean clickable) {

		ArrayList<RowObject> rowObjects = null;

		if (data != null) {

			try {
				if (data.size() > 0) {
					rowObjects = new ArrayList<RowObject>();

					for (int index = 0; index < data.size(); index++) {
						Policy policy = data.get(index);
						if (Policy.isPolicyValid(policy)) {
							RowObject rowObject = new RowObject();
							// The id is the index in the input, not in the output: for [valid,
							// invalid, valid] the rows get ids 0 and 2 at positions 0 and 1.
							rowObject.setId(index);
							rowObject.setTitle(policy.getName());
							rowObject.setObject(policy);
							rowObject.setClickable(clickable);
							rowObject = generateExtraTextByPolicyStatus(context, rowObject);
							rowObjects.add(rowObject);
						}
					}
				}
			} catch (Exception ex) {
				;
			}
		}

		return rowObjects;
	}

	/**
	 * Sets the row's extra text and colour from its policy's status and returns the same row. An
	 * unknown status or an invalid policy leaves the row unchanged. Off shows in light grey and
	 * the other statuses in the primary colour.
	 */
	public static RowObject generateExtraTextByPolicyStatus(Context context, RowObject rowObject) {
		if (rowObject != null) {

			Policy policy = (Policy) rowObject.getObject();

			if (Policy.isPolicyValid(policy)) {

				final Resources resources = context.getResources();

				switch (policy.getStatus()) {
				case Policy.POLICY_STATUS_OFF:
					rowObject.setExtraText(resources.getString(R.string.off));
					rowObject.setExtraTextColor(R.color.light_gray);
					break;
				case Policy.POLICY_STATUS_YES:
					rowObject.setExtraText(resources.getString(R.string.yes));
					rowObject.setExtraTextColor(R.color.color_primary);
					break;
				case Policy.POLICY_STATUS_ASK_ME:
					rowObject.setExtraText(resources.getString(R.string.ask_me));
					rowObject.setExtraTextColor(R.color.color_primary);
					break;
				case Policy.POLICY_STATUS_NO:
					rowObject.setExtraText(resources.getString(R.string.no));
					rowObject.setExtraTextColor(R.color.color_primary);
					break;
				}
			}
		}
		return rowObject;
	}
}
