/*
 * Connects this Android activity to its Flutter UI. configureFlutterEngine registers the native
 * player view factory and creates the named channels; the static handle*Call helpers answer calls
 * from Flutter and set the shared flags fullscreenActiveFromFlutter, pipAllowedFromFlutter and
 * modalOpenFromFlutter. dispatchKeyEvent reads those flags to divert remote keys: channel keys
 * during fullscreen, a five-second OK hold, and search or assist keys. Voice searches start
 * through startVoiceRecognition and end in onActivityResult, with the pending voice fields
 * allowing one search at a time. Playback and search intents are parsed in onNewIntent and
 * onPostResume. A screen on/off receiver, registered from onStart to onStop, pauses players on
 * sleep and resumes them after a delayed wake check.
 */
package dev.lanvonix.tv;

import E.c0_2;
import E.d0_2;
import E.e0_2;

import H2.l_2;
import H2.n_2;
import H2.o_2;

import android.app.PictureInPictureParams;
import android.app.SearchManager;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import io.flutter.embedding.android.h_2;
import io.flutter.embedding.android.t_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class MainActivity extends h_2 {

    /**
     * Log tag shared by every lifecycle, broadcast and wake-check message, so the whole sleep/wake
     * sequence can be filtered as one stream.
     */
    public static final String DISPLAY_TAG = "DisplayState";
    /**
     * Non-null exactly while the receiver is registered; register and unregister both test it, so
     * repeated calls do nothing.
     */
    private BroadcastReceiver screenReceiver;

    /**
     * The voice result and source fields form a single-slot lock: if either is non-null, a search
     * is in flight and new requests are refused as busy. The result is null for searches started
     * by keys, intents or system search; their transcripts are emitted as events instead of being
     * returned.
     */
    private n_2 pendingVoiceResult;
    private String pendingVoiceSource;
    private o_2 remoteKeysChannel;
    private o_2 voiceChannel;
    /**
     * Matched in onActivityResult to pick out results from the speech recognizer launched by
     * startVoiceRecognition.
     */
    private final int voiceSearchRequestCode = 9331;

    private o_2 pipChannel;
    private o_2 watchNextChannel;
    private WatchNextManager watchNextManager;
    /**
     * handlePipCall sets this and fullscreenActiveFromFlutter together from the same argument, so
     * the two always hold the same value.
     */
    private boolean pipAllowedFromFlutter;
    private boolean fullscreenActiveFromFlutter;
    /**
     * Only while this is true does back reach the superclass; otherwise back is swallowed, both in
     * dispatchKeyEvent and in onBackPressed.
     */
    private boolean modalOpenFromFlutter;
    /**
     * Holds the latest parsed playback payload until Flutter takes it with
     * consumePendingPlaybackRequest; a newer playback intent overwrites it.
     */
    private HashMap<String, Object> pendingPlaybackRequest;
    /**
     * True between onStart and onStop; the delayed wake check defers while it is false.
     */
    private boolean appInForeground;
    /**
     * Set on SCREEN_OFF and cleared only when a wake check is accepted, so a rejected or deferred
     * check leaves it set for the next SCREEN_ON or onStart.
     */
    private boolean displaySleepPendingWake;
    private long lastScreenOffAtMs;
    /**
     * Back-key deduplication state: the event time and action of the last back event seen,
     * starting at -1 so the first real event never matches.
     */
    private long lastBackEventTime = -1L;
    private int lastBackAction = -1;
    /**
     * Event time of the first OK-key down in the current hold, or null when no hold is being
     * tracked.
     */
    private Long okHoldStartedAtMs;
    /**
     * Set when key repeats have already started recognition for this hold, so the key release does
     * not start it a second time.
     */
    private boolean okHoldTriggered;
    private final long okHoldThresholdMs = 5_000L;

    /**
     * Extra voice-search action checked in handleIncomingVoiceIntent next to the framework
     * constants.
     */
    public static final String ACTION_MEDIA_PLAY_FROM_SEARCH = "android.media.action.MEDIA_PLAY_FROM_SEARCH";



    /**
     * The superclass call runs first so the engine's plugin and view state exist before they are
     * read. Apart from the player factory, the channels are only created here, so any emit helper
     * called earlier drops its event because its field is still null.
     */
    @Override
    public void configureFlutterEngine(x2.c_2 flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        io.flutter.plugin.platform.n_2 platformViewsController = flutterEngine.s.i;
        t_2 messenger = flutterEngine.c.m;


        // Register the native player view factory
        NativePlayerFactory playerFactory = new NativePlayerFactory(messenger);
        HashMap<String, io.flutter.plugin.platform.g_2> factories = platformViewsController.j;
        // Registers the factory only when the key is absent, so configuring the engine again keeps
        // the factory already in place.
        if (!factories.containsKey("NativePlayerView")) {
            factories.put("NativePlayerView", playerFactory);
        }

        // Method channels shared with the Flutter side

        voiceChannel = new o_2(messenger, "dev.lanvonix.tv/voice_search");
        // Each handler passes the activity to a static helper, which reads and writes this
        // instance's shared flags.
        voiceChannel.b((call, result) -> handleVoiceSearchCall(this, call, result));

        pipChannel = new o_2(messenger, "dev.lanvonix.tv/pip");
        pipChannel.b((call, result) -> handlePipCall(this, call, result));

        // No handler is set on this channel; it is only used by emitRemoteChannelAction to send
        // key events toward Flutter.
        remoteKeysChannel = new o_2(messenger, "dev.lanvonix.tv/remote_keys");

        // The modal channel is kept only in a local; its handler does the one job of updating
        // modalOpenFromFlutter.
        o_2 modalChannel = new o_2(messenger, "dev.lanvonix.tv/modal");
        modalChannel.b((call, result) -> handleModalCall(this, call, result));

        watchNextManager = new WatchNextManager(this);
        watchNextChannel = new o_2(messenger, "dev.lanvonix.tv/watch_next");
        watchNextChannel.b((call, result) -> handleWatchNextCall(this, call, result));
    }

    /**
     * Returns true for every key this method consumes; everything else, including OK presses that
     * are tracked for a hold, still reaches the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When a back event arrives again with the same event time and action, it is consumed
        // without further handling unless a modal is open. Example: a back ACTION_DOWN at t=1000
        // dispatched twice passes the second time straight to this check, returning true when no
        // modal is open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getEventTime() == this.lastBackEventTime && event.getAction() == this.lastBackAction) {
                return !this.modalOpenFromFlutter || super.dispatchKeyEvent(event);
            }
            this.lastBackEventTime = event.getEventTime();
            this.lastBackAction = event.getAction();
        }
        // Page up and media next are treated like channel up; page down and media previous are
        // treated like channel down.
        boolean isChannelUp = event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT;
        boolean isChannelDown = event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS;

        // Channel keys are taken over only while Flutter reports fullscreen playback, and only on
        // ACTION_DOWN. Repeats still pass through with their count, so Flutter can tell a held
        // key from single presses. Page up/down and media next/previous count as channel up/down.
        if (this.fullscreenActiveFromFlutter && event.getAction() == KeyEvent.ACTION_DOWN && (isChannelUp || isChannelDown)) {
            this.emitRemoteChannelAction(isChannelUp ? "up" : "down", event.getKeyCode(), event.getRepeatCount());
            return true;
        }

        // OK-hold detection. Example: a down at t=10000 with repeat 0 records the start; a repeat
        // at t=15000 gives held=5000, which reaches the threshold, starts recognition and sets
        // okHoldTriggered; the release then clears the flag and skips starting again. Without
        // repeats, a release at t=15200 gives 5200 ms and starts recognition on release instead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER 
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER 
                || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            int action = event.getAction();
            if (action != KeyEvent.ACTION_DOWN) {
                if (action == KeyEvent.ACTION_UP) {
                    Long okStart = this.okHoldStartedAtMs;
                    this.okHoldStartedAtMs = null;
                    if (this.okHoldTriggered) {
                        this.okHoldTriggered = false;
                        // The key repeats already started recognition for this hold.
                        okStart = null;
                    }
                    if (okStart != null && event.getEventTime() - okStart >= this.okHoldThresholdMs) {
                        boolean started = this.startVoiceRecognition(null, null, "remote_ok_hold");
                        if (!started) {
                            Toast.makeText(this, "Voice recognition unavailable", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                if (event.getRepeatCount() == 0) {
                    this.okHoldStartedAtMs = event.getEventTime();
                    this.okHoldTriggered = false;
                } else {
                    Long okStart = this.okHoldStartedAtMs;
                    // Falls back to the event's own down time when no first-down was recorded for
                    // this hold.
                    long start = okStart != null ? okStart : event.getDownTime();
                    long held = event.getEventTime() - start;
                    if (!this.okHoldTriggered && held >= this.okHoldThresholdMs) {
                        boolean started = this.startVoiceRecognition(null, null, "remote_ok_hold");
                        this.okHoldTriggered = true;
                        if (!started) {
                            Toast.makeText(this, "Voice recognition unavailable", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }

        // Only the first down of a search, voice-assist or assist key starts recognition; if it
        // cannot start, the key falls through to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN 
                && event.getRepeatCount() == 0 
                && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH 
                || event.getKeyCode() == KeyEvent.KEYCODE_VOICE_ASSIST 
                || event.getKeyCode() == KeyEvent.KEYCODE_ASSIST)) {
            
            boolean handled = this.startVoiceRecognition(null, null, "remote_key_" + event.getKeyCode());
            if (handled) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The result is matched to this activity's request code. Recognizer results are read from the
     * standard RESULTS extra list, and only its first entry is used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.voiceSearchRequestCode) {
            // Pending state is read and cleared before the result is handled, so a new search can
            // start straight away. An in-app caller is always answered exactly once, with null on
            // cancel (resultCode != RESULT_OK) or on an empty transcript.
            n_2 pendingResult = this.pendingVoiceResult;
            String pendingSource = this.pendingVoiceSource;
            if (pendingSource == null) {
                pendingSource = "unknown";
            }
            this.pendingVoiceResult = null;
            this.pendingVoiceSource = null;

            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                String transcript = null;
                if (results != null) {
                    String recognized = CollectionsKt.firstOrNull(results);
                    if (recognized != null) {
                        // The first result is trimmed, so a transcript of only spaces counts as
                        // empty below.
                        transcript = StringsKt.trim(recognized).toString();
                    }
                }
                // An in-app caller gets the transcript, or null when it is empty. With no caller,
                // only a non-empty transcript is emitted, tagged with the source that started the
                // search; a cancel with no caller emits nothing.
                if (pendingResult != null) {
                    pendingResult.success(transcript == null || transcript.length() == 0 ? null : transcript);
                } else if (transcript != null && transcript.length() != 0) {
                    this.emitRemoteVoiceQuery(transcript, pendingSource);
                }
            } else if (pendingResult != null) {
                pendingResult.success(null);
            }
        }
    }

    /**
     * setIntent makes later getIntent calls in onPostResume and consumePendingPlaybackRequest see
     * this intent. Both handlers clear the intent after acting, so the onPostResume pass over the
     * same intent does not repeat the work.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        this.handleIncomingPlaybackIntent(intent);
        this.handleIncomingVoiceIntent(intent);
    }

    /**
     * Also schedules a wake check, which covers a screen that turned off and on again while the
     * receiver was unregistered during stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.appInForeground = true;
        Log.d(DISPLAY_TAG, "onStart t=" + SystemClock.elapsedRealtime() + "ms");
        this.registerScreenReceiver();
        this.notifyDisplayWakeIfInteractive();
    }

    /**
     * Fullscreen window state is reapplied after a configuration change, on regaining focus and on
     * resume whenever Flutter reports fullscreen; on TV the call does nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.fullscreenActiveFromFlutter) {
            this.applyPhoneFullscreenMode(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && this.fullscreenActiveFromFlutter) {
            this.applyPhoneFullscreenMode(true);
        }
    }

    /**
     * Also reprocesses the current intent, which handles an intent that launched the activity and
     * was never passed to onNewIntent.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        if (this.fullscreenActiveFromFlutter) {
            this.applyPhoneFullscreenMode(true);
        }
        this.handleIncomingPlaybackIntent(this.getIntent());
        this.handleIncomingVoiceIntent(this.getIntent());
    }

    /**
     * The receiver is removed before the superclass call, and screen broadcasts are not received
     * while stopped; onStart registers it again.
     */
    @Override
    public void onStop() {
        Log.d(DISPLAY_TAG, "onStop t=" + SystemClock.elapsedRealtime() + "ms");
        this.appInForeground = false;
        this.unregisterScreenReceiver();
        super.onStop();
    }

    /**
     * Releases every native player before teardown; unregistering again is harmless because the
     * field is already null after onStop.
     */
    @Override
    public void onDestroy() {
        Log.d(DISPLAY_TAG, "onDestroy t=" + SystemClock.elapsedRealtime() + "ms");
        this.unregisterScreenReceiver();
        NativePlayerPlatformView.Companion.releaseAllPlayers();
        super.onDestroy();
    }

    /**
     * System search is routed to voice recognition; the superclass is used only when recognition
     * cannot start.
     */
    @Override
    public boolean onSearchRequested() {
        if (this.startVoiceRecognition(null, null, "system_search")) {
            return true;
        }
        return super.onSearchRequested();
    }

    /**
     * With no modal open, back does nothing here, so back presses never leave the activity through
     * this path.
     */
    @Override
    public void onBackPressed() {
        if (this.modalOpenFromFlutter) {
            super.onBackPressed();
        }
    }

    /**
     * Picture-in-picture is entered on leaving the app only while Flutter reports fullscreen
     * playback.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (this.pipAllowedFromFlutter) {
            this.enterPictureInPictureSafe();
        }
    }

    /**
     * Accepts only VIEW intents whose URI has the expected scheme and host "play", and a channelId
     * that is non-empty after trimming. kind defaults to "channel". Numeric parameters are kept
     * only when they parse as long, and blank text parameters are dropped. Example: channelId="
     * abc ", startMs="12x", posSec="30" gives {kind=channel, channelId=abc, positionSeconds=30}.
     */
    private final void handleIncomingPlaybackIntent(Intent intent) {
        if (intent != null && "android.intent.action.VIEW".equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null && "vortextv".equals(data.getScheme()) && "play".equals(data.getHost())) {
                String qChannelId = data.getQueryParameter("channelId");
                String channelId = null;
                if (qChannelId != null) {
                    channelId = StringsKt.trim(qChannelId).toString();
                }
                if (channelId == null) {
                    channelId = "";
                }

                if (channelId.length() != 0) {
                    String kind = data.getQueryParameter("kind");
                    String actualKind = kind == null ? "channel" : kind;
                    HashMap payload = MapsKt.hashMapOf(
                            new Pair<>("kind", actualKind),
                            new Pair<>("channelId", channelId)
                    );

                    String startMs = data.getQueryParameter("startMs");
                    if (startMs != null) {
                        Number number = StringsKt.toLongOrNull(startMs);
                        if (number != null) {
                            payload.put("startMs", number.longValue());
                        }
                    }

                    String endMs = data.getQueryParameter("endMs");
                    if (endMs != null) {
                        Number number = StringsKt.toLongOrNull(endMs);
                        if (number != null) {
                            payload.put("endMs", number.longValue());
                        }
                    }

                    String posSec = data.getQueryParameter("posSec");
                    if (posSec != null) {
                        Number number = StringsKt.toLongOrNull(posSec);
                        if (number != null) {
                            // The query key posSec is stored under a different payload key,
                            // positionSeconds.
                            payload.put("positionSeconds", number.longValue());
                        }
                    }

                    String progTitle = data.getQueryParameter("programmeTitle");
                    if (progTitle != null) {
                        if (StringsKt.isBlank(progTitle)) {
                            progTitle = null;
                        }
                        if (progTitle != null) {
                            payload.put("programmeTitle", progTitle);
                        }
                    }

                    String progDesc = data.getQueryParameter("programmeDescription");
                    if (progDesc != null) {
                        if (StringsKt.isBlank(progDesc)) {
                            progDesc = null;
                        }
                        if (progDesc != null) {
                            payload.put("programmeDescription", progDesc);
                        }
                    }

                    String channelName = data.getQueryParameter("channelName");
                    if (channelName != null) {
                        if (StringsKt.isBlank(channelName)) {
                            channelName = null;
                        }
                        if (channelName != null) {
                            payload.put("channelName", channelName);
                        }
                    }

                    String channelLogoUrl = data.getQueryParameter("channelLogoUrl");
                    if (channelLogoUrl != null) {
                        if (StringsKt.isBlank(channelLogoUrl)) {
                            channelLogoUrl = null;
                        }
                        if (channelLogoUrl != null) {
                            payload.put("channelLogoUrl", channelLogoUrl);
                        }
                    }

                    // The payload is both stored for a later consume call and pushed at once when
                    // the channel exists, so Flutter gets it whether it is already listening or
                    // asks after startup.
                    this.pendingPlaybackRequest = payload;
                    o_2 ch = this.watchNextChannel;
                    if (ch != null) {
                        ch.a("onPlaybackRequest", payload, null);
                    }
                    // Clearing action and data makes the next pass over this same intent fail the
                    // VIEW check, so the request is not parsed twice.
                    intent.setAction(null);
                    intent.setData(null);
                }
            }
        }
    }

    /**
     * The query is looked up in a fixed order: the "query" extra, EXTRA_TEXT, SearchManager.QUERY,
     * then the first recognizer result. With no usable text, recognition is started, and its
     * return value is ignored, so nothing happens when it is busy.
     */
    private final void handleIncomingVoiceIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;

        if (action.equals(Intent.ACTION_SEARCH)
                || action.equals(Intent.ACTION_VOICE_COMMAND)
                || action.equals(ACTION_MEDIA_PLAY_FROM_SEARCH)
                || action.equals("android.speech.action.WEB_SEARCH")
                || action.equals("android.speech.action.VOICE_SEARCH_HANDS_FREE")
                || action.equals(Intent.ACTION_ASSIST)) {
                
            String query = intent.getStringExtra("query");
            if (query == null) {
                query = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (query == null) {
                    query = intent.getStringExtra(SearchManager.QUERY);
                    if (query == null) {
                        ArrayList<String> results = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
                        if (results != null) {
                            query = CollectionsKt.firstOrNull(results);
                        }
                    }
                }
            }

            // The action is cleared in both branches, so the onPostResume pass over the same
            // intent does not start a second search or emit again.
            if (query == null || StringsKt.isBlank(query)) {
                this.startVoiceRecognition(null, null, "intent_" + action);
                intent.setAction(null);
            } else {
                this.emitRemoteVoiceQuery(StringsKt.trim(query).toString(), "intent_" + action);
                intent.setAction(null);
            }
        }
    }

    // Runs on the UI thread: toggles edge-to-edge layout, cutout mode and system bar visibility.
    private static final void applyFullscreenWindowState(MainActivity activity, boolean active) {
        Window window = activity.getWindow();
        boolean decorFitsSystemWindows = !active;
        int apiLevel = Build.VERSION.SDK_INT;

        if (apiLevel >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            A.a_2.d(window, decorFitsSystemWindows);
        } else if (apiLevel >= Build.VERSION_CODES.R) {
            A.a_2.c(window, decorFitsSystemWindows);
        } else {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (!active) {
                flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                flags |= (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            decorView.setSystemUiVisibility(flags);
        }

        // On API 28 and above, short-edges cutout mode lets fullscreen content extend into a
        // display cutout; leaving fullscreen restores the default mode.
        if (apiLevel >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            O1.e.k(attrs, active
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT);
            window.setAttributes(attrs);
        }

        A2.b_2 insetsCompat = new A2.b_2(window.getDecorView());

        // The controller type is chosen by API level, with separate branches for 35+, 30+, 26+ and
        // older, and then a different controller call path runs for entering and leaving
        // fullscreen.
        a.a_2 controller;
        if (apiLevel >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            controller = new e0_2(window, insetsCompat, 1);
        } else if (apiLevel >= Build.VERSION_CODES.R) {
            controller = new c0_2(window, insetsCompat, 1);
        } else if (apiLevel >= Build.VERSION_CODES.O) {
            controller = new d0_2(window, insetsCompat, 0);
        } else {
            controller = new c0_2(window, insetsCompat, 0);
        }

        if (active) {
            controller.k0();
            controller.N();
        } else {
            controller.m0();
        }
    }

    /**
     * Does nothing on TV devices; otherwise the work is posted to the UI thread, because channel
     * handlers may call this.
     */
    private final void applyPhoneFullscreenMode(boolean active) {
        if (this.isAndroidTvDevice()) return;
        this.runOnUiThread(() -> applyFullscreenWindowState(this, active));
    }

    /**
     * Any method other than startVoiceSearch goes to result.a(). A missing prompt argument arrives
     * as null, and the default prompt is used.
     */
    private static final void handleVoiceSearchCall(MainActivity activity, l_2 call, n_2 result) {
        if (!"startVoiceSearch".equals(call.a)) {
            result.a();
        } else if (activity.pendingVoiceResult != null || activity.pendingVoiceSource != null) {
            result.error("busy", "Voice search already in progress", null);
        } else {
            activity.startVoiceRecognition((String) call.a("prompt"), result, "in_app");
        }
    }

    /**
     * In setFullscreenActive, a missing map, missing key or non-Boolean value all count as false,
     * which turns off fullscreen and picture-in-picture together. enterPictureInPicture answers
     * with whether the mode was entered.
     */
    private static final void handlePipCall(MainActivity activity, l_2 call, n_2 result) {
        String method = call.a;
        if ("setFullscreenActive".equals(method)) {
            Object arg = call.b;
            Map args = arg instanceof Map ? (Map) arg : null;
            
            Object activeObj = args != null ? args.get("active") : null;
            Boolean activeBool = activeObj instanceof Boolean ? (Boolean) activeObj : null;
            boolean isActive = activeBool != null ? activeBool.booleanValue() : false;

            activity.pipAllowedFromFlutter = isActive;
            activity.fullscreenActiveFromFlutter = isActive;
            activity.applyPhoneFullscreenMode(isActive);
            result.success(null);
        } else if ("enterPictureInPicture".equals(method)) {
            result.success(activity.enterPictureInPictureSafe());
        } else {
            result.a();
        }
    }

    /**
     * A missing "open" argument counts as closed, which makes back presses be swallowed again.
     */
    private static final void handleModalCall(MainActivity activity, l_2 call, n_2 result) {
        if (!"setModalOpen".equals(call.a)) {
            result.a();
        } else {
            Boolean open = (Boolean) call.a("open");
            activity.modalOpenFromFlutter = open != null ? open.booleanValue() : false;
            result.success(null);
        }
    }

    /**
     * Returns false below API 26, where the params builder does not exist, and on any throwable
     * from entering the mode, so callers only get a boolean.
     */
    private final boolean enterPictureInPictureSafe() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
        try {
            enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Each Watch Next operation needs map arguments and answers bad_args otherwise; with no
     * manager it answers false. A null or unknown method reaches result.a().
     */
    private static final void handleWatchNextCall(MainActivity activity, l_2 call, n_2 result) {
        Map args;
        Object arg = call.b;
        String method = call.a;
        if (method != null) {
            switch (method) {
                case "consumePendingPlaybackRequest":
                    // If nothing is pending, the current intent is parsed first, which covers
                    // Flutter asking before onPostResume has run. The request is cleared once
                    // returned, so a second call gets null until a new playback intent arrives.
                    if (activity.pendingPlaybackRequest == null) {
                        activity.handleIncomingPlaybackIntent(activity.getIntent());
                    }
                    HashMap<String, Object> req = activity.pendingPlaybackRequest;
                    activity.pendingPlaybackRequest = null;
                    result.success(req);
                    return;

                case "upsertWatchNextFromLiveChannel":
                    args = arg instanceof Map ? (Map) arg : null;
                    if (args == null) {
                        result.error("bad_args", "Expected map arguments", null);
                    } else {
                        boolean success = activity.watchNextManager != null ? activity.watchNextManager.upsertLive(args) : false;
                        Log.d("WatchNextBridge", "upsertWatchNextFromLiveChannel success=" + success + " args=" + args);
                        result.success(success);
                    }
                    return;

                case "removeWatchNextForLiveChannel":
                    args = arg instanceof Map ? (Map) arg : null;
                    if (args == null) {
                        result.error("bad_args", "Expected map arguments", null);
                    } else {
                        boolean success = activity.watchNextManager != null ? activity.watchNextManager.removeLive(args) : false;
                        Log.d("WatchNextBridge", "removeWatchNextForLiveChannel success=" + success + " args=" + args);
                        result.success(success);
                    }
                    return;

                case "upsertWatchNextFromTimeshift":
                    args = arg instanceof Map ? (Map) arg : null;
                    if (args == null) {
                        result.error("bad_args", "Expected map arguments", null);
                    } else {
                        boolean success = activity.watchNextManager != null ? activity.watchNextManager.upsertTimeshift(args) : false;
                        Log.d("WatchNextBridge", "upsertWatchNextFromTimeshift success=" + success + " args=" + args);
                        result.success(success);
                    }
                    return;

                case "removeWatchNextForTimeshift":
                    args = arg instanceof Map ? (Map) arg : null;
                    if (args == null) {
                        result.error("bad_args", "Expected map arguments", null);
                    } else {
                        boolean success = activity.watchNextManager != null ? activity.watchNextManager.removeTimeshift(args) : false;
                        Log.d("WatchNextBridge", "removeWatchNextForTimeshift success=" + success + " args=" + args);
                        result.success(success);
                    }
                    return;
            }
        }
        result.a();
    }

    /**
     * Sends direction, key code and repeat count; the event is dropped if the channel has not been
     * created yet.
     */
    private final void emitRemoteChannelAction(String direction, int keyCode, int repeatCount) {
        o_2 ch = this.remoteKeysChannel;
        if (ch != null) {
            ch.a("onRemoteChannelKey", MapsKt.mapOf(
                    new Pair<>("direction", direction),
                    new Pair<>("keyCode", Integer.valueOf(keyCode)),
                    new Pair<>("repeatCount", Integer.valueOf(repeatCount))
            ), null);
        }
    }

    /**
     * Sends the query text with the source label of what started it, such as remote_ok_hold or
     * intent_<action>; the event is dropped when the channel is null.
     */
    private final void emitRemoteVoiceQuery(String query, String source) {
        o_2 ch = this.voiceChannel;
        if (ch != null) {
            ch.a("onRemoteVoiceQuery", MapsKt.mapOf(
                    new Pair<>("query", query),
                    new Pair<>("source", source)
            ), null);
        }
    }

    /**
     * TV is detected by the UI mode type being television; a missing service or any throwable
     * counts as not TV, so phone fullscreen handling is applied.
     */
    private final boolean isAndroidTvDevice() {
        try {
            Object uimode = this.getSystemService("uimode");
            UiModeManager mgr = uimode instanceof UiModeManager ? (UiModeManager) uimode : null;
            return mgr != null && mgr.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * The wake check runs 1200 ms later on the decor view's handler; with no window or decor view,
     * no check is scheduled.
     */
    private final void notifyDisplayWakeIfInteractive() {
        Window window = this.getWindow();
        View decorView = window != null ? window.getDecorView() : null;
        if (decorView != null) {
            decorView.postDelayed(() -> checkDisplayWake(this), 1200L);
        }
    }

    /**
     * A wake is accepted only when sleep is pending, the app is in the foreground and the device
     * is interactive; only acceptance clears the pending flag. Example: SCREEN_OFF at 50000 ms and
     * a check at 81200 ms while interactive logs elapsedSinceOff=31200ms, resumes the players and
     * signals onDisplayWake.
     */
    private static final void checkDisplayWake(MainActivity activity) {
        if (!activity.displaySleepPendingWake) {
            Log.d(DISPLAY_TAG, "wake-check skipped (pendingWake=false)");
            return;
        }
        if (!activity.appInForeground) {
            Log.d(DISPLAY_TAG, "wake-check deferred (appInForeground=false)");
            return;
        }

        // A missing PowerManager counts as not interactive, so the check is rejected and the
        // pending flag stays set.
        Object pm = activity.getSystemService("power");
        PowerManager powerManager = pm instanceof PowerManager ? (PowerManager) pm : null;
        boolean isInteractive = powerManager != null ? powerManager.isInteractive() : false;
        long elapsed = SystemClock.elapsedRealtime();

        Log.d(DISPLAY_TAG, "wake-check interactive=" + isInteractive + 
                " elapsedSinceOff=" + (elapsed - activity.lastScreenOffAtMs) + 
                "ms pendingWake=" + activity.displaySleepPendingWake + 
                " appInForeground=" + activity.appInForeground);

        if (!isInteractive) {
            Log.d(DISPLAY_TAG, "wake-check rejected (interactive=false)");
            return;
        }

        activity.displaySleepPendingWake = false;
        Log.d(DISPLAY_TAG, "wake-check accepted -> resumeFromSleep + onDisplayWake");
        NativePlayerPlatformView.Companion.resumeFromSleep();

        o_2 ch = activity.pipChannel;
        if (ch != null) {
            ch.a("onDisplayWake", null, null);
        }
    }

    /**
     * Does nothing when already registered. SCREEN_ON only schedules the delayed wake check;
     * SCREEN_OFF records the sleep, pauses players and signals onDisplaySleep.
     */
    private final void registerScreenReceiver() {
        if (this.screenReceiver != null) {
            Log.d(DISPLAY_TAG, "registerScreenReceiver skipped (already registered)");
            return;
        }

        Log.d(DISPLAY_TAG, "registerScreenReceiver registered");
        this.screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(DISPLAY_TAG, "Broadcast action=" + (intent != null ? intent.getAction() : null) + 
                        " t=" + SystemClock.elapsedRealtime() + "ms pendingWake=" + MainActivity.this.displaySleepPendingWake);
                String action = intent != null ? intent.getAction() : null;
                if (action == null) return;

                if (action.equals("android.intent.action.SCREEN_ON")) {
                    long elapsed = SystemClock.elapsedRealtime();
                    Object pm = MainActivity.this.getSystemService("power");
                    PowerManager powerManager = pm instanceof PowerManager ? (PowerManager) pm : null;
                    Boolean interactive = powerManager != null ? Boolean.valueOf(powerManager.isInteractive()) : null;
                    // These values are read only for logging; the decision is left to the delayed
                    // check.
                    boolean pending = MainActivity.this.displaySleepPendingWake;
                    long elapsedSinceOff = elapsed - MainActivity.this.lastScreenOffAtMs;

                    Log.d(DISPLAY_TAG, "SCREEN_ON interactive=" + interactive + " pendingWake=" + pending + " elapsedSinceOff=" + elapsedSinceOff + "ms");
                    MainActivity.this.notifyDisplayWakeIfInteractive();
                } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                    // The pending flag and the off time are set before anything else, so a wake
                    // check scheduled at any later point sees this sleep.
                    MainActivity.this.displaySleepPendingWake = true;
                    MainActivity.this.lastScreenOffAtMs = SystemClock.elapsedRealtime();
                    
                    Object pm = MainActivity.this.getSystemService("power");
                    PowerManager powerManager = pm instanceof PowerManager ? (PowerManager) pm : null;
                    Boolean interactive = powerManager != null ? Boolean.valueOf(powerManager.isInteractive()) : null;
                    long timestamp = MainActivity.this.lastScreenOffAtMs;

                    Log.d(DISPLAY_TAG, "SCREEN_OFF pendingWake=true interactive=" + interactive + " t=" + timestamp);
                    NativePlayerPlatformView.Companion.pauseForSleep();

                    Window w = MainActivity.this.getWindow();
                    if (w != null) {
                        // Clearing FLAG_KEEP_SCREEN_ON lets the display stay off while playback is
                        // paused for sleep.
                        w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    Log.d(DISPLAY_TAG, "SCREEN_OFF sent onDisplaySleep");
                    o_2 ch = MainActivity.this.pipChannel;
                    if (ch != null) {
                        ch.a("onDisplaySleep", null, null);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        this.registerReceiver(this.screenReceiver, filter);
    }

    /**
     * Returns true only when the recognizer activity was launched. The source is stored even when
     * result is null, which is why the busy test checks both fields. Both are set before launch,
     * so onActivityResult can find them, and they are cleared again if the launch throws.
     */
    private final boolean startVoiceRecognition(String prompt, n_2 result, String source) {
        if (this.pendingVoiceResult != null || this.pendingVoiceSource != null) {
            if (result != null) {
                result.error("busy", "Voice search already in progress", null);
            }
            return false;
        }

        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.PROMPT", prompt == null ? "Speak now" : prompt);
        intent.putExtra("android.speech.extra.PARTIAL_RESULTS", false);

        // If no activity can handle the recognizer intent, nothing pending is recorded and an
        // in-app caller gets the unavailable error.
        if (intent.resolveActivity(this.getPackageManager()) == null) {
            if (result != null) {
                result.error("unavailable", "Voice recognition is unavailable", null);
            }
            return false;
        }

        this.pendingVoiceResult = result;
        this.pendingVoiceSource = source;
        try {
            this.startActivityForResult(intent, this.voiceSearchRequestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            this.pendingVoiceResult = null;
            this.pendingVoiceSource = null;
            if (result != null) {
                result.error("unavailable", "Voice recognition is unavailable", null);
            }
            return false;
        }
    }

    /**
     * Exceptions from unregistering are ignored, and the field is always reset, so calling this
     * from both onStop and onDestroy is harmless.
     */
    private final void unregisterScreenReceiver() {
        BroadcastReceiver receiver = this.screenReceiver;
        if (receiver != null) {
            Log.d(DISPLAY_TAG, "unregisterScreenReceiver");
            try {
                this.unregisterReceiver(receiver);
            } catch (Throwable th) {
                // Ignore safely
            }
        }
        this.screenReceiver = null;
    }
}
