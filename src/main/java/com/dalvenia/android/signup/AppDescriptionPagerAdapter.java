/*
 * Feeds a ViewPager with one page per string, each page inflated from a layout holding a single
 * text view. instantiateItem adds the inflated page to the container and returns that same view as
 * the page key. That is why isViewFromObject compares by identity and destroyItem can remove the
 * object directly.
 */
package com.dalvenia.android.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;

public class AppDescriptionPagerAdapter extends PagerAdapter{

    private String[] strings;
    private Context context;

    public AppDescriptionPagerAdapter(Context context, String[] strings){
        this.context = context;
        this.strings = strings;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.app_description_viewpager_layout, container, false);
        TextView textView = (TextView)layout.findViewById(R.id.textView);

        // A null or empty string at a position gives an empty page rather than an error; a null
        // array gives a count of 0, so no page is requested.
        if(this.strings != null && this.strings.length > 0 && Utilities.isNotEmpty(this.strings[position])){
            textView.setText(this.strings[position]);
        } else {
            textView.setText("");
        }

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        if(this.strings != null && this.strings.length > 0){
            return this.strings.length;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
