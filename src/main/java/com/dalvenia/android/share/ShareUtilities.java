/*
 * Shows a full-screen share sheet with eight share targets and sends the chosen item to the
 * matching channel. openShare or openShareDialog builds the dialog and fills a horizontal list
 * from generateData. A tap on an entry goes through onShareActionClickLocal, which picks one
 * channel method by the entry's action and then closes the dialog. Each channel method reads the
 * shared object's objectType (0 is cast to Product, 1 to MiniUser) to get share text and/or a deep
 * link, then starts an intent, opens the Facebook share dialog or fills the clipboard. No state is
 * kept between calls, and nearly every exception is caught and dropped, so a failed share shows
 * nothing to the user.
 */
package com.dalvenia.android.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.product.ProductUtilities;
import com.dalvenia.android.profile.ProfileUtilities;

import java.util.ArrayList;

/**
 * Holds only static helpers and no fields, so callers can use any method directly as long as they
 * pass a live Activity where one is required.
 */
public class ShareUtilities {

    /**
     * The Context is cast to Activity; a non-Activity context throws ClassCastException, which is
     * caught, so no dialog appears. voteType is passed on and voteCount is not used here.
     */
    public static void openShare(Context context, ShareObject objectToShare, long voteCount, int voteType){
        try {
            openShareDialog(((Activity)context), objectToShare, voteType);
        }catch (Exception ignored){}
    }

