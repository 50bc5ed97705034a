/*
 * Provides a base for player-side objects that holds a target object and implements PlayerControl,
 * with default methods that throw UnsupportedOperationException for subclasses to override. The
 * playlist and seek methods cast this to PlayerImpl, so they work only on that subclass. Each of
 * them checks the calling thread and builds a new PlaybackInfo locally. It sends matching messages
 * to the internal player's handler, counting them in pendingOperations, and then publishes the new
 * state through updatePlaybackInfo.
 */
package app.player;

import analytics.EventCallback;
import analytics.EventCollector;
import analytics.EventTime;

import android.view.View;

import checks.Checks;

import collect.FixedArrayList;
import collect.FixedList;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLite;

import engine.InfoUpdate;
import engine.InternalPlayer;
import engine.ItemListUpdate;
import engine.PlaybackInfo;
import engine.PlayerImpl;
import engine.PlaylistTimeline;
import engine.SeekTarget;
import engine.SourceEntry;
import engine.SourceHolder;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import layout.LayoutManager;
import layout.OrientedHelper;

import media.MediaEntry;
import media.PlayerControl;
import media.Timeline;
import media.ValueStore;

import source.ItemOverrideTimeline;
import source.MaskingSource;
import source.MediaSource;
import source.ShuffleOrder;

import tasks.PlayerTask;

import util.Logger;
import util.MessageHandler;
import util.PendingMessage;
import util.Times;

public abstract class BasePlayer implements PlayerControl {
    public Object target;

    public BasePlayer(Object target) {
        this.target = target;
    }

    /**
     * Types 0 and 1 each build an OrientedHelper with that value as orientation, and any other
     * type throws IllegalArgumentException.
     */
    public static BasePlayer create(LayoutManager layoutManager, int type) {
        switch (type) {
            case 0: return new OrientedHelper(layoutManager, 0);
            case 1: return new OrientedHelper(layoutManager, 1);
            default: throw new IllegalArgumentException("invalid orientation");
        }
    }

    public void clearMediaItems() {
        PlayerImpl player = (PlayerImpl) this;
        player.checkThread();
        int count = player.sourceEntries.size();
        int min = Math.min(Integer.MAX_VALUE, count);
        // The min with Integer.MAX_VALUE always equals count, so this removes every entry and does
        // nothing when the list is empty.
        if (count > 0 && min != 0) {
            PlaybackInfo newState = player.removeRange(player.playbackInfo, 0, min);
            // The third argument is true when the current period's uid changed with the removal.
            player.updatePlaybackInfo(newState, 0, !newState.periodId.periodUid.equals(player.playbackInfo.periodId.periodUid), 4, player.positionOf(newState), -1);
        }
    }

    public boolean isPlaybackActive() {
        PlayerImpl player = (PlayerImpl) this;
        // Active means state 3 with playWhenReady set and no suppression reason; any other
        // combination returns false.
        if (player.getPlaybackState() == 3 && player.getPlayWhenReady()) {
            player.checkThread();
            if (player.playbackInfo.suppressionReason == 0) {
                return true;
            }
        }
        return false;
    }

    public Map getExtras() {
        // Returns the shared immutable empty map, so callers must not add to it.
        return Collections.EMPTY_MAP;
    }

    /**
     * Only clears playWhenReady; the playlist and position are kept.
     */
    public void stop() {
        ((PlayerImpl) this).setPlayWhenReady(false);
    }

