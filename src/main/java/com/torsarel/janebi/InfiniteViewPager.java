package com.torsarel.janebi;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Starts at an offset of realCount * 100 so the user can scroll far in both directions. The offset
 * applies only with an InfinitePagerAdapter; with any other adapter it is 0.
 */
public class InfiniteViewPager extends ViewPager {

	public InfiniteViewPager(final Context context) {
		super(context);
	}

	public InfiniteViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(final PagerAdapter adapter) {
		super.setAdapter(adapter);
		// Every new adapter starts at the offset position.
		setCurrentItem(0);
	}

	@Override
	public void setCurrentItem(final int item) {
		setCurrentItem(item, false);
	}

	@Override
	public void setCurrentItem(final int item, final boolean smoothScroll) {
		// A cleared (null) adapter, like an empty one, has no offset.
		if (getAdapter() == null || getAdapter().getCount() == 0) {
			super.setCurrentItem(item, smoothScroll);
			return;
		}

		// With a real count of 4 the offset is 400, so item 2 maps to 402.
		super.setCurrentItem(getOffsetAmount() + (item % getAdapter().getCount()), smoothScroll);
	}

	private void gotoItem(final int item, final boolean animate) {
		super.setCurrentItem(item, animate);
	}

	public void goNext() {
		int item = super.getCurrentItem();
		// The bound keeps item + 1 from overflowing.
		if (item < Integer.MAX_VALUE) {
			gotoItem(item + 1, true);
		}
	}

	public void goPrior() {
		int item = super.getCurrentItem();
		// Stops at page 1, so page 0 is never reached this way.
		if (item > 1) {
			gotoItem(item - 1, true);
		}
	}

	/*
	 * Returns the actual ViewPager item in context of the user, eg if count=4,
	 * the user should see items 0,1,2,3,0,1,2,3 and not the actual item,
	 * 400,401,402,403
	 */
	@Override
	public int getCurrentItem() {
		if (getAdapter().getCount() == 0) {
			return super.getCurrentItem();
		}
		int position = super.getCurrentItem();

		if (getAdapter() instanceof InfinitePagerAdapter) {
			InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
			// Maps the page back to the user's index, e.g. 402 % 4 = 2.
			return position % infAdapter.getRealCount();
		} else {
			return super.getCurrentItem();
		}
	}

	/*
	 * Returns an offset amount to center the currently selected page
	 */
	private int getOffsetAmount() {
		if (getAdapter().getCount() == 0) {
			return 0;
		} else if (getAdapter() instanceof InfinitePagerAdapter) {
			InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
			return infAdapter.getRealCount() * 100;
		} else {
			return 0;
		}
	}
}
