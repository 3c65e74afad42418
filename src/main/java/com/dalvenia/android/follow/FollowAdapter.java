/*
 * Binds MiniUser rows with a resized picture, a name and, for other users who can be followed, a
 * follow toggle, and sends follow changes to the server optimistically. A tap on a followed row
 * opens a confirmation dialog whose choice comes back through ExpandHandler as key code 19 plus a
 * row position; a tap on an unfollowed row goes straight to updateFollow. updateFollow flips the
 * row's flag, records the change in the shared Dalvenia.following map and redraws before
 * SetFollowTask posts it; if the server does not answer with status 1, the task flips both back
 * and redraws again.
 */
package com.dalvenia.android.follow;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists MiniUser rows, each with a follow toggle. A row shows "following" when the server flag is
 * 1 and no local unfollow is recorded, or when a local follow is recorded in Dalvenia.following.
 */
public class FollowAdapter extends BaseAdapter
{
	/**
	 * Shared by every row's click listener, so only one follow tap per second is accepted across
	 * the whole list.
	 */
	private long lastClickTime = 0L;
	
	private String serverTime = null;
	
	/**
	 * Picture edge in dp; getView converts it to pixels for both width and height.
	 */
	public static final float PICTURE_SIZE = 50f;
	
	public static final int STYLE_DEFAULT = 1;
	public static final int STYLE_SMALL = 2;
	
	private LayoutInflater mInflater;
	private ArrayList<MiniUser> data;
	private Context context;
	private Resources res;
	
	private ExpandHandler expandHandler = null;
	
	/**
	 * STYLE_SMALL selects the small row layout; every other value, STYLE_DEFAULT included, gets
	 * the normal layout.
	 */
	private int style = STYLE_DEFAULT;
	
	/**
	 * When false the row background is disabled and drawn without the selector, so it shows no
	 * pressed state.
	 */
	private boolean backgroundEnabled = true;
	
	public class ViewHolder
	{
		public RelativeLayout background;
		public CircleRectView picture;
		public TextView title;
		public TextView followButton;
	}
	
	/**
	 * The list is kept by reference, not copied; updateFollow and SetFollowTask change its
	 * elements in place and then call notifyDataSetChanged.
	 */
	public FollowAdapter(Context context, ArrayList<MiniUser> data)
	{
		this.context = context;
		this.data = data;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		res = context.getResources();
		
		expandHandler = new ExpandHandler(this);
	}
	
	public void setServerTime(String serverTime)
	{
		this.serverTime = serverTime;
	}
	
	public FollowAdapter setStyle(int style)
	{
		this.style = style;
		return this;
	}
	
	public FollowAdapter setBackgroundEnabled(boolean backgroundEnabled)
	{
		this.backgroundEnabled = backgroundEnabled;
		return this;
	}
	
	public int getCount()
	{
		return data.size();
	}
	
	public MiniUser getItem(int i)
	{
		return data.get(i);
	}
	
