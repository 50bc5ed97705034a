/*
 * Wraps an android.os.Handler; each obtained message gets a newly made holder.
 */
package util;

import android.os.Handler;

/** Stand-in for the player library's handler wrapper around an android.os.Handler. */
public final class MessageHandler {
    public final Handler androidHandler;

    public MessageHandler(Handler androidHandler) {
        this.androidHandler = androidHandler;
    }

    public PendingMessage obtainMessage(int what, Object obj) {
        PendingMessage message = obtainHolder();
        message.message = androidHandler.obtainMessage(what, obj);
        return message;
    }

    public static PendingMessage obtainHolder() {
        return new PendingMessage();
    }
}
