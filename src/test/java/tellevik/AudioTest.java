/*
 * Starts a full Console against UDP units owned by the test and checks audio end to end:
 * microphone PCM sent to a point, voice from a point reaching the speaker, RTP headers, mute,
 * paging, recording, announcements and the speaker volume. Microphone input and speaker output go
 * through files named by the system properties stubs.microphone and stubs.speaker; speakerFile
 * gives each test a fresh speaker file, and played() reads it back. wav() writes tones as 8 kHz 16
 * bit mono WAV files and returns their little-endian samples, and bigEndian() turns slices of
 * those samples into the byte order that is expected in the datagrams.
 */
package tellevik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Port;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tellevik.Console.Unit;

/** Voice, mute, page audio, record, records, announcements and the speaker volume, with the sound card and MP3 encoder stand-ins. */
class AudioTest {

    static final AudioFormat PCM8K = new AudioFormat(8000f, 16, 1, true, false);
    /**
     * Point button for Door=1 whose address and port are the ones the tests bind their door Unit
     * to.
     */
    static final String DOOR = "PB:Door=1:10:10:90:30:127.0.0.2:24030:";
    /**
     * Voice button line; tests click it by its first name, Start voice.
     */
    static final String VB = "VB:Start voice:10:50:90:30:Stop voice::";
    /**
     * Static so speaker file names stay unique across all tests in the JVM.
     */
    private static int serial;
    private String speaker;

    @BeforeEach
    void speakerFile() throws Exception {
        // A new file for each test means output left by an earlier Console is never counted.
        speaker = "speaker" + (++serial) + ".raw";
        Files.deleteIfExists(Paths.get(speaker));
        System.setProperty("stubs.speaker", speaker);
        // Tests that set no microphone file do not inherit one from an earlier test.
        System.clearProperty("stubs.microphone");
    }

