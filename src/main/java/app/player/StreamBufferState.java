/*
 * Holds per-stream parsing state as a set of flags and counts, plus two readers: one built from
 * StartCodes.START_CODE and one created with 4. The track output is passed to BasePlayer as the
 * target.
 */
package app.player;

import codec.StartCodes;

import extractor.TrackOutput;

import util.ByteReader;

public final class StreamBufferState extends BasePlayer {
    public boolean isEncrypted;
    public int channelCount;
    public boolean isLastChunk;
    public int frameSize;
    public final ByteReader headerBuffer = new ByteReader(StartCodes.START_CODE);
    public final ByteReader payloadBuffer = new ByteReader(4);

    public StreamBufferState(TrackOutput output) {
        super(output);
    }
}
