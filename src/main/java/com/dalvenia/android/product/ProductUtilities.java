/*
 * Static helpers for product screens. They keep statistic counts in the shared
 * Dalvenia.productsStatistics map, keyed by product id, and build status and share texts. They
 * also start activities after a Handler delay, with scene transitions on Lollipop and later. Other
 * helpers map a product to a ShareObject, compare sell and original prices, and build the styled
 * size and condition line. Most methods catch every exception and return a default: null, an empty
 * string, false or a fallback text.
 */
package com.dalvenia.android.product;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.objects.Statistics;
import com.dalvenia.android.share.ShareObject;
import com.dalvenia.android.textview.CustomTypefaceSpan;
import com.dalvenia.android.textview.TextHelper;

import java.util.ArrayList;

public class ProductUtilities {

    public final static int FIRST_PAGE = 0;

    /**
     * An entry in Dalvenia.productsStatistics takes precedence over the one passed in, and the
     * result is always stored back. For likes (type 0), a diffValue of 1 adds one and any other
     * value removes one, never going below zero. Other types are stored unchanged.
     */
    public static void updateProductStatistics(long productId, Statistics productStatistics, int statisticsType, int diffValue){
        if(Dalvenia.productsStatistics.containsKey(productId))
            productStatistics = Dalvenia.productsStatistics.get(productId);

        if(productStatistics == null)
            productStatistics = new Statistics();

        switch (statisticsType){
            case 0: // likes
                if(diffValue == 1)
                    productStatistics.setNumOfLikes(productStatistics.getNumOfLikes() + 1);
                else if(productStatistics.getNumOfLikes() > 0)
                    productStatistics.setNumOfLikes(productStatistics.getNumOfLikes() - 1);
                break;
        }

        // With no cache entry, the caller's own Statistics object is changed and becomes the
        // cached entry, so the caller sees the new count too. With no entry and a null argument, a
        // new Statistics is cached.
        Dalvenia.productsStatistics.put(productId, productStatistics);

    }

    public static String getProductStatisticsViewByType(long productId, Statistics productStatistics, int statisticsType){
        return getProductStatisticsViewByType(productId, productStatistics, statisticsType, false);
    }

    /**
     * Reads from the shared cache first. A zero count gives an empty string unless showZero is
     * set; for example, 0 likes gives "" by default and "0" with showZero. An unknown type always
     * gives "".
     */
    public static String getProductStatisticsViewByType(long productId, Statistics productStatistics, int statisticsType, boolean showZero){
        if(Dalvenia.productsStatistics.containsKey(productId))
            productStatistics = Dalvenia.productsStatistics.get(productId);

        if(productStatistics == null)
            productStatistics = new Statistics();

        String statisticsTypeView = "";
        try{
            // Counts come from the cached entry when one exists, so a like changed through
            // updateProductStatistics shows here even if the caller passes stale statistics.
            switch (statisticsType){
                case 0: // likes
                    if(showZero || productStatistics.getNumOfLikes() > 0)
                        statisticsTypeView = String.valueOf(productStatistics.getNumOfLikes());
                    break;

                case 1: // saves
                    if(showZero || productStatistics.getNumOfSaves() > 0)
                        statisticsTypeView = String.valueOf(productStatistics.getNumOfSaves());
                    break;

                case 2: // views
                    if(showZero || productStatistics.getNumOfViews() > 0)
                        statisticsTypeView = String.valueOf(productStatistics.getNumOfViews());
                    break;

                case 3: // comments
                    if(showZero || productStatistics.getNumOfComments() > 0)
                        statisticsTypeView = String.valueOf(productStatistics.getNumOfComments());
                    break;
            }
        }catch (Exception ex){}

        return statisticsTypeView;
    }

    public static String getProductStatusView(Context context, int productStatusCode){
        // Returns null, not an empty string, for any status other than sold, so callers must check
        // for null before displaying it.
        String statusView = null;
        // 5 = sold
        if(productStatusCode == 5)
            try{
                statusView = context.getString(R.string.sold);
            }catch (Exception ex){}
        return statusView;
    }

