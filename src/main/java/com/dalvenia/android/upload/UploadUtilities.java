/*
 * Static launchers for upload-flow screens: each posts to a new Handler with zero delay, builds an
 * intent with its extras and starts the activity for a result, with a scene transition on API 21
 * and later. Request codes are 1000 for Upload, 500 for TextLimit and 900 for Prices, and an
 * exception while posting is swallowed, so the screen simply does not open.
 */
package com.dalvenia.android.upload;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.product.Product;

public class UploadUtilities {
   /**
    * Values sent as "extraType"; TextLimit switches on them for header texts, tips and the brand
    * row.
    */
   public static final int TEXT_LIMIT_TYPE_TITLE = 0;
   public static final int TEXT_LIMIT_TYPE_DESCRIPTION = 1;
   public static final int TEXT_LIMIT_TYPE_ABOUT_ME = 2;

   public static void openUpload(final Activity activity, final int mode, final Product product) {
      try {
         Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
            public void run() {
               Intent intent = new Intent(activity, Upload.class);
               intent.putExtra("extraMode", mode);
               intent.putExtra("extraProduct", product);
               // makeSceneTransitionAnimation needs API 21; older versions start without options.
               if (Build.VERSION.SDK_INT >= 21) {
                  ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                  activity.startActivityForResult(intent, 1000, options.toBundle());
               } else {
                  activity.startActivityForResult(intent, 1000);
               }

            }
         }, 0L);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * The extra keys match those TextLimit reads in onCreate, and since "extraType" is always put,
    * the other extras are read too. The edit comes back under request code 500 with "extraType",
    * "extraText" and "extraBrandHashtag".
    */
   public static void openTextLimit(final Activity activity, final int type, final int limitCounter, final int minLimitCounter, final String text, final int checkBeforeSave, final Hashtag brandHashtag) {
      try {
         Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
            public void run() {
               Intent intent = new Intent(activity, TextLimit.class);
               intent.putExtra("extraType", type);
               intent.putExtra("extraLimitCounter", limitCounter);
               intent.putExtra("extraMinLimitCounter", minLimitCounter);
               intent.putExtra("extraText", text);
               intent.putExtra("extraCheckBeforeSave", checkBeforeSave);
               intent.putExtra("extraBrandHashtag", brandHashtag);
               if (Build.VERSION.SDK_INT >= 21) {
                  ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                  activity.startActivityForResult(intent, 500, options.toBundle());
               } else {
                  activity.startActivityForResult(intent, 500);
               }

            }
         }, 0L);
      } catch (Exception e) {
         ;
      }

   }

   public static void openPrices(final Activity activity, final Price rentPrice, final Price sellPrice, final Price originalPrice) {
      try {
         Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
            public void run() {
               Intent intent = new Intent(activity, Prices.class);
               intent.putExtra("extraRentPrice", rentPrice);
               intent.putExtra("extraSellPrice", sellPrice);
               intent.putExtra("extraOriginalPrice", originalPrice);
               if (Build.VERSION.SDK_INT >= 21) {
                  ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                  activity.startActivityForResult(intent, 900, options.toBundle());
               } else {
                  activity.startActivityForResult(intent, 900);
               }

            }
         }, 0L);
      } catch (Exception e) {
         ;
      }

   }
}
