package com.dalvenia.android.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the item nearest the start of a LinearLayoutManager list to its start edge, rather than
 * the item nearest the centre. Other layout managers snap as LinearSnapHelper does.
 */
public class StartSnapHelper extends LinearSnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (!(layoutManager instanceof LinearLayoutManager))
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally())
            out[0] = distanceToStart(targetView, OrientationHelper.createHorizontalHelper(layoutManager));
        if (layoutManager.canScrollVertically())
            out[1] = distanceToStart(targetView, OrientationHelper.createVerticalHelper(layoutManager));
        return out;
    }

    /**
     * The first visible item, or the one after it when more than half of the first is scrolled
     * out. At the end of the list the start cannot be reached, and the scroll simply stops there.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager))
            return super.findSnapView(layoutManager);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION)
            return null;
        View firstView = linearLayoutManager.findViewByPosition(first);
        OrientationHelper helper = linearLayoutManager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(linearLayoutManager)
                : OrientationHelper.createVerticalHelper(linearLayoutManager);
        int visible = helper.getDecoratedEnd(firstView) - helper.getStartAfterPadding();
        if (visible * 2 < helper.getDecoratedMeasurement(firstView) && first + 1 < linearLayoutManager.getItemCount()) {
            View next = linearLayoutManager.findViewByPosition(first + 1);
            if (next != null)
                return next;
        }
        return firstView;
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }
}
