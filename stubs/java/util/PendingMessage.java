package util;

import android.os.Message;

/** Stand-in for the player library's message holder. */
public final class PendingMessage {
    public Message message;

    public void sendToTarget() {
        message.sendToTarget();
    }
}
