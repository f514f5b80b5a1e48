/*
 * An AppCompatImageButton with no behavior of its own; both constructors only pass the context and
 * layout attributes up.
 */
package jp.co.evrerio.sleep.lib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * レイアウトから使う画像ボタン
 */
public class CustomImageButton extends AppCompatImageButton {

    public CustomImageButton(Context context) {
        super(context);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
