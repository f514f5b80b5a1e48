/*
 * Declares scroll callbacks: a scroll-change report, an initial offset query, and compute, fling,
 * abort, start-scroll and scroll-by methods taking positions or deltas.
 */
package jp.co.evrerio.sleep.pokemedi.report;

public interface ViewAllScrollViewListener {

	public void onScrollChanged(int scrollX);
	public int onInitScroll();


	public void allComputeScroll();
	public void allFiling(int x, int y);
	public void allScrollerAbortAnimation();
	public void allScrollerStartScroll(int x, int y, int dx, int dy);

	public void allScrollBy(int dx, int dy);
}
