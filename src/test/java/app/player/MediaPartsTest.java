/*
 * Checks three unrelated pieces under Robolectric. AmfDecoder reads a hand-built byte stream,
 * BasePlayer's horizontal and vertical measuring helpers are checked against a laid-out
 * FrameLayout, and a few holder classes are checked for the values they keep from construction.
 * Each test builds its own input and shares no state with the others.
 */
package app.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import layout.LayoutManager;

import media.ValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.ByteReader;

/** AMF decoding, the orientation helpers and the player's holders. */
@RunWith(RobolectricTestRunner.class)
public class MediaPartsTest {
    @Test
    public void amfDecoderReadsAnEcmaArrayOfEveryTypeAndDropsUnknownOnes() throws IOException {
        // The ECMA array's count, 8, matches its top-level names n, yes, no, s, o, a, d and z.
        // Each entry is a UTF name, a one-byte marker, then that marker's payload. Inside "o",
        // marker 9 ends the object, so "u" belongs to "o", and "a" is a strict array of two
        // elements.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(8);
        out.writeUTF("n");
        out.writeByte(0);
        out.writeDouble(1.5);
        out.writeUTF("yes");
        out.writeByte(1);
        out.writeByte(1);
        out.writeUTF("no");
        out.writeByte(1);
        out.writeByte(2);
        out.writeUTF("s");
        out.writeByte(2);
        out.writeUTF("hi");
        out.writeUTF("o");
        out.writeByte(3);
        out.writeUTF("x");
        out.writeByte(0);
        out.writeDouble(2);
        out.writeUTF("u");
        out.writeByte(6);
        out.writeUTF("");
        out.writeByte(9);
        out.writeUTF("a");
        out.writeByte(10);
        out.writeInt(2);
        out.writeByte(0);
        out.writeDouble(3);
        out.writeByte(6);
        out.writeUTF("d");
        out.writeByte(11);
        out.writeDouble(1000);
        out.writeShort(0);
        out.writeUTF("z");
        out.writeByte(6);
        ByteReader reader = new ByteReader(bytes.toByteArray());

        // Every marker-6 value ("u", the array's second element and "z") is left out of the
        // result, and the date's double of 1000 becomes new Date(1000).
        assertEquals(Map.of("n", 1.5, "yes", true, "no", false, "s", "hi", "o", Map.of("x", 2.0), "a", List.of(3.0), "d", new Date(1000)),
                AmfDecoder.readValue(8, reader));
        // The position reaching the end shows that the short after the date and every marker-6
        // entry were consumed.
        assertEquals(reader.data.length, reader.position);
        // Marker 6 reads no payload and yields null, even with the reader already at the end.
        assertNull(AmfDecoder.readValue(6, reader));
    }

    @Test
    public void orientationHelpersMeasureAlongTheirAxis() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        parent.addView(child);
        // The parent is 100 by 200 with padding left 1, top 2, right 3 and bottom 4. The child
        // spans x 10 to 30 and y 20 to 50.
        parent.setPadding(1, 2, 3, 4);
        parent.layout(0, 0, 100, 200);
        child.layout(10, 20, 30, 50);
        LayoutManager layoutManager = new LayoutManager(parent);
        BasePlayer horizontal = BasePlayer.create(layoutManager, 0);
        BasePlayer vertical = BasePlayer.create(layoutManager, 1);
        // Horizontal: start 10 and end 30 come from the child, min 1 is the left padding, max 97
        // is 100 - 3, and padding 3 is the right padding.
        assertEquals(List.of(10, 30, 1, 97, 3), List.of(horizontal.getViewStart(child), horizontal.getViewEnd(child),
                horizontal.getMinSize(), horizontal.getMaxSize(), horizontal.getPadding()));
        // Vertical follows the same pattern: 20 and 50, top padding 2, 196 = 200 - 4, and bottom
        // padding 4.
        assertEquals(List.of(20, 50, 2, 196, 4), List.of(vertical.getViewStart(child), vertical.getViewEnd(child),
                vertical.getMinSize(), vertical.getMaxSize(), vertical.getPadding()));
        // Only 0 and 1 are accepted as orientations.
        assertThrows(IllegalArgumentException.class, () -> BasePlayer.create(layoutManager, 2));
    }

    @Test
    public void holdersKeepWhatTheyAreBuiltWith() {
        // The constructor argument chooses the type of target: 2 gives a ValueStore and 0 a
        // LinkedHashMap.
        assertTrue(new BasePlayer(2) { }.target instanceof ValueStore);
        assertTrue(new BasePlayer(0) { }.target instanceof LinkedHashMap);
        assertArrayEquals(new byte[]{0, 0, 0, 1}, new StreamBufferState(null).headerBuffer.data);
        assertEquals("English", new LabeledStringSource("English").label);
        assertArrayEquals(new int[]{5512, 11025, 22050, 44100}, AudioSettings.sampleRates);
    }
}
