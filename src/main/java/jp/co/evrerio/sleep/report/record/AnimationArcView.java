/*
 * An Animation that grows an ArcView's sweep from 0 to the given angle.
 */
package jp.co.evrerio.sleep.report.record;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * ArcViewの円弧を0度から指定の角度まで伸ばすアニメーション
 */
public class AnimationArcView extends Animation {

    private final ArcView mArcView;
    private final int mSweepAngle;

    public AnimationArcView(ArcView arcView, int sweepAngle) {
        mArcView = arcView;
        mSweepAngle = sweepAngle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolatedTime runs from 0 to 1, so at 0.5 a sweep of 240 draws 120 degrees.
        // invalidate is needed because setAngle does not redraw.
        mArcView.setAngle(mSweepAngle * interpolatedTime);
        mArcView.invalidate();
    }
}
