package jp.co.evrerio.sleep.lib.pageindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * The indicator is itself a page change listener, so it can react to the pager's page events.
 * Other code that needs those events registers through setOnPageChangeListener to have them
 * forwarded.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param viewPage
	 */
	public void setViewPager(ViewPager viewPage);

	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator.
	 * </p>
	 *
	 * <p>
	 * This <strong>must</strong> be used if you need to set the page before the views are drawn on screen
	 * (e.g., default start page).
	 * </p>
	 *
	 * @param item
	 */
	public void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 *
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * <p>
	 * Notify the indicator that the fragment list has changed.
	 * </p>
	 */
	public void notifyDataSetChanged();

}
