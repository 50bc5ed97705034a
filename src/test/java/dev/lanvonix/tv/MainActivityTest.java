/*
 * Exercises MainActivity end to end through FlutterSide. Each test starts a fresh activity and
 * calls its method channels the way Dart would. It feeds the activity key events, intents,
 * broadcasts and activity results, then checks the replies, the calls sent back to Dart and the
 * window state. Voice tests register a speech recognizer first, because without one
 * startVoiceSearch answers "unavailable". Timing rules are driven by explicit key event times and
 * by advancing the main looper's clock.
 */
package dev.lanvonix.tv;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import io.flutter.embedding.android.t_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String RECOGNIZE = "android.speech.action.RECOGNIZE_SPEECH";

    /**
     * Registers an activity with a default-category filter for the recognize action, so the
     * activity's lookup finds a recognizer to start.
     */
    private static void addRecognizer(FlutterSide f) {
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
        ShadowPackageManager packageManager = shadowOf(f.activity.getPackageManager());
        packageManager.addActivityIfNotPresent(recognizer);
        IntentFilter filter = new IntentFilter(RECOGNIZE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(recognizer, filter);
    }

    /**
     * Takes and removes the next started activity, so null means nothing was started since the
     * previous call.
     */
    private static Intent started(FlutterSide f) {
        return shadowOf(f.activity).getNextStartedActivity();
    }

    /**
     * Delivers the recognizer's answer to request, with the transcripts placed in the results list
     * in the order given.
     */
    private static void answer(FlutterSide f, Intent request, int resultCode, String... transcripts) {
        Intent data = new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", new ArrayList<>(Arrays.asList(transcripts)));
        shadowOf(f.activity).receiveResult(request, resultCode, data);
    }

    /**
     * Returns whether the activity consumed the event; downTime and eventTime together give how
     * long the key has been held.
     */
    private static boolean key(FlutterSide f, int action, int keyCode, long downTime, long eventTime, int repeat) {
        return f.activity.dispatchKeyEvent(new KeyEvent(downTime, eventTime, action, keyCode, repeat));
    }

    @Test
    public void startRegistersThePlayerFactoryOnceAndTheChannels() {
        FlutterSide f = new FlutterSide(null);
        Object factory = f.activity.engine.s.i.j.get("NativePlayerView");
        assertTrue(factory instanceof NativePlayerFactory);
        // A second configureFlutterEngine must not replace the factory that is already registered.
        f.activity.configureFlutterEngine(f.activity.engine);
        assertSame(factory, f.activity.engine.s.i.j.get("NativePlayerView"));
        for (String channel : List.of("voice_search", "pip", "modal", "watch_next")) {
            assertTrue(f.messenger.handlers.containsKey("dev.lanvonix.tv/" + channel));
            // Each channel has a handler and answers notImplemented for unknown methods.
            assertTrue(f.call(channel, "unknown", Map.of()).notImplemented);
        }
    }

    @Test
    public void voiceSearchAnswersTheTrimmedTranscriptAndIsBusyMeanwhile() {
        FlutterSide f = new FlutterSide(null);
        addRecognizer(f);
        t_2.Reply reply = f.call("voice_search", "startVoiceSearch", Map.of("prompt", "Say a channel"));
        Intent request = started(f);
        assertEquals(RECOGNIZE, request.getAction());
        assertEquals("Say a channel", request.getStringExtra("android.speech.extra.PROMPT"));
        // The reply stays open until the recognizer answers, and a second request in the meantime
        // is refused with "busy".
        assertFalse(reply.answered);
        assertEquals("busy", f.call("voice_search", "startVoiceSearch", null).errorCode);
        answer(f, request, Activity.RESULT_OK, "  hello  ", "yellow");
        // Only the first transcript is used, and it is trimmed.
        assertEquals("hello", reply.value);
    }

    @Test
    public void voiceSearchAnswersNullOnCancelOrEmptyTranscript() {
        FlutterSide f = new FlutterSide(null);
        addRecognizer(f);
        t_2.Reply cancelled = f.call("voice_search", "startVoiceSearch", null);
        answer(f, started(f), Activity.RESULT_CANCELED);
        t_2.Reply empty = f.call("voice_search", "startVoiceSearch", null);
        answer(f, started(f), Activity.RESULT_OK, "   ");
        // A cancel and a whitespace-only transcript both answer null. Searches started over the
        // channel send no onRemoteVoiceQuery.
        assertTrue(cancelled.answered && empty.answered);
        assertNull(cancelled.value);
        assertNull(empty.value);
        assertTrue(f.sent("onRemoteVoiceQuery").isEmpty());
    }

    @Test
    public void voiceSearchWithoutARecognizerIsUnavailable() {
        FlutterSide f = new FlutterSide(null);
        assertEquals("unavailable", f.call("voice_search", "startVoiceSearch", null).errorCode);
        // Without a recognizer the error is "unavailable" and no activity is started.
        assertNull(started(f));
    }

    @Test
    public void okHeldFiveSecondsStartsRecognitionOnceAndSendsTheResult() {
        FlutterSide f = new FlutterSide(null);
        addRecognizer(f);
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1000, 1000, 0);
        // The repeat at 5999 comes 4999 ms after the down at 1000, one short of five seconds, so
        // nothing starts.
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1000, 5999, 1);
        assertNull(started(f));
        // At 6000 the hold reaches 5000 ms and recognition starts. The repeat at 6500 and the
        // release start nothing more.
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1000, 6000, 2);
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1000, 6500, 3);
        Intent request = started(f);
        assertEquals(RECOGNIZE, request.getAction());
        key(f, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 1000, 7000, 0);
        assertNull(started(f));
        // No toast is shown along the way.
        assertEquals(0, ShadowToast.shownToastCount());
        answer(f, request, Activity.RESULT_OK, " play news ");
        // The hold's result goes to Dart trimmed, tagged with the source remote_ok_hold.
        assertEquals(List.of(Map.of("query", "play news", "source", "remote_ok_hold")), f.sent("onRemoteVoiceQuery"));

        // A short press starts nothing; a press released after five seconds without repeats does.
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 9000, 9000, 0);
        key(f, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 9000, 9100, 0);
        assertNull(started(f));
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 10000, 10000, 0);
        // Here the hold is 15000 - 10000 = 5000 ms, taken from the up event's times.
        key(f, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 10000, 15000, 0);
        assertEquals(RECOGNIZE, started(f).getAction());
    }

    @Test
    public void searchKeysAndVoiceIntentsStartRecognitionOrSendTheirQuery() {
        FlutterSide f = new FlutterSide(null);
        addRecognizer(f);
        f.controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "  news "));
        // A SEARCH intent with a query extra is sent at once, trimmed, with the source "intent_"
        // plus the action, and it starts no recognizer.
        assertEquals(List.of(Map.of("query", "news", "source", "intent_android.intent.action.SEARCH")), f.sent("onRemoteVoiceQuery"));
        assertNull(started(f));
        f.controller.newIntent(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH"));
        // The play-from-search intent carries no query, so it starts recognition. The spoken
        // answer is then sent as the second query, carrying that intent's source.
        Intent request = started(f);
        assertEquals(RECOGNIZE, request.getAction());
        answer(f, request, Activity.RESULT_OK, "sport");
        assertEquals(Map.of("query", "sport", "source", "intent_android.media.action.MEDIA_PLAY_FROM_SEARCH"), f.sent("onRemoteVoiceQuery").get(1));
        // The search key is consumed and starts recognition.
        assertTrue(key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH, 0, 0, 0));
        assertEquals(RECOGNIZE, started(f).getAction());
    }

    @Test
    public void channelKeysGoToFlutterOnlyWhileFullscreen() {
        FlutterSide f = new FlutterSide(null);
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP, 0, 0, 0);
        // Before fullscreen is on, channel keys are not sent.
        assertTrue(f.sent("onRemoteChannelKey").isEmpty());
        f.call("pip", "setFullscreenActive", Map.of("active", true));
        assertTrue(key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0, 0, 0));
        assertTrue(key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN, 0, 0, 3));
        key(f, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_DOWN, 0, 0, 0);
        // Media next counts as up and page down as down. keyCode carries Android's key code (87
        // and 93 here) and repeatCount the event's repeat. The channel-down key's up event is not
        // sent.
        assertEquals(List.of(Map.of("direction", "up", "keyCode", 87, "repeatCount", 0),
                Map.of("direction", "down", "keyCode", 93, "repeatCount", 3)), f.sent("onRemoteChannelKey"));
    }

    private static boolean barsHidden(Window window) {
        // True when every system bar type is requested hidden.
        return (window.getInsetsController().getRequestedVisibleTypes() & WindowInsets.Type.systemBars()) == 0;
    }

    @Test
    public void fullscreenHidesTheBarsOnAPhoneAndHoldsAcrossLifecycleChanges() {
        FlutterSide f = new FlutterSide(null);
        Window window = f.activity.getWindow();
        f.call("pip", "setFullscreenActive", Map.of("active", true));
        // On a non-TV device, fullscreen draws edge to edge into the cutout, hides the system bars
        // and lets a swipe show them briefly.
        assertFalse(window.decorFitsSystemWindows());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode);
        assertTrue(barsHidden(window));
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, window.getInsetsController().getSystemBarsBehavior());

        // Each time, the bars are shown by hand first, to prove that resume, focus gain and a
        // configuration change each hide them again while fullscreen is on.
        window.getInsetsController().show(WindowInsets.Type.systemBars());
        f.controller.pause().resume();
        assertTrue(barsHidden(window));
        window.getInsetsController().show(WindowInsets.Type.systemBars());
        f.activity.onWindowFocusChanged(true);
        assertTrue(barsHidden(window));
        window.getInsetsController().show(WindowInsets.Type.systemBars());
        Configuration landscape = new Configuration(f.activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        f.controller.configurationChange(landscape);
        assertTrue(barsHidden(window));

        f.call("pip", "setFullscreenActive", Map.of("active", false));
        // Turning fullscreen off restores window fitting, the default cutout mode and visible
        // bars.
        assertTrue(window.decorFitsSystemWindows());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, window.getAttributes().layoutInDisplayCutoutMode);
        assertFalse(barsHidden(window));
    }

    @Test
    public void onATvTheWindowStaysAndLeavingWhileFullscreenEntersPictureInPicture() {
        FlutterSide f = new FlutterSide(null);
        // Switching the UI mode to television after start makes the following calls take the TV
        // path.
        shadowOf(f.activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        f.controller.userLeaving();
        // Leaving without fullscreen does not enter picture in picture.
        assertFalse(f.activity.isInPictureInPictureMode());
        f.call("pip", "setFullscreenActive", Map.of("active", true));
        // On a TV, fullscreen leaves the window's fitting unchanged.
        assertTrue(f.activity.getWindow().decorFitsSystemWindows());
        f.controller.userLeaving();
        // Leaving while fullscreen is on enters picture in picture, and the explicit request
        // answers true.
        assertTrue(f.activity.isInPictureInPictureMode());
        assertEquals(true, f.call("pip", "enterPictureInPicture", null).value);
    }

    private static void pressBack(FlutterSide f, long time) {
        // Sends a down event and its up one millisecond later, both at the given time.
        key(f, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, time, time, 0);
        key(f, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, time, time + 1, 0);
    }

    @Test
    public void backReachesTheActivityOnlyWhileAModalIsOpen() {
        FlutterSide f = new FlutterSide(null);
        pressBack(f, 100);
        // An empty map counts as closed, so back is still not delivered and the activity keeps
        // running.
        f.call("modal", "setModalOpen", Map.of());
        pressBack(f, 200);
        assertFalse(f.activity.isFinishing());
        f.call("modal", "setModalOpen", Map.of("open", true));
        // With a modal open, back reaches the activity and it finishes.
        pressBack(f, 300);
        assertTrue(f.activity.isFinishing());
    }

    @Test
    public void playbackDeepLinkIsSentAndKeptForOneConsume() {
        // channelId decodes to " 42 " and is trimmed to "42", and startMs becomes a Long. endMs is
        // not a number and the title is blank, so both are left out.
        Uri link = Uri.parse("vortextv://play?channelId=%2042%20&kind=timeshift&startMs=1000&endMs=later&programmeTitle=%20");
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        FlutterSide f = new FlutterSide(intent);
        // The manifest routes this view link to MainActivity.
        assertEquals(MainActivity.class.getName(), f.activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Map<String, Object> expected = Map.of("kind", "timeshift", "channelId", "42", "startMs", 1000L);
        assertEquals(List.of(expected), f.sent("onPlaybackRequest"));
        assertEquals(expected, f.call("watch_next", "consumePendingPlaybackRequest", null).value);
        // The pending request is handed out once; the second consume gets null.
        assertNull(f.call("watch_next", "consumePendingPlaybackRequest", null).value);

        f.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vortextv://play?kind=channel")));
        // A link of kind channel without a channelId is neither sent nor kept.
        assertEquals(1, f.sent("onPlaybackRequest").size());
        assertNull(f.call("watch_next", "consumePendingPlaybackRequest", null).value);
    }

    @Test
    public void screenOffPausesThePlayersAndScreenOnResumesThemAfterTheDelay() {
        FlutterSide f = new FlutterSide(null);
        NativePlayerPlatformView first = f.createPlayer(1, "https://example.com/1.m3u8");
        NativePlayerPlatformView second = f.createPlayer(2, "https://example.com/2.m3u8");
        FlutterSide.settle();
        assertEquals(true, f.call("native_player_1", "isPlaying", null).value);
        assertEquals(true, f.call("native_player_2", "isPlaying", null).value);
        // Dart pauses the second player before sleep, so it is not among the players resumed
        // later.
        f.call("native_player_2", "pause", null);
        ShadowPowerManager power = shadowOf(f.activity.getSystemService(PowerManager.class));
        power.setIsInteractive(false);
        f.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Screen off while the device is not interactive sends onDisplaySleep once and pauses the
        // player that was playing.
        assertEquals(1, f.sent("onDisplaySleep").size());
        assertFalse(first.player.getPlayWhenReady());

        f.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Screen on while the power manager still reports non-interactive resumes nothing, even
        // after 1200 ms.
        ShadowLooper.idleMainLooper(1200, MILLISECONDS);
        assertFalse(first.player.getPlayWhenReady());
        power.setIsInteractive(true);
        f.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Once the device is interactive, resuming waits exactly 1200 ms: nothing at 1199, playing
        // at 1200. The player Dart paused stays paused.
        ShadowLooper.idleMainLooper(1199, MILLISECONDS);
        assertFalse(first.player.getPlayWhenReady());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertTrue(first.player.getPlayWhenReady());
        assertFalse(second.player.getPlayWhenReady());
        f.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper(1200, MILLISECONDS);
        // A further screen on after the wake sends no second onDisplayWake.
        assertEquals(1, f.sent("onDisplayWake").size());
    }

    @Test
    public void nativePlayerViewsPlayTakeCommandsAndAreReleasedWithTheActivity() {
        FlutterSide f = new FlutterSide(null);
        NativePlayerPlatformView view = f.createPlayer(1, "https://example.com/1.m3u8");
        // Right after creation the player is set to play, but it reports not playing until the
        // engine acknowledges.
        assertEquals(false, f.call("native_player_1", "isPlaying", null).value);
        FlutterSide.settle();
        assertEquals(true, f.call("native_player_1", "isPlaying", null).value);
        f.call("native_player_1", "seekTo", Map.of("positionMs", 5000));
        // seekTo takes the Integer from the map and sets the position at once.
        assertEquals(5000, view.player.playbackInfo.positionMs);
        f.call("native_player_1", "load", Map.of("url", "https://example.com/2.m3u8"));
        assertEquals("https://example.com/2.m3u8", view.player.playbackInfo.timeline.getItem(0).uri);
        // load replaces the current item, so the timeline still holds one item.
        assertEquals(1, view.player.playbackInfo.timeline.getWindowCount());
        f.call("native_player_1", "clear", null);
        assertTrue(view.player.playbackInfo.timeline.isEmpty());
        f.controller.pause().stop().destroy();
        // After destroy the channel has no handler, and the engine thread's handler refuses posts,
        // showing the player was released.
        assertTrue(f.call("native_player_1", "isPlaying", null).notImplemented);
        assertFalse(view.player.internalPlayer.handler.androidHandler.post(() -> { }));
    }
}
