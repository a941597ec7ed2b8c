package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the push-notification SDK (no push service here). The sign-up registers nothing.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() { }
    }
}
