/*
 * Opens the console's UDP sockets, takes in and parses what arrives on them, and sends commands,
 * operator messages, BARP commands and audio out of them. uDPConnect must run first, because it
 * creates every packet object the other methods use; uDPDisconnect closes the sockets again.
 * getUDPMessage and getPageMessage each take at most one datagram per call and wait at most 10 ms
 * for it. They hand what they find to the ICgraph and to the point and message tables of
 * Parameters. All sends reuse two packet objects, one for commands and one for audio, which each
 * method fills and then sends.
 */
package tellevik;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * All UDP traffic of the console:
 * - ring port: RING requests of the units, commands to the units and the operator messages
 *   (<STATE>, <RING+>, <TALK+>, <TALK->, each followed by one point byte) between consoles;
 * - voice port: voice to and from the points (UDP or RTP);
 * - paging socket (status port of the PG element): page audio, BARP commands to the paging unit
 *   and BARP status messages of the units (their replies to DISCOVER among them).
 *
 * BARP packets, byte offsets (short values little-endian):
 *   0-2    "BAR"
 *   5      type: the command code in a command of the console;
 *          0x81 RING request, 0x82 command executed, any other a status, in a message of a unit
 *   22-23  the sender's unit ID (for the console: the ID of its own operator point, or 0)
 *   24-25  receiver's unit ID (commands; 0 = the units of the bitmap)
 *   26-27  audio port the receiver takes the audio from (commands)
 *   28     RTP payload type of the audio (commands)
 *   34     the executed command code (0x82 messages)
 *   40-    commands: 128 bytes of bitmap of the points' IDs (bit 7 of byte 0 = ID 1);
 *          messages of a unit: its reply text, ended by one more byte (0)
 */
public class Sockets {

    /**
     * Offset of the bitmap in a command and of the reply text in a unit's message; a command is
     * always this plus 128 bytes, 168 in all.
     */
    private static final int BARP_TEXT = 40;

    private Logger logger;
    private ICgraph cgraph;
    private Parameters pars;
    private Misc misc;
    /**
     * Log code passed with every error line of this class; ordinary log lines pass 0.
     */
    private int nECOMM = Logger.is("ERRCOMM");

    /**
     * Default ports, changed by the setters; the sockets take the values current at uDPConnect.
     */
    private int ringPort = 3040;
    private int lclPort = 3030;
    private char defaultUDPProtocol = 'R';
    /**
     * Size of each receive buffer; DatagramSocket.receive cuts a longer datagram to this many
     * bytes.
     */
    private int uDPSize = 2000;

    /**
     * The sockets stay null until uDPConnect opens them, after a failed open, and again after
     * uDPDisconnect.
     */
    private DatagramSocket doorRingSocket = null;
    private DatagramPacket doorRingPacket = null;
    /**
     * At most one of these two is set: the multicast one when the paging address is a multicast
     * group, else the broadcast one.
     */
    private MulticastSocket barpPageMulticastSocket = null;
    private DatagramSocket barpPageBroadcastSocket = null;
    private DatagramPacket barpPageStatusMessagesPacket = null;
    private DatagramSocket voiceStreamSocket = null;
    private DatagramPacket voiceStreamPacket = null;
    /**
     * Shared by commandMessageSend, commandOperatorSend and sendBARPCommand; each send replaces
     * its data, length, address and port.
     */
    private DatagramPacket annucicomSendingCommandPacket = null;
    /**
     * Holds the audio to send; setAnnucicomSendingAudioPacketData or addHeader sets its data, then
     * sendVoice or sendPageAudio sends it.
     */
    private DatagramPacket annucicomSendingAudioPacket = null;

    public Sockets(Logger logger, ICgraph cgraph, Parameters pars, Misc misc) {
        this.logger = logger;
        this.cgraph = cgraph;
        this.pars = pars;
        this.misc = misc;
    }

