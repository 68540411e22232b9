package tellevik;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Holds sound formats and the sound parameters.
 * Use init() to init formats
 *
 */
public class AudioFormats {
	private static final float RATE_32000 = 32000;
	private static final float RATE_24000 = 24000;
	static final float RATE_8000 = 8000;

	/**
	 * Formats copy the rate when init() runs, so setRate must come before init(). Changing the
	 * rate later alters neither the formats nor lines that are already open.
	 */
	private float rate = RATE_8000;

	// Calculated when call decidePayload()
	private byte payload = (byte) 14;

	/**
	 * Define the encoding = MPEG1L3
	 */
	private AudioFormat.Encoding MPEG1L3 = new AudioFormat.Encoding("MPEG1L3");
	/**
	 * Formats for the lines. Only pCMSIGNEDAudioFormat and falsePCMSIGNEDAudioFormat are used to open lines here.
	 */
	private AudioFormat pCMSIGNEDAudioFormat = null;
	private AudioFormat falsePCMSIGNEDAudioFormat = null;
	private AudioFormat multiPCMSIGNEDAudioFormat = null;
	private AudioFormat uLAWAudioFormat = null;
	private AudioFormat aLAWAudioFormat = null;
	private AudioFormat mP3AudioFormat = null;
	private AudioFormat mP3sAudioFormat = null;

	/**
	 * Used for capture
	 */
	private TargetDataLine targetDataLine = null;

	/**
	 * Used when playing
	 */
	private SourceDataLine sourceDataLine = null;

	/**
	 * init formats, only 'rate' should already be set.
	 */
	public void init() {

		// Each PCM frame holds one sample, so the frame rate equals the sample rate. For 16-bit
		// mono at 8000 Hz that is 2 bytes per frame, or 16000 bytes per second.
		pCMSIGNEDAudioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, // used sampling
				// rate in Samples per
				// second
				16, // sample size in bits
				1, // number of channels
				2, // number of bytes per frame
				rate, true); // true for net byte order (MSB first)

