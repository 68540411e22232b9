/*
 * Captures microphone audio while voice or page mode is on, optionally mutes it or replaces it
 * with announcement audio, records it, encodes it in the default format and sends it by UDP to the
 * active points or to the page target. Formats 'P' and 'F' go out as raw PCM, 'M' passes through a
 * streaming PCM-to-MP3 chain fed from a ring buffer, and any other format becomes A-law ('A') or
 * μ-law. With RTP ('R') every packet carries a sequence number and timestamp, and MP3 output is
 * cut into one packet per frame. sendUDP tracks each point's talk state, notifying operators and
 * opening or closing the record file. The static recorderIndex and the reused tmpbuf are shared
 * across these steps.
 */
package tellevik.thread;

import tellevik.AudioFormats;
import tellevik.ICgraph;
import tellevik.Logger;
import tellevik.Misc;
import tellevik.Parameters;
import tellevik.Records;
import tellevik.Sockets;
import tellevik.stream.RingInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class CaptureThread extends Thread {
	/**
	 * Four-byte words that nextMP3GenericHdr compares whole against the encoded stream, one per
	 * sample rate plus an alternate for 22050.
	 */
	private static final int RATE22050 = 0xFFF352C0;
	private static final int ALTRATE22050 = 0xFFF350C0;
	private static final int RATE44100 = 0xFFFB52C0;
	private static final int RATE16000 = 0xFFF348C0;
	private static final int RATE32000 = 0xFFFB38C0;
	private static final int RATE24000 = 0xFFF364C0;
	private static final int RATE48000 = 0xFFFB64C0;
	
	public static final Set<Integer> POSSIBLE_HEADERS = Collections.unmodifiableSet(
			new HashSet<Integer>(Arrays.asList(
					RATE16000, RATE22050, ALTRATE22050, RATE24000, RATE32000, RATE44100, RATE48000
					))
			);
	
	public Logger logger = null;
	
	private AudioInputStream audioInputStream = null;
	private AudioInputStream recordAudioInputStream = null;
	private AudioInputStream mp3AudioInputStream = null;
	/**
	 * Shared output buffer for law encoding, the stereo interleave and MP3 reads; its content is
	 * overwritten on every cycle.
	 */
	private byte[] tmpbuf;
	private AudioFormat audioFormat = null;
	
	/**
	 * True once the MP3 chain over ringInputStreamPcm has been built; cleared on error or on an
	 * empty read so the next call rebuilds it.
	 */
	private boolean pcmF = false;
	
	private RingInputStream ringInputStreamPcm = new RingInputStream(10000);
	/**
	 * Holds encoded MP3 bytes waiting to be packetized; only whole frames are consumed, so a
	 * trailing partial frame waits for the next cycle.
	 */
	private RingInputStream ringInputStreamRtp = new RingInputStream(10000);
	
	private boolean pageJustStarted = true;
	
	private Parameters pars;
	private AudioFormats forms;
	private Records recs;
	private Sockets socks;
	private ICgraph cgraph;
	private Misc misc;
	
	private int nECOMM, nEAudio;

	/**
	 * recordBegin and recordEnd are read and write positions in recs.getRecordData();
	 * recordCurrentPoint is the index of the talking point, or -1 when none.
	 */
	public static class RecorderIndexes {
		public volatile int recordBegin = 0, recordEnd = 0, recordCurrentPoint = -1;
	}
	public static RecorderIndexes recorderIndex = new RecorderIndexes();

	public CaptureThread(Logger logger, ICgraph cgraph, Parameters pars, AudioFormats forms, Records recs, Sockets socks, Misc misc) {
		nECOMM = Logger.is("ERRCOMM");
		nEAudio = Logger.is("ERRAudio");
		this.misc = misc;
		this.cgraph = cgraph;
		this.logger = logger;
		this.pars = pars;
		this.forms = forms;
		this.recs = recs;
		this.socks = socks;
		// Sized rate/8000*1400 bytes, so 2800 at 16000 Hz; this covers the 2*cnt bytes written by
		// the stereo interleave, since cnt is at most rate/8000*640.
		tmpbuf = new byte[(int) (forms.getRate() / 8000) * 1400];
		setDaemon(true);
	}
	public void run() {
		byte[] tempBuffer = null;
		// PCM formats read rate/8000*320 bytes and other formats 640, so at 8000 Hz PCM reads 160
		// 16-bit samples, and A-law reads 320 samples that encode to 320 bytes.
		if(recs.getDefaultPCMAudioFormat() == 'P' || recs.getDefaultPCMAudioFormat() == 'F') tempBuffer = new byte[(int) (forms.getRate() / 8000) * 640 / 2];
		else tempBuffer = new byte[(int) (forms.getRate() / 8000) * 640];
		short rtp_seq = 0;
		int counter = 0, int_mp3_hdr = 0;
		// Adding 32768 sets the top bit, so the first header byte is 0x80 (RTP version 2) and the
		// second byte holds the payload type.
		short rtp_hdr = (short) (32768 + forms.getPayload());
		int duration = 0;
		// Each MP3 frame adds duration to the RTP timestamp; a rate not listed leaves duration at
		// 0.
		if(forms.getRate() == 48000) { duration = 2160; int_mp3_hdr = RATE48000; }
		if(forms.getRate() == 24000) { duration = 2160; int_mp3_hdr = RATE24000; }
		if(forms.getRate() == 32000) { duration = 3240; int_mp3_hdr = RATE32000; }
		if(forms.getRate() == 16000) { duration = 3240; int_mp3_hdr = RATE16000; }
		if(forms.getRate() == 44100) { duration = 2351; int_mp3_hdr = RATE44100; }
		if(forms.getRate() == 22050) { duration = 2351; int_mp3_hdr = RATE22050; }
		// Marking active points as just active makes the first packet sent to each one use the
		// changed Annuncicom header.
		for(int j = 0; j < pars.getPointSize(); j++){
			if(pars.getPointsParam(j).isActive()) pars.getPointsParam(j).setJustActive(true);
			else pars.getPointsParam(j).setJustActive(false);
		}
		try {
			if(cgraph.isPageMode()) socks.sendBARPCommand(3, 0, cgraph.getPageParameter().getAudioSendingPort(), true, misc.getMyOwnOperatorPoint(), forms);
			while(cgraph.isVoiceMode() || cgraph.isPageMode()) {
				// Reading only when a full buffer is available keeps every read the same size,
				// with 10 ms sleeps between polls.
				Thread.sleep(10);

				if(forms.getTargetDataLine() == null) {
					logger.visualizeLog(false, nEAudio, "targetDataline in AudioFormats is null: AudioFormats has been modified between captureInit() and this call.");
					return;
				}

				if(forms.getTargetDataLine().available() >= tempBuffer.length){
					int cnt = 0, cur_mp3 = 0, old_mp3 = 0;
					cnt = forms.getTargetDataLine().read(tempBuffer, 0, tempBuffer.length);			
					// Muting zeroes the samples but still sends them, so packet timing continues.
					if(cgraph.isMuteMode()) for(int i = 0; i < cnt; i++) tempBuffer[i] = 0;
					// The announcement replaces the captured audio only while its ring holds more
					// than one buffer.
					if(cnt > 0 && cgraph.isAnnouncementMode()) if(recs.getRingAnnouncement().available() > tempBuffer.length) cnt = recs.getRingAnnouncement().read(tempBuffer);
					if(recs.getDefaultPCMAudioFormat() != 'M' && recs.isRealTalk() && cgraph.isRecordMode() && recs.getRecordFile() != null && recorderIndex.recordCurrentPoint >= 0) {
						// A first IP entry of -1 or more records mono; otherwise captured and
						// recorded audio are interleaved for a stereo recording.
						if(pars.getPointsParam(recorderIndex.recordCurrentPoint).getIpJ()[0] >= -1) recordMP3M(tempBuffer, cnt);
						else {
							// interleave the captured channel with the recorded data into a stereo buffer
							for(int i = 0; i < cnt; i = i + 2) {
								// The two bytes of each 16-bit sample are swapped, and every input
								// sample becomes four output bytes: captured sample, then recorded
								// sample.
								tmpbuf[2 * i] = tempBuffer[i + 1];
								tmpbuf[2 * i + 1] = tempBuffer[i];
								if(recorderIndex.recordBegin != recorderIndex.recordEnd) {
									tmpbuf[2 * i + 3] = recs.getRecordData()[recorderIndex.recordBegin++];
									tmpbuf[2 * i + 2] = recs.getRecordData()[recorderIndex.recordBegin++];
									// recordBegin wraps to the start of the record data after
									// passing its end.
									recorderIndex.recordBegin %= (recs.getRecordData().length);
								} else {
									// Silence fills the second sample when no recorded data is
									// pending.
									tmpbuf[2 * i + 3] = 0;
									tmpbuf[2 * i + 2] = 0;
								}					
							}
							recordMP3S(tmpbuf, cnt * 2);
						}
					}

					if(cnt > 0) {
						if(recs.getDefaultPCMAudioFormat() == 'P' || recs.getDefaultPCMAudioFormat() == 'F') {
							socks.setAnnucicomSendingAudioPacketData(tempBuffer, cnt);
						} else {
							// cnt becomes the encoded length in tmpbuf; with MP3 it can be 0 while
							// the encoder fills.
							cnt = pCM2xLAW(recs.getDefaultPCMAudioFormat(), tempBuffer, cnt);
							socks.setAnnucicomSendingAudioPacketData(tmpbuf, cnt);
						}
						if(socks.getDefaultUDPProtocol() == 'R') {
							if (recs.getDefaultPCMAudioFormat() == 'M') {
								// mark, read and reset copy the pending MP3 bytes without
								// consuming them; skip below consumes only the frames actually
								// sent.
								ringInputStreamRtp.mark(tmpbuf.length);
								int buf_len = ringInputStreamRtp.read(tmpbuf);
								ringInputStreamRtp.reset();
								old_mp3 = cnt = 0; cur_mp3 = 0;
								// send one RTP packet per MP3 frame found in the buffer
								while((cur_mp3 = nextMP3GenericHdr(tmpbuf, buf_len, old_mp3)) > 0) {
									cnt = cur_mp3 - old_mp3;
									ringInputStreamRtp.skip(cnt);
									rtp_seq++; counter += duration;
									// 16 header bytes: 12 RTP bytes plus four at 12-15 left zero.
									int rtp_len = cnt + 16;
									byte[] rtp_data = new byte[rtp_len];
									ByteBuffer.wrap(tmpbuf, old_mp3, cnt).get(rtp_data, 16, cnt);
									// Offset 0 holds flags and payload type, 2 the sequence, 4 the
									// timestamp and 8 a fixed value in the SSRC field.
									ByteBuffer.wrap(rtp_data)
										.putShort(0, rtp_hdr)
										.putShort(2, rtp_seq)
										.putInt(4, counter)
										.putInt(8, 0x414B3134);
									socks.setAnnucicomSendingAudioPacketData(rtp_data, rtp_len);
									sendUDP();
									old_mp3 = cur_mp3;
								}
							} else {
								rtp_seq++;
								// The timestamp counts samples: PCM uses two bytes per sample, law
								// encodings one.
								if(recs.getDefaultPCMAudioFormat() == 'P' || recs.getDefaultPCMAudioFormat() == 'F') counter += (cnt / 2); else counter += cnt;
								int rtpHdrLen = recs.getRtpHdrLen();
								socks.addHeader(rtp_seq, counter, rtp_hdr, cnt, rtpHdrLen);
								sendUDP();
							}
						} else sendUDP();
					}

				}
			}
			// On leaving the loop, talk with every point stops, the rings and MP3 chain are reset,
			// and each talking point gets <TALK->.
			if(recs.isRealTalk()) {
				recs.setRealTalk(false);
				pcmF = false;
				ringInputStreamPcm.drop();
				ringInputStreamRtp.drop();
				logger.visualizeLog(false, 0, "stopped Real Talk with all points by Voice/Page button");
				recorderIndex.recordCurrentPoint = -1;
				if(cgraph.isRecordMode()) cgraph.closeRecordFile();
				for(int j = 0; j < pars.getPointSize(); j++){
					if(pars.getPointsParam(j).isTalk()) {
						pars.getPointsParam(j).setTalk(false);
						pars.getPointsParam(j).setLastClick(System.currentTimeMillis());
						cgraph.setRedraw(true);
						socks.commandOperatorSend("<TALK->", (byte) j, -1, misc.getMyOwnOperatorPoint());
					}
				}		
			}
			forms.closeTargetDataLine();
		} catch (Exception e) {
			logger.visualizeLog(false, nEAudio, "capture thread: " + e);
			e.printStackTrace(System.out);
			forms.closeTargetDataLine();
		}
	}
	/**
	 * In voice mode, sends the current packet to every point that is active, not busy and not
	 * forced, and compares the outcome with its talk flag; a change sends <TALK+> or <TALK-> and
	 * opens or closes the record file. In page mode it sends to the page target.
	 */
	private void sendUDP() {
		boolean real_talk = false;
		try {
			if(cgraph.isVoiceMode()){
				for(int j = 0; j < pars.getPointSize(); j++){
					boolean talk = false;
					if(pars.getPointsParam(j).isActive()){
						if(!pars.getPointsParam(j).isBusy()) {
							if(!pars.getPointsParam(j).isForce()){
								if (pars.getPointsParam(j).isJustActive()) {
									pars.getPointsParam(j).setJustActive(false);
									// With RTP, the first packet to a newly active point goes out
									// with the changed header, which is restored right after.
									if(socks.getDefaultUDPProtocol() == 'R') { socks.changeAnnuncicomHeader(); talk = sendUDPPoint(j); socks.changeAnnuncicomHeaderBack(); } else talk = sendUDPPoint(j);
								} else talk = sendUDPPoint(j);
							}
						}
					}
					if(talk) real_talk = true;
					if(pars.getPointsParam(j).isTalk() != talk) {
						pars.getPointsParam(j).setTalk(talk);
						if(pars.getPointsParam(j).isTalk()) {
							logger.visualizeLog(false, 0, "started Real Talk with [" + pars.getPointsParam(j).getName() + "]");
							recorderIndex.recordCurrentPoint = j;
							pars.getPointsParam(j).setLastClick(System.currentTimeMillis());
							cgraph.setRedraw(true);
							socks.commandOperatorSend("<TALK+>", (byte) j, -1, misc.getMyOwnOperatorPoint());
							if(cgraph.isRecordMode()) cgraph.openRecordFile();
						} else {
							// Before ending talk it waits one double-click time and rechecks
							// isActive, keeping talk on if the point is still active; this sleep
							// pauses the capture loop.
							Thread.sleep(misc.getDoubleClickTime());
							if(pars.getPointsParam(j).isActive()) {
								pars.getPointsParam(j).setTalk(true);
							} else {
								logger.visualizeLog(false, 0, "stopped Real Talk with [" + pars.getPointsParam(j).getName() + "] by Point button");
								recorderIndex.recordCurrentPoint = -1;
								pars.getPointsParam(j).setLastClick(System.currentTimeMillis());
								cgraph.setRedraw(true);
								socks.commandOperatorSend("<TALK->", (byte) j, -1, misc.getMyOwnOperatorPoint());
								if(cgraph.isRecordMode()) cgraph.closeRecordFile();
							}
						}

					}
				}
				// realTalk is set here only when page mode is not also on.
				if(!cgraph.isPageMode()) recs.setRealTalk(real_talk);
			}
			else if(cgraph.isPageMode()){
				real_talk = true;
				// Only the first page packet uses the changed RTP header.
				if (pageJustStarted) {
					pageJustStarted = false;
					if(socks.getDefaultUDPProtocol() == 'R') {
						socks.changeAnnuncicomHeader();
						sendPageAudio();
						socks.changeAnnuncicomHeaderBack();
					} else sendPageAudio();
				} else sendPageAudio();
				if(!cgraph.isVoiceMode()) recs.setRealTalk(real_talk);
			}

		} catch (Exception e) {
			logger.visualizeLog(false, nECOMM, "error with sending udp: " + e);
			e.printStackTrace(System.out);
		}
	}
	/**
	 * Returns true if at least one of the point's addresses resolved and was sent to; an exception
	 * ends the loop, and the value set so far is returned.
	 */
	private boolean sendUDPPoint(int j){
		boolean tlk = false;
		try {
			for (int z = 0; z < pars.getPointsParam(j).getItems(); z++) {
				InetAddress ia = pars.pointIP(j, z);
				if(ia != null) {
					socks.sendVoice(ia, pars.getPointsParam(j).getPort()[z]);
					tlk = true;
				}
			}
		} catch (Exception e) {
			logger.visualizeLog(false, nECOMM, "error with sending udp to point " + j + ": " + e);
		}
		return tlk;
	}
	
	/**
	 * IOExceptions are logged and dropped; runtime exceptions are rethrown to sendUDP's handler.
	 */
	private void sendPageAudio() {
		try {
			socks.sendPageAudio(cgraph.getPageParameter().getIP(), cgraph.getPageParameter().getAudioSendingPort());
		} catch (IOException e) {
			logger.visualizeLog(false, nECOMM, "error with sending page audio: " + e);
		} catch (RuntimeException e) {
			logger.visualizeLog(false, nECOMM, "unexpected error while sending page audio: " + e);
			e.printStackTrace(System.out);
			throw e;
		}
	}
	private int nextMP3Hdr(byte[] data, int len, int st, int mp3_hdr) {
		ByteBuffer bb = ByteBuffer.wrap(data);
		for(int i = st + 4; i < len - 4; i++) {
			if(bb.getInt(i) == mp3_hdr) return i;
		}
		return 0;
	}

	/**
	 * The scan starts at st+4, so a header at st itself is skipped; 0 means none found, since a
	 * match is never below 4.
	 */
	private int nextMP3GenericHdr(byte[] data, int len, int st) {
		ByteBuffer bb = ByteBuffer.wrap(data);
		for (int i = st + 4; i < len - 4; ++i) {
			if (POSSIBLE_HEADERS.contains(bb.getInt(i)))
				return i;
		}
		return 0;
	}

	private int pCM2xLAW(char format, byte[] data, int len) {
		int sz = 0;
		if(format == 'M') {
			try {
				ringInputStreamPcm.write(data, 0, len);
				// The chain of PCM, false PCM, then MP3 is built once the ring holds more than len
				// bytes, so the encoder starts with data buffered.
				if(!pcmF && ringInputStreamPcm.available() > len) {
					audioInputStream = new AudioInputStream(ringInputStreamPcm, forms.getPCMSIGNEDAudioFormat(), -1);
					audioInputStream = AudioSystem.getAudioInputStream(forms.getFalsePCMSIGNEDAudioFormat(), audioInputStream);			
					audioInputStream = AudioSystem.getAudioInputStream(forms.getMP3AudioFormat(), audioInputStream);
					pcmF = true;
				}
				if(pcmF) {
					sz = audioInputStream.read(tmpbuf);
					// Encoded bytes go to the record file while talking and to the RTP ring when
					// using RTP.
					if(sz > 0 && recs.isRealTalk() && cgraph.isRecordMode() && recs.getRecordFile() != null) recs.getRecordFileData().write(tmpbuf, 0, sz);
					if(sz > 0 && socks.getDefaultUDPProtocol() == 'R') ringInputStreamRtp.write(tmpbuf, 0, sz);
				}
			} catch (Exception e) {
				e.printStackTrace(System.out);
				logger.visualizeLog(false, nEAudio, "pcm->mp3 error: " + e.getMessage());
				pcmF = false;
				ringInputStreamPcm.drop(); ringInputStreamRtp.drop();
				sz = 0;
			}
			// An empty read clears pcmF so the chain is rebuilt on a later call.
			if(pcmF && sz <= 0) {
				logger.visualizeLog(false, 0, "restream pcm->mp3");
				pcmF = false;
				sz = 0;
			}
		}
		else {
			// The law path builds a new stream for each call with len/2 frames (two bytes per
			// sample); a read error returns 0.
			audioInputStream = new AudioInputStream(new ByteArrayInputStream(data), forms.getPCMSIGNEDAudioFormat(), len / 2);
			audioFormat = forms.getULAWAudioFormat();
			if(format == 'A') audioFormat = forms.getALAWAudioFormat();
			audioInputStream = AudioSystem.getAudioInputStream(audioFormat, audioInputStream);
			try {
				sz = audioInputStream.read(tmpbuf);
			} catch (Exception e) {
				sz = 0;
			}
		}
		return sz;
	}
	/**
	 * Mono MP3 recording: the conversion chain starts once the record ring holds more than len
	 * bytes, and reads only while it holds more than 4096; on error recording resets.
	 */
	private void recordMP3M(byte[] data, int len) {
		int sz = 0;
		try {
			recs.getRingRecord().write(data, 0, len);
			if(!recs.isRecordFlag() && recs.getRingRecord().available() > len) {
				recordAudioInputStream = new AudioInputStream(recs.getRingRecord(), forms.getPCMSIGNEDAudioFormat(), -1);
				recordAudioInputStream = AudioSystem.getAudioInputStream(forms.getFalsePCMSIGNEDAudioFormat(), recordAudioInputStream);			
				recordAudioInputStream = AudioSystem.getAudioInputStream(forms.getMP3AudioFormat(), recordAudioInputStream);
				recs.setRecordFlag(true);
			}
			if(recs.isRecordFlag() && recs.getRingRecord().available() > 4096) {
				sz = recordAudioInputStream.read(tmpbuf);
				if(sz > 0) recs.getRecordFileData().write(tmpbuf, 0, sz);
			}
		} catch (Exception e) {
			logger.visualizeLog(false, nEAudio, "rec mono pcm->mp3 error: " + e);
			recs.setRecordFlag(false);
			recs.getRingRecord().drop();
		}
	}
	/**
	 * Stereo MP3 recording: same pattern, but it converts the multi-channel PCM format to stereo
	 * MP3 in one step.
	 */
	private void recordMP3S(byte[] data, int len) {
		int sz = 0;
		try {
			recs.getRingRecord().write(data, 0, len);
			if(!recs.isRecordFlag() && recs.getRingRecord().available() > len) {
				recordAudioInputStream = new AudioInputStream(recs.getRingRecord(), forms.getMultiPCMSIGNEDAudioFormat(), -1);
				recordAudioInputStream = AudioSystem.getAudioInputStream(forms.getMP3saudioFormat(), recordAudioInputStream);
				recs.setRecordFlag(true);
			}
			if(recs.isRecordFlag() && recs.getRingRecord().available() > 4096) {
				sz = recordAudioInputStream.read(tmpbuf);
				if(sz > 0) recs.getRecordFileData().write(tmpbuf, 0, sz);
			}
		} catch (Exception e) {
			logger.visualizeLog(false, nEAudio, "rec stereo pcm->mp3 error: " + e);
			recs.setRecordFlag(false);
			recs.getRingRecord().drop();
		}
	}
}