    /**
     * Each socket is opened in its own try, so a port that is taken or not allowed only logs an
     * error and leaves that field null, while the others still open. Without a paging parameter
     * (page null) no paging socket is made, and getPageMessage then always returns false.
     */
    public void uDPConnect(Tbttn page) {
        doorRingPacket = new DatagramPacket(new byte[uDPSize], uDPSize);
        barpPageStatusMessagesPacket = new DatagramPacket(new byte[uDPSize], uDPSize);
        voiceStreamPacket = new DatagramPacket(new byte[uDPSize], uDPSize);
        annucicomSendingCommandPacket = new DatagramPacket(new byte[uDPSize], uDPSize);
        annucicomSendingAudioPacket = new DatagramPacket(new byte[uDPSize], uDPSize);
        try {
            doorRingSocket = open(ringPort);
        } catch (Exception err) {
            logger.visualizeLog(false, nECOMM, "UDP ring port " + ringPort + " is not opened: " + err);
        }
        try {
            voiceStreamSocket = open(lclPort);
        } catch (Exception err) {
            logger.visualizeLog(false, nECOMM, "UDP voice port " + lclPort + " is not opened: " + err);
        }
        if (page == null) {
            return;
        }
        try {
            // A multicast group address gives a MulticastSocket joined to that group; a unicast or
            // broadcast address gives a plain socket on the same local port.
            if (page.getIP().isMulticastAddress()) {
                // MulticastSocket(int) sets SO_REUSEADDR before it binds, as open does for the
                // plain sockets.
                barpPageMulticastSocket = new MulticastSocket(page.getStatusReceivingLocalPort());
                barpPageMulticastSocket.setSoTimeout(10);
                barpPageMulticastSocket.joinGroup(page.getIP());
                logger.visualizeLog(false, 0, "created multicast socket for paging...");
            } else {
                barpPageBroadcastSocket = open(page.getStatusReceivingLocalPort());
                logger.visualizeLog(false, 0, "created broadcast socket for paging...");
            }
        } catch (Exception err) {
            logger.visualizeLog(false, nECOMM, "UDP paging port " + page.getStatusReceivingLocalPort() + " is not opened: " + err);
        }
    }

    // on every address of this host; the units and other consoles of one host, each at its own address, may take the port too
    private static DatagramSocket open(int port) throws IOException {
        // Created unbound so that SO_REUSEADDR can be set before bind; set after the bind, it
        // would not let other sockets share the port.
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        // A 10 ms timeout makes receive end with SocketTimeoutException, which the receive methods
        // read as no datagram.
        socket.setSoTimeout(10);
        return socket;
    }

    /**
     * page must be the same one given to uDPConnect, and it must not be null while a multicast
     * socket is open, because leaveGroup needs its group address.
     */
    public void uDPDisconnect(Tbttn page) {
        try {
            if (doorRingSocket != null) {
                doorRingSocket.close();
                doorRingSocket = null;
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
                barpPageMulticastSocket.leaveGroup(page.getIP());
                barpPageMulticastSocket.close();
                barpPageMulticastSocket = null;
            }
        } catch (Exception err) {
            logger.visualizeLog(false, nECOMM, "UDP disconnect err: " + err);
        }
    }

    /** One datagram of the ring port; false when there was none. */
    public boolean getUDPMessage(InetAddress myIp, int myOwnOperatorPoint, char delimiter) {
        // true only means a datagram was taken off the socket, even if it was then dropped, so
        // polling again may find another. With a null socket (port never opened, or already
        // closed) receive fails, and that case returns false without a log line.
        try {
            doorRingSocket.receive(doorRingPacket);
        } catch (SocketTimeoutException err) {
            return false;
        } catch (Exception err) {
            if (doorRingSocket != null) {
                logger.visualizeLog(false, nECOMM, "UDP RING receiving err: " + err);
            }
            return false;
        }
        InetAddress ia = doorRingPacket.getAddress();
        // Drops datagrams whose sender is this console's own address, such as its own sends that
        // come back on the ring port.
        if (ia.equals(myIp)) {
            return true; // own datagram
        }
        // The sender is known only by its address; a datagram from an address that belongs to no
        // point is logged and dropped.
        int j = pars.getPointByIP(ia);
        if (j < 0) {
            logger.visualizeLog(true, nECOMM, "UDP message from an unknown unit [" + ia.getHostAddress() + "]");
            return true;
        }
        byte[] data = doorRingPacket.getData();
        int len = doorRingPacket.getLength();
        String text = new String(data, 0, len, StandardCharsets.ISO_8859_1);
        // From an operator point the datagram is an operator message whose last byte is a point
        // index, read unsigned by & 0xFF (byte 0xC8 gives 200, not -56). Example: "<TALK+>" plus
        // byte 3 gives len 8 and point 3, and marks point 3 busy. From any other point, the whole
        // datagram, whatever it holds, is a RING request of that point; an empty datagram from an
        // operator point fails len > 0 and also counts as its RING request.
        if (pars.getPointsParam(j).isOperatorPoint() && len > 0) {
            int point = data[len - 1] & 0xFF;
            logger.visualizeLog(true, 0, "operator command {" + text.substring(0, len - 1) + "[" + point + "]} from [" + pars.getPointsParam(j).getName() + "]");
            // <STATE> makes the ICgraph send its state to the asking console j and ignores the
            // point byte. The other messages need a point index below the number of points, so a
            // larger index is ignored.
            if (text.startsWith("<STATE>")) {
                cgraph.sendState(j);
            } else if (point < pars.getPointSize()) {
                if (text.startsWith("<RING+>")) {
                    cgraph.ringAction(point);
                } else if (text.startsWith("<TALK+>")) {
                    pars.getPointsParam(point).setBusy(true);
                } else if (text.startsWith("<TALK->")) {
                    pars.getPointsParam(point).setBusy(false);
                }
            }
        } else {
            logger.visualizeLog(true, 0, "UDP RING request from [" + pars.getPointsParam(j).getName() + "]");
            cgraph.ringAction(j);
        }
        // Set only when a datagram from a known point was handled; own and unknown datagrams
        // return before this line.
        cgraph.setRedraw(true);
        return true;
    }

