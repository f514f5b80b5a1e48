/*
 * Makes radio buttons nested at any depth inside this layout act as one group, where checking one
 * unchecks the previously checked one. After inflation each such button gets the shared child
 * listener. Checking a button calls check, which unchecks the old id, checks the new one and tells
 * the group listener. Only buttons present when inflation finishes are bound.
 */
package jp.co.evrerio.sleep.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * RadioGroupと同じ働きをするが、入れ子のレイアウトの中のRadioButtonもまとめて扱う
 */
public class DeepRadioGroup extends LinearLayout {

    /**
     * Id of the checked button, or -1 for none.
     */
    private int mCheckedId = -1;
    /**
     * Set while check changes buttons itself, so the child callbacks this causes do not call check
     * again.
     */
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking events are ignored; check unchecks the old button itself.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            check(buttonView.getId());
        }
    };

    public DeepRadioGroup(Context context) {
        super(context);
    }

    public DeepRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindRadioButtons(this);
    }

    // 子孫のRadioButtonを探してリスナーを設定する
    private void bindRadioButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
                if (((RadioButton) child).isChecked()) {
                    // When several buttons are checked in the layout, the last one found
                    // depth-first becomes the checked id.
                    mCheckedId = child.getId();
                }
            } else if (child instanceof ViewGroup) {
                bindRadioButtons((ViewGroup) child);
            }
        }
    }

    public void check(int id) {
        // -1 is let through, so clearCheck notifies the listener even when nothing was checked.
        if (id != -1 && id == mCheckedId) {
            return;
        }
        mProtectFromCheckedChange = true;
        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        mProtectFromCheckedChange = false;
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches all descendants, so each id must be unique within the group; ids
        // that are not found, or that are not radio buttons, are skipped.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    public void clearCheck() {
        check(-1);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(DeepRadioGroup group, int checkedId);
    }
}
