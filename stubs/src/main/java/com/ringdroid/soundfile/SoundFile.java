/*
 * Stand-in (stubs/) for Ringdroid's SoundFile (com.ringdroid.soundfile; an app's source, no Maven artifact):
 * decodes a recorded clip and keeps one gain per frame for WaveformView. The app records its clips as 16-bit
 * PCM wav and encodes them to AAC in m4a (SnoreRecordManager); a wav is read directly, anything else through
 * the platform decoder (MediaExtractor + MediaCodec).
 */
package com.ringdroid.soundfile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class SoundFile {
    private static final String[] SUPPORTED_EXTENSIONS = {"wav", "m4a", "aac", "mp3", "3gp", "3gpp", "amr", "ogg"};

    private final int[] frameGains;

    private SoundFile(short[] samples, int numFrames) {
        this.frameGains = computeGains(samples, Math.max(numFrames, 1));
    }

    public static class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }

    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Reads the clip at path and splits its samples into numFrames frames (the caller passes the
     * width of the view in pixels). listener may be null.
     */
    public static SoundFile create(String path, ProgressListener listener, int numFrames)
            throws IOException, InvalidInputException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        String name = file.getName().toLowerCase(Locale.US);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        boolean supported = false;
        for (String e : SUPPORTED_EXTENSIONS) {
            supported |= e.equals(extension);
        }
        if (!supported) {
            throw new InvalidInputException("unsupported file type: " + name);
        }
        SoundFile soundFile = extension.equals("wav") ? readWav(file, numFrames) : decode(file, numFrames);
        // The listener is called once, after decoding is finished, and its return value is
        // ignored, so returning false cancels nothing; Ringdroid's SoundFile instead reports
        // progress while it decodes and stops loading when the listener returns false.
        if (listener != null) {
            listener.reportProgress(1.0);
        }
        return soundFile;
    }

    /** RIFF/WAVE with 16-bit linear PCM; with several channels the first one is kept. */
    private static SoundFile readWav(File file, int numFrames) throws IOException, InvalidInputException {
        byte[] bytes = new byte[(int) file.length()];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.readFully(bytes);
        }
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || buf.getInt(0) != 0x46464952 || buf.getInt(8) != 0x45564157) {
            throw new InvalidInputException("not a RIFF/WAVE file");
        }
        int channels = 0;
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            int id = buf.getInt(pos);
            int size = buf.getInt(pos + 4);
            int body = pos + 8;
            if (id == 0x20746d66) { // "fmt "
                if (buf.getShort(body) != 1 || buf.getShort(body + 14) != 16) {
                    throw new InvalidInputException("not 16-bit linear PCM");
                }
                channels = buf.getShort(body + 2);
            } else if (id == 0x61746164 && channels > 0) { // "data"
                int end = Math.min(bytes.length, body + Math.max(size, 0));
                short[] samples = new short[(end - body) / (2 * channels)];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = buf.getShort(body + i * 2 * channels);
                }
                return new SoundFile(samples, numFrames);
            }
            pos = body + size + (size & 1);
        }
        throw new InvalidInputException("no PCM data");
    }

    /** Decodes the first audio track to 16-bit PCM with the platform decoder. */
    private static SoundFile decode(File file, int numFrames) throws IOException, InvalidInputException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(file.getPath());
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new InvalidInputException("no audio track in " + file.getName());
            }
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(out);
                    byte[] chunk = new byte[info.size];
                    output.position(info.offset);
                    output.get(chunk);
                    pcm.write(chunk, 0, chunk.length);
                    codec.releaseOutputBuffer(out, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat changed = codec.getOutputFormat();
                    channels = changed.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
            }
            ByteBuffer buf = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.nativeOrder());
            short[] samples = new short[buf.capacity() / (2 * Math.max(channels, 1))];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = buf.getShort(i * 2 * Math.max(channels, 1));
            }
            return new SoundFile(samples, numFrames);
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException("cannot decode " + file.getName(), e);
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    /** Root mean square of each frame's samples, on the 16-bit scale. */
    private static int[] computeGains(short[] samples, int numFrames) {
        // The frame count is the caller's numFrames capped at the sample count, and the samples
        // are split evenly among the frames (10,000 samples into 320 frames gives frames of 31 or
        // 32 samples). Ringdroid's SoundFile uses a fixed 1024 samples per frame instead.
        int[] gains = new int[samples.length == 0 ? 0 : Math.min(numFrames, samples.length)];
        for (int f = 0; f < gains.length; f++) {
            int from = (int) ((long) samples.length * f / gains.length);
            int to = (int) ((long) samples.length * (f + 1) / gains.length);
            double sum = 0;
            for (int i = from; i < to; i++) {
                sum += (double) samples[i] * samples[i];
            }
            gains[f] = (int) Math.sqrt(sum / Math.max(to - from, 1));
        }
        return gains;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }
}