    /** One BARP status message of the paging socket; false when there was none. */
    public boolean getPageMessage(int myPoint, InetAddress myIp) {
        // Reads from whichever paging socket uDPConnect opened; with neither, it returns false at
        // once.
        try {
            if (barpPageMulticastSocket != null) {
                barpPageMulticastSocket.receive(barpPageStatusMessagesPacket);
            } else if (barpPageBroadcastSocket != null) {
                barpPageBroadcastSocket.receive(barpPageStatusMessagesPacket);
            } else {
                return false;
            }
        } catch (SocketTimeoutException err) {
            return false;
        } catch (Exception err) {
            logger.visualizeLog(false, nECOMM, "UDP BARP receiving err: " + err);
            return false;
        }
        InetAddress ia = barpPageStatusMessagesPacket.getAddress();
        int len = barpPageStatusMessagesPacket.getLength();
        byte[] state = barpPageStatusMessagesPacket.getData();
        if (ia.equals(myIp)) {
            return true; // own datagram
        }
        // A datagram that does not start with "BAR" is logged and dropped.
        if (!new String(state, 0, 3, StandardCharsets.ISO_8859_1).equals("BAR")) {
            logger.visualizeLog(true, nECOMM, "gotten a wrong message on to BARP status port from [" + ia.getHostAddress() + "].");
            return true;
        }
        // Sender's unit ID from bytes 22-23, little-endian: bytes 0x05 0x01 give 261.
        int id = ByteBuffer.wrap(state).order(ByteOrder.LITTLE_ENDIAN).getShort(22);
        int pj = pars.getPointByID(id);
        // A point that has this ID, is not this console's own point and has -2 as its first getIpJ
        // entry takes its first address from the sender of the message. The address, and
        // setDiscover(false), change only when the sender's address differs from the stored one,
        // but the reply time is set for every such message. Any other ID is only logged.
        if (pj > -1 && pj != myPoint && pars.getPointsParam(pj).getIpJ()[0] == -2) {
            if (!ia.equals(pars.getPointsParam(pj).getIp()[0])) {
                pars.getPointsParam(pj).setIp(ia, 0);
                pars.getPointsParam(pj).setDiscover(false);
                logger.visualizeLog(true, 0, "gotten BARP message from [" + id + "->" + ia.getHostAddress() + "]. Dynamic IP is resolved.");
            }
            pars.getPointsParam(pj).setLastDiscoverReply(System.currentTimeMillis());
        } else {
            logger.visualizeLog(true, 0, "alien remote BARP message from [" + ia.getHostAddress() + "]. Maybe need to set right ID for this remote unit.");
        }
        // The reply text runs from byte 40 up to the byte before the last, which is the closing 0:
        // len 45 gives 4 characters from bytes 40-43, and len 41 gives an empty string and no
        // label.
        String reply = len > BARP_TEXT ? new String(state, BARP_TEXT, len - BARP_TEXT - 1, StandardCharsets.ISO_8859_1) : "";
        if (reply.length() > 0) {
            cgraph.dynamicLabel(ia, reply);
        }
        // The RING and command checks below find the unit by its address, not by its ID.
        int j = pars.getPointByIP(ia);
        // The (byte) cast is needed because Java bytes are signed: 0x81 is stored as -127, so
        // comparing it with the int 0x81 would never match.
        if (state[5] == (byte) 0x81 && j >= 0) { // RING request
            logger.visualizeLog(true, 0, "local BARP RING request from [" + pars.getPointsParam(j).getName() + "]");
            cgraph.ringAction(j);
        }
        if (state[5] == (byte) 0x82 && j >= 0) { // COMMAND execution
            logger.visualizeLog(true, 0, "gotten BARP command {" + state[34] + "} from [" + pars.getPointsParam(j).getName() + "]");
        }
        cgraph.setRedraw(true);
        return true;
    }

