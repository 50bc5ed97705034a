package dev.lanvonix.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import io.flutter.embedding.android.t_2;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tvprovider.TvProvider;

/**
 * The start (see README): launches MainActivity under Robolectric, its host, as the launcher
 * would, with the TV provider stand-in registered, then plays the Flutter side through the
 * Flutter stand-in's messenger and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Robolectric.buildContentProvider(TvProvider.class).create("android.media.tv");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dev.lanvonix.tv");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        t_2 messenger = controller.get().engine.c.m;
        System.out.println("launched " + launch.getComponent().flattenToShortString());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vortextv://play?channelId=42&kind=channel")));
        print(messenger, "watch_next", "consumePendingPlaybackRequest", null);
        print(messenger, "watch_next", "upsertWatchNextFromLiveChannel", Map.of("channelId", "42", "channelName", "News"));
        print(messenger, "watch_next", "upsertWatchNextFromTimeshift", Map.of("channelId", "42", "startTimeMs", 1000, "endTimeMs", 61000));

        controller.get().engine.s.i.create("NativePlayerView", 1, Map.of("url", "https://example.com/live.m3u8"));
        FlutterSide.settle();
        print(messenger, "native_player_1", "isPlaying", null);
        print(messenger, "voice_search", "startVoiceSearch", Map.of("prompt", "Search"));
        for (Object[] call : messenger.sent) {
            System.out.println("to Dart: " + call[0] + " " + call[1] + " " + call[2]);
        }
        controller.pause().stop().destroy();
    }

    private static void print(t_2 messenger, String channel, String method, Object args) {
        t_2.Reply reply = messenger.send("dev.lanvonix.tv/" + channel, method, args);
        System.out.println(channel + " " + method + " -> " + (reply.errorCode != null ? "error " + reply.errorCode : reply.value));
    }
}
