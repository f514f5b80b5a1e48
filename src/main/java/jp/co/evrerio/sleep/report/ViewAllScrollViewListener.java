package jp.co.evrerio.sleep.report;

/**
 *
 *  スクロール操作を通知するListener
 *
 */
public interface ViewAllScrollViewListener {

    /**
     *
     *  Scrollerの操作用メソッド①
     *
     */
    void allScrollerStartScroll(int startX, int startY, int dx , int dy);

    /**
     *
     *  Scrollerの操作用メソッド②
     *
     */
    void allScrollerAbortAnimation();

    /**
     *
     *  computeScroll用のメソッド
     *
     */
    void allComputeScroll();

    /**
     *
     *  スクロールの変更系用メソッド
     *
     */
    void allScrollBy(int dx,int dy);

    /**
     *
     *  fling用のメソッド
     *
     */
    void allFiling(int velocityX,int velocityY);

    /**
     *
     *  ScrollChangeを通知する用のメソッド
     *
     */
    void onScrollChanged(int x);

    /**
     *
     *  リスト初期化用のメソッド
     *
     */
    int onInitScroll();


}