    /**
     * Sends a command: m >= 0 to the sockets of message m; j == -1 to the active points;
     * j >= 0 to point j; j == -2 to the broadcast address. A local message ('>') runs its program.
     */
    public void commandMessageSend(String command, int m, int j, int port, InetAddress broadcast, long eventTime) {
        // A command starting with '>' is run on this host, whatever m and j are, and nothing is
        // sent.
        if (command.startsWith(">")) {
            runLocal(command.substring(1));
            return;
        }
        try {
            // One try covers all the sends, so an IOException on one ends the rest of the loop and
            // is logged once; a missing address does not throw (see sendCommand).
            byte[] data = command.getBytes(misc.getOsCharSet());
            // m is checked first, so with m >= 0 neither j nor the port argument counts; each item
            // of the message has its own address and port.
            if (m >= 0) {
                Msg msg = pars.getMessagesParam(m);
                for (int z = 0; z < msg.getItems(); z++) {
                    InetAddress ia = msg.getIp()[z];
                    if (ia == null) {
                        // An item without a fixed address takes the first address of the point
                        // named by its alias.
                        ia = pars.pointIP(pars.getPoint(msg.getAlias()[z]), 0);
                    }
                    sendCommand(data, command, ia, msg.getPort()[z]);
                }
                if (msg.getSendingPeriod() > 0) {
                    // The period is in seconds: a period of 30 sets the next send to eventTime +
                    // 30000 ms, and the 1000L keeps the product in long.
                    msg.setNextSendingTime(eventTime + msg.getSendingPeriod() * 1000L);
                }
            } else if (j == -1) {
                for (int a = 0; a < pars.getPointSize(); a++) {
                    if (pars.getPointsParam(a).isActive()) {
                        for (int z = 0; z < pars.getPointsParam(a).getItems(); z++) {
                            sendCommand(data, command, pars.pointIP(a, z), port);
                        }
                    }
                }
            } else if (j >= 0) {
                for (int z = 0; z < pars.getPointsParam(j).getItems(); z++) {
                    sendCommand(data, command, pars.pointIP(j, z), port);
                }
            } else if (j == -2) {
                sendCommand(data, command, broadcast, port);
            }
        } catch (Exception err) {
            logger.visualizeLog(false, nECOMM, "UDP command {" + command + "} err: " + err);
        }
    }

    /**
     * A null address only logs, so the loops of commandMessageSend go on with the next item. The
     * packet leaves from the ring socket, so the receiver sees the ring port as the source port.
     */
    private void sendCommand(byte[] data, String command, InetAddress ia, int port) throws IOException {
        if (ia == null) {
            logger.visualizeLog(false, nECOMM, "command {" + command + "} is not sent: IP is not resolved");
            return;
        }
        annucicomSendingCommandPacket.setData(data);
        annucicomSendingCommandPacket.setLength(data.length);
        annucicomSendingCommandPacket.setAddress(ia);
        annucicomSendingCommandPacket.setPort(port);
        doorRingSocket.send(annucicomSendingCommandPacket);
        logger.visualizeLog(false, 0, "sent command {" + command + "} to [" + ia.getHostAddress() + ":" + port + "]");
    }

