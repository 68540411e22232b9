/*
 * Stand-in for an intercom unit (a point, or the paging unit) for machines without one: a plain UDP
 * program that a user starts beside the console, bound to its own loopback address so that the
 * console tells the units apart by IP. It follows the byte layouts that tellevik.Sockets documents.
 *
 *   java stubs/java/stubs/Unit.java ADDRESS ID CONSOLE [COMMAND VOICE CONTROL AUDIO [RING STATUS CONSOLE_VOICE]]
 *
 * ADDRESS: its own 127.0.0.x; ID: its unit ID; CONSOLE: the console's address. Its own ports: COMMAND
 * (12301), VOICE (3030), paging CONTROL (5556) and AUDIO (5555); the console's: RING (3040), STATUS (5557),
 * CONSOLE_VOICE (3030). It prints what comes to its ports, answers DISCOVER (c=65535) with a BARP status
 * message, and reads typed lines: ring, bring, reply TEXT, voice FILE.wav [FORMAT PROTOCOL], quit.
 * Voice goes in the console's audio format and protocol, as its IC line writes them (e.g. M16000 R);
 * without them as P at the file's rate over UDP. M over RTP has the 4 zero bytes of the MPEG audio
 * header (RFC 2250) before each frame, as the console's own voice. It needs the console's classes and,
 * for M, the stubs' MP3 encoder on its class path.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import tellevik.AudioFormats;

public class Unit {

    private final int id;
    private final InetAddress console;
    private final int ringPort;
    private final int statusPort;
    private final int consoleVoicePort;
    private final DatagramSocket command;
    private final DatagramSocket voice;
    private short sequence;
    private int timestamp;

    Unit(String[] a) throws Exception {
        InetAddress own = InetAddress.getByName(a[0]);
        id = Integer.parseInt(a[1]);
        console = InetAddress.getByName(a[2]);
        ringPort = port(a, 7, 3040);
        statusPort = port(a, 8, 5557);
        consoleVoicePort = port(a, 9, 3030);
        command = open(own, port(a, 3, 12301));
        voice = open(own, port(a, 4, 3030));
        listen("command", command);
        listen("voice", voice);
        listen("control", open(own, port(a, 5, 5556)));
        listen("audio", open(own, port(a, 6, 5555)));
        System.out.println("unit " + id + " at " + own.getHostAddress() + ", console " + console.getHostAddress());
    }

    // at its own address, beside a console of this host that takes the same port on all addresses
    private static DatagramSocket open(InetAddress own, int port) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(own, port));
        return socket;
    }

    private static int port(String[] a, int i, int standard) {
        return a.length > i ? Integer.parseInt(a[i]) : standard;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: Unit ADDRESS ID CONSOLE [COMMAND VOICE CONTROL AUDIO [RING STATUS CONSOLE_VOICE]]");
            return;
        }
        Unit unit = new Unit(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("quit"); line = in.readLine()) {
            try {
                unit.typed(line.trim());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        System.exit(0);
    }

    private void typed(String line) throws Exception {
        if (line.equals("ring")) {
            send(command, "RING".getBytes(StandardCharsets.ISO_8859_1), ringPort);
        } else if (line.equals("bring")) {
            send(command, barp(0x81, ""), statusPort);
        } else if (line.startsWith("reply ")) {
            send(command, barp(0, line.substring(6)), statusPort);
        } else if (line.startsWith("voice ")) {
            streamVoice(line.trim().split("\\s+"));
        } else if (!line.isEmpty()) {
            System.out.println("commands: ring, bring, reply TEXT, voice FILE.wav [FORMAT PROTOCOL], quit");
        }
    }

    // a BARP status message: type at 5, this unit's ID at 22, the reply text from 40, ended by 0
    private byte[] barp(int type, String reply) {
        byte[] text = reply.getBytes(StandardCharsets.ISO_8859_1);
        ByteBuffer b = ByteBuffer.allocate(41 + text.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("BAR".getBytes(StandardCharsets.ISO_8859_1)).put(5, (byte) type).putShort(22, (short) id);
        b.position(40);
        b.put(text);
        return b.array();
    }

    private void send(DatagramSocket s, byte[] data, int port) throws Exception {
        s.send(new DatagramPacket(data, data.length, console, port));
        System.out.println("sent " + data.length + " bytes to " + console.getHostAddress() + ":" + port);
    }

    // the file in the console's format, 20 ms or one MP3 frame a datagram at real-time pace, RTP with protocol R
    private void streamVoice(String[] words) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream(new File(words[1]));
        float seconds = in.getFrameLength() / in.getFormat().getFrameRate();
        char format = words.length > 2 ? words[2].charAt(0) : 'P';
        AudioFormats forms = new AudioFormats();
        forms.setRate(words.length > 2 ? Float.parseFloat(words[2].substring(1)) : in.getFormat().getSampleRate());
        forms.init();
        forms.decidePayload(format);
        in = AudioSystem.getAudioInputStream(format == 'F' ? forms.getFalsePCMSIGNEDAudioFormat() : forms.getPCMSIGNEDAudioFormat(), in);
        if (format == 'U' || format == 'A' || format == 'M') {
            in = AudioSystem.getAudioInputStream(format == 'U' ? forms.getULAWAudioFormat()
                    : format == 'A' ? forms.getALAWAudioFormat() : forms.getMP3AudioFormat(), in);
        }
        byte[] data = in.readAllBytes();
        List<byte[]> chunks = new ArrayList<>();
        for (int i = 0, n; i < data.length; i += n) {
            n = format == 'M' ? Mp3Encoder.frameLength(data, i) : (int) forms.getRate() / 50 * in.getFormat().getFrameSize();
            chunks.add(Arrays.copyOfRange(data, i, Math.min(i + n, data.length)));
        }
        boolean rtp = words.length > 3 && words[3].equals("R");
        byte[] mpeg = new byte[format == 'M' ? 4 : 0]; // over RTP, as the console sends M: RFC 2250's MPEG audio header, all zero
        long next = System.currentTimeMillis();
        for (byte[] chunk : chunks) {
            if (rtp) {
                chunk = ByteBuffer.allocate(12 + mpeg.length + chunk.length).put((byte) 0x80).put(forms.getPayload()).putShort(++sequence)
                        .putInt(timestamp += (int) (forms.getRate() * seconds / chunks.size())).putInt(id).put(mpeg).put(chunk).array();
            }
            voice.send(new DatagramPacket(chunk, chunk.length, console, consoleVoicePort));
            next += (long) (1000 * seconds / chunks.size());
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
        System.out.println("voice: sent " + chunks.size() + " datagrams of " + words[1] + " as " + in.getFormat() + (rtp ? " over RTP" : ""));
    }

    private void listen(String name, DatagramSocket s) {
        Thread t = new Thread(() -> {
            DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
            while (true) {
                try {
                    s.receive(p);
                    byte[] d = java.util.Arrays.copyOf(p.getData(), p.getLength());
                    System.out.println(name + " from " + p.getAddress().getHostAddress() + ": " + describe(name, d));
                    if (name.equals("command") && new String(d, StandardCharsets.ISO_8859_1).startsWith("c=65535")) {
                        send(command, barp(0, ""), statusPort); // DISCOVER reply
                    }
                } catch (Exception e) {
                    System.out.println(name + ": " + e);
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static String describe(String port, byte[] d) {
        ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
        if (d.length >= 168 && new String(d, 0, 3, StandardCharsets.ISO_8859_1).equals("BAR")) {
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < 128 * 8; i++) {
                if ((d[40 + i / 8] & (0x80 >> (i % 8))) != 0) {
                    ids.append(' ').append(i + 1);
                }
            }
            return "BARP command " + d[5] + " from ID " + b.getShort(22) + " to ID " + b.getShort(24) + ", audio port "
                    + (b.getShort(26) & 0xFFFF) + ", payload " + d[28] + ", bitmap IDs:" + ids;
        }
        if (port.equals("command")) {
            return "\"" + new String(d, StandardCharsets.ISO_8859_1) + "\"";
        }
        if (d.length >= 12 && (d[0] & 0xC0) == 0x80) {
            b.order(ByteOrder.BIG_ENDIAN);
            return d.length + " bytes, RTP payload type " + (d[1] & 0x7F) + (d[1] < 0 ? " (marker)" : "")
                    + ", sequence " + (b.getShort(2) & 0xFFFF) + ", timestamp " + b.getInt(4);
        }
        return d.length + " bytes";
    }
}