    public static void openProductsMap(final Activity activity){
        try{
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one, such as the main thread. A delay of 0 still defers the start
            // until the current message finishes.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, ProductsMap.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivity(intent, options.toBundle());
                    }else
                        activity.startActivity(intent);
                }
            }, 0);
        }catch (Exception ex){}
    }

    public static String getShareText(Context context, Product product){
        return getShareText(context, product, true);
    }

    /**
     * The publisher's id is compared with the stored user id to choose between the owner wording
     * and the wording that names the publisher. A product without a deep link, or any exception
     * such as a null publisher, falls back to Utilities.getShareText.
     */
    public static String getShareText(Context context, Product product, boolean addDeepLink){
        try {
            if(product != null && Utilities.isNotEmpty(product.getDeepLink())) {
                MiniUser miniUser = product.getPublisher();
                boolean isMyProduct = miniUser.getId() == MySharedPreferences.getUserId(context);
                String shareText;
                if (isMyProduct) {
                    shareText = context.getString(R.string.share_product_mine_01) + " ";
                    shareText += product.getTitle() + " " + context.getString(R.string.share_product_mine_02);
                } else {
                    shareText = context.getString(R.string.share_product_not_mine_01) + " ";
                    shareText += Utilities.getFullName(context, miniUser.getFirstName(), miniUser.getLastName()) + " ";
                    shareText += context.getString(R.string.share_product_not_mine_02) + " " + product.getTitle() + " ";
                    shareText += context.getString(R.string.share_product_not_mine_03);
                }
                // The deep link goes on its own line after the sentence.
                if (addDeepLink)
                    shareText += "\n" + product.getDeepLink();

                return shareText;
            }
        }catch (Exception ex){}
        return Utilities.getShareText(context);
    }

    /**
     * delay is in milliseconds, as passed to postDelayed. On Lollipop and later, context is cast
     * to Activity for the transition, so it must be an Activity there. That cast runs inside the
     * posted Runnable, outside this try.
     */
    public static void openProductUploadSuccessful(final Context context, final long productId, long delay){
        try{
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, ProductUploadSuccessful.class);
                    intent.putExtra("extraProductId", productId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context);
                        context.startActivity(intent, options.toBundle());
                    }else
                        context.startActivity(intent);
                }
            }, delay);
        }catch (Exception ex){}
    }

    /**
     * Returns null for a null product. Otherwise the title, the description and only the first
     * media entry are copied, with object type 0 and the product attached.
     */
    public static ShareObject productToShareObject(Product product){
        ShareObject shareObject = null;
        if(product != null) {
            try {
                shareObject = new ShareObject();
                shareObject.setTitle(product.getTitle());
                shareObject.setText(product.getDescription());
                ArrayList<Media> mediaList = product.getMediaList();
                if(mediaList != null && mediaList.size() > 0)
                    shareObject.setMedia(mediaList.get(0));
                shareObject.setObjectType(0);
                shareObject.setObject(product);
            } catch (Exception e) {}
        }
        return shareObject;
    }

    /**
     * Returns {Boolean showDiscount, String originalPriceText, String savingText}, defaulting to
     * {false, null, null}. A discount needs both prices valid, the same currency id, and an
     * original amount above the sell amount.
     */
    public static Object[] productSellPriceVSOriginalPrice(Context context, Product product){
        Object[] result = new Object[3];
        result[0] = false;
        result[1] = null;
        result[2] = null;
        if(product != null) {
            try {
                Price sellPrice = product.getSellPrice();
                Price originalPrice = product.getOriginalPrice();
                if (!Price.isValid(sellPrice) || !Price.isValid(originalPrice) || sellPrice.getCurrencyObject().getId() != originalPrice.getCurrencyObject().getId() ||
                        originalPrice.getAmount() <= sellPrice.getAmount())
                    return result;

                result[0] = true;

                String originalPriceView = Utilities.getPriceView(context, originalPrice);
                result[1] = originalPriceView;

                int amountdiff = originalPrice.getAmount() - sellPrice.getAmount();
                if(amountdiff <= 0)
                    return result;

                String originalPriceDiff;

                Price diffPrice = new Price(amountdiff, sellPrice.getCurrencyObject());
                originalPriceDiff = context.getString(R.string.you_save) + " " + Utilities.getPriceView(context, diffPrice);
                // Integer truncation drops the fraction. Original 100 and sell 75 give diff 25 and
                // 25%, so "(25%)" is appended. Original 300 and sell 299 give 1/300*100 = 0.33,
                // which truncates to 0, so no percentage is shown.
                int diffPercent = (int) (((double) amountdiff / (double) originalPrice.getAmount()) * 100);
                if(Utilities.isNotEmpty(originalPriceDiff) && diffPercent > 0)
                    originalPriceDiff += " (" + diffPercent + "%)";

                if(Utilities.isNotEmpty(originalPriceDiff))
                    result[2] = originalPriceDiff;
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * Uses the same currency and amount test as productSellPriceVSOriginalPrice but skips
     * Price.isValid. A null product or null price throws inside the try, giving false.
     */
    public static boolean useOriginalPrice(Context context, Product product){
        boolean result = false;
        try{
            Price sellPrice = product.getSellPrice();
            Price originalPrice = product.getOriginalPrice();
            if(sellPrice.getCurrencyObject().getId() == originalPrice.getCurrencyObject().getId() && originalPrice.getAmount() > sellPrice.getAmount())
                result = true;
        }catch (Exception ex){}
        return result;
    }

    /**
     * Builds "<size label> - <size>  <condition label> - <condition>" in the theme's guide color
     * (theme color index 2). Labels use typeface 1 and values use typeface 3. A null product gives
     * an empty builder.
     */
    public static SpannableStringBuilder getInfoView(Context context, Product product){
        context.getResources();
        int guideColor = Utilities.getThemeColorByMode(context, MySharedPreferences.getThemeMode(context), 2);
        SpannableStringBuilder infoView = new SpannableStringBuilder();
        if(product != null) {
            String SIZE_LABEL = context.getString(R.string.size) + " - ";
            int SIZE_LABEL_START = infoView.length();
            infoView.append(SIZE_LABEL);
            int SIZE_LABEL_END = infoView.length();
            // Start and end are taken from the builder length around each append.
            // EXCLUSIVE_EXCLUSIVE keeps later appended text from inheriting this label's color and
            // typeface.
            infoView.setSpan(new ForegroundColorSpan(guideColor), SIZE_LABEL_START, SIZE_LABEL_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoView.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), SIZE_LABEL_START, SIZE_LABEL_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int SIZE_VALUE_START = infoView.length();
            infoView.append(Utilities.getSizeView(context, product.getSize()));
            int SIZE_VALUE_END = infoView.length();
            infoView.setSpan(new ForegroundColorSpan(guideColor), SIZE_VALUE_START, SIZE_VALUE_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoView.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 3)), SIZE_VALUE_START, SIZE_VALUE_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The two leading spaces separate the condition part from the size value.
            String CONDITION_LABEL = "  " + context.getString(R.string.condition) + " - ";
            int CONDITION_LABEL_START = infoView.length();
            infoView.append(CONDITION_LABEL);
            int CONDITION_LABEL_END = infoView.length();
            infoView.setSpan(new ForegroundColorSpan(guideColor), CONDITION_LABEL_START, CONDITION_LABEL_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoView.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), CONDITION_LABEL_START, CONDITION_LABEL_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int CONDITION_VALUE_START = infoView.length();
            infoView.append(Utilities.getConditionView(context, product.getCondition()));
            int CONDITION_VALUE_END = infoView.length();
            infoView.setSpan(new ForegroundColorSpan(guideColor), CONDITION_VALUE_START, CONDITION_VALUE_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoView.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 3)), CONDITION_VALUE_START, CONDITION_VALUE_END, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return infoView;
    }
}
