/*
 * An EditText whose autofill can be switched off per instance: autofill passes the value on only
 * while isAutoFill is true, which is the default and is changed through setAutoFill.
 */
package jp.co.evrerio.sleep.top;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.autofill.AutofillValue;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatEditText;

public class CustomAutoFillEditText extends AppCompatEditText {
	boolean isAutoFill = true;

	public CustomAutoFillEditText(Context context) {
		super(context);
	}

	public CustomAutoFillEditText(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutoFillEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setAutoFill(boolean autoFill) {
		isAutoFill = autoFill;
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override
	public void autofill(AutofillValue value) {
		// When autofill is disabled the value is dropped silently, and the field still accepts
		// manual input.
		if(isAutoFill) {
			super.autofill(value);
		}
	}

}
