package com.dalvenia.android.general;

import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.Utilities;

/**
 * Use only in case of scroll the items in one way i.e vertical or hotizontal
 */
public abstract class EndlessListViewScrollListener implements AbsListView.OnScrollListener {

    public static final int REFRESH_BOTH = 0;
    public static final int REFRESH_TOP = 1;
    public static final int REFRESH_BOTTOM = 2;

    public static final int CONTINUE_LOADING_BY_PAGE_SIZE = 1;
    public static final int CONTINUE_LOADING_BY_CALL_NEXT_PAGE = 2;

    // ex: REFRESH_BOTH, REFRESH_TOP, REFRESH_BOTTOM
    private int refreshType = REFRESH_TOP;
    // How many items before the end of the list trigger loading more
    private int visibleThreshold = 0;
    // Total of data with out any headers or footers
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    private int continueLoadingBy = CONTINUE_LOADING_BY_PAGE_SIZE;
    /**
     * Starts at 2 because the caller loads page 1 itself; reset returns it here.
     */
    private int page = 2;
    /**
     * Used as a modulo divisor, so it must stay nonzero.
     */
    private int pageSize = 10;

    private int callNextPage = 0;

    // add header
    private boolean isHeaderAdded = false;
    // add footer
    private boolean isFooterAdded = false;

    private ListView listView = null;

    private boolean usePicassoTag = false;
    private String picassoTag = null;

    /**
     * @param listView      Used for Refresh Top or Both
     * @param refreshType
     * @param isFooterAdded True if one footer was added; it is excluded from the total data
     * @param isHeaderAdded True if one header was added; it is excluded from the total data
     */
    public EndlessListViewScrollListener(ListView listView, int refreshType, boolean isFooterAdded, boolean isHeaderAdded) {
        this.listView = listView;
        this.refreshType = refreshType;
        this.isFooterAdded = isFooterAdded;
        this.isHeaderAdded = isHeaderAdded;
    }

    /**
     * For refreshType is REFRESH_BOTTOM only
     *
     * @param isFooterAdded True if one footer was added; it is excluded from the total data
     * @param refreshType
     */
    public EndlessListViewScrollListener(ListView listView, int refreshType, boolean isFooterAdded) {
        this(listView, refreshType, isFooterAdded, false);
    }

    /**
     *
     * @param continueLoadingBy Default to CONTINUE_LOADING_BY_PAGE_SIZE with page size is 10
     *
     */
    public void setContinueLoadingBy(int continueLoadingBy) {
        this.continueLoadingBy = continueLoadingBy;
    }


    /**
     *
     * @param pageSize is the number of data you get from server each refresh; default is 10 so it will only evaluate when CONTINUE_LOADING_BY_PAGE_SIZE
     *
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     *
     * @param callNextPage value evaluated when CONTINUE_LOADING_BY_CALL_NEXT_PAGE:
     *        <ul>
     *           <li>If not 1, dont continue LoadMore</li>
     *           <li>else continue LoadMore</li>
     *        </ul>
     */
    public void setCallNextPage(int callNextPage) {
        this.callNextPage = callNextPage;
    }

    /**
     *
     * use only if you use picasso to auto pause image into listview
     *
     */
    public void setPicassoTag(boolean usePicassoTag, String picassoTag) {
        // A tag that fails isNotEmpty leaves both previous settings unchanged.
        if(Utilities.isNotEmpty(picassoTag)) {
            this.usePicassoTag = usePicassoTag;
            this.picassoTag = picassoTag;
        }
    }

    /**
     * Call before reloading page 1. Setting loading to true means nothing fires until the new rows
     * arrive.
     */
    public void reset() {
        this.previousTotal = 0;
        this.page = 2;
        this.loading = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Get total data only without header and footer if added
        if (totalItemCount > 0 && isHeaderAdded) {
            // Header and footer each take one slot, e.g. 12 list items with both added give 10
            // data rows. With no data rows the count is 0, which never exceeds previousTotal, so
            // an empty list never loads more.
            totalItemCount--;
        }
        if (totalItemCount > 0 && isFooterAdded) {
            totalItemCount--;
        }

        // If it’s still loading, we check to see if the dataset count has changed, if so we conclude it has finished loading and update the current page number and total item count.
        if (refreshType == REFRESH_BOTH || refreshType == REFRESH_BOTTOM) {
            if (loading) {
                boolean isNeedToCallNextPage = false;
                // evaluate by page size
                if(continueLoadingBy == CONTINUE_LOADING_BY_PAGE_SIZE) {
                    // Continue only when the row count is an exact multiple of pageSize. With size
                    // 10, 20 rows keep paging, but 17 rows mean a short last page, so loading
                    // stays true and paging stops until reset.
                    isNeedToCallNextPage = (totalItemCount % pageSize == 0) ? true : false;
                }
                // evaluate by call next page
                else if(continueLoadingBy == CONTINUE_LOADING_BY_CALL_NEXT_PAGE) {
                    if(callNextPage == 1) {
                        isNeedToCallNextPage = true;
                    }
                }
                // call next data ?
                if (totalItemCount > previousTotal && isNeedToCallNextPage) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // If it isn’t currently loading, we check to see if we have breached the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we execute onLoadMore to fetch the data.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                loading = true;
                onLoadMore(page);
                // Incremented after the call, so onLoadMore receives 2, 3, ... in turn.
                page++;
            }
        }

        // The swipe layout is enabled only when position 0 is first and its top sits at 0, or when
        // the list has no children. With REFRESH_BOTTOM it is disabled on every scroll event.
        boolean canEnableRefreshLayout = false;
        if (refreshType == REFRESH_BOTH || refreshType == REFRESH_TOP) {
            // Enable/disable SwipeRefreshLayout
            if (listView != null && listView.getChildCount() > 0) {
                // check if the first item of the list is visible
                boolean firstItemVisible = false;
                if (listView.getFirstVisiblePosition() == 0) {
                    firstItemVisible = true;
                } else {
                    canEnableRefreshLayout = false;
                }

                // check if the top of the first item is visible
                boolean topOfFirstItemVisible = false;
                if (listView.getChildAt(0).getTop() == 0) {
                    topOfFirstItemVisible = true;
                } else {
                    canEnableRefreshLayout = false;
                }
                // enabling or disabling the refresh layout
                canEnableRefreshLayout = (firstItemVisible && topOfFirstItemVisible) ? true : false;
            } else {
                canEnableRefreshLayout = true;
            }
        }
        swipeLayoutEnabled(canEnableRefreshLayout);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // use only if you use picasso
        if(usePicassoTag && picassoTag != null) {
            // Image loads for the tag resume when idle or touch-scrolling and pause only while
            // flinging.
            if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                Dalvenia.picasso.resumeTag(picassoTag);
            } else {
                Dalvenia.picasso.pauseTag(picassoTag);
            }
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page);

    // Set Swipe Layout enabled or disabled for top refresh ;)
    public abstract void swipeLayoutEnabled(boolean isEnable);
}
