// Stand-in for support-emoji-appcompat's EmojiAppCompatTextView (not served): a plain AppCompatTextView, since the
// stand-in EmojiCompat leaves emoji to the platform.
package android.support.text.emoji.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class EmojiAppCompatTextView extends AppCompatTextView {

    public EmojiAppCompatTextView(Context context) {
        super(context);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
