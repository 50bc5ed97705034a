package tasks;

import engine.InfoUpdate;
import engine.PlayerImpl;

/** Stand-in for the player library's tasks posted to the player's thread; id 6 hands on an InfoUpdate. */
public final class PlayerTask implements Runnable {
    public final PlayerImpl player;
    private final Object argument;
    private final int id;

    public PlayerTask(PlayerImpl player, Object argument, int id) {
        this.player = player;
        this.argument = argument;
        this.id = id;
    }

    @Override
    public void run() {
        if (id == 6) {
            player.handleInfoUpdate((InfoUpdate) argument);
        }
    }
}