    /**
     * Replaces the single entry at position with mediaItem. It updates in place when possible;
     * otherwise it inserts new sources after the range and then removes the old one.
     */
    public void replaceMediaItem(MediaEntry mediaItem, int position) {
        int toIndex = position + 1;
        FixedArrayList itemList = FixedList.of(mediaItem);
        PlayerImpl player = (PlayerImpl) this;
        player.checkThread();
        boolean resetPosition = true;
        // Rejects overflow: position Integer.MAX_VALUE makes toIndex negative.
        Checks.checkArgument((position >= 0) && (toIndex >= position));
        ArrayList mediaItemHolders = player.sourceEntries;
        int currentSize = mediaItemHolders.size();
        // A position past the end is ignored, while a position equal to the size takes the
        // insertion path because endPosition then equals position. Example: with 3 entries and
        // position 3, endPosition is 3, the new source is inserted at index 3 and the removed
        // range 3 to 3 is empty.
        if (position > currentSize) {
            return;
        }
        int endPosition = Math.min(toIndex, currentSize);
        int insertCount = itemList.size;
        InternalPlayer internalPlayer = player.internalPlayer;
        // The in-place path needs the clamped range to match the single new item, and every old
        // source in it must accept the new item through canUpdate; the first refusal breaks out to
        // the rebuild path.
        if ((endPosition - position) == insertCount) {
            int i = position;
            while (true) {
                if (i >= endPosition) {
                    player.pendingOperations++;
                    MessageHandler handler = internalPlayer.handler;
                    PendingMessage msg = MessageHandler.obtainHolder();
                    // Message 27 carries the range and items so the playback thread updates its
                    // sources in the same way.
                    msg.message = handler.androidHandler.obtainMessage(27, position, endPosition, itemList);
                    msg.sendToTarget();
                    for (int i2 = position; i2 < endPosition; i2++) {
                        SourceEntry holder = (SourceEntry) mediaItemHolders.get(i2);
                        Timeline oldItem = holder.timeline;
                        MediaEntry newItem = (MediaEntry) itemList.get(i2 - position);
                        // An existing ItemOverrideTimeline is unwrapped first, so overrides never
                        // nest more than one level.
                        holder.timeline = oldItem instanceof ItemOverrideTimeline ? new ItemOverrideTimeline(((ItemOverrideTimeline) oldItem).wrapped, newItem) : new ItemOverrideTimeline(oldItem, newItem);
                    }
                    PlaylistTimeline newTimeline = new PlaylistTimeline(mediaItemHolders, player.shuffleOrder);
                    // Only the timeline changes here, so the position argument is TIME_UNSET and
                    // the third argument is false.
                    player.updatePlaybackInfo(player.playbackInfo.withTimeline(newTimeline), 0, false, 4, Times.TIME_UNSET, -1);
                    return;
                }
                MaskingSource oldSource = ((SourceEntry) mediaItemHolders.get(i)).source;
                MediaEntry newItem = (MediaEntry) itemList.get(i - position);
                if (!oldSource.inner.canUpdate(newItem)) {
                    break;
                } else {
                    i++;
                }
            }
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < itemList.size; i++) {
            MediaEntry item = (MediaEntry) itemList.get(i);
            list.add(player.sourceFactory.createSource(item));
        }
        // With an empty timeline the new sources go straight to setSources, which is told not to
        // reset the position when maskingIndex is set.
        if (player.playbackInfo.timeline.isEmpty()) {
            if (player.maskingIndex != -1) resetPosition = false;
            player.setSources(list, resetPosition);
        } else {
            PlaybackInfo oldState = player.playbackInfo;
            Timeline oldTimeline = oldState.timeline;
            player.pendingOperations++;
            ArrayList newList = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                SourceHolder holder = new SourceHolder((MediaSource) list.get(i), player.lazyPreparation);
                newList.add(holder);
                // New entries go right after the old range, so indices position to endPosition
                // still name the old entries when removeRange runs below.
                mediaItemHolders.add(i + endPosition, new SourceEntry(holder.uid, holder.source));
            }
            // The shuffle order gains the same number of slots at endPosition, keeping it in step
            // with the entry list.
            player.shuffleOrder = player.shuffleOrder.insert(endPosition, newList.size());
            PlaylistTimeline newTimeline = new PlaylistTimeline(mediaItemHolders, player.shuffleOrder);
            int oldItemIndex = player.currentIndexOf(oldState);
            long oldPosition = player.contentPositionOf(oldState);
            // The old item index and content position are resolved against the new timeline to
            // find where the current item sits in it.
            PlaybackInfo newState = player.applyTimeline(oldState, newTimeline, player.resolvePosition(oldTimeline, newTimeline, oldItemIndex, oldPosition));
            ShuffleOrder shuffleOrder = player.shuffleOrder;
            MessageHandler handler = internalPlayer.handler;
            ItemListUpdate insertInfo = new ItemListUpdate(newList, shuffleOrder, -1, Times.TIME_UNSET);
            PendingMessage insertMsg = MessageHandler.obtainHolder();
            // Message 18 tells the playback thread to insert the same holders at endPosition
            // before the removal is applied.
            insertMsg.message = handler.androidHandler.obtainMessage(18, endPosition, 0, insertInfo);
            insertMsg.sendToTarget();
            PlaybackInfo finalState = player.removeRange(newState, position, endPosition);
            player.updatePlaybackInfo(finalState, 0, !finalState.periodId.periodUid.equals(player.playbackInfo.periodId.periodUid), 4, player.positionOf(finalState), -1);
        }
    }

    public void seekToPosition(long position) {
        PlayerImpl player = (PlayerImpl) this;
        int currentMediaItemIndex = player.getCurrentIndex();
        player.checkThread();
        // Without a current item index there is nothing to seek in.
        if (currentMediaItemIndex == -1) {
            return;
        }
        Checks.checkArgument(currentMediaItemIndex >= 0);
        Timeline timeline = player.playbackInfo.timeline;
        // An index beyond the window count of a non-empty timeline is ignored, while an empty
        // timeline accepts any index.
        if (!timeline.isEmpty() && currentMediaItemIndex >= timeline.getWindowCount()) {
            return;
        }
        EventCollector analyticsCollector = player.analyticsCollector;
        // The seek-start analytics event is sent only while seekStarted is false, and then the
        // flag is set.
        if (!analyticsCollector.seekStarted) {
            EventTime eventTime = analyticsCollector.currentEventTime();
            analyticsCollector.seekStarted = true;
            analyticsCollector.sendEvent(eventTime, -1, new EventCallback(eventTime, 0));
        }
        // The counter rises before the ad check, so the ad branch posts an update carrying one
        // operation to account for it.
        player.pendingOperations++;
        if (player.isPlayingAd()) {
            Logger.warn("ExoPlayerImpl", "seekTo ignored because an ad is playing");
            InfoUpdate playbackInfoUpdate = new InfoUpdate(player.playbackInfo);
            playbackInfoUpdate.addOperations(1);
            PlayerImpl targetPlayer = player.updateListener.player;
            targetPlayer.appHandler.post(new PlayerTask(targetPlayer, playbackInfoUpdate, 6));
            return;
        }
        PlaybackInfo updatedState = player.playbackInfo;
        int state = updatedState.playbackState;
        // State 3, and state 4 when the timeline is not empty, are set to 2 before the seek; other
        // states are kept.
        if (state == 3 || (state == 4 && !timeline.isEmpty())) {
            updatedState = player.playbackInfo.withPlaybackState(2);
        }
        // The index is read before the update so updatePlaybackInfo receives the item the seek
        // started from.
        int previousIndex = player.getCurrentIndex();
        PlaybackInfo stateAfterSeek = player.applyTimeline(updatedState, timeline, player.seekPositionFor(timeline, currentMediaItemIndex, position));
        // The requested position goes through Times.msToUs before it is sent in message 3.
        long seekPositionMs = Times.msToUs(position);
        MessageHandler handler = player.internalPlayer.handler;
        SeekTarget data = new SeekTarget(timeline, currentMediaItemIndex, seekPositionMs);
        handler.obtainMessage(3, data).sendToTarget();
        player.updatePlaybackInfo(stateAfterSeek, 0, true, 1, player.positionOf(stateAfterSeek), previousIndex);
    }

    /**
     * Type 2 backs the object with a ValueStore, and any other type with a LinkedHashMap.
     */
    public BasePlayer(int type) {
        switch (type) {
            case 2: target = new ValueStore(); break;
            default: target = new LinkedHashMap(); break;
        }
    }

    /**
     * Every default below throws UnsupportedOperationException, so a subclass must override those
     * it serves.
     */
    public MessageLite transform(MessageLite r) { throw new UnsupportedOperationException(); }
    public int getViewStart(View v) { throw new UnsupportedOperationException(); }
    public int getViewEnd(View v) { throw new UnsupportedOperationException(); }
    public int getMinSize() { throw new UnsupportedOperationException(); }
    public int getMaxSize() { throw new UnsupportedOperationException(); }
    public int getPadding() { throw new UnsupportedOperationException(); }
    public MessageLite parseFrom(ByteString r) throws InvalidProtocolBufferException { throw new UnsupportedOperationException(); }
    public void validateKey(MessageLite r) throws GeneralSecurityException { throw new UnsupportedOperationException(); }

    /**
     * Leaves target null.
     */
    public BasePlayer() {}
}