    // a local message: <NAME> and <IP> stand for each active point
    private void runLocal(String line) {
        try {
            if (line.contains("<NAME>") || line.contains("<IP>")) {
                for (int a = 0; a < pars.getPointSize(); a++) {
                    InetAddress ia = pars.pointIP(a, 0);
                    if (pars.getPointsParam(a).isActive()) {
                        exec(line.replace("<NAME>", pars.getPointsParam(a).getName())
                                .replace("<IP>", ia == null ? "" : ia.getHostAddress()));
                    }
                }
            } else {
                exec(line);
            }
        } catch (Exception err) {
            logger.visualizeLog(false, Logger.is("ERRIO"), "local message {" + line + "} err: " + err);
        }
    }

    /**
     * The line is trimmed and split on runs of whitespace, and the first word is the program; no
     * shell reads it, so quotes, pipes and variables reach the program as they stand. The process
     * is started and not waited for.
     */
    private void exec(String line) throws IOException {
        logger.visualizeLog(false, 0, "runs local message {" + line + "}");
        new ProcessBuilder(line.trim().split("\\s+")).start();
    }

    /**
     * Sends cmd plus one point byte bj on the ring port to each address of each operator point
     * other than this console's own, or only to point inputj when inputj is not -1; the receiving
     * console parses it in getUDPMessage. ISO-8859-1 gives one byte per character, so the copy of
     * length cmd.length() + 1 leaves exactly the last byte free for bj. Each send has its own try,
     * so one failure does not stop the others.
     */
    public void commandOperatorSend(String cmd, byte bj, int inputj, int myOwnOperatorPoint) {
        byte[] data = Arrays.copyOf(cmd.getBytes(StandardCharsets.ISO_8859_1), cmd.length() + 1);
        data[cmd.length()] = bj;
        for (int j = 0; j < pars.getPointSize(); j++) {
            Point point = pars.getPointsParam(j);
            if (point.isOperatorPoint() && j != myOwnOperatorPoint && (inputj == -1 || inputj == j)) {
                for (int z = 0; z < point.getItems(); z++) {
                    try {
                        annucicomSendingCommandPacket.setData(data);
                        annucicomSendingCommandPacket.setLength(data.length);
                        annucicomSendingCommandPacket.setAddress(point.getIp()[z]);
                        annucicomSendingCommandPacket.setPort(ringPort);
                        doorRingSocket.send(annucicomSendingCommandPacket);
                        logger.visualizeLog(false, 0, "sent operator command {" + cmd + "[" + bj + "]} to ["
                                + point.getName() + "->" + point.getIp()[z].getHostAddress() + ":" + ringPort + "]");
                    } catch (Exception e) {
                        logger.visualizeLog(false, nECOMM, "UDP operator message: " + e);
                    }
                }
            }
        }
    }

    /**
     * Builds a 168-byte BARP command for the paging unit and sends it to the paging address and
     * its control port. The absolute puts do not move the position, which stays at 3 after "BAR"
     * until it is set to 40 for the bitmap; all bytes not written stay 0.
     */
    public void sendBARPCommand(int cmd, int rcvID, int audioPort, boolean bitmap, int myOwnOperatorPoint, AudioFormats formats) {
        Tbttn page = cgraph.getPageParameter();
        if (page == null) {
            return;
        }
        ByteBuffer b = ByteBuffer.allocate(BARP_TEXT + 128).order(ByteOrder.LITTLE_ENDIAN);
        b.put("BAR".getBytes(StandardCharsets.ISO_8859_1));
        b.put(5, (byte) cmd);
        // The sender ID is that of the own operator point, or 0 when there is none
        // (myOwnOperatorPoint < 0). The casts keep the low 16 bits: rcvID 5 gives bytes 0x05 0x00.
        b.putShort(22, (short) (myOwnOperatorPoint >= 0 ? pars.getPointsParam(myOwnOperatorPoint).getId() : 0));
        b.putShort(24, (short) rcvID);
        b.putShort(26, (short) audioPort);
        b.put(28, formats.getPayload());
        b.position(BARP_TEXT);
        // The bitmap must be at most 128 bytes. A longer one throws BufferOverflowException out of
        // this method, because this put is outside the try; a shorter one leaves the rest of the
        // bitmap 0.
        b.put(cgraph.pageBitmap(bitmap));
        try {
            annucicomSendingCommandPacket.setData(b.array());
            // The whole buffer, 168 bytes, is always sent.
            annucicomSendingCommandPacket.setLength(b.capacity());
            annucicomSendingCommandPacket.setAddress(page.getIP());
            annucicomSendingCommandPacket.setPort(page.getControlSendingPort());
            if (barpPageMulticastSocket != null) {
                barpPageMulticastSocket.send(annucicomSendingCommandPacket);
            } else {
                barpPageBroadcastSocket.send(annucicomSendingCommandPacket);
            }
            logger.visualizeLog(false, 0, "sent BARP command {" + cmd + "} for ID " + rcvID);
        } catch (Exception e) {
            logger.visualizeLog(false, nECOMM, "error with sending BARP command: " + e);
        }
    }

