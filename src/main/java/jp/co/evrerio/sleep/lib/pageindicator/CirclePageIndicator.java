/*
 * Draws one outlined circle per page in a row, and a filled circle over the current page. Circle
 * centres are three radii apart, starting one radius inside the left padding or shifted so the row
 * is centred. In snap mode the fill jumps when a page is selected. Otherwise onPageScrolled keeps
 * the page and the fraction of the running scroll, so the fill slides between circles.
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
 * ページ数だけ円を並べ、今のページの円を塗りつぶして示す
 */
public class CirclePageIndicator extends BasePageIndicator {

	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final boolean mCentered;
	private final boolean mSnap;
	/**
	 * Fraction of the way from mCurrentPage to the next page during a scroll; onDraw reads it only
	 * when snap is off.
	 */
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, res.getBoolean(R.bool.default_circle_indicator_centered));
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, res.getBoolean(R.bool.default_circle_indicator_snap));
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, res.getDimension(R.dimen.default_circle_indicator_radius));
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, res.getColor(R.color.default_circle_indicator_page_color)));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, res.getColor(R.color.default_circle_indicator_stroke_color)));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, res.getColor(R.color.default_circle_indicator_fill_color)));
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = pageCount();
		if (count == 0) {
			return;
		}
		// Centre-to-centre spacing: one diameter plus a gap of one radius.
		final float threeRadius = mRadius * 3;
		final float cy = getPaddingTop() + mRadius;
		float left = getPaddingLeft() + mRadius;
		if (mCentered) {
			// Example: content width 100, no padding, radius 4 and 3 pages give left = 4 + 50 - 18
			// = 36, so the centres sit at 36, 48 and 60.
			left += (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f - (count * threeRadius) / 2.0f;
		}
		for (int i = 0; i < count; i++) {
			float cx = left + i * threeRadius;
			// Each circle is filled with the page colour and then outlined; the current-page fill
			// is drawn last, so it covers them.
			canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
			canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}
		// Example: page 1 with offset 0.5, using the numbers above, gives 36 + 1.5 * 12 = 54,
		// halfway between the second and third circles.
		float cx = left + (mSnap ? mCurrentPage : mCurrentPage + mPageOffset) * threeRadius;
		canvas.drawCircle(cx, cy, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		// The width is count diameters plus count - 1 gaps of one radius, plus 1. Example: 3 pages
		// of radius 4 give 24 + 8 + 1 = 33, plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius + 1);
		int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		// resolveSize keeps the wanted size unless the parent's measure spec limits or fixes it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!mSnap) {
			// Without snap, the current page follows the scroll's position, so the fill moves
			// continuously; with snap it changes only in onPageSelected.
			mCurrentPage = position;
		}
		mPageOffset = positionOffset;
		invalidate();
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}
}
