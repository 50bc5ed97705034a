package engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import tasks.PlayerTask;

import util.MessageHandler;

/**
 * Stand-in for the player library's playback thread and its renderers: it runs on its own
 * HandlerThread, takes each message of the player and acknowledges it as one operation through
 * PlayerTask id 6 on the player's thread. It keeps only where the last seek put the renderers.
 */
public final class InternalPlayer {
    public final MessageHandler handler;
    public long positionUs;
    private final PlayerTask updateListener;

    public InternalPlayer(PlayerTask updateListener) {
        this.updateListener = updateListener;
        HandlerThread thread = new HandlerThread("InternalPlayer");
        thread.start();
        handler = new MessageHandler(new Handler(thread.getLooper(), this::handleMessage));
    }

    private boolean handleMessage(Message message) {
        if (message.what == 3) {
            positionUs = ((SeekTarget) message.obj).positionUs;
        }
        // The stand-in keeps no playback info of its own; the update only counts the operation.
        InfoUpdate update = new InfoUpdate(null);
        update.addOperations(1);
        PlayerImpl player = updateListener.player;
        player.appHandler.post(new PlayerTask(player, update, 6));
        return true;
    }

    public void release() {
        handler.androidHandler.getLooper().quitSafely();
    }
}