		// This is the same as the format above but little-endian. The capture and playback lines
		// use it only when the format letter is 'F'.
		falsePCMSIGNEDAudioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, // used sampling
				// rate in Samples per
				// second
				16, // sample size in bits
				1, // number of channels
				2, // number of bytes per frame
				rate, false); // false for little-endian (LSB first)

		// Two channels of 2 bytes each make 4 bytes per frame. At 8000 Hz that is 32000 bytes per
		// second.
		multiPCMSIGNEDAudioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, // used sampling
				// rate in Samples per
				// second
				16, // sample size in bits
				2, // number of channels
				4, // number of bytes per frame
				rate, false); // false for little-endian (LSB first)

		// One byte per frame, so 8000 Hz gives 8000 bytes per second.
		uLAWAudioFormat = new AudioFormat(AudioFormat.Encoding.ULAW, rate, // used sampling
				// rate in Samples per
				// second
				8, // sample size in bits
				1, // number of channels
				1, // number of bytes per frame
				rate, true); // net byte order, MSB first

		aLAWAudioFormat = new AudioFormat(AudioFormat.Encoding.ALAW, rate, // used sampling
				// rate in Samples per
				// second
				8, // sample size in bits
				1, // number of channels
				1, // number of bytes per frame
				rate, true); // net byte order, MSB first

		// The -1 values are AudioSystem.NOT_SPECIFIED. Sample size, frame size and frame rate are
		// left for a converting provider to fill in.
		mP3AudioFormat = new AudioFormat(MPEG1L3,
				rate, // rate in Samples per second
				-1, // sample size in bits - not specified
				1, // one channel mono!
				-1, // number of bytes per frame. - not
				// specified
				-1f, // number of frames/second, -1=not
				// specified
				false); // little-endian

		mP3sAudioFormat = new AudioFormat(MPEG1L3,
				rate, // rate in Samples per second
				-1, // sample size in bits - not specified
				2, // two channels stereo!
				-1, // number of bytes per frame. - not
				// specified
				-1f, // number of frames/second, -1=not
				// specified
				false); // little-endian
	}

	/**
	 * RTP payload format.
	 * @param defaultPCMAudioFormat
	 * char
	 */
	public void decidePayload(char defaultPCMAudioFormat) {
		// The rate is compared exactly with the float constants. Any other rate, or a letter other
		// than U, A, P or F, leaves payload at its previous value, which is 14 until a match sets
		// it. Types 0 and 8 are the static RTP types for u-law and a-law at 8000 Hz. The values
		// from 96 up lie in the RTP dynamic range, so both ends must agree on them.
		if (rate == RATE_8000) {
			if (defaultPCMAudioFormat == 'U') {
				payload = (byte) 0; // 0=u-law, 8Khz, 1 channel
			}
			if (defaultPCMAudioFormat == 'A') {
				payload = (byte) 8; // 8=a-law, 8Khz, 1 channel
			}
			if (defaultPCMAudioFormat == 'P') {
				payload = (byte) 96; // dynamic, pcm mon. 8,000 fixed, one
				// channel
			}
			if (defaultPCMAudioFormat == 'F') {
				payload = (byte) 104; // dynamic, pcm little-endian mon.
				// 8,000 fixed, one channel
			}
		}
		if (rate == RATE_24000) {
			if (defaultPCMAudioFormat == 'U') {
				payload = (byte) 97; // dynamic, u-law mon. 24,000 fixed, one
				// channel
			}
			if (defaultPCMAudioFormat == 'A') {
				payload = (byte) 98; // dynamic, a-law mon. 24,000 fixed, one
				// channel
			}
			if (defaultPCMAudioFormat == 'P') {
				payload = (byte) 99; // dynamic, pcm mon. 24,000 fixed, one
				// channel
			}
			if (defaultPCMAudioFormat == 'F') {
				payload = (byte) 105; // dynamic, pcm little-endian mon. 24,000
				// fixed, one channel
			}
		}
		if (rate == RATE_32000) {
			if (defaultPCMAudioFormat == 'U') {
				payload = (byte) 100; // dynamic, u-law mon. 32,000 fixed, one
				// channel
			}
			if (defaultPCMAudioFormat == 'A') {
				payload = (byte) 101; // dynamic, a-law mon. 32,000 fixed, one
				// channel
			}
			if (defaultPCMAudioFormat == 'P') {
				payload = (byte) 102; // dynamic, pcm mon. 32,000 fixed, one
				// channel
			}
			if (defaultPCMAudioFormat == 'F') {
				payload = (byte) 106; // dynamic, pcm little-endian mon. 32,000
				// fixed, one channel
			}
		}
	}

	/**
	 * Opens (if needed) and starts the playback line.
	 */
	public void playInit(char defaultPCMAudioFormat) {
		try {
			// The line is opened only once. Later calls only restart it and keep the format chosen
			// on the first call. init() must have run first so the formats exist.
			if (sourceDataLine == null) {
				AudioFormat audioFormat = pCMSIGNEDAudioFormat;
				// Any letter other than 'F' opens the big-endian format.
				if (defaultPCMAudioFormat == 'F') {
					audioFormat = falsePCMSIGNEDAudioFormat;
				}
				DataLine.Info pCMSIGNEDInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
				sourceDataLine = (SourceDataLine) AudioSystem.getLine(pCMSIGNEDInfo);
				sourceDataLine.open(audioFormat);
			}
			sourceDataLine.start();
		} catch (Exception e) {
			// Failures are printed and not rethrown, so the caller cannot tell whether the line is
			// running.
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Opens (if needed) and starts the capture line.
	 */
	public void captureInit(char defaultPCMAudioFormat) {
		try {
			if (targetDataLine == null) {
				AudioFormat audioFormat = pCMSIGNEDAudioFormat;
				if (defaultPCMAudioFormat == 'F') {
					audioFormat = falsePCMSIGNEDAudioFormat;
				}
				DataLine.Info pCMSIGNEDInfo = new DataLine.Info(TargetDataLine.class, audioFormat);
				targetDataLine = (TargetDataLine) AudioSystem.getLine(pCMSIGNEDInfo);
				targetDataLine.open(audioFormat);
			}
			targetDataLine.start();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	public float getRate() {
		return rate;
	}

	public AudioFormat getPCMSIGNEDAudioFormat() {
		return pCMSIGNEDAudioFormat;
	}

	public AudioFormat getFalsePCMSIGNEDAudioFormat() {
		return falsePCMSIGNEDAudioFormat;
	}

	public AudioFormat getMultiPCMSIGNEDAudioFormat() {
		return multiPCMSIGNEDAudioFormat;
	}

	public AudioFormat getULAWAudioFormat() {
		return uLAWAudioFormat;
	}

	public AudioFormat getALAWAudioFormat() {
		return aLAWAudioFormat;
	}

	public AudioFormat getMP3AudioFormat() {
		return mP3AudioFormat;
	}

	public AudioFormat getMP3saudioFormat() {
		return mP3sAudioFormat;
	}

	public TargetDataLine getTargetDataLine() {
		return targetDataLine;
	}

	public SourceDataLine getSourceDataLine() {
		return sourceDataLine;
	}

	/**
	 * A line set here is used as is, and playInit then only starts it.
	 */
	public void setSourceDataLine(SourceDataLine sourceDataLine) {
		this.sourceDataLine = sourceDataLine;
	}

	public void close() {
		closeTargetDataLine();
		if (sourceDataLine != null) {
			sourceDataLine.close();
		}
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public byte getPayload() {
		return payload;
	}

	/**
	 * Flush discards captured data still buffered before the line stops. Resetting the field lets
	 * captureInit open a fresh line.
	 */
	public synchronized void closeTargetDataLine() {
		if (targetDataLine != null) {
			targetDataLine.flush();
			targetDataLine.stop();
			targetDataLine.close();
			targetDataLine = null;
		}
	}
}
