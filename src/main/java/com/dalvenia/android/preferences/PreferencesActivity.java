/*
 * Shows a screen where the user picks search preferences and saves them to the server: categories,
 * a price range, sizes, item conditions, colors, and sell or rent. onCreate wires each control and
 * starts two background loads, one for categories and one for colors; each reuses the Dalvenia
 * cache or calls the server, and the one that finishes second applies the Preferences from the
 * launching intent through updateUIByPreferences. The chosen values live in activity fields and
 * adapters. SetPreferencesTask reads them all back, posts them to setPreferences and, on success,
 * returns the same values as a Preferences extra with RESULT_OK. Back and the close control return
 * RESULT_CANCELED, while a failed save keeps the screen open and reports the server status.
 */
package com.dalvenia.android.preferences;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edmodo.rangebar.RangeBar;
import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.categories.CategoryAdapterRecyclerView;
import com.dalvenia.android.colors.ColorAdapter;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.hashtags.HashtagUtilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Category;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.MyColor;
import com.dalvenia.android.objects.Size;
import com.dalvenia.android.sizes.SizeAdapter;
import com.dalvenia.android.ui.IconColorChanger;
import com.dalvenia.android.ui.MyProgressDialog;
import com.dalvenia.android.ui.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Implements SizeAdapter.SizeAdapterCallBack so the size list can report taps to onSizeClick,
 * which toggles the tapped size in the sizes set.
 */
public class PreferencesActivity extends Activity implements SizeAdapter.SizeAdapterCallBack {

    /**
     * Aliases of this, used inside anonymous listeners and tasks, where a bare this would mean the
     * listener or task rather than the activity.
     */
    private Activity activity = this;
    private Context context = this;

    private TimeInterpolator interpolator = new LinearInterpolator();

    private ScrollView scrollView = null;

    private RecyclerView categoryRecyclerView = null;
    private ArrayList<Category> categoryData = null;
    private CategoryAdapterRecyclerView categoryAdapterRecyclerView = null;

    /**
     * Starts empty and is handed to updateBrands in onCreate; with an empty map that method shows
     * the all-brands subtitle.
     */
    private HashMap<Long, Hashtag> brands = null;

    private RecyclerView sizeRecyclerView = null;
    private SizeAdapter sizeAdapter = null;

    private ImageView withTagCheckbox = null;
    private ImageView likeNewCheckbox = null;
    private ImageView usedCheckbox = null;

    /**
     * Number of colors shown in the always-visible first list. GetColorsTask puts colors at
     * indices 0 to MIN_COLORS - 1 there and the rest in the collapsible second list, so 8 colors
     * split into 3 and 5.
     */
    public static final int MIN_COLORS = 3;
    private ListView firstColorListView = null;
    private ColorAdapter firstColorAdapter = null;

    private ListView secondColorListView = null;
    private ColorAdapter secondColorAdapter = null;
    private RelativeLayout secondColorListViewLayout = null;

    public TextView seeAllColors = null;

    private RangeBar priceRangeBar = null;
    private TextView priceRange = null;

    private ImageView sellCheckbox = null;
    private ImageView rentCheckbox = null;

    private Button findProduct = null;

    private TextView brandsSubTitle = null;

    private RelativeLayout brandsLayout = null;
    private RelativeLayout withTagLayout = null;
    private RelativeLayout likeNewLayout = null;
    private RelativeLayout usedLayout = null;

    private RelativeLayout sellLayout = null;
    private RelativeLayout rentLayout = null;

    private Resources res = null;

    /**
     * Set by the categories and colors tasks when they finish. decideToLaunchGetPreferencesTask
     * applies the incoming preferences only once both are true, so selections are applied after
     * the lists they refer to have been filled.
     */
    private boolean getCategoriesCalled = false;
    private boolean getColorsCalled = false;

    /**
     * Selected size values, kept sorted and free of duplicates by the TreeSet. onSizeClick toggles
     * entries, updateSizes merges in or clears, and SetPreferencesTask sends this set as it
     * stands.
     */
    private TreeSet<Integer> sizes = new TreeSet<Integer>();
    /**
     * Condition checkboxes. The codes 0, 1 and 2 used by updateCondition, updateConditions and
     * SetPreferencesTask stand for withTag, likeNew and used, in that order.
     */
    private boolean withTag = false;
    private boolean likeNew = false;
    private boolean used = false;

    /**
     * Sell and rent checkboxes, sent to the server as 1 for true and 0 for false.
     */
    private boolean rent = false;
    private boolean sell = false;

    private ArrayList<MyColor> firstColorData = null;
    private ArrayList<MyColor> secondColorData = null;
    /**
     * Ids of selected colors across both color lists. clickOnColor toggles ids, updateColors adds
     * or clears them, and SetPreferencesTask copies them into a new set before sending.
     */
    private TreeSet<Integer> selectedColorsIds = null;
    private ExpandableLayout colorExpandable = null;

    private boolean addAllColors = true;

