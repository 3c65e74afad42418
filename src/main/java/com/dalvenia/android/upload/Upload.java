/*
 * Runs the screen for creating or editing a product listing: four square photo slots and eight
 * detail sections, each edited in another activity whose result onActivityResult writes into the
 * shared product. After each change, updateUI recomputes which sections are complete and whether
 * upload is enabled, which also needs the server permission fetched by CanUploadTask. Slot taps
 * open an expand dialog whose choice reaches ExpandHandler, which may request permissions and
 * continue in onRequestPermissionsResult. Upload either starts SetProductTask, which sends product
 * and photos in one multipart request and finishes with a result, or first leads to a payment
 * account connection.
 */
package com.dalvenia.android.upload;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.camera.PhotoPath;
import com.dalvenia.android.camera.PhotosUtilities;
import com.dalvenia.android.categories.CategoriesUtilities;
import com.dalvenia.android.colors.ColorsUtilities;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.images.CircleRectView;
import com.dalvenia.android.images.ImageCache;
import com.dalvenia.android.images.ImageUtilities;
import com.dalvenia.android.images.RoundedTransformationBuilder;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.lists.ExpandObject;
import com.dalvenia.android.maps.MapsUtilities;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.Location;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.paypal.PayPalUtilities;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.shippingoptions.ShippingOptionUtilities;
import com.dalvenia.android.sizes.SizeUtilities;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Upload extends Activity {

    /**
     * Horizontal dp reserved around the photo row. It equals the margins set on the four slots in
     * onCreate (20 + 10 + 10 + 10 + 20), so changing SPACE_FROM_SCREEN_EDGE or SPACE_FROM_EACH_PIC
     * without updating this value makes the slots overflow or leave slack.
     */
    public static final int PIC_TOTAL_SPACES = 70;
    /**
     * Number of slots the row width is divided by; it must match the four slot views and the
     * FIRST_PIC to FOURTH_PIC positions below.
     */
    public static final int PIC_NUMBER = 4;
    public static final int SPACE_FROM_SCREEN_EDGE = 20;
    public static final int SPACE_FROM_EACH_PIC = 10;
    /**
     * Side in dp of the square the user's avatar is resized to before it is drawn into
     * circlePicture.
     */
    public static final float MY_PICTURE_SIZE = 40.0f;
    public static final int SPACE_FOR_TEXT = 5;

    /**
     * 1-based slot positions shared by PhotoPath entries, the expand dialog id, switchForPreview
     * and deletePhotoAndShift; a position outside 1 to 4 can sit in photoPathArray but matches no
     * slot view.
     */
    public static final int FIRST_PIC = 1;
    public static final int SECOND_PIC = 2;
    public static final int THIRD_PIC = 3;
    public static final int FOURTH_PIC = 4;

    /**
     * Rounded-corner, center-crop Picasso transformation built once in onCreate and applied to
     * every slot preview.
     */
    private Transformation transformationFull = null;
    /**
     * Photos attached to the listing, one PhotoPath per occupied slot, located by position rather
     * than list index; the list stays in insertion order until SetProductTask sorts it just before
     * sending.
     */
    private ArrayList<PhotoPath> photoPathArray = null;

    private RelativeLayout picturesLayout;
    private RelativeLayout firstPictureLayout;
    private RelativeLayout secondPictureLayout;
    private RelativeLayout thirdPictureLayout;
    private RelativeLayout fourthPictureLayout;
    private ImageView firstPictureIV;
    private ImageView secondPictureIV;
    private ImageView thirdPictureIV;
    private ImageView fourthPictureIV;
    private ImageView firstPicture;
    private ImageView secondPicture;
    private ImageView thirdPicture;
    private ImageView fourthPicture;
    private TextView primary;

    /**
     * Destination URI handed to the camera intent; it is saved in onSaveInstanceState because the
     * request code 100 branch reads its path after the activity may have been recreated.
     */
    private Uri fileUri = null;
    /**
     * Slot chosen when an empty slot was tapped; stays -1 until then, and the camera result is
     * only cropped when it is not -1.
     */
    private int globalPicturePosition = -1;

    private ExpandHandler expandHandler = null;
    /**
     * Which expand choice (3 or 4) asked for permissions. onRequestPermissionsResult decides what
     * to continue with from this value, since it does not look at its requestCode.
     */
    private int lastExpandHandlerCode = -1;
    /**
     * Slot position carried from the select-existing choice through the permission request to
     * openSelectExistingPhoto.
     */
    private int lastPicturePosition = -1;

    private Activity activity = this;
    private Context context = this;

    private RelativeLayout categoriesLayout;
    private TextView categoriesLeft;
    private ImageView categoriesIV;

    private RelativeLayout titleLayout;
    private TextView titleLeft;
    private ImageView titleIV;

    private RelativeLayout descriptionLayout;
    private TextView descriptionLeft;
    private ImageView descriptionIV;

    private RelativeLayout sizeAndConditionLayout;
    private TextView sizeAndConditionLeft;
    private ImageView sizeAndConditionIV;

    private RelativeLayout colorsLayout;
    private TextView colorsLeft;
    private ImageView colorsIV;

    private RelativeLayout pricesLayout;
    private TextView pricesLeft;
    private ImageView pricesIV;

    private RelativeLayout shippingOptionsLayout;
    private TextView shippingOptionsLeft;
    private ImageView shippingOptionsIV;

    private RelativeLayout locationLayout;
    private TextView locationLeft;
    private ImageView locationIV;

    private RelativeLayout shootingTipsLayout;

    private Resources res;
    private SharedPreferences sharedPreferences;

    private TextView upload;
    private Button uploadBottom;

    private TextView screenTitle;
    private TextView screenSubTitle;

    private CircleRectView circlePicture = null;

    private RelativeLayout backLayout;
    private ImageView backButton;

    private Product product = null;
    private long productId = -1;

    /**
     * Taken from extraMode. 0 shows new-listing titles and the upload label, other values show
     * edit titles and the save label, and only 1 preloads the product's existing media into the
     * slots.
     */
    private int mode = 0;

    /**
     * Recomputed by updateUI and false only when nothing at all has been entered, so back can
     * close the screen without the confirmation dialog.
     */
    private boolean askBeforeFinish = true;

    private MyProgressDialog myProgressDialog = null;
    /**
     * Shared by every click handler for a 1000 ms debounce, so a tap on any control also blocks a
     * different control for the next second.
     */
    private long lastClickTime = 0;

    /**
     * Server permission from CanUploadTask. It stays false until that task returns, which keeps
     * the form incomplete and suppresses the back confirmation meanwhile.
     */
    private boolean canUploadFromServer = false;
    /**
     * Set by updateUI when photos and all sections are complete and the server allows upload; read
     * by clickOnUploadButton.
     */
    private boolean formCompletedCanUpload = false;
    /**
     * 1 when the server reports an existing payment account or the request code 2000 result comes
     * back OK; any other value routes the upload button to the PayPal connect screen.
     */
    private int isPaymentAccountExists = 0;

    private Configuration configuration = null;
    /**
     * Set once a prices result arrives; SetProductTask then sends a newly built Price as rentPrice
     * instead of the product's own rent price.
     */
    private boolean pricesChanged = false;

    /**
     * Requests activity transitions with a bottom slide on enter and no reenter transition, on API
     * 21 and above. requestFeature must run before any content is set, which is why onCreate calls
     * this before setContentView. Any exception is swallowed, so the screen still opens without
     * the animation.
     */
    private void setupWindowAnimations() {

        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);
                getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception e) {}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the camera target and chosen slot written by onSaveInstanceState, so a camera
        // result arriving after recreation can still be cropped into the right slot.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            globalPicturePosition = savedInstanceState.getInt("globalPicturePosition", -1);
        }

        // Applies the configuration from Utilities.getConfig to the base resources before any
        // layout is inflated or string is read, so everything below uses it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();

        setContentView(R.layout.upload_layout);
        Utilities.handleWindow(activity, getWindow());

        // Start from an empty product. It is replaced only when the intent carries a non-null
        // extraProduct, and a failing parcel read leaves the empty one in place.
        product = new Product();

        // Without extras, mode stays 0 and the screen behaves as a new listing.
        if (getIntent().getExtras() != null) {
            try {
                Product temp = getIntent().getParcelableExtra("extraProduct");
                if (temp != null) {
                    product = temp;
                }
            } catch (Exception e) {}
            mode = getIntent().getIntExtra("extraMode", 0);
        }

        // Loaded once here and used by viewShootingTips; the title and description handlers read
        // the configuration again on each tap.
        configuration = MySharedPreferences.getConfiguration(Upload.this);
        if (configuration == null) {
            configuration = new Configuration();
        }

        // Corners of 8 dp, center crop and a border of width 2, shared by all four slot previews.
        RoundedTransformationBuilder builder = new RoundedTransformationBuilder()
                .cornerRadiusDp(8)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .borderColor(activity.getResources().getColor(R.color.black_transparent_05))
                .borderWidth(2);
        transformationFull = builder.build();

        myProgressDialog = new MyProgressDialog(Upload.this, false);
        sharedPreferences = getSharedPreferences("DALVENIA", MODE_PRIVATE);
        res = getResources();

        backButton = (ImageView) findViewById(R.id.backButton);
        // Tints the hollow x icon with the primary color and uses it as the back button
        // background.
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(Upload.this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), Upload.this, R.drawable.x_hollow_white)));
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The user's avatar media, replaced by an empty Media when absent so getMediaUrl always
        // receives an object.
        Media miniUserMedia = MySharedPreferences.getMiniUser(context).getMedia();
        if (miniUserMedia == null) {
            miniUserMedia = new Media();
        }
        circlePicture = (CircleRectView) findViewById(R.id.circlePicture);
        ImageCache imageCache = ImageUtilities.getMediaUrl(Upload.this, miniUserMedia);
        // Loads the avatar into a square of MY_PICTURE_SIZE dp, only ever shrinking the source,
        // with placeholder and error drawables.
        RequestCreator requestCreator = Dalvenia.picasso.load(imageCache.getUrl()).resize(Utilities.dpToPx(Upload.this, MY_PICTURE_SIZE),
                Utilities.dpToPx(Upload.this, MY_PICTURE_SIZE)).onlyScaleDown().centerCrop()
                .placeholder(R.drawable.place_holder_user).error(R.drawable.place_holder_user_error);
        // When ImageUtilities reports that the URL should not come from cache, both Picasso's disk
        // and memory caches are bypassed so the current avatar is fetched.
        if (!imageCache.getFromCache()) {
            requestCreator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);
        }
        requestCreator.into(circlePicture);

        screenTitle = (TextView) findViewById(R.id.screenTitle);

        screenSubTitle = (TextView) findViewById(R.id.screenSubTitle);

        // Created here, before updatePictures fills it and before any slot listener is attached.
        photoPathArray = new ArrayList<>();

        picturesLayout = (RelativeLayout) findViewById(R.id.picturesLayout);
        ViewGroup.LayoutParams picturesLayoutParams = picturesLayout.getLayoutParams();
        // Each slot's side in px is the screen width minus the 70 dp of margins, divided by four
        // with integer division. For example, a 1080 px screen at density 3 gives (1080 - 210) / 4
        // = 217 px. The row height is set to the same value so the slots are square.
        int widthForPic = (Utilities.getWidthPx(Upload.this) - Utilities.dpToPx(Upload.this, PIC_TOTAL_SPACES)) / PIC_NUMBER;
        picturesLayoutParams.height = widthForPic;
        picturesLayout.setLayoutParams(picturesLayoutParams);
        Utilities.logCat("width px: " + Utilities.getWidthPx(Upload.this));
        Utilities.logCat("gap px: " + Utilities.dpToPx(Upload.this, PIC_TOTAL_SPACES));
        Utilities.logCat("widthForPic px: " + widthForPic);

        firstPictureIV = (ImageView) findViewById(R.id.firstPictureIV);
        firstPictureIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.light_gray), context, R.drawable.camera_hollow_white));
        firstPicture = (ImageView) findViewById(R.id.firstPicture);
        firstPictureLayout = (RelativeLayout) findViewById(R.id.firstPictureLayout);
        firstPictureLayout.getLayoutParams().width = widthForPic;
        firstPictureLayout.getLayoutParams().height = widthForPic;
        // The first slot gets SPACE_FROM_SCREEN_EDGE as its first margin, the second and third get
        // SPACE_FROM_EACH_PIC, and the fourth gets SPACE_FROM_EACH_PIC plus SPACE_FROM_SCREEN_EDGE
        // as its third margin; together these add up to PIC_TOTAL_SPACES.
        Utilities.setMarginsDP(Upload.this, firstPictureLayout, SPACE_FROM_SCREEN_EDGE, 0, 0, 0);
        firstPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: with lastClickTime at 5000, a tap at 5800 is ignored (800 is not above
                // 1000), while one at 6001 is accepted and becomes the new lastClickTime.
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    onPictureClick(FIRST_PIC);
                }
            }
        });

        // Label under the first slot, sized to the slot width and offset by the same edge margin
        // so it lines up with it.
        primary = (TextView) findViewById(R.id.primary);
        primary.getLayoutParams().width = widthForPic;
        Utilities.setMarginsDP(Upload.this, primary, SPACE_FROM_SCREEN_EDGE, SPACE_FOR_TEXT, 0, 0);
        primary.setGravity(Gravity.CENTER);

        secondPictureIV = (ImageView) findViewById(R.id.secondPictureIV);
        secondPictureIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.light_gray), context, R.drawable.camera_hollow_white));
        secondPicture = (ImageView) findViewById(R.id.secondPicture);
        secondPictureLayout = (RelativeLayout) findViewById(R.id.secondPictureLayout);
        secondPictureLayout.getLayoutParams().width = widthForPic;
        secondPictureLayout.getLayoutParams().height = widthForPic;
        Utilities.setMarginsDP(Upload.this, secondPictureLayout, SPACE_FROM_EACH_PIC, 0, 0, 0);
        secondPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    onPictureClick(SECOND_PIC);
                }
            }
        });

        thirdPictureIV = (ImageView) findViewById(R.id.thirdPictureIV);
        thirdPictureIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.light_gray), context, R.drawable.camera_hollow_white));
        thirdPicture = (ImageView) findViewById(R.id.thirdPicture);
        thirdPictureLayout = (RelativeLayout) findViewById(R.id.thirdPictureLayout);
        thirdPictureLayout.getLayoutParams().width = widthForPic;
        thirdPictureLayout.getLayoutParams().height = widthForPic;
        Utilities.setMarginsDP(Upload.this, thirdPictureLayout, SPACE_FROM_EACH_PIC, 0, 0, 0);
        thirdPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    onPictureClick(THIRD_PIC);
                }
            }
        });

        // The fourth slot's views use the firth ids from the layout.
        fourthPictureIV = (ImageView) findViewById(R.id.firthPictureIV);
        fourthPictureIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.light_gray), context, R.drawable.camera_hollow_white));
        fourthPicture = (ImageView) findViewById(R.id.firthPicture);
        fourthPictureLayout = (RelativeLayout) findViewById(R.id.firthPictureLayout);
        fourthPictureLayout.getLayoutParams().width = widthForPic;
        fourthPictureLayout.getLayoutParams().height = widthForPic;
        Utilities.setMarginsDP(Upload.this, fourthPictureLayout, SPACE_FROM_EACH_PIC, 0, SPACE_FROM_SCREEN_EDGE, 0);
        fourthPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    onPictureClick(FOURTH_PIC);
                }
            }
        });

        // Check if there are pictures to update UI
        updatePictures(this);

        categoriesLayout = (RelativeLayout) findViewById(R.id.categoriesLayout);
        categoriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    // Opens the category picker with the current category; onActivityResult reads
                    // the chosen id from extraSelectedCategory under request code 400.
                    CategoriesUtilities.openCategories(activity, product.getCategory());
                }
            }
        });
        categoriesLeft = (TextView) findViewById(R.id.categoriesLeft);
        categoriesLeft.setText(getString(R.string.choose_from_category));
        categoriesIV = (ImageView) findViewById(R.id.categoriesIV);

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    // Reads the configuration fresh on each tap, falling back to defaults, and
                    // passes its max and min title lengths together with the current title and
                    // brand hashtag.
                    Configuration temp = MySharedPreferences.getConfiguration(Upload.this);
                    if (temp == null) {
                        temp = new Configuration();
                    }
                    UploadUtilities.openTextLimit(activity, UploadUtilities.TEXT_LIMIT_TYPE_TITLE, temp.getTitleLength(), temp.getMinTitleLength(), product.getTitle(), 1, product.getBrandHashtag());
                }
            }
        });
        titleLeft = (TextView) findViewById(R.id.titleLeft);
        titleLeft.setText(getString(R.string.add_a_title));
        titleIV = (ImageView) findViewById(R.id.titleIV);

        descriptionLayout = (RelativeLayout) findViewById(R.id.descriptionLayout);
        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    Configuration temp = MySharedPreferences.getConfiguration(Upload.this);
                    if (temp == null) {
                        temp = new Configuration();
                    }
                    // Same as the title handler but with description limits and no hashtag; the
                    // edited text returns under request code 500, told apart by extraType.
                    UploadUtilities.openTextLimit(activity, UploadUtilities.TEXT_LIMIT_TYPE_DESCRIPTION, temp.getDescriptionLength(), temp.getMinDescriptionLength(), product.getDescription(), 1, null);
                }
            }
        });
        descriptionLeft = (TextView) findViewById(R.id.descriptionLeft);
        descriptionLeft.setText(getString(R.string.add_a_description));
        descriptionIV = (ImageView) findViewById(R.id.descriptionIV);

        sizeAndConditionLayout = (RelativeLayout) findViewById(R.id.sizeAndConditionLayout);
        sizeAndConditionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    // Passes the current size and condition so the picker can start from them; -1
                    // in either counts as unset in updateUI.
                    SizeUtilities.openSizeAndCondition(activity, product.getSize(), product.getCondition());
                }
            }
        });
        sizeAndConditionLeft = (TextView) findViewById(R.id.sizeAndConditionLeft);
        sizeAndConditionLeft.setText(getString(R.string.choose_size_and_condition));
        sizeAndConditionIV = (ImageView) findViewById(R.id.sizeAndConditionIV);

        colorsLayout = (RelativeLayout) findViewById(R.id.colorsLayout);
        colorsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    ColorsUtilities.openColors(activity, product.getColors());
                }
            }
        });
        colorsLeft = (TextView) findViewById(R.id.colorsLeft);
        colorsLeft.setText(getString(R.string.pick_a_color));
        colorsIV = (ImageView) findViewById(R.id.colorsIV);

        pricesLayout = (RelativeLayout) findViewById(R.id.pricesLayout);
        pricesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    // Before opening the price editor, make sure both prices exist and carry a
                    // currency. A missing or id -1 currency on the original price takes the user's
                    // currency. If the sell price already has a valid currency, the original price
                    // is switched to that same currency; otherwise the sell price takes the
                    // user's. Example: sell in currency id 7 and original in id 3 end up both with
                    // id 7.
                    try {
                        Currency currency = MySharedPreferences.getCurrency(Upload.this);
                        Price sellPrice = null;
                        if (product.getSellPrice() != null) {
                            sellPrice = product.getSellPrice();
                        } else {
                            sellPrice = new Price();
                        }
                        Price originalPrice = null;
                        if (product.getOriginalPrice() != null) {
                            originalPrice = product.getOriginalPrice();
                        } else {
                            originalPrice = new Price();
                        }
                        if (originalPrice.getCurrencyObject() == null || originalPrice.getCurrencyObject().getId() == -1) {
                            originalPrice.setCurrencyObject(currency);
                        }
                        if (sellPrice.getCurrencyObject() == null || sellPrice.getCurrencyObject().getId() == -1) {
                            sellPrice.setCurrencyObject(currency);
                        } else {
                            originalPrice.setCurrencyObject(sellPrice.getCurrencyObject());
                        }
                        // Writes the prepared prices back so the values passed to openPrices are
                        // the ones stored on the product; an exception anywhere above still opens
                        // the editor with whatever the product holds.
                        product.setSellPrice(sellPrice);
                        product.setOriginalPrice(originalPrice);
                    } catch (Exception e) {}
                    UploadUtilities.openPrices(activity, null, product.getSellPrice(), product.getOriginalPrice());
                }
            }
        });
        pricesLeft = (TextView) findViewById(R.id.pricesLeft);
        pricesLeft.setText(getString(R.string.price_and_offer));
        pricesIV = (ImageView) findViewById(R.id.pricesIV);

        shippingOptionsLayout = (RelativeLayout) findViewById(R.id.shippingOptionsLayout);
        shippingOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    // Passes the current list; completeness is judged by
                    // ShippingOptionUtilities.shippingOptionsOK in updateUI.
                    ShippingOptionUtilities.openEditShippingOptions(activity, product.getShippingOptions());
                }
            }
        });
        shippingOptionsLeft = (TextView) findViewById(R.id.shippingOptionsLeft);
        shippingOptionsLeft.setText(getString(R.string.shipping_options));
        shippingOptionsIV = (ImageView) findViewById(R.id.shippingOptionsIV);

        locationLayout = (RelativeLayout) findViewById(R.id.locationLayout);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    // Passes longitude before latitude, after a leading 0; the chosen point is
                    // read back as extraLon and extraLat.
                    MapsUtilities.openSelectLocation(activity, 0, product.getLongitude(), product.getLatitude());
                }
            }
        });
        locationLeft = (TextView) findViewById(R.id.locationLeft);
        locationLeft.setText(getString(R.string.set_a_location));
        locationIV = (ImageView) findViewById(R.id.locationIV);

        upload = (TextView) findViewById(R.id.upload);
        // Both the top text button and the bottom button go through clickOnUploadButton and so
        // share its debounce.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnUploadButton();
            }
        });
        uploadBottom = (Button) findViewById(R.id.uploadBottom);
        uploadBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnUploadButton();
            }
        });
        // startIntroAnimation only changes the window background color.
        startIntroAnimation();

        expandHandler = new ExpandHandler(Upload.this);

        // This first pass runs with canUploadFromServer still false, so the upload controls start
        // disabled until CanUploadTask finishes and calls updateUI again.
        updateUI();

        // Started last, after all views exist, because its onPostExecute calls updateUI on them.
        launchCanUploadTask(Upload.this, product.getId());
    }

    /**
     * When the form is complete and a payment account exists, it starts SetProductTask. When
     * complete but without an account, it opens the PayPal connect screen, whose OK result
     * (request code 2000) sets the flag and calls back here. When incomplete, it shows the
     * missing-details crouton. Taps within 1000 ms of any earlier accepted click do nothing.
     */
    public void clickOnUploadButton() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 1000) {
            lastClickTime = now;
            if (formCompletedCanUpload) {
                if (isPaymentAccountExists == 1) {
                    launchSetProductTask(activity);
                } else {
                    PayPalUtilities.openPayPalConnect(activity);
                    AnalyticsUtilities.logEvent(context, "Payment Connect With PayPal Product Upl");
                }
            } else {
                formNotCompletedCrouton(activity);
            }
        }
    }

    /**
     * Shows a 3000 ms alert saying details are missing; failures are swallowed.
     */
    public void formNotCompletedCrouton(Activity activity) {
        try {
            MiniCrouton mini = new MiniCrouton();
            mini.setDuration(3000);
            mini.setText(getString(R.string.one_or_more_details_are_missing));
            Utilities.showCroutonAlert(activity, mini);
        } catch (Exception e) {}
    }

    private void startIntroAnimation() {
        try {
            getWindow().getDecorView().setBackgroundResource(R.color.color_footer);
        } catch (Exception e) {}
    }

    /**
     * Offers slot actions in a centered expand dialog. An empty slot gets take-a-picture (code 3)
     * and select-existing (code 4) and records the slot in globalPicturePosition; an occupied slot
     * gets view (code 28) and delete (code 5). The chosen code and the slot number come back to
     * ExpandHandler.
     */
    public void onPictureClick(int pictureNumber) {
        if (photoPathArray != null) {
            ArrayList<ExpandObject> list = new ArrayList<>();
            PhotoPath myPhoto = getSpecificPhotoPath(pictureNumber);
            if (myPhoto == null) {
                list.add(new ExpandObject(getString(R.string.take_a_picture), 3));
                list.add(new ExpandObject(getString(R.string.select_existing_photo), 4));
                globalPicturePosition = pictureNumber;
                Utilities.expandDialog(Upload.this, expandHandler, list, pictureNumber, Gravity.CENTER);
            } else {
                list.add(new ExpandObject(getString(R.string.view_picture), 28));
                list.add(new ExpandObject(getString(R.string.delete), 5, R.color.color_secondary));
                Utilities.expandDialog(Upload.this, expandHandler, list, pictureNumber, Gravity.CENTER);
            }
        }
    }

    /**
     * Linear scan returning the first entry whose position matches. It returns null for a missing
     * or empty list, and null entries are skipped.
     */
    public PhotoPath getSpecificPhotoPath(int picPosition) {
        if (photoPathArray != null && photoPathArray.size() > 0) {
            for (int i = 0 ; i < photoPathArray.size() ; i++) {
                PhotoPath photoPath = photoPathArray.get(i);
                if (photoPath != null) {
                    if (photoPath.getPosition() == picPosition) {
                        return photoPath;
                    }
                }
            }
        }
        return null;
    }

    /**
     * In mode 1, turns the product's media list into slots by index: the media at index i goes to
     * position i + 1, tagged 1 as a server URL. A null media is skipped but still uses up its
     * position, so [a, null, c] fills slots 1 and 3. Entries past the fourth are stored but have
     * no slot view to preview into.
     */
    public void updatePictures(Context context) {
        if (mode == 1) {
            if (product != null && product.getMediaList() != null && product.getMediaList().size() > 0) {
                for (int i = 0; i < product.getMediaList().size(); i++) {
                    Media m = product.getMediaList().get(i);
                    if (m != null) {
                        int position = i + 1;
                        photoPathArray.add(new PhotoPath(1, m.getUrl(), position));
                        previewAndSavePhoto(context, 1, m.getUrl(), position);
                    }
                }
            }
        }
    }

    /**
     * Forwards to switchForPreview; the caller is the one that adds the PhotoPath to
     * photoPathArray.
     */
    public void previewAndSavePhoto(Context context, int type, String pathToPic, int position) {
        switchForPreview(context, type, pathToPic, position);
    }

    /**
     * Loads a preview into the slot view for position. Type 0 is a local path loaded as a File;
     * any other type is treated as a URL and loaded with both Picasso caches bypassed. Positions
     * outside 1 to 4 fall to default and draw nothing.
     */
    public void switchForPreview(Context context, int type, String pathToPic, int position) {
        switch (position) {
            case FIRST_PIC:
                if (type == 0) {
                    File file = new File(pathToPic);
                    Dalvenia.picasso.load(file).centerCrop().fit().transform(transformationFull).into(firstPicture);
                } else {
                    Dalvenia.picasso.load(pathToPic).centerCrop().fit().transform(transformationFull).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(firstPicture);
                }
                break;
            case SECOND_PIC:
                if (type == 0) {
                    File file = new File(pathToPic);
                    Dalvenia.picasso.load(file).centerCrop().fit().transform(transformationFull).into(secondPicture);
                } else {
                    Dalvenia.picasso.load(pathToPic).centerCrop().fit().transform(transformationFull).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(secondPicture);
                }
                break;
            case THIRD_PIC:
                if (type == 0) {
                    File file = new File(pathToPic);
                    Dalvenia.picasso.load(file).centerCrop().fit().transform(transformationFull).into(thirdPicture);
                } else {
                    Dalvenia.picasso.load(pathToPic).centerCrop().fit().transform(transformationFull).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(thirdPicture);
                }
                break;
            case FOURTH_PIC:
                if (type == 0) {
                    File file = new File(pathToPic);
                    Dalvenia.picasso.load(file).centerCrop().fit().transform(transformationFull).into(fourthPicture);
                } else {
                    Dalvenia.picasso.load(pathToPic).centerCrop().fit().transform(transformationFull).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(fourthPicture);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes the entry for position, clears that slot's image, then refreshes completeness. Other
     * entries keep their positions, so deleting slot 2 out of 1, 2 and 3 leaves slots 1 and 3
     * filled. A failed removal is swallowed and the view is still cleared.
     */
    public void deletePhotoAndShift(int position) {
        try {
            deletePhotoWithPosition(position);
        } catch (Exception e) {}
        switch (position) {
            case FIRST_PIC:
                firstPicture.setImageBitmap(null);
                break;
            case SECOND_PIC:
                secondPicture.setImageBitmap(null);
                break;
            case THIRD_PIC:
                thirdPicture.setImageBitmap(null);
                break;
            case FOURTH_PIC:
                fourthPicture.setImageBitmap(null);
                break;
            default:
                break;
        }
        updateUI();
    }

    /**
     * Removes the first entry with the given position; returning right after remove keeps the loop
     * from continuing over shifted indices.
     */
    public void deletePhotoWithPosition(int position) {

        if (photoPathArray != null && photoPathArray.size() > 0) {
            for (int i = 0 ; i < photoPathArray.size() ; i++) {
                PhotoPath photoPath = photoPathArray.get(i);
                if (photoPath != null) {
                    if (photoPath.getPosition() == position) {
                        photoPathArray.remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Opens the full-screen media viewer for the slot's photo, marking source 0 as local and 1 as
     * server; other source values leave the media source unset. It stops at the first matching
     * position even when that entry's path is empty.
     */
    public void viewPhotoWithPosition(int position) {
        try {
            if (photoPathArray != null && photoPathArray.size() > 0) {
                for (int i = 0 ; i < photoPathArray.size() ; i++) {
                    PhotoPath photoPath = photoPathArray.get(i);
                    if (photoPath != null) {
                        if (photoPath.getPosition() == position) {
                            if (Utilities.isNotEmpty(photoPath.getPath())) {
                                Media media = new Media();
                                media.setUrl(photoPath.getPath());
                                int source = photoPath.getSource();
                                if (source == 0) {
                                    media.setSource(Media.SOURCE_LOCAL);
                                } else if (source == 1) {
                                    media.setSource(Media.SOURCE_SERVER);
                                }
                                ImageUtilities.openExpandMedia(activity, null, null, media, 0);
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Recomputes labels, section icons and upload state from product, photoPathArray,
     * canUploadFromServer and isPaymentAccountExists. It runs after onCreate, after every activity
     * result, after deletions and after CanUploadTask, so any new state that affects completeness
     * must be followed by a call here.
     */
    public void updateUI() {

        // Without a payment account the button reads continue, since clicking it then leads to
        // PayPal connect rather than upload.
        if (isPaymentAccountExists == 1) {
            if (mode == 0) {
                upload.setText(getString(R.string.upload));
                uploadBottom.setText(getString(R.string.upload));
            } else {
                upload.setText(getString(R.string.save));
                uploadBottom.setText(getString(R.string.save));
            }
        } else {
            upload.setText(getString(R.string.continue_string));
            uploadBottom.setText(getString(R.string.continue_string));
        }

        if (mode == 0) {
            screenTitle.setText(getString(R.string.list_your_item_new));
            screenSubTitle.setText(getString(R.string.list_your_item_new_expand));
        } else {
            screenTitle.setText(getString(R.string.list_your_item_edit));
            screenSubTitle.setText(getString(R.string.list_your_item_edit_expand));
        }

        screenSubTitle = (TextView) findViewById(R.id.screenSubTitle);

        // Re-evaluated on every call against the configuration loaded in onCreate.
        viewShootingTips();

        // A section is complete when its value differs from its unset marker: -1 for category,
        // size, condition, coordinates and price amounts, empty text for title and description,
        // and an empty or null list for colors.
        boolean categoriesOK = false;
        boolean titleOK = false;
        boolean descriptionOK = false;
        boolean sizeAndConditionOK = false;
        boolean colorsOK = false;
        boolean pricesOK = false;
        boolean shippingOptionsOK = false;
        boolean locationOK = false;

        if (product != null) {

            if (product.getCategory() != -1) {
                categoriesOK = true;
            }

            titleOK = Utilities.isNotEmpty(product.getTitle());
            descriptionOK = Utilities.isNotEmpty(product.getDescription());

            if (product.getSize() != -1 && product.getCondition() != -1) {
                sizeAndConditionOK = true;
            }

            if (product.getColors() != null && product.getColors().size() > 0) {
                colorsOK = true;
            }

            // Either a rent price or a sell price with an amount other than -1 is enough.
            if ((product.getRentPrice() != null && product.getRentPrice().getAmount() != -1) || (product.getSellPrice() != null && product.getSellPrice().getAmount() != -1)) {
                pricesOK = true;
            }

            shippingOptionsOK = ShippingOptionUtilities.shippingOptionsOK(product.getShippingOptions());

            if (product.getLongitude() != -1 && product.getLatitude() != -1) {
                locationOK = true;
            }
        }

        // Complete sections show the check icon at 60% scale in the secondary color; incomplete
        // ones show their own icon at full size in the primary color. Each branch sets scale
        // explicitly, so toggling back restores the size.
        if (categoriesOK) {
            categoriesIV.setScaleX(0.6f);
            categoriesIV.setScaleY(0.6f);
            categoriesIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.v_hollow_white));
        } else {
            categoriesIV.setScaleX(1f);
            categoriesIV.setScaleY(1f);
            categoriesIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.category_hollow_white));
        }

        if (titleOK) {
            titleIV.setScaleX(0.6f);
            titleIV.setScaleY(0.6f);
            titleIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.v_hollow_white));
        } else {
            titleIV.setScaleX(1f);
            titleIV.setScaleY(1f);
            titleIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.pencil_hollow_white));
        }

        if (descriptionOK) {
            descriptionIV.setScaleX(0.6f);
            descriptionIV.setScaleY(0.6f);
            descriptionIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.v_hollow_white));
        } else {
            descriptionIV.setScaleX(1f);
            descriptionIV.setScaleY(1f);
            descriptionIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.pencil_hollow_white));
        }

        if (sizeAndConditionOK) {
            sizeAndConditionIV.setScaleX(0.6f);
            sizeAndConditionIV.setScaleY(0.6f);
            sizeAndConditionIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.v_hollow_white));
        } else {
            sizeAndConditionIV.setScaleX(1f);
            sizeAndConditionIV.setScaleY(1f);
            sizeAndConditionIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.size_hollow_white));
        }

        if (colorsOK) {
            colorsIV.setScaleX(0.6f);
            colorsIV.setScaleY(0.6f);
            colorsIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.v_hollow_white));
        } else {
            colorsIV.setScaleX(1f);
            colorsIV.setScaleY(1f);
            colorsIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.color_hollow_white));
        }

        if (pricesOK) {
            pricesIV.setScaleX(0.6f);
            pricesIV.setScaleY(0.6f);
            pricesIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.v_hollow_white));
        } else {
            pricesIV.setScaleX(1f);
            pricesIV.setScaleY(1f);
            pricesIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.price_hollow_white));
        }

        if (shippingOptionsOK) {
            shippingOptionsIV.setScaleX(0.6f);
            shippingOptionsIV.setScaleY(0.6f);
            shippingOptionsIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.v_hollow_white));
        } else {
            shippingOptionsIV.setScaleX(1f);
            shippingOptionsIV.setScaleY(1f);
            shippingOptionsIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.internal_shipping_hollow_white));
        }

        if (locationOK) {
            locationIV.setScaleX(0.6f);
            locationIV.setScaleY(0.6f);
            locationIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_secondary), context, R.drawable.v_hollow_white));
        } else {
            locationIV.setScaleX(1f);
            locationIV.setScaleY(1f);
            locationIV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_primary), context, R.drawable.location_hollow_white));
        }

        // Starts true on each pass and is cleared only when the form is entirely empty.
        askBeforeFinish = true;
        if (photoPathArray != null) {

            // Upload is enabled only with at least one photo, all eight sections complete and
            // server permission. The single & between booleans evaluates every operand, which
            // gives the same result here because each is a precomputed local.
            if (photoPathArray.size() > 0 & categoriesOK & titleOK & descriptionOK & sizeAndConditionOK & colorsOK & pricesOK & shippingOptionsOK & locationOK && canUploadFromServer) {

                formCompletedCanUpload = true;
                // The enabled state uses a color state list so the label reacts to press; the
                // disabled state uses fixed faded colors.
                upload.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));
                uploadBottom.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));

            } else {

                formCompletedCanUpload = false;
                upload.setTextColor(getResources().getColor(R.color.light_gray));
                uploadBottom.setTextColor(getResources().getColor(R.color.color_primary_transparent_50));

                // Nothing entered and no photos, so leaving needs no confirmation.
                if (!categoriesOK & photoPathArray.size() == 0 & !titleOK & !descriptionOK & !sizeAndConditionOK & !colorsOK & !pricesOK & !shippingOptionsOK & !locationOK) {
                    askBeforeFinish = false;
                }
            }

        } else {

            formCompletedCanUpload = false;
            upload.setTextColor(getResources().getColor(R.color.light_gray));
            uploadBottom.setTextColor(getResources().getColor(R.color.color_primary_transparent_50));

            if (!categoriesOK & !titleOK & !descriptionOK & !sizeAndConditionOK & !colorsOK & !pricesOK & !shippingOptionsOK & !locationOK) {
                askBeforeFinish = false;
            }
        }
    }

    /**
     * Shows the tips row only when the configuration has a non-empty shooting tips URL, opening it
     * in a web view and logging an analytics event on tap; otherwise the row is hidden. The click
     * listener is replaced on each call.
     */
    public void viewShootingTips() {
        shootingTipsLayout = (RelativeLayout) findViewById(R.id.shootingTipsLayout);
        final String shootingTipsUrl = configuration.getShootingTipsUrl();
        if (Utilities.isNotEmpty(shootingTipsUrl)) {
            shootingTipsLayout.setVisibility(View.VISIBLE);
            shootingTipsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime > 1000) {
                        lastClickTime = now;
                        Utilities.openLoadWebView(Upload.this, null, shootingTipsUrl);
                        AnalyticsUtilities.logEvent(Upload.this, "Open Shooting Tips");
                    }
                }
            });
            ImageView IV = (ImageView) findViewById(R.id.shootingTipsIV);
            IV.setImageBitmap(IconColorChanger.getBitmapByColor(res.getColor(R.color.color_tertiary), context, R.drawable.bulb_hollow_white));
        } else {
            shootingTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the shared thread pool executor, so it can run alongside other AsyncTasks instead of
     * queuing on the serial default.
     */
    public void launchCanUploadTask(Context context, long productId) {
        CanUploadTask canUploadTask = new CanUploadTask(context, productId);
        canUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the same thread pool executor as CanUploadTask.
     */
    public void launchSetProductTask(Context context) {
        SetProductTask setProductTask = new SetProductTask(context);
        setProductTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Thin wrapper around PhotosUtilities.openCropPhoto with the slot position passed through;
     * callers pass 0 for both returnSize and ratio.
     */
    public void openCropPhoto(Context context, String path, int returnSize, int ratio, int picturePosition) {
        PhotosUtilities.openCropPhoto(context, path, returnSize, ratio, picturePosition);
    }

    /**
     * Posts the gallery launch to a Handler on the calling thread with no delay, so it runs on the
     * next loop turn after the current callback (a permission result or ExpandHandler message) has
     * returned.
     */
    public void openSelectExistingPhoto(final Context context, final int returnSize, final int ratio, final int picturePosition) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PhotosUtilities.openSelectExistingPhoto(context, returnSize, ratio, picturePosition);
            }
        }, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reads fileUri, the URI given to openTakePhoto, so it relies on the field set before
        // capture or restored from saved state. A missing path or unset slot skips cropping, and
        // any exception, including a null fileUri, is swallowed.
        if (requestCode == 100) {

            if (resultCode == RESULT_OK) {

                try {
                    String selectedImagePath = fileUri.getPath();
                    if (Utilities.isNotEmpty(selectedImagePath) && globalPicturePosition != -1) {
                        openCropPhoto(Upload.this, selectedImagePath, 0, 0, globalPicturePosition);
                    }
                } catch (Exception e) {}
            }

        } else if (requestCode == 200) {

            if (resultCode == RESULT_OK) {

                // Adds a local-file entry (source 0) for the returned path and slot, then previews
                // it; onPictureClick only offers the add choices for slots that have no entry.
                String photoPath = data.getStringExtra("photoPath");
                int photoPosition = data.getIntExtra("photoPosition", -1);
                Utilities.logCat(photoPath);

                photoPathArray.add(new PhotoPath(0, photoPath, photoPosition));
                previewAndSavePhoto(Upload.this, 0, photoPath, photoPosition);
            }

        } else if (requestCode == 400) {

            if (resultCode == RESULT_OK) {
                try {
                    // A missing extra stores -1, which updateUI treats as no category.
                    int categoryId = data.getIntExtra("extraSelectedCategory", -1);
                    product.setCategory(categoryId);
                } catch (Exception e) {}
            }

        } else if (requestCode == 600) {

            if (resultCode == RESULT_OK) {
                try {
                    // An absent list leaves colors null, which counts as incomplete.
                    ArrayList<Integer> list = data.getIntegerArrayListExtra("extraSelectedColors");
                    product.setColors(list);
                } catch (Exception e) {}
            }

        } else if (requestCode == 500) {

            if (resultCode == RESULT_OK) {
                try {
                    // extraType decides whether the text is a title or a description. For a title,
                    // the brand hashtag is replaced only when the returned one passes
                    // Hashtag.isValid, so an invalid or absent one keeps the previous hashtag.
                    int type = data.getIntExtra("extraType", 0);
                    String text = data.getStringExtra("extraText");
                    switch (type) {
                        case UploadUtilities.TEXT_LIMIT_TYPE_TITLE:
                            product.setTitle(text);
                            Hashtag brandHashtag = data.getParcelableExtra("extraBrandHashtag");
                            if (Hashtag.isValid(brandHashtag)) {
                                product.setBrandHashtag(brandHashtag);
                            }
                            break;
                        case UploadUtilities.TEXT_LIMIT_TYPE_DESCRIPTION:
                            product.setDescription(text);
                            break;
                    }
                } catch (Exception e) {}
            }

        } else if (requestCode == 700) {

            if (resultCode == RESULT_OK) {
                try {
                    // Missing extras become -1, which updateUI treats as unset.
                    int size = data.getIntExtra("extraSize", -1);
                    int condition = data.getIntExtra("extraCondition", -1);
                    product.setSize(size);
                    product.setCondition(condition);
                } catch (Exception e) {}
            } 

        } else if (requestCode == 800) {

            if (resultCode == RESULT_OK) {
                try {
                    // Missing extras default to -1, the unset marker for coordinates.
                    double lon = data.getDoubleExtra("extraLon", -1);
                    double lat = data.getDoubleExtra("extraLat", -1);
                    product.setLongitude(lon);
                    product.setLatitude(lat);
                } catch (Exception e) {}
            }

        } else if (requestCode == 900) {

            if (resultCode == RESULT_OK) {
                try {
                    // Stores both returned prices as given and records that prices were edited,
                    // which changes what SetProductTask sends as rentPrice.
                    Price sellPrice = data.getParcelableExtra("extraSellPrice");
                    Price originalPrice = data.getParcelableExtra("extraOriginalPrice");
                    product.setSellPrice(sellPrice);
                    product.setOriginalPrice(originalPrice);
                    pricesChanged = true;
                } catch (Exception e) {}
            }

        } else if (requestCode == 1300) {

            if (resultCode == RESULT_OK) {
                try {
                    // The raw ArrayList from the parcel is stored as the shipping options list.
                    ArrayList list = data.getParcelableArrayListExtra("extraShippingOptions");
                    product.setShippingOptions(list);
                } catch (Exception e) {}
            }

        } else if (requestCode == 2000) {
            // The payment account now exists, so the pending upload click is replayed. It still
            // goes through the 1000 ms debounce in clickOnUploadButton and uses the completeness
            // computed by the previous updateUI.
            if (resultCode == RESULT_OK) {
                isPaymentAccountExists = 1;
                clickOnUploadButton();
            }
        }

        // Every result, including cancelled ones and unknown request codes, ends with a refresh.
        updateUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the camera URI and chosen slot are written; onCreate reads them back.
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
        outState.putInt("globalPicturePosition", globalPicturePosition);
    }

    @Override
    public void onBackPressed() {
        // Confirm only when something was entered and the server allowed upload; otherwise close
        // at once with a cancelled result.
        if (askBeforeFinish && canUploadFromServer) {
            askBeforeFinishDialog(Upload.this);
        } else {
            finishUpload(false);
        }
    }

    /**
     * Yes/no dialog using the fade-scale theme. Yes dismisses and finishes with a cancelled
     * result; cancel only dismisses.
     */
    public void askBeforeFinishDialog(Context context) {

        final Dialog dialog = new Dialog(context, R.style.Theme_Expand_Fade_Scale);
        dialog.setContentView(R.layout.yes_no_dialog_layout);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(getString(R.string.ask_before_finish_title));

        TextView body = (TextView) dialog.findViewById(R.id.text);
        body.setText(getString(R.string.ask_before_finish_text));

        Button yes = (Button) dialog.findViewById(R.id.yes);
        yes.setText(getString(R.string.yes));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishUpload(false);
            }
        });

        Button no = (Button) dialog.findViewById(R.id.no);
        no.setText(getString(R.string.cancel));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Permission states: 0 = denied, 1 = never ask again (app settings), 2 = granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // All three states start at 0, so a permission missing from the arrays counts as denied.
        // Each permission is first checked for rationale (state 0), then for being granted (2),
        // and otherwise counts as never ask again (1). The follow-up is chosen by
        // lastExpandHandlerCode, not by requestCode, and write storage is required only from API
        // 24.
        int cameraState = 0;
        int readStorageState = 0;
        int writeStorageState = 0;

        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Upload.this, p)) {
                // Permission was denied, but can be asked again
                Utilities.logCat("denied: " + p);
                if (p.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                    cameraState = 0;
                } else if (p.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    readStorageState = 0;
                } else if (p.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    writeStorageState = 0;
                }
            } else if (ActivityCompat.checkSelfPermission(Upload.this, p) == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted
                Utilities.logCat("allowed: " + p);
                if (p.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                    cameraState = 2;
                } else if (p.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    readStorageState = 2;
                } else if (p.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    writeStorageState = 2;
                }
            } else {
                // Permission was denied and won't be asked again via the system dialog
                Utilities.logCat("set to never ask again: " + p);
                if (p.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                    cameraState = 1;
                } else if (p.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    readStorageState = 1;
                } else if (p.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    writeStorageState = 1;
                }
            }
        }

        // Example for choice 3 on API 28: camera 2, read 2 and write 1 fail the first test, miss
        // the both-blocked, camera and read tests, and land on the write storage settings dialog.
        // A permission left at state 0 matches no branch, so nothing further happens until the
        // slot is tapped again.
        switch (lastExpandHandlerCode) {
            case 3:
                if (cameraState == 2 && readStorageState == 2 && (Build.VERSION.SDK_INT < 24 || writeStorageState == 2)) {
                    try {
                        if (Build.VERSION.SDK_INT < 24) {
                            // Below API 24 the camera gets a plain file URI; from 24 on a
                            // FileProvider content URI for the output file is used, since file
                            // URIs can no longer be passed to other apps in intents there.
                            fileUri = Uri.fromFile(PhotosUtilities.getOutputMediaFile(activity, String.valueOf(MySharedPreferences.getUserId(Upload.this)), 0));
                        } else {
                            fileUri = FileProvider.getUriForFile(activity, Utilities.getAuthority(), PhotosUtilities.getOutputMediaFile(activity, String.valueOf(MySharedPreferences.getUserId(Upload.this)), 0));
                        }
                        PhotosUtilities.openTakePhoto(activity, fileUri);
                    } catch (Exception e) {
                        Utilities.logCat("CODE_TAKE_PICTURE", e);
                    }
                } else if (cameraState == 1 && readStorageState == 1 && (Build.VERSION.SDK_INT < 24 || writeStorageState == 1)) {
                    // Every needed permission blocked for good gets one settings dialog covering
                    // camera and storage.
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_camera_and_read_external_storage), getString(R.string.app_settings), Upload.this);
                } else if (cameraState == 1) {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_camera), getString(R.string.app_settings), Upload.this);
                } else if (readStorageState == 1) {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_read_external_storage), getString(R.string.app_settings), Upload.this);
                } else if (Build.VERSION.SDK_INT >= 24 && writeStorageState == 1) {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_write_external_storage), getString(R.string.app_settings), Upload.this);
                }
                break;
            case 4:
                // Choice 4 needs read storage, plus write storage from API 24, and then opens the
                // gallery for lastPicturePosition.
                if (readStorageState == 2 && (Build.VERSION.SDK_INT < 24 || writeStorageState == 2)) {
                    try {
                        openSelectExistingPhoto(activity, 0, 0, lastPicturePosition);
                    } catch (Exception e) {}
                } else if (readStorageState == 1 && (Build.VERSION.SDK_INT < 24 || writeStorageState == 1)) {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_read_external_storage), getString(R.string.app_settings), Upload.this);
                } else if (readStorageState == 1) {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_read_external_storage), getString(R.string.app_settings), Upload.this);
                } else if (Build.VERSION.SDK_INT >= 24 && writeStorageState == 1) {
                    Utilities.showApplicationSettingsDialog(getString(R.string.permissions), getString(R.string.permission_write_external_storage), getString(R.string.app_settings), Upload.this);
                }
                break;
        }
    }


    /**
     * Receives the expand dialog's choice as a Bundle and dispatches it to the activity. It holds
     * the activity through a WeakReference, so a queued message does not keep the screen alive,
     * and it casts the referent to Upload, so it must only be built with an Upload.
     */
    private static class ExpandHandler extends Handler {

        private final WeakReference<Activity> activity;

        public ExpandHandler(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg != null) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    final Activity activity = this.activity.get();

                    // keyCode is the ExpandObject code set in onPictureClick: 3, 4, 28 or 5.
                    int code = bundle.getInt("keyCode", -1);
                    int id = bundle.getInt("keyID", -1); // will be picture position
                    switch (code) {
                        case 3:
                            ((Upload) activity).lastExpandHandlerCode = 3;
                            // Before API 23 permissions are granted at install, so the camera
                            // opens directly with a file URI; from 23 on the permissions are
                            // requested and onRequestPermissionsResult continues.
                            if (Build.VERSION.SDK_INT < 23) {
                                try {
                                    ((Upload) activity).fileUri = Uri.fromFile(PhotosUtilities.getOutputMediaFile(activity, String.valueOf(MySharedPreferences.getUserId(activity)), 0));
                                    PhotosUtilities.openTakePhoto(activity, ((Upload) activity).fileUri);
                                } catch (Exception e) {
                                    Utilities.logCat("CODE_TAKE_PICTURE", e);
                                }
                            } else {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }, 3);
                            }
                            break;
                        case 4:
                            ((Upload) activity).lastExpandHandlerCode = 4;
                            ((Upload) activity).lastPicturePosition = id;
                            // Same split as the camera choice: direct gallery launch before API
                            // 23, a permission request otherwise.
                            if (Build.VERSION.SDK_INT < 23) {
                                try {
                                    ((Upload) activity).openSelectExistingPhoto(activity, 0, 0, ((Upload) activity).lastPicturePosition);
                                } catch (Exception e) {}
                            } else {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }, 2);
                            }
                            break;
                        // View and delete act on the slot number directly and need no permissions.
                        case 28:
                            ((Upload) activity).viewPhotoWithPosition(id);
                            break;
                        case 5:
                            ((Upload) activity).deletePhotoAndShift(id);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * With a changed product, returns RESULT_OK with the mode and the saved product id and sends
     * the product update broadcast; otherwise returns RESULT_CANCELED with an empty intent.
     * finishAfterTransition lets the exit transition play where supported.
     */
    public void finishUpload(boolean hasProductChanged) {
        Intent intent = new Intent();
        if (hasProductChanged) {
            try {
                intent.putExtra("extraMode", mode);
                intent.putExtra("extraProductId", productId);
            } catch (Exception e) {}
            setResult(RESULT_OK, intent);
            Utilities.broadcast(Upload.this, "com.dalvenia.android.BROADCAST_PRODUCT_UPDATE");
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        ActivityCompat.finishAfterTransition(Upload.this);
    }

    /**
     * Asks the server whether this user may upload the given product, and whether a payment
     * account exists. Its productId field shadows the activity's field and holds the id passed at
     * launch.
     */
    public class CanUploadTask extends AsyncTask<Void, Void, Object[]> {

        private Context context = null;
        private long productId = -1;

        public CanUploadTask(Context context, long productId) {
            this.context = context;
            this.productId = productId;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Object[] doInBackground(Void... voids) {

            // Defaults in the same layout as the parsed array: status 0, no crouton, not allowed,
            // no payment account; they are returned when the call or parse throws.
            Object[] returnedListFromServer = new Object[] {0, null, false ,0};

            try {
                Map<String, String> map = new HashMap<>();
                // Sends userId and productId as a GET to canUpload and parses the reply into the
                // four-slot array.
                map.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                map.put("productId", String.valueOf(productId));
                String response = ServerUtilities.callServer("canUpload", "GET", map, context);
                returnedListFromServer = ParseUtilities.parseCanUpload(context, response);
            } catch (Exception e) {}

            return returnedListFromServer;
        }

        @Override
        protected void onPostExecute(Object[] objectArray) {

            // Index 0 is the status, 1 an optional crouton, 2 the allow flag and 3 the payment
            // account flag. Each read is guarded separately, so a bad value in one leaves its
            // field unchanged. A null or empty array, a non-success status or an unreadable status
            // goes to Utilities.serverException.
            if (objectArray != null && objectArray.length > 0) {
                try {
                    int status = ((Integer) objectArray[0]).intValue();
                    if (Utilities.checkServerException(context, status)==1) {
                        try {
                            canUploadFromServer = ((Boolean) objectArray[2]).booleanValue();
                        } catch (Exception e) {}
                        // The server's message is shown only when upload is refused.
                        if (!canUploadFromServer) {
                            try {
                                MiniCrouton crouton = (MiniCrouton) objectArray[1];
                                if (crouton != null) {
                                    Utilities.showCroutonAlert(Upload.this, crouton);
                                }
                            } catch (Exception e) {}
                        }
                        try {
                            isPaymentAccountExists = ((Integer) objectArray[3]).intValue();
                        } catch (Exception e) {}
                    } else {
                        Utilities.serverException(context, status);
                    }
                } catch (Exception e) {
                    Utilities.serverException(context, 0);
                }
            } else {
                Utilities.serverException(context, 0);
            }

            // Refreshes after each outcome above, so the enable state and button label reflect the
            // new flags even after an error.
            updateUI();
        }
    }

    /**
     * Sends the whole listing and its photos in one multipart request and, on success, finishes
     * the screen with the returned product id; a progress dialog covers the request.
     */
    public class SetProductTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context = null;

        public SetProductTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shown only if not already visible, so a second launch does not stack it.
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... voids) {

            Map<String, Object> resultMap = null;

            try {
                Map<String, Object> map = new HashMap<>();
                map.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));

                // id is included only when the product already has one other than -1.
                if (product.getId() != -1) {
                    map.put("id", product.getId());
                }

                map.put("description", product.getDescription());
                map.put("title", product.getTitle());

                // Before each price is added, its currency loses sign, media and description, so
                // those fields are not part of what is sent.
                if (product.getSellPrice() != null) {
                    Currency currency = product.getSellPrice().getCurrencyObject();
                    if (currency != null) {
                        currency.setSign(null);
                        currency.setMedia(null);
                        currency.setDescription(null);
                        product.getSellPrice().setCurrencyObject(currency);
                    }
                    map.put("sellPrice", product.getSellPrice());
                }

                // After an edit in the price screen, a newly constructed Price goes as rentPrice,
                // and only when that new Price has a currency object. Without an edit, the
                // product's own rent price is sent as stored.
                if (pricesChanged) {
                    Price emptyPrice = new Price();
                    if (emptyPrice.getCurrencyObject() != null) {
                        Currency currency = emptyPrice.getCurrencyObject();
                        if (currency != null) {
                            currency.setSign(null);
                            currency.setMedia(null);
                            currency.setDescription(null);
                            emptyPrice.setCurrencyObject(currency);
                        }
                        map.put("rentPrice", emptyPrice);
                    }
                } else {
                    if (product.getRentPrice() != null) {
                        Currency currency = product.getRentPrice().getCurrencyObject();
                        if (currency != null) {
                            currency.setSign(null);
                            currency.setMedia(null);
                            currency.setDescription(null);
                            product.getRentPrice().setCurrencyObject(currency);
                        }
                        map.put("rentPrice", product.getRentPrice());
                    }
                }

                if (product.getOriginalPrice() != null) {
                    Currency currency = product.getOriginalPrice().getCurrencyObject();
                    if (currency != null) {
                        currency.setSign(null);
                        currency.setMedia(null);
                        currency.setDescription(null);
                        product.getOriginalPrice().setCurrencyObject(currency);
                    }
                    map.put("originalPrice", product.getOriginalPrice());
                }

                // Coordinates are wrapped in a Location; size, category, condition and type go as
                // strings.
                Location location = new Location();
                location.setLatitude(product.getLatitude());
                location.setLongitude(product.getLongitude());
                map.put("location", location);
                map.put("size", String.valueOf(product.getSize()));
                map.put("category", String.valueOf(product.getCategory()));
                map.put("condition", String.valueOf(product.getCondition()));
                map.put("type", String.valueOf(product.getType()));
                // Colors go as an int array unboxed from the Integer list and are omitted when
                // there are none.
                ArrayList<Integer> list = product.getColors();
                if (list != null && list.size() > 0) {
                    int [] array = new int[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        array[i] = list.get(i);
                    }
                    map.put("colors", array);
                }
                map.put("shippingOptions", product.getShippingOptions());
                Hashtag hashtag = product.getBrandHashtag();
                // Only a valid brand hashtag is sent, rebuilt from its id and name alone.
                if (Hashtag.isValid(hashtag)) {
                    map.put("brandHashtag", new Hashtag(hashtag.getId(), hashtag.getName()));
                }

                // photoPathArray is sorted in place with PhotoPath.COMPARATOR before sending, so
                // the upload order follows that comparator rather than the order photos were
                // added.
                Collections.sort(photoPathArray, PhotoPath.COMPARATOR);

                // Any exception while building the request or calling the server leaves resultMap
                // null, which onPostExecute reports as a server error.
                String response = ServerUtilities.callServerSSLMultipart("setProduct", map, photoPathArray, context);
                resultMap = ParseUtilities.parseSetProduct(context, response);
            } catch (Exception e) {}

            return resultMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> resultMap) {

            // Dismissed first, so the dialog goes away on success and failure alike.
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            int status = 0;
            if (resultMap != null && resultMap.size() > 0) {
                try {
                    // status stays 0 when the map lacks it or holds a non-Integer, and that 0 is
                    // then passed through checkServerException.
                    status = ((Integer) resultMap.get("status")).intValue();
                } catch (Exception e) {}
                if (Utilities.checkServerException(context, status)==1) {
                    // Logs a different analytics event for new and edited listings.
                    if (mode == 0) {
                        AnalyticsUtilities.logEvent(context, "New Item Uploaded");
                    } else {
                        AnalyticsUtilities.logEvent(context, "Edit Item Successful");
                    }
                    try {
                        // A missing or non-Long productId leaves the previous value, -1 unless set
                        // earlier, in the result extras.
                        productId = (Long) resultMap.get("productId");
                    } catch (Exception e) {}
                    finishUpload(true);
                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels Crouton alerts queued or showing, so none try to appear after this activity is
        // gone.
        super.onDestroy();
        try {
            Crouton.cancelAllCroutons();
        } catch (Exception e) {}
    }
}
