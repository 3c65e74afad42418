/*
 * Binds a list of Notification objects to ListView rows, drawing the sender's round picture, the
 * text, a relative date, an optional follow button and an optional product picture with a type
 * badge. Taps on the row, the button and the picture share one lastClickTime, so only the first of
 * taps less than a second apart acts, and row and picture taps are passed to
 * NotificationsUtilities. A follow change updates the in-memory list and local follow state,
 * redraws the list and then posts the change on a background task. An unfollow first shows a
 * confirmation dialog, whose choice comes back through ExpandHandler as a Message carrying the row
 * position.
 */
package com.dalvenia.android.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.TimeUtilities;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.follow.Follow;
import com.dalvenia.android.follow.FollowUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.ui.IconColorChanger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationsAdapter extends BaseAdapter {

	public static final float NOTIFICATIONS_PIC_SIZE = 50f;

	private LayoutInflater mInflater;
	private Context context;
	private Resources res;
	private ArrayList<Notification> data;
	private ListView listView = null;

	/**
	 * Shared by every row's listeners, so the debounce is list-wide: a row tap accepted at t=5000
	 * ms makes a button tap at t=5600 ms on any row a no-op, while one at t=6001 ms is accepted.
	 */
	private long lastClickTime = 0;

	/**
	 * Built once in the constructor and reused for every product picture instead of being rebuilt
	 * per row.
	 */
	private Transformation transformationFull = null;
	
	/**
	 * Reference time passed to TimeUtilities for every row's date text; it stays null until
	 * setServerTime is called.
	 */
	private String serverTime = null;
	
	private ExpandHandler expandHandler = null;
	/**
	 * Holds the position of the most recent getView call, which reflects bind order rather than
	 * the last row on screen.
	 */
	private int lastPosition = -1;       

	public NotificationsAdapter(Context context, ArrayList<Notification> data, ListView listView) {
		this.context = context;
		this.data = data;
		this.listView = listView;
		
		mInflater = (LayoutInflater) context.getSystemService(	
			Context.LAYOUT_INFLATER_SERVICE);
		res = context.getResources();

		// Product pictures get 8dp rounded corners with a thin translucent black border.
		transformationFull = new RoundedTransformationBuilder()
			.cornerRadiusDp(8)
			.scaleType(ImageView.ScaleType.CENTER_CROP)
			.borderColor(res.getColor(R.color.black_transparent_05))
			.borderWidth(2)
			.build();
		
		// The handler keeps the adapter only through a WeakReference, so a dialog result still
		// pending does not keep the adapter reachable.
		expandHandler = new ExpandHandler(this);
		
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Notification getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift whenever data is inserted or removed.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View view;

		lastPosition = position;

		final Notification notification = getItem(position);
		
		// A new row view is inflated and its children are looked up once, then cached in a
		// ViewHolder stored as the view's tag; a recycled view reuses that holder.
		if (convertView == null) {
			holder = new ViewHolder();

			view = mInflater.inflate(R.layout.notifications_list_item, parent, false);
			
			holder.row = (RelativeLayout) view.findViewById(R.id.row);
			holder.pictureCircle = (CircleRectView) view.findViewById(R.id.pictureCircle); 
			holder.text = (TextView) view.findViewById(R.id.text);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.actionLayout = (RelativeLayout) view.findViewById(R.id.actionLayout); 
			holder.picture = (ImageView) view.findViewById(R.id.picture);
			holder.button = (TextView) view.findViewById(R.id.button);
			holder.typeLayout = (RelativeLayout) view.findViewById(R.id.typeLayout);
			holder.typeIV = (ImageView) view.findViewById(R.id.typeIV);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		final MiniUser mini = notification.getMiniUser();
		// A missing Media is replaced by an empty one so getMediaUrl always receives an object.
		Media userMedia = mini.getMedia();
		if (userMedia == null) {
			userMedia = new Media();
		}
		
		// The listener is attached even when the row is disabled; only rows whose clickable flag
		// is 1 respond.
		holder.row.setEnabled(notification.getClickable() == 1);
		holder.row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				long now = System.currentTimeMillis();
				if (now - lastClickTime > 1000) {
					lastClickTime = now;
					NotificationsUtilities.clickOnNotification(context, notification);
				}
			}
		});

		ImageCache image = ImageUtilities.getMediaUrl(context, userMedia);
		RequestCreator creator = Dalvenia.picasso.load(image.getUrl())
			.fit()
			.centerCrop()
			.placeholder(R.drawable.place_holder_user)
			.error(R.drawable.place_holder_user_error);
		// When the URL is marked as not cacheable, both Picasso's disk cache and its memory cache
		// are skipped, so the picture is fetched again.
		if (!image.getFromCache()) {
			creator = creator
				.networkPolicy(NetworkPolicy.NO_CACHE)
				.memoryPolicy(MemoryPolicy.NO_CACHE);
		}
		creator.into(holder.pictureCircle);
		
		// Empty text is cleared explicitly because a recycled view would otherwise keep the
		// previous row's text.
		if (Utilities.isNotEmpty(notification.getText())) {
			holder.text.setText(notification.getText());
		} else {
			holder.text.setText("");
		}
		
		//add date
		holder.date.setText(TimeUtilities.getTimeView(context, notification.getDate(), serverTime));
		
		
		//add action layout
		
		boolean showActions = false;

		Follow follow = mini.getFollow();
		if (follow == null) {
			follow = new Follow();
		}
		
		// The viewer is never offered a follow button on their own notifications.
		boolean isSelf = MySharedPreferences.getUserId(context) == mini.getId();

		// The button appears only when the notification asks for it, the sender is not the viewer
		// and the sender's Follow allows following.
		if (notification.getIsButtonVisible() == 1 && !isSelf && follow.getCanFollow() == 1) {

			showActions = true;
			
			holder.button.setVisibility(View.VISIBLE);
			
			// The button shows "following" when the server flag is 1 and no local unfollow has
			// been recorded since, or when a local follow has been recorded; for example a server
			// flag of 0 plus a local follow still shows "following".
			if ((follow.getIsFollowTarget() == 1 && !FollowUtilities.didUnfollowLocally(mini)) || FollowUtilities.isFollowTargetLocal(mini)) {
				holder.button.setText(context.getString(R.string.me_following));
				holder.button.setTextColor(res.getColor(R.color.light_gray));
				holder.button.setBackgroundResource(R.drawable.unselected_hollow_rectangle_small_button_off);
			} else {
				holder.button.setText(context.getString(R.string.follow));
				holder.button.setTextColor(res.getColor(R.color.white));
				holder.button.setBackgroundResource(R.drawable.color_secondary_full_rectangle_small_button_off);
			}
			
			// The state is checked again at tap time because it may have changed since the row was
			// bound: a followed user gets a confirmation dialog and anyone else is followed at
			// once, while an id of -1 makes the tap do nothing.
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					long now = System.currentTimeMillis();
					if (now - lastClickTime > 1000) {
						lastClickTime = now;
						if (mini != null) {
							if (mini.getId() != -1) {
								Follow localFollow = mini.getFollow();
								if (localFollow == null) {
									localFollow = new Follow();
								}
								if ((localFollow.getIsFollowTarget() == 1 && !FollowUtilities.didUnfollowLocally(mini)) || FollowUtilities.isFollowTargetLocal(mini)) {
									askBeforeUnfollow(context, mini, position);
								} else {
									updateFollow(context, true, position);
								}
							}
						}
					}
				}
			});
		} else {
			holder.button.setVisibility(View.GONE);
		}
		
		//add pictures if exists
		
		holder.typeLayout.setVisibility(View.GONE);

		if (notification.getIsPictureVisible() == 1) {
			showActions = true;
			holder.picture.setVisibility(View.VISIBLE);
			holder.picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					long now = System.currentTimeMillis();
					if (now - lastClickTime > 1000) {
						lastClickTime = now;
						// The context is cast to Activity, so the adapter must be created with an
						// Activity for picture taps to work.
						NotificationsUtilities.clickOnPictureNotification(
							(Activity) context, 
							notification, 
							holder.picture);
					}
				}
			});


			Media media = notification.getMedia();
			if (media == null) {
				media = new Media();
			}


			ImageCache productImage = ImageUtilities.getMediaUrl(context, media);
			RequestCreator requestCreator = Dalvenia.picasso.load(productImage.getUrl())
				.fit()
				.transform(transformationFull)
				.centerCrop()
				.placeholder(R.drawable.place_holder_product_rectangle_small)
				.error(R.drawable.place_holder_product_rectangle_small);
			if (!productImage.getFromCache()) {
				requestCreator = requestCreator
					.networkPolicy(NetworkPolicy.NO_CACHE)
					.memoryPolicy(MemoryPolicy.NO_CACHE);
			}
			requestCreator.into(holder.picture);
			
			//set the type
			
			int drawId = getTypeImage(notification.getType());
			// A result of -1 from getTypeImage means this type has no badge.
			if (drawId != -1) {
				holder.typeLayout.setVisibility(View.VISIBLE);
				holder.typeIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.white), context, drawId));
			}
			
		} else {
			holder.picture.setVisibility(View.GONE);
		}
		
		// The whole action area is hidden when neither the button nor the picture is shown.
		holder.actionLayout.setVisibility(showActions ? View.VISIBLE : View.GONE);

		return view;
	}
	
	/**
	 * Maps a notification type to its badge drawable; only the purchase type has one, and every
	 * other type returns -1.
	 */
	public int getTypeImage(int type) {
		switch (type) {
			case NotificationsUtilities.TYPE_USER_PURCHASE_YOUR_ITEM:
				return R.drawable.dollar_hollow_white;
			default:
				return -1;
		}
	}
	

	public static class ViewHolder {

		private RelativeLayout row;
		private CircleRectView pictureCircle;
		private TextView text;
		private TextView date;
		private RelativeLayout actionLayout;
		private ImageView picture;
		private TextView button;
		private RelativeLayout typeLayout;
		private ImageView typeIV;

	}
	
	/**
	 * Writes the new follow flag into the row's stored user, records it in local follow state and
	 * redraws the list, then sends the change to the server. Any exception, such as a position
	 * outside data, is swallowed, and then nothing changes.
	 */
	public void updateFollow(Context context, boolean addFollow, int position) {
		
		try {
			
			Notification notification = data.get(position);
			MiniUser user = notification.getMiniUser();
			
			if (user != null) {

				int addToServerInt = addFollow ? 1 : 0;

				if (user.getFollow() != null) {
					user.getFollow().setIsFollowTarget(addToServerInt);
					notification.setMiniUser(user);
					data.set(position, notification);

					// update locally
					
					FollowUtilities.updateFollowing(context, user, addFollow);

					notifyDataSetChanged();
				}

				// The request is sent with target type 1 even when the user had no Follow object,
				// in which case no local update or redraw happened.
				launchSetFollowTask(context, user.getId(), 1, addToServerInt);

			}
			
		} catch (Exception e) {
		}

	}
	
	/**
	 * The dialog holds an optional grey title, added only when a first name is present and given
	 * code 0, followed by the unfollow option with code 19. The row position is passed as the
	 * dialog id and comes back to ExpandHandler as keyID.
	 */
	public void askBeforeUnfollow(Context context, MiniUser miniUser, int position) {
		ArrayList<ExpandObject> items = new ArrayList<ExpandObject>();

		if (miniUser != null) {
			if (Utilities.isNotEmpty(miniUser.getFirstName())) {
				String title = context.getString(R.string.sure_you_want_to_unfollow) + " \"" + miniUser.getFirstName() + "\"?";
				items.add(new ExpandObject(title, 0 ,R.color.light_gray, false));
			}
		}
		items.add(new ExpandObject(context.getString(R.string.unfollow), 19));

		Utilities.expandDialog(context, expandHandler, items, position, Gravity.CENTER);
	}

	
	/**
	 * Receives the dialog choice. Code 19 unfollows the user at position keyID; if the adapter has
	 * already been collected, the call fails inside the try and the choice is dropped.
	 */
	private static class ExpandHandler extends Handler {
		private final WeakReference<BaseAdapter> baseAdapter;

		public ExpandHandler(BaseAdapter baseAdapter) {
			this.baseAdapter = new WeakReference<BaseAdapter>(baseAdapter);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				Bundle data = msg.getData();
				if (data != null) {
					
					BaseAdapter baseAdapter = this.baseAdapter.get();
					
					int keyCode = data.getInt("keyCode", -1);
					int keyID = data.getInt("keyID", -1);
					
					// 19 is the unfollow option of the dialog
					if (keyCode == 19) {
						try {
							((NotificationsAdapter) baseAdapter).updateFollow(((NotificationsAdapter) baseAdapter).context, false, keyID);
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
	
	public void launchSetFollowTask(Context context, long targetId, int targetType, int follow) {
		SetFollowTask setFollowTask = new SetFollowTask(context, targetId, targetType, follow);
		// THREAD_POOL_EXECUTOR lets several follow requests run in parallel instead of queueing on
		// AsyncTask's default serial executor.
		setFollowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Posts a setFollow request with the viewer's id, the target id, the target type and the 0/1
	 * flag, then parses the reply.
	 */
	public class SetFollowTask extends AsyncTask<Void, Void, Map<String, Object>> {

		private Context context;
		private long targetId;
		private int targetType;
		private int follow;

		public SetFollowTask(Context context, long targetId, int targetType, int follow) {
			this.context = context;
			this.targetId = targetId;
			this.targetType = targetType;
			this.follow = follow;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {

			Map<String, Object> retMap = null;

			try {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("userId",					 String.valueOf(MySharedPreferences.getUserId(context)));
				paramMap.put("targetId",					String.valueOf(targetId));
				paramMap.put("targetType",				  String.valueOf(targetType));
				paramMap.put("follow",					  String.valueOf(follow));

				String response = ServerUtilities.callServer("setFollow", "POST", paramMap, context);

				retMap = ParseUtilities.parseSetFollow(context, response);

			} catch (Exception e) {
				// On failure the error is logged and retMap stays null.
				Utilities.logCat("Exception", e);
			}

			return retMap;
		}

		@Override
		protected void onPostExecute(final Map<String, Object> result) {
			// The analytics event is logged whatever the outcome, including when result is null
			// after an exception.
			AnalyticsUtilities.logEvent(context, "Start Follow");
		}

	}
}
