/*
 * Shows a product's three shipping rows (meet in person, internal shipping and international
 * shipping), each drawn either active or inactive. Active means the primary color with a check
 * icon or a price; inactive means light gray with a cross. onCreate reads the product from the
 * launching intent, binds the views of all three rows, paints every row inactive, and then walks
 * the product's shipping options, repainting each valid one through updateShippingOptionView. The
 * row views are fields shared between onCreate and that method, so they must be bound before it
 * runs. Leaving by the header back control or the back key goes through finishViewShippingOptions,
 * which plays the exit transition.
 */
package com.dalvenia.android.shippingoptions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;

public class ViewShippingOptions extends Activity {

    private Activity activity = this;
    private Product product = null;

    private RelativeLayout backLayout;
    private ImageView backButton;

    private ImageView meetInPersonIV, meetInPersonIndicator;
    private TextView meetInPersonTitle, meetInPersonSubTitle;

    private ImageView internalShippingIV, internalShippingIndicator;
    private TextView internalShippingTitle, internalShippingSubTitle, internalShippingPrice;

    private ImageView internationalShippingIV, internationalShippingIndicator;
    private TextView internationalShippingTitle, internationalShippingSubTitle, internationalShippingPrice;

    /**
     * Requests content transitions and sets a slide from the right as the enter transition, with
     * no reenter transition. It must run before setContentView, because Android rejects
     * requestFeature once content has been added. Any exception is swallowed, so on failure the
     * screen opens without the animation; below Lollipop nothing is done.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide transition = Utilities.getSlideForActivity(Gravity.RIGHT);
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(transition);
                getWindow().setReenterTransition(null);
            } catch (final Exception e) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the base context's resources
        // before the layout is inflated, so the layout and the getString calls below resolve
        // against it.
        Context wrapperContext = getBaseContext();
        Configuration conf = Utilities.getConfig(ViewShippingOptions.this);
        wrapperContext.getResources().updateConfiguration(conf, wrapperContext.getResources().getDisplayMetrics());

        setupWindowAnimations();

        setContentView(R.layout.view_shipping_options_layout);
        Utilities.handleWindow(activity, this.getWindow());

        // The product arrives as a parcelable under "extraProduct". Missing extras, a missing
        // product or an id of -1 close the screen. finish() does not leave onCreate, so the view
        // binding below still runs, and the later product null check keeps the option loop from
        // running without a product.
        if (getIntent().getExtras() != null) {
            product = getIntent().getParcelableExtra("extraProduct");
            if(product == null || product.getId() == -1){
                finish();
            }
        } else {
            finish();
        }

        // Header
        View headerView = (View) findViewById(R.id.barHeaderLayout);
        TextView title = (TextView) headerView.findViewById(R.id.title);
        title.setText(getString(R.string.shipping_options));
        TextView subTitle = (TextView) headerView.findViewById(R.id.subTitle);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(getString(R.string.view_shipping_options_expand));
        // The back arrow is tinted with the primary color by redrawing the white drawable through
        // IconColorChanger.
        backButton = (ImageView) headerView.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
        backLayout = (RelativeLayout) headerView.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishViewShippingOptions();
            }
        });
        // Header End

        // Meet In Person
        meetInPersonIV = (ImageView)findViewById(R.id.meetInPersonIV);
        meetInPersonIndicator = (ImageView)findViewById(R.id.meetInPersonIndicator);
        meetInPersonTitle = (TextView)findViewById(R.id.meetInPersonTitle);
        meetInPersonSubTitle = (TextView)findViewById(R.id.meetInPersonSubTitle);
        // Each row is first painted inactive, so any type the product does not offer stays gray
        // with a cross; the loop further down only repaints types the product lists.
        ShippingOption shippingOption = new ShippingOption(ShippingOption.TYPE_MEET_IN_PERSON);
        updateShippingOptionView(ViewShippingOptions.this, shippingOption, false);
        // Meet In Person End

        // Internal Shipping
        internalShippingIV = (ImageView)findViewById(R.id.internalShippingIV);
        internalShippingIndicator = (ImageView)findViewById(R.id.internalShippingIndicator);
        internalShippingTitle = (TextView)findViewById(R.id.internalShippingTitle);
        internalShippingSubTitle = (TextView)findViewById(R.id.internalShippingSubTitle);
        internalShippingPrice = (TextView)findViewById(R.id.internalShippingPrice);
        shippingOption = new ShippingOption(ShippingOption.TYPE_INTERNAL_SHIPPING);
        updateShippingOptionView(ViewShippingOptions.this, shippingOption, false);
        // Internal Shipping End

        // International Shipping
        internationalShippingIV = (ImageView)findViewById(R.id.internationalShippingIV);
        internationalShippingIndicator = (ImageView)findViewById(R.id.internationalShippingIndicator);
        internationalShippingTitle = (TextView)findViewById(R.id.internationalShippingTitle);
        internationalShippingSubTitle = (TextView)findViewById(R.id.internationalShippingSubTitle);
        internationalShippingPrice = (TextView)findViewById(R.id.internationalShippingPrice);
        shippingOption = new ShippingOption(ShippingOption.TYPE_INTERNATIONAL_SHIPPING);
        updateShippingOptionView(ViewShippingOptions.this, shippingOption, false);
        // International Shipping End

        if(product != null){
            ArrayList<ShippingOption> shippingOptions = product.getShippingOptions();
            if(shippingOptions != null && shippingOptions.size() > 0){
                for(int i = 0; i < shippingOptions.size(); i++){
                    ShippingOption option = shippingOptions.get(i);
                    if(option != null && option.getType() != -1){
                        // Meet in person needs no price
                        if(option.getType() == ShippingOption.TYPE_MEET_IN_PERSON){
                            updateShippingOptionView(ViewShippingOptions.this, option, true);
                        } else {
                            // A shipping row becomes active only with a non-null price whose
                            // amount is not -1, which is what lets updateShippingOptionView read
                            // the price without its own null check. For example, an internal
                            // option with amount 0 is active and shows the free label, while
                            // amount -1 stays inactive.
                            Price price = option.getPrice();
                            if(price != null && price.getAmount() != -1){
                                updateShippingOptionView(ViewShippingOptions.this, option, true);
                            } else {
                                updateShippingOptionView(ViewShippingOptions.this, option, false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Repaints one row according to the option's type, using the primary color when isActive is
     * true and medium light gray otherwise. For the shipping types an active call reads
     * shippingOption.getPrice().getAmount(), so callers must pass true only when the price is
     * non-null. Types other than the three constants match no case and change nothing.
     */
    public void updateShippingOptionView(Context context, ShippingOption shippingOption, boolean isActive){
        Resources resources = context.getResources();
        int colorId = isActive ? R.color.color_primary : R.color.medium_light_gray;
        // 0: meet in person, 1: internal shipping, 2: international shipping
        switch (shippingOption.getType()){
            case ShippingOption.TYPE_MEET_IN_PERSON:
                meetInPersonIV.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(colorId), this, R.drawable.meet_in_person_hollow_white)));
                // This row has no price, so its indicator switches between a check icon when
                // active and a cross when inactive, both in the row color.
                meetInPersonIndicator.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(colorId), this, isActive?R.drawable.v_hollow_white:R.drawable.x_hollow_no_trim_white)));
                meetInPersonTitle.setTextColor(resources.getColor(colorId));
                meetInPersonSubTitle.setTextColor(resources.getColor(colorId));
                break;
            case ShippingOption.TYPE_INTERNAL_SHIPPING:
                internalShippingIV.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(colorId), this, R.drawable.internal_shipping_hollow_white)));
                // When active, the cross is hidden and the price shown in its place; an amount of
                // exactly 0 shows the localized free text instead of a formatted price. When
                // inactive, the cross is shown and the price hidden. Each call sets both views, so
                // a row can move either way.
                if(isActive){
                    internalShippingIndicator.setVisibility(View.GONE);
                    internalShippingPrice.setVisibility(View.VISIBLE);
                    if(shippingOption.getPrice().getAmount() == 0){
                        internalShippingPrice.setText(getString(R.string.free));
                    } else {
                        internalShippingPrice.setText(Utilities.getPriceView(context, shippingOption.getPrice(), null));
                    }
                } else {
                    internalShippingIndicator.setVisibility(View.VISIBLE);
                    internalShippingIndicator.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(colorId), this, R.drawable.x_hollow_no_trim_white)));
                    internalShippingPrice.setVisibility(View.GONE);
                }
                internalShippingTitle.setTextColor(resources.getColor(colorId));
                internalShippingSubTitle.setTextColor(resources.getColor(colorId));
                break;
            case ShippingOption.TYPE_INTERNATIONAL_SHIPPING:
                internationalShippingIV.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(colorId), this, R.drawable.international_shipping_hollow_white)));
                // Same rule as the internal row: active hides the cross and shows the price, or
                // the free text for an amount of 0; inactive shows the cross and hides the price.
                if(isActive){
                    internationalShippingIndicator.setVisibility(View.GONE);
                    internationalShippingPrice.setVisibility(View.VISIBLE);
                    if(shippingOption.getPrice().getAmount() == 0){
                        internationalShippingPrice.setText(getString(R.string.free));
                    } else {
                        internationalShippingPrice.setText(Utilities.getPriceView(context, shippingOption.getPrice(), null));
                    }
                } else {
                    internationalShippingIndicator.setVisibility(View.VISIBLE);
                    internationalShippingIndicator.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(getResources().getColor(colorId), this, R.drawable.x_hollow_no_trim_white)));
                    internationalShippingPrice.setVisibility(View.GONE);
                }
                internationalShippingTitle.setTextColor(resources.getColor(colorId));
                internationalShippingSubTitle.setTextColor(resources.getColor(colorId));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishViewShippingOptions();
    }

    /**
     * ActivityCompat.finishAfterTransition plays the window's exit transition on Lollipop and
     * above and falls back to a plain finish on older versions.
     */
    public void finishViewShippingOptions(){
        ActivityCompat.finishAfterTransition(this);
    }
}
