/*
 * Runs as a daemon thread that polls Records every 100 ms for a file name and plays that file
 * until the name changes, closedown is set or Misc reports disconnect-all. With voice or page mode
 * on, the file is converted to the configured signed PCM format and written into the announcement
 * RingInputStream while ICgraph's announcement mode is set. Otherwise it plays on a SourceDataLine
 * in the file's own format, or as 16 bit signed PCM when the file is not PCM. The name in Records
 * is the shared state: every loop compares its own copy with recs.getWAVFile() to see a stop, and
 * end() clears the name only if it is unchanged. A non-negative announcement timeout makes the
 * same file play again after that many milliseconds; a negative one clears the name.
 */
package tellevik.thread;

import tellevik.AudioFormats;
import tellevik.ICgraph;
import tellevik.Logger;
import tellevik.Misc;
import tellevik.Records;
import tellevik.stream.RingInputStream;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays the file that Records names (a ring file, an announcement or a record) on a speaker line
 * of its own or, while voice or page mode is on, into the announcement stream that CaptureThread
 * sends in place of the microphone. recs.setWAVFile("") stops it.
 */
public class AudioPlayer extends Thread {

    private Logger logger;
    private ICgraph cgraph;
    private Records recs;
    private AudioFormats forms;
    private Misc misc;
    /**
     * Volatile because setClosedown is called from another thread while run() and the playback
     * loops read it.
     */
    private volatile boolean closedown = false;
    /**
     * Logger's value for the ERRAudio name, looked up once and passed to visualizeLog when a file
     * cannot be played.
     */
    private int nEAudio = Logger.is("ERRAudio");

    public AudioPlayer(Logger logger, ICgraph cgraph, Records recs, AudioFormats forms, Misc misc) {
        this.logger = logger;
        this.cgraph = cgraph;
        this.recs = recs;
        this.forms = forms;
        this.misc = misc;
        // A daemon thread does not keep the JVM running once the other threads end.
        setDaemon(true);
    }

    public void setClosedown(boolean closedown) {
        this.closedown = closedown;
    }

    public void run() {
        while (!closedown && !misc.isDisconnectAll()) {
            String file = recs.getWAVFile();
            // An empty name means there is nothing to play, and the 100 ms poll picks up the next
            // name.
            if (file.equals("")) {
                pause(100);
                continue;
            }
            try {
                play(file);
            } catch (Exception e) {
                // Logging and clearing the name stops the loop from retrying a missing or
                // unreadable file on every pass.
                logger.visualizeLog(false, nEAudio, "cannot play '" + file + "': " + e);
                end(file);
                continue;
            }
            // After a stop, the next pass reads whatever name Records now holds, so a newly chosen
            // file starts at once.
            if (stopped(file)) {
                continue;
            }
            long loop = cgraph.getAnnCurrentTimeout();
            if (loop > -1) { // a looping announcement plays again after its timeout
                // Waits in 10 ms steps so that a stop or a new file ends the wait quickly; for
                // example, a timeout of 300 waits 300 ms, then the unchanged name makes the outer
                // loop play the file again.
                for (long t = System.currentTimeMillis() + loop; System.currentTimeMillis() < t && !stopped(file);) {
                    pause(10);
                }
            } else {
                end(file);
            }
        }
    }

    private void play(String file) throws Exception {
        // Throws for a missing or unsupported file, which run() logs before clearing the name.
        AudioInputStream in = AudioSystem.getAudioInputStream(new File(file));
        try {
            AudioFormat f = in.getFormat();
            if (cgraph.isVoiceMode() || cgraph.isPageMode()) {
                // Records' default flag 'F' selects getFalsePCMSIGNEDAudioFormat and any other
                // value selects getPCMSIGNEDAudioFormat; the converting stream reads from in,
                // which the finally block closes.
                stream(AudioSystem.getAudioInputStream(recs.getDefaultPCMAudioFormat() == 'F'
                        ? forms.getFalsePCMSIGNEDAudioFormat() : forms.getPCMSIGNEDAudioFormat(), in), file);
                return;
            }
            // A SourceDataLine is opened in the stream's own format, so compressed files are first
            // decoded to 16 bit signed little-endian at their own rate and channel count.
            if (!f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) && !f.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
                in = AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false), in);
            }
            speaker(in, file);
        } finally {
            in.close();
        }
    }

    private void speaker(AudioInputStream in, String file) throws Exception {
        AudioFormat f = in.getFormat();
        SourceDataLine line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, f));
        line.open(f);
        line.start();
        // About 100 ms of audio per read and never less than one frame; for example, 8000 Hz 16
        // bit mono gives 2 * 800 = 1600 bytes.
        byte[] buf = new byte[f.getFrameSize() * Math.max(1, (int) f.getSampleRate() / 10)];
        int n;
        while (!stopped(file) && (n = in.read(buf)) > 0) {
            line.write(buf, 0, n);
        }
        // flush discards queued audio so a stop is heard at once, while drain lets a finished file
        // play out before the line closes.
        if (stopped(file)) {
            line.flush();
        } else {
            line.drain();
        }
        line.close();
    }

    // hands the PCM on to CaptureThread through the announcement ring, at the pace it takes it
    private void stream(AudioInputStream in, String file) throws Exception {
        RingInputStream ring = recs.getRingAnnouncement();
        AudioFormat f = in.getFormat();
        byte[] buf = new byte[f.getFrameSize() * Math.max(1, (int) f.getSampleRate() / 10)];
        // Empties the ring of anything left from an earlier announcement before the capture side
        // is switched over to it.
        ring.drop();
        cgraph.setAnnouncementMode(true);
        try {
            int n;
            while (streaming(file) && (n = in.read(buf)) > 0) {
                // Writes only while the ring holds no more than four chunks, so at most five are
                // queued and a stop cuts the announcement off soon.
                while (ring.available() > 4 * buf.length && streaming(file)) {
                    pause(10);
                }
                ring.write(buf, 0, n);
            }
            // After the last write, it checks the ring's count every 100 ms and ends once two
            // checks see the same count, which normally happens when the reader has emptied it.
            for (int left = -1; streaming(file) && ring.available() != left;) {
                left = ring.available();
                pause(100);
            }
        } finally {
            // Runs even on an exception, so announcement mode is always switched off and any
            // leftover audio dropped.
            cgraph.setAnnouncementMode(false);
            ring.drop();
        }
    }

    private boolean streaming(String file) {
        // Streaming also ends when voice and page mode are both switched off during playback.
        return !stopped(file) && (cgraph.isVoiceMode() || cgraph.isPageMode());
    }

    private boolean stopped(String file) {
        return closedown || misc.isDisconnectAll() || !file.equals(recs.getWAVFile());
    }

    private void end(String file) {
        // Clears only its own name, so a file chosen while this one was ending still gets played.
        if (file.equals(recs.getWAVFile())) {
            recs.setWAVFile("");
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the thread's interrupt flag set instead of discarding it.
            Thread.currentThread().interrupt();
        }
    }
}
