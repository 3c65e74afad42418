/*
 * Lets the user pick one size and one condition for an item, and returns both to the caller as an
 * activity result. Starting values arrive in the extraSize and extraCondition extras, with -1
 * meaning nothing is chosen. onCreate builds the header, three condition rows and a size list fed
 * by SizeAdapter, then updateUI draws the starting state. The fields size and condition hold the
 * current choice: updateSize and updateCondition each set one of them, redraw their part and call
 * updateSave, which greys out the save button until both are set. Save finishes only when neither
 * value is -1; otherwise a short alert says what is missing.
 */
package com.dalvenia.android.sizes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.Size;
import com.dalvenia.android.ui.IconColorChanger;

import java.util.ArrayList;
import java.util.TreeSet;

public class SizeAndCondition extends Activity implements SizeAdapter.SizeAdapterCallBack {

    private Activity activity = this;
    private Context context = this;
    private ImageView backButton;
    private TextView screenTitle;
    private TextView save;
    private RelativeLayout backLayout;
    /**
     * The chosen condition code: 0 for the with-tag row, 1 for the like-new row and 2 for the used
     * row, as set by the rows' click handlers. It is -1 while none is chosen.
     */
    private int condition = -1;
    /**
     * The id of the chosen Size, or -1 while none is chosen.
     */
    private int size  = -1;
    private RelativeLayout withTagLayout;
    private RelativeLayout likeNewLayout;
    private RelativeLayout usedLayout;
    private ImageView withTagCheckbox;
    private ImageView likeNewCheckbox;
    private ImageView usedCheckbox;
    private Resources res;
    private SizeAdapter sizeAdapter = null;

