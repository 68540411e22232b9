/*
 * Stand-in for the sound card, which these machines lack: a Java Sound mixer, registered through
 * META-INF/services, so that the console's own AudioSystem calls find a microphone, a speaker and
 * a speaker volume port.
 * - microphone (TargetDataLine): the PCM of the WAV file named by -Dstubs.microphone, converted by
 *   AudioSystem to the line's format, at the real-time pace of that format; silence when the
 *   property is unset or the file has ended;
 * - speaker (SourceDataLine): takes what is written at the real-time pace of its format (write blocks
 *   while its buffer is full) and appends what it plays, raw PCM in the line's format, to the file
 *   named by -Dstubs.speaker;
 * - Port.Info.SPEAKER with a VOLUME control from 0 to 1.
 */
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundCard extends MixerProvider {

    private static final int ANY = AudioSystem.NOT_SPECIFIED;
    private static final Mixer.Info INFO = new Mixer.Info("ICgraph sound card stand-in", "stubs",
            "microphone, speaker and speaker volume", "1.0") { };
    private static final AudioFormat[] PCM = {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, true),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, true),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, false)};
    private static final Card CARD = new Card();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(INFO)) {
            return CARD;
        }
        throw new IllegalArgumentException("no mixer " + info);
    }

    private static void pause() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What every line of the card has: open state, no controls but the port's, no listeners. */
    private abstract static class BaseLine implements Line {
        private final Line.Info info;
        volatile boolean open;

        BaseLine(Line.Info info) {
            this.info = info;
        }

        public Line.Info getLineInfo() {
            return info;
        }

        public void open() throws LineUnavailableException {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            for (Control c : getControls()) {
                if (c.getType() == control) {
                    return true;
                }
            }
            return false;
        }

        public Control getControl(Control.Type control) {
            for (Control c : getControls()) {
                if (c.getType() == control) {
                    return c;
                }
            }
            throw new IllegalArgumentException("Unsupported control type: " + control);
        }

        /**
         * Listeners are ignored here, so no LineEvent is ever delivered; a Java Sound line
         * notifies its listeners when it opens, closes, starts or stops.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    private static final class Card extends BaseLine implements Mixer {
        private final Line.Info[] sources = {new DataLine.Info(SourceDataLine.class, PCM, 32, ANY)};
        private final Line.Info[] targets = {new DataLine.Info(TargetDataLine.class, PCM, 32, ANY), Port.Info.SPEAKER};
        private final SpeakerPort speakerPort = new SpeakerPort();

        Card() {
            super(new Line.Info(Mixer.class));
        }

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return sources.clone();
        }

        public Line.Info[] getTargetLineInfo() {
            return targets.clone();
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return info.matches(sources[0]) ? sources.clone() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            for (Line.Info t : targets) {
                if (info.matches(t)) {
                    return new Line.Info[] {t};
                }
            }
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return getSourceLineInfo(info).length + getTargetLineInfo(info).length > 0;
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("not supported: " + info);
            }
            if (Port.class.isAssignableFrom(info.getLineClass())) {
                return speakerPort;
            }
            if (TargetDataLine.class.isAssignableFrom(info.getLineClass())) {
                return new Microphone(targets[0]);
            }
            return new Speaker(sources[0]);
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? ANY : 0;
        }

        /**
         * Always empty in this stub, even with lines open; Mixer.getSourceLines and getTargetLines
         * return the lines currently open on the mixer.
         */
        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    private static final class SpeakerPort extends BaseLine implements Port {
        private final FloatControl volume = new FloatControl(FloatControl.Type.VOLUME, 0f, 1f, 0.01f, ANY, 1f, "") { };

        SpeakerPort() {
            super(Port.Info.SPEAKER);
        }

        public Control[] getControls() {
            return new Control[] {volume};
        }
    }

    /** A PCM line that moves its data at the real-time pace of its format while it runs. */
    private abstract static class PcmLine extends BaseLine implements DataLine {
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, true);
        int bufferSize;
        int frameSize;
        volatile boolean running;
        long frames;
        private long clock;

        PcmLine(Line.Info info) {
            super(info);
        }

        public void open(AudioFormat f, int size) throws LineUnavailableException {
            format = f;
            frameSize = Math.max(1, f.getFrameSize());
            int half = frameSize * Math.max(1, (int) f.getFrameRate() / 2);
            bufferSize = size > 0 ? size - size % frameSize : half;
            frames = 0;
            opened();
            open = true;
        }

        public void open(AudioFormat f) throws LineUnavailableException {
            open(f, ANY);
        }

        public void open() throws LineUnavailableException {
            open(format);
        }

        abstract void opened() throws LineUnavailableException;

        public void start() {
            clock = System.nanoTime();
            running = true;
        }

        public void stop() {
            available();
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public int getFramePosition() {
            return (int) frames;
        }

        public long getLongFramePosition() {
            return frames;
        }

        public long getMicrosecondPosition() {
            return (long) (frames * 1e6 / format.getFrameRate());
        }

        public float getLevel() {
            return ANY;
        }

        /** bytes that the device has played or recorded since the last call */
        synchronized int tick() {
            if (!running) {
                return 0;
            }
            long n = (long) ((System.nanoTime() - clock) * (double) format.getFrameRate() / 1e9);
            clock += (long) (n * 1e9 / format.getFrameRate());
            return (int) Math.min(n * frameSize, bufferSize);
        }
    }

    private static final class Microphone extends PcmLine implements TargetDataLine {
        private InputStream source;
        private int recorded;

        Microphone(Line.Info info) {
            super(info);
        }

        void opened() {
            recorded = 0;
            source = null;
            String name = System.getProperty("stubs.microphone");
            if (name == null) {
                return;
            }
            try {
                AudioInputStream in = AudioSystem.getAudioInputStream(new File(name));
                source = in.getFormat().matches(format) ? in : AudioSystem.getAudioInputStream(format, in);
            } catch (Exception e) {
                System.err.println("microphone stand-in: " + name + " gives silence: " + e);
            }
        }

        public synchronized int available() {
            recorded = Math.min(bufferSize, recorded + tick());
            return recorded;
        }

        public int read(byte[] b, int off, int len) {
            len -= len % frameSize;
            int done = 0;
            while (done < len && open) {
                int n = Math.min(len - done, available());
                if (n == 0) {
                    if (!running) {
                        break;
                    }
                    pause();
                    continue;
                }
                int got = 0;
                try {
                    while (source != null && got < n) {
                        int r = source.read(b, off + done + got, n - got);
                        if (r < 0) {
                            source = null;
                        } else {
                            got += r;
                        }
                    }
                } catch (IOException e) {
                    source = null;
                }
                Arrays.fill(b, off + done + got, off + done + n, (byte) (format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED ? 0x80 : 0));
                synchronized (this) {
                    recorded -= n;
                }
                done += n;
                frames += n / frameSize;
            }
            return done;
        }

        public synchronized void flush() {
            recorded = 0;
        }

        public void drain() {
        }

        public void close() {
            super.close();
            running = false;
        }
    }

    private static final class Speaker extends PcmLine implements SourceDataLine {
        private byte[] queue;
        private int head;
        private int count;
        private OutputStream out;

        Speaker(Line.Info info) {
            super(info);
        }

        void opened() throws LineUnavailableException {
            queue = new byte[bufferSize];
            head = 0;
            count = 0;
            String name = System.getProperty("stubs.speaker");
            try {
                out = name == null ? OutputStream.nullOutputStream() : new FileOutputStream(name, true);
            } catch (IOException e) {
                throw new LineUnavailableException("speaker file " + name + ": " + e);
            }
        }

        // plays what is due: the oldest bytes of the queue go to the speaker file
        private synchronized void play() {
            int n = Math.min(count, tick());
            try {
                int first = Math.min(n, queue.length - head);
                out.write(queue, head, first);
                out.write(queue, 0, n - first);
            } catch (IOException e) {
                System.err.println("speaker stand-in: " + e);
            }
            head = (head + n) % queue.length;
            count -= n;
            frames += n / frameSize;
        }

        public synchronized int available() {
            play();
            return bufferSize - count;
        }

        public int write(byte[] b, int off, int len) {
            len -= len % frameSize;
            int done = 0;
            while (done < len && open) {
                synchronized (this) {
                    int n = Math.min(len - done, available());
                    int tail = (head + count) % queue.length;
                    int first = Math.min(n, queue.length - tail);
                    System.arraycopy(b, off + done, queue, tail, first);
                    System.arraycopy(b, off + done + first, queue, 0, n - first);
                    count += n;
                    done += n;
                }
                if (done < len) {
                    pause();
                }
            }
            return done;
        }

        public void drain() {
            while (open && running && available() < bufferSize) {
                pause();
            }
        }

        public synchronized void flush() {
            play();
            count = 0;
        }

        public synchronized void close() {
            if (open) {
                flush();
            }
            super.close();
            running = false;
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                System.err.println("speaker stand-in: " + e);
            }
        }
    }
}
