/*
 * Stand-in (stubs/) for the AndroidTagView class of the same name (co.lujun:androidtagview, not served):
 * a layout that wraps plain tag text views into rows and reports their clicks.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Tags side by side, wrapping to a new row when the width is used up. */
public class TagContainerLayout extends ViewGroup {
    private final int mSpacing;
    private int mTagMaxLength = 23;
    private TagView.OnTagClickListener mListener;
    private List<String> mTags = new ArrayList<>();

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attrs reach only ViewGroup, unlike AndroidTagView, which reads its XML styling
        // attributes such as horizontal_interval, vertical_interval and tag_max_length; here the
        // gap between tags and between rows is a fixed 5dp.
        mSpacing = (int) (5 * context.getResources().getDisplayMetrics().density);
    }

    public void setTagMaxLength(int maxLength) {
        mTagMaxLength = maxLength;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        mListener = listener;
        setTags(mTags);
    }

    public void setTags(List<String> tags) {
        mTags = new ArrayList<>(tags);
        removeAllViews();
        for (int i = 0; i < mTags.size(); i++) {
            addView(new TagView(getContext(), mTags.get(i), mTagMaxLength, i, mListener));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int limit = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : width;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(limit - getPaddingLeft() - getPaddingRight(), 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() + getPaddingRight() > limit) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            widest = Math.max(widest, x - mSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int limit = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() + getPaddingRight() > limit) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
