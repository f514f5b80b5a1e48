/*
 * A ViewPager that adds only the two constructors; the attribute-taking one lets a layout inflate
 * it.
 */
package jp.co.evrerio.sleep.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * レイアウトから使うViewPager
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
