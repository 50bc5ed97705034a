package dev.lanvonix.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.android.t_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import tvprovider.TvProvider;

/** The Flutter side of a running MainActivity, played through the messenger stand-in. */
final class FlutterSide {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final t_2 messenger;

    FlutterSide(Intent intent) {
        Robolectric.buildContentProvider(TvProvider.class).create("android.media.tv");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        messenger = activity.engine.c.m;
    }

    t_2.Reply call(String channel, String method, Object args) {
        return messenger.send("dev.lanvonix.tv/" + channel, method, args);
    }

    /** The arguments of each call of this method sent to the Dart side. */
    List<Object> sent(String method) {
        List<Object> result = new ArrayList<>();
        for (Object[] call : messenger.sent) {
            if (call[1].equals(method)) {
                result.add(call[2]);
            }
        }
        return result;
    }

    NativePlayerPlatformView createPlayer(int viewId, String url) {
        return (NativePlayerPlatformView) activity.engine.s.i.create("NativePlayerView", viewId, Map.of("url", url));
    }

    /** Lets the players' threads acknowledge their operations and the main thread take the acknowledgements. */
    static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
