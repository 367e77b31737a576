// Stand-in for support-emoji's EmojiCompat (support-emoji is not served). It bundles no emoji font: the platform
// draws emoji itself, so it counts as loaded from the start and process() hands the text back as it is.
package android.support.text.emoji;

import android.os.Handler;
import android.os.Looper;

public class EmojiCompat {

    private static final EmojiCompat instance = new EmojiCompat();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract static class InitCallback {

        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }

    private EmojiCompat() {
    }

    public static EmojiCompat get() {
        return instance;
    }

    /**
     * Loading is already done, so the callback hears of it at once, on the main thread.
     */
    public void registerInitCallback(final InitCallback initCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initCallback.onInitialized();
            }
        });
    }

    public void unregisterInitCallback(InitCallback initCallback) {
    }

    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }
}
