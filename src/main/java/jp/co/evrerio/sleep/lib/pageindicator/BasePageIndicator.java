/*
 * Keeps the page indicators in step with a ViewPager. setViewPager registers the indicator as the
 * pager's page-change listener and copies the pager's current page. Page events then update
 * mCurrentPage, request a redraw and are passed on to the optional listener set through
 * setOnPageChangeListener. Subclasses read pageCount and mCurrentPage when they measure and draw.
 */
package jp.co.evrerio.sleep.lib.pageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * CirclePageIndicator と LinePageIndicator に共通の、ViewPager との結び付けとページ変更の受け渡し
 */
abstract class BasePageIndicator extends View implements PageIndicator {

	protected ViewPager mViewPager;
	/**
	 * Index of the page shown as current. It is set from the pager on binding, and later by
	 * setCurrentItem and onPageSelected.
	 */
	protected int mCurrentPage;
	private ViewPager.OnPageChangeListener mListener;

	BasePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The bound pager's page count, 0 without a pager or adapter. */
	protected int pageCount() {
		return (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		// The new pager's page count may differ from the old one's, so the view is measured again
		// as well as redrawn.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		// The width comes from pageCount, which can change with the adapter's data, so a new
		// measure is requested.
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scroll progress is only forwarded here; CirclePageIndicator overrides this method to
		// track the offset.
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
