/*
 * Applies one fixed look to a NavigationTabStrip: titles from string resource ids, a 15sp title
 * size, a bottom line strip, a typeface and the active, inactive and strip colours. Any exception
 * is swallowed, so the strip is returned as it is, possibly with only the settings before the
 * failing call applied. The same instance is returned so the call can be chained.
 */
package com.dalvenia.android.ui;

import android.content.Context;

import com.dalvenia.android.R;
import com.dalvenia.android.textview.TextHelper;

public class NavigationTabStripUtilities {
    public static NavigationTabStrip configNavigationTabStrip(final Context context, NavigationTabStrip navigationTabStrip, int... titlesId) {
        try {
            navigationTabStrip.setTitles(titlesId);
            navigationTabStrip.setTitleSize(NavigationTabStrip.spToPx(15f, context));
            navigationTabStrip.setStripColor(context.getResources().getColor(R.color.color_secondary));
            navigationTabStrip.setStripType(NavigationTabStrip.StripType.LINE);
            navigationTabStrip.setStripGravity(NavigationTabStrip.StripGravity.BOTTOM);
            navigationTabStrip.setTypeface(TextHelper.getTypeface(context, 3));
            navigationTabStrip.setInactiveColor(context.getResources().getColor(R.color.light_gray));
            navigationTabStrip.setActiveColor(context.getResources().getColor(R.color.color_primary));


        } catch (Exception e) {
        }
        return navigationTabStrip;
    }
}
