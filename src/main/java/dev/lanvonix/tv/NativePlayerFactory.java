package dev.lanvonix.tv;

import android.content.Context;

import io.flutter.embedding.android.t_2;
import io.flutter.plugin.platform.f_2;
import io.flutter.plugin.platform.g_2;

/** Makes the "NativePlayerView" platform views that the Flutter side asks for, one per view id. */
public final class NativePlayerFactory extends g_2 {
    private final t_2 messenger;

    public NativePlayerFactory(t_2 messenger) {
        this.messenger = messenger;
    }

    @Override
    public f_2 create(Context context, int viewId, Object args) {
        return new NativePlayerPlatformView(context, messenger, viewId, args);
    }
}
