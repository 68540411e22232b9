/*
 * Captures audio blocks from a sound input line on a daemon thread, optionally mutes them,
 * replaces them with announcement audio or records them, then converts and sends them as UDP
 * datagrams to active points or to the paging address. Each block read in run() is converted
 * through pCM2xLAW: 'P'/'F' blocks pass through unchanged, 'M' blocks are MP3-encoded through ring
 * streams, and other formats become μ-law or A-law. For protocol 'R', run() also wraps the result
 * in RTP headers, and then sendUDP() does the actual sending. sendUDP() also works out, for each
 * point, whether talk started or stopped, and notifies operator points. The nested TestSockets
 * owns the sockets and a single shared audio packet, so setAnnucicomSendingAudioPacketData must
 * run before addHeader, the header toggles or any send. The mode flags are static and are never
 * reassigned in this class, so as written only the voice path runs.
 */
package tellevik.thread;

import tellevik.AudioFormats;
import tellevik.ICgraph.State;
import tellevik.Parameters;
import tellevik.Point;
import tellevik.Records;
import tellevik.Tbttn;
import tellevik.stream.RingInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;


public class CaptureThread_Test extends Thread {
	/**
	 * Scratch output buffer shared by pCM2xLAW, the stereo interleaving in run(), RTP frame
	 * peeking and both record encoders; its size is rate/8000 (truncated) times 1400, e.g. 22050
	 * Hz gives 2 * 1400 = 2800 bytes.
	 */
	private byte tmpbuf[];

	/**
	 * Encoder stream used by pCM2xLAW; in 'M' mode it lives across calls while pcmF is true,
	 * otherwise it is rebuilt for every block.
	 */
	private AudioInputStream audioInputStream = null;

	/**
	 * Recording encoder chain, built by recordMP3M or recordMP3S while the record flag in recs is
	 * false and reused while it is true.
	 */
	private AudioInputStream recordAudioInputStream = null;

	private AudioFormat audioFormat = null;

	/**
	 * True once the MP3 encoder stream over ringInputStreamPcm is open; cleared on an encoder
	 * error, on an empty read or when real talk ends, so the next call opens a fresh stream.
	 */
	private boolean pcmF = false;

	/**
	 * Queue of raw PCM feeding the MP3 encoder in pCM2xLAW.
	 */
	private RingInputStream ringInputStreamPcm = new RingInputStream(10000);

	/**
	 * Encoded MP3 bytes waiting to be cut at frame headers into RTP packets; the bytes of an
	 * unfinished frame stay here until the next header arrives.
	 */
	private RingInputStream ringInputStreamRtp = new RingInputStream(10000);

	/**
	 * Makes the first page packet go out with the header flag bit set; it is never set back to
	 * true here.
	 */
	private boolean pageJustStarted = true;

	private Parameters pars;

	private AudioFormats forms;

	private Records recs;

	private TestSockets socks;

	/**
	 * Positions into recs.getRecordData(), used as a circular buffer that supplies the second
	 * channel of stereo recordings; begin == end means empty, and recordCurrentPoint -1 means no
	 * point is in talk.
	 */
	public static class RecorderIndexes {
		public int recordBegin = 0;

		public int recordEnd = 0;

		public int recordCurrentPoint = -1;
	}

	/**
	 * Page destination and multicast group, looked up once as the local host; stays null if the
	 * lookup fails.
	 */
	private static InetAddress ip = null;

	/**
	 * Paging port, used both to bind the page socket and as the page destination.
	 */
	private static int port = 8080;

	/**
	 * Index of this unit's own point, skipped when operator commands are broadcast.
	 */
	private static int operatorPoint = 0;

	static {
		try {
			ip = InetAddress.getLocalHost();
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
		}
	}

	public static RecorderIndexes recorderIndex = new RecorderIndexes();

	/**
	 * Only stores the collaborators and sizes tmpbuf; daemon status means this thread alone does
	 * not keep the JVM running.
	 */
	public CaptureThread_Test(Parameters pars, AudioFormats forms,
			Records recs, TestSockets socks) {
		this.pars = pars;
		this.forms = forms;
		this.recs = recs;
		this.socks = socks;

		tmpbuf = new byte[((int) (forms.getRate() / 8000) * 1400)];
		this.setDaemon(true);
	}

	/**
	 * Stand-alone harness at 22050 Hz in 'M' format; the endless empty loop keeps the main thread,
	 * and so the JVM, alive, because the capture thread is a daemon.
	 */
	public static void main(String[] args) {
		Parameters p = new Parameters();
		AudioFormats f = new AudioFormats();
		f.setRate(22050.0f);
		f.init();
		f.captureInit('M');
		Records r = new Records();
		r.setDefaultPCMAudioFormat('M');
		TestSockets s = new TestSockets(p);
		s.uDPConnect();

		CaptureThread_Test t = new CaptureThread_Test(p, f, r, s);
		t.start();

		while (true)
			;
	};

	/**
	 * With these values the loop runs voice mode only, with no paging, muting, recording or
	 * announcement replacement.
	 */
	private static boolean pageMode = false;

	private static boolean voiceMode = true;

	private static boolean recordMode = false;

