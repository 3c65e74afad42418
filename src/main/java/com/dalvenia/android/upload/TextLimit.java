/*
 * Lets the user edit one length-limited text (a listing title, a description or an about-me text,
 * chosen by the "extraType" extra) and returns it to the caller. onCreate reads the limits and any
 * prefilled text from the launching intent, wires hashtag highlighting and a hashtag suggestion
 * dropdown, and tailors the header, hint and brand picker to the type. As the text changes,
 * updateCharCounter shows how far the text is below the minimum and greys the save button outside
 * the allowed range. The save click repeats those checks and adds a hashtag-count limit before
 * finishTextLimit returns type, text and brand hashtag as RESULT_OK. A delayed tip dialog reports
 * back through ExpandHandler, which may record the tip as seen.
 */
package com.dalvenia.android.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.analytics.AnalyticsUtilities;
import com.dalvenia.android.general.MultiAdapter;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.hashtags.HashtagAutoCompleteTextView;
import com.dalvenia.android.hashtags.HashtagFilter;
import com.dalvenia.android.hashtags.HashtagHelper;
import com.dalvenia.android.hashtags.HashtagUtilities;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.RegularDialogConfig;
import com.dalvenia.android.objects.Tips;
import com.dalvenia.android.textview.CustomTypefaceSpan;
import com.dalvenia.android.textview.TextHelper;
import com.dalvenia.android.ui.IconColorChanger;

import java.lang.ref.WeakReference;

/**
 * Also receives the hashtag suggestion count through resultCount, as the adapter's
 * FilterResultListener.
 */
public class TextLimit extends Activity implements MultiAdapter.FilterResultListener {
   private ImageView backButton;
   private RelativeLayout backLayout;
   private LinearLayout brandLayout;
   private RelativeLayout brandInnerLayout;
   private TextView brand;
   private RelativeLayout textLayout;
   private RelativeLayout textLine;
   private RelativeLayout dropDown;
   private RelativeLayout dropDownStatic;
   private Activity activity = this;
   /**
    * One of the UploadUtilities TEXT_LIMIT_TYPE_ values, 0 (title) unless the intent says
    * otherwise; it picks the header texts, the tip and whether the brand row shows.
    */
   private int type = 0;
   /**
    * Allowed length range, inclusive at both ends; the defaults 25 and 10 hold only when the
    * intent has no "extraType" extra. limitCounter also caps typing through a LengthFilter.
    */
   private int limitCounter = 25;
   private int minLimitCounter = 10;
   /**
    * 1 makes the save button validate even empty text; any other value lets empty text be saved
    * without checks, while non-empty text is still checked.
    */
   private int checkBeforeSave = 1;
   private TextView charCounter;
   private TextView save;
   private TextView title;
   private TextView subTitle;
   private HashtagAutoCompleteTextView text;
   private HashtagHelper hashtagHelper;
   private Configuration configuration;
   /**
    * Brand chosen for a title, taken from the intent or the hashtag picker and returned with the
    * result.
    */
   private Hashtag brandHashtag;
   /**
    * Receives tip-dialog callbacks and holds the activity only weakly.
    */
   private ExpandHandler expandHandler = null;
   /**
    * Line cap of the text field for the title type.
    */
   public static final int MAX_LINES_FOR_TITLE = 4;

