/*
 * Draws a color picker around the view's center: a hue ring painted with a sweep gradient and
 * shaded edges, and a square inside it showing saturation left to right and value bottom to top
 * for the current hue. onDraw derives the geometry from the smaller view side and rebuilds the
 * paints and handle positions whenever that size changes. setSelectColor places the handles at
 * once only after that geometry exists. Touches on the ring change the hue and keep saturation and
 * value, while touches in the square change saturation and value. Each change goes to the listener
 * as an ARGB int carrying the stored alpha, which is 255 unless setSelectColor gave another.
 */
package jp.co.evrerio.sleep.pokemedi.lib.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public final class ColorPickerView extends View {
    // HSVのベースとなるカラーグラデーション
    private static final int[] COLORS = new int[]{
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
    };
    private static final int HSV_ARRAY_SIZE = 3;
    private static final int ALPHA_MAX = 255;
    /**
     * Step between square rows in value units, giving roughly 100 rows; it also scales the row
     * stroke width.
     */
    private static final float CHROMA_RESOLUTION_Y = 0.01f;
    // HSV配列のインデックス
    private static final int HUE_INDEX = 0;
    private static final int SATURATION_INDEX = 1;
    private static final int VALUE_INDEX = 2;
    /**
     * Always stored opaque; alpha lives in mSelectAlpha and is recombined only when notifying the
     * listener.
     */
    private int mSelectColor;
    private int mSelectAlpha = ALPHA_MAX;
    // HSVのうち、色相と円周上の角度の計算用
    private float mSelectHue = 0.0f;
    /**
     * Ring handle angle in radians in canvas coordinates, where y grows downward; set to the
     * negated hue so it matches the sweep gradient's layout.
     */
    private float mSelectAngle;
    private float mSelectTransparentX = 0.0f;
    // HSVのグラデーションを表示する四角の中の位置
    private PointF mSelectChromePoint = new PointF();
    private Paint mFueCircleOverlayPaint;
    private Paint mSvRegionPaint;
    private Paint mTransBarPaint;
    private Paint mFueCirclePaint;
    private Paint mFueCircleFramePaint;
    private Paint mHandlePaint;
    private Paint mHandleGrayPaint;
    /**
     * Both hold half the smaller view side and are used as lengths, because drawing happens on a
     * canvas translated to the view center.
     */
    private int mCenterX;
    private int mCenterY;
    private int mCenterRadius;
    /**
     * Used as the handle's full width and height.
     */
    private float mHandleRadius;
    private float mDiameter;
    /**
     * A square of side mCenterX centered on the origin; null until the first onDraw.
     */
    private RectF mChromaRect;
    /**
     * Called without a null check from both touch paths, so a listener must be set before the user
     * touches the ring or square.
     */
    private OnColorChangedListener mListener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Splits the color into opaque RGB and alpha; before the first onDraw only the color is
     * stored, and onDraw derives the handle positions. With mCenterX 200 (rect -100..100),
     * saturation 0.5 and value 0.75 place the square handle at (0, -50).
     */
    public void setSelectColor(int selectColor) {
        mSelectColor = toRgbFromArgb(selectColor);
        mSelectAlpha = Color.alpha(selectColor);
        if (mChromaRect != null) {
            float[] colorArray = new float[HSV_ARRAY_SIZE];
            Color.colorToHSV(mSelectColor, colorArray);

            mSelectHue = colorArray[HUE_INDEX];
            // Hue 90 gives -π/2, pointing straight up on screen.
            mSelectAngle = -(mSelectHue / 360f * 2f * (float) Math.PI);

            mSelectChromePoint.x = colorArray[SATURATION_INDEX] * mChromaRect.width() + mChromaRect.left;
            mSelectChromePoint.y = (1.0f - colorArray[VALUE_INDEX]) * mChromaRect.height() + mChromaRect.top;
        }
    }

    public void setListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /**
     * Touch regions; actionMove acts on IN_OVAL and IN_RECT and ignores the rest.
     */
    enum SELECT_POINT {
        IN_OVAL,
        IN_RECT,
        NONE,
        IN_TRANSPARENT_BAR,
    }

    /**
     * Rebuilds every paint from the current geometry, so it must run after mCenterX, mCenterRadius
     * and mDiameter are set.
     */
    private void initialize() {
        Resources resources = getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float density = displayMetrics.density;

        // HSVのベースとなるカラーグラデーション
        Shader fueCircleGradient = new SweepGradient(0.0f, 0.0f, COLORS, null);
        // 円(色相表示環)を描くペイント
        mFueCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFueCirclePaint.setStyle(Paint.Style.STROKE);
        mFueCirclePaint.setShader(fueCircleGradient);
        // Stroke width equals the ring thickness; the ring is a stroked oval whose stroke is
        // centered on its radius.
        mFueCirclePaint.setStrokeWidth(mCenterRadius);

        // グラデーション用の色が連続するように数を調整
        int overlayColorSize = (int) ((mDiameter + (mCenterRadius * 2)) / mCenterRadius);
        // Stops are spaced about one ring thickness apart out to the ring's outer edge. With
        // mCenterX 200, mDiameter ≈ 311.1 and mCenterRadius 46 give (311.1 + 92) / 46 = 8.76,
        // truncated to 8 and plus 1 for 9 stops; at least 3 are needed for the edge colors.
        overlayColorSize += 1;
        if (overlayColorSize < 3) overlayColorSize = 3;
        // Unset entries stay 0 (transparent black), so only the last three stops shade. In the
        // example the gradient radius is ≈ 201.6 with stops ≈ 25.2 apart, making the ring (≈ 155.5
        // to 201.5) darkest near both edges and clear in its middle.
        int[] overlayColors = new int[overlayColorSize];

        // 外側の３色だけ半透明の黒⇒透明⇒半透明の黒にする
        overlayColors[overlayColorSize - 1] = Color.parseColor("#80000000");
        overlayColors[overlayColorSize - 2] = Color.parseColor("#00000000");
        overlayColors[overlayColorSize - 3] = Color.parseColor("#80000000");

        float gradientRadius = (mDiameter + (mCenterRadius * 2)) / 2;
        Shader fueCircleOverlayGradient = new RadialGradient(0.0f, 0.0f, gradientRadius, overlayColors, null, Shader.TileMode.CLAMP);
        // 円(色相表示環)に重ねる陰影
        mFueCircleOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFueCircleOverlayPaint.setStyle(Paint.Style.STROKE);
        mFueCircleOverlayPaint.setShader(fueCircleOverlayGradient);
        mFueCircleOverlayPaint.setStrokeWidth(mCenterRadius);

        // 形を浮き立たせる白縁
        mFueCircleFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFueCircleFramePaint.setColor(Color.WHITE);
        mFueCircleFramePaint.setStyle(Paint.Style.STROKE);
        mFueCircleFramePaint.setStrokeWidth(1.0f * density);

        // SV領域(四角のSとVの領域)を描くペイント
        mSvRegionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSvRegionPaint.setStyle(Paint.Style.FILL);
        // Each row is a line one row step thick plus 1 px, so neighbouring rows overlap instead of
        // leaving gaps.
        mSvRegionPaint.setStrokeWidth(mCenterX * CHROMA_RESOLUTION_Y + 1);

        // 透明度を色で表すバーのベース部分
        mTransBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransBarPaint.setStyle(Paint.Style.FILL);
        mTransBarPaint.setStrokeWidth(2.0f);

        // ハンドルを描くペイント
        mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandlePaint.setStyle(Paint.Style.STROKE);
        // No color is set, so the thin handle outline uses Paint's default black over the wider
        // light gray stroke.
        mHandlePaint.setStrokeWidth(1.0f * density);

        mHandleGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandleGrayPaint.setColor(Color.LTGRAY);
        mHandleGrayPaint.setStyle(Paint.Style.STROKE);
        mHandleGrayPaint.setStrokeWidth(3.0f * density);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Geometry is rebuilt only when half the smaller side changes, so initialize and the
        // handle positions are not redone every frame.
        int minSize = getWidth() < getHeight() ? getWidth() : getHeight();
        minSize = minSize / 2;
        if (mCenterX != minSize) {
            mCenterY = minSize;
            mCenterX = minSize;
            // The square's half diagonal is mCenterX·√2/2, so an inner ring diameter of
            // mCenterX·√2·1.1 keeps the ring 10% clear of the square's corners.
            mDiameter = mCenterX * 1.41421356f * 1.1f;   // 斜めだから√2
            // Integer division makes the ring 23 px thick for each whole 100 px of mCenterX; for
            // example, both 200 and 299 give 46.
            mCenterRadius = (mCenterX / 100) * 23;
            mChromaRect = new RectF(-mCenterX / 2, -mCenterY / 2, mCenterX / 2, mCenterY / 2);    // 中心座標かつ正方形のRect
            mHandleRadius = mCenterX * 0.1f;
            initialize();

            // onTouchで他の色選択時の準備
            float[] colorArray = new float[HSV_ARRAY_SIZE];
            // Same placement as setSelectColor, repeated because the rect has just been created.
            Color.colorToHSV(mSelectColor, colorArray);

            mSelectHue = colorArray[HUE_INDEX];
            mSelectAngle = -(mSelectHue / 360f * 2f * (float) Math.PI);

            mSelectChromePoint.x = colorArray[SATURATION_INDEX] * mChromaRect.width() + mChromaRect.left;
            mSelectChromePoint.y = (1.0f - colorArray[VALUE_INDEX]) * mChromaRect.height() + mChromaRect.top;
        }

        // With the stroke centered here, the ring covers mDiameter / 2 out to mDiameter / 2 +
        // mCenterRadius, the band that selectPoint treats as IN_OVAL.
        float radius = (mDiameter + mFueCirclePaint.getStrokeWidth()) / 2;
        // All later drawing uses the view center as origin, matching the offsets computed from
        // touch events.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.drawOval(new RectF(-radius, -radius, radius, radius), mFueCirclePaint);
        canvas.drawOval(new RectF(-radius, -radius, radius, radius), mFueCircleOverlayPaint);

        // 形を浮き立たせる縁を描く
        radius = mDiameter / 2;
        canvas.drawOval(new RectF(-radius, -radius, radius, radius), mFueCircleFramePaint);
        // Frames are drawn on the ring's inner and outer edges.
        radius = (mDiameter + mFueCirclePaint.getStrokeWidth() * 2) / 2;
        canvas.drawOval(new RectF(-radius, -radius, radius, radius), mFueCircleFramePaint);

        // ハンドル
        RectF handle = new RectF(0, 0, mHandleRadius, mHandleRadius);
        // The ring handle sits mid-band at radius (mDiameter + mCenterRadius) / 2 along
        // mSelectAngle.
        float handleX = (float) (Math.cos(mSelectAngle) * ((mDiameter + mCenterRadius) / 2));
        float handleY = (float) (Math.sin(mSelectAngle) * ((mDiameter + mCenterRadius) / 2));
        handle.offset(handleX - handle.width() / 2,
                handleY - handle.height() / 2);
        canvas.drawOval(handle, mHandleGrayPaint);
        canvas.drawOval(handle, mHandlePaint);

        // SV領域(四角の領域)を描く
        drawSvRegion(canvas);
    }

    /**
     * SV領域(四角の領域)を描く
     *
     * @param canvas
     */
    private void drawSvRegion(Canvas canvas) {
        // 明度ごとに彩度の横グラデーションの線を引く
        for (float chromaValueY = 0.00f; chromaValueY < (1.0f - CHROMA_RESOLUTION_Y); chromaValueY += CHROMA_RESOLUTION_Y) {
            // 彩度の横グラデーション
            float chromaValueX = 0.00f;
            // Stops run from saturation 0 to 1.0 in 0.1 steps across the width. Rows cover value 0
            // to about 0.99 in 0.01 steps.
            int chromaColors[] = new int[11];
            // All stops share mSelectHue and the row's value, so a hue change from the ring
            // recolors the whole square on the next draw.
            for (int i = 0, len = chromaColors.length; i < len; i++) {
                chromaColors[i] = setHsvColor(mSelectHue, chromaValueX, chromaValueY);
                chromaValueX = (float) (chromaValueX + 0.1);
            }
            Shader shader;
            shader = new LinearGradient(mChromaRect.left, 0.0f, mChromaRect.right, 0.0f, chromaColors, null, Shader.TileMode.CLAMP);
            mSvRegionPaint.setShader(shader);
            // Rows go bottom up: value 0 lands at top + mCenterY·0.99 near the bottom edge, and
            // higher values move toward the top, matching the handle's y mapping.
            canvas.drawLine(mChromaRect.left,
                            mChromaRect.top + mCenterY * (1 - CHROMA_RESOLUTION_Y - chromaValueY),
                            mChromaRect.right,
                            mChromaRect.top + mCenterY * (1 - CHROMA_RESOLUTION_Y - chromaValueY),
                            mSvRegionPaint
            );
        }

        // 四角に白の縁
        canvas.drawRect(mChromaRect, mFueCircleFramePaint);

        // ハンドル
        RectF handle = new RectF(0, 0, mHandleRadius, mHandleRadius);
        // mSelectChromePoint is already in center-origin coordinates, so the handle is centered on
        // it directly.
        handle.offset(mSelectChromePoint.x - handle.width() / 2,
                mSelectChromePoint.y - handle.height() / 2);
        canvas.drawOval(handle, mHandleGrayPaint);
        canvas.drawOval(handle, mHandlePaint);
    }


    /**
     * Turns an interpolated ring color into the hue it represents.
     */
    private float getHue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[HUE_INDEX];
    }

    /**
     * 0.0~1.0の割合(p)から、引数が示す２値(s→d)の間の値を求める
     * 上記を利用して、規定のカラー数量から、この値の中間値を求めるのに使う
     *
     * @param s 変わり始め
     * @param d 変わり終わり
     * @param p 差分の割合
     * @return 計算値i(s≦i≦d)
     */
    private int ave(int s, int d, float p) {
        // Example: s 255, d 0, p 0.5 gives Math.round(-127.5) = -127, plus 255 is 128.
        return Math.round((d - s) * p) + s;
    }

    /**
     * 規定のカラー値から、中間色を求める
     * Hの値０～３６０の間を、０～１の間に収めた値から、aveを利用して
     * カラーテーブルから色を取得する
     *
     * @param colors カラーテーブル
     * @param unit   0.0～1.0で示す値
     * @return 算出した色
     */
    private int interpColor(int colors[], float unit) {
        // Units at or beyond either end return the first or last color unchanged.
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        // 1.0までの値を、カラーテーブル数量に合わせて丸める
        // 2色の色味があるとき、調節の仕方は[A B C]⇒[A --- B --- C]となる
        float p = unit * (colors.length - 1);

        // 整数=indexの切り出し
        int i = (int) p;
        // 計算用の少数値の切り出し
        p -= i;

        // Inside the range p stays below length - 1, so i + 1 is in bounds. With the 7 ring colors
        // and unit 0.25, p = 1.5, i = 1 and the fraction is 0.5, blending 0xFFFF00FF and
        // 0xFF0000FF into 0xFF8000FF.
        int c0 = colors[i];
        int c1 = colors[i + 1];
        // 各色を計算
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    /**
     * Builds a fully opaque color from the three HSV components.
     */
    private int setHsvColor(float hue, float saturation, float value) {
        final float[] hsv = new float[]{hue, saturation, value};
        return Color.HSVToColor(hsv);
    }

    // タッチアクション
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move both select; other actions are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // DownもMoveも同じ処理
                actionMove(event);
                break;
        }

        // Returning true keeps later events of every gesture coming here, even when the gesture
        // started outside both controls.
        return true;
    }

    /**
     * Converts the touch to center-origin coordinates, the same frame the drawing uses.
     */
    private SELECT_POINT selectPoint(MotionEvent event) {
        // タッチ位置を中心座標からの位置にする
        float x = event.getX() - getWidth() / 2;
        float y = event.getY() - getHeight() / 2;
        // 画面中心からの距離
        float distance = (float) Math.sqrt(x * x + y * y);

        // Distances above mDiameter / 2 and up to mDiameter / 2 + mCenterRadius count as the ring. Nearer
        // points count only inside the square; everything else is NONE.
        if (distance <= mDiameter / 2 + mCenterRadius) {  // コントロール円内の筈
            if (distance > mDiameter / 2) {   // 円環内
                return SELECT_POINT.IN_OVAL;
            } else {
                if (mChromaRect.contains(x, y)) {
                    // クロマ四角内
                    return SELECT_POINT.IN_RECT;
                }
            }
        }
        return SELECT_POINT.NONE;
    }

    private void actionMove(MotionEvent event) {
        // Each event is classified on its own, so a drag from the ring into the square switches to
        // saturation/value editing, and points outside both regions change nothing.
        SELECT_POINT selectPoint = selectPoint(event);
        if (selectPoint == SELECT_POINT.IN_OVAL) {
            actionMoveInOval(event);
        } else if (selectPoint == SELECT_POINT.IN_RECT) {
            actionMoveInRect(event);
        }
    }

    private void actionMoveInOval(MotionEvent event) {
        float x = event.getX() - getWidth() / 2;
        float y = event.getY() - getHeight() / 2;

        // atan2 with y pointing down uses the sweep gradient's angle frame, and its -π..π result
        // gives a unit of -0.5..0.5, with negatives wrapped into 0..1. A touch straight below the
        // center gives π/2, unit 0.25, color 0xFF8000FF and hue about 270.
        float angle = (float) Math.atan2(y, x);
        float unit = angle / (2 * (float) Math.PI);

        // 最大値+1≒最小値　という考えでunitを算出する
        if (unit < 0) {
            unit += 1;
        }

        int color = interpColor(COLORS, unit);

        // SとVの値はそのままに、Hを更新
        float hsv[] = new float[HSV_ARRAY_SIZE];
        Color.colorToHSV(mSelectColor, hsv);
        float oldBrightness = hsv[VALUE_INDEX];
        float oldChromaX = hsv[SATURATION_INDEX];

        // Hue comes from the interpolated ring color, while saturation and value come from the
        // previous selection.
        mSelectHue = getHue(color);
        mSelectColor = setHsvColor(mSelectHue, oldChromaX, oldBrightness);
        // The raw touch angle is kept for the handle rather than being derived again from the hue.
        mSelectAngle = angle;

        mListener.colorChanged(toArgb(mSelectAlpha, mSelectColor));

        // 再描画
        invalidate();
    }

    private void actionMoveInRect(MotionEvent event) {
        float x = event.getX() - getWidth() / 2;
        float y = event.getY() - getHeight() / 2;

        // 彩度
        float chromaX = (x - mChromaRect.left) / mChromaRect.width();
        // 明度
        float brightness = 1.0f - ((y - mChromaRect.top) / mChromaRect.height());

        // Only points accepted by RectF.contains reach here, so saturation falls in [0, 1) and
        // value in (0, 1] without clamping.
        mSelectColor = setHsvColor(mSelectHue, chromaX, brightness);

        // ハンドル移動位置の記録・更新
        mSelectChromePoint.x = x;
        // The square handle follows the touch point directly.
        mSelectChromePoint.y = y;

        mListener.colorChanged(toArgb(mSelectAlpha, mSelectColor));

        // 再描画
        invalidate();
    }

    /**
     * Keeps the RGB channels and forces alpha to 255.
     */
    private int toRgbFromArgb(int argb) {
        return Color.rgb(Color.red(argb), Color.green(argb), Color.blue(argb));
    }

    private int toArgb(int alpha, int rgb) {
        return Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    /**
     * Receives the full ARGB color after every hue or saturation/value change made by touch.
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

}