	private static boolean muteMode = false;

	private static boolean announcementMode = false;

	@Override
	public void run() {
		// Capture block size is rate/8000 (truncated) times 640 bytes, halved for 'P'/'F'; e.g. at
		// 22050 Hz it is 1280 bytes, or 640 for 'P'/'F'.
		byte[] tempBuffer = null;
		if (recs.getDefaultPCMAudioFormat() == 'P'
				|| recs.getDefaultPCMAudioFormat() == 'F') {
			tempBuffer = new byte[((int) (forms.getRate() / 8000) * 640) / 2];
		} else
			tempBuffer = new byte[((int) (forms.getRate() / 8000) * 640)];

		short rtp_seq = 0;
		int counter = 0;
		int int_mp3_hdr = 0; // MPEG Layer III frame header
		// The first 16-bit word of each RTP header; sequence and timestamp follow it at offsets 2
		// and 4.
		short rtp_hdr = (short) (0x8000 + forms.getPayload()); // RTP version 2 + payload type
		int duration = 0;

		// Selects the per-frame timestamp step and the expected 4-byte MP3 frame header for the
		// capture rate; any other rate leaves both at 0.
		if (forms.getRate() == 48000.0f) {
			duration = 2160;
			int_mp3_hdr = 0xFFFB64C0;
		}
		if (forms.getRate() == 24000.0f) {
			duration = 2160;
			int_mp3_hdr = 0xFFF364C0;
		}

		if (forms.getRate() == 32000.0f) {
			duration = 3240;
			int_mp3_hdr = 0xFFFB38C0;
		}
		if (forms.getRate() == 16000.0f) {
			duration = 3240;
			int_mp3_hdr = 0xFFF348C0;
		}

		if (forms.getRate() == 44100.0f) {
			duration = 2351;
			int_mp3_hdr = 0xFFFB52C0;
		}
		if (forms.getRate() == 22050.0f) {
			duration = 2351;
			int_mp3_hdr = 0xFFF352C0;
		}

		// Marks every currently active point as just active, so sendUDP sends its first packet
		// with the header flag bit set.
		for (int j = 0; j < pars.getPointSize(); j++) {
			if (pars.getPointsParam(j).isActive()) {
				pars.getPointsParam(j).setJustActive(true);
			} else
				pars.getPointsParam(j).setJustActive(false);
		}

		try {
			if (pageMode) {
				socks.sendBARPCommand(3, 0, port, true, operatorPoint,
						forms);
			}

			// Polls every 10 ms until both voice and page mode are off.
			while (voiceMode || pageMode) {
				Thread.sleep(10);

				TargetDataLine targetDataline = forms.getTargetDataLine();
				if (targetDataline == null) {
					System.out
							.println("targetDataline in AudioFormats is null: AudioFormats has been modified between captureInit() and this call.");
					return;
				}
				// Reads only once a whole block is buffered, so read() returns a full block
				// without waiting.
				if (targetDataline.available() < tempBuffer.length) {
					continue;
				}
				System.out.println("CaptureThread_Test.run()");
				int cnt = 0;
				cnt = targetDataline.read(tempBuffer, 0, tempBuffer.length);

				// Muting zeroes the samples but keeps cnt, so silence is still sent and talk state
				// is kept.
				if (muteMode) {
					for (int i = 0; i < cnt; i++)
						tempBuffer[i] = 0;
				}

				// The captured block is replaced by announcement audio only while the announcement
				// ring holds more than one block.
				if (cnt > 0 && announcementMode && recs.getRingAnnouncement().available() > tempBuffer.length) {
					cnt = recs.getRingAnnouncement().read(tempBuffer);
				};

				if (recs.getDefaultPCMAudioFormat() != 'M' && recs.isRealTalk()
						&& recordMode && recs.getRecordFile() != null) {

					// A first IP index below -1 selects stereo: each captured 2-byte sample is
					// written byte-swapped into tmpbuf, followed by the next byte-swapped sample
					// from the record ring, or by silence when that ring is empty; e.g. i=0 fills
					// tmpbuf[0..3] and i=2 fills tmpbuf[4..7], so the output is 2*cnt bytes.
					if (pars.getPointsParam(recorderIndex.recordCurrentPoint)
							.getIpJ()[0] < -1) {
						for (int i = 0; i < cnt; i += 2) {
							tmpbuf[2 * i] = tempBuffer[i + 1];
							tmpbuf[2 * i + 1] = tempBuffer[i];

							if (recorderIndex.recordBegin != recorderIndex.recordEnd) {
								tmpbuf[2 * i + 3] = recs.getRecordData()[recorderIndex.recordBegin++];
								tmpbuf[2 * i + 2] = recs.getRecordData()[recorderIndex.recordBegin++];
								// Wraps the read position after each 2-byte step so it circles
								// through the record data.
								recorderIndex.recordBegin %= recs.getRecordData().length;
							} else {
								tmpbuf[2 * i + 3] = 0;
								tmpbuf[2 * i + 2] = 0;
							}
						}

						recordMP3S(tmpbuf, 2 * cnt);
					} else {
						recordMP3M(tempBuffer, cnt);
					}
				};

				// For 'M', cnt can drop to 0 after encoding while the encoder is still buffering,
				// and then nothing further is sent for this block.
				if (cnt > 0) {
					if (recs.getDefaultPCMAudioFormat() == 'P'
							|| recs.getDefaultPCMAudioFormat() == 'F') {
						socks.setAnnucicomSendingAudioPacketData(tempBuffer, cnt);
					} else {
						cnt = pCM2xLAW(recs.getDefaultPCMAudioFormat(),
								tempBuffer, cnt);
						socks.setAnnucicomSendingAudioPacketData(tmpbuf, cnt);
					}

					if (socks.getDefaultUDPProtocol() == 'R') {

						if (recs.getDefaultPCMAudioFormat() == 'M') {

							// Peeks at the ring: mark, read everything into tmpbuf, then reset, so
							// the bytes stay queued and only complete frames are removed by skip()
							// below.
							ringInputStreamRtp.mark(tmpbuf.length); // fix
							int buf_len = ringInputStreamRtp.read(tmpbuf); // count
							ringInputStreamRtp.reset(); // bytes readed
							cnt = 0;

							int old_mp3 = 0;
							int cur_mp3 = 0;
							byte[] rtp_data = null;
							int rtp_len = 0;

							// Each header found after old_mp3 closes one frame that starts at
							// old_mp3; e.g. headers at 0 and 418 give a 418-byte frame in a
							// 434-byte packet, and the last frame waits in the ring for a later
							// header.
							while ((cur_mp3 = nextMP3Hdr(tmpbuf, buf_len,
									old_mp3, int_mp3_hdr)) > 0) {

								cnt = cur_mp3 - old_mp3;
								ringInputStreamRtp.skip(cnt);

								rtp_seq++;
								counter += duration;
								// 16-byte header: version/payload word, sequence, timestamp, a
								// fixed 32-bit value at offset 8, and bytes 12 to 15 left zero.
								rtp_len = cnt + 16;
								rtp_data = new byte[rtp_len];
								ByteBuffer
										.wrap(tmpbuf, old_mp3, cnt)
										.get(rtp_data, 16, cnt);
								ByteBuffer.wrap(rtp_data).putShort(0, rtp_hdr)
										.putShort(2, rtp_seq).putInt(4,
												counter).putInt(8, 0x414B3134);

								socks.setAnnucicomSendingAudioPacketData(
										rtp_data, rtp_len);
								sendUDP();
								old_mp3 = cur_mp3;
							}

							// Every frame was already sent inside the loop, so the generic send
							// below is skipped.
							continue;
						}

						// The timestamp advances by cnt/2 for 'P'/'F' and by cnt for the
						// one-byte-per-sample companded formats.
						rtp_seq++;
						if (recs.getDefaultPCMAudioFormat() == 'P'
								|| recs.getDefaultPCMAudioFormat() == 'F')
							counter += cnt / 2;
						else
							counter += cnt;

						int rtpHdrLen = recs.getRtpHdrLen();
						// addHeader copies its payload from the packet's current data, so the data
						// must have been set just above.
						socks.addHeader(rtp_seq, counter, rtp_hdr, cnt, rtpHdrLen);

						sendUDP();
						continue;
					}

					// Plain UDP: the payload goes out without any RTP header.
					sendUDP();
				}
			}

			// When the loop ends, a talk in progress is closed: encoder streams are reset, both
			// rings are emptied, and every talking point is cleared, with <TALK-> broadcast to the
			// operator points.
			if (recs.isRealTalk()) {
				recs.setRealTalk(false);
				pcmF = false;
				ringInputStreamPcm.drop();
				ringInputStreamRtp.drop();

				System.out
						.println("stopped Real Talk with all points by Voice/Page button");
				CaptureThread.recorderIndex.recordCurrentPoint = -1;

				if (recordMode) {
					System.out
							.println("CaptureThread_Test.run() cgraph.closeRecordFile()");
				}

				for (int j = 0; j < pars.getPointSize(); j++) {
					if (pars.getPointsParam(j).isTalk()) {
						pars.getPointsParam(j).setTalk(false);
						pars.getPointsParam(j).setLastClick(
								System.currentTimeMillis());
						
						System.out.println("CaptureThread_Test.run() cgraph.setRedraw(true)");

						socks.commandOperatorSend("<TALK->", (byte) j, -1, operatorPoint);
					}
				}

			}
			// Closes the capture line on a normal exit as well as in the catch below.
			forms.closeTargetDataLine();

		} catch (Exception e) {
			System.out.println("capture thread: " + e);
			e.printStackTrace(System.out);
			forms.closeTargetDataLine();
		}
	};