	public long getItemId(int i)
	{
		// Row ids are positions, so an id no longer points to the same user once the list changes.
		return i;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final MiniUser miniUser = getItem(position);
		ViewHolder viewHolder;
		
		// Rows are inflated only when no recycled view is offered; the holder stored in the tag
		// spares findViewById on later binds.
		if (convertView == null)
		{
			View row = null;
			
			if (style != STYLE_SMALL)
			{
				row = mInflater.inflate(R.layout.follow_list_item, parent, false);
			}
			else
			{
				row = mInflater.inflate(R.layout.follow_list_item_small, parent, false);
			}
			
			viewHolder = new ViewHolder();
			
			viewHolder.background = (RelativeLayout) row.findViewById(R.id.background);
			viewHolder.picture = (CircleRectView) row.findViewById(R.id.picture);
			viewHolder.title = (TextView) row.findViewById(R.id.title);
			viewHolder.followButton = (TextView) row.findViewById(R.id.followButton);
			
			row.setTag(viewHolder);
			convertView = row;
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Background, picture, title and button are all set on every bind because a recycled row
		// still shows the previous user's state.
		viewHolder.background.setEnabled(backgroundEnabled);
		
		if (backgroundEnabled)
		{
			viewHolder.background.setBackgroundResource(R.drawable.list_row_selector);
		}
		else
		{
			viewHolder.background.setBackgroundResource(R.drawable.list_row_bg);
		}
		
		Media media = miniUser.getMedia();
		
		// A user without media gets an empty Media so the URL lookup and Picasso request still
		// run, with the placeholder and error drawables shown while loading or on failure.
		if (media == null)
		{
			media = new Media();
		}
		
		if (media != null)
		{
			ImageCache imageCache = ImageUtilities.getMediaUrl(context, media);
			
			// The image is decoded to a 50 dp square, only ever shrunk, and centre-cropped to fill
			// it.
			RequestCreator picassoRequest = Dalvenia.picasso.load(imageCache.getUrl()).resize(Utilities.dpToPx(context, PICTURE_SIZE), Utilities.dpToPx(context, PICTURE_SIZE)).onlyScaleDown().centerCrop().placeholder(R.drawable.place_holder_user).error(R.drawable.place_holder_user_error);
			// When the cache entry says not to use the cache, both the disk cache and the memory
			// cache are skipped, forcing a fresh download.
			if (!imageCache.getFromCache())
			{
				picassoRequest.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
			}
			picassoRequest.into(viewHolder.picture);
		}
		else
		{
			Dalvenia.picasso.cancelRequest(viewHolder.picture);
			viewHolder.picture.setImageResource(R.drawable.place_holder_user);
		}
		
		String firstLastName = Utilities.getFullName(context, miniUser.getFirstName(), miniUser.getLastName());
		
		if (Utilities.isNotEmpty(firstLastName))
		{
			viewHolder.title.setText(firstLastName);
		}
		else
		{
			viewHolder.title.setText("");
		}
		
		Follow follow = miniUser.getFollow();
		
		if (follow == null)
		{
			follow = new Follow();
		}
		
		// The signed-in user's own row never shows the button; a canFollow of 0 hides it as well.
		boolean isCurrentUser = MySharedPreferences.getUserId(context) == miniUser.getId();
		
		if ((!isCurrentUser) && (follow.getCanFollow() != 0))
		{
			viewHolder.followButton.setVisibility(View.VISIBLE);
			
			// Following when the server flag is 1 and no local unfollow is recorded, or when a
			// local follow is recorded. Example: server 1 with a stored false shows Follow; server
			// 0 with a stored true shows Following.
			if ((follow.getIsFollowTarget() == 1 && !FollowUtilities.didUnfollowLocally(miniUser)) || FollowUtilities.isFollowTargetLocal(miniUser))
			{
				viewHolder.followButton.setText(context.getString(R.string.me_following));
				viewHolder.followButton.setTextColor(res.getColor(R.color.light_gray));
				viewHolder.followButton.setBackgroundResource(R.drawable.unselected_hollow_rectangle_small_button_off);
			}
			else
			{
				viewHolder.followButton.setText(context.getString(R.string.follow));
				viewHolder.followButton.setTextColor(res.getColor(R.color.white));
				viewHolder.followButton.setBackgroundResource(R.drawable.color_secondary_full_rectangle_small_button_off);
			}
			
			// A new listener is set on each bind so it captures this row's user and position, not
			// those of the row the view showed before.
			viewHolder.followButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					long secondPressTime = System.currentTimeMillis();
					
					// Example: taps at 5000 ms and 5600 ms differ by 600, so the second is
					// dropped; a tap at 6100 ms passes and becomes the new mark.
					if ((secondPressTime - lastClickTime) > 1000)
					{
						lastClickTime = secondPressTime;
						
						if (miniUser != null && miniUser.getId() != -1)
						{
							// State is read again at tap time because an earlier tap or a server
							// revert may have changed it since this row was bound.
							Follow follow = miniUser.getFollow();
							
							if (follow == null)
							{
								follow = new Follow();
							}
							
							if ((follow.getIsFollowTarget() == 1 && !FollowUtilities.didUnfollowLocally(miniUser)) || FollowUtilities.isFollowTargetLocal(miniUser))
							{
								askBeforeUnfollow(context, miniUser, position);
							}
							else
							{
								updateFollow(context, true, position);
							}
						}
					}
				}
			});
		}
		else
		{
			viewHolder.followButton.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Sets the requested state on the user at position before the server replies; an out-of-range
	 * position throws and the catch drops the whole request.
	 */
	public void updateFollow(Context context, boolean follow, int position)
	{
		try
		{
			MiniUser miniUser = data.get(position);
			
			if (miniUser != null)
			{
				int intFollow = follow ? 1 : 0;
				
				// Without a Follow object no local state changes and the list is not redrawn, yet
				// the server call below is still made.
				if (miniUser.getFollow() != null)
				{
					miniUser.getFollow().setIsFollowTarget(intFollow);
					data.set(position, miniUser);
					
					FollowUtilities.updateFollowing(context, miniUser, follow);
					
					notifyDataSetChanged();
				}
				
				// Target type is always 1 from this adapter.
				launchSetFollowTask(context, miniUser.getId(), 1, intFollow);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Adds a title option only when the first name is non-empty, then the unfollow option with key
	 * code 19; the dialog reports the choice to expandHandler, carrying position for the row.
	 */
	public void askBeforeUnfollow(Context context, MiniUser miniUser, int position)
	{
		ArrayList<ExpandObject> optionsExpand = new ArrayList<ExpandObject>();
		
		if (miniUser != null)
		{
			if (Utilities.isNotEmpty(miniUser.getFirstName()))
			{
				String title = context.getString(R.string.sure_you_want_to_unfollow) + " \"" + miniUser.getFirstName() + "\"?";
				optionsExpand.add(new ExpandObject(title, 0, R.color.light_gray, false));
			}
		}
		
		optionsExpand.add(new ExpandObject(context.getString(R.string.unfollow), 19));
		
		Utilities.expandDialog(context, expandHandler, optionsExpand, position, Gravity.CENTER);
	}
	
	private static class ExpandHandler extends Handler
	{
		/**
		 * Held weakly so a message still in the queue does not keep the adapter reachable.
		 */
		private final WeakReference<BaseAdapter> baseAdapter;
		
		public ExpandHandler(BaseAdapter baseAdapter)
		{
			this.baseAdapter = new WeakReference<BaseAdapter>(baseAdapter);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				Bundle data = msg.getData();
				
				if (data != null)
				{
					FollowAdapter followAdapter = (FollowAdapter) baseAdapter.get();
					
					// Missing keys read as -1, which matches no action.
					int intKeyCode = data.getInt("keyCode", -1);
					int intKeyId = data.getInt("keyID", -1);
					
					// Only code 19, the unfollow option from askBeforeUnfollow, acts; keyID is
					// then used as the row position to unfollow.
					if (intKeyCode == 19)
					{
						try
						{
							followAdapter.updateFollow(followAdapter.context, false, intKeyId);
						}
						catch (Exception e)
						{
						}
					}
				}
			}
		}
	}
	
	// -- launch tasks --
	
	public void launchSetFollowTask(Context context, long targetId, int targetType, int follow)
	{
		SetFollowTask setFollowTask = new SetFollowTask(context, targetId, targetType, follow);
		// Runs on the shared thread pool, so several follow requests can be in flight at once
		// instead of queuing on the serial default executor.
		setFollowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public class SetFollowTask extends AsyncTask<Void, Void, Map<String, Object>>
	{
		private Context context;
		private long targetId;
		private int targetType;
		private int follow;
		
		public SetFollowTask(Context context, long targetId, int targetType, int follow)
		{
			this.context = context;
			this.targetId = targetId;
			this.targetType = targetType;
			this.follow = follow;
		}
		
		@Override
		protected void onPreExecute()
		{
		}
		
		@Override
		protected Map<String, Object> doInBackground(Void... params)
		{
			Map<String, Object> stringObjectMap = null;
			
			try
			{
				Map<String, String> postVars = new HashMap<String, String>();
				
				// The request carries the signed-in user id plus the target id, target type and
				// requested 0 or 1 state, all as strings.
				postVars.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
				postVars.put("targetId", String.valueOf(targetId));
				postVars.put("targetType", String.valueOf(targetType));
				postVars.put("follow", String.valueOf(follow));
				
				String jsonResult = ServerUtilities.callServer("setFollow", "POST", postVars, context);
				
				stringObjectMap = ParseUtilities.parseSetFollow(context, jsonResult);
			}
			catch (Exception e)
			{
				// Network or parse failures are logged and leave the result null, which
				// onPostExecute treats as a failure.
				Utilities.logCat("Exception", e);
			}
			
			return stringObjectMap;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> stringObjectMap)
		{
			// The analytics event is logged whether the request succeeded or not.
			AnalyticsUtilities.logEvent(context, "Start Follow");
			
			// Only an Integer status of 1 counts as success; a null map, a missing status or any
			// other value triggers the revert.
			if (stringObjectMap == null || !Integer.valueOf(1).equals(stringObjectMap.get("status")))
			{
				// Every row with the target id is reverted, not just the tapped one. Example: a
				// failed follow=1 sets each matching flag back to 0 and records a local unfollow.
				for (MiniUser miniUser : data)
				{
					if (miniUser != null && miniUser.getId() == targetId && miniUser.getFollow() != null)
					{
						miniUser.getFollow().setIsFollowTarget(follow == 1 ? 0 : 1);
						FollowUtilities.updateFollowing(context, miniUser, follow != 1);
					}
				}
				
				notifyDataSetChanged();
			}
		}
	}
}
