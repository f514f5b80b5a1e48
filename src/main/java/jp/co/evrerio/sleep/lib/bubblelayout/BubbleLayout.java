/*
 * Draws a speech-bubble background behind a FrameLayout's children. The XML attributes are read
 * once in the constructor, which also pads the arrow side so children stay inside the body. The
 * outline path is rebuilt only in onSizeChanged: the body is a rounded rectangle inset for the
 * arrow and half the stroke, and a triangle is merged into it. onDraw fills and optionally strokes
 * that cached path, so it must not run before a size has been set.
 */
package jp.co.evrerio.sleep.lib.bubblelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * A FrameLayout drawn as a speech bubble: a rounded rectangle in bl_bubbleColor with an optional
 * bl_strokeColor outline, and an arrow on the side bl_arrowDirection names (left, right, top,
 * bottom), bl_arrowPosition from the start of that side. The arrow's room is added to the padding.
 */
public class BubbleLayout extends FrameLayout {

    private static final int LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3;

    private final int mDirection;
    private final float mArrowWidth, mArrowHeight, mArrowPosition, mCornersRadius, mStrokeWidth;
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without XML values, arrow width and height default to 8 dp and the arrow offset to 12
        // dp, converted to pixels here.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout);
        mDirection = a.getInt(R.styleable.BubbleLayout_bl_arrowDirection, LEFT);
        mArrowWidth = a.getDimension(R.styleable.BubbleLayout_bl_arrowWidth, 8 * density);
        mArrowHeight = a.getDimension(R.styleable.BubbleLayout_bl_arrowHeight, 8 * density);
        mArrowPosition = a.getDimension(R.styleable.BubbleLayout_bl_arrowPosition, 12 * density);
        mCornersRadius = a.getDimension(R.styleable.BubbleLayout_bl_cornersRadius, 0);
        mStrokeWidth = a.getDimension(R.styleable.BubbleLayout_bl_strokeWidth, 0);
        mFill.setColor(a.getColor(R.styleable.BubbleLayout_bl_bubbleColor, Color.WHITE));
        mStroke.setColor(a.getColor(R.styleable.BubbleLayout_bl_strokeColor, Color.GRAY));
        a.recycle();
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeWidth(mStrokeWidth);
        // FrameLayout skips onDraw by default, so the bubble would never paint without this.
        setWillNotDraw(false);

        // The arrow's depth is its width when it points sideways and its height when it points up
        // or down. It is truncated to whole pixels and added to the padding on that side only.
        int arrow = (int) (mDirection == LEFT || mDirection == RIGHT ? mArrowWidth : mArrowHeight);
        setPadding(getPaddingLeft() + (mDirection == LEFT ? arrow : 0), getPaddingTop() + (mDirection == TOP ? arrow : 0),
                getPaddingRight() + (mDirection == RIGHT ? arrow : 0), getPaddingBottom() + (mDirection == BOTTOM ? arrow : 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insetting by half the stroke keeps the outline fully inside the view instead of half
        // clipped at the edges.
        float half = mStrokeWidth / 2;
        // For example, LEFT with w 200, h 100, stroke 2 and arrow width 8 gives a body of (9, 1,
        // 199, 99).
        RectF rect = new RectF(half + (mDirection == LEFT ? mArrowWidth : 0), half + (mDirection == TOP ? mArrowHeight : 0),
                w - half - (mDirection == RIGHT ? mArrowWidth : 0), h - half - (mDirection == BOTTOM ? mArrowHeight : 0));
        mPath.reset();
        mPath.addRoundRect(rect, mCornersRadius, mCornersRadius, Path.Direction.CW);
        Path arrow = new Path();
        if (mDirection == LEFT || mDirection == RIGHT) {
            // The arrow's base sits on the body edge and its tip reaches the view edge. Continuing
            // the LEFT example, the base runs from y 13 to 21 at x 9, and the tip is at (1, 17),
            // because the offset counts from rect.top.
            float edge = mDirection == LEFT ? rect.left : rect.right;
            float tip = mDirection == LEFT ? half : w - half;
            arrow.moveTo(edge, rect.top + mArrowPosition);
            arrow.lineTo(tip, rect.top + mArrowPosition + mArrowHeight / 2);
            arrow.lineTo(edge, rect.top + mArrowPosition + mArrowHeight);
        } else {
            // Vertical arrows mirror the sideways case, with the offset measured from rect.left
            // along the top or bottom edge.
            float edge = mDirection == TOP ? rect.top : rect.bottom;
            float tip = mDirection == TOP ? half : h - half;
            arrow.moveTo(rect.left + mArrowPosition, edge);
            arrow.lineTo(rect.left + mArrowPosition + mArrowWidth / 2, tip);
            arrow.lineTo(rect.left + mArrowPosition + mArrowWidth, edge);
        }
        arrow.close();
        // Merging the triangle into the body makes one outline, so the stroke does not cross the
        // arrow's base.
        mPath.op(arrow, Path.Op.UNION);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill goes first so that any stroke lies on top of it. A zero stroke width skips the
        // second draw.
        canvas.drawPath(mPath, mFill);
        if (mStrokeWidth > 0) {
            canvas.drawPath(mPath, mStroke);
        }
        super.onDraw(canvas);
    }
}
