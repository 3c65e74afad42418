// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterLoginButton (Twitter Kit is not on Maven Central).
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * The sign-in button. There is no Twitter service, so a click reports failure to the callback,
 * unless a test has handed a session to setSessionForTest, in which case it reports success with
 * it. As in the library, a listener set with setOnClickListener still runs after the sign-in step.
 */
public class TwitterLoginButton extends Button {
    private static TwitterSession sessionForTest = null;

    private Callback<TwitterSession> callback;
    private OnClickListener onClickListener;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    if (sessionForTest != null)
                        callback.success(new Result<TwitterSession>(sessionForTest));
                    else
                        callback.failure(new TwitterException("Twitter sign-in is not available in this build"));
                }
                if (onClickListener != null)
                    onClickListener.onClick(view);
            }
        });
    }

    /**
     * Test-only: the session the next clicks sign in with (null, the default, makes them fail).
     * It is static and stays set until a test sets it back to null.
     */
    public static void setSessionForTest(TwitterSession session) {
        sessionForTest = session;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Nothing to do: the stand-in starts no sign-in screen, the click answers directly.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
