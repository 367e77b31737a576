// Stand-in for support-emoji-appcompat's EmojiAppCompatEditText (not served): a plain AppCompatEditText, since the
// stand-in EmojiCompat leaves emoji to the platform.
package android.support.text.emoji.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EmojiAppCompatEditText extends AppCompatEditText {

    public EmojiAppCompatEditText(Context context) {
        super(context);
    }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
