/*
 * Static helpers for the profile screens. The three launchers post a Runnable to the calling
 * thread's Handler; it builds an Intent for ViewProfile, EditProfile or PromoteProfile and starts
 * it, with a scene-transition bundle on Lollipop and later. The share helpers turn a MiniUser into
 * share text or a ShareObject, falling back to generic text when the data is missing.
 * getPromoteProfileTip builds the styled text that PromoteProfile shows, and
 * getNumOfSellOrdersView formats a sold count. No state is kept between calls: each method reads
 * what it needs from its arguments, resources or MySharedPreferences.
 */
package com.dalvenia.android.profile;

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

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.objects.CollectedContent;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.share.ShareObject;
import com.dalvenia.android.textview.CustomTypefaceSpan;
import com.dalvenia.android.textview.TextHelper;

public class ProfileUtilities 
{
	/********************************* Open View Profile Activity *********************************/
	public static void openViewProfile(final Context context, final MiniUser miniUser, final long miniUserId)
    {
        try
        {
            // Delegates with canEdit passed as false, so the Intent always carries that extra.
            openViewProfile(context, miniUser, miniUserId, false);
        } 
        catch (Exception e) 
        {
        }
    }

    public static void openViewProfile(final Context context, final MiniUser miniUser, final long miniUserId, final boolean canEdit)
    {
        try
        {
            // The no-argument Handler binds to the calling thread's Looper. On a thread without
            // one the constructor throws, the catch below swallows it, and nothing is launched. A
            // zero delay still defers the launch until the current message has been handled, so it
            // does not run inline.
            final Handler handler = new Handler();
            
            // The surrounding try covers only creating the Handler and posting. Anything thrown
            // later inside run(), such as from the Activity cast, is not caught by it.
            handler.postDelayed(new Runnable() 
            {
                @Override
                public void run() 
                {
                    Intent intent = new Intent(context , ViewProfile.class);
                    
                    // The object and its id travel as separate extras, so a null miniUser still
                    // leaves the id in the Intent.
                    intent.putExtra("extraMiniUser", miniUser);
                    intent.putExtra("extraMiniUserId", miniUserId);
                    intent.putExtra("extraCanEdit", canEdit);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
                    {
                        // makeSceneTransitionAnimation needs an Activity, so on API 21 and later
                        // context must be one. Older versions start the activity without options.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        context.startActivity(intent, options.toBundle());
                    }
                    else
                    {
                        context.startActivity(intent);
                    }
                }
            }, 0);
        } 
        catch (Exception e) 
        {
        }
    }
    
    /************************* Open Edit Profile Activity *************************/
    public static void openEditProfile(final Context context)
    {
        try
        {
            // Same deferred launch as in openViewProfile, but the Intent carries no extras.
            final Handler handler = new Handler();
            
            handler.postDelayed(new Runnable() 
            {
                @Override
                public void run() 
                {
                    Intent intent = new Intent(context , EditProfile.class);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
                    {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        context.startActivity(intent, options.toBundle());
                    }
                    else
                    {
                        context.startActivity(intent);
                    }
                }
            }, 0);
        } 
        catch (Exception e) 
        {
        }
    }

    /************************* Open Promote Profile Activity *************************/
    public static void openPromoteProfile(final Context context)
    {
        try
        {
            final Handler handler = new Handler();
            
            handler.postDelayed(new Runnable() 
            {
                @Override
                public void run() 
                {
                    Intent intent = new Intent(context , PromoteProfile.class);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
                    {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        context.startActivity(intent, options.toBundle());
                    }
                    else
                    {
                        context.startActivity(intent);
                    }
                    
                    /************************* Analytics Event *************************/
                    AnalyticsUtilities.logEvent(context, "Promote Profile Clicked");
                }
            }, 0);
        } 
        catch (Exception e) 
        {
        }
    }
    
    
    /************************* Share Profile Methods *************************/
    public static String getShareText(final Context context, final MiniUser miniUser)
    {
        // Defaults addLink to true, which appends the deep link on its own line.
        return getShareText(context, miniUser, true);
    }

    public static String getShareText(final Context context, final MiniUser miniUser, final boolean addLink)
    {
        try 
        {
            /********** Check Mini User **********/
            if (miniUser != null && Utilities.isNotEmpty(miniUser.getDeepLink()))
            {
                /********** Get Description **********/
                final String desc;
                
                // Compares with the signed-in user's stored id to pick the first-person text for
                // the user's own profile.
                if (miniUser.getId() == MySharedPreferences.getUserId(context))
                {
                    desc = context.getString(R.string.share_profile_mine);
                }
                else
                {
                    desc = context.getString(R.string.share_profile_not_mine_01) + " " + 
                            Utilities.getFullName(context, miniUser.getFirstName(), miniUser.getLastName()) + " " + 
                            context.getString(R.string.share_profile_not_mine_02);
                }

                // Example: for another user with addLink true, the result is the prefix, the full
                // name, the suffix, a newline and then the link. With addLink false, the newline
                // and the link are dropped.
                return desc + (addLink ? "\n" + miniUser.getDeepLink() : "");
            }
        } 
        catch (Exception e) 
        {
        }

        // Reached when miniUser is null, when its deep link is empty, or when anything above
        // threw; the generic share text is returned instead.
        return Utilities.getShareText(context);
    }
    