    public static void openShareDialog(final Activity activity, final ShareObject objectToShare, final int voteType){
        try {
            // The anonymous subclass dismisses the dialog when a touch lands outside its window.
            // It returns true for every touch event the dialog receives. ACTION_OUTSIDE only
            // arrives because FLAG_WATCH_OUTSIDE_TOUCH is added below.
            Dialog dialog = new Dialog(activity, R.style.Theme_Expand_List) {
                @Override
                public boolean onTouchEvent(@NonNull MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        dismiss();
                    }
                    return true;
                }
            };
            dialog.setContentView(R.layout.share_layout);
            // Also lets the platform's own outside-touch handling cancel the dialog, alongside the
            // onTouchEvent override above.
            dialog.setCanceledOnTouchOutside(true);

            // This flag gets its own try block, so if it fails the rest of the dialog setup still
            // runs.
            try {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            }catch (Exception ignored){}

            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog go to the windows behind it
            // instead of being held by the dialog. The mask argument changes only that one bit.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // Must run after setContentView; otherwise the dialog keeps its default wrap-content
            // size instead of filling the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Status bar colouring needs API 21+. The light navigation bar with a white background
            // is set only on API 26+, because the innermost check is the one that applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.transparent));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                        dialog.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.white));
                    }
                }
            }

            // A new list is built on each open, and its order is the left-to-right order of the
            // icons.
            ArrayList<ShareObject> shareObjects = generateData(activity);

            RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);

            recyclerView.setHasFixedSize(false);
            // The horizontal, non-reversed layout makes the targets a single row that scrolls
            // sideways.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);

            Utilities.setPaddingDP(activity, recyclerView, 20, 0, 0, 0);

            // The listener runs the chosen action first and then dismisses. It captures the dialog
            // and objectToShare, which stay fixed for the life of this sheet.
            ShareObjectHorizontalAdapter shareAdapter = new ShareObjectHorizontalAdapter(activity, shareObjects, new ShareObjectHorizontalAdapter.ShareObjectHorizontalAdapterListener() {
                @Override
                public void onShareActionClick(ShareObject shareObject) {
                    onShareActionClickLocal(activity, shareObject, objectToShare);
                    dialog.dismiss();
                }
            });
            recyclerView.setAdapter(shareAdapter);

            // A tap on the close area only dismisses the dialog; nothing is shared.
            RelativeLayout closeButton = dialog.findViewById(R.id.closeLayout);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Shown only after the list and buttons are wired. Any exception before this point is
            // caught below, so the sheet never appears half-built.
            dialog.show();
        }catch (Exception ignored){}
    }

    /**
     * Returns eight entries, one per action constant. Each entry uses a local drawable looked up
     * by resource name. Only the copy-link and more entries also get the medium_light_gray colour
     * resource. The list order here is the order shown to the user.
     */
    public static ArrayList<ShareObject> generateData(final Activity activity){
        ArrayList<ShareObject> shareObjects = new ArrayList<>();
        shareObjects.add(new ShareObject().setAction(ShareObject.ACTION_INSTAGRAM).setTitle(activity.getString(R.string.instagram)).setMedia(new Media().setSource(Media.SOURCE_LOCAL).setResourceName("si_instagram")));
        shareObjects.add(new ShareObject().setAction(ShareObject.ACTION_FACEBOOK).setTitle(activity.getString(R.string.facebook)).setMedia(new Media().setSource(Media.SOURCE_LOCAL).setResourceName("si_facebook")));
        shareObjects.add(new ShareObject().setAction(ShareObject.ACTION_WHATSAPP).setTitle(activity.getString(R.string.whatsapp)).setMedia(new Media().setSource(Media.SOURCE_LOCAL).setResourceName("si_whatsapp")));
        shareObjects.add(new ShareObject().setAction(ShareObject.ACTION_MESSENGER).setTitle(activity.getString(R.string.messenger)).setMedia(new Media().setSource(Media.SOURCE_LOCAL).setResourceName("si_messenger")));
        shareObjects.add(new ShareObject().setAction(ShareObject.ACTION_EMAIL).setTitle(activity.getString(R.string.email)).setMedia(new Media().setSource(Media.SOURCE_LOCAL).setResourceName("si_email_colored")));
        shareObjects.add(new ShareObject().setAction(ShareObject.ACTION_MESSAGE).setTitle(activity.getString(R.string.message)).setMedia(new Media().setSource(Media.SOURCE_LOCAL).setResourceName("si_message_colored")));
        shareObjects.add(new ShareObject().setAction(ShareObject.ACTION_COPY_LINK).setTitle(activity.getString(R.string.copy_link)).setMedia(new Media().setSource(Media.SOURCE_LOCAL).setResourceName("si_copy_link").setColor(R.color.medium_light_gray)));
        shareObjects.add(new ShareObject().setAction(ShareObject.ACTION_MORE).setTitle(activity.getString(R.string.more)).setMedia(new Media().setSource(Media.SOURCE_LOCAL).setResourceName("si_more").setColor(R.color.medium_light_gray)));
        return shareObjects;
    }

    /**
     * Maps the tapped entry's action to one channel method and passes it the item being shared. A
     * null entry, or an action with no matching case, does nothing. Exceptions from the channel
     * methods are dropped.
     */
    public static void onShareActionClickLocal(final Activity activity, final ShareObject shareObject, final ShareObject objectToShare){
        if (shareObject != null){
            try {
                switch (shareObject.getAction()) {
                    case ShareObject.ACTION_INSTAGRAM:
                        shareOnInstagram(activity, objectToShare);
                        break;
                    case ShareObject.ACTION_FACEBOOK:
                        shareOnFacebook(activity, objectToShare);
                        break;
                    case ShareObject.ACTION_WHATSAPP:
                        shareOnWhatsApp(activity, objectToShare);
                        break;
                    case ShareObject.ACTION_MESSENGER:
                        shareOnMessenger(activity, objectToShare);
                        break;
                    case ShareObject.ACTION_MESSAGE:
                        shareOnMessage(activity, objectToShare);
                        break;
                    case ShareObject.ACTION_EMAIL:
                        shareOnEmail(activity, objectToShare);
                        break;
                    case ShareObject.ACTION_COPY_LINK:
                        copyLink(activity, objectToShare);
                        break;
                    case ShareObject.ACTION_MORE:
                        shareOnMore(activity, objectToShare);
                        break;
                }
            }catch (Exception ignored){

            }
        }
    }

    /**
     * Works only when a deep link exists. The link becomes the content URL and the share text from
     * the three-argument getShareText overload becomes the quote. For example, a Product with an
     * empty deep link sets neither field and no dialog opens. The SDK is initialised on every call
     * before the ShareDialog is built.
     */
    public static void shareOnFacebook(Activity activity, ShareObject shareObject){
        if (shareObject != null){
            try {
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
                ShareDialog shareDialog = new ShareDialog(activity);
                String textForShare = null;
                String deepLink = null;
                // Type 0 is read as a Product and type 1 as a MiniUser. Any other type leaves both
                // text and link null, so nothing is shown.
                switch (shareObject.getObjectType()){
                    case 0:
                        Product product = (Product) shareObject.getObject();
                        if (product != null){
                            if (Utilities.isNotEmpty(product.getDeepLink())){
                                deepLink = product.getDeepLink();
                            }
                            textForShare = ProductUtilities.getShareText(activity, product, false);
                        }
                        break;
                    case 1:
                        MiniUser user = (MiniUser) shareObject.getObject();
                        if (user != null){
                            if (Utilities.isNotEmpty(user.getDeepLink())){
                                deepLink = user.getDeepLink();
                            }
                            textForShare = ProfileUtilities.getShareText(activity, user, false);
                        }
                        break;
                }
                if (Utilities.isNotEmpty(deepLink)){
                    // The quote falls back to an empty string when no text was produced, so the
                    // builder never gets null from this path.
                    ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(deepLink)).setQuote(Utilities.isNotEmpty(textForShare) ? textForShare : "").build();
                    // AUTOMATIC mode lets the SDK choose how to show the dialog. If canShow is
                    // false, the call returns quietly.
                    if (shareDialog.canShow(content, ShareDialog.Mode.AUTOMATIC)) {
                        shareDialog.show(content);
                    }
                }
            }catch (Exception ignored){

            }
        }
    }

    /**
     * Sends only text, from the two-argument getShareText overload. A null shareObject or a
     * missing target app throws, the exception is caught, and nothing visible happens.
     */
    public static void shareOnInstagram(Activity activity, ShareObject shareObject){
        try {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String textForShare = null;
            switch (shareObject.getObjectType()){
                case 0:
                    Product product = (Product) shareObject.getObject();
                    if (product != null){
                        textForShare = ProductUtilities.getShareText(activity, product);
                    }
                    break;
                case 1:
                    MiniUser user = (MiniUser) shareObject.getObject();
                    if (user != null){
                        textForShare = ProfileUtilities.getShareText(activity, user);
                    }
                    break;
            }

            // When no text was produced, the intent still starts, just without EXTRA_TEXT.
            if (Utilities.isNotEmpty(textForShare)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, textForShare);
            }

            // Limits resolution to that one package, so no chooser appears. If the package isn't
            // installed, startActivity throws ActivityNotFoundException, which is caught here.
            shareIntent.setPackage("com.instagram.android");
            activity.startActivity(shareIntent);
        }catch (Exception ignored){

        }
    }

    /**
     * Follows the same steps as shareOnInstagram; only the target package at setPackage differs.
     */
    public static void shareOnWhatsApp(Activity activity, ShareObject shareObject){
        try {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String textForShare = null;
            switch (shareObject.getObjectType()){
                case 0:
                    Product product = (Product) shareObject.getObject();
                    if (product != null){
                        textForShare = ProductUtilities.getShareText(activity, product);
                    }
                    break;
                case 1:
                    MiniUser user = (MiniUser) shareObject.getObject();
                    if (user != null){
                        textForShare = ProfileUtilities.getShareText(activity, user);
                    }
                    break;
            }

            if (Utilities.isNotEmpty(textForShare)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, textForShare);
            }

            shareIntent.setPackage("com.whatsapp");
            activity.startActivity(shareIntent);
        }catch (Exception ignored){

        }
    }

    /**
     * Follows the same steps as shareOnInstagram; only the target package at setPackage differs.
     */
    public static void shareOnMessenger(Activity activity, ShareObject shareObject){
        try {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String textForShare = null;
            switch (shareObject.getObjectType()){
                case 0:
                    Product product = (Product) shareObject.getObject();
                    if (product != null){
                        textForShare = ProductUtilities.getShareText(activity, product);
                    }
                    break;
                case 1:
                    MiniUser user = (MiniUser) shareObject.getObject();
                    if (user != null){
                        textForShare = ProfileUtilities.getShareText(activity, user);
                    }
                    break;
            }

            if (Utilities.isNotEmpty(textForShare)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, textForShare);
            }

            shareIntent.setPackage("com.facebook.orca");
            activity.startActivity(shareIntent);
        }catch (Exception ignored){

        }
    }

    /**
     * Splits the content across two fields: the share text from the three-argument overload goes
     * into EXTRA_SUBJECT and the deep link becomes the body. Either field is left out when empty.
     */
    public static void shareOnEmail(Activity activity, ShareObject shareObject){
        try {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String textForShare = null;
            String deepLink = null;
            switch (shareObject.getObjectType()){
                case 0:
                    Product product = (Product) shareObject.getObject();
                    if (product != null){
                        if (Utilities.isNotEmpty(product.getDeepLink())){
                            deepLink = product.getDeepLink();
                        }
                        textForShare = ProductUtilities.getShareText(activity, product, false);
                    }
                    break;
                case 1:
                    MiniUser user = (MiniUser) shareObject.getObject();
                    if (user != null){
                        if (Utilities.isNotEmpty(user.getDeepLink())){
                            deepLink = user.getDeepLink();
                        }
                        textForShare = ProfileUtilities.getShareText(activity, user, false);
                    }
                    break;
            }

            if (Utilities.isNotEmpty(textForShare)) {
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, textForShare);
            }

            if (Utilities.isNotEmpty(deepLink)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, deepLink);
            }

            // The intent is tied to one package and then wrapped in a chooser titled with
            // send_by_message. If that package can't handle it, the chooser opens with nothing to
            // pick.
            shareIntent.setPackage("com.google.android.gm");
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.send_by_message)));
        }catch (Exception ignored){

        }
    }

    /**
     * Uses ACTION_VIEW with the mms-sms type and no package, so the system resolves whichever app
     * handles that type. The text goes in the "sms_body" extra, and the deep link isn't added
     * separately.
     */
    public static void shareOnMessage(Activity activity, ShareObject shareObject){
        try {

            Intent shareIntent = new Intent(Intent.ACTION_VIEW);
            shareIntent.setType("vnd.android-dir/mms-sms");

            String textForShare = null;
            switch (shareObject.getObjectType()){
                case 0:
                    Product product = (Product) shareObject.getObject();
                    if (product != null){
                        textForShare = ProductUtilities.getShareText(activity, product);
                    }
                    break;
                case 1:
                    MiniUser user = (MiniUser) shareObject.getObject();
                    if (user != null){
                        textForShare = ProfileUtilities.getShareText(activity, user);
                    }
                    break;
            }

            if (Utilities.isNotEmpty(textForShare)) {
                shareIntent.putExtra("sms_body", textForShare);
            }

            activity.startActivity(shareIntent);
        }catch (Exception ignored){

        }
    }

    /**
     * Shares only the deep link, with no share text, through a system chooser open to any app that
     * accepts text/plain. This is the only channel that logs its failure instead of dropping it.
     */
    public static void shareOnMore(Activity activity, ShareObject shareObject){
        try {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String deepLink = null;
            switch (shareObject.getObjectType()){
                case 0:
                    Product product = (Product) shareObject.getObject();
                    if (product != null){
                        if (Utilities.isNotEmpty(product.getDeepLink())){
                            deepLink = product.getDeepLink();
                        }
                    }
                    break;
                case 1:
                    MiniUser user = (MiniUser) shareObject.getObject();
                    if (user != null){
                        if (Utilities.isNotEmpty(user.getDeepLink())){
                            deepLink = user.getDeepLink();
                        }
                    }
                    break;
            }

            if (Utilities.isNotEmpty(deepLink)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, deepLink);
            }
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.send_by_message)));
        }catch (Exception e){
            Utilities.logCat("shareOnMore", e);
        }
    }

    /**
     * Copies only a non-empty deep link. With no link, the clipboard stays as it was and no toast
     * is shown.
     */
    public static void copyLink(Activity activity, ShareObject shareObject){
        try {
            String deepLink = null;
            switch (shareObject.getObjectType()){
                case 0:
                    Product product = (Product) shareObject.getObject();
                    if (product != null){
                        if (Utilities.isNotEmpty(product.getDeepLink())){
                            deepLink = product.getDeepLink();
                        }
                    }
                    break;
                case 1:
                    MiniUser user = (MiniUser) shareObject.getObject();
                    if (user != null){
                        if (Utilities.isNotEmpty(user.getDeepLink())){
                            deepLink = user.getDeepLink();
                        }
                    }
                    break;
            }

            if (Utilities.isNotEmpty(deepLink)){
                copyToClipboard(activity, deepLink);
            }
        }catch (Exception ignored){

        }
    }

    /**
     * The clip label is "text". The copied toast shows only after setPrimaryClip returns, so a
     * failure before that point shows no confirmation.
     */
    public static void copyToClipboard(Context context, String text){
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
            Utilities.toast(context, context.getString(R.string.copied), true);
        }catch (Exception ignored){

        }
    }
}