	/**
	 * In voice mode, sends the shared packet to every point that is active, not busy and not
	 * forced; a point counts as talking if at least one of its addresses received data. Comparing
	 * that result with the stored talk flag detects when talk starts or stops, and those changes
	 * update the recorder point and notify operators.
	 */
	private void sendUDP() {
		boolean real_talk = false;
		System.out.println("CaptureThread_Test.sendUDP()");
		try {
			if (voiceMode) {

				for (int j = 0; j < pars.getPointSize(); j++) {
					boolean talk = false;
					if (pars.getPointsParam(j).isActive()
							&& !pars.getPointsParam(j).isBusy()
							&& !pars.getPointsParam(j).isForce()) {
						// Under 'R', the first packet after a point becomes active gets the header
						// bit set just for that send; the bit is cleared again because the same
						// packet bytes then go to the next point.
						if (pars.getPointsParam(j).isJustActive()) {
							pars.getPointsParam(j).setJustActive(false);

							if (socks.getDefaultUDPProtocol() == 'R') {
								socks.changeAnnuncicomHeader();
								talk = sendUDPPoint(j);
								socks.changeAnnuncicomHeaderBack();

							} else {
								talk = sendUDPPoint(j);
							}
						} else {
							talk = sendUDPPoint(j);
						}
					}

					if (talk) {
						real_talk = true;
					}

					if (pars.getPointsParam(j).isTalk() != talk) {
						pars.getPointsParam(j).setTalk(talk);
						if (pars.getPointsParam(j).isTalk()) {
							System.out.println("started Real Talk with ["
									+ pars.getPointsParam(j).getName() + "]");

							CaptureThread.recorderIndex.recordCurrentPoint = j;
							pars.getPointsParam(j).setLastClick(
									System.currentTimeMillis());
							
							System.out.println("CaptureThread_Test.run() cgraph.setRedraw(true)");
							
							socks.commandOperatorSend("<TALK+>", (byte) j, -1, operatorPoint);

							if (recordMode) {
								System.out
										.println("CaptureThread_Test.run() cgraph.openRecordFile()");
							}
						} else {
							// On a talk-to-silent change this waits 400 ms, which also pauses the
							// capture loop; if the point is still active, talk is set back on, and
							// only an inactive point is reported as stopped.
							Thread.sleep(400);

							if (pars.getPointsParam(j).isActive()) {
								pars.getPointsParam(j).setTalk(true);
							} else {
								System.out
										.println("stopped Real Talk with ["
												+ pars.getPointsParam(j).getName()
												+ "] by Point button");
								CaptureThread.recorderIndex.recordCurrentPoint = -1;
								pars.getPointsParam(j).setLastClick(
										System.currentTimeMillis());
								
								System.out.println("CaptureThread_Test.run() cgraph.setRedraw(true)");

								socks.commandOperatorSend("<TALK->", (byte) j, -1, operatorPoint);

								if (recordMode) {
									System.out
											.println("CaptureThread_Test.run() cgraph.closeRecordFile()");
								}
							}
						}
					}
				}

				// Each mode sets the real-talk flag only while the other mode is off.
				if (!pageMode)
					recs.setRealTalk(real_talk);

			} else if (pageMode) {
				// Paging always counts as real talk, whether or not the send succeeds.
				real_talk = true;

				if (pageJustStarted) {
					pageJustStarted = false;

					if (socks.getDefaultUDPProtocol() == 'R') {
						socks.changeAnnuncicomHeader();
						sendPageAudio();
						socks.changeAnnuncicomHeaderBack();
					} else {
						sendPageAudio();
					}

				} else {
					sendPageAudio();
				}

				if (!voiceMode)
					recs.setRealTalk(real_talk);
			}
		} catch (Exception err) {
			System.out.println("error with sending udp: " + err);
			err.printStackTrace(System.out);
		}
	}

