/*
 * Backs one embedded player. Each instance owns a PlayerImpl, an empty placeholder View and a
 * method channel named after its view id. On creation it joins a static list and, when the
 * arguments map carries a "url", loads that URL and sets the player to play. Channel calls map one
 * to one onto player operations. The Companion walks the static lists to pause playing players for
 * sleep and resume exactly those, or to dispose every view.
 */
package dev.lanvonix.tv;

import H2.l_2;
import H2.n_2;
import H2.o_2;

import android.content.Context;
import android.view.View;

import engine.PlayerImpl;

import io.flutter.embedding.android.t_2;
import io.flutter.plugin.platform.f_2;

import java.util.ArrayList;
import java.util.Map;

import media.MediaEntry;

/**
 * One native player shown inside the Flutter screens. It plays the creation arguments' "url" and
 * takes its commands on the channel dev.lanvonix.tv/native_player_[viewId].
 */
public final class NativePlayerPlatformView implements f_2 {
    public static final Companion Companion = new Companion();
    /**
     * Every view created and not yet disposed. pausedForSleep holds only the views pauseForSleep
     * paused, so a player the user paused stays paused on wake.
     */
    private static final ArrayList<NativePlayerPlatformView> views = new ArrayList<>();
    private static final ArrayList<NativePlayerPlatformView> pausedForSleep = new ArrayList<>();

    private final View view;
    final PlayerImpl player = new PlayerImpl();
    private final o_2 channel;

    public NativePlayerPlatformView(Context context, t_2 messenger, int viewId, Object args) {
        view = new View(context);
        channel = new o_2(messenger, "dev.lanvonix.tv/native_player_" + viewId);
        channel.b(this::onMethodCall);
        views.add(this);
        // Arguments that are not a Map, or that lack "url", leave the player empty and not set to
        // play.
        Object url = args instanceof Map ? ((Map<?, ?>) args).get("url") : null;
        if (url != null) {
            load(url.toString());
            player.setPlayWhenReady(true);
        }
    }

    private void load(String url) {
        // Replaces the item at the current index instead of adding one, so repeated loads keep a
        // single item.
        player.replaceMediaItem(new MediaEntry(url), player.getCurrentIndex());
    }

    private void onMethodCall(l_2 call, n_2 result) {
        switch (call.a) {
            case "load":
                load((String) call.a("url"));
                break;
            case "play":
            case "pause":
                // One case serves both methods: "play" sets play-when-ready to true and "pause"
                // sets it to false.
                player.setPlayWhenReady("play".equals(call.a));
                break;
            case "seekTo":
                // Any Number is accepted, because Dart ints arrive as Integer or Long.
                player.seekToPosition(((Number) call.a("positionMs")).longValue());
                break;
            case "clear":
                player.clearMediaItems();
                break;
            case "isPlaying":
                // Answers with its own value and returns, skipping the null success below.
                result.success(player.isPlaybackActive());
                return;
            default:
                result.a();
                return;
        }
        result.success(null);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void dispose() {
        channel.b(null);
        player.release();
        // Leaving both lists keeps later sleep, wake and release-all calls away from this released
        // player.
        views.remove(this);
        pausedForSleep.remove(this);
    }

    public static final class Companion {
        private Companion() {
        }

        /** Pauses every player that is set to play, and remembers which. */
        public void pauseForSleep() {
            for (NativePlayerPlatformView view : views) {
                // Only players set to play are paused and recorded, so resumeFromSleep restarts
                // nothing that was already paused.
                if (view.player.getPlayWhenReady()) {
                    view.player.setPlayWhenReady(false);
                    pausedForSleep.add(view);
                }
            }
        }

        /** Plays again just the players that pauseForSleep paused. */
        public void resumeFromSleep() {
            for (NativePlayerPlatformView view : pausedForSleep) {
                view.player.setPlayWhenReady(true);
            }
            // Cleared so that a second resume without a new sleep plays nothing.
            pausedForSleep.clear();
        }

        public void releaseAllPlayers() {
            // Iterates over a copy, because dispose removes each view from views, and changing the
            // list while iterating it directly would break the loop.
            for (NativePlayerPlatformView view : new ArrayList<>(views)) {
                view.dispose();
            }
        }
    }
}
