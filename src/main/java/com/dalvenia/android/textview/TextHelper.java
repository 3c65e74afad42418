/*
 * Maps a weight code to an OpenSans face from the app assets: 0 is light, 1 regular, 2 semibold, 3
 * bold and 4 extra bold, and any other code falls back to regular. setTypeface applies the face to
 * a view, and getTypeface returns it. Each Typeface is created from its asset on first use and
 * kept in a static field shared by both methods and all callers, so later requests reuse it.
 */
package com.dalvenia.android.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextHelper {

    /*LTR*/

    private static Typeface typefaceLight;
    /**
     * The default branch of both methods also fills and returns this field.
     */
    private static Typeface typefaceRegular;
    private static Typeface typefaceSemiBoldLTR;
    private static Typeface typefaceBoldLTR;
    private static Typeface typefaceExtraBoldLTR;

    /**
     * Each case loads its asset only while its field is still null, so repeated calls with one
     * code read the file once.
     */
    public static void setTypeface(Context context, TextView textView, int fontSize) {
        switch (fontSize) {
            case 0:
                if (typefaceLight == null)
                    typefaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-light.ttf");
                textView.setTypeface(typefaceLight);
                break;
            case 1:
                if (typefaceRegular == null)
                    typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-regular.ttf");
                textView.setTypeface(typefaceRegular);
                break;
            case 2:
                if (typefaceSemiBoldLTR == null)
                    typefaceSemiBoldLTR = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-semibold.ttf");
                textView.setTypeface(typefaceSemiBoldLTR);
                break;
            case 3:
                if (typefaceBoldLTR == null)
                    typefaceBoldLTR = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-bold.ttf");
                textView.setTypeface(typefaceBoldLTR);
                break;
            case 4:
                if (typefaceExtraBoldLTR == null)
                    typefaceExtraBoldLTR = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-extrabold.ttf");
                textView.setTypeface(typefaceExtraBoldLTR);
                break;
            // Unknown codes, for example 7 or -1, get the regular face, the same as code 1.
            default:
                if (typefaceRegular == null)
                    typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-regular.ttf");
                textView.setTypeface(typefaceRegular);
                break;
        }
    }

    /**
     * Uses the same code-to-face mapping as setTypeface and fills the same cache, so a face loaded
     * by one method is reused by the other. A new weight has to be added to both switches.
     */
    public static Typeface getTypeface(Context context, int fontSize) {
        switch (fontSize) {
            case 0:
                if (typefaceLight == null)
                    typefaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-light.ttf");
                return typefaceLight;
            case 1:
                if (typefaceRegular == null)
                    typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-regular.ttf");
                return typefaceRegular;
            case 2:
                if (typefaceSemiBoldLTR == null)
                    typefaceSemiBoldLTR = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-semibold.ttf");
                return typefaceSemiBoldLTR;
            case 3:
                if (typefaceBoldLTR == null)
                    typefaceBoldLTR = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-bold.ttf");
                return typefaceBoldLTR;
            case 4:
                if (typefaceExtraBoldLTR == null)
                    typefaceExtraBoldLTR = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-extrabold.ttf");
                return typefaceExtraBoldLTR;
            default:
                if (typefaceRegular == null)
                    typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/opensans-regular.ttf");
                return typefaceRegular;
        }
    }

}
