/*
 * A LinearLayoutManager whose smooth scroll runs for a time fixed at construction, scaled by an
 * estimate of how far away the target is. smoothScrollToPosition measures the first visible child
 * and multiplies its size by the number of positions to cover. It hands that pixel estimate to a
 * TimedSmoothScroller, which gives each scroll step a share of duration in proportion to the
 * pixels that step moves. With no children laid out, it jumps to the target instead of animating.
 */
package com.torsarel.janebi;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LinearLayoutManager whose smoothScrollToPosition takes about duration milliseconds, however far
 * the target is.
 */
public class ScrollingLinearLayoutManager extends LinearLayoutManager {
    /**
     * The time budget in milliseconds that calculateTimeForScrolling spreads over the scroll. It
     * is never exceeded by a single step.
     */
    private final int duration;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int duration) {
        super(context, orientation, reverseLayout);
        this.duration = duration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        View firstVisibleChild = recyclerView.getChildAt(0);
        if (firstVisibleChild == null) {
            // With no child there is nothing to measure, so the list jumps straight to the
            // position with no animation.
            scrollToPosition(position);
            return;
        }
        // The distance is estimated from the first visible row's size.
        int itemSize = getOrientation() == VERTICAL ? firstVisibleChild.getHeight() : firstVisibleChild.getWidth();
        int currentPosition = recyclerView.getChildLayoutPosition(firstVisibleChild);
        // For example, first visible position 3, target 10 and rows 120 px tall give |(3 - 10) *
        // 120| = 840 px.
        int distanceInPixels = Math.abs((currentPosition - position) * itemSize);
        if (distanceInPixels == 0) {
            // When the target is the first visible row itself, the distance becomes that row's
            // offset from the edge. A row partly scrolled off at y = -40 gives 40 px.
            distanceInPixels = (int) Math.abs(getOrientation() == VERTICAL ? firstVisibleChild.getY() : firstVisibleChild.getX());
        }
        TimedSmoothScroller smoothScroller = new TimedSmoothScroller(recyclerView.getContext(), distanceInPixels);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class TimedSmoothScroller extends LinearSmoothScroller {
        private final float distanceInPixels;

        TimedSmoothScroller(Context context, int distanceInPixels) {
            super(context);
            this.distanceInPixels = distanceInPixels;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return ScrollingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // A zero estimate, such as a first row flush with the edge, would divide by zero, so
            // any step then gets the whole duration.
            if (distanceInPixels <= 0) {
                return duration;
            }
            // Each step takes duration times its share of the estimate, capped at duration. With
            // duration 500 and an estimate of 840, a 168 px step takes ceil(500 * 0.2) = 100 ms.
            return (int) Math.ceil(duration * Math.min(1f, Math.abs(dx) / distanceInPixels));
        }
    }
}
