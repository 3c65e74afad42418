/*
 * Shows the signed-in user's profile deep link inside a styled promotion tip and copies the link
 * to the clipboard when the tip is tapped. onCreate applies the stored configuration, sets up a
 * slide-up enter transition, inflates the layout, wires the close control and then calls updateUI,
 * which builds the text through ProfileUtilities.getPromoteProfileTip. getDeepLink reads the link
 * again from the MiniUser in MySharedPreferences on every call instead of caching it. Both the
 * close control and the back key leave through finishAfterTransition.
 */
package com.dalvenia.android.profile;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.ui.IconColorChanger;

public class PromoteProfile extends Activity
{
    /************************* Activity, Context, etc *************************/
    private Activity   activity   = this;
    
    /************************* UI, Layout *************************/
    private ImageView      backButton;
    private RelativeLayout backLayout;
    
    /**
     * Assigned in updateUI rather than in onCreate, so updateUI must run before anything reads it.
     */
    private TextView       firstTipTV;
    
    /********** Setup Window For Sliding Up and Sliding Animations **********/
    private void setupWindowAnimations()
    {
        // Window content transitions exist only from API 21, so older devices keep the default
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                // requestFeature must be called before any content is set, which is why onCreate
                // calls this method ahead of setContentView.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                // A null reenter transition means no transition plays when returning to this
                // screen from an activity it opened.
                getWindow().setReenterTransition(null);
            }
            catch (Exception e)
            {
            }
        }
    }
    
    //************************* On Create *************************
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        /****************** Configuration ******************/
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        
        /****************** Setup Window ******************/
        setupWindowAnimations();
        
        /****************** Layout ******************/
        setContentView(R.layout.promote_profile_layout);
        
        /****************** Handle Window ******************/
        Utilities.handleWindow(activity, getWindow());
        
        /****************** Back Button******************/
        backButton = (ImageView) findViewById(com.dalvenia.android.R.id.backButton);
        // The close icon is tinted with the primary color: the bitmap is recolored and then
        // wrapped as a drawable.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(PromoteProfile.this, IconColorChanger.getBitmapByColor(getResources().getColor(com.dalvenia.android.R.color.color_primary), PromoteProfile.this, com.dalvenia.android.R.drawable.x_hollow_white)));
        backLayout = (RelativeLayout) findViewById(com.dalvenia.android.R.id.backLayout);
        // Clicks are taken on backLayout rather than on the icon view.
        backLayout.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
		        finishPromoteProfile();
			}
		});
        
        /****************** Update UI ******************/
        updateUI(activity);
    }

    //************************* Update UI *************************
    public void updateUI(final Context context)
    {
        /************************* Find *************************/
        firstTipTV = (TextView) findViewById(R.id.firstTipTV);
        
        /************************* Promote Profile Tip *************************/
        firstTipTV.setText(ProfileUtilities.getPromoteProfileTip(context, getDeepLink(context)));
        // A tap anywhere on the tip copies the link. With no link, copyToClipboard does nothing.
        firstTipTV.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                copyToClipboard(context);
            }
        });
    }
    
    //************************* Get DeepLink *************************
    public String getDeepLink(final Context context)
    {
        String toReturn = null;
        
        try
        {
            /********** Get Mini User **********/
            final MiniUser miniUser = MySharedPreferences.getMiniUser(context);
    
            /********** Check **********/
            if (miniUser != null && Utilities.isNotEmpty(miniUser.getDeepLink()))
            {
                // The result stays null when no user is stored, when the link is empty, or when
                // reading preferences throws.
                toReturn = miniUser.getDeepLink();
            }
        }
        catch (Exception e)
        {
        }
        
        return toReturn;
    }
    
    /************************* Copy To Clipboard *************************/
    public void copyToClipboard(final Context context)
    {
        try
        {
            /********** Get Deep Link **********/
            String deepLink = getDeepLink(context);
            
            // The guard ensures that the clipboard write, the toast and the analytics event only
            // happen when there is a link.
            if (Utilities.isNotEmpty(deepLink))
            {
                /********** Share Via Clipboard **********/
            	android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The "text" label only describes the clip; the copied content is the deep link
                // itself.
                ClipData clip = ClipData.newPlainText("text", deepLink);
                clipboard.setPrimaryClip(clip);

                /********** Toast **********/
                Utilities.toast(context, context.getString(R.string.copied), true);
                
                /********** Analytics Event **********/
                AnalyticsUtilities.logEvent(context, "Promote Profile Copy Deeplink");
            }
        }
        catch (Exception e)
        {
        }
    }
    
    @Override
	public void onBackPressed() 
    {
		// Replaces the default back handling, so leaving by the back key runs the same
		// transition-aware finish as the close button.
		finishPromoteProfile();
	}
    
    public void finishPromoteProfile()
    {
        // On API 21 and later this plays the exit transition before finishing; on older versions
        // it finishes at once.
        ActivityCompat.finishAfterTransition(this);
    }
}
