package com.dalvenia.android.report;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Report;

public class ReportUtilities {

    /**
     * Opens ReportActivity for the target in "extraReport". No result is read back. From Lollipop
     * on the context must be an Activity, because the scene transition needs one.
     */
    public static void openReportActivity(final Context context, final Report report) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("extraReport", report);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        context.startActivity(intent, options.toBundle());
                    } else {
                        context.startActivity(intent);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Utilities.logCat("openReportActivity", e);
        }
    }
}
