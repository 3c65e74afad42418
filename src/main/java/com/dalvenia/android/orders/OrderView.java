/*
 * Shows one purchase order on its own screen. onCreate reads a parcelled order or an order id from
 * the intent extras and binds the views through createUI. It then either fills them at once with
 * updateUIByOrder or first fetches the order from the server with GetOrderTask on a worker thread.
 * updateUIByOrder keeps the order, seller, buyer and itemsOK in fields that the click handlers and
 * clickOnMessage read later. All click handlers share lastClickTime, so a tap within one second of
 * another accepted tap is ignored.
 */
package com.dalvenia.android.orders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.chat.ChatUtilities;
import com.dalvenia.android.chatroom.ChatRoom;
import com.dalvenia.android.coupon.Coupon;
import com.dalvenia.android.coupon.CouponUtilities;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.product.ProductInfo;
import com.dalvenia.android.profile.ProfileUtilities;
import com.dalvenia.android.shippingaddresses.ShippingAddressUtilities;
import com.dalvenia.android.shippingoptions.ShippingOption;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderView extends FragmentActivity {

    private Activity activity = this;
    private Context context = this;
    /**
     * Holds the order from the intent, or the one last passed to updateUIByOrder; clickOnMessage
     * reads its items from here.
     */
    private Order order = null;
    /**
     * -1 means no id was passed in the extras; onCreate then falls back to the parcelled order's
     * id.
     */
    private long orderId = -1;
    private TextView subTitle;
    private View itemLayout;
    private ImageView itemPicture;
    private TextView itemTitle;
    private TextView itemDescription;
    private TextView itemOwner;
    private Transformation transformationFull;
    private TextView purchaseBy;
    private RelativeLayout buyerLayout;
    private CircleRectView buyerPicture;
    private TextView buyerName;
    private TextView shippingAddress;
    private TextView shippingAddressSubTitle;
    private TextView price;
    private TextView itemPrice;
    private TextView shippingPrice;
    private TextView totalPrice;
    private TextView itemPriceAmount;
    private TextView shippingPriceAmount;
    private TextView bottomFirst;
    private Button sendMessage;
    /**
     * Set true only when the first order item is a product whose id is not -1; clickOnMessage does
     * nothing while it is false.
     */
    private boolean itemsOK = false;
    /**
     * Shared by the seller, buyer, item and send-message handlers. A tap at 10,000 ms is accepted
     * and stored; a tap on any of them at 10,800 ms is ignored because 800 is not over 1000; a tap
     * at 11,001 ms is accepted.
     */
    private long lastClickTime = 0;
    private MyProgressDialog myProgressDialog = null;
    /**
     * Size in dp, turned into pixels by Utilities.dpToPx for both the width and the height of the
     * buyer picture resize.
     */
    public static final float BUYER_PICTURE_SIZE = 50F;
    /**
     * Kept between updates: if a later order carries no seller, the earlier seller stays, and an
     * empty MiniUser is used only when none was ever set.
     */
    private MiniUser seller;
    private MiniUser buyer;
    private RelativeLayout couponLayout;
    private TextView couponTitle;
    private TextView couponSubTitle;
    private TextView couponDiscountAmount;
    private TextView totalPriceAmount;

    /**
     * On Lollipop and later, asks for content transitions and slides the screen in from the right,
     * with no reenter transition. It runs before setContentView in onCreate because a window
     * feature has to be requested before content is added. Any exception is caught, and the screen
     * then opens without the slide.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the base resources before the
        // layout is inflated, so later string and layout lookups resolve under it.
        getBaseContext().getResources().updateConfiguration(
                Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.order_view_layout);
        Utilities.handleWindow(activity, getWindow());
        myProgressDialog = new MyProgressDialog(this, false);
        Bundle extras = getIntent().getExtras();
        // Extras decide the start. If both the order and the id are present, the id from the
        // extras is used. With no id, the id comes from the order. With neither, or with no extras
        // at all, the activity finishes, and the return keeps the rest of onCreate from touching
        // views.
        if (extras != null) {
            order = getIntent().getParcelableExtra("extraOrder");
            orderId = extras.getLong("extraOrderId", -1);
            if (orderId == -1){
                if (order != null) {
                    orderId = order.getId();
                } else {
                    finish();
                    return;
                }
            }
        }else{
            finish();
            return;
        }
        View header = findViewById(R.id.barHeaderLayout);
        ImageView headerBackButton =  ((ImageView) header.findViewById(R.id.backButton));
        // Recolours the white left-arrow bitmap to color_primary and sets it as the back button's
        // background.
        Bitmap backButtonBitmap = IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary),
                this, R.drawable.left_arrow_white);
        Drawable backButtonDrawable = IconColorChanger
                .convertBitmapToDrawable(this, backButtonBitmap);
        (headerBackButton).setBackground(backButtonDrawable );
        // Stored in the fields declared after onCreate so the header views stay reachable.
        backButton = headerBackButton;
        RelativeLayout headerBackLayout = (RelativeLayout) header.findViewById(R.id.backLayout);
        headerBackLayout.setVisibility(View.VISIBLE);
        backLayout = headerBackLayout;
        (backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) header.findViewById(R.id.title))
                .setText(getString(R.string.order));
        // Kept so updateUIByOrder can show the order date here.
        subTitle = (TextView) header.findViewById(R.id.subTitle);
        // createUI must come before updateUIByOrder, which dereferences the view fields it binds.
        createUI();
        // A parcelled order fills the screen with no network call; otherwise the order is fetched
        // by id and the screen fills when the task finishes.
        if (order != null) {
            updateUIByOrder(order);
        }else{
            launchGetOrderTask(activity, orderId);
        }
    }

    private ImageView backButton;
    private RelativeLayout backLayout;

    /**
     * Binds every view field from the layout. It also builds transformationFull, which rounds the
     * item picture's corners by 8 dp, centre-crops it and draws a 2-wide border in a transparent
     * black.
     */
    public void createUI() {
        itemLayout = (View) findViewById(R.id.itemLayout);
        itemPicture = (ImageView) itemLayout.findViewById(R.id.itemPicture);
        itemTitle = (TextView) itemLayout.findViewById(R.id.itemTitle);
        itemDescription = (TextView) itemLayout.findViewById(R.id.itemDescription);
        itemOwner = (TextView) itemLayout.findViewById(R.id.itemOwner);
        transformationFull = new RoundedTransformationBuilder()
                .cornerRadiusDp((float)8)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(activity.getResources().getColor(R.color.black_transparent_05))
                .borderWidth(2)
                .build();
        purchaseBy = (TextView) findViewById(R.id.purchaseBy);
        buyerLayout = (RelativeLayout) findViewById(R.id.buyerLayout);
        buyerPicture = (CircleRectView) findViewById(R.id.buyerPicture);
        buyerName = (TextView) findViewById(R.id.buyerName);
        shippingAddress = (TextView) findViewById(R.id.shippingAddress);
        shippingAddressSubTitle = (TextView) findViewById(R.id.shippingAddressSubTitle);
        price = (TextView) findViewById(R.id.price);
        itemPrice = (TextView) findViewById(R.id.itemPrice);
        shippingPrice = (TextView) findViewById(R.id.shippingPrice);
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        itemPriceAmount = (TextView) findViewById(R.id.itemPriceAmount);
        shippingPriceAmount = (TextView) findViewById(R.id.shippingPriceAmount);
        couponLayout = (RelativeLayout) findViewById(R.id.couponLayout);
        couponTitle = (TextView) findViewById(R.id.couponTitle);
        couponSubTitle = (TextView) findViewById(R.id.couponSubTitle);
        couponDiscountAmount = (TextView) findViewById(R.id.couponDiscountAmount);
        totalPriceAmount = (TextView) findViewById(R.id.totalPriceAmount);
        bottomFirst = (TextView) findViewById(R.id.bottomFirst);
        sendMessage = (Button) findViewById(R.id.sendMessage);
    }

    /**
     * Non-static inner task, so it can reach the activity's progress dialog and updateUIByOrder.
     * The dialog is shown before the request and dismissed after it. The getOrder call runs on a
     * worker thread, and the parsed order is applied on the UI thread.
     */
    public class GetOrderTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private long orderId;

        public GetOrderTask(Context context, long orderId){
            this.context = context;
            this.orderId = orderId;
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog only if it is not already showing, so a second task does not show
            // it twice.
            if (myProgressDialog != null){
                if (!myProgressDialog.isShowing()) {
                    myProgressDialog.show();
                }
            }
        }

        @Override
        protected Object[] doInBackground(Void... arg0) {
            // Starts as two nulls, so if the call or the parsing throws, onPostExecute gets two
            // nulls and updateUIByOrder(null) leaves the screen unchanged.
            Object[] ret = {null, null};
            try {
                Map<String, String> urlParams = new HashMap<String, String>();
                // The request names the current user from shared preferences and the order to
                // fetch.
                urlParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                urlParams.put("orderId", String.valueOf(orderId));
                String beResponse = ServerUtilities.callServer("getOrder",
                        "GET", urlParams, context);
                // onPostExecute reads slot 0 of the parsed array as a String message and slot 1 as
                // the Order.
                ret = ParseUtilities.parseGetOrder(context, beResponse);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            if (myProgressDialog != null){
                if (myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
            }
            // Each slot is read in its own try. A wrong type or a missing index is caught and
            // logged, so a malformed result leaves the screen as it was.
            if (result != null && result.length > 0) {
                try {
                    String beMessage = (String) result[0];
                }catch (Exception e){
                    Utilities.logCat("Exception", e);
                }
                try {
                    Order ret = (Order) result[1];
                    updateUIByOrder(ret);
                }catch (Exception e){
                    Utilities.logCat("Exception", e);
                }
            }
        }

    }

    /**
     * Does nothing for a null order. Otherwise it sets the fixed section labels, then fills each
     * section only from the parts of the order that are present. A part that is missing leaves its
     * view with the text it already had.
     */
    public void updateUIByOrder(Order order) {
        if (order != null) {
            purchaseBy.setText(getString(R.string.purchase_by));
            shippingAddress.setText(getString(R.string.shipping_address));
            price.setText(getString(R.string.price));
            itemPrice.setText(getString(R.string.item_price));
            shippingPrice.setText(getString(R.string.shipping_price));
            totalPrice.setText(getString(R.string.total_price));
            this.order = order;
            // -1 means no creation date. SimpleDateFormat accepts the millisecond value as a
            // Number, so a date in early March 2021 shows as "05/03/2021".
            if (order.getCreatedDate() != -1) {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                String dateCreated = format.format(order.getCreatedDate());
                Utilities.logCat("dateCreated: " + dateCreated);
                if (Utilities.isNotEmpty(dateCreated)) {
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(dateCreated);
                }
            }
            // An order without a seller keeps the previous seller. The empty MiniUser fallback
            // lets the name lookup below run without a null seller.
            if (order.getSeller() != null) {
                seller = order.getSeller();
            }
            if (seller == null) {
                seller = new MiniUser();
            }
            SpannableStringBuilder ownerName = OrdersUtilities.getOwnerName(this,
                    seller.getFirstName(), seller.getLastName());
            // The seller name is shown and made clickable only when the built name is non-empty.
            if (ownerName != null && ownerName.length() > 0) {
                itemOwner.setText(ownerName);
                itemOwner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long now = System.currentTimeMillis();
                        if (now - lastClickTime > 1000) {
                            lastClickTime = now;
                            if (seller != null){
                                // An id of -1 means there is no profile to open, so the tap does
                                // nothing.
                                if (seller.getId() != -1) {
                                    ProfileUtilities.openViewProfile(context, seller, -1);
                                }
                            }
                        }
                    }
                });
            }
            // The buyer row is filled only when the order names a buyer; otherwise its picture and
            // name keep what they had.
            if (order.getBuyer() != null) {
                buyer = order.getBuyer();
                if (buyer == null) {
                    buyer = new MiniUser();
                }
                // A buyer with no media gets an empty Media, so getMediaUrl still receives an
                // object.
                Media buyerMedia = buyer.getMedia();
                if (buyerMedia == null) {
                    buyerMedia = new Media();
                }
                ImageCache imageCache = ImageUtilities.getMediaUrl(context,
                        buyerMedia);
                // Loads the picture at a 50 dp square in pixels. onlyScaleDown leaves smaller
                // images unenlarged. The placeholder shows while the image loads and the error
                // drawable shows if it fails.
                RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl())
                        .resize(Utilities.dpToPx(this, BUYER_PICTURE_SIZE),
                                Utilities.dpToPx(this, BUYER_PICTURE_SIZE))
                        .onlyScaleDown()
                        .centerCrop()
                        .placeholder(R.drawable.place_holder_user)
                        .error(R.drawable.place_holder_user_error);
                // When ImageCache reports the URL is not to come from cache, Picasso skips both
                // its memory cache and its HTTP cache, so the image is fetched again.
                if (!imageCache.getFromCache()) {
                    requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE);
                }
                requestCreator.into(buyerPicture);
                String fullName = Utilities.getFullName(context,
                        buyer.getFirstName(), buyer.getLastName());
                if (Utilities.isNotEmpty(fullName)) {
                    buyerName.setText(fullName);
                }
                buyerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long now = System.currentTimeMillis();
                        if (now - lastClickTime > 1000) {
                            lastClickTime = now;
                            if (buyer != null){
                                if (buyer.getId() != -1) {
                                    ProfileUtilities.openViewProfile(context, buyer, -1);
                                }
                            }
                        }
                    }
                });
            }
            // May be replaced further down by the meet-in-person text, since the shipping option
            // is handled after this.
            if (order.getShippingAddress() != null) {
                shippingAddressSubTitle.setText(ShippingAddressUtilities
                        .addressToShippingAddress(context, order.getShippingAddress(), false));
            }
            // Only the first order item is shown, and only when its type is 1, a product; any
            // other items are not displayed.
            ArrayList<OrderItem> items = order.getItems();
            if (items != null && items.size() > 0) {
                OrderItem orderItem = items.get(0);
                if (orderItem != null){
                    // type 1: the item is a product
                    if (orderItem.getType() == 1) {
                        final Product product = (Product) orderItem.getObject();
                        // The item listener, picture, title, description and send-message button
                        // need a product with a real id. The item price below is set even when
                        // this check fails.
                        if (product != null && product.getId() != -1) {
                            itemsOK = true;
                            itemLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    long now = System.currentTimeMillis();
                                    if (now - lastClickTime > 1000) {
                                        lastClickTime = now;
                                        // Opens the product screen with this product, passing the
                                        // item picture view along with it.
                                        ProductInfo.navigate(activity, itemPicture, product, -1, false);
                                    }
                                }
                            });
                            ArrayList<Media> mediaList = product
                                    .getMediaList();
                            // Falls back to an empty Media when the product has no media or its
                            // first entry is null.
                            Media media = new Media();
                            if (mediaList != null && mediaList.size() > 0) {
                                if (mediaList.get(0) != null) {
                                    media = mediaList.get(0);
                                }
                            }
                            ImageCache imageCache = ImageUtilities.getMediaUrl(
                                    context, media);
                            // fit sizes the image to the ImageView, and transformationFull rounds
                            // its corners; the cache rule below matches the one for the buyer
                            // picture.
                            RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl())
                                    .fit()
                                    .transform(transformationFull)
                                    .centerCrop()
                                    .placeholder(R.drawable.place_holder_product_rectangle_small)
                                    .error(R.drawable.place_holder_product_rectangle_small);
                            if (!imageCache.getFromCache()) {
                                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE);
                            }
                            requestCreator.into(itemPicture);
                            if (Utilities.isNotEmpty(product.getTitle())) {
                                itemTitle.setText(product.getTitle());
                            }
                            if (Utilities.isNotEmpty(product.getDescription())) {
                                itemDescription.setText(product.getDescription());
                            }
                            // The send-message button appears only for a valid product item,
                            // matching itemsOK.
                            bottomFirst.setText(context.getString(R.string.send_message));
                            sendMessage.setVisibility(View.VISIBLE);
                            sendMessage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    long now = System.currentTimeMillis();
                                    if (now - lastClickTime > 1000) {
                                        lastClickTime = now;
                                        clickOnMessage(context);
                                    }
                                }
                            });
                        }
                        if (orderItem.getPrice() != null){
                            // An amount of -1 means no price; an empty formatted string also
                            // leaves the view's text unchanged.
                            if (orderItem.getPrice().getAmountDouble() != -1) {
                                String priceDoubleView = Utilities.getPriceDoubleView(context,
                                        orderItem.getPrice());
                                if (Utilities.isNotEmpty(priceDoubleView)) {
                                    itemPriceAmount.setText(priceDoubleView);
                                }
                            }
                        }
                    }
                }
            }
            if (order.getShippingOption() != null) {
                ShippingOption shippingOption = order.getShippingOption();
                // type 0: meet in person
                if (shippingOption.getType() == ShippingOption.TYPE_MEET_IN_PERSON) {
                    shippingAddressSubTitle.setText(context.getString(
                            R.string.meet_in_person));
                }
                if (shippingOption.getPrice() != null) {
                    String priceDoubleView = Utilities.getPriceDoubleView(context,
                            shippingOption.getPrice());
                    if (Utilities.isNotEmpty(priceDoubleView)) {
                        shippingPriceAmount.setText(priceDoubleView);
                    }
                }
            }
            // A null or invalid coupon hides the coupon row inside updateCoupon.
            updateCoupon(activity, order.getCoupon());
            if (order.getTotalPrice() != null) {
                String priceDoubleView = Utilities.getPriceDoubleView(context,
                        order.getTotalPrice());
                if (Utilities.isNotEmpty(priceDoubleView)) {
                    totalPriceAmount.setText(priceDoubleView);
                }
            }
        }
    }

    /**
     * Shows the coupon row only when Coupon.isValid passes, and hides it otherwise. The title
     * falls back to the generic discount string, and the code line is hidden when there is no
     * code. A fixed discount takes precedence over a percent: with a discount amount and a percent
     * of 10, the amount is shown; with no amount and percent 10, the percent text is shown; with
     * neither, the field is blanked. Any exception is caught, which can leave the row partly
     * filled.
     */
    public void updateCoupon(Context context, Coupon coupon) {
        try {
            if (Coupon.isValid(coupon)) {
                couponLayout.setVisibility(View.VISIBLE);
                if (Utilities.isNotEmpty(coupon.getTitle())) {
                    couponTitle.setText(coupon.getTitle());
                }else{
                    couponTitle.setText(getString(R.string.discount));
                }
                if (Utilities.isNotEmpty(coupon.getCode())) {
                    couponSubTitle.setVisibility(View.VISIBLE);
                    couponSubTitle.setText(CouponUtilities.getCouponCodeView(context,
                            coupon.getCode()));
                }else{
                    couponSubTitle.setVisibility(View.GONE);
                }
                if (coupon.getDiscount() != null &&
                        coupon.getDiscount().getAmountDouble() != -1) {
                    String discountDoubleView = Utilities.getDiscountDoubleView(context, coupon.getDiscount());
                    if (Utilities.isNotEmpty(discountDoubleView)) {
                        couponDiscountAmount.setText(discountDoubleView);
                    }
                } else if (coupon.getPercent() > 0) {
                    couponDiscountAmount.setText(CouponUtilities.getCouponPercentView(context,
                            coupon.getPercent()));
                } else {
                    couponDiscountAmount.setText("");
                }
            }else{
                couponLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    /**
     * Re-checks that the first item is a product and that seller and buyer are set with a buyer id
     * above 0. It then compares the seller's id to the current user's id. The seller chats with
     * the buyer, passing the buyer's id; anyone else chats with the seller. Any exception is
     * caught, so a failed tap does nothing.
     */
    public void clickOnMessage(Context context){
        try{
            if (itemsOK){
                ArrayList<OrderItem> items = order.getItems();
                if (items != null && items.size() > 0) {
                    OrderItem orderItem = items.get(0);
                    if (orderItem.getType() == 1) {
                        Product product = (Product) orderItem.getObject();
                        if (product != null){
                            if (seller != null && buyer != null) {
                                if (buyer.getId() > 0) {
                                    // the current user is the seller: open the chat with the buyer
                                    boolean isSeller = false;
                                    try {
                                        // If reading the current user's id throws, isSeller stays
                                        // false and the chat opens with the seller.
                                        isSeller = (seller.getId() == MySharedPreferences
                                                .getUserId(this));
                                    } catch (Exception e) {}
                                    if (isSeller) {
                                        ChatUtilities.openChat(context,
                                                new ChatRoom(context, product, buyer), buyer.getId());
                                    } else {
                                        ChatUtilities.openChat(context,
                                                new ChatRoom(context, product, seller));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks rather than waiting in
     * the default serial queue.
     */
    public void launchGetOrderTask(Context context, long orderId) {
        GetOrderTask getOrderTask = new GetOrderTask(context, orderId);
        getOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishOrderView so the exit transition plays.
        finishOrderView();
    }

    public void finishOrderView() {
        // On Lollipop and later this plays the exit transition before finishing; on older versions
        // it simply finishes.
        ActivityCompat.finishAfterTransition(this);
    }

}
