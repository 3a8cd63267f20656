/*
 * Stand-in for the Wear watch-face framework's style (com.google.android.support:wearable), which no
 * registry here serves: it holds the settings that the face asks for.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int PEEK_MODE_SHORT = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    private int cardPeekMode;
    private int backgroundVisibility;
    private boolean showSystemUiTime;

    public static class Builder {
        private final WatchFaceStyle style = new WatchFaceStyle();

        /**
         * The service is ignored here, while the Wear library's builder takes the face's component
         * from it.
         */
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int cardPeekMode) {
            style.cardPeekMode = cardPeekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            style.backgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            style.showSystemUiTime = showSystemUiTime;
            return this;
        }

        public WatchFaceStyle build() {
            return style;
        }
    }
}
