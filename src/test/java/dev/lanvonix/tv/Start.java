/*
 * Runs the app's start sequence as a single Robolectric test. It launches MainActivity from the
 * package's launcher intent and sends a playback link. It then calls watch-next, player and
 * voice-search methods the way Dart would, and prints each reply and every call sent back to Dart.
 * Destroying the activity at the end releases the player it created.
 */
package dev.lanvonix.tv;

import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.android.t_2;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (see README): launches MainActivity under Robolectric, its host, as the launcher
 * would, with the TV provider stand-in registered, then plays the Flutter side through the
 * Flutter stand-in's messenger and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // The launcher intent comes from the manifest's launcher entry; launch.getComponent below
        // relies on one being found.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dev.lanvonix.tv");
        FlutterSide f = new FlutterSide(launch);
        System.out.println("launched " + launch.getComponent().flattenToShortString());

        f.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vortextv://play?channelId=42&kind=channel")));
        print(f, "watch_next", "consumePendingPlaybackRequest", null);
        print(f, "watch_next", "upsertWatchNextFromLiveChannel", Map.of("channelId", "42", "channelName", "News"));
        print(f, "watch_next", "upsertWatchNextFromTimeshift", Map.of("channelId", "42", "startTimeMs", 1000, "endTimeMs", 61000));
        f.createPlayer(1, "https://example.com/live.m3u8");
        // Settling first lets the engine acknowledge, so isPlaying prints true rather than false.
        FlutterSide.settle();
        print(f, "native_player_1", "isPlaying", null);
        // No recognizer is registered here, so this prints an error reply.
        print(f, "voice_search", "startVoiceSearch", Map.of("prompt", "Search"));
        for (Object[] call : f.messenger.sent) {
            System.out.println("to Dart: " + call[0] + " " + call[1] + " " + call[2]);
        }
        f.controller.pause().stop().destroy();
    }

    private static void print(FlutterSide f, String channel, String method, Object args) {
        t_2.Reply reply = f.call(channel, method, args);
        System.out.println(channel + " " + method + " -> " + (reply.errorCode != null ? "error " + reply.errorCode : reply.value));
    }
}