    /** A WAV file of 8 kHz 16 bit mono with a tone of its own; returns its PCM, little-endian. */
    static byte[] wav(String name, int frequency, double seconds) throws Exception {
        // Sample count; for example, 0.5 s gives 4000 samples, which is 8000 bytes.
        int n = (int) (8000 * seconds);
        ByteBuffer pcm = ByteBuffer.allocate(2 * n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < n; i++) {
            // The i % 7 term breaks the exact repetition of the tone: 300 Hz alone repeats every
            // 80 samples, but with the term the pattern repeats only every 560, so the first and
            // second 160 sample blocks differ.
            pcm.putShort((short) (9000 * Math.sin(2 * Math.PI * frequency * i / 8000) + i % 7));
        }
        // The stream's length is given in frames, one 2 byte frame per sample.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), PCM8K, n),
                AudioFileFormat.Type.WAVE, new File(name));
        return pcm.array();
    }

    /**
     * Swaps each byte pair, so length must be even; for example, from 320 with length 320 gives
     * samples 160 to 319 in big-endian order.
     */
    static byte[] bigEndian(byte[] le, int from, int length) {
        byte[] be = new byte[length];
        for (int i = 0; i < length; i += 2) {
            be[i] = le[from + i + 1];
            be[i + 1] = le[from + i];
        }
        return be;
    }

    static boolean contains(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return true;
            }
        }
        return false;
    }

    byte[] played() throws Exception {
        // Returns an empty array until the speaker file exists, so waitFor checks can run before
        // any output has been written.
        return Files.exists(Paths.get(speaker)) ? Files.readAllBytes(Paths.get(speaker)) : new byte[0];
    }

    @Test
    void voiceSendsTheMicrophoneToTheActivePointAndPlaysThePointsVoice() throws Exception {
        byte[] mic = wav("mic.wav", 300, 5);
        System.setProperty("stubs.microphone", "mic.wav");
        try (Unit door = new Unit("127.0.0.2", 24030); Console c = new Console(Console.IC, VB, DOOR)) {
            c.click("Door=1");
            c.click("Start voice");
            // Each datagram carries 320 bytes, which is 160 samples or 20 ms at 8 kHz, sent in
            // big-endian order and in sequence.
            assertArrayEquals(bigEndian(mic, 0, 320), door.receive());
            assertArrayEquals(bigEndian(mic, 320, 320), door.receive());
            byte[] voice = wav("voice.wav", 700, 1);
            for (int i = 0; i < 50; i++) {
                // Fifty 20 ms blocks, one for each 20 ms sleep, which makes one second of voice
                // sent to the console's voice port.
                door.send(bigEndian(voice, 320 * i, 320), 23030);
                Thread.sleep(20);
            }
            Thread.sleep(500);
            c.click("Start voice");
            // Looks for block 30, the audio 600 ms into what was sent.
            Console.waitFor("the spoken voice", () -> contains(played(), bigEndian(voice, 320 * 30, 320)));
        }
    }

    /** The tone's frequency in 16 bit big-endian PCM: rising zero crossings over its loud 10 ms blocks, once half a second is loud. */
    static double frequency(byte[] pcm, int rate) {
        // block is 10 ms of samples, for example 160 at 16 kHz; block 0 is skipped so that pcm[2 *
        // i - 2] stays in range.
        int block = rate / 100, loud = 0, rises = 0;
        for (int b = 1; (b + 1) * block * 2 <= pcm.length; b++) {
            int peak = 0, r = 0;
            for (int i = b * block; i < (b + 1) * block; i++) {
                // Builds a signed big-endian sample from its high byte and its unsigned low byte.
                short s = (short) ((pcm[2 * i] << 8) | (pcm[2 * i + 1] & 0xFF));
                peak = Math.max(peak, Math.abs(s));
                // A rising crossing is a non-negative sample after a negative one; only the
                // previous high byte is read, because it carries that sample's sign.
                r += s >= 0 && pcm[2 * i - 2] < 0 ? 1 : 0;
            }
            loud += peak > 3000 ? 1 : 0;
            rises += peak > 3000 ? r : 0;
        }
        // Rises per loud 10 ms block times 100 gives the frequency in Hz, so 7 rises per block
        // means 700 Hz; with fewer than 50 loud blocks the result is 0, which fails the check.
        return loud < 50 ? 0 : rises * 100.0 / loud;
    }

    @Test
    void mp3VoiceOverRtpFromThePointIsDecodedToTheSpeaker() throws Exception {
        wav("voice.wav", 700, 3);
        AudioInputStream pcm = AudioSystem.getAudioInputStream(new AudioFormat(16000f, 16, 1, true, false),
                AudioSystem.getAudioInputStream(new File("voice.wav")));
        // Needs an MPEG1L3 encoder from an installed AudioSystem provider; the -1 fields are
        // AudioSystem.NOT_SPECIFIED.
        byte[] mp3 = AudioSystem.getAudioInputStream(new AudioFormat(new AudioFormat.Encoding("MPEG1L3"), 16000f, -1, 1, -1, -1f, false), pcm).readAllBytes();
        try (Unit door = new Unit("127.0.0.2", 24030);
             Console c = new Console(Console.IC.replace(":P8000:U:", ":M16000:R:"), VB, DOOR)) {
            c.click("Door=1");
            c.click("Start voice");
            // a frame of 576 samples a datagram (MPEG2 at 16 kHz): from one header to the next, the same in all but padding;
            // laid out as CaptureThread sends M over RTP: the RTP header, then the 4 zero bytes of the MPEG audio header
            for (int i = 0, from = 0; from < mp3.length; i++) {
                int to = from + 4;
                // The next frame header has the same first two bytes as the first header and the
                // same third byte apart from its two low bits, which are the padding and private
                // bits.
                while (to < mp3.length && !(mp3[to] == mp3[0] && mp3[to + 1] == mp3[1] && (mp3[to + 2] & 0xFC) == (mp3[2] & 0xFC))) {
                    to++;
                }
                // A 16 byte prefix: 0x80 for RTP version 2, payload type 14, sequence numbers from
                // 1, timestamp i * 576, SSRC 7, then the 4 zero bytes of the MPEG audio header,
                // followed by the frame.
                door.send(ByteBuffer.allocate(16 + to - from).put((byte) 0x80).put((byte) 14).putShort((short) (i + 1)).putInt(i * 576)
                        .putInt(7).putInt(0).put(mp3, from, to - from).array(), 23030);
                from = to;
                // 576 samples at 16 kHz last 36 ms, so frames are sent at the rate they play.
                Thread.sleep(36);
            }
            Console.waitFor("the point's tone", () -> Math.abs(frequency(played(), 16000) - 700) < 20);
        }
    }

    @Test
    void rtpVoiceCarriesVersionPayloadAndRisingSequence() throws Exception {
        try (Unit door = new Unit("127.0.0.2", 24030);
             Console c = new Console(Console.IC.replace(":P8000:U:", ":P8000:R:"), VB, DOOR)) {
            c.click("Door=1");
            c.click("Start voice");
            int sequence = -1;
            for (int i = 0; i < 5; i++) {
                ByteBuffer rtp = ByteBuffer.wrap(door.receive());
                // The version is the top two bits of byte 0.
                assertEquals(2, (rtp.get(0) & 0xC0) >> 6, "version");
                // The payload type is the low 7 bits of byte 1.
                assertEquals(96, rtp.get(1) & 0x7F, "payload of P 8000");
                // The marker is the top bit of byte 1, which makes the signed byte negative when
                // it is set.
                assertEquals(i == 0, rtp.get(1) < 0, "marker on the first packet only");
                // A 12 byte RTP header plus one 320 byte block of 8 kHz PCM.
                assertEquals(12 + 320, rtp.limit());
                int s = rtp.getShort(2) & 0xFFFF;
                // Each sequence number must be exactly one more than the one before it.
                assertTrue(sequence < 0 || s == sequence + 1, "sequence " + s + " after " + sequence);
                sequence = s;
            }
        }
    }

    @Test
    void muteSendsZeros() throws Exception {
        wav("mic.wav", 300, 5);
        System.setProperty("stubs.microphone", "mic.wav");
        try (Unit door = new Unit("127.0.0.2", 24030);
             Console c = new Console(Console.IC, VB, DOOR, "UB:Mute ON:10:90:90:30:Mute OFF::")) {
            c.click("Door=1");
            c.click("Mute ON");
            c.click("Start voice");
            // While muted, each datagram is a full-length 320 byte block of zeros.
            assertArrayEquals(new byte[320], door.receive());
            assertArrayEquals(new byte[320], door.receive());
        }
    }

    @Test
    void mp3VoiceGoesOnThroughMuteAndAfterMuteOff() throws Exception {
        try (Unit door = new Unit("127.0.0.2", 24030);
             Console c = new Console(Console.IC.replace(":P8000:U:", ":M16000:U:"), VB, DOOR, "UB:Mute ON:10:90:90:30:Mute OFF::")) {
            c.click("Door=1");
            c.click("Mute ON");
            c.click("Start voice");
            Thread.sleep(1000);
            c.click("Mute ON");
            // the encoder's silent start must not end the capture: datagrams for a second after Mute OFF (a receive times out otherwise)
            for (long off = System.currentTimeMillis(); System.currentTimeMillis() - off < 1000;) {
                door.receive();
            }
        }
    }

    @Test
    void pageSendsTheMicrophoneToThePagingAddressBesideItsCommands() throws Exception {
        byte[] mic = wav("mic.wav", 300, 5);
        System.setProperty("stubs.microphone", "mic.wav");
        try (Unit audio = new Unit("127.0.0.4", 25555); Unit control = new Unit("127.0.0.4", 25556);
             Console c = new Console(Console.IC, SocketsTest.PG, DOOR)) {
            c.click("Page");
            // Byte 5 of the control datagram is expected to be 3, both before the audio and again
            // later.
            assertEquals(3, control.receive()[5]);
            assertArrayEquals(bigEndian(mic, 0, 320), audio.receive());
            assertEquals(3, control.receive()[5], "the page command again, every 4 s");
        }
    }

    @Test
    void recordLeavesAnMp3OfTheTalk() throws Exception {
        wav("mic.wav", 300, 5);
        System.setProperty("stubs.microphone", "mic.wav");
        File records = new File("RECORDS");
        try (Unit door = new Unit("127.0.0.2", 24030);
             Console c = new Console(Console.IC, VB, DOOR, "RB:Start record:10:90:90:30:Stop record::")) {
            // Empties RECORDS so that the one file left afterwards is the one this test made.
            Arrays.stream(records.listFiles()).forEach(File::delete);
            c.click("Door=1");
            c.click("Start record");
            c.click("Start voice");
            door.receive();
            Thread.sleep(2500);
            c.click("Start record");
        }
        // Listed only after the Console has closed, so the recording has been finished.
        File[] made = records.listFiles();
        assertEquals(1, made.length);
        // The name is six numeric fields, the point's name in brackets, then _S.mp3.
        assertTrue(made[0].getName().matches("\\d{4}(_\\d\\d){5}_\\[Door=1\\]_S\\.mp3"), made[0].getName());
        AudioInputStream mp3 = AudioSystem.getAudioInputStream(made[0]);
        AudioFormat f = mp3.getFormat();
        // Decoded to 16 bit stereo so each frame is 4 bytes with the left sample first.
        byte[] pcm = AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), 16, 2, true, false), mp3).readAllBytes();
        // 8000 * 4 bytes is 8000 stereo frames, which is one second at 8 kHz.
        assertTrue(pcm.length > 8000 * 4, "at least a second: " + pcm.length);
        int loudest = 0;
        for (int i = 0; i < pcm.length; i += 4) {
            // The left sample is the little-endian pair at bytes i and i + 1 of each 4 byte frame.
            loudest = Math.max(loudest, Math.abs((short) ((pcm[i + 1] << 8) | (pcm[i] & 0xFF))));
        }
        assertTrue(loudest > 4000, "the microphone's tone on the left: " + loudest);
    }

    @Test
    void announcementPlaysToTheSpeakerAndReturnsToPassive() throws Exception {
        byte[] bell = wav("bell.wav", 500, 0.5);
        try (Console c = new Console(Console.IC, "AB:Bell:10:10:90:30:Ringing:bell.wav: # once",
                "AB:Loop:110:10:90:30:Looping:bell.wav:300: # looping")) {
            c.click("Bell");
            assertEquals("Ringing", c.button("Bell").getText());
            Console.waitFor("the end of the file", () -> "Bell".equals(c.button("Bell").getText()));
            // A PCM file goes to the speaker unconverted, so its exact bytes are expected in the
            // output.
            Console.waitFor("the whole file", () -> Arrays.equals(bell, played()));
            c.click("Loop");
            // Three file lengths means the Bell play plus at least two plays of Loop.
            Console.waitFor("a second play", () -> played().length >= 3 * bell.length);
            assertEquals("Looping", c.button("Loop").getText());
            c.click("Loop");
            assertEquals("Loop", c.button("Loop").getText());
        }
    }

    @Test
    void announcementDuringVoiceGoesToTheActivePointInsteadOfTheMicrophone() throws Exception {
        byte[] bell = wav("bell.wav", 500, 1);
        try (Unit door = new Unit("127.0.0.2", 24030);
             Console c = new Console(Console.IC, VB, DOOR, "AB:Bell:110:10:90:30:Ringing:bell.wav:")) {
            c.click("Door=1");
            c.click("Start voice");
            // No microphone file is set, so voice sends zeros until the announcement starts.
            assertArrayEquals(new byte[320], door.receive(), "a silent microphone");
            c.click("Bell");
            byte[] first = bigEndian(bell, 0, 320);
            // Skips up to 100 datagrams, about 2 s of 20 ms blocks, until the first block of the
            // announcement arrives.
            for (int i = 0; i < 100 && !Arrays.equals(first, door.receive()); i++) {
                assertTrue(i < 99, "the announcement never came");
            }
            assertArrayEquals(bigEndian(bell, 320, 320), door.receive());
            Console.waitFor("the end of the announcement", () -> "Bell".equals(c.button("Bell").getText()));
            // Less than one file length on the speaker shows the announcement went out over the
            // network rather than to the speaker line.
            assertTrue(played().length < bell.length, "not on the speaker");
        }
    }

    @Test
    void recordDoubleClickedInTheRecordsWindowPlays() throws Exception {
        File records = new File("RECORDS");
        records.mkdir();
        Arrays.stream(records.listFiles()).forEach(File::delete);
        byte[] tone = wav("tone.wav", 400, 1);
        AudioInputStream mp3 = AudioSystem.getAudioInputStream(new AudioFormat(new AudioFormat.Encoding("MPEG1L3"),
                8000f, -1, 1, -1, -1f, false), AudioSystem.getAudioInputStream(new File("tone.wav")));
        // Named in the same pattern as a recording, with _M before .mp3.
        Files.write(Paths.get("RECORDS/2026_12_10_10_00_00_[Door=1]_M.mp3"), mp3.readAllBytes());
        try (Console c = new Console(Console.IC, "YB:Show records:10:10:90:30:Hide records::",
                "YW::10:50:300:100:12::16777215:")) {
            c.click("Show records");
            java.awt.List list = Console.find(c.graph.getMyFrame(), java.awt.List.class, l -> l.isVisible());
            assertEquals("2026/12/10 10:00:00 [Door=1]_M", list.getItem(0));
            SwingUtilities.invokeAndWait(() -> {
                list.select(0);
                // Selects the item and sends the ActionEvent that a double click on a
                // java.awt.List sends.
                list.dispatchEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, list.getItem(0)));
            });
            // Half the tone's PCM length is enough for the check, since output from the decoded
            // MP3 need not match the tone byte for byte.
            Console.waitFor("the record on the speaker", () -> played().length > tone.length / 2);
        }
    }

    @Test
    void missingAnnouncementFileIsLoggedAndCleared() throws Exception {
        try (Console c = new Console(Console.IC, "AB:Bell:10:10:90:30:Ringing:missing.wav:")) {
            c.click("Bell");
            Console.waitFor("the passive button", () -> "Bell".equals(c.button("Bell").getText()));
            // The log text must name the ERRAudio category and the missing file.
            assertTrue(c.graph.GetLogstate().getText().contains("{ICG_ERRAudio} > cannot play 'missing.wav'"));
            // The name is cleared after the failure, so nothing is retried.
            assertEquals("", c.graph.recs.getWAVFile());
        }
    }

    @Test
    void speakerSliderSetsTheSpeakerPortVolume() throws Exception {
        try (Console c = new Console(Console.IC, "SV:sv:10:10:20:200:::")) {
            JScrollBar slider = Console.find(c.graph.getMyFrame(), JScrollBar.class, s -> true);
            SwingUtilities.invokeAndWait(() -> slider.setValue(40));
            Port port = (Port) AudioSystem.getLine(Port.Info.SPEAKER);
            // The test expects a slider value of 40 to give a port volume of 0.4.
            assertEquals(0.4f, ((FloatControl) port.getControl(FloatControl.Type.VOLUME)).getValue(), 0.001f);
        }
    }
}