    /**
     * Sends the audio packet as last set; with no paging socket nothing is sent and nothing is
     * thrown.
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

    /**
     * Sent from the voice socket, so the source port is the voice port.
     */
    public void sendVoice(InetAddress ia, int port) throws IOException {
        annucicomSendingAudioPacket.setAddress(ia);
        annucicomSendingAudioPacket.setPort(port);
        voiceStreamSocket.send(annucicomSendingAudioPacket);
    }

    /**
     * The packet uses the given array itself, with offset 0, so the header methods below edit that
     * same array.
     */
    public void setAnnucicomSendingAudioPacketData(byte[] data, int length) {
        annucicomSendingAudioPacket.setData(data);
        annucicomSendingAudioPacket.setLength(length);
    }

    /**
     * Puts an RTP header before the first cnt bytes of the current audio data: the new array holds
     * rtpHdrLen header bytes, then the payload. Bytes 0-1 get rtp_hdr, bytes 2-3 rtp_seq and bytes
     * 4-7 counter, big-endian, and the rest of the header stays 0. For example, rtpHdrLen 12 and
     * cnt 160 give a 172-byte packet with bytes 8-11 zero. rtpHdrLen must be at least 8, or these
     * fields overwrite the start of the payload.
     */
    public void addHeader(short rtp_seq, int counter, short rtp_hdr, int cnt, int rtpHdrLen) {
        int rtp_len = cnt + rtpHdrLen;
        byte[] rtp_data = new byte[rtp_len];
        ByteBuffer.wrap(annucicomSendingAudioPacket.getData()).get(rtp_data, rtpHdrLen, cnt);
        ByteBuffer.wrap(rtp_data).putShort(0, rtp_hdr).putShort(2, rtp_seq).putInt(4, counter);
        setAnnucicomSendingAudioPacketData(rtp_data, rtp_len);
    }

    // sets the RTP marker bit of the packet being sent
    public void changeAnnuncicomHeader() {
        // The first short is read big-endian, so 0x0080 is the top bit of byte 1: a header of
        // 0x8000 becomes 0x8080. The current data array is edited in place.
        ByteBuffer buffer = ByteBuffer.wrap(annucicomSendingAudioPacket.getData());
        buffer.putShort(0, (short) (buffer.getShort(0) | 0x0080));
    }

    /**
     * Clears that bit again: 0x8080 becomes 0x8000.
     */
    public void changeAnnuncicomHeaderBack() {
        ByteBuffer buffer = ByteBuffer.wrap(annucicomSendingAudioPacket.getData());
        buffer.putShort(0, (short) (buffer.getShort(0) & ~0x0080));
    }

    /**
     * Null until uDPConnect has opened the voice port, and again after uDPDisconnect.
     */
    public DatagramSocket getVoiceStreamSocket() {
        return voiceStreamSocket;
    }

    /**
     * Receive buffer for the voice port; this class only creates it and never receives into it.
     * Null before uDPConnect.
     */
    public DatagramPacket getVoiceStreamPacket() {
        return voiceStreamPacket;
    }

    public int getRingPort() {
        return ringPort;
    }

    /**
     * Takes effect for receiving at the next uDPConnect, but at once as the destination port of
     * commandOperatorSend.
     */
    public void setRingPort(int ringPort) {
        this.ringPort = ringPort;
    }

    public int getLclPort() {
        return lclPort;
    }

    /**
     * Takes effect at the next uDPConnect.
     */
    public void setLclPort(int lclPort) {
        this.lclPort = lclPort;
    }

    public char getDefaultUDPProtocol() {
        return defaultUDPProtocol;
    }

    public void setDefaultUDPProtocol(char pr) {
        defaultUDPProtocol = pr;
    }
}