    public static ShareObject miniUserToShareObject(final Context context, final MiniUser miniUser)
    {
        // Stays null only for a null miniUser. If a setter below throws, the partly filled object
        // is still returned.
        ShareObject toReturn = null;

        if (miniUser != null)
        {
            try
            {
                /********** Create Object **********/
                toReturn = new ShareObject();
                
                /********** Get Title **********/
                toReturn.setTitle(Utilities.getFullName(context, miniUser.getFirstName(), miniUser.getLastName()));
                
                /********** Get Media **********/
                final Media media = miniUser.getMedia();
                
                // When the user has no media, setMedia is not called at all.
                if (media != null)
                {
                    toReturn.setMedia(media);
                }

                /********** Get Type **********/
                toReturn.setObjectType(1);

                /********** Set Mini User **********/
                toReturn.setObject(miniUser);  
            } 
            catch (Exception e) 
            {
            }
        }
        
        return toReturn;
    }
    
    /************************* Promote Profile Methods *************************/
    public static SpannableStringBuilder getPromoteProfileTip(final Context context, final String deepLink)
    {
        /****************** Init Theme Color, UI Mode, Etc ******************/
        final Resources resources = context.getResources();
        // The primary color depends on the stored theme mode, so the tip text follows the chosen
        // theme. The link color comes from a fixed resource.
        final int themeMode = MySharedPreferences.getThemeMode(context);
        final int primaryColor = Utilities.getThemeColorByMode(context, themeMode, 2);
        final int tertiaryColor = resources.getColor(R.color.color_tertiary);
        
        /********** Init **********/
        final SpannableStringBuilder toReturn = new SpannableStringBuilder();
        // Each segment records start before its append and end after it, so each pair of spans
        // covers exactly the text just added.
        int start;
        int end;

        /************* Promote Profile Tip First Part *************/
        start = toReturn.length(); // Should be zero
        toReturn.append(context.getString(R.string.promote_profile_tip_first_tip_01));
        end = toReturn.length();
        // EXCLUSIVE_EXCLUSIVE stops text that is later inserted at a segment's edges from taking
        // on its color or typeface.
        toReturn.setSpan(new ForegroundColorSpan(primaryColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        toReturn.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        /************* Deep Link *************/
        start = toReturn.length();
        // Example: if the first part is 20 characters long and the link is "abc", the link segment
        // spans 20 to 25, including both newlines, and the second part starts at 25. Without a
        // link a single space is appended instead, which keeps the two tip parts apart.
        if (Utilities.isNotEmpty(deepLink)) toReturn.append("\n" + deepLink + "\n");
        else                                toReturn.append(" ");
        end = toReturn.length();
        toReturn.setSpan(new ForegroundColorSpan(tertiaryColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        toReturn.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 3)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        /************* Promote Profile Tip Second Part *************/
        start = toReturn.length();
        // The second part gets the same color and typeface as the first, so only the link stands
        // out.
        toReturn.append(context.getString(R.string.promote_profile_tip_first_tip_02));
        end = toReturn.length();
        toReturn.setSpan(new ForegroundColorSpan(primaryColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        toReturn.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        /************************* Return Message *************************/
        return toReturn;
    }
    
    
    //************************* ViewHolder (Sold X times) *************************
    // allowNone = true  -> will show even if sold 0 times
    // allowNone = false -> will not show if sold 0 times
    public static String getNumOfSellOrdersView(final Context context, final CollectedContent collectedContent, final boolean allowNone)
    {
        String toReturn = null;
        
        if (collectedContent != null)
        {
            /********** Determine Sold At Least **********/
            final int bigger;
            
            // The threshold is one below the smallest count that is shown: -1 lets zero through,
            // and 0 requires at least one sale.
            if (allowNone)
            {
                bigger = -1;
            }
            else
            {
                bigger = 0;
            }

            /********** Get Text **********/
            try
            {
                // Example: with 0 sales, allowNone true gives "0", a space and the plural resource
                // string, while allowNone false gives null. A negative count gives null either
                // way.
                if (collectedContent.getNumOfSellOrders() > bigger)
                {
                    toReturn = collectedContent.getNumOfSellOrders() + " " + context.getString(R.string.sold_lower_case_plural);
                }
            }
            catch (Exception e)
            {
            }
        }
        
        // Null when there is no content, when the count is at or below the threshold, or when
        // reading it threw.
        return toReturn;
    }
}
