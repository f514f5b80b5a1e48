/*
 * Draws one horizontal line per page: the current page's line in the selected colour and the
 * others in the unselected colour. Lines are mLineWidth long with mGapWidth between them. The
 * group is centred vertically in the content area and is either left-aligned or centred
 * horizontally. The highlight follows mCurrentPage only, so it moves when a page is selected, not
 * while a scroll runs.
 */
package jp.co.evrerio.sleep.lib.pageindicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * ページ数だけ線を並べ、今のページの線の色を変えて示す
 */
public class LinePageIndicator extends BasePageIndicator {

	private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final boolean mCentered;
	private final float mLineWidth;
	private final float mGapWidth;

	public LinePageIndicator(Context context) {
		this(context, null);
	}

	public LinePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiLinePageIndicatorStyle);
	}

	public LinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinePageIndicator, defStyle, 0);
		mCentered = a.getBoolean(R.styleable.LinePageIndicator_centered, res.getBoolean(R.bool.default_line_indicator_centered));
		mLineWidth = a.getDimension(R.styleable.LinePageIndicator_lineWidth, res.getDimension(R.dimen.default_line_indicator_line_width));
		mGapWidth = a.getDimension(R.styleable.LinePageIndicator_gapWidth, res.getDimension(R.dimen.default_line_indicator_gap_width));
		// Both paints share this stroke width, which sets the line thickness and, through
		// onMeasure, the wanted height.
		float strokeWidth = a.getDimension(R.styleable.LinePageIndicator_strokeWidth, res.getDimension(R.dimen.default_line_indicator_stroke_width));
		mPaintUnselected.setStrokeWidth(strokeWidth);
		mPaintUnselected.setColor(a.getColor(R.styleable.LinePageIndicator_unselectedColor, res.getColor(R.color.default_line_indicator_unselected_color)));
		mPaintSelected.setStrokeWidth(strokeWidth);
		mPaintSelected.setColor(a.getColor(R.styleable.LinePageIndicator_selectedColor, res.getColor(R.color.default_line_indicator_selected_color)));
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = pageCount();
		if (count == 0) {
			return;
		}
		final float lineAndGap = mLineWidth + mGapWidth;
		// Midpoint of the content height, so a thick stroke spreads equally above and below it.
		final float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
		float left = getPaddingLeft();
		if (mCentered) {
			left += (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f - (count * lineAndGap - mGapWidth) / 2.0f;
		}
		for (int i = 0; i < count; i++) {
			float dx1 = left + i * lineAndGap;
			canvas.drawLine(dx1, y, dx1 + mLineWidth, y, (i == mCurrentPage) ? mPaintSelected : mPaintUnselected);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		// Uses the same group width as onDraw, plus padding and 1; the height only needs the
		// stroke thickness.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * mLineWidth + (count - 1) * mGapWidth + 1);
		int height = (int) (mPaintSelected.getStrokeWidth() + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