    /**
     * Time in milliseconds of the last accepted tap on findProduct; taps within one second of it
     * are dropped.
     */
    private long lastClickTime = 0;
    /**
     * Shared by every SetPreferencesTask run: shown in onPreExecute when not already showing,
     * dismissed in onPostExecute.
     */
    private MyProgressDialog myProgressDialog = null;

    /**
     * Preferences taken from the launching intent under extraPreferences. It may stay null, and
     * updateUIByPreferences then falls back to a new Preferences.
     */
    private Preferences preferences = null;

    /**
     * On Lollipop and later, requests content transitions and sets a slide-from-bottom enter
     * transition with no reenter transition. It runs before setContentView because
     * Window.requestFeature has to be called before content is added. Any exception is swallowed,
     * so the screen then opens without the animation.
     */
    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Slide slide = Utilities.getSlideForActivity(Gravity.BOTTOM);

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
        // Applies the Configuration from Utilities.getConfig to the base context's resources
        // before the layout is inflated, so strings and resources loaded afterwards resolve
        // against it.
        getBaseContext().getResources().updateConfiguration(Utilities.getConfig(PreferencesActivity.this), getBaseContext().getResources().getDisplayMetrics());

        setupWindowAnimations();
        setContentView(R.layout.preferences_layout);

        Utilities.handleWindow(activity, getWindow());

        // Reads the incoming preferences only when the intent carries extras. They are applied
        // later, once both list loads have finished, not here.
        if (getIntent().getExtras() != null) {
            preferences = getIntent().getParcelableExtra("extraPreferences");
        }

        res = getResources();

        myProgressDialog = new MyProgressDialog(PreferencesActivity.this, false);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        View barHeaderLayout = (View) findViewById(R.id.barHeaderLayout);
        TextView barButton = (TextView) barHeaderLayout.findViewById(R.id.barButton);
        barButton.setVisibility(View.VISIBLE);
        barButton.setText(getString(R.string.reset));

