/*
 * Stand-in for an MP3 encoder of Java Sound (no served package converts PCM to MPEG1L3): a format
 * conversion, registered through META-INF/services, from PCM_SIGNED 16 bit (mono or stereo, either
 * byte order, at the rates ICDialog offers) to MPEG1L3, that hands the encoding on to the pure-Java
 * LAME port de.sciss:jump3r. Constant bitrate per rate; the frame headers leave the copyright and
 * original bits (and, in mono, the mode extension) clear, so that the mono headers are those that
 * CaptureThread lists for its RTP splitting. Decoding stays with mp3spi.
 */
package stubs;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.spi.FormatConversionProvider;

public class Mp3Encoder extends FormatConversionProvider {

    private static final AudioFormat.Encoding MPEG1L3 = new AudioFormat.Encoding("MPEG1L3");
    private static final AudioFormat.Encoding PCM = AudioFormat.Encoding.PCM_SIGNED;
    private static final int ANY = AudioSystem.NOT_SPECIFIED;
    // kbit/s of a mono stream at each rate (CaptureThread's headers); a stereo one takes twice as much
    private static final float[] RATES = {48000, 44100, 32000, 24000, 22050, 16000, 8000};
    private static final int[] KBPS = {80, 64, 48, 48, 40, 32, 16};
    // frame header tables of MPEG audio layer III: bitrates of MPEG1 and of MPEG2/2.5, sample rates
    private static final int[][] BITRATES = {{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    public AudioFormat.Encoding[] getSourceEncodings() {
        return new AudioFormat.Encoding[] {PCM};
    }

    public AudioFormat.Encoding[] getTargetEncodings() {
        return new AudioFormat.Encoding[] {MPEG1L3};
    }

    public AudioFormat.Encoding[] getTargetEncodings(AudioFormat source) {
        return kbps(source) > 0 ? getTargetEncodings() : new AudioFormat.Encoding[0];
    }

    public AudioFormat[] getTargetFormats(AudioFormat.Encoding target, AudioFormat source) {
        if (!MPEG1L3.equals(target) || kbps(source) == 0) {
            return new AudioFormat[0];
        }
        return new AudioFormat[] {new AudioFormat(MPEG1L3, source.getSampleRate(), ANY, source.getChannels(), ANY, ANY, false)};
    }

    public AudioInputStream getAudioInputStream(AudioFormat.Encoding target, AudioInputStream source) {
        AudioFormat[] formats = getTargetFormats(target, source.getFormat());
        if (formats.length == 0) {
            throw new IllegalArgumentException("no MP3 encoding for " + source.getFormat());
        }
        return getAudioInputStream(formats[0], source);
    }

    public AudioInputStream getAudioInputStream(AudioFormat target, AudioInputStream source) {
        if (!isConversionSupported(target, source.getFormat())) {
            throw new IllegalArgumentException("no conversion from " + source.getFormat() + " to " + target);
        }
        // The returned stream takes its format from the source, not from the target. A target that
        // also asks for a frame rate, a frame size or properties such as a bitrate still passes
        // the check above. It then gets the fixed bitrate for its sample rate, with the frame
        // fields left unspecified. Java Sound's contract for this method is a stream in the format
        // that was asked for.
        AudioFormat mp3 = getTargetFormats(MPEG1L3, source.getFormat())[0];
        Map<String, Object> lame = new HashMap<>();
        lame.put(LameEncoder.P_BITRATE, String.valueOf(kbps(source.getFormat())));
        lame.put(LameEncoder.P_CHMODE, source.getFormat().getChannels() == 1 ? "mono" : "stereo");
        lame.put(LameEncoder.P_VBR, "false");
        AudioFormat settings = new AudioFormat(MPEG1L3, mp3.getSampleRate(), ANY, mp3.getChannels(), ANY, ANY, false, lame);
        return new AudioInputStream(new Frames(source, new LameEncoder(source.getFormat(), settings)), mp3, ANY);
    }

    private static int kbps(AudioFormat f) {
        if (!PCM.equals(f.getEncoding()) || f.getSampleSizeInBits() != 16 || f.getChannels() < 1 || f.getChannels() > 2) {
            return 0;
        }
        for (int i = 0; i < RATES.length; i++) {
            if (RATES[i] == f.getSampleRate()) {
                return KBPS[i] * f.getChannels();
            }
        }
        return 0;
    }

    /** Length of the frame whose header starts at h[i], or -1 where no header stands. */
    static int frameLength(byte[] h, int i) {
        int version = (h[i + 1] >> 3) & 3;
        int bitrate = (h[i + 2] >> 4) & 15;
        int rate = (h[i + 2] >> 2) & 3;
        if ((h[i] & 0xFF) != 0xFF || (h[i + 1] & 0xE0) != 0xE0 || version == 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
            return -1;
        }
        int pad = (h[i + 2] >> 1) & 1;
        if (version == 3) {
            return 144000 * BITRATES[0][bitrate] / SAMPLE_RATES[3][rate] + pad;
        }
        return 72000 * BITRATES[1][bitrate] / SAMPLE_RATES[version][rate] + pad;
    }

    /** The encoded stream, handed out up to the next frame header that is not yet whole. */
    private static final class Frames extends InputStream {
        private final AudioInputStream pcm;
        private final LameEncoder lame;
        private final byte[] in;
        private final byte[] out;
        private byte[] buf = new byte[8192]; // [pos, end) ready, [end, len) waits for its header
        private int pos;
        private int end;
        private int len;
        private int frameLeft;
        private boolean finished;

        Frames(AudioInputStream pcm, LameEncoder lame) {
            this.pcm = pcm;
            this.lame = lame;
            in = new byte[lame.getPCMBufferSize()];
            out = new byte[lame.getMP3BufferSize()];
        }

        public int read(byte[] b, int off, int n) throws IOException {
            while (pos == end && !finished) {
                int k = pcm.read(in);
                if (k < 0) {
                    finished = true;
                    append(lame.encodeFinish(out));
                } else {
                    append(lame.encodeBuffer(in, 0, k, out));
                }
            }
            if (pos == end) {
                return -1;
            }
            n = Math.min(n, end - pos);
            System.arraycopy(buf, pos, b, off, n);
            pos += n;
            return n;
        }

        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        public int available() {
            return end - pos;
        }

        public void close() throws IOException {
            lame.close();
            pcm.close();
        }

        private void append(int k) {
            System.arraycopy(buf, pos, buf, 0, len - pos);
            end -= pos;
            len -= pos;
            pos = 0;
            if (len + k > buf.length) {
                buf = Arrays.copyOf(buf, len + k);
            }
            System.arraycopy(out, 0, buf, len, k);
            len += k;
            while (end < len) {
                if (frameLeft == 0) {
                    if (len - end < 4 && !finished) {
                        return;
                    }
                    frameLeft = len - end < 4 ? -1 : frameLength(buf, end);
                    if (frameLeft < 0) {
                        frameLeft = len - end;
                    } else { // clear copyright and original; in mono also the mode extension
                        buf[end + 3] &= (buf[end + 3] & 0xC0) == 0xC0 ? 0xC3 : 0xF3;
                    }
                }
                int n = Math.min(frameLeft, len - end);
                end += n;
                frameLeft -= n;
            }
        }
    }
}
