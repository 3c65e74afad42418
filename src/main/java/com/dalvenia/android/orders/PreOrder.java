/*
 * Runs the pre-order screen for an order passed in the "extraOrder" intent extra. The order's
 * first item must be a product with a real id, or the screen closes at once. onCreate fills the
 * item, shipping, coupon and total views from the local order. It then starts GetPreOrderTask,
 * whose reply replaces the items, coupon, address, shipping options and shipment status; the
 * shipping status also picks a default delivery choice, and that choice drives the shipping and
 * total prices. The purchase button checks the selection and runs ValidateOrderTask, which can
 * open a PayPal web view. That view's result comes back through onActivityResult, is looked up
 * with GetOrderTask, and ends in afterPaymentSuccess, which closes the screen with RESULT_OK. The
 * inner tasks are non-static, so they read and write the activity's fields (order, coupon,
 * shippingOption, shippingAddress, progress dialog) directly.
 */
package com.dalvenia.android.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.coupon.Coupon;
import com.dalvenia.android.coupon.CouponUtilities;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Address;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.payment.PaymentMethodConfig;
import com.dalvenia.android.paypal.PayPalUtilities;
import com.dalvenia.android.paypal.PayPalWebConfig;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreOrder extends AppCompatActivity {

    /**
     * Kept so anonymous listeners and inner tasks can pass the activity without writing
     * PreOrder.this each time.
     */
    private Activity activity = this;

    /**
     * One timestamp is shared by the purchase button, the item row and the owner name, so a tap on
     * any of them blocks the others for 1000 ms. For example, a purchase tap at t=5000 makes an
     * item tap at t=5600 do nothing, because 600 is not above 1000.
     */
    private long lastClickTime = 0;

    /**
     * Shared by every task. Each task shows it in onPreExecute only if it is hidden, and dismisses
     * it in onPostExecute only if it is showing. When two tasks overlap, the first one to finish
     * hides it for both.
     */
    private MyProgressDialog myProgressDialog = null;

    /**
     * Passed to updateUIByOrder as from_where. Only FROM_SERVER lets that method write the item
     * price text.
     */
    public static final int FROM_LOCAL = 0;
    public static final int FROM_SERVER = 1;

    /**
     * Compared against the output of shippingOptionTypeFix, not against raw option types. Raw type
     * 0 maps to TYPE_MEET_IN_PERSON, and raw types 1 and 2 map to TYPE_SHIPPING.
     */
    public static final int TYPE_MEET_IN_PERSON = 0;
    public static final int TYPE_SHIPPING = 1;

    /**
     * Both flags are reset and recomputed on every updateShippingOptions call.
     * updateShippingOptionsCheckbox and clickOnShippingOption read them to choose between the
     * primary colour and grey.
     */
    private boolean meetInPersonEnable = false;
    private boolean shippingEnable = false;

    /**
     * Comes from the launching intent. GetPreOrderTask later replaces its item list, and every
     * method reads only the first item.
     */
    private Order order = null;

    /**
     * Set only by updateShippingAddress, which ignores null addresses and addresses with id -1.
     * clickOnPurchase requires it for every option except raw type 0.
     */
    private Address shippingAddress = null;
    /**
     * Stays null until clickOnShippingOption finds a matching option. It is sent as a whole object
     * to validateOrder and createPayPalOrder.
     */
    private ShippingOption shippingOption = null;

    /**
     * Holds the list and status from the latest updateShippingOptions call. The shipping row's
     * click listener reads shipmentStatusGlobal when the tap happens, not the value it had when
     * the listener was attached.
     */
    private ArrayList<ShippingOption> shippingOptions = null;
    private int shipmentStatusGlobal;

    /**
     * Stored when validateOrder succeeds. onActivityResult reads its temporary order id after the
     * web view returns.
     */
    private PayPalWebConfig payPalWebConfig = null;

    /**
     * Loaded from preferences in onCreate, then replaced by the coupon from the pre-order reply.
     * updateTotalPrice also writes the computed discount into this object.
     */
    private Coupon coupon = null;

    //region rows views variables
    //region header views variables
    private ImageView backButton;
    private RelativeLayout backLayout;
    //endregion

    //region item views variables
    private View itemLayout;
    private ImageView itemPicture;
    private TextView itemTitle;
    private TextView itemDescription;
    private TextView itemOwner;
    //endregion

    //region shipping views variables
    private RelativeLayout shippingLayout;
    // pre order layout
    private ImageView shippingCheckbox;
    private ImageView shippingIV;
    private TextView shippingTitle;
    private TextView shippingSubTitle;

    private RelativeLayout meetInPersonLayout;
    // pre order layout
    private ImageView meetInPersonCheckbox;
    private TextView meetInPersonTitle;
    private TextView meetInPersonSubTitle;

    //region coupon views variables
    private RelativeLayout couponLayout;
    private TextView couponTitle;
    private TextView couponSubTitle;
    private TextView couponDiscountAmount;

    private TextView itemPriceAmount;
    private TextView shippingPriceAmount;
    private TextView totalPriceAmount;
    private TextView approximately;

    // pay
    private Button payPal;

    //endregion

    private Transformation transformationFull;

    /**
     * Runs only on Lollipop and later. It is called before setContentView because
     * Window.requestFeature must come before content is added. Any exception is swallowed, which
     * leaves the default window transition in place.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                // A null reenter transition means no slide plays when this screen comes back into
                // view from an activity it started.
                getWindow().setReenterTransition(null);
            } catch (Exception e) {
                // nothing
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the configuration from Utilities.getConfig to the base context's resources
        // before inflation, so the layout and getString calls resolve with that configuration.
        Context base = getBaseContext();
        Configuration config = Utilities.getConfig(PreOrder.this);
        base.getResources().updateConfiguration(config, base.getResources().getDisplayMetrics());

        // Must come before setContentView because it requests a window feature.
        setupWindowAnimations();

        setContentView(R.layout.pre_order_layout);
        Utilities.handleWindow(activity, getWindow());

        myProgressDialog = new MyProgressDialog(PreOrder.this, false);

        // Without extras there is no order to show. The return stops the rest of onCreate from
        // binding views on a finishing activity.
        if (getIntent().getExtras() != null) {
            order = getIntent().getParcelableExtra("extraOrder");

        } else {
            finish();
            return;
        }
        // An order whose first item is not a valid product would leave nothing to price or pay
        // for, so the screen closes instead.
        if (!checkOrder(order)) {
            finish();
            return;
        }

        //region header
        View headerLayout = findViewById(R.id.barHeaderLayout);

        backButton = (ImageView) headerLayout.findViewById(R.id.backButton);
        // Tints the close icon with the primary colour and sets it as the button background.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(PreOrder.this,
                IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), PreOrder.this, R.drawable.x_hollow_white)));

        backLayout = (RelativeLayout) headerLayout.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        // Sends the header's close area through onBackPressed, so it also returns RESULT_CANCELED.
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView headerTitle = (TextView) headerLayout.findViewById(R.id.title);
        headerTitle.setText(getString(R.string.pre_order));
        //endregion

        //region item
        itemLayout = findViewById(R.id.itemLayout);

        itemPicture = (ImageView) itemLayout.findViewById(R.id.itemPicture);
        itemTitle = (TextView) itemLayout.findViewById(R.id.itemTitle);
        itemDescription = (TextView) itemLayout.findViewById(R.id.itemDescription);
        itemOwner = (TextView) itemLayout.findViewById(R.id.itemOwner);

        // Rounded 8 dp corners with a 2-wide border. updateUIByOrder applies this to the item
        // thumbnail.
        transformationFull = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(activity.getResources().getColor(R.color.black_transparent_05))
                .borderWidth(2)
                .build();
        //endregion

        //region shipping
        shippingLayout = (RelativeLayout) findViewById(R.id.shippingLayout);

        shippingCheckbox = (ImageView) findViewById(R.id.shippingCheckbox);
        shippingIV = (ImageView) findViewById(R.id.shippingIV);

        meetInPersonLayout = (RelativeLayout) findViewById(R.id.meetInPersonLayout);

        meetInPersonCheckbox = (ImageView) findViewById(R.id.meetInPersonCheckbox);

        shippingTitle = (TextView) findViewById(R.id.shippingTitle);
        shippingSubTitle = (TextView) findViewById(R.id.shippingSubTitle);

        meetInPersonTitle = (TextView) findViewById(R.id.meetInPersonTitle);
        meetInPersonSubTitle = (TextView) findViewById(R.id.meetInPersonSubTitle);
        //endregion

        //region coupon
        couponLayout = (RelativeLayout) findViewById(R.id.couponLayout);
        couponTitle = (TextView) findViewById(R.id.couponTitle);
        couponSubTitle = (TextView) findViewById(R.id.couponSubTitle);
        couponDiscountAmount = (TextView) findViewById(R.id.couponDiscountAmount);
        //endregion

        //region total
        itemPriceAmount = (TextView) findViewById(R.id.itemPriceAmount);
        shippingPriceAmount = (TextView) findViewById(R.id.shippingPriceAmount);
        totalPriceAmount = (TextView) findViewById(R.id.totalPriceAmount);
        approximately = (TextView) findViewById(R.id.approximately);
        //endregion

        //region pay bottom
        payPal = (Button) findViewById(R.id.payPal);
        // Debounced through the shared lastClickTime, so taps less than a second apart start only
        // one validation.
        payPal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000L) {
                    lastClickTime = now;
                    clickOnPurchase(activity);
                }
            }
        });
        //endregion

        coupon = MySharedPreferences.getCoupon(activity);
        // First pass uses local data only. FROM_LOCAL leaves the item price text as the layout
        // sets it until the server replies.
        updateUIByOrder(PreOrder.this, order, FROM_LOCAL);
        // A null list and status -1 reset both flags to false, disable both rows, clear the
        // shipping subtitle and paint every checkbox grey until the reply arrives.
        updateShippingOptions(PreOrder.this, null, -1);

        // The reply refreshes items, coupon, address, shipping options and status, and shows the
        // progress dialog meanwhile.
        launchGetPreOrderTask(PreOrder.this, order);

        showCouponDialog(activity);
    }

    /**
     * Reads the coupon from preferences again rather than using the field. If it is valid, the
     * dialog opens 1000 ms later through a Handler on the calling thread's looper, which is the
     * main thread when called from onCreate. Exceptions are swallowed, so a failure only skips the
     * dialog.
     */
    public void showCouponDialog(final Activity activity) {
        try {
            final Coupon coupon = MySharedPreferences.getCoupon(activity);
            if (Coupon.isValid(coupon)) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        CouponUtilities.openCouponDialog(activity, coupon, 12);
                    }
                }, 1000);
            }
        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * Returns true only when the order has at least one item and the first item is non-null, has
     * type 1, and holds a Product whose id is not -1. Later items are never checked. If the object
     * is not a Product, the cast throws, the exception is logged and the result stays false. For
     * example, [type 1 with Product id 42] gives true, and the same item with Product id -1 gives
     * false.
     */
    public boolean checkOrder(Order order) {
        boolean result = false;
        try {
            if (order != null && order.getItems() != null && order.getItems().size() > 0) {
                OrderItem orderItem = order.getItems().get(0);

                if (orderItem != null && orderItem.getType() == 1) {
                    result = true;

                    Product product = (Product) orderItem.getObject();
                    if (product == null || product.getId() == -1) {
                        result = false;
                    }

                }
            }
        } catch (Exception e) {
            Utilities.logCat("checkOrder", e);
        }
        return result;
    }

    /**
     * Runs three checks in order (order, option, address) and shows a crouton for the first one
     * that fails. Only a raw type 0 option skips the address check.
     */
    public void clickOnPurchase(Context context) {
        if (!checkOrder(order)) {
            formNotCompletedCrouton(activity, context.getString(R.string.invalid_order));
            return;
        }

        // shippingOption is null until clickOnShippingOption matches an option, for example when
        // the reply had no options, so this message covers that case too.
        if (shippingOption == null || shippingOption.getType() == -1) {
            formNotCompletedCrouton(activity, context.getString(R.string.invalid_shipping_option));
            return;
        }

        boolean result = false;
        // Raw type 0 is the only type that needs no address. Raw types 1 and 2 both fall through
        // to the address check below.
        if (shippingOption.getType() == 0) {
            result = true;
        } else {
            result = false;
        }
        if (result) {
            launchValidateOrderTask(context);
            return;
        }

        // every other shipping type needs a shipping address
        if (shippingAddress == null || shippingAddress.getId() == -1) {
            formNotCompletedCrouton(activity, context.getString(R.string.invalid_shipping_address));
            return;
        }
        launchValidateOrderTask(context);
    }

    /**
     * A null or empty message shows nothing. Otherwise a 3000 ms crouton is shown, and any
     * exception is swallowed.
     */
    public void formNotCompletedCrouton(Activity activity, String message) {
        try {
            if (Utilities.isNotEmpty(message)) {
                MiniCrouton messageCrouton = new MiniCrouton();
                messageCrouton.setDuration(3000);
                messageCrouton.setText(message);

                Utilities.showCroutonAlert(activity, messageCrouton);
            }
        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * Any failure while reading the first item, such as a null order, null items or an empty list,
     * leaves product null, and the view is then filled from a new empty Product. The item's price
     * is read in its own try, so a bad price does not discard the product.
     */
    public void updateUIByOrder(final Context context, Order mOrder, int from_where) {
        Product product = null;
        Price priceItem = null;
        try {
            OrderItem orderItem = mOrder.getItems().get(0);

            if (orderItem != null) {
                if (orderItem.getType() == 1) {
                    product = (Product) orderItem.getObject();
                    if (product == null || product.getId() == -1) {
                        product = null;
                    }
                }

                try {
                    priceItem = orderItem.getPrice();
                } catch (Exception e) {
                    // nothing
                }
            }
        } catch (Exception e) {
            product = null;
        }

        // A blank Product lets the listener and image code below run without null checks. Its id
        // guard in the click listener decides whether tapping does anything.
        if (product == null) {
            product = new Product();
        }

        final Product productLocal = product;

        MiniUser owner = product.getPublisher();
        if (owner == null) {
            owner = new MiniUser();
        }

        final MiniUser publisherLocal = owner;

        // setOnClickListener replaces the listener from any earlier call, so after the server
        // reply a tap opens the refreshed product.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000L) {
                    lastClickTime = now;
                    if (productLocal.getId() != -1) {
                        ProductInfo.navigate(PreOrder.this.activity, itemPicture, productLocal, -1L, false);
                    }
                }
            }
        });

        ArrayList<Media> images = product.getMediaList();

        // An empty Media is passed when there are no images or the first is null, so getMediaUrl
        // always gets a non-null argument.
        Media image = new Media();
        if (images != null && images.size() > 0 && images.get(0) != null) {
            image = images.get(0);
        }

        ImageCache imageCache = ImageUtilities.getMediaUrl(context, image);
        RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl())
                .fit()
                .transform(transformationFull)
                .centerCrop()
                .placeholder(R.drawable.place_holder_product_rectangle_small)
                .error(R.drawable.place_holder_product_rectangle_small);
        // When ImageCache reports the URL is not cacheable, both Picasso caches are bypassed so
        // the picture is fetched again from the network.
        if (!imageCache.getFromCache()) {
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
        }
        requestCreator.into(itemPicture);

        // Title and description are written only when non-empty, so an empty value in a later call
        // keeps the text from the earlier pass.
        if (Utilities.isNotEmpty(product.getTitle())) {
            itemTitle.setText(product.getTitle());
        }

        if (Utilities.isNotEmpty(product.getDescription())) {
            itemDescription.setText(product.getDescription());
        }

        // The owner's profile listener is attached only when a non-empty name is built. It opens
        // the profile only if the publisher id is not -1.
        SpannableStringBuilder ownerName = OrdersUtilities.getOwnerName(PreOrder.this, owner.getFirstName(), owner.getLastName());
        if (ownerName != null && ownerName.length() > 0) {
            itemOwner.setText(ownerName);
            itemOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000L) {
                        lastClickTime = now;
                        if (publisherLocal.getId() != -1) {
                            ProfileUtilities.openViewProfile(context, publisherLocal, -1L);
                        }
                    }
                }
            });
        }

        // The formatted price is shown only for FROM_SERVER data with a usable amount. The local
        // pass computes it but never writes it.
        String priceView = Utilities.getPriceDoubleView(context, priceItem);
        if (priceItem != null && priceItem.getAmountDouble() != -1 && Utilities.isNotEmpty(priceView)) {
            if (from_where == FROM_SERVER) {
                itemPriceAmount.setText(priceView);
            }
        }
    }

    /**
     * Keeps only a valid coupon and clears the field otherwise. It touches no views; the coupon
     * row is redrawn when updateTotalPrice runs.
     */
    public void updateCoupon(Context context, Coupon coupon1) {
        try {
            if (Coupon.isValid(coupon1)) {
                coupon = coupon1;
            } else {
                coupon = null;
            }
        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * An invalid or null coupon hides the whole row. For a valid one, the discount text prefers a
     * fixed discount amount, then a positive percent, and otherwise is empty. The title falls back
     * to the generic discount string when the coupon has no title.
     */
    public void updateCouponUI(Context context, Coupon coupon2) {
        try {
            if (Coupon.isValid(coupon2)) {
                couponLayout.setVisibility(View.VISIBLE);

                if (Utilities.isNotEmpty(coupon2.getTitle())) {
                    couponTitle.setText(coupon2.getTitle());
                } else {
                    couponTitle.setText(getString(R.string.discount));
                }
                if (Utilities.isNotEmpty(coupon2.getCode())) {
                    couponSubTitle.setVisibility(View.VISIBLE);
                    couponSubTitle.setText(CouponUtilities.getCouponCodeView(context, coupon2.getCode()));
                } else {
                    couponSubTitle.setVisibility(View.GONE);
                }

                if (coupon2.getDiscount() != null && coupon2.getDiscount().getAmountDouble() != -1) {
                    String discountString = Utilities.getDiscountDoubleView(context, coupon2.getDiscount());
                    if (Utilities.isNotEmpty(discountString)) {
                        couponDiscountAmount.setText(discountString);
                    }
                } else if (coupon2.getPercent() > 0) {
                    String percentString = CouponUtilities.getCouponPercentView(context, coupon2.getPercent());
                    couponDiscountAmount.setText(percentString);
                } else {
                    couponDiscountAmount.setText("");
                }

            } else {
                couponLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * Stores the list and status, then works out which delivery rows can be chosen. It repaints
     * the checkboxes and auto-selects a default. The whole body is in one try, so an exception
     * stops the remaining steps without any message.
     */
    public void updateShippingOptions(final Context context, ArrayList<ShippingOption> shippingOptions, int shipmentStatus) {
        try {

            this.shippingOptions = shippingOptions;
            this.shipmentStatusGlobal = shipmentStatus;

            // for pre order layout
            meetInPersonEnable = false;
            // The reset keeps a row enabled by an earlier reply from staying enabled when a new
            // reply no longer allows it.
            shippingEnable = false;
            if (shippingOptions != null && shippingOptions.size() > 0) {
                for (int i = 0; i < shippingOptions.size(); i++) {
                    ShippingOption shippingOption = shippingOptions.get(i);

                    // Null options and options of type -1 are ignored.
                    if (shippingOption == null || shippingOption.getType() == -1) {
                        continue;
                    }

                    // Only raw type 0 enables meet in person. Whether shipping is available comes
                    // from shipmentStatus, not from this list.
                    if (shippingOption.getType() == 0) {
                        meetInPersonEnable = true;
                    }
                }
            }
            // When meet in person becomes unavailable, the listener from an earlier call stays
            // attached and only the enabled state changes.
            if (meetInPersonEnable) {
                meetInPersonLayout.setEnabled(true);
                meetInPersonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickOnShippingOption(context, TYPE_MEET_IN_PERSON);
                    }
                });
            } else {
                meetInPersonLayout.setEnabled(false);
            }

            // Statuses 1, 2, 4 and 5 enable shipping; 2, 4 and 5 also write an explanatory
            // subtitle. Status 3 writes a subtitle without enabling shipping, and -1 clears the
            // subtitle. Any other value keeps shipping disabled and leaves the subtitle alone.
            // With status 1 the subtitle keeps the address text that updateShippingAddress wrote
            // just before this call.
            switch (shipmentStatus) {
                case 1:
                    shippingEnable = true;
                    break;
                case 2:
                    shippingEnable = true;
                    shippingSubTitle.setText(getString(R.string.shipment_status_user_address_unavailable));
                    break;
                case 4:
                    shippingEnable = true;
                    shippingSubTitle.setText(getString(R.string.shipment_status_seller_doesnt_ship_internal));
                    break;
                case 5:
                    shippingEnable = true;
                    shippingSubTitle.setText(getString(R.string.shipment_status_seller_doesnt_ship_international));
                    break;
                case 3:
                    shippingSubTitle.setText(getString(R.string.shipment_status_seller_doesnt_ship));
                    break;
                case -1:
                    shippingSubTitle.setText("");
                    break;
            }
            if (shippingEnable) {
                shippingLayout.setEnabled(true);
                shippingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Statuses 2, 4 and 5 send the user straight to the address list. Status 1
                        // goes through clickOnShippingLayout, which selects shipping if an address
                        // is already stored.
                        if (shipmentStatusGlobal == 4 ||
                                shipmentStatusGlobal == 2 ||
                                shipmentStatusGlobal == 5
                                ) {
                            ShippingAddressUtilities.openViewShippingAddresses(PreOrder.this.activity);
                        } else {
                            clickOnShippingLayout(context);
                        }
                    }
                });
                shippingIV.setEnabled(true);
                // The pencil icon always opens the address list, whatever the status.
                shippingIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShippingAddressUtilities.openViewShippingAddresses(PreOrder.this.activity);
                    }
                });
            } else {
                shippingLayout.setEnabled(false);
                shippingIV.setEnabled(false);
            }

            // Repaints the defaults first so that the selection drawn by clickOnShippingOption
            // below ends up on top.
            updateShippingOptionsCheckbox(context);

            // Status 1 auto-selects shipping; otherwise meet in person is chosen when it is
            // available. If neither applies, no option is chosen and shippingOption keeps its
            // previous value.
            if (shipmentStatus == 1) {
                clickOnShippingOption(context, TYPE_SHIPPING);
            } else if (meetInPersonEnable) {
                clickOnShippingOption(context, TYPE_MEET_IN_PERSON);
            }

        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * Paints both rows grey with empty circles, then repaints each enabled row in the primary
     * colour. Every circle drawn here is the "off" image; only clickOnShippingOption draws the
     * "on" one.
     */
    public void updateShippingOptionsCheckbox(Context context) {
        // default
        Resources resource = context.getResources();

        //region shipping layout pre order layout
        shippingCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor(resource.getColor(R.color.medium_light_gray),
                context, R.drawable.checkbox_circle_off_full_white));
        shippingTitle.setTextColor(resource.getColor(R.color.medium_light_gray));
        shippingSubTitle.setTextColor(resource.getColor(R.color.medium_light_gray));
        // Uses the activity's resources where the other lines use the context's; both give the
        // same colour here because context is this activity.
        shippingIV.setImageBitmap(IconColorChanger.getBitmapByColor(getResources().getColor(R.color.medium_light_gray), context,
                R.drawable.pencil_hollow_white));
        //endregion

        //region meet in person layout
        meetInPersonTitle.setTextColor(resource.getColor(R.color.medium_light_gray));
        meetInPersonSubTitle.setTextColor(resource.getColor(R.color.medium_light_gray));
        meetInPersonCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor(resource.getColor(R.color.medium_light_gray),
                context, R.drawable.checkbox_circle_off_full_white));
        //endregion


        //region shipping layout pre order layout
        if (shippingEnable) {
            shippingCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor(resource.getColor(R.color.color_primary),
                    context, R.drawable.checkbox_circle_off_full_white));
            shippingTitle.setTextColor(resource.getColor(R.color.color_primary));
            shippingSubTitle.setTextColor(resource.getColor(R.color.color_primary));
            shippingIV.setImageBitmap(IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), context, R.drawable.pencil_hollow_white));
        }
        //endregion

        //region meet in person layout
        if (meetInPersonEnable) {
            meetInPersonTitle.setTextColor(resource.getColor(R.color.color_primary));
            meetInPersonSubTitle.setTextColor(resource.getColor(R.color.color_primary));
            meetInPersonCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor(resource.getColor(R.color.color_primary),
                    context, R.drawable.checkbox_circle_off_full_white));
        }
        //endregion
    }

    /**
     * With a stored address, this selects shipping directly; without one, it opens the address
     * list so the user can pick one first.
     */
    public void clickOnShippingLayout(Context context) {
        if (shippingAddress != null) {
            clickOnShippingOption(context, TYPE_SHIPPING);
        } else {
            ShippingAddressUtilities.openViewShippingAddresses(activity);
        }
    }

    /**
     * Every option whose type maps to the requested constant overwrites shippingOption and updates
     * the price, so the last match wins. For example, raw types [1, 2] with TYPE_SHIPPING keep the
     * type 2 option and show its price. The checkboxes below are redrawn even when nothing
     * matched, so a row can look selected while shippingOption is still null, which
     * clickOnPurchase then rejects.
     */
    public void clickOnShippingOption(Context context, int shippingOptionId) {
        try {
            if (shippingOptions != null && shippingOptions.size() > 0) {
                for (int i = 0; i < shippingOptions.size(); i++) {
                    ShippingOption shippingOption = shippingOptions.get(i);
                    if (shippingOption == null) {
                        continue;
                    }

                    if (shippingOptionTypeFix(shippingOption.getType()) == shippingOptionId) {
                        this.shippingOption = shippingOption;
                        // Options without a price change the selection but leave the shipping and
                        // total texts as they were.
                        if (shippingOption.getPrice() != null) {
                            updateShippingPrice(context, shippingOption.getPrice());
                        }
                    }
                }
            }

            //region update checkboxes
            Resources resources = context.getResources();
            switch (shippingOptionId) {
                case TYPE_SHIPPING:
                    shippingCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor(resources.getColor(R.color.color_primary),
                            context, R.drawable.checkbox_circle_on_full_white));
                    // The unselected meet-in-person circle stays primary-coloured only while that
                    // row is enabled.
                    meetInPersonCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor(meetInPersonEnable ?
                                    resources.getColor(R.color.color_primary) : resources.getColor(R.color.medium_light_gray),
                            context, R.drawable.checkbox_circle_off_full_white));
                    break;
                case TYPE_MEET_IN_PERSON:
                    // The unselected shipping circle is primary only for status 1. For statuses 2,
                    // 4 and 5 the row is enabled but its circle is drawn grey.
                    shippingCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor(
                            shippingEnable && shipmentStatusGlobal == 1 ?
                                    resources.getColor(R.color.color_primary) : resources.getColor(R.color.medium_light_gray),
                            context, R.drawable.checkbox_circle_off_full_white));
                    meetInPersonCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor(resources.getColor(R.color.color_primary),
                            context, R.drawable.checkbox_circle_on_full_white));
                    break;
                default:
                    break;
            }
            //endregion

        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * A null price or an amount of -1 changes nothing, not even the total. A non-empty formatted
     * string replaces the shipping text, and then the total is recomputed with this price.
     */
    public void updateShippingPrice(Context context, Price shippingPrice) {
        if (shippingPrice == null || shippingPrice.getAmountDouble() == -1) {
            return;
        }
        String shippingPriceString = Utilities.getPriceDoubleView(context, shippingPrice);
        if (Utilities.isNotEmpty(shippingPriceString)) {
            shippingPriceAmount.setText(shippingPriceString);
        }

        updateTotalPrice(context, shippingPrice);
    }

    /**
     * Adds the first item's price and the shipping price in both amount fields, and the total
     * takes the product price's currency. It then subtracts the coupon discount only if it does
     * not exceed the total in both fields. For example, 100.0 + 15.0 = 115.0; a 20.0 discount
     * gives 95.0, while a 130.0 discount leaves 115.0. Finally it fills the total and the
     * conversion hint.
     */
    public void updateTotalPrice(Context context, Price shippingPrice) {
        Price totalPrice = null;

        Price productPrice = null;

        // Hides the coupon row first. It is shown again only at the end, when a valid total string
        // exists, so every early return leaves it hidden.
        updateCouponUI(context, null);

        OrderItem orderItem = null;
        if (order != null && order.getItems() != null && order.getItems().size() > 0
                && (orderItem = order.getItems().get(0)) != null && orderItem.getPrice() != null) {
            productPrice = orderItem.getPrice();
        }

        // Both the amount field and the double field of each price must be set, because the total
        // is built from both.
        if (productPrice == null || productPrice.getAmount() == -1 || shippingPrice == null || shippingPrice.getAmount() == -1
                || productPrice.getAmountDouble() == -1 || shippingPrice.getAmountDouble() == -1) {
            return;
        }
        totalPrice = new Price(productPrice.getAmount() + shippingPrice.getAmount(),
                productPrice.getAmountDouble() + shippingPrice.getAmountDouble(),
                productPrice.getCurrencyObject());

        Price discountPrice = null;
        if (Coupon.isValid(coupon)) {
            // The discount is computed from the combined product and shipping total, not from the
            // product price alone.
            discountPrice = CouponUtilities.getCouponDiscountFromPriceByPercent(context, coupon, totalPrice);
        }

        if (discountPrice != null && discountPrice.getAmount() != -1 && discountPrice.getAmountDouble() != -1) {
            if (totalPrice.getAmount() >= discountPrice.getAmount() && totalPrice.getAmountDouble() >= discountPrice.getAmountDouble()) {
                totalPrice = new Price(totalPrice.getAmount() - discountPrice.getAmount(),
                        totalPrice.getAmountDouble() - discountPrice.getAmountDouble(),
                        totalPrice.getCurrencyObject());
            }
        }

        String totalPriceString = Utilities.getPriceDoubleView(context, totalPrice);
        if (Utilities.isNotEmpty(totalPriceString)) {
            totalPriceAmount.setText(totalPriceString);

            try {
                Currency priceCurrency = totalPrice.getCurrencyObject();
                // A currency rate of -1 skips the hint entirely.
                if (priceCurrency != null && priceCurrency.getRate() != -1) {
                    Currency currency = MySharedPreferences.getCurrency(context);
                    // An invalid stored currency jumps to the catch, so the hint keeps whatever
                    // text it had.
                    if (!Currency.isValid(currency)) {
                        throw new Exception();
                    }
                    if (priceCurrency.getId() == currency.getId()) {
                        approximately.setText(getString(R.string.pay_with));
                    } else {
                        Price price = Utilities.currencyConverter(totalPrice, currency);
                        if (price != null && price.getAmountDouble() != -1 &&
                                price.getCurrencyObject() != null && Utilities.isNotEmpty(price.getCurrencyObject().getSign())) {
                            // The converted amount is formatted with one decimal in the default
                            // locale. For example, a converted 27.456 shows as 27.5, with the
                            // currency sign in front and, in some locales, a comma as the decimal
                            // separator.
                            approximately.setText(getString(R.string.approx) + " ~ "
                                    + price.getCurrencyObject().getSign() + String.format("%.1f", price.getAmountDouble()));
                        }
                    }
                }
            } catch (Exception e) {
                // nothing
            }

            if (Coupon.isValid(coupon)) {
                // Writes the computed discount into the shared coupon object, which may be null if
                // the helper returned none. In that case updateCouponUI falls back to the percent
                // text.
                coupon.setDiscount(discountPrice);
                updateCouponUI(context, coupon);
            }
        }


    }

    /**
     * Null addresses and addresses with id -1 are ignored, so the previous address stays in use.
     * The address text shares shippingSubTitle with the status messages, so a following
     * updateShippingOptions call overwrites it for statuses 2 to 5 and -1.
     */
    public void updateShippingAddress(Address address) {
        if (address == null || address.getId() == -1) {
            return;
        }
        this.shippingAddress = address;

        String addressString = ShippingAddressUtilities.addressToShippingAddress(activity, address, true);
        if (Utilities.isNotEmpty(addressString)) {
            shippingSubTitle.setText(addressString);
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets this task run alongside the other tasks instead of queuing behind
     * them on AsyncTask's default serial executor.
     */
    public void launchGetPreOrderTask(Context context, Order order) {
        new GetPreOrderTask(context, order).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Its order field hides the activity's field of the same name, but both callers pass the
     * activity's order, so onPostExecute's setItems changes that same object. The coupon it sends
     * is the activity field.
     */
    public class GetPreOrderTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private Order order;

        public GetPreOrderTask(Context context, Order order) {
            this.context = context;
            this.order = order;
        }

        @Override
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }

        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // Default reply of five slots with status -1 in the last. A failure anywhere in the
            // try returns this array, and onPostExecute then applies status -1 and no options.
            Object[] response = {
                    null,
                    null,
                    null,
                    null,
                    -1
            };
            try {
                // region inputs
                Map<String, Object> inputs = new HashMap<>();
                inputs.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));

                // Builds new OrderItem objects from the order's items, so the setters below change
                // those new objects and not the entries of the displayed order.
                ArrayList<OrderItem> orderItemsLocal = new ArrayList<>();
                if (order.getItems() != null && order.getItems().size() > 0) {
                    orderItemsLocal.clear();
                    for (int i = 0; i < order.getItems().size(); i++) {
                        orderItemsLocal.add(new OrderItem(order.getItems().get(i)));
                    }
                }
                for (int i = 0; i < orderItemsLocal.size(); i++) {
                    OrderItem orderItem = orderItemsLocal.get(i);
                    // For product items, the request carries only the product id: the object and
                    // the price are removed. If the object is not a Product, the cast throws and
                    // the default reply is returned.
                    if (orderItem.getType() == 1) {
                        orderItem.setId(((Product) orderItem.getObject()).getId());
                        orderItem.setObject(null);

                        orderItem.setPrice(null);

                        orderItemsLocal.set(i, orderItem);
                    }
                }

                inputs.put("items", orderItemsLocal);
                if (Coupon.isValid(coupon)) {
                    inputs.put("couponId", coupon.getId());
                }

                // endregion

                String serverReply = ServerUtilities.callServer("getPreOrder", "POST",
                        null, context, true, inputs);
                response = ParseUtilities.parseGetPreOrder(context, serverReply);

            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }
            return response;
        }

        /**
         * Each slot is read in its own try, so a missing or mistyped slot skips only that step.
         * The coupon is applied before the options because auto-selecting an option recomputes the
         * total, which reads the coupon. The address is applied before the options so that the
         * status subtitles can replace the address text.
         */
        @Override
        protected void onPostExecute(Object[] response) {

            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            if (response != null && response.length > 0) {

                String error = null;
                try {
                    // The error text is read, but nothing below uses it.
                    error = (String) response[0];
                } catch (Exception e) {
                    error = null;
                }

                ArrayList<OrderItem> orderItems = null;
                try {
                    orderItems = (ArrayList<OrderItem>) response[1];
                    if (orderItems != null && orderItems.size() > 0) {
                        // The fresh items replace the order's list before the check. A list that
                        // fails checkOrder still replaces the items, but the views are not
                        // refreshed.
                        order.setItems(orderItems);
                        if (checkOrder(order)) {
                            updateUIByOrder(context, order, FROM_SERVER);
                        }
                    }
                } catch (Exception e) {
                    orderItems = null;
                }

                Coupon coupon = null;
                try {
                    // If the parsed array has no sixth slot, this access throws and the catch
                    // leaves the stored coupon untouched.
                    coupon = (Coupon) response[5];
                    updateCoupon(context, coupon);
                } catch (Exception e) {
                    coupon = null;
                }

                Address address = null;
                try {
                    address = (Address) response[2];
                    updateShippingAddress(address);
                } catch (Exception e) {
                    address = null;
                }

                ArrayList<ShippingOption> shippingOptions = null;
                int shipmentStatus = -1;
                try {
                    shippingOptions = (ArrayList<ShippingOption>) response[3];
                    // Unboxing a missing or null status throws, and the catch then skips
                    // updateShippingOptions, so the rows keep their previous state.
                    shipmentStatus = (int) response[4];
                    updateShippingOptions(context, shippingOptions, shipmentStatus);
                } catch (Exception e) {
                    shippingOptions = null;
                    shipmentStatus = -1;
                }
            }
        }
    }

    /**
     * The analytics event is logged as soon as the task is started, before the server replies.
     */
    public void launchValidateOrderTask(Context context) {
        new ValidateOrderTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AnalyticsUtilities.logEvent(context, "Payment Purchase Button Clicked");
    }

    public class ValidateOrderTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context;

        public ValidateOrderTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }

        }

        /**
         * Sends the items, the chosen shipping option and the address id to validateOrder. Payment
         * method 2 is always sent. The items keep their prices here, unlike in GetPreOrderTask.
         */
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> response = null;
            try {
                // region inputs
                Map<String, Object> inputs = new HashMap<>();
                inputs.put("userId", MySharedPreferences.getUserId(context));

                ArrayList<OrderItem> orderItemsLocal = new ArrayList<>();
                if (order.getItems() != null && order.getItems().size() > 0) {
                    orderItemsLocal.clear();
                    for (int i = 0; i < order.getItems().size(); i++) {
                        orderItemsLocal.add(new OrderItem(order.getItems().get(i)));
                    }
                }
                for (int i = 0; i < orderItemsLocal.size(); i++) {
                    OrderItem orderItem = orderItemsLocal.get(i);
                    // Product items are reduced to their id as in GetPreOrderTask, but their price
                    // is left in place.
                    if (orderItem.getType() == 1) {
                        orderItem.setId(((Product) orderItem.getObject()).getId());
                        orderItem.setObject(null);

                        orderItemsLocal.set(i, orderItem);
                    }
                }

                inputs.put("items", orderItemsLocal);
                inputs.put("shippingOption", shippingOption);
                // With no stored address, -1L is sent, which is the case for a meet-in-person
                // order.
                if (shippingAddress != null) {
                    inputs.put("shippingAddressId", shippingAddress.getId());
                } else {
                    inputs.put("shippingAddressId", -1L);
                }

                inputs.put("paymentMethod", 2);

                if (Coupon.isValid(coupon)) {
                    inputs.put("couponId", coupon.getId());
                }

                // endregion

                String serverReply = ServerUtilities.callServer("validateOrder", "POST",
                        null, context, true, inputs);
                response = ParseUtilities.parseValidateOrder(context, serverReply);

            } catch (Exception e) {
                Utilities.logCat("METHOD_VALIDATE_ORDER", e);
            }
            return response;
        }

        /**
         * A missing or non-integer status counts as 0. The PayPal flow starts only when
         * checkServerException returns 1, the payment config has type 2, and it carries a non-null
         * PayPalWebConfig. An empty or null reply is reported as status 0.
         */
        @Override
        protected void onPostExecute(Map<String, Object> response) {

            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            if (response != null && response.size() > 0) {

                int status = 0;
                try {
                    status = (int) response.get("status");
                } catch (Exception e) {
                    status = 0;
                }

                if (Utilities.checkServerException(context, status) == 1) {
                    try {
                        PaymentMethodConfig paymentMethodConfig = (PaymentMethodConfig) response.get("paymentMethodConfig");

                        if (paymentMethodConfig != null && paymentMethodConfig.getType() == 2) {

                            PayPalWebConfig payPalWebConfig = (PayPalWebConfig) paymentMethodConfig.getObject();

                            if (payPalWebConfig != null) {
                                // Stored before the web view opens so onActivityResult can read
                                // its temporary order id when the result comes back.
                                PreOrder.this.payPalWebConfig = payPalWebConfig;
                                PayPalUtilities.openPayPalPaymentWebView(PreOrder.this.activity, payPalWebConfig);
                            }
                        }

                    } catch (Exception e) {
                        // nothing
                    }

                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, 0);
            }
        }
    }

    /**
     * Only the user id is sent in the GET request; the price passed in is kept in the task.
     */
    public void launchGetPayPalClientTokenTask(Context context, Price priceForTransaction) {
        new GetPayPalClientToken(context, priceForTransaction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetPayPalClientToken extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context;
        private Price totalPriceUsd;

        public GetPayPalClientToken(Context context, Price totalPriceUsd) {
            this.context = context;
            this.totalPriceUsd = totalPriceUsd;
        }

        @Override
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }

        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> response = null;
            try {
                // region inputs
                Map<String, String> inputs = new HashMap<>();
                inputs.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));

                // endregion

                String serverReply = ServerUtilities.callServer("getPayPalClientToken", "GET", inputs, context);
                response = ParseUtilities.parseGetPayPalClientToken(context, serverReply);

            } catch (Exception e) {
                // nothing
            }
            return response;
        }

        @Override
        protected void onPostExecute(Map<String, Object> response) {

            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            if (response != null && response.size() > 0) {

                int status = 0;
                try {
                    status = (int) response.get("status");
                } catch (Exception e) {
                    status = 0;
                }

                // A non-empty token shows the progress dialog again after it was dismissed above.
                // An empty or non-string token is reported as status 0.
                if (Utilities.checkServerException(context, status) == 1) {

                    String clientToken = "";
                    try {
                        clientToken = (String) response.get("clientToken");
                    } catch (Exception e) {
                        clientToken = "";
                    }

                    if (Utilities.isNotEmpty(clientToken)) {
                        if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                            myProgressDialog.show();
                        }
                    } else {
                        Utilities.serverException(context, 0);
                    }

                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, 0);
            }
        }
    }

    /**
     * Places the order with a payment nonce and email, sending the same items, shipping option and
     * address id that ValidateOrderTask sends.
     */
    public void launchCreatePayPalOrderTask(Context context, String nonce, String email) {
        new CreatePayPalOrderTask(context, nonce, email).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class CreatePayPalOrderTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context;
        private String nonce;
        private String email;

        public CreatePayPalOrderTask(Context context, String nonce, String email) {
            this.context = context;
            this.nonce = nonce;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }

        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> response = null;
            try {
                // region inputs
                Map<String, Object> inputs = new HashMap<>();
                inputs.put("userId", MySharedPreferences.getUserId(context));

                ArrayList<OrderItem> orderItemsLocal = new ArrayList<>();
                if (order.getItems() != null && order.getItems().size() > 0) {
                    orderItemsLocal.clear();
                    for (int i = 0; i < order.getItems().size(); i++) {
                        orderItemsLocal.add(new OrderItem(order.getItems().get(i)));
                    }
                }
                for (int i = 0; i < orderItemsLocal.size(); i++) {
                    OrderItem orderItem = orderItemsLocal.get(i);
                    if (orderItem.getType() == 1) {
                        orderItem.setId(((Product) orderItem.getObject()).getId());
                        orderItem.setObject(null);

                        orderItemsLocal.set(i, orderItem);
                    }
                }

                inputs.put("items", orderItemsLocal);
                inputs.put("shippingOption", shippingOption);
                if (shippingAddress != null) {
                    inputs.put("shippingAddressId", shippingAddress.getId());
                } else {
                    inputs.put("shippingAddressId", -1L);
                }

                inputs.put("nonce", nonce);
                inputs.put("email", email);
                // endregion

                String serverReply = ServerUtilities.callServer("createPayPalOrder", "POST",
                        null, context, true, inputs);
                response = ParseUtilities.parseCreatePayPalOrder(context, serverReply);

            } catch (Exception e) {
                Utilities.logCat("METHOD_VALIDATE_ORDER", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(Map<String, Object> response) {

            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            if (response != null && response.size() > 0) {

                int status = 0;
                try {
                    status = (int) response.get("status");
                } catch (Exception e) {
                    status = 0;
                }

                // On success the screen always closes through afterPaymentSuccess, using an empty
                // Order when the reply carries none, so the result extra is never null on this
                // path.
                if (Utilities.checkServerException(context, status) == 1) {
                    Order returnedOrder = null;

                    try {
                        returnedOrder = (Order) response.get("order");
                    } catch (Exception e) {
                        // nothing
                    }

                    if (returnedOrder == null) {
                        returnedOrder = new Order();
                    }

                    afterPaymentSuccess(context, returnedOrder);

                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, 0);
            }
        }
    }

    /**
     * Looks up a finished order by the temporary id from the PayPal web flow; the regular order id
     * is sent as -1.
     */
    public void launchGetOrderTask(Context context, String tempOrderId) {
        new GetOrderTask(context, tempOrderId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetOrderTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private String tempOrderId;

        public GetOrderTask(Context context, String tempOrderId) {
            this.context = context;
            this.tempOrderId = tempOrderId;
        }

        @Override
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // Two-slot default. Only slot 1 is read, as the order.
            Object[] response = {
                    null,
                    null
            };
            try {
                // region inputs
                Map<String, String> inputs = new HashMap<>();
                inputs.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                inputs.put("orderId", String.valueOf(-1L));
                inputs.put("tempOrderId", tempOrderId);
                // endregion

                String serverReply = ServerUtilities.callServer("getOrder", "GET", inputs, context);
                response = ParseUtilities.parseGetOrder(context, serverReply);

            } catch (Exception e) {
                // nothing
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object[] response) {

            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            Order returnedOrder = null;
            if (response != null && response.length > 0) {
                try {
                    returnedOrder = (Order) response[1];
                } catch (Exception e) {
                    returnedOrder = null;
                }
            }

            // Both branches finish the screen as a success. A failed lookup only means the result
            // intent carries a null order.
            if (returnedOrder != null) {
                afterPaymentSuccess(context, returnedOrder);
            } else {
                afterPaymentSuccess(context, null);
            }
        }
    }

    /**
     * Logs a purchase event, adding parameters from the returned order's total and first product
     * when they exist. If the stored coupon is valid, it removes it from preferences and logs the
     * redemption. It then closes the screen with RESULT_OK. Each analytics block has its own try,
     * so a failure there never stops the screen from closing.
     */
    public void afterPaymentSuccess(Context context, Order returnedOrder) {
        // region analytics
        try {
            Map<String, Object> params = new HashMap<>();

            if (returnedOrder != null && returnedOrder.getTotalPrice() != null) {
                Price totalPrice = returnedOrder.getTotalPrice();

                // The amount field is sent, not the double field.
                params.put("sellPriceAmount", totalPrice.getAmount());
                Currency currency = totalPrice.getCurrencyObject();
                if (currency != null && Utilities.isNotEmpty(currency.getDescription())) {
                    params.put("sellPriceCurrency", currency.getDescription());
                }

                try {
                    if (returnedOrder.getItems() != null && returnedOrder.getItems().size() > 0) {
                        OrderItem orderItem = returnedOrder.getItems().get(0);
                        if (orderItem != null && orderItem.getType() == 1) {
                            Product product = (Product) orderItem.getObject();
                            if (product != null) {
                                if (product.getId() != -1) {
                                    params.put("contentId", product.getId());
                                }
                                if (Utilities.isNotEmpty(product.getTitle())) {
                                    params.put("content", product.getTitle());
                                }
                                params.put("contentType", "product");
                            }
                        }
                    }
                } catch (Exception e) {
                    // nothing
                }
            }

            // The event is logged with parameters only if at least one was collected; otherwise it
            // is logged with none.
            if (params.size() > 0) {
                AnalyticsUtilities.logEvent(context, "Payment Purchase Success", params);
            } else {
                AnalyticsUtilities.logEvent(context, "Payment Purchase Success");
            }
        } catch (Exception e) {
            AnalyticsUtilities.logEvent(context, "Payment Purchase Success");
        }
        // endregion

        // region analytics for coupon
        try {
            // Checks the field, not preferences, so a coupon read earlier is cleared here even if
            // preferences changed in the meantime.
            if (Coupon.isValid(coupon)) {
                MySharedPreferences.setCoupon(context, null);
                AnalyticsUtilities.logEvent(context, "Coupon Redeemed");
            }
        } catch (Exception e) {
            // nothing
        }
        // endregion

        finishPreOrder(true, returnedOrder);
    }

    /**
     * Request code 1900 re-fetches the pre-order whatever the result code, which refreshes the
     * address, options and totals. For 2700, only RESULT_OK is handled. A payment-success flag
     * leads to an order lookup when a temporary id exists and to a direct success otherwise, while
     * a false flag reports status -10. Any other result for 2700 does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1900) {
            launchGetPreOrderTask(activity, order);
        } else if (requestCode == 2700) {
            if (resultCode == Activity.RESULT_OK) {
                boolean paymentSuccess = false;
                paymentSuccess = data.getBooleanExtra("extraPaymentSuccess", false);
                if (paymentSuccess) {
                    if (payPalWebConfig != null && Utilities.isNotEmpty(payPalWebConfig.getTempOrderId())) {
                        launchGetOrderTask(activity, payPalWebConfig.getTempOrderId());
                    } else {
                        afterPaymentSuccess(activity, null);
                    }
                } else {
                    Utilities.serverException(activity, -10);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen as cancelled, with an empty result intent.
        finishPreOrder(false, null);
    }

    /**
     * On success, returnedOrder goes into "extraOrder", even when it is null.
     * finishAfterTransition plays the exit transition where the platform supports it, and simply
     * finishes otherwise.
     */
    public void finishPreOrder(boolean success, Order returnedOrder) {
        Intent returnIntent = new Intent();
        if (success) {
            returnIntent.putExtra("extraOrder", returnedOrder);
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        ActivityCompat.finishAfterTransition(PreOrder.this);
    }

    /**
     * For example, 2 gives TYPE_SHIPPING (1), 0 gives TYPE_MEET_IN_PERSON (0), and 3 stays 3.
     * Because the result is compared with those two constants, an unmapped type such as 3 never
     * matches either row.
     */
    public int shippingOptionTypeFix(int type) {
        // both shipping types count as shipping; other types are kept as they are
        int returnType = type;

        switch (type) {
            case 0:
                returnType = TYPE_MEET_IN_PERSON;
                break;
            case 1:
            case 2:
                returnType = TYPE_SHIPPING;
                break;
        }

        return returnType;
    }

}
