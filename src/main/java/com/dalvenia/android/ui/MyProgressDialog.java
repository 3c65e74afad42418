package com.dalvenia.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
        // The back key cannot close the dialog. Only dismiss() removes it.
        setCancelable(false);
        setOnCancelListener(null);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.backgoundSmall);
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
        TextView textView = (TextView) findViewById(R.id.text);

        // The opaque variant removes the background dim and draws a dark box with a white wheel
        // and text instead.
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
            // INVISIBLE rather than GONE keeps the text's space, so the layout is the same with or
            // without a message.
            textView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        // A failure to show the window is logged rather than thrown. The wheel is started either
        // way.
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
        // The wheel is stopped even if dismissing the window throws.
        try {
            super.dismiss();
        } catch (Exception e) {
            Utilities.logCat("dismiss", e);
        }

        if (progressWheel != null && progressWheel.isSpinning())
            progressWheel.stopSpinning();
    }
}
