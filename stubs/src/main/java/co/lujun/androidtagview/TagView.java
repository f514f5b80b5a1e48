/*
 * Stand-in (stubs/) for the AndroidTagView class of the same name (co.lujun:androidtagview, not served):
 * a layout that wraps plain tag text views into rows and reports their clicks.
 */
package co.lujun.androidtagview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

/** One tag: its text (cut to the container's maximum length) and the position it was given. */
@SuppressLint("AppCompatCustomView")
public class TagView extends TextView {
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    private final String mText;

    TagView(Context context, String text, int maxLength, final int position, final OnTagClickListener listener) {
        super(context);
        mText = text;
        setText(text.length() > maxLength ? text.substring(0, maxLength) + "..." : text);
        setSingleLine(true);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(2 * pad, pad, 2 * pad, pad);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onTagClick(position, mText);
            }
        });
        setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onTagLongClick(position, mText);
            }
            return listener != null;
        });
    }
}
