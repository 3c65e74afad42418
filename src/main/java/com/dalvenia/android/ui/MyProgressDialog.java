/*
 * A non-cancelable progress dialog with a spinning wheel and an optional message. The dark
 * translucent look is the default; passing false removes the dim behind the window and uses a dark
 * box with a white wheel and text instead. When built from an Activity it registers lifecycle
 * callbacks so it dismisses itself when that Activity is destroyed. show and dismiss log instead
 * of throwing and start or stop the wheel to match.
 */
package com.dalvenia.android.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;

public class MyProgressDialog extends Dialog {
    private ProgressWheel progressWheel;

    public MyProgressDialog(Context context) {
        this(context, true, null);
    }

    public MyProgressDialog(Context context, boolean isTranslucent) {
        this(context, isTranslucent, null);
    }

    public MyProgressDialog(Context context, boolean isTranslucent, String message) {
        super(context, R.style.TransparentProgressDialog);
        setContentView(R.layout.my_progress_dialog);
        // The back key and touches outside cannot close it; only dismiss does.
        setCancelable(false);
        setOnCancelListener(null);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.backgoundSmall);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
        TextView textView = (TextView) findViewById(R.id.text);

        if (!isTranslucent) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            layout.setBackgroundResource(R.drawable.rectangle_transparent_dark);
            progressWheel.setBarColor(Color.WHITE);
            progressWheel.setRimColor(0xFFD0D0D0);
            textView.setTextColor(context.getResources().getColor(R.color.white));
        }

        if (Utilities.isNotEmpty(message)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
        } else {
            // INVISIBLE, not GONE, so the box keeps the same size with or without a message.
            textView.setVisibility(View.INVISIBLE);
        }

        // Dismissed with the screen that owns it, so a request still running when the screen is
        // destroyed leaves no window behind, and its task's later dismiss finds nothing showing.
        if (context instanceof Activity) {
            final Activity owner = (Activity) context;
            owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == owner) {
                        // Unregistered first so the Application stops holding this callback, and
                        // with it the dialog, once its Activity is gone.
                        owner.getApplication().unregisterActivityLifecycleCallbacks(this);
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {}

                @Override
                public void onActivityResumed(Activity activity) {}

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            });
        }
    }

    @Override
    public void show() {
        // Errors from showing, such as a window token that is no longer valid, are logged rather
        // than thrown.
        try {
            super.show();
        } catch (Exception e) {
            Utilities.logCat("show", e);
        }

        if (progressWheel != null)
            progressWheel.spin();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Utilities.logCat("dismiss", e);
        }

        // The isSpinning check avoids stopping a wheel that is already stopped.
        if (progressWheel != null && progressWheel.isSpinning())
            progressWheel.stopSpinning();
    }
}