	/**
	 * Returns true if at least one address of point j was non-null and its send completed; an
	 * exception stops the loop, and the result then reflects only the sends made before it.
	 */
	private boolean sendUDPPoint(int j) {
		boolean tlk = false;
		try {
			for (int z = 0; z < pars.getPointsParam(j).getItems(); z++) {
				InetAddress ia = pars.pointIP(j, z);
				if (ia != null) {
					socks.sendVoice(ia, pars.getPointsParam(j)
							.getPort()[z]);
					tlk = true;
				}
			}
		} catch (Exception err) {
			System.out.println("error with sending udp to point " + j + ": "
					+ err);
		}
		return tlk;
	}

	/**
	 * I/O errors are logged and ignored; runtime errors are rethrown and end up in sendUDP's
	 * catch.
	 */
	private void sendPageAudio() {
		try {
			socks.sendPageAudio(ip, port);
		} catch (IOException err) {
			System.out.println("error with sending page audio: " + err);
		} catch (RuntimeException e) {
			System.out.println("unexpected error while sending page audio: "
					+ e);
			e.printStackTrace(System.out);
			throw e;
		}
	};

	/**
	 * Scans the big-endian int at each offset from st+4 up to len-5 for the frame header; returns
	 * its offset, or 0 when none is found (a real match is never at 0, since the scan starts at 4
	 * or later). E.g. st=0 and len=1000 checks offsets 4 to 995.
	 */
	private int nextMP3Hdr(byte[] data, int len, int st, int mp3_hdr) {
		ByteBuffer bb = ByteBuffer.wrap(data);
		for (int i = st + 4; i < len - 4; i++) {
			if (bb.getInt(i) == mp3_hdr)
				return i;
		}
		return 0;
	}

