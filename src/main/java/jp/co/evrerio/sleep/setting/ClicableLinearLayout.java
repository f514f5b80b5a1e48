/*
 * Makes a LinearLayout act as a Checkable list row by passing checked state to the child
 * RadioButton with id radioButton, which is looked up again on each call and must exist. toggle
 * and initialize do nothing.
 */
package jp.co.evrerio.sleep.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import jp.co.evrerio.deepsleep.pokemedi.R;

public class ClicableLinearLayout extends LinearLayout implements Checkable{
	private RadioButton mRadioButton;
	
    public ClicableLinearLayout(Context context, AttributeSet attrs,int defStyle) {
	        super(context, attrs, defStyle);
	        initialize();
	}

    public ClicableLinearLayout(Context context, AttributeSet attrs) {
                super(context, attrs);
                initialize();
    }

    public ClicableLinearLayout(Context context) {
                super(context);
                initialize();
    }

	@Override
	public boolean isChecked() {
		// Looked up on every call rather than cached, so it finds the child after inflation has
		// added it.
		mRadioButton = (RadioButton) findViewById(R.id.radioButton);
		return mRadioButton.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		mRadioButton = (RadioButton) findViewById(R.id.radioButton);
		mRadioButton.setChecked(checked);
	}

	@Override
	public void toggle() {
	}
	
    private void initialize() {
    }
}
