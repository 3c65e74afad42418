/*
 * Defines the three search tabs, the server search type for each tab, and the two sources of an
 * onTextChanged call. It also provides helpers that open the Search activity and map a tab index
 * to its search type.
 */
package com.dalvenia.android.search;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

public class SearchUtilities {
    public static final int TABS_NUMBER=3;

    public static final int TAB_TAGS_DEFAULT =0;
    public static final int TAB_TAGS_BRANDS =1;
    public static final int TAB_USERS=2;

    public static final int SEARCH_TYPE_TAGS_DEFAULT =0;
    public static final int SEARCH_TYPE_TAGS_BRANDS =1;
    public static final int SEARCH_TYPE_USERS =2;


    /**
     * Passed as onTextChanged's from argument; only FROM_TAB_SELECTED can skip a reload.
     */
    public static final int FROM_TAB_SELECTED=1;
    public static final int FROM_TEXT_CHANGED=0;

    /**
     * The start is posted through a Handler, so it runs on a later pass of the main loop. On
     * Lollipop and later, the context is cast to Activity to build the scene transition.
     */
    public static void openSearch(final Context context) {
        try{
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    final Intent intent = new Intent(context, Search.class);

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        //Lollipop or higher: animate the transition
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity)context);
                        context.startActivity(intent, options.toBundle());
                    }else{
                        context.startActivity(intent);
                    }
                }
            }, 0);
        }catch (Exception e){}
    }

    /**
     * Maps each tab to its search type. For example, TAB_USERS (2) gives SEARCH_TYPE_USERS (2),
     * and an unknown tab such as 5 gives -1.
     */
    public static int getSearchTypeByTab(int tab){
        int type=-1;
        switch (tab){
            case TAB_TAGS_DEFAULT:
                type= SEARCH_TYPE_TAGS_DEFAULT;
                break;
            case TAB_TAGS_BRANDS:
                type= SEARCH_TYPE_TAGS_BRANDS;
                break;
            case TAB_USERS:
                type= SEARCH_TYPE_USERS;
                break;
        }
        return type;
    }
}