	/**
	 * Returns the number of converted bytes in tmpbuf. 'M' appends the PCM to a ring and opens one
	 * long-lived MP3 stream once the ring holds more than one block. Every other format wraps the
	 * block as signed PCM of len/2 frames and converts it to A-law for 'A', otherwise μ-law.
	 */
	private int pCM2xLAW(char prt, byte[] data, int len) {
		int sz = 0;
		if (prt == 'M') {

			try {
				ringInputStreamPcm.write(data, 0, len);

				if (!pcmF
						&& ringInputStreamPcm.available() > len) {
					audioInputStream = new AudioInputStream(
							ringInputStreamPcm,
							forms
									.getMP3AudioFormat(),
							AudioSystem.NOT_SPECIFIED);
					pcmF = true;
				}

				if (pcmF) {
					sz = audioInputStream.read(tmpbuf);

					// The MP3 output is also written to the record file during a recorded real
					// talk, and is queued for RTP framing under protocol 'R'.
					if (sz > 0 && recs.isRealTalk() && recordMode && 
							recs.getRecordFile() != null) {

						recs.getRecordFileData().write(tmpbuf, 0, sz);
					}

					if (socks.getDefaultUDPProtocol() == 'R') {
						ringInputStreamRtp.write(tmpbuf, 0, sz);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
				System.out.println("pcm->mp3 error: " + ex.getMessage());
				pcmF = false; // stop audiostream, reread data
				ringInputStreamPcm.drop();
				ringInputStreamRtp.drop();
				sz = 0;
			}

			// An empty read from the encoder makes the next call open a new stream over the same
			// ring.
			if (pcmF && sz <= 0) {
				System.out.println("restream pcm->mp3");
				pcmF = false;
			}

		} else {

			audioInputStream = new AudioInputStream(
					new ByteArrayInputStream(data), forms
							.getPCMSIGNEDAudioFormat(), len / 2);

			audioFormat = forms.getULAWAudioFormat();
			if (prt == 'A')
				audioFormat = forms.getALAWAudioFormat();

			audioInputStream = AudioSystem.getAudioInputStream(
					audioFormat, audioInputStream);

			try {
				sz = audioInputStream.read(tmpbuf);
			} catch (Exception ex) {
				// A failed conversion returns 0, so the caller sends an empty payload.
				sz = 0;
			}

		}

		return sz;
	}

	/**
	 * Mono recording: PCM goes into the record ring and is encoded to MP3 through an intermediate
	 * PCM format; the encoder is opened once the ring holds more than one block and is read only
	 * while more than 4096 bytes are queued. On any error the flag is cleared and the ring
	 * emptied, so the next call rebuilds the chain.
	 */
	private void recordMP3M(byte[] data, int len) {
		int sz = 0;
		try {
			recs
					.getRingRecord().write(data, 0, len);

			if (!recs.isRecordFlag()
					&& recs.getRingRecord().available() > len) {
				recordAudioInputStream = new AudioInputStream(recs
						.getRingRecord(), forms.getPCMSIGNEDAudioFormat(),
						AudioSystem.NOT_SPECIFIED);

				recordAudioInputStream = AudioSystem.getAudioInputStream(
						forms.getFalsePCMSIGNEDAudioFormat(),
						recordAudioInputStream);

				recordAudioInputStream = AudioSystem.getAudioInputStream(
						forms.getMP3AudioFormat(),
						recordAudioInputStream);

				recs.setRecordFlag(true);
			}

			if (recs.isRecordFlag()
					&& recs.getRingRecord().available() > 4096) {
				sz = recordAudioInputStream.read(tmpbuf);

				if (sz > 0)
					recs
							.getRecordFileData().write(tmpbuf, 0, sz);
			}
		} catch (Exception ex) {
			System.out.println("rec mono pcm->mp3 error: " + ex);

			recs.setRecordFlag(false);
			recs.getRingRecord().drop();
		}
	}

	/**
	 * Stereo counterpart of recordMP3M, fed with the interleaved 2*cnt buffer and encoded directly
	 * from the multi-channel PCM format; it uses the same 4096-byte threshold and the same reset
	 * on error.
	 */
	private void recordMP3S(byte[] data, int len) {
		int sz = 0;
		try {
			recs
					.getRingRecord().write(data, 0, len);

			if (!recs.isRecordFlag()
					&& recs.getRingRecord().available() > len) {
				recordAudioInputStream = new AudioInputStream(recs
						.getRingRecord(), forms
						.getMultiPCMSIGNEDAudioFormat(),
						AudioSystem.NOT_SPECIFIED);

				recordAudioInputStream = AudioSystem.getAudioInputStream(
						forms.getMP3saudioFormat(),
						recordAudioInputStream);

				recs.setRecordFlag(true);
			}

			if (recs.isRecordFlag()
					&& recs.getRingRecord().available() > 4096) {
				sz = recordAudioInputStream.read(tmpbuf);

				if (sz > 0)
					recs
							.getRecordFileData().write(tmpbuf, 0, sz);
			}
		} catch (Exception ex) {
			System.out.println("rec stereo pcm->mp3 error: " + ex);

			recs.setRecordFlag(false);
			recs.getRingRecord().drop();
		}
	}

	/**
	 * Owns the UDP sockets, plus one command packet and one audio packet that every send reuses;
	 * uDPConnect must run before any send, or the packets and sockets are still null.
	 */
	public static class TestSockets {

		private Parameters pars;

		public TestSockets(Parameters pars) {
			this.pars = pars;
		}

		/**
		 * Port that doorRingSocket binds to and that operator commands are sent to.
		 */
		private int ringPort = 3040;

		/**
		 * Port that voiceStreamSocket binds to.
		 */
		private int lclPort = 3030;

		private DatagramSocket doorRingSocket = null;

		private DatagramPacket doorRingPacket = null;

		private MulticastSocket barpPageMulticastSocket = null;

		private DatagramSocket barpPageBroadcastSocket = null;

		private DatagramPacket barpPageStatusMessagesPacket = null;

		private DatagramSocket voiceStreamSocket = null;

		private DatagramPacket voiceStreamPacket = null;

		private DatagramPacket annucicomSendingCommandPacket = null;

		private DatagramPacket annucicomSendingAudioPacket = null;

		/**
		 * Size of the receive and initial send buffers given to each packet.
		 */
		private int uDPSize = 2000;

		/**
		 * 'R' makes run() add RTP headers; any other value sends the bare payload.
		 */
		private char defaultUDPProtocol = 'R';

		/**
		 * Binds each socket with a 10 ms timeout so receives return quickly; the page socket joins
		 * ip as a multicast group when ip is a multicast address, otherwise it is a plain datagram
		 * socket on port. Any failure ends the process.
		 */
		public void uDPConnect() {
			try {

				doorRingSocket = new DatagramSocket(ringPort);
				doorRingSocket.setSoTimeout(10);

				voiceStreamSocket = new DatagramSocket(lclPort);
				voiceStreamSocket.setSoTimeout(10);

				doorRingPacket = new DatagramPacket(new byte[uDPSize],
						uDPSize);
				barpPageStatusMessagesPacket = new DatagramPacket(new byte[uDPSize], uDPSize);
				voiceStreamPacket = new DatagramPacket(new byte[uDPSize], uDPSize);
				annucicomSendingCommandPacket = new DatagramPacket(new byte[uDPSize], uDPSize);
				annucicomSendingAudioPacket = new DatagramPacket(new byte[uDPSize], uDPSize);

				if (ip.isMulticastAddress()) {
					barpPageMulticastSocket = new MulticastSocket(
							port);
					barpPageMulticastSocket.setSoTimeout(10);
					barpPageMulticastSocket.joinGroup(ip);
					System.out
							.println("created multicast socket for paging...");
				} else {
					barpPageBroadcastSocket = new DatagramSocket(port);
					barpPageBroadcastSocket.setSoTimeout(10);
					System.out
							.println("created broadcast socket for paging...");
				}

			} catch (Exception err) {
				System.out.println("UDP INIT err: " + err);
				System.exit(0);
			}
		}

		public void uDPDisconnect(Tbttn button) {
			try {
				if (doorRingSocket != null) {
					doorRingSocket.close();
					doorRingSocket = null;
					doorRingPacket = null;
				}

				if (voiceStreamSocket != null) {
					voiceStreamSocket.close();
					voiceStreamSocket = null;
				}

				if (barpPageBroadcastSocket != null) {
					barpPageBroadcastSocket.close();
					barpPageBroadcastSocket = null;
				}

				if (barpPageMulticastSocket != null) {
					// Leaves the multicast group given by the button's address, not by ip.
					barpPageMulticastSocket.leaveGroup(button.getIP());
					barpPageMulticastSocket.close();
					barpPageMulticastSocket = null;
				}

			} catch (Exception err) {
				System.out.println("UDP disconnect err: " + err);
			}
		}

		/**
		 * Sends to ip:port over the multicast socket when it exists, otherwise over the broadcast
		 * socket; errors are only logged.
		 */
		void sendPageCommand(byte[] bytes, State page) {
			try {

				annucicomSendingCommandPacket.setData(bytes);
				annucicomSendingCommandPacket.setLength(bytes.length);
				annucicomSendingCommandPacket.setAddress(ip);
				annucicomSendingCommandPacket.setPort(port);

				if (barpPageMulticastSocket != null) {
					barpPageMulticastSocket.send(annucicomSendingCommandPacket);
				} else {
					barpPageBroadcastSocket.send(annucicomSendingCommandPacket);
				}

			} catch (Exception e) {
				System.out.println("error with sending page command: " + e);
			}
		}

		/**
		 * Receives one status packet and returns false on a timeout or an error, true otherwise.
		 * Packets whose source is myIp are ignored. The layout read here is "BAR" in bytes 0 to 2,
		 * a little-endian ID at offset 22, a request kind at byte 5, a command byte at 34, and
		 * text from offset 40 up to the second-to-last byte.
		 */
		boolean getPageMessage(int myPoint, InetAddress myIp) {
			boolean queue = true;
			try {
				if (barpPageMulticastSocket != null) {
					barpPageMulticastSocket.receive(barpPageStatusMessagesPacket);
				} else if (barpPageBroadcastSocket != null) {
					barpPageBroadcastSocket.receive(barpPageStatusMessagesPacket);
				}

				if (barpPageStatusMessagesPacket != null && barpPageStatusMessagesPacket.getLength() > 0
						&& (barpPageStatusMessagesPacket.getAddress() != null && !barpPageStatusMessagesPacket.getAddress().equals(myIp))) {

					byte[] state = barpPageStatusMessagesPacket.getData();
					String tmp;

					tmp = new String(barpPageStatusMessagesPacket.getData(),
							0, 3);

					InetAddress ia = barpPageStatusMessagesPacket.getAddress();
					
					String reply = "";
					try {
						reply = new String(barpPageStatusMessagesPacket.getData(), 40,
								barpPageStatusMessagesPacket.getLength() - 41);
					} catch (Exception e) {
						reply = "";
					}

					if (tmp.equals("BAR")) {
						int id = ByteBuffer.wrap(state).order(
								ByteOrder.LITTLE_ENDIAN).getShort(22);

						int pj = -1;
						// A known point whose first IP index is -2 takes the packet's source
						// address as its address; this point's own entry is never rewritten.
						if ((pj = pars.getPointByID(id)) > -1
								&& pj != myPoint
								&& pars.getPointsParam(pj).getIpJ()[0] == -2) {
							
							if (!ia.equals(pars.getPointsParam(pj).getIp()[0])) {
								pars.getPointsParam(pj).setIp(ia, 0);
								pars.getPointsParam(pj).setDiscover(false);

								System.out.println("CaptureThread_Test.TestSockets.getPageMessage() cgraph.setRedraw(true)");
								System.out.println("gotten BARP message from ["
												+ id + "->"
												+ ia.getHostAddress()
												+ "]. Dynamic IP is resolved.");
							}
							pars.getPointsParam(pj).setLastDiscoverReply(
									System.currentTimeMillis());
						} else {
							System.out
									.println("alien remote BARP message from ["
											+ ia.getHostAddress()
											+ "]. Maybe need to set right ID for this remote unit.");
						}

						if (reply.length() > 0) {
							System.out.println("CaptureThread_Test.TestSockets.getPageMessage() cgraph.dynamicLabel(ia, reply)");
						}

						int j = pars.getPointByIP(ia);
						if (state[5] == (byte) 0x81 && j >= 0) { // RING request
							System.out
									.println("local BARP RING request from ["
											+ pars.getPointsParam(j).getName()
											+ "]");
							System.out.println("CaptureThread_Test.TestSockets.getPageMessage() cgraph.ringAction(j)");
						}
						if (state[5] == (byte) 0x82 && j >= 0) { // COMMAND
																	// execution
							System.out.println("gotten BARP command {"
									+ state[34] + "} from ["
									+ pars.getPointsParam(j).getName() + "]");
						}
					} else {
						System.out
								.println("gotten a wrong message on to BARP status port from ["
										+ ia.getHostAddress() + "].");
					}
				}
			} catch (SocketTimeoutException err) {
				queue = false;
			} catch (Exception err) {
				queue = false;
				System.out.println("UDP BARP err: " + err
						+ " -- possible UDP package < 3 chars.");
				err.printStackTrace(System.out);
			}
			return queue;
		}

		public void commandOperatorSend(String cmd, byte bj, int inputj,
				int myOwnOperatorPoint) {
			// The payload is cmd followed by bj as one char, encoded with the platform charset.
			byte[] tempBuffer = (cmd + (char) bj).getBytes();
			annucicomSendingCommandPacket.setData(tempBuffer);
			annucicomSendingCommandPacket.setLength(tempBuffer.length);

			try {
				// inputj -1 sends to every operator point except myOwnOperatorPoint, at each of
				// its addresses on ringPort; a non-negative inputj sends only to that point, and
				// only if it is an operator point and not the own point.
				if (inputj == -1) {
					for (int j = 0; j < pars.getPointSize(); j++) {
						Point point = pars.getPointsParam(j);
						if (point.isOperatorPoint() && j != myOwnOperatorPoint) {
							for (int z = 0; z < point.getItems(); z++) {
								annucicomSendingCommandPacket.setAddress(point.getIp()
										[z]);
								annucicomSendingCommandPacket.setPort(ringPort);
								doorRingSocket.send(annucicomSendingCommandPacket);

								System.out.println("sent operator command {"
										+ cmd + "[" + bj + "]} to ["
										+ point.getName() + "->"
										+ point.getIp()[z].getHostAddress() + ":"
										+ ringPort + "]");
							}
						}
					}
				} else if (inputj > -1
						&& pars.getPointsParam(inputj).isOperatorPoint()
						&& inputj != myOwnOperatorPoint) {

					for (int z = 0; z < pars.getPointsParam(inputj).getItems(); z++) {
						annucicomSendingCommandPacket.setAddress(pars.getPointsParam(inputj).getIp()
								[z]);
						annucicomSendingCommandPacket.setPort(ringPort);
						doorRingSocket.send(annucicomSendingCommandPacket);

						System.out.println("sent operator command {" + cmd
								+ "[" + bj + "]} to ["
								+ pars.getPointsParam(inputj).getName() + "->"
								+ pars.getPointsParam(inputj).getIp()[z].getHostAddress() + ":"
								+ ringPort + "]");
					}
				}
			} catch (Exception e) {
				System.out.println("UDP operator message: " + e);
			}
		}

		public void sendBARPCommand(int cmd, int rcvID, int aud_port,
				boolean bm, int myOwnOperatorPoint, AudioFormats audioFormats) {
			System.out.println("CaptureThread_Test.TestSockets.sendBARPCommand()");
		}

		/**
		 * Sends the shared audio packet; if neither page socket exists, nothing is sent.
		 */
		public void sendPageAudio(InetAddress ip, int port) throws IOException {
			annucicomSendingAudioPacket.setAddress(ip);
			annucicomSendingAudioPacket.setPort(port);

			if (barpPageMulticastSocket != null) {
				barpPageMulticastSocket.send(annucicomSendingAudioPacket);
			} else if (barpPageBroadcastSocket != null) {
				barpPageBroadcastSocket.send(annucicomSendingAudioPacket);
			}
		}

		public void sendVoice(InetAddress ia, int port) throws IOException {
			annucicomSendingAudioPacket.setAddress(ia);
			annucicomSendingAudioPacket.setPort(port);
			voiceStreamSocket.send(annucicomSendingAudioPacket);
		}

		/**
		 * Prints each byte in hex (negative bytes sign-extend, e.g. ffffff80), then points the
		 * packet at the caller's array without copying, so later writes to that array, such as to
		 * tmpbuf, change what a later send transmits.
		 */
		public void setAnnucicomSendingAudioPacketData(byte[] data, int length) {
			for (byte b : data)
				System.out.print(" " + Integer.toHexString(b));
			System.out.println();
			
			annucicomSendingAudioPacket.setData(data);
			annucicomSendingAudioPacket.setLength(length);
		}
		
		/**
		 * Copies cnt payload bytes from the start of the packet's current data into a new array
		 * after rtpHdrLen header bytes, then writes the header word, sequence and timestamp into
		 * bytes 0 to 7; e.g. cnt 640 with rtpHdrLen 12 gives 652 bytes. Header bytes from 8 up to
		 * rtpHdrLen stay zero, and rtpHdrLen must be at least 8.
		 */
		public void addHeader(short rtp_seq, int counter, short rtp_hdr, int cnt, int rtpHdrLen) {

			int rtp_len = cnt + rtpHdrLen;
			byte[] rtp_data = new byte[rtp_len];
			ByteBuffer buffer = ByteBuffer.wrap(annucicomSendingAudioPacket.getData());
			buffer.get(rtp_data, rtpHdrLen, cnt);
			ByteBuffer.wrap(rtp_data).putShort(0, rtp_hdr).putShort(2, rtp_seq).putInt(4, counter);
			setAnnucicomSendingAudioPacketData(rtp_data, rtp_len);
		}

		/**
		 * Sets bit 0x0080 of the first big-endian word, which is the top bit of byte 1 (the RTP
		 * marker bit position), directly in the packet's current data array.
		 */
		public void changeAnnuncicomHeader() {
			ByteBuffer buffer = ByteBuffer.wrap(annucicomSendingAudioPacket.getData());
			short hdr = buffer.getShort(0);
			hdr |= 0x0080;
			buffer.putShort(0, hdr);
		}
		
		/**
		 * Clears the bit set by changeAnnuncicomHeader; callers pair the two calls around a single
		 * send.
		 */
		public void changeAnnuncicomHeaderBack() {
			ByteBuffer buffer = ByteBuffer.wrap(annucicomSendingAudioPacket.getData());
			short hdr = buffer.getShort(0);
			hdr &= ~0x0080;
			buffer.putShort(0, hdr);
		}

		public DatagramSocket getVoiceStreamSocket() {
			return voiceStreamSocket;
		}

		public int getRingPort() {
			return ringPort;
		}

		public int getLclPort() {
			return lclPort;
		}

		public DatagramSocket getDoorRingSocket() {
			return doorRingSocket;
		}

		public DatagramPacket getDoorRingPacket() {
			return doorRingPacket;
		}

		public DatagramPacket getBarpPageStatusMessagesPacket() {
			return barpPageStatusMessagesPacket;
		}

		public DatagramPacket getVoiceStreamPacket() {
			return voiceStreamPacket;
		}

		public DatagramPacket getAnnucicomSendingCommandPacket() {
			return annucicomSendingCommandPacket;
		}

		public int getuDPSize() {
			return uDPSize;
		}

		public char getDefaultUDPProtocol() {
			return defaultUDPProtocol;
		}

		public void setDefaultUDPProtocol(char pr) {
			defaultUDPProtocol = pr;
		}

		public MulticastSocket getBarpPageMulticastSocket() {
			return barpPageMulticastSocket;
		}

		public DatagramSocket getBarpPageBroadcastSocket() {
			return barpPageBroadcastSocket;
		}

		public void setRingPort(int ringPort) {
			this.ringPort = ringPort;

		}

		public void setLclPort(int lclPort) {
			this.lclPort = lclPort;

		}
	}
}