    /**
     * Window features must be requested before content is set, which is why onCreate calls this
     * ahead of setContentView. On SDK levels below Lollipop it does nothing.
     */
    private void setupWindowAnimations() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.RIGHT);

                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(slide);
                getWindow().setReenterTransition(null);
            } catch (Exception err) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configuration from Utilities.getConfig to the base context's resources
        // before any layout is inflated, so the views created below are built with it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), getBaseContext().getResources().getDisplayMetrics());
        setupWindowAnimations();
        setContentView(R.layout.size_and_condition_layout);
        Utilities.handleWindow(activity,getWindow());
        View barHeaderLayout = findViewById(R.id.barHeaderLayout);
        ((TextView) barHeaderLayout.findViewById(R.id.title)).setText(getString(R.string.how_new_is_your_item));
        backButton = (ImageView) barHeaderLayout.findViewById(R.id.backButton);
        backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this,
                IconColorChanger.getBitmapByColor(getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
        backLayout = (RelativeLayout) barHeaderLayout.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        save = (TextView) barHeaderLayout.findViewById(R.id.barButton);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are four outcomes. If both values are set, the screen finishes. If both
                // are missing, only the size is missing, or only the condition is missing, each
                // case shows its own message. For example, size 7 with condition -1 shows
                // choose_a_condition.
                if ((size != -1) && (condition != -1)) {
                    finishSizeAndCondition();
                } else if ((size == -1) && (condition == -1)) {
                    inputNotCompletedCrouton(activity,getString(R.string.sac_one_or_more_details_are_missing));
                } else if (size == -1) {
                    inputNotCompletedCrouton(activity,getString(R.string.choose_a_size));
                } else {
                    inputNotCompletedCrouton(activity,getString(R.string.choose_a_condition));
                }
            }
        });
        try {
            Bundle extras = getIntent().getExtras();
            // Both extras must be present for either to be read. If only one is present, both
            // values stay -1.
            if ((extras != null) && extras.containsKey("extraCondition") && extras.containsKey("extraSize")) {
                condition = getIntent().getIntExtra("extraCondition", -1);
                size = getIntent().getIntExtra("extraSize", -1);
            }
        } catch (Exception err) {

        }

        res = getResources();
        withTagCheckbox = (ImageView) findViewById(R.id.withTagCheckbox);
        likeNewCheckbox = (ImageView) findViewById(R.id.likeNewCheckbox);
        usedCheckbox = (ImageView) findViewById(R.id.usedCheckbox);

        // Tapping anywhere on a row selects that row's condition code. Tapping the chosen row
        // again keeps it chosen, because there is no toggle off.
        withTagLayout = (RelativeLayout) findViewById(R.id.withTagLayout);
        withTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCondition(context,0);
            }
        });
        likeNewLayout = (RelativeLayout) findViewById(R.id.likeNewLayout);
        likeNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCondition(context,1);
            }
        });
        usedLayout = (RelativeLayout) findViewById(R.id.usedLayout);
        usedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCondition(context,2);
            }
        });

        RecyclerView sizeRecyclerView = (RecyclerView) findViewById(R.id.sizeRecyclerView);
        sizeRecyclerView.setHasFixedSize(false);
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        sizeRecyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        sizeRecyclerView.setNestedScrollingEnabled(true);

        // The entries of Dalvenia.sizeData, followed by those of Dalvenia.sizeShoesData, are
        // copied into a new list, so adapter positions run through the first list and then the
        // second.
        ArrayList<Size> sizes = new ArrayList<>();
        sizes.addAll(Dalvenia.sizeData);
        sizes.addAll(Dalvenia.sizeShoesData);
        sizeAdapter = new SizeAdapter(this, sizes, this);
        sizeAdapter.setStyle(SizeAdapter.STYLE_FULL);
        sizeRecyclerView.setAdapter(sizeAdapter);

        // This must run after the adapter exists, because updateSize works on sizeAdapter. It
        // draws the starting selection, the checkboxes and the save colour.
        updateUI(context,size,condition);
    }

    /**
     * Shows the message as a MiniCrouton with the default duration. Any exception while showing it
     * is caught and the alert is skipped.
     */
    public void inputNotCompletedCrouton(Activity activity, String message) {
        try {
            MiniCrouton miniCrouton = new MiniCrouton();
            miniCrouton.setDuration(MiniCrouton.DURATION_DEFAULT);
            miniCrouton.setText(message);
            Utilities.showCroutonAlert(activity, miniCrouton);
        } catch (Exception err) {

        }
    }

    public void updateUI(Context context, int size, int condition) {
        updateSize(size);
        updateCondition(context,condition);
        updateSave();
    }

    @Override
    public void onSizeClick(int size) {
         updateSize(size);
    }

    /**
     * Uses a colour state list when both choices are made, so the text colour can follow the
     * button's state, and a fixed light grey otherwise. The click handler stays attached in both
     * cases.
     */
    public void updateSave() {
        if ((size != -1) && (condition != -1)) {
            save.setTextColor(getResources().getColorStateList(R.drawable.color_primary_and_transparent));
        } else {
            save.setTextColor(getResources().getColor(R.color.light_gray));
        }
    }

    /**
     * Builds a one-element set so only a single size can show as selected, then notifies the whole
     * adapter so every row rebinds. Trace: updateSize(7) stores 7 and sets {7}, and the row with
     * id 7 is redrawn with the full "on" background and white text. If sizeAdapter is still null,
     * the exception is caught and updateSave is skipped, although the size field has already been
     * stored.
     */
    public void updateSize(int size) {
        try {
            this.size = size;
            TreeSet<Integer> sizes = new TreeSet<>();
            sizes.add(size);
            sizeAdapter.setSizes(sizes);
            sizeAdapter.notifyDataSetChanged();

            updateSave();
        } catch (Exception err) {

        }
    }

    public void updateCondition(Context context,int condition) {
        // All three checkboxes are first reset to the off image, so the switch only has to turn
        // one on. A code outside 0 to 2, such as -1, leaves all three off.
        withTagCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor
                (res.getColor(R.color.color_primary), context, R.drawable.checkbox_off_hollow_white));
        likeNewCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor
                (res.getColor(R.color.color_primary), context, R.drawable.checkbox_off_hollow_white));
        usedCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor
                (res.getColor(R.color.color_primary), context, R.drawable.checkbox_off_hollow_white));

        switch (condition) {
            case 2: {
                usedCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor
                        (res.getColor(R.color.color_primary), context, R.drawable.checkbox_on_full_white));
            }
            break;
            case 1: {
                likeNewCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor
                        (res.getColor(R.color.color_primary), context, R.drawable.checkbox_on_full_white));
            }
            break;
            case 0: {
                withTagCheckbox.setImageBitmap(IconColorChanger.getBitmapByColor
                        (res.getColor(R.color.color_primary), context, R.drawable.checkbox_on_full_white));
            }
            break;
        }

        // The code is stored after drawing, and it is stored even when it matched no row.
        this.condition = condition;

        updateSave();
    }

    /**
     * Returns the choice with RESULT_OK under the same extra keys used to start this screen.
     * finishAfterTransition plays the return transition where the platform supports it.
     */
    public void finishSizeAndCondition() {
        Intent data = new Intent();
        data.putExtra("extraSize", size);
        data.putExtra("extraCondition", condition);
        setResult(RESULT_OK, data);
        ActivityCompat.finishAfterTransition(this);
    }
}