        // Reset first redraws every control from a new Preferences and then saves. The order
        // matters: SetPreferencesTask reads the controls' current state, so the reset values are
        // what gets posted and returned.
        barButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateUIByPreferences(context, null);
                    launchSetPreferencesTask(context);
                }
            }
        );

        backButton = (ImageView) barHeaderLayout.findViewById(R.id.backButton);
        // Tints the white close icon with color_primary before using it as the button background.
        backButton.setBackground(
            IconColorChanger.convertBitmapToDrawable(
                PreferencesActivity.this,
                IconColorChanger.getBitmapByColor(
                    getResources().getColor(R.color.color_primary),
                    PreferencesActivity.this,
                    R.drawable.x_hollow_white
                )
            )
        );

        backLayout = (RelativeLayout) barHeaderLayout.findViewById(R.id.backLayout);
        backLayout.setVisibility(View.VISIBLE);
        // The close control finishes with RESULT_CANCELED and no preferences, the same as the
        // system back button.
        backLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishPreferencesActivity(false, null);
                }
            }
        );

        RelativeLayout bottomLayout = (RelativeLayout) barHeaderLayout.findViewById(R.id.bottomLayout);
        bottomLayout.setVisibility(View.GONE);

        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        categoryRecyclerView.setHasFixedSize(false);
        // A grid with one row laid out horizontally, so categories form a single
        // sideways-scrolling strip; the size list below uses the same setup.
        GridLayoutManager categoryManager = new GridLayoutManager(PreferencesActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(categoryManager);
        categoryRecyclerView.setNestedScrollingEnabled(false);

        // The adapter is given this list instance, and GetCategoriesTask later clears and refills
        // the same list before notifying the adapter.
        categoryData = new ArrayList<Category>();
        categoryAdapterRecyclerView = new CategoryAdapterRecyclerView(PreferencesActivity.this, categoryData);
        categoryRecyclerView.setAdapter(categoryAdapterRecyclerView);

        categoryProgressWheel = (ProgressWheel) findViewById(R.id.categoryProgressWheel);

        brands = new HashMap<Long, Hashtag>();

        // The brands row is hidden here, but its click handler is still attached and opens the
        // hashtag screen through HashtagUtilities.
        brandsLayout = (RelativeLayout) findViewById(R.id.brandsLayout);
        brandsLayout.setVisibility(View.GONE);
        brandsLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashtagUtilities.openHashtags(activity, 2);
                }
            }
        );

        ImageView brandRightArrow = (ImageView) findViewById(R.id.brandRightArrow);
        brandRightArrow.setImageBitmap(
            IconColorChanger.getBitmapByColor(
                res.getColor(R.color.medium_light_gray),
                context,
                R.drawable.arrow_right_full_white
            )
        );

        brandsSubTitle = (TextView) findViewById(R.id.brandsSubTitle);
        updateBrands(brands);

        priceRange = (TextView) findViewById(R.id.priceRange);

        priceRangeBar = (RangeBar) findViewById(R.id.priceRangeBar);
        // The listener reads priceRangeTickCount, multiplying, minPrice and maxPrice when the
        // change happens, so it formats with the values last set by updatePrices, or with the
        // field defaults until that has run.
        priceRangeBar.setOnRangeBarChangeListener(
            new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                    updatePriceText(
                        leftThumbIndex,
                        rightThumbIndex,
                        priceRangeTickCount,
                        multiplying,
                        minPrice,
                        maxPrice
                    );
                }
            }
        );

        priceRangeBar.setThumbImageNormal(R.drawable.thumb);
        priceRangeBar.setThumbImagePressed(R.drawable.thumb);
        priceRangeBar.setThumbColorNormal(Color.WHITE);
        priceRangeBar.setThumbColorPressed(Color.WHITE);
        priceRangeBar.setThumbRadius(-1);
        priceRangeBar.setBarWeight(10);
        priceRangeBar.setConnectingLineWeight(5);
        priceRangeBar.setTickHeight(0);
        priceRangeBar.setBarColor(getResources().getColor(R.color.medium_light_gray));
        priceRangeBar.setConnectingLineColor(getResources().getColor(R.color.color_tertiary));

        sizeRecyclerView = (RecyclerView) findViewById(R.id.sizeRecyclerView);
        sizeRecyclerView.setHasFixedSize(false);
        GridLayoutManager manager = new GridLayoutManager(PreferencesActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
        sizeRecyclerView.setLayoutManager(manager);
        sizeRecyclerView.setNestedScrollingEnabled(false);

        ArrayList<Size> sizeData = new ArrayList<Size>();
        // Entries of Dalvenia.sizeShoesData follow those of Dalvenia.sizeData in one row.
        sizeData.addAll(Dalvenia.sizeData);
        sizeData.addAll(Dalvenia.sizeShoesData);

        // The adapter reports size taps back through this activity's onSizeClick.
        sizeAdapter = new SizeAdapter(PreferencesActivity.this, sizeData, this);
        sizeAdapter.setStyle(SizeAdapter.STYLE_FULL);
        sizeRecyclerView.setAdapter(sizeAdapter);

        withTagCheckbox = (ImageView) findViewById(R.id.withTagCheckbox);
        likeNewCheckbox = (ImageView) findViewById(R.id.likeNewCheckbox);
        usedCheckbox = (ImageView) findViewById(R.id.usedCheckbox);

        withTagLayout = (RelativeLayout) findViewById(R.id.withTagLayout);
        withTagLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    withTag = !withTag;
                    updateCondition(context, 0);
                }
            }
        );

        // Draws the initial unchecked state, since withTag starts false; likeNew and used get the
        // same call below.
        updateCondition(context, 0);

        likeNewLayout = (RelativeLayout) findViewById(R.id.likeNewLayout);
        likeNewLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    likeNew = !likeNew;
                    updateCondition(context, 1);
                }
            }
        );

        updateCondition(context, 1);

        usedLayout = (RelativeLayout) findViewById(R.id.usedLayout);
        usedLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    used = !used;
                    updateCondition(context, 2);
                }
            }
        );

        updateCondition(context, 2);

        RelativeLayout colorLayout = (RelativeLayout) findViewById(R.id.colorLayout);

        // The selection set exists before either color list is filled, so clickOnColor and
        // isColorSelected have a set to work on as soon as rows appear.
        selectedColorsIds = new TreeSet<Integer>();
        selectedColorsIds.clear();

        firstColorListView = (ListView) findViewById(R.id.firstColorListView);
        firstColorData = new ArrayList<MyColor>();
        firstColorAdapter = new ColorAdapter(PreferencesActivity.this, firstColorData, ColorAdapter.CREATED_AT_PREFERENCES);

        // Both color lists send a tapped row to clickOnColor. If the cast or lookup throws, the
        // exception is swallowed and the tap is ignored.
        firstColorListView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        MyColor myColor = (MyColor) parent.getItemAtPosition(position);
                        clickOnColor(myColor);
                    } catch (Exception e) {
                    }
                }
            }
        );

        firstColorListView.setAdapter(firstColorAdapter);

        secondColorListView = (ListView) findViewById(R.id.secondColorListView);
        secondColorData = new ArrayList<MyColor>();
        secondColorAdapter = new ColorAdapter(PreferencesActivity.this, secondColorData, ColorAdapter.CREATED_AT_PREFERENCES);

        secondColorListView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        MyColor myColor = (MyColor) parent.getItemAtPosition(position);
                        clickOnColor(myColor);
                    } catch (Exception e) {
                    }
                }
            }
        );

        secondColorListView.setAdapter(secondColorAdapter);

        secondColorListViewLayout = (RelativeLayout) findViewById(R.id.secondColorListViewLayout);

        // The second color list sits inside this expandable, which starts collapsed. GetColorsTask
        // later sets its height from the number of colors placed there.
        colorExpandable = (ExpandableLayout) findViewById(R.id.colorExpandable);
        colorExpandable.setExpanded(false);
        colorExpandable.setOnExpansionUpdateListener(
            new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction, int state) {
                    Utilities.logCat("expansionFraction: " + expansionFraction + " ; state: " + state);
                }
            }
        );

        seeAllColors = (TextView) findViewById(R.id.seeAllColors);
        // Toggles the expandable, then chooses the label from isExpanded: see less when open, see
        // all when closed.
        seeAllColors.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (colorExpandable != null) {
                        colorExpandable.toggle();

                        if (colorExpandable.isExpanded()) {
                            seeAllColors.setText(getString(R.string.see_less_colors));
                        } else {
                            seeAllColors.setText(getString(R.string.see_all_colors));
                        }
                    }
                }
            }
        );

        sellCheckbox = (ImageView) findViewById(R.id.sellCheckbox);
        rentCheckbox = (ImageView) findViewById(R.id.rentCheckbox);

        sellLayout = (RelativeLayout) findViewById(R.id.sellLayout);
        sellLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sell = !sell;
                    updateSell(context);
                }
            }
        );

        // Draws the initial unchecked sell box, since sell starts false; rent gets the same call
        // below.
        updateSell(context);

        rentLayout = (RelativeLayout) findViewById(R.id.rentLayout);
        rentLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rent = !rent;
                    updateRent(context);
                }
            }
        );

        updateRent(context);

        findProduct = (Button) findViewById(R.id.findProduct);
        findProduct.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops repeated taps. If the last accepted tap was at 10000 ms, a tap at
                    // 10600 ms is ignored and does not move lastClickTime, while a tap at 11200 ms
                    // is accepted and starts a save.
                    long currentClickTime = System.currentTimeMillis();

                    if (currentClickTime - lastClickTime > 1000L) {
                        lastClickTime = currentClickTime;
                        launchSetPreferencesTask(context);
                    }
                }
            }
        );

        // Both loads run in parallel on the thread pool, and whichever finishes second applies the
        // incoming preferences.
        launchGetCategoriesTask(PreferencesActivity.this);
        launchGetColorsTask(PreferencesActivity.this);
    }

    /**
     * Sets the all-brands subtitle only when the map is null or empty; a non-empty map leaves the
     * subtitle unchanged.
     */
    public void updateBrands(HashMap<Long, Hashtag> brands) {
        try {
            if (brands == null || brands.size() <= 0) {
                brandsSubTitle.setText(getString(R.string.all_brands));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Price slider settings used until updatePrices replaces them from the stored Configuration: 3
     * ticks, a multiplier of 10 and a range of 0 to 1000.
     */
    private int priceRangeTickCount = 3;
    private int multiplying = 10;
    private int minPrice = 0;
    private int maxPrice = 1000;

    /**
     * Formats the price label with PreferencesUtilities.getPriceView from the two thumb indices,
     * the slider settings and the currency stored in MySharedPreferences. The parameters shadow
     * the fields of the same names.
     */
    public void updatePriceText(int leftThumbIndex, int rightThumbIndex, int tickCount, int multiplying, int minPrice, int maxPrice) {
        priceRange.setText(
            PreferencesUtilities.getPriceView(
                context,
                leftThumbIndex,
                rightThumbIndex,
                MySharedPreferences.getCurrency(context),
                tickCount,
                multiplying,
                minPrice,
                maxPrice
            )
        );
    }

    @Override
    public void onSizeClick(int size) {
        if (sizes == null) {
            sizes = new TreeSet<Integer>();
        }

        if (sizes.contains(size)) {
            sizes.remove(size);
        } else {
            sizes.add(size);
        }

        if (sizeAdapter != null) {
            sizeAdapter.setSizes(sizes);
            sizeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears all three flags first, so any condition missing from the set ends unchecked. It then
     * sets the flag for each code 0, 1 or 2 and ignores other codes; for {0, 2}, withTag and used
     * end true and likeNew false. All three checkboxes are redrawn afterwards.
     */
    public void updateConditions(Context context, TreeSet<Integer> conditions) {
        withTag = false;
        likeNew = false;
        used = false;

        if (conditions != null && conditions.size() > 0) {
            for (Integer condition  : conditions) {
                switch (condition) {
                    case 0:
                        withTag = true;
                        break;
                    case 1:
                        likeNew = true;
                        break;
                    case 2:
                        used = true;
                        break;
                }
            }
        }

        updateCondition(context, 0);
        updateCondition(context, 1);
        updateCondition(context, 2);
    }

    /**
     * Redraws one checkbox from its flag: code 0 is withTag, 1 is likeNew, 2 is used, and any
     * other code draws nothing. Both states are tinted with color_primary; only the drawable
     * differs.
     */
    public void updateCondition(Context context, int condition) {
        switch (condition) {
            case 0:
                if (withTag) {
                    withTagCheckbox.setImageBitmap(
                        IconColorChanger.getBitmapByColor(
                            res.getColor(R.color.color_primary),
                            context,
                            R.drawable.checkbox_on_full_white
                        )
                    );
                } else {
                    withTagCheckbox.setImageBitmap(
                        IconColorChanger.getBitmapByColor(
                            res.getColor(R.color.color_primary),
                            context,
                            R.drawable.checkbox_off_hollow_white
                        )
                    );
                }
                break;
            case 1:
                if (likeNew) {
                    likeNewCheckbox.setImageBitmap(
                        IconColorChanger.getBitmapByColor(
                            res.getColor(R.color.color_primary),
                            context,
                            R.drawable.checkbox_on_full_white
                        )
                    );
                } else {
                    likeNewCheckbox.setImageBitmap(
                        IconColorChanger.getBitmapByColor(
                            res.getColor(R.color.color_primary),
                            context,
                            R.drawable.checkbox_off_hollow_white
                        )
                    );
                }
                break;
            case 2:
                if (used) {
                    usedCheckbox.setImageBitmap(
                        IconColorChanger.getBitmapByColor(
                            res.getColor(R.color.color_primary),
                            context,
                            R.drawable.checkbox_on_full_white
                        )
                    );
                } else {
                    usedCheckbox.setImageBitmap(
                        IconColorChanger.getBitmapByColor(
                            res.getColor(R.color.color_primary),
                            context,
                            R.drawable.checkbox_off_hollow_white
                        )
                    );
                }
                break;
        }
    }

    /**
     * Starts a server load of the user's saved preferences, which GetPreferencesTask then applies
     * to the controls.
     */
    public void launchGetPreferencesTask(Context context) {
        new GetPreferencesTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pushes one Preferences object into every control. A missing stored Configuration or a null
     * pref is replaced by a new instance, which is how reset works. Prices use the Configuration's
     * bounds, scales and multiplier. Everything runs in a single try block, so an exception in one
     * step silently skips the steps after it.
     */
    public void updateUIByPreferences(Context context, Preferences pref) {
        try {
            Configuration config = MySharedPreferences.getConfiguration(context);
            if (config == null) {
                config = new Configuration();
            }

            if (pref == null) {
                pref = new Preferences();
            }

            updateCategories(pref.getCategories());
            updatePrices(pref.getMinPrice(), pref.getMaxPrice(), config.getPreferencesMinPrice(), config.getPreferencesMaxPrice(), config.getScales(), config.getMultiplying());
            updateSizes(pref.getSizes());
            updateConditions(context, pref.getConditions());
            updateColors(pref.getColors());
            updateSellRent(context, pref.getIsSell(), pref.getIsRent());
        } catch (Exception e) {
        }
    }

    /**
     * With a non-empty set, each id goes to the adapter's addCategory, on top of whatever is
     * already selected. With null or an empty set, the adapter's selection is cleared. The list is
     * redrawn in both cases.
     */
    public void updateCategories(TreeSet<Integer> categories) {
        try {
            if (categoryAdapterRecyclerView != null) {
                if (categories != null && categories.size() > 0) {
                    for (int categoryId : categories) {
                        categoryAdapterRecyclerView.addCategory(categoryId);
                    }
                } else {
                    categoryAdapterRecyclerView.clearCategories();
                }

                categoryAdapterRecyclerView.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The first two parameters are the chosen prices and shadow the fields; the next two are the
     * slider bounds stored into the fields. The lower bound is kept only if positive, so 0 leaves
     * minPrice as it was. The tick count is scales when above 3, otherwise 3: scales 5 gives 5
     * ticks and scales 2 gives 3. The chosen prices become thumb indices, and the label is drawn
     * from the indices the bar actually holds.
     */
    public void updatePrices(int minPrice, int maxPrice, int preferencesMinPrice, int preferencesMaxPrice, int scales, int multiply) {
        if (preferencesMinPrice > 0) {
            this.minPrice = preferencesMinPrice;
        }

        this.maxPrice = preferencesMaxPrice;

        priceRangeTickCount = 3;
        if (scales > 3) {
            priceRangeTickCount = scales;
        }

        this.multiplying = multiply;

        priceRangeBar.setTickCount(priceRangeTickCount);

        int minTick = PreferencesUtilities.getTickByPrice(minPrice, priceRangeTickCount, multiply, preferencesMinPrice, preferencesMaxPrice);
        int maxTick = PreferencesUtilities.getTickByPrice(maxPrice, priceRangeTickCount, multiply, preferencesMinPrice, preferencesMaxPrice);

        priceRangeBar.setThumbIndices(minTick, maxTick);

        updatePriceText(
            priceRangeBar.getLeftIndex(),
            priceRangeBar.getRightIndex(),
            priceRangeTickCount,
            multiply,
            preferencesMinPrice,
            preferencesMaxPrice
        );
    }

    /**
     * A non-empty set is merged into the current selection, so sizes already chosen stay selected;
     * null or an empty set clears it. Nothing happens while the adapter does not exist.
     */
    public void updateSizes(TreeSet<Integer> sizes) {
        try {
            if (sizeAdapter != null) {
                if (sizes != null && sizes.size() > 0) {
                    this.sizes.addAll(sizes);
                } else {
                    if (this.sizes != null) {
                        this.sizes.clear();
                    } else {
                        this.sizes = new TreeSet<>();
                    }
                }

                sizeAdapter.setSizes(this.sizes);
                sizeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A non-empty set adds each id to the selection and opens the color panel; null or an empty
     * set clears the selection. Both lists are redrawn after either branch.
     */
    public void updateColors(TreeSet<Integer> colors) {
        try {
            if (colors != null && colors.size() > 0) {
                addAllColors = false;

                for (int colorId : colors) {
                    addColor(colorId);
                }

                expandColorsLists();
            } else {
                if (selectedColorsIds != null) {
                    selectedColorsIds.clear();
                } else {
                    selectedColorsIds = new TreeSet<Integer>();
                }
            }

            if (firstColorAdapter != null) {
                firstColorAdapter.notifyDataSetChanged();
            }

            if (secondColorAdapter != null) {
                secondColorAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Opens the panel and sets the matching label, the same state the seeAllColors toggle produces
     * when it opens the panel.
     */
    public void expandColorsLists() {
        try {
            if (colorExpandable != null) {
                colorExpandable.setExpanded(true);
                seeAllColors.setText(getString(R.string.see_less_colors));
            }
        } catch (Exception e) {
        }
    }

    public void launchGetCategoriesTask(Context context) {
        new GetCategoriesTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void launchGetColorsTask(Context context) {
        new GetColorsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Once both categories and colors are loaded, applies the preferences passed in the intent
    public void decideToLaunchGetPreferencesTask(Context context) {
        if (getCategoriesCalled && getColorsCalled) {
            updateUIByPreferences(context, preferences);
        }
    }

    /**
     * Toggles one color id: unselected ids are added, selected ones removed, and each path redraws
     * both lists.
     */
    public void clickOnColor(MyColor color) {
        try {
            if (!isColorSelected(color.getId())) {
                addColor(color.getId());
            } else {
                removeColor(color.getId());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads selectedColorsIds, which is created in onCreate, so onCreate has to have run before
     * this is called.
     */
    public boolean isColorSelected(int colorId) {
        return selectedColorsIds.contains(colorId);
    }

    public void addColor(int colorId) {
        try {
            selectedColorsIds.add(colorId);

            firstColorAdapter.notifyDataSetChanged();
            secondColorAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void removeColor(int colorId) {
        try {
            selectedColorsIds.remove(colorId);

            firstColorAdapter.notifyDataSetChanged();
            secondColorAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Only the value 1 counts as true. isSell 1 checks the sell box, while 0 or any other number,
     * such as 2, leaves it unchecked.
     */
    public void updateSellRent(Context context, int isSell, int isRent) {
        sell = (isSell == 1);
        rent = (isRent == 1);

        updateSell(context);
        updateRent(context);
    }

    public void updateSell(Context context) {
        if (sell) {
            sellCheckbox.setImageBitmap(
                IconColorChanger.getBitmapByColor(
                    res.getColor(R.color.color_primary),
                    context,
                    R.drawable.checkbox_on_full_white
                )
            );
        } else {
            sellCheckbox.setImageBitmap(
                IconColorChanger.getBitmapByColor(
                    res.getColor(R.color.color_primary),
                    context,
                    R.drawable.checkbox_off_hollow_white
                )
            );
        }
    }

    public void updateRent(Context context) {
        if (rent) {
            rentCheckbox.setImageBitmap(
                IconColorChanger.getBitmapByColor(
                    res.getColor(R.color.color_primary),
                    context,
                    R.drawable.checkbox_on_full_white
                )
            );
        } else {
            rentCheckbox.setImageBitmap(
                IconColorChanger.getBitmapByColor(
                    res.getColor(R.color.color_primary),
                    context,
                    R.drawable.checkbox_off_hollow_white
                )
            );
        }
    }

    public void launchSetPreferencesTask(Context context) {
        new SetPreferencesTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the default back handling so the result is set to RESULT_CANCELED before the exit
     * transition runs.
     */
    @Override
    public void onBackPressed() {
        finishPreferencesActivity(false, null);
    }

    /**
     * With finished true, returns the given Preferences with RESULT_OK under the same
     * extraPreferences key used for the incoming extra; otherwise returns RESULT_CANCELED with an
     * empty intent. finishAfterTransition lets the exit transition play before the activity
     * closes.
     */
    public void finishPreferencesActivity(boolean finished, Preferences preferences) {
        Intent intentBack = new Intent();

        if (finished) {
            intentBack.putExtra("extraPreferences", preferences);
            setResult(Activity.RESULT_OK, intentBack);
        } else {
            setResult(Activity.RESULT_CANCELED, intentBack);
        }

        ActivityCompat.finishAfterTransition(PreferencesActivity.this);
    }

    /**
     * Loads saved preferences for the stored user id from getPreferences. onPostExecute applies
     * returnObjects[1] as a Preferences, and falls back to a new Preferences if the array is empty
     * or the cast throws.
     */
    public class GetPreferencesTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;

        public GetPreferencesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // Starts as two nulls, so a failed request still yields an array. Casting the null
            // slot to Preferences succeeds, and updateUIByPreferences then substitutes defaults.
            Object[] returnObjects = new Object[]{null, null};

            try {
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));

                String response = ServerUtilities.callServer("getPreferences", "GET", requestParams, context);
                returnObjects = ParseUtilities.parseGetPreferences(context, response);
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return returnObjects;
        }

        @Override
        protected void onPostExecute(Object[] returnObjects) {
            boolean foundPreferences = true;

            if (returnObjects != null && returnObjects.length > 0) {
                try {
                    String status = (String) returnObjects[0];
                } catch (Exception e) {
                }

                try {
                    Preferences prefs = (Preferences) returnObjects[1];
                    updateUIByPreferences(context, prefs);
                } catch (Exception e) {
                    foundPreferences = false;
                }
            } else {
                foundPreferences = false;
            }

            if (!foundPreferences) {
                updateUIByPreferences(context, null);
            }
        }
    }   //  XXX GetPreferencesTask

    /**
     * Collects every control's state both into the request for setPreferences and into a
     * Preferences object with the same values. That object is what the activity returns when the
     * server reports success.
     */
    public class SetPreferencesTask extends AsyncTask<Void, Void, Map<String, Object>> {

        private Context context;
        private Preferences preferences = null;

        public SetPreferencesTask(Context context) {
            this.context = context;
            preferences = new Preferences();
        }

        @Override
        protected void onPreExecute() {
            if (myProgressDialog != null && !myProgressDialog.isShowing()) {
                myProgressDialog.show();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            Map<String, Object> map = null;

            try {
                Map<String, Object> requestParams = new HashMap<String, Object>();
                requestParams.put("userId", MySharedPreferences.getUserId(context));

                // Thumb indices are turned back into prices by getPriceByTick, using the tick
                // count, multiplier and bounds last set by updatePrices.
                int minPrice = PreferencesUtilities.getPriceByTick(priceRangeBar.getLeftIndex(), priceRangeTickCount, multiplying, PreferencesActivity.this.minPrice, PreferencesActivity.this.maxPrice);
                requestParams.put("minPrice", minPrice);
                preferences.setMinPrice(minPrice);

                int maxPrice = PreferencesUtilities.getPriceByTick(priceRangeBar.getRightIndex(), priceRangeTickCount, multiplying, PreferencesActivity.this.minPrice, PreferencesActivity.this.maxPrice);
                requestParams.put("maxPrice", maxPrice);
                preferences.setMaxPrice(maxPrice);

                // The sizes set itself goes into both the request and the Preferences, while
                // colors and conditions below are first copied into new sets.
                if (sizes == null) {
                    sizes = new TreeSet<Integer>();
                }
                requestParams.put("sizes", sizes);
                preferences.setSizes(sizes);

                // Categories are included only when the adapter exists, and a null selection is
                // sent as an empty set.
                if (categoryAdapterRecyclerView != null) {
                    TreeSet<Integer> categories = categoryAdapterRecyclerView.getCategories();

                    if (categories == null) {
                        categories = new TreeSet<Integer>();
                    }

                    requestParams.put("categories", categories);
                    preferences.setCategories(categories);
                }

                TreeSet<Integer> colors = new TreeSet<Integer>();
                if (selectedColorsIds != null) {
                    colors.addAll(selectedColorsIds);
                }
                requestParams.put("colors", colors);
                preferences.setColors(colors);

                // Rebuilds the condition codes from the flags: 0 for withTag, 1 for likeNew, 2 for
                // used. With likeNew and used checked, the set is {1, 2}.
                TreeSet<Integer> conditions = new TreeSet<Integer>();
                if (withTag) {
                    conditions.add(0);
                }
                if (likeNew) {
                    conditions.add(1);
                }
                if (used) {
                    conditions.add(2);
                }
                requestParams.put("conditions", conditions);
                preferences.setConditions(conditions);

                // Booleans are encoded as 1 or 0, the same encoding updateSellRent reads back.
                int isSell = (sell) ? 1 : 0;
                requestParams.put("isSell", isSell);
                preferences.setIsSell(isSell);

                int isRent = (rent) ? 1 : 0;
                requestParams.put("isRent", isRent);
                preferences.setIsRent(isRent);

                // Any exception while building or sending leaves map null, which onPostExecute
                // treats as a failure.
                String response = ServerUtilities.callServerObject("setPreferences", "POST", requestParams, context);
                map = ParseUtilities.parseSetPreferences(context, response);
            } catch (Exception e) {
            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            // status stays 0 when the map is missing or has no usable status value. Only when
            // Utilities.checkServerException returns 1 is the analytics event logged and the
            // screen closed with RESULT_OK; every other case keeps the screen open and reports
            // through Utilities.serverException.
            int status = 0;
            if (map != null && map.size() > 0) {
                try {
                    status = (int) map.get("status");
                } catch (Exception e) {
                }

                if (Utilities.checkServerException(context, status) == 1) {
                    AnalyticsUtilities.logEvent(context, "Find Items Clicked");
                    finishPreferencesActivity(true, preferences);
                } else {
                    Utilities.serverException(context, status);
                }
            } else {
                Utilities.serverException(context, status);
            }
        }
    }   //  XXX SetPreferencesTask

    /**
     * Shows the category progress wheel while loading, refills categoryData, and marks categories
     * as loaded so the incoming preferences can be applied.
     */
    public class GetCategoriesTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private boolean globalCategoriesFull = false;

        public GetCategoriesTask(Context context) {
            this.context = context;
            // Decided on the main thread when the task is created. A non-empty cached list is
            // reused without a server call, and only a freshly fetched list is stored back with
            // Dalvenia.setCategories.
            globalCategoriesFull = (Dalvenia.globalCategories != null && Dalvenia.globalCategories.size() > 0) ? true : false;
        }

        @Override
        protected void onPreExecute() {
            if (categoryProgressWheel != null) {
                categoryProgressWheel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // A one-element array, so the cached list can go into slot 0. When the server path is
            // taken, the parsed array replaces it and slot 0 is read as the category list.
            Object[] returnObjects = new Object[]{null};

            try {
                if (globalCategoriesFull) {
                    returnObjects[0] = Dalvenia.globalCategories;
                } else {
                    Map<String, String> requestParams = new HashMap<String, String>();
                    requestParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));

                    String response = ServerUtilities.callServer("getCategories", "GET", requestParams, context);
                    returnObjects = ParseUtilities.parseGetCategories(context, response);
                }
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return returnObjects;
        }

        @Override
        protected void onPostExecute(Object[] returnObjects) {
            if (categoryProgressWheel != null) {
                categoryProgressWheel.setVisibility(View.GONE);
            }

            // Even when no categories arrive, the list is cleared, the adapter redrawn and the
            // loaded flag set, so a failed load does not stop the preferences from being applied.
            ArrayList<Category> categories = null;
            if (returnObjects != null && returnObjects.length > 0) {
                try {
                    categories = (ArrayList<Category>) returnObjects[0];
                } catch (Exception e) {
                }
            }

            if (categoryData != null) {
                categoryData.clear();
            } else {
                categoryData = new ArrayList<Category>();
            }

            if (categories != null && categories.size() > 0) {
                if (categoryData != null) {
                    categoryData.addAll(categories);
                }

                if (!globalCategoriesFull) {
                    try {
                        Dalvenia.setCategories(categories);
                    } catch (Exception e) {
                    }
                }
            }

            if (categoryAdapterRecyclerView != null) {
                categoryAdapterRecyclerView.notifyDataSetChanged();
            }

            getCategoriesCalled = true;
            decideToLaunchGetPreferencesTask(context);
        }
    }   //  XXX GetCategoriesTask

    /**
     * Loads colors from the Dalvenia cache or the getColors call, splits them across the two color
     * lists, then marks colors as loaded.
     */
    public class GetColorsTask extends AsyncTask<Void, Void, Object[]> {

        private Context context;
        private boolean globalColorsFull = false;

        public GetColorsTask(Context context) {
            this.context = context;
            // Same rule as for categories: a non-empty cached list skips the server, and only a
            // fetched list is stored with Dalvenia.setColors.
            globalColorsFull = (Dalvenia.globalColors != null && Dalvenia.globalColors.size() > 0) ? true : false;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            Object[] returnObjects = new Object[]{null};

            try {
                if (globalColorsFull) {
                    returnObjects[0] = Dalvenia.globalColors;
                } else {
                    Map<String, String> requestParams = new HashMap<String, String>();
                    requestParams.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));

                    String response = ServerUtilities.callServer("getColors", "GET", requestParams, context);
                    returnObjects = ParseUtilities.parseGetColors(context, response);
                }
            } catch (Exception e) {
                Utilities.logCat("Exception", e);
            }

            return returnObjects;
        }

        @Override
        protected void onPostExecute(Object[] returnObjects) {
            ArrayList<MyColor> myColors = null;

            if (returnObjects != null && returnObjects.length > 0) {
                try {
                    myColors = (ArrayList<MyColor>) returnObjects[0];
                } catch (Exception e) {
                }
            }

            // Colors with an index below MIN_COLORS go to the first list and the rest to the
            // second. Each addition to the second list resets the expandable's height to that
            // list's size times 60 dp in pixels, so after the loop it fits every row: 8 colors
            // give 5 rows and 300 dp. With 3 colors or fewer, the height stays as laid out.
            if (myColors != null && myColors.size() > 0) {
                for (int i = 0; i < myColors.size(); ++i) {
                    if (i < MIN_COLORS) {
                        if (firstColorData != null) {
                            firstColorData.add(myColors.get(i));
                        }
                    } else {
                        if (secondColorData != null) {
                            secondColorData.add(myColors.get(i));
                        }

                        if (secondColorData != null && secondColorData.size() > 0) {
                            int height = secondColorData.size() * Utilities.dpToPx(context, 60.0F);

                            if (colorExpandable != null) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) colorExpandable.getLayoutParams();
                                layoutParams.height = height;

                                colorExpandable.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }

                if (!globalColorsFull) {
                    try {
                        Dalvenia.setColors(myColors);
                    } catch (Exception e) {
                    }
                }
            }

            if (firstColorAdapter != null) {
                firstColorAdapter.notifyDataSetChanged();
            }

            if (secondColorAdapter != null) {
                secondColorAdapter.notifyDataSetChanged();
            }

            // Set even when no colors arrive, so the preferences are still applied once categories
            // finish.
            getColorsCalled = true;
            decideToLaunchGetPreferencesTask(context);
        }
    }   //  XXX GetColorsTask

    /**
     * Made visible by GetCategoriesTask while categories load and hidden again when that task
     * finishes.
     */
    private ProgressWheel categoryProgressWheel = null;

    private ImageView backButton = null;
    private RelativeLayout backLayout = null;
}
