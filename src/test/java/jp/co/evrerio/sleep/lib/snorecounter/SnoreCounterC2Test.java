package jp.co.evrerio.sleep.lib.snorecounter;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The per-minute snore count SnoreRecordManager takes from a microphone chunk (the app's model asset). */
@RunWith(RobolectricTestRunner.class)
public class SnoreCounterC2Test {

    /** 44.1 kHz little-endian PCM: segments of 0.384 s (three 2048-sample windows at 16 kHz) of the given tones. */
    private static byte[] pcm(double... segmentHz) {
        int rate = 44100;
        int perSegment = (int) (rate * 0.384);
        ByteBuffer b = ByteBuffer.allocate(segmentHz.length * perSegment * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < segmentHz.length * perSegment; i++) {
            b.putShort((short) (8000 * Math.cos(2 * Math.PI * segmentHz[i / perSegment] * i / rate)));
        }
        return b.array();
    }

    @Test
    public void eachLowSnoreBetweenBreathsCountsOnceAndASteadyToneNever() {
        SnoreCounterC2 counter = new SnoreCounterC2(RuntimeEnvironment.getApplication());
        // four snores (150 Hz) with the breath between them (290 Hz)
        assertEquals(4, counter.count(pcm(150, 290, 150, 290, 150, 290, 150, 290, 290), 44100, 2));
        assertEquals(0, counter.count(pcm(150, 150, 150, 150, 150, 150), 44100, 2));
        // a snore shorter than the minimum run of windows is not one
        assertEquals(0, counter.count(pcm(150, 290, 150, 290, 290), 44100, 4));
    }
}