   /**
    * Must run before setContentView. requestFeature(Window.FEATURE_CONTENT_TRANSITIONS) throws
    * once content has been added, and the catch would then silently drop the slide transition.
    */
   private void setupWindowAnimations() {
      // Content transitions need API 21.
      if (Build.VERSION.SDK_INT >= 21) {
         try {
            Slide slideTransition = Utilities.getSlideForActivity(Gravity.RIGHT);
            this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            this.getWindow().setEnterTransition(slideTransition);
            this.getWindow().setReenterTransition(null);
         } catch (Exception e) {
            ;
         }

      }
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Pushes the configuration from Utilities.getConfig into the base resources before the
      // layout inflates and the getString calls below run.
      this.getBaseContext().getResources().updateConfiguration(Utilities.getConfig(this), this.getBaseContext().getResources().getDisplayMetrics());
      this.setupWindowAnimations();
      this.setContentView(R.layout.text_limit_layout);
      Utilities.handleWindow(this.activity, this.getWindow());
      this.configuration = MySharedPreferences.getConfiguration(this.activity);
      // A missing stored configuration is replaced by a default one, so getMaxHashtagsInTextBox
      // never runs on null.
      if (this.configuration == null) {
         this.configuration = new Configuration();
      }

      this.dropDown = (RelativeLayout)this.findViewById(R.id.dropDown);
      this.dropDownStatic = (RelativeLayout)this.findViewById(R.id.dropDownStatic);
      // save is found before the text watcher is attached, because updateCharCounter colours it on
      // every text change, including the setText of prefilled text further down.
      this.save = (TextView)this.findViewById(R.id.barButton);
      this.save.setVisibility(View.VISIBLE);
      this.save.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            int length = Utilities.getLength(TextLimit.this.text.getText().toString());
            // With checkBeforeSave other than 1, empty text skips all checks and is returned as
            // is; otherwise the length must lie in minLimitCounter..limitCounter. With 10 and 25,
            // 9 is refused while 10, 17 and 25 are accepted.
            if (TextLimit.this.checkBeforeSave == 1 || length > 0) {
               if (length == TextLimit.this.limitCounter || length == TextLimit.this.minLimitCounter || (length > TextLimit.this.minLimitCounter) && length < TextLimit.this.limitCounter) {
                  int hashtagsLength = 0;

                  try {
                     // If counting fails the count stays 0, so the hashtag limit cannot block
                     // saving.
                     hashtagsLength = TextLimit.this.hashtagHelper.getHashTagsCount();
                  } catch (Exception e) {
                     ;
                  }

                  int limitHashtags = TextLimit.this.configuration.getMaxHashtagsInTextBox();
                  // Too many hashtags keeps the screen open and names the limit in a three-second
                  // crouton.
                  if (hashtagsLength > limitHashtags) {
                     String msg = TextLimit.this.getString(R.string.the_amount_of_hashtags_is_limited_to) + " " + limitHashtags;
                     TextLimit.this.inputNotCompletedCrouton(TextLimit.this.activity, msg);
                  } else {
                     TextLimit.this.finishTextLimit();
                  }
               } else {
                  // Built from three message parts around both bounds, so with the defaults it
                  // mentions 10 and 25.
                  String msg = TextLimit.this.getString(R.string.text_limit_alert_message_01) + " " + TextLimit.this.minLimitCounter + " " + TextLimit.this.getString(R.string.text_limit_alert_message_02) + " " + TextLimit.this.limitCounter + " " + TextLimit.this.getString(R.string.text_limit_alert_message_03);
                  TextLimit.this.inputNotCompletedCrouton(TextLimit.this.activity, msg);
               }
            } else {
               TextLimit.this.finishTextLimit();
            }

         }
      });
      this.charCounter = (TextView)this.findViewById(R.id.charCounter);
      this.text = (HashtagAutoCompleteTextView)this.findViewById(R.id.text);
      // Colours hashtags in the text with the primary colour and reports each change through the
      // listener below.
      this.hashtagHelper = HashtagHelper.Creator.create(this.activity, this.getResources().getColor(R.color.color_primary), null);
      this.hashtagHelper.handle(this.text);
      this.hashtagHelper.setTextWatcherListener(new HashtagHelper.TextWatcherListener() {
         public void afterTextChanged(Editable s) {
            // When Utilities.isNotEmpty rejects the text, the counter is fed 0 rather than the raw
            // length.
            if (Utilities.isNotEmpty(TextLimit.this.text.getText().toString())) {
               TextLimit.this.updateCharCounter(TextLimit.this.text.getText().length(), TextLimit.this.minLimitCounter);
            } else {
               TextLimit.this.updateCharCounter(0, TextLimit.this.minLimitCounter);
            }

         }
      });
      // Hashtag suggestion adapter; it leaves item clicks to the listener below and reports result
      // counts to resultCount.
      final MultiAdapter multiAdapter = new MultiAdapter(this.activity, null, null);
      multiAdapter.setAdapterDealWithOnClick(false);
      multiAdapter.setFilterResultListener(this);
      multiAdapter.setTextCursorPositionListener(new MultiAdapter.FilterTextCursorPositionListener() {
         // Gives the filter the cursor position, or -1 when it cannot be read.
         public int currentFilterTextCursorPosition() {
            int position = -1;

            try {
               position = TextLimit.this.text.getSelectionStart();
            } catch (Exception e) {
               ;
            }

            return position;
         }
      });
      this.text.setAdapter(multiAdapter);
      // Starting dropdown height; resultCount resizes it for each result set.
      this.text.setDropDownHeight(this.getResources().getDimensionPixelOffset(R.dimen.hashtag_dropdown_size));
      this.text.setDropDownBackgroundResource(R.drawable.dropdown_bg);
      this.text.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView parent, View view, int position, long id) {
            try {
               MultiObject multiObject = (MultiObject)parent.getItemAtPosition(position);
               // Only entries of data type 8 carry a Hashtag; others are ignored.
               if (multiObject != null && multiObject.getDataType() == 8) {
                  Hashtag hashtag = (Hashtag)multiObject.getObject();
                  if (hashtag != null && Utilities.isNotEmpty(hashtag.getName())) {
                     TextLimit.this.text.clearComposingText();
                     HashtagFilter currentFilter = (HashtagFilter)multiAdapter.getFilter();
                     // Replaces the range the filter matched (start to end) with the text
                     // HashtagUtilities builds for the chosen name, after the IME composing span
                     // is cleared.
                     TextLimit.this.text.getText().replace(currentFilter.start, currentFilter.end, HashtagUtilities.getReplaceText(hashtag.getName()));
                  }
               }
            } catch (Exception e) {
               Utilities.logCat("onItemClick", e);
            }

         }
      });
      // Stays 0 unless prefilled text arrives; it seeds the counter near the end of onCreate.
      int textLength = 0;

      try {
         Bundle intentExtras = this.getIntent().getExtras();
         // Extras are read only when "extraType" is present; without it every field keeps its
         // default and no text or brand is loaded. Any failure here is logged and the values read
         // so far remain.
         if (intentExtras != null && intentExtras.containsKey("extraType")) {
            this.type = this.getIntent().getIntExtra("extraType", 0);
            this.limitCounter = this.getIntent().getIntExtra("extraLimitCounter", 25);
            this.minLimitCounter = this.getIntent().getIntExtra("extraMinLimitCounter", 10);
            this.checkBeforeSave = this.getIntent().getIntExtra("extraCheckBeforeSave", 1);
            String textTmp = this.getIntent().getStringExtra("extraText");
            if (Utilities.isNotEmpty(textTmp)) {
               // This setText already fires the text watcher, which updates the counter.
               this.text.setText(textTmp);
               textLength = Utilities.getLength(textTmp);
            }

            this.brandHashtag = this.getIntent().getParcelableExtra("extraBrandHashtag");
         }
      } catch (Exception e) {
         Utilities.logCat("TextLimit", e);
      }

      // Added after the prefilled text is set, so that text is not shortened by this filter; typed
      // input is capped at limitCounter.
      this.text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.limitCounter)});
      View viewTitle = this.findViewById(R.id.barHeaderLayout);
      this.title = (TextView)viewTitle.findViewById(R.id.title);
      this.subTitle = (TextView)viewTitle.findViewById(R.id.subTitle);
      this.subTitle.setVisibility(View.VISIBLE);
      this.backButton = (ImageView)viewTitle.findViewById(R.id.backButton);
      // Back arrow tinted to the primary colour.
      this.backButton.setBackground(IconColorChanger.convertBitmapToDrawable(this, IconColorChanger.getBitmapByColor(this.getResources().getColor(R.color.color_primary), this, R.drawable.left_arrow_white)));
      this.backLayout = (RelativeLayout)viewTitle.findViewById(R.id.backLayout);
      this.backLayout.setVisibility(View.VISIBLE);
      this.backLayout.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            // Leaving through onBackPressed sets no RESULT_OK, so the edit is not returned.
            TextLimit.this.onBackPressed();
         }
      });
      this.textLayout = (RelativeLayout)this.findViewById(R.id.textLayout);
      // Tapping anywhere in the text area focuses the field and asks for the keyboard.
      this.textLayout.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            TextLimit.this.showSoftKeyboard(true, TextLimit.this.text);
         }
      });
      this.updateCharCounter(textLength, this.minLimitCounter);
      this.brandLayout = (LinearLayout)this.findViewById(R.id.brandLayout);
      this.brandInnerLayout = (RelativeLayout)this.findViewById(R.id.brandInnerLayout);
      this.brand = (TextView)this.findViewById(R.id.brand);
      this.textLine = (RelativeLayout)this.findViewById(R.id.textLine);
      // Both this and updateUI depend on type, so they run after the extras are read.
      this.updateBrandLayout();
      this.updateUI(this.activity, this.configuration.getMaxHashtagsInTextBox());

      try {
         // finishTextLimit turns this white background transparent again before leaving.
         this.getWindow().getDecorView().setBackgroundResource(R.color.white);
      } catch (Exception e) {
         ;
      }

      // Created before showTip, whose delayed runnable reads the field and hands it to the dialog
      // config.
      this.expandHandler = new ExpandHandler(this.activity);
      this.showTip(this.activity);
   }

   /**
    * Waits 300 ms, then picks a tip by type: the description tip only while Tips says it has not
    * been seen, the about-me tip every time, and none for the title type or any other value. The
    * type is used as the dialog key, and a failure to post is swallowed.
    */
   public void showTip(final Context context) {
      try {
         (new Handler()).postDelayed(new Runnable() {
            public void run() {
               Tips tips = MySharedPreferences.getTips(context);
               if (tips == null) {
                  tips = new Tips();
               }

               RegularDialogConfig config = null;
               switch(TextLimit.this.type) {
               case UploadUtilities.TEXT_LIMIT_TYPE_DESCRIPTION:
                  if (tips.getUploadProductDescription() == 0) {
                     config = (new RegularDialogConfig()).setHandler(TextLimit.this.expandHandler).setKey(TextLimit.this.type).setTitle(context.getString(R.string.attention)).setText(context.getString(R.string.tip_upload_product_description)).setButtonText(context.getString(R.string.i_understood_thank_you)).setButtonStyle(1);
                  }

                  break;
               case UploadUtilities.TEXT_LIMIT_TYPE_ABOUT_ME:
                  config = (new RegularDialogConfig()).setHandler(TextLimit.this.expandHandler).setKey(TextLimit.this.type).setTitle(context.getString(R.string.attention)).setText(context.getString(R.string.tip_upload_user_about)).setButtonText(context.getString(R.string.i_understood_thank_you)).setButtonStyle(1);
               }

               if (config != null) {
                  Utilities.showRegularDialogHandler(context, config);
               }

            }
         }, 300L);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Key 1 (description) stores the tip as seen, so showTip will not offer it again, and logs an
    * event; key 2 (about me) only logs. Other keys do nothing.
    */
   public void afterTipShown(Activity activity, int key) {
      switch(key) {
      case 1:
         Tips tips = MySharedPreferences.getTips(activity);
         if (tips == null) {
            tips = new Tips();
         }

         tips.setUploadProductDescription(1);
         MySharedPreferences.setTips(activity, tips);
         AnalyticsUtilities.logEvent(activity, "Tip Upload Product Desc");
         break;
      case 2:
         AnalyticsUtilities.logEvent(activity, "Tip Upload User About");
      }

   }

   /**
    * Shows a three-second message; any failure is only logged.
    */
   public void inputNotCompletedCrouton(Activity activity, String message) {
      try {
         MiniCrouton crouton = new MiniCrouton();
         crouton.setDuration(3000);
         crouton.setText(message);
         Utilities.showCroutonAlert(activity, crouton);
      } catch (Exception e) {
         Utilities.logCat("inputNotCompletedCrouton", e);
      }

   }

   /**
    * Sets header, subtitle and hint by type; default covers the title type (0) and any unknown
    * value. A null or empty subtitle leaves the layout's own text in place.
    */
   public void updateUI(Context context, int limitHashtags) {
      switch(this.type) {
      case UploadUtilities.TEXT_LIMIT_TYPE_DESCRIPTION:
         this.title.setText(this.getString(R.string.add_a_description_for_item));
         // This local subTitle shadows the field of the same name; this.subTitle is the TextView.
         SpannableStringBuilder subTitle = getSubTitle(this.activity, this.getString(R.string.add_a_description_for_item_expand), limitHashtags);
         if (subTitle != null && subTitle.length() > 0) {
            this.subTitle.setText(subTitle);
         }

         this.text.setHint(this.getString(R.string.description));
         break;
      case UploadUtilities.TEXT_LIMIT_TYPE_ABOUT_ME:
         this.title.setText(this.getString(R.string.add_an_about_me));
         subTitle = getSubTitle(this.activity, this.getString(R.string.add_an_about_me_expand), limitHashtags);
         if (subTitle != null && subTitle.length() > 0) {
            this.subTitle.setText(subTitle);
         }

         this.text.setHint(this.getString(R.string.about_me));
         break;
      default:
         this.title.setText(this.getString(R.string.add_a_title_for_item));
         subTitle = getSubTitle(this.activity, this.getString(R.string.add_a_title_for_item_expand), limitHashtags);
         if (subTitle != null && subTitle.length() > 0) {
            this.subTitle.setText(subTitle);
         }

         this.text.setHint(this.getString(R.string.title));
      }

   }

   public void updateBrandLayout() {
      // Only titles get the brand row, the four-line cap and the divider line; other types hide
      // both views.
      if (this.type == UploadUtilities.TEXT_LIMIT_TYPE_TITLE) {
         this.brandLayout.setVisibility(View.VISIBLE);
         this.brandInnerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Opens the hashtag picker; a brand chosen there arrives in onActivityResult.
               HashtagUtilities.openHashtags(TextLimit.this.activity, 2);
            }
         });
         this.text.setMaxLines(MAX_LINES_FOR_TITLE);
         this.textLine.setVisibility(View.VISIBLE);
         this.updateBrand();
      } else {
         this.brandLayout.setVisibility(View.GONE);
         this.textLine.setVisibility(View.GONE);
      }

   }

   public void updateBrand() {
      // An invalid or missing brand leaves the label unchanged.
      if (Hashtag.isValid(this.brandHashtag)) {
         this.brand.setText(this.brandHashtag.getName());
      }

   }

   /**
    * Builds the coloured subtitle from several segments. It starts with the given text. For types
    * 1 and 2 it adds a "feel free to use" part, then the hashtags part in the tertiary colour,
    * then an "up to N" part when limitHashtags > 0. Returns null for empty input, and on an
    * exception whatever was built so far. The flag is SPAN_EXCLUSIVE_EXCLUSIVE, so each style
    * covers only its own segment.
    */
   public SpannableStringBuilder getSubTitle(Context context, String textIn, int limitHashtags) {
      Resources resources = context.getResources();
      SpannableStringBuilder spannableStringBuilder = null;

      try {
         if (Utilities.isNotEmpty(textIn)) {
            spannableStringBuilder = new SpannableStringBuilder();
            // 0 here, as the builder is new; each later part records start and end around its
            // append in the same way. A 20-character textIn gets its colour and typeface over 0 to
            // 20, and the next part starts at 20.
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append(textIn);
            int otherLength = spannableStringBuilder.length();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), length, otherLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), length, otherLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Description and about-me texts also mention the hashtag option
            if (this.type == UploadUtilities.TEXT_LIMIT_TYPE_DESCRIPTION || this.type == UploadUtilities.TEXT_LIMIT_TYPE_ABOUT_ME) {
               int usePart = spannableStringBuilder.length();
               spannableStringBuilder.append(", " + context.getString(R.string.feel_free_to_use) + " ");
               int usePartEnd = spannableStringBuilder.length();
               spannableStringBuilder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), usePart, usePartEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               spannableStringBuilder.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), usePart, usePartEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               int hashtagsPart = spannableStringBuilder.length();
               spannableStringBuilder.append(context.getString(R.string.in_hashtags));
               int hashtagsPartEnd = spannableStringBuilder.length();
               spannableStringBuilder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_tertiary)), hashtagsPart, hashtagsPartEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               spannableStringBuilder.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), hashtagsPart, hashtagsPartEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               if (limitHashtags > 0) {
                  int limitPart = spannableStringBuilder.length();
                  spannableStringBuilder.append(" (" + context.getString(R.string.up_to) + " " + limitHashtags + ")");
                  int limitPartEnd = spannableStringBuilder.length();
                  spannableStringBuilder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_primary)), limitPart, limitPartEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                  spannableStringBuilder.setSpan(new CustomTypefaceSpan("", TextHelper.getTypeface(context, 1)), limitPart, limitPartEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
               }
            }
         }
      } catch (Exception e) {
         ;
      }

      return spannableStringBuilder;
   }

   /**
    * Negative lengths count as 0. Below minLetters the counter reads like "4 from 10 minimum";
    * from the minimum on it is blank. The save button is grey outside the inclusive range
    * minLimitCounter..limitCounter and uses the primary colour state list inside it; with 10 and
    * 25, 9 is grey while 10, 17 and 25 are not.
    */
   public void updateCharCounter(int length, int minLetters) {
      if (length < 0) {
         length = 0;
      }

      if (length < minLetters) {
         this.charCounter.setText(length + " " + this.getString(R.string.from) + " " + minLetters + " " + this.getString(R.string.minimum));
      } else {
         this.charCounter.setText("");
      }

      if (length != this.limitCounter && length != this.minLimitCounter && (length <= this.minLimitCounter || length >= this.limitCounter)) {
         this.save.setTextColor(this.getResources().getColor(R.color.light_gray));
      } else {
         this.save.setTextColor(this.getResources().getColorStateList(R.drawable.color_primary_and_transparent));
      }

   }

   /**
    * Returns type, current text and brand as RESULT_OK and finishes after the exit transition;
    * only the save button reaches it.
    */
   public void finishTextLimit() {
      try {
         // Undoes the white background set in onCreate before the transition runs.
         this.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
      } catch (Exception e) {
         ;
      }

      Intent intent = new Intent();
      intent.putExtra("extraType", this.type);
      intent.putExtra("extraText", this.text.getText().toString());
      intent.putExtra("extraBrandHashtag", this.brandHashtag);
      this.setResult(RESULT_OK, intent);
      ActivityCompat.finishAfterTransition(this);
   }

   /**
    * Called with the number of hashtag suggestions. For a positive count it posts work that moves
    * the dropDown view below the text by translation, anchors the list to it and sizes height and
    * vertical offset for that count; if posting fails, a second post anchors to the fixed
    * dropDownStatic view. A count of 0 only resets the vertical offset, and nothing happens while
    * text is null.
    */
   public void resultCount(final int count) {
      if (this.text != null) {
         if (count > 0) {
            try {
               (new Handler()).postDelayed(new Runnable() {
                  public void run() {
                     TextLimit.this.dropDown.setTranslationY(HashtagUtilities.getHashtagDropDownTranslationY(TextLimit.this.text));
                     TextLimit.this.text.setDropDownAnchor(TextLimit.this.dropDown.getId());
                     TextLimit.this.text.setDropDownHeight(HashtagUtilities.getHashtagDropDownHeight(TextLimit.this.activity, count));
                     TextLimit.this.text.setDropDownVerticalOffset(HashtagUtilities.getHashtagDropDownVerticalOffset(TextLimit.this.activity, count));
                  }
               }, 0L);
            } catch (Exception e) {
               (new Handler()).postDelayed(new Runnable() {
                  public void run() {
                     TextLimit.this.text.setDropDownAnchor(TextLimit.this.dropDownStatic.getId());
                     TextLimit.this.text.setDropDownHeight(HashtagUtilities.getHashtagDropDownHeight(TextLimit.this.activity, count));
                     TextLimit.this.text.setDropDownVerticalOffset(HashtagUtilities.getHashtagDropDownVerticalOffset(TextLimit.this.activity, count));
                  }
               }, 0L);
            }
         } else {
            (new Handler()).postDelayed(new Runnable() {
               public void run() {
                  TextLimit.this.text.setDropDownVerticalOffset(0);
               }
            }, 0L);
         }
      }

   }

   /**
    * The keyboard is shown only if the view takes focus, with SHOW_IMPLICIT. If the IME refuses,
    * the window's soft input state is set to SOFT_INPUT_STATE_VISIBLE instead. Hiding uses
    * HIDE_IMPLICIT_ONLY.
    */
   public void showSoftKeyboard(boolean show, View v) {
      try {
         InputMethodManager mgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
         if (show) {
            if (v.requestFocus()) {
               boolean shown = mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
               if (!shown) {
                  this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
               }
            }
         } else {
            mgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Request code 2500 with RESULT_OK carries the picked brand in "extraHashtag"; it is copied
    * into a new Hashtag and shown. An invalid hashtag, a null intent or any other result leaves
    * the current brand.
    */
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == 2500 && resultCode == RESULT_OK) {
         try {
            Hashtag brandHashtag = data.getParcelableExtra("extraHashtag");
            if (Hashtag.isValid(brandHashtag)) {
               this.brandHashtag = new Hashtag(brandHashtag);
               this.updateBrand();
            }
         } catch (Exception e) {
            ;
         }
      }

   }

   /**
    * Routes tip-dialog messages to afterTipShown. Only keyCode 31 with keyID 1 or 2 is handled;
    * these IDs equal the description and about-me types that showTip uses as dialog keys. The
    * activity is held through a WeakReference; once it is gone, the call fails and the exception
    * is swallowed.
    */
   private static class ExpandHandler extends Handler {
      private final WeakReference<Activity> activity;

      public ExpandHandler(Activity activity) {
         this.activity = new WeakReference<>(activity);
      }

      public void handleMessage(Message msg) {
         if (msg != null) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
               WeakReference<Activity> activity = this.activity;
               Activity textLimit = activity.get();
               int keyCode = bundle.getInt("keyCode", -1);
               int keyId = bundle.getInt("keyID", -1);
               if (keyCode == 31) {
                  switch(keyId) {
                  case 1:
                  case 2:
                     try {
                        ((TextLimit)textLimit).afterTipShown(((TextLimit)textLimit).activity, keyId);
                     } catch (Exception e) {
                        ;
                     }
                  }
               }
            }
         }

      }
   }
}
