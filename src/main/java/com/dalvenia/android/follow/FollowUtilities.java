/*
 * Opens the follow-suggestion and followers screens, and keeps the local follow overrides that
 * decide what follow buttons show. Both launchers post the startActivity call to a handler on the
 * calling thread instead of running it inline, adding a scene transition on Lollipop and later.
 * isFollowTargetLocal, didUnfollowLocally and updateFollowing read and write the shared
 * Dalvenia.following map; getFollowButton combines them with the server flag by the same rule as
 * FollowAdapter, and getFollowData builds the styled follower and following count line.
 */
package com.dalvenia.android.follow;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.textview.CustomTypefaceSpan;
import com.dalvenia.android.textview.TextHelper;

/**
 * Screen launchers and follow-state helpers. Dalvenia.following holds local overrides keyed by
 * MiniUser: true means followed here, false means unfollowed here, and no entry means the server
 * flag stands.
 */
public class FollowUtilities
{
	public static void openFollowingSuggestion(Context context)
	{
		try
		{
			// new Handler() binds to the calling thread's Looper; on a thread without one it
			// throws and the catch drops the launch.
			Handler myHandler = new Handler();
			
			final Context finalContext = context;
			
			// With a delay of 0 the start still waits until the message the thread is currently
			// handling has finished.
			myHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					Intent intent = new Intent(finalContext, FollowingSuggestion.class);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						// The scene transition needs an Activity, so the passed context is cast to
						// one here.
						ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) finalContext);
						finalContext.startActivity(intent, activityOptions.toBundle());
					}
					else
					{
						finalContext.startActivity(intent);
					}
				}
			}, 0L);
		}
		catch (Exception e)
		{
		}
	}
	
	public static void openFollowers(Context context, MiniUser miniUser)
	{
		try
		{
			Handler myHandler = new Handler();
			
			final Context finalContext = context;
			
			myHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					Intent intent = new Intent(finalContext, Followers.class);
					// The chosen user goes to the followers screen under extraMiniUser.
					intent.putExtra("extraMiniUser", miniUser);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) finalContext);
						finalContext.startActivity(intent, activityOptions.toBundle());
					}
					else
					{
						finalContext.startActivity(intent);
					}
				}
			}, 0L);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * True only when an entry exists and holds true; no entry or a stored false gives false. A
	 * null stored value fails on unboxing and the catch returns false.
	 */
	public static boolean isFollowTargetLocal(MiniUser miniUser)
	{
		boolean isLocal = false;
		
		try
		{
			if (Dalvenia.following.containsKey(miniUser))
			{
				if (Dalvenia.following.get(miniUser))
				{
					isLocal = true;
				}
			}
		}
		catch (Exception e)
		{
		}
		
		return isLocal;
	}
	
	/**
	 * Mirror of isFollowTargetLocal: true only for a stored false, so a user with no entry counts
	 * as neither followed nor unfollowed here.
	 */
	public static boolean didUnfollowLocally(MiniUser miniUser)
	{
		boolean didUnfollow = false;
		
		try
		{
			if (Dalvenia.following.containsKey(miniUser))
			{
				if (!Dalvenia.following.get(miniUser))
				{
					didUnfollow = true;
				}
			}
		}
		catch (Exception e)
		{
			Utilities.logCat("didUnfollowLocally", e);
		}
		
		return didUnfollow;
	}
	
	/**
	 * Replaces any existing entry, so afterwards the map holds exactly the given state for this
	 * user, and passes the same state to MySharedPreferences.updateMyFollowing.
	 */
	public static void updateFollowing(Context context, MiniUser miniUser, boolean follow)
	{
		try
		{
			if (Dalvenia.following.containsKey(miniUser))
			{
				Dalvenia.following.remove(miniUser);
			}
			
			if (follow)
			{
				Dalvenia.following.put(miniUser, true);
				MySharedPreferences.updateMyFollowing(context, true);
			}
			else
			{
				Dalvenia.following.put(miniUser, false);
				MySharedPreferences.updateMyFollowing(context, false);
			}
		}
		catch (Exception e)
		{
			Utilities.logCat("updateFollowing", e);
		}
	}
	
	/**
	 * Example: counts 12 and 3 give "12  followers  3  following"; each count uses typeface 3 and
	 * each label typeface 0, all in the theme color at slot 2 for the current mode.
	 */
	public static SpannableStringBuilder getFollowData(Context context, int numOfFollowers, int numOfFollowing)
	{
		Resources res = context.getResources();
		
		SpannableStringBuilder followData = null;
		
		try
		{
			int modeInt = MySharedPreferences.getThemeMode(context);
			
			int color_1 = Utilities.getThemeColorByMode(context, modeInt, 2);
			
			followData = new SpannableStringBuilder();
			
			// followers - START
			int startPosition_0 = followData.length();
			followData.append(String.valueOf(numOfFollowers) + " ");
			int endPosition_0 = followData.length();
			// Each span covers exactly the text just appended; exclusive ends keep later appends
			// from taking on its style.
			followData.setSpan(new ForegroundColorSpan(color_1), startPosition_0, endPosition_0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			followData.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 3)), startPosition_0, endPosition_0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			int startPosition_1 = followData.length();
			followData.append(" " + res.getString(R.string.followers) + "  ");
			int endPosition_1 = followData.length();
			followData.setSpan(new ForegroundColorSpan(color_1), startPosition_1, endPosition_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			followData.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 0)), startPosition_1, endPosition_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// followers - END
			
			// following - START
			int startPosition_2 = followData.length();
			followData.append(String.valueOf(numOfFollowing) + " ");
			int endPosition_2 = followData.length();
			followData.setSpan(new ForegroundColorSpan(color_1), startPosition_2, endPosition_2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			followData.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 3)), startPosition_2, endPosition_2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			int startPosition_3 = followData.length();
			followData.append(" " + res.getString(R.string.following));
			int endPosition_3 = followData.length();
			followData.setSpan(new ForegroundColorSpan(color_1), startPosition_3, endPosition_3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			followData.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 0)), startPosition_3, endPosition_3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// following - END
		}
		catch (Exception e)
		{
			Utilities.logCat("getFollowData", e);
		}
		
		// An exception before any text is added yields null; one partway through returns the text
		// built so far.
		if (!(followData != null && followData.length() > 0))
		{
			followData = null;
		}
		
		return followData;
	}
	
	public static SpannableStringBuilder getFollowButton(Context context, Follow follow, MiniUser miniUser)
	{
		Resources res = context.getResources();
		
		SpannableStringBuilder followButton = null;
		
		try
		{
			// A null follow throws on the next line, before the builder exists, so the method then
			// returns null.
			boolean isFollowTarget = false;
			
			// Same rule FollowAdapter uses for its button, so both views agree on the state.
			if ((follow.getIsFollowTarget() == 1 && !FollowUtilities.didUnfollowLocally(miniUser)) || FollowUtilities.isFollowTargetLocal(miniUser))
			{
				isFollowTarget = true;
			}
			
			Utilities.logCat("getFollowButton - isFollowTarget: " + isFollowTarget);
			
			followButton = new SpannableStringBuilder();
			
			// dot - START
			int startPosition_0 = followButton.length();
			// A bullet padded by two spaces on each side separates the label from the preceding
			// text, in the primary color.
			followButton.append("  \u2022  ");
			int endPosition_0 = followButton.length();
			followButton.setSpan(new ForegroundColorSpan(res.getColor(R.color.color_primary)), startPosition_0, endPosition_0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			followButton.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), startPosition_0, endPosition_0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// dot - END
			
			int startPosition_1 = followButton.length();
			
			if (isFollowTarget)
			{
				followButton.append(res.getString(R.string.me_following));
			}
			else
			{
				followButton.append(res.getString(R.string.follow));
			}
			
			int endPosition_1 = followButton.length();
			// Following is drawn in the primary color and Follow in the secondary color.
			followButton.setSpan(new ForegroundColorSpan(res.getColor(isFollowTarget ? R.color.color_primary : R.color.color_secondary)), startPosition_1, endPosition_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			followButton.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), startPosition_1, endPosition_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		catch (Exception e)
		{
			Utilities.logCat("getFollowButton", e);
		}
		
		if (!(followButton != null && followButton.length() > 0))
		{
			followButton = null;
		}
		
		return followButton;
	}
	
	public static String getNumOfFollowersView(Context context, Follow follow)
	{
		// There is no null check or catch here, so the caller must pass a non-null follow.
		return follow.getNumOfFollowers() + " " + context.getString(R.string.followers);
	}
}
