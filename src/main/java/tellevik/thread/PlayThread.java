/*
 * Receives voice datagrams on the voice socket and plays them through the source data line held by
 * forms until voice mode ends. run first discards queued packets, then loops on receive, maps each
 * sender IP to a point, and either plays that point's payload or raises a voice request for it.
 * Payloads arrive as raw UDP or as RTP; 'P' and 'F' payloads go straight to voiceOut, while the
 * other formats are decoded by xLAW2PCM into tmpbuf first. voiceOut can also copy played audio
 * into the record ring indexed by CaptureThread.recorderIndex, and it limits how much audio waits
 * in the line.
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
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class PlayThread extends Thread {
	public ICgraph cgraph;
    private byte[] tmpbuf;
    private AudioInputStream audioInputStream = null;
    private AudioFormat audioFormat = null;
    /**
     * True once audioInputStream wraps the MP3 ring as a decoder; clearing it makes the next
     * packet build a new decoder.
     */
    private boolean mp3Flag = false;
    /**
     * Holds MP3 bytes across packets so the decoder reads one continuous stream; drop() empties it
     * on every decoder reset.
     */
    private RingInputStream ringInputStreamMp3 = new RingInputStream(10000);
    private int bufferSize;
    private int minBufferSize;
    private int maxBufferSize;

    private Parameters pars;
    private Records recs;
    private Sockets socks;
    private Logger logger;
    private AudioFormats forms;
    private Misc misc;

    private int nECOMM = Logger.is("ERRCOMM");
    private int nEAudio = Logger.is("ERRAudio");

    public PlayThread(Logger logger, ICgraph cgraph, Parameters pars, Records recs, Sockets socks, AudioFormats forms, Misc misc) {
        this.cgraph = cgraph;
        this.pars = pars;
        this.recs = recs;
        this.logger = logger;
        this.socks = socks;
        this.forms = forms;
        this.misc = misc;
        // Scales with the sample rate, truncated before multiplying: 16000 Hz gives 2 * 1400 =
        // 2800 bytes, and 11025 Hz gives 1 * 1400.
        tmpbuf = new byte[(int) (forms.getRate() / 8000.0F) * 1400];
        // The line must already exist when the thread is built, because its buffer size is read
        // here.
        bufferSize = forms.getSourceDataLine().getBufferSize();
        // Fill limits used by voiceOut: a 32000-byte line buffer gives min 3200 and max 28800.
        minBufferSize = bufferSize / 10;
        maxBufferSize = bufferSize - minBufferSize;
        // Daemon, so a blocked receive never keeps the JVM alive.
        setDaemon(true);
    }
    
    public void run() {
    int j, rtp_seq, old_rtp_seq, i, cnt, last_j;
    byte[] udp_data, rtp_data;
    long last_t;
        try {
            rtp_seq = 0;
            old_rtp_seq = 0;
            // -1 means no point is playing, which turns off the idle flush below and lets any
            // point raise a voice request.
            last_j = -1;
            last_t = System.currentTimeMillis();
            do {

                // drain the socket until the first receive timeout
                try {
                    // This loop ends only through SocketTimeoutException, so the socket needs a
                    // receive timeout; packets queued before voice mode are never played.
                    do {
                        socks.getVoiceStreamSocket().receive(socks.getVoiceStreamPacket());
                    } while (true);
                } catch (SocketTimeoutException err) {
                    while (cgraph.isVoiceMode()) {
                        try {
                            // After 500 ms with no audio from the playing point, queued sound is
                            // flushed and MP3 decoding restarts from a fresh frame sync.
                            if (last_j >= 0 && System.currentTimeMillis() - last_t > 500) {
            	    	        forms.getSourceDataLine().flush();
            	    	        last_j = -1;
            	    	        mp3Flag = false;
                                ringInputStreamMp3.drop();
            	    	    }
                            socks.getVoiceStreamSocket().receive(socks.getVoiceStreamPacket());
                            int udp_len = socks.getVoiceStreamPacket().getLength();
                            // Empty datagrams and this host's own packets are ignored.
                            if (udp_len > 0 && !socks.getVoiceStreamPacket().getAddress().equals(misc.getMyIp())) {
                                j = pars.getPointByIP(socks.getVoiceStreamPacket().getAddress());
                                if (j >= 0) {
                                    // Only active, non-busy points are played; any other known
                                    // point is treated as a voice request instead.
                                    if (pars.getPointsParam(j).isActive() && !pars.getPointsParam(j).isBusy()) {
                                        // play own stream
                                        last_j = j;
                                        last_t = System.currentTimeMillis();
                        	            udp_data = socks.getVoiceStreamPacket().getData();
                                        // First byte 0x80 marks RTP version 2 with no padding,
                                        // extension or CSRC list; any other first byte is treated
                                        // as a bare audio payload.
                                        if (udp_data[0] == -128) {
                                            // RTP 2 rx voice buffer
                                            int rtp_hdr_len = recs.getRtpHdrLen() + (recs.getDefaultPCMAudioFormat() == 'M' ? 4 : 0); // MP3: and the 4-byte MPEG audio header that CaptureThread writes
                                            // A packet shorter than the header carries no audio
                                            // and is skipped.
                                            if (udp_len < rtp_hdr_len) {
                                                continue;
                                            }
                                            // The sequence number is read as a signed 16-bit value
                                            // from bytes 2 and 3.
                                            rtp_seq = (ByteBuffer.wrap(udp_data, 2, 2)).getShort();
                                            if (old_rtp_seq == 0) {
                                                // On the first packet old is set to seq - 1, so
                                                // lost_rtp is 1 and the payload plays once.
                                                old_rtp_seq = rtp_seq - 1;
                                            }
                                            // Example: old 32767 and seq -32768 differ by -65535,
                                            // and the cast back to short gives 1.
                                            int lost_rtp = (short) (rtp_seq - old_rtp_seq); // the 16-bit sequence wraps
                                            int rtp_len = udp_len - rtp_hdr_len;
                                            rtp_data = new byte[rtp_len];
                                            (ByteBuffer.wrap(rtp_data)).put(udp_data, rtp_hdr_len, rtp_len);
                                            // The payload is written lost_rtp times, so a gap of 3
                                            // replays it three times; a difference of zero or less
                                            // (duplicate or late packet), or of 10 or more, plays
                                            // nothing.
                                            if (lost_rtp < 10) { 
                                                for (i = 0; i < lost_rtp; i++) {
                                                   if (recs.getDefaultPCMAudioFormat() == 'P' || recs.getDefaultPCMAudioFormat() == 'F') {
                                                        voiceOut(j, rtp_data, rtp_len);
                                                    }
                                                    else {
                                                        cnt = xLAW2PCM(recs.getDefaultPCMAudioFormat(), rtp_data, rtp_len);
                                                        if (cnt > 0) voiceOut(j, tmpbuf, cnt);
                                                    }
                                                } 
                                            }
                                            // Updated even when nothing was played, so a large
                                            // jump does not repeat on the next packet.
                                            old_rtp_seq = rtp_seq;
                                        }
                                        else {
                                            // UDP 2 rx voice buffer
                                            if (recs.getDefaultPCMAudioFormat() == 'P' || recs.getDefaultPCMAudioFormat() == 'F') {
                                                voiceOut(j, udp_data, udp_len);
                                            }
                                            else {
                                                cnt = xLAW2PCM(recs.getDefaultPCMAudioFormat(), udp_data, udp_len);
                                                if (cnt > 0) voiceOut(j, tmpbuf, cnt);                                    
                                            }
                                        }
                                    }
                                    else {
                                        // A request is raised only when no flash is pending and
                                        // the sender is not the point that was just playing.
                                        if (recs.getVoiceFlash() == 0 && j != last_j) {
                                            recs.setVoiceCurrentPoint(j);
                                            recs.setVoiceFlash(2);
                                            logger.visualizeLog(true, 0, "VOICE request from [" + pars.getPointsParam(j).getName() + "]");
                                            pars.getPointsParam(j).setVoiced(true);
                                            pars.getPointsParam(j).setLastClick(System.currentTimeMillis());
                                            cgraph.setRedraw(true);
                                        }
                                    }
                                }
                            }
                        } catch (SocketTimeoutException e) {
                        } catch (Exception err1) {
                            // Other receive or decode errors are logged and the loop keeps going.
                            logger.visualizeLog(false, nECOMM, "UDP/RTP VOICE receiving err: " + err1);
                        }
                    } 
                    // Voice mode ended: the line is closed and cleared, so later playback needs a
                    // new source data line.
                    forms.getSourceDataLine().flush();
                    forms.getSourceDataLine().stop();
                    forms.getSourceDataLine().close();
                    forms.setSourceDataLine(null);
                    mp3Flag = false;
                    ringInputStreamMp3.drop();
                    // Leaves the outer loop and ends the thread.
                    break;
                } catch (Exception err) {
                    // A non-timeout error while draining restarts the drain.
                    logger.visualizeLog(false, nECOMM, "UDP/RTP VOICE drain err: " + err);
                }
                
            } while (true);
        } catch (Exception e) {
            // Logged to the view only while still in voice mode; the stack trace always goes to
            // stdout.
            if (cgraph.isVoiceMode()) logger.visualizeLog(false, nEAudio, "play thread: " + e);
            e.printStackTrace(System.out);
        }
    }
    
    /**
     * Returns the number of decoded bytes in tmpbuf, 0 after an error, or a negative count at the
     * end of the MP3 stream; the caller plays only counts above zero.
     */
    private int xLAW2PCM(char prt, byte[] data, int len) {
    int q, sz = 0;

        if (prt == 'M') {
            try {
                // feed mp3 track header
                if (ringInputStreamMp3.available() == 0) {
                    // An empty ring must start on a frame sync, so bytes before the first sync are
                    // dropped, and a packet without a sync is discarded.
                    q = startMP3Header(data, len);
                    if (q >= 0) {
                        ringInputStreamMp3.write(data, q, len - q);
                    }
                }
                else ringInputStreamMp3.write(data, 0, len);
                
                // Raw MP3 bytes go to the record file only when real-talk recording is off.
                if (! recs.isRealTalk() && cgraph.isRecordMode() && recs.getRecordFile() != null) {
                    recs.getRecordFileData().write(data, 0, len);
                }

                // start mp3 decoding
                if (!mp3Flag) {
                    // Decoding starts only once enough bytes are buffered: 16000 Hz gives 2 * 320
                    // = 640 bytes.
                    if (ringInputStreamMp3.available() > (int) (forms.getRate() / 8000.0F) * 320) {
                        audioInputStream = AudioSystem.getAudioInputStream(ringInputStreamMp3);
                        // Converts to the PCM signed format; AudioSystem must find a provider that
                        // can read the ring's data.
                        audioInputStream = AudioSystem.getAudioInputStream(forms.getPCMSIGNEDAudioFormat(), audioInputStream);
                        mp3Flag = true;
                    }
                }

                if (mp3Flag) {
                    // mp3 stream decoding
                    sz = audioInputStream.read(tmpbuf);
                }
                
            } catch (Exception e) {
                logger.visualizeLog(false, nEAudio, "mp3->pcm error: " + e);
                // Any failure discards the decoder and the buffered bytes, and the next packet
                // resyncs.
                mp3Flag = false;
                ringInputStreamMp3.drop();
                sz = 0;
            }
            
            // A read of -1 means the decoder hit the end of the ring, so the next call builds a
            // new decoder over it.
            if (mp3Flag && sz < 0) {
                // reinit stream
                logger.visualizeLog(false, 0, "restream mp3->pcm");
                mp3Flag = false;
            }
        }
        else {
            // 'A' selects A-law; every other format code reaches here as mu-law.
            audioFormat = forms.getULAWAudioFormat();
            if (prt=='A') audioFormat = forms.getALAWAudioFormat();

            // Each packet is converted on its own; a single read fills at most tmpbuf.length
            // bytes.
            audioInputStream = new AudioInputStream(new ByteArrayInputStream(data),audioFormat,len);
            audioInputStream = AudioSystem.getAudioInputStream(forms.getPCMSIGNEDAudioFormat(), audioInputStream);
            try {
                sz = audioInputStream.read(tmpbuf);
            } catch (Exception e) {
                sz = 0;            
            }
        }
        return sz;
    }
    
    // finds the first mp3 frame sync (0xFF followed by three set high bits)
    private int startMP3Header(byte[] data, int len){
        // Stops one byte early so data[i + 1] stays within len; {0x12, 0xFF, 0xFB} returns 1.
        for (int i = 0; i < len - 1; i++) {
            if (data[i] == -1 && (data[i + 1] & 0xE0) == 0xE0) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Writes one chunk to the line, and first, when the recorded point is j and real-talk
     * recording is on for a non-MP3 format, appends it to the circular record buffer.
     */
    private void voiceOut(int j, byte[] tbuf, int cnt) {
    int sz, old_z, gap;
    
        // dump & play your own stream if recorded (and == recorded point)
        if (CaptureThread.recorderIndex.recordCurrentPoint == j && recs.getDefaultPCMAudioFormat() != 'M' && recs.isRealTalk() && cgraph.isRecordMode() && recs.getRecordFile() != null) {
            old_z = CaptureThread.recorderIndex.recordEnd;
            CaptureThread.recorderIndex.recordEnd += cnt;
            // The shared recordEnd is advanced before the copy; cnt must not exceed the buffer
            // length.
            if (CaptureThread.recorderIndex.recordEnd < recs.getRecordData().length) {
                (ByteBuffer.wrap(recs.getRecordData(), old_z, cnt)).put(ByteBuffer.wrap(tbuf, 0, cnt));
            }
            else {
                // Wrap example: length 1000, old end 900, cnt 200 gives end 100 and gap 100, so
                // 100 bytes go to 900..999 and 100 to 0..99.
                CaptureThread.recorderIndex.recordEnd -= recs.getRecordData().length;
                gap = cnt - CaptureThread.recorderIndex.recordEnd;
                (ByteBuffer.wrap(recs.getRecordData(), old_z, gap)).put(ByteBuffer.wrap(tbuf, 0, gap));
                (ByteBuffer.wrap(recs.getRecordData(), 0, CaptureThread.recorderIndex.recordEnd)).put(ByteBuffer.wrap(tbuf, gap, CaptureThread.recorderIndex.recordEnd));
            }
        }
           
        // Bytes still queued in the line, not free space.
        sz = bufferSize - forms.getSourceDataLine().available();
        // Above 90% full the chunk is dropped to keep latency bounded.
        if (sz > maxBufferSize) {
            return;
        }
        // Below 10% full the chunk is written twice, adding a chunk of cushion against underrun.
        if (sz < minBufferSize) {
            // prefill buffer
            forms.getSourceDataLine().write(tbuf, 0, cnt);
            System.out.println("ICgraph.PlayThread.voice_out() underflow writing");
        }
        forms.getSourceDataLine().write(tbuf, 0, cnt);
        System.out.println("ICgraph.PlayThread.voice_out() regular writing");
    }
    
}
