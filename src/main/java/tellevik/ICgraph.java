package tellevik;

import tellevik.thread.AudioPlayer;
import tellevik.thread.CaptureThread;
import tellevik.thread.PlayThread;
import tellevik.ui.ICDialog;
import tellevik.ui.MBDialog;
import tellevik.ui.PBDialog;
import tellevik.ui.SCKDialog;
import tellevik.ui.TBDialog;

import java.awt.Color;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.UIManager;

/**
 * Main panel of the application: owns the main frame and runs the polling loop.
 */

public class ICgraph implements Runnable, LoggerInput {

    // defaults
    static private final boolean DEBUG = true; // console debug output

    static private final String sDefaultFont = null;

    /** Main window */
    private JFrame myFrame;

    private static final long serialVersionUID = 14L;
    private static final SimpleDateFormat sdfTIME = new SimpleDateFormat(
            "HH:mm:ss");
    private static final SimpleDateFormat sdfDATE = new SimpleDateFormat(
            "yy/MM/dd");
    private static final SimpleDateFormat sdfREC = new SimpleDateFormat(
            "yyyy_MM_dd_HH_mm_ss");

    private Msg PopUpMB = null;
    private boolean initMarker = true;

    AudioPlayer threadAudioPlayer = null;
    StaleListeners stl = new StaleListeners();

    private final State fakeState = new State("", "", false, false); // outer instance for the State subclasses
    private State voice = fakeState.new VoiceState();
    private State mute = fakeState.new MuteState();
    public State page = fakeState.new PageState();
    private State clear = fakeState.new ClearState();
    private State logstate = fakeState.new LogState();
    private State table = fakeState.new TableState();
    private State event = fakeState.new EventState();
    private State record = fakeState.new RecordState();
    private State play = fakeState.new PlayState();

    public Misc misc;

    private JInternalFrame test = null;

    private int testX = 0;
    private int testY = 0;
    private int testW = 0;
    private int testH = 0;

    private JPopupMenu popup = null;
    private JMenuItem menuItem = null;
    private JMenu submenu = null;

    private ICDialog icDialog = null;
    private TBDialog tbDialog = null;
    private MBDialog mbDialog = null;
    private PBDialog pbDialog = null;
    private SCKDialog sckDialog = null;
    private boolean dialogFlag = false;

    private int mX = 0;
    public int mY = 0;
    private int formW = 300;          //form width (pixels)
    private int formH = 300;          //form height (pixels)
    private int discoverTo = 60;
    private int cnt = discoverTo;

    public Parameters pars;
    private JScrollBar scrollbarSpeaker = null;
    private ScrollBarTbttn scrollbarParameters = null;

    private class ScrollBarTbttn extends Tbttn {
        public ScrollBarTbttn(Logger logger, Parameters pars, String st,
                              InetAddress myBroadcastIp, char globalDelimiter) {
            super(logger, pars, st, myBroadcastIp, globalDelimiter);
        }

        @Override
        public boolean isTransparent() {
            return false;
        }
    }
    boolean redraw = false;
    private boolean announcementMode = false;
    private int nClickedFBIdx = -1;; // currently clicked button
    private int currentAnnouncementPlayingButton = -1; // -1 when nothing is playing
    private int currentAnnouncementTimeout = -1;
    public AudioFormats audioFormats;
    public Records recs;
    private Image ico;
    private Image map = null;
    private Sockets sockets;
    private Logger logger;
    private String commandLineArgument;
    private int pg_cnt = 0;
    private int sV = 0;
    private volatile boolean restartRequested = false;
    private int nECOMM, nError, nEAudio, nEIO, nEParse;

    {
        nECOMM = Logger.is("ERRCOMM");
        nError = Logger.is("ERR");
        nEAudio = Logger.is("ERRAudio");
        nEIO = Logger.is("ERRAIO");
        nEParse = Logger.is("ERRParse");
    }

    /** Request a restart of the whole UI; it is performed by the polling loop in run() */
    private void requestRestart() {
        restartRequested = true;
    }

    public String miscGetConfigFile() {
        return misc.getConfigFile();
    }

    public TextArea GetLogstate() {
        return logstate.textArea;
    }

    public Parameters GetPars() {
        return pars;
    }

    public static void main(String[] args) {

        try {
            UIManager
                    .setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } catch (Throwable e1) {
            e1.printStackTrace(System.out);
        }

        String config = null;
        if (args.length > 0) {
            config = args[0];
        }

        final ICgraph frame = new ICgraph(
                "Tellevik graph Intercom ("
                        + Misc.getVersion() + ")", config);
        frame.myFrame.setVisible(true);

        frame.myFrame.addWindowListener(
                new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent ev) {
                        frame.logger.HideERRframe();
                        frame.close();
                    }
                });
        new Thread(frame).start();
        frame.startAudioPlayThread();
    }

    public Logger getLogger() {
        return logger;
    }

    public JFrame getMyFrame() {
        return myFrame;
    }

    public void startAudioPlayThread() {
        threadAudioPlayer = new AudioPlayer(
                logger, this, recs, audioFormats, misc);
        threadAudioPlayer.start();
    }

    private void startCaptureThread() {
        CaptureThread threadCapture = new CaptureThread(
                logger, this, pars, audioFormats, recs, sockets, misc);
        threadCapture.start();
    }

    private void startPlayThread() {
        PlayThread threadPlay = new PlayThread(logger, this, pars, recs,
                sockets, audioFormats, misc);
        threadPlay.start();
    }

    /**
     * Close application.
     */
    private void close() {
        misc.setDisconnectAll(true);
        audioFormats.close();
        System.out.println(sdfTIME.format(new Date())
                + " > ICgraph has finished. Thanks for using...");
        myFrame.dispose();
        System.exit(0);
    }

    /**
     * Close connections and so on, then invoke reinit()
     */
    private void restart() {
        recs.setDiscoverGlobalFlag(false);
        threadAudioPlayer.setClosedown(true);
        while (threadAudioPlayer.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (Exception err) {
                err.printStackTrace(System.out);
            }
        }
        if (dialogFlag) {
            if (icDialog != null) {
                icDialog.quitDialog();
                icDialog = null;
            }
            if (tbDialog != null) {
                tbDialog.quitDialog();
                tbDialog = null;
            }
            if (mbDialog != null) {
                mbDialog.quitDialog();
                mbDialog = null;
            }
            if (pbDialog != null) {
                pbDialog.quitDialog();
                pbDialog = null;
            }
            if (sckDialog != null) {
                sckDialog.quitDialog();
                sckDialog = null;
            }
        }
        // we must abort (Cancel) any state of the whole application before re-init, namely:
        if (voice.mode) {
            voice.buttonClick();
        }
        if (page.mode) {
            page.buttonClick();
        }
        if (clear.mode) {
            clear.buttonClick();
        }
        if (logstate.mode) {
            logstate.buttonClick();
        }
        if (record.mode) {
            record.buttonClick();
        }
        if (mute.mode) {
            mute.buttonClick();
        }
        if (event.mode) {
            event.buttonClick();
        }
        if (table.mode) {
            table.buttonClick();
        }
        if (play.mode) {
            play.buttonClick();
        }
        closeRecordFile();
        sockets.uDPDisconnect(page.param);
        // ----------- end of cancel block -------
        misc.setDisconnectAll(false); // VERY IMPORTANT TO DO BEFORE reinit()!
        logger.visualizeLog(false, 0, "ICgraph restarts...");
        myFrame.setVisible(false);
        reinit(commandLineArgument);
        myFrame.setVisible(true);
        // force redraw and start a new audio play thread:
        redraw = true;
        myFrame.repaint();
        startAudioPlayThread();
    }

    @Override
    public void run() { // No initialization is performed here!!!
        while (!misc.isDisconnectAll()) {
            try {
                regularRun();
                if (restartRequested) {
                    restartRequested = false;
                    restart();
                }
            } catch (Throwable e) {
                e.printStackTrace(System.out);
            }
        }
    }

    private void regularRun() {
        int j, e;
        Date ldt;
        int min_j;
        long min_delta;
        long delta;
        for (j = 0; j < pars.getFaultSize(); j++) { // log ERROR blinking
            if (logger.getErrorFlag()) {
                if (pars.getFaultButton(j).getBackground() == Color.RED) {
                    pars.getFaultButton(j).setBackground(Color.ORANGE);
                } else {
                    pars.getFaultButton(j).setBackground(Color.RED);
                }
            } else {
                pars.getFaultButton(j).setBackground(Color.ORANGE);
            }
        }
        for (j = 0; j < pars.getPointSize(); j++) {
            if (pars.getPointsParam(j) == null) {
                continue;
            }
            if (pars.getPointsParam(j).isRinged()) { //RING received
                if (System.currentTimeMillis() - pars.getPointsParam(j).getLastRing() < 6000) {
                    if (pars.getPointsButton(j).getBackground() != Color.MAGENTA) {
                        pars.getPointsButton(j).setBackground(Color.MAGENTA);
                        pars.getPointsButton(j).setContentAreaFilled(true);
                    } else if (pars.getPointsButton(j).getBackground() == Color.MAGENTA) {
                        showColor(j);
                    }
                } else {
                    redraw = true;
                }
            }
        }
        // sleep by OS:
        try {
            Thread.sleep(1000);
        } catch (Exception err) {
            err.printStackTrace(System.out);
        }
        misc.setEventTime(System.currentTimeMillis());
        // Sending DISCOVER packets
        if (recs.isDiscoverGlobalFlag() && discoverTo > 0) {
            if (cnt++ >= discoverTo) {
                cnt = 1;
                sockets.commandMessageSend("c=65535", -1, -2,
                        misc.getCommandPort(), misc.getMyBroadcastIp(),
                        misc.getEventTime());
            }
        }
        // Checking group points connection according to their IP[j]s
        if (recs.isDiscoverGlobalFlag() && discoverTo != 0) {
            long check_to = Math.abs(discoverTo) * 3000;
            for (j = 0; j < pars.getPointSize(); j++) {
                Point p = pars.getPointsParam(j);
                if (p.isDiscover()) {
                    continue;
                }
                if (p.getIpJ()[0] == -2) {
                    if (misc.getEventTime() - p.getLastDiscoverReply() > check_to) {
                        p.setIp(null, 0);
                        p.setDiscover(true);
                        redraw = true;
                        logger.visualizeLog(true, nECOMM, "lost remote DISCOVER reply from [" + p.getName() + "]. Dynamic IP is NOT resolved again.");
                        dynamicLabel(null, "the data source [" + p.getName() + "] is not available more.");

                    }
                    continue;
                }
                if (p.getIpJ()[0] < -1) {
                    continue;
                }
                p.setDiscover(false);
                for (int z = 0; z < p.getItems(); z++) {
                    if (p.getIpJ()[z] > -1 && pars.getPointsParam(p.getIpJ()[z]).getIp()[0] == null) {
                        p.setDiscover(true);
                    }
                }
                if (p.isDiscover()) {
                    logger.visualizeLog(true, nECOMM, "some dynamic IPs for group point [" + p.getName() + "] are NOT resolved by aliases again.");
                    redraw = true;
                }
            }
        }
        // sending PAGE bitmaps
        if (page.mode) {
            if (pg_cnt++ >= 4) {
                pg_cnt = 1;
                sockets.sendBARPCommand(
                        3,
                        0,
                        page.param.getAudioSendingPort(),
                        true,
                        misc.getMyOwnOperatorPoint(),
                        audioFormats);

            }
        }
        if (page.param != null) {
            while (sockets.getPageMessage(misc.getMyOwnOperatorPoint(),
                    misc.getMyIp())) {
            }
        }
        // sending scheduled messages
        for (int m = 0; m < pars.getMessagesSize(); m++) {
            if (pars.getMessagesParam(m).getSendingPeriod() > 0) {
                if (misc.getEventTime() > pars.getMessagesParam(m).getNextSendingTime()) {
                    sockets.commandMessageSend(
                            pars.getMessagesParam(m).getCommand(),
                            m,
                            -1,
                            misc.getCommandPort(),
                            misc.getMyBroadcastIp(),
                            misc.getEventTime());
                }
            }
        }
        // incoming UDP messages
        while (sockets.getUDPMessage(
                misc.getMyIp(),
                misc.getMyOwnOperatorPoint(),
                misc.getGlobalDelimiter())) {
        }

        if (scrollbarSpeaker != null) {
            if (misc.isSpeakerVolumeUpdate()) {
                misc.setSpeakerVolumeUpdate(false);
                logger.visualizeLog(false, 0, "changing a real VOLUME control: "
                        + misc.getSpeakerValue());
                sV = misc.getSpeakerValue();
                scrollbarSpeaker.setValue(sV);
                if (!scrollbarParameters.getComment().equals("")) {
                    scrollbarSpeaker.setToolTipText(scrollbarParameters.getComment()
                            + " " + misc.getSpeakerValue() + "%");
                }
            }
        }
        if (recs.getWAVFile().equals("")) {
            if (currentAnnouncementPlayingButton > -1) {
                // there was an announcement
                announcementStop(currentAnnouncementPlayingButton);
            }
        }

        if (redraw) {
            redraw = false;
            // SHOW COLORs
            for (j = 0; j < pars.getPointSize(); j++) {
                showColor(j);
            }

            // TABLE
            if (table.window != null) {
                for (j = 0; j < pars.getPointSize(); j++) {
                    table.window.replaceItem(pars.getPointsParam(j).getTableName()
                            + " > " + showState(j), j);
                    // select active points:
                    if (pars.getPointsParam(j).isActive()) {
                        table.window.select(j);
                    }
                }
            }

            // EVENT
            if (event.window != null) { // visible auto refresh
                try {
                    Thread.sleep(misc.getDoubleClickTime());
                } catch (Exception err) {
                    System.out.println(err.toString());
                }
                //  All click times, lastEvent = lastCLick if callActive was changed:
                for (j = 0; j < pars.getPointSize(); j++) {
                    Point p = pars.getPointsParam(j);
                    p.setLastEvent(p.getLastClick());
                    if (p.isBusy()) {
                        p.setLastClick(0);
                    } else if (!p.isActive()
                            && !p.isVoiced()
                            && !p.isTalk()
                            && !p.isRinged()
                            && !p.isForce()) {
                        p.setLastClick(0);
                    }
                }
                for (e = 0; e < misc.getEvents(); e++) {
                    event.window.replaceItem("", e); // clearing all
                }
                // fill the event window with the most recent clicks first
                for (e = 0; e < misc.getEvents(); e++) {
                    delta = 0;
                    min_delta = 1000000000; // ~ 11 days
                    min_j = -1;
                    for (j = 0; j < pars.getPointSize(); j++) {
                        Point p = pars.getPointsParam(j);
                        if (p.getLastClick() != 0) {
                            delta = misc.getEventTime() - p.getLastClick();
                            if (min_delta > delta) {
                                min_delta = delta;
                                min_j = j;
                            }
                        }
                    }
                    misc.getJe()[e] = min_j;
                    if (min_j == -1) {
                        break;
                    }
                    ldt = new Date(pars.getPointsParam(min_j).getLastClick());
                    event.window.replaceItem(sdfTIME.format(ldt) + " > "
                            + pars.getPointsParam(min_j).getTableName()
                            + " > " + showState(min_j), e);
                    // select active points:
                    if (pars.getPointsParam(min_j).isActive()) {
                        event.window.select(e);
                    }
                    pars.getPointsParam(min_j).setLastClick(0); // clear it
                }
                // recover all now:
                for (j = 0; j < pars.getPointSize(); j++) {
                    pars.getPointsParam(j).setLastClick(
                            pars.getPointsParam(j).getLastEvent());
                }
            }
        }

        // when dialog, make popping size and position changer
        if (dialogFlag) {
            // icDialog - ZERO dialog
            if (icDialog != null) {
                if (myFrame.getWidth() != formW) {
                    formW = myFrame.getWidth();
                    icDialog.getWf().setText(Integer.toString(formW));
                }
                if (myFrame.getHeight() != formH) {
                    formH = myFrame.getHeight();
                    icDialog.getHf().setText(Integer.toString(formH));
                }
            }
            // tbDialog - first dialog
            if (tbDialog != null) {
                getTest().setTitle(tbDialog.getNm().getText());
                if (getTest().getX() != testX) {
                    testX = getTest().getX();
                    tbDialog.getXf().setText(Integer.toString(testX));
                }
                if (getTest().getY() != testY) {
                    testY = getTest().getY();
                    tbDialog.getYf().setText(Integer.toString(testY));
                }
                if (getTest().getWidth() != testW) {
                    testW = getTest().getWidth();
                    tbDialog.getWf().setText(Integer.toString(testW));
                }
                if (getTest().getHeight() != testH) {
                    testH = getTest().getHeight();
                    tbDialog.getHf().setText(Integer.toString(testH));
                }
                getTest().repaint();
            }
            // mbDialog - Message Box dialog
            if (mbDialog != null) {
                getTest().setTitle(mbDialog.getNm().getText());
                if (getTest().getX() != testX) {
                    testX = getTest().getX();
                    mbDialog.getXf().setText(Integer.toString(testX));
                }
                if (getTest().getY() != testY) {
                    testY = getTest().getY();
                    mbDialog.getYf().setText(Integer.toString(testY));
                }
                if (getTest().getWidth() != testW) {
                    testW = getTest().getWidth();
                    mbDialog.getWf().setText(Integer.toString(testW));
                }
                if (getTest().getHeight() != testH) {
                    testH = getTest().getHeight();
                    mbDialog.getHf().setText(Integer.toString(testH));
                }
                getTest().repaint();
            }
            // pbDialog - Picture Box dialog
            if (pbDialog != null) {
                getTest().setTitle(pbDialog.getNm().getText());
                if (getTest().getX() != testX) {
                    testX = getTest().getX();
                    pbDialog.getXf().setText(Integer.toString(testX));
                }
                if (getTest().getY() != testY) {
                    testY = getTest().getY();
                    pbDialog.getYf().setText(Integer.toString(testY));
                }
                if (getTest().getWidth() != testW) {
                    testW = getTest().getWidth();
                    pbDialog.getWf().setText(Integer.toString(testW));
                }
                if (getTest().getHeight() != testH) {
                    testH = getTest().getHeight();
                    pbDialog.getHf().setText(Integer.toString(testH));
                }
                getTest().repaint();
            }
        }
    } // of regularRun()

    /**
     * Builds the page bitmap of the active, not busy points (one bit per point id);
     * all zero when bm is false.
     */
    byte[] pageBitmap(boolean bm) {
        byte[] bitmap = new byte[16 * 8];

        if (!bm) {
            return bitmap; // if false call
        } else {
            for (int j = 0; j < pars.getPointSize(); j++) {
                if (pars.getPointsParam(j).isActive()
                        && !pars.getPointsParam(j).isBusy()
                        && pars.getPointsParam(j).getId() > 0) {
                    int i = pars.getPointsParam(j).getId() - 1;
                    bitmap[i / 8] |= (1 << (7 - (i % 8)));
                }
            }
        }
        return bitmap;
    }

    boolean dynamicLabel(InetAddress ia, String reply) {
        boolean result = false;
        int i, j;
        if (ia != null) {
            if (pars.getPointByIP(ia) == -1) {
                logger.visualizeLog(true, 0, "dynamic reply or request from [" + ia.getHostAddress() + "->?] " + reply);
            } else {
                logger.visualizeLog(true, 0, "dynamic reply or request from [" + ia.getHostAddress() + "->" + pars.getPointsParam(pars.getPointByIP(ia)).getName() + "] " + reply);
            }
        } else {
            logger.visualizeLog(true, 0, "internal dynamic check: " + reply);
        }

        for (int l = 0; l < pars.getLabelsSize(); l++) {
            if (pars.getLabelsParam(l).isDynamicLabelFlag()) {
                InetAddress IP = null;
                if (pars.getLabelsParam(l).getIp() != null) {
                    IP = pars.getLabelsParam(l).getIp();
                } else {
                    if (!pars.getLabelsParam(l).getAlias().equals("")) {
                        IP = pars.pointIP(pars.getPoint(pars.getLabelsParam(l).getAlias()), 0);
                        if (IP == null) {
                            pars.getLabel(l).setText("");
                            continue;
                        }
                    }
                }
                if (IP == null || IP.equals(ia)) {
                    if (pars.getLabelsParam(l).getSearchBeginningTag().equals("")) {
                        pars.getLabel(l).setText(reply); // write all
                        result = true;
                    } else if (pars.getLabelsParam(l).getSearchBeginningTag().equals("<HTML>")) {
                        pars.getLabel(l).setText("<html>" + reply.replaceAll("\n", "<br>") + "</html>");
                        result = true;
                    } else {
                        i = reply.indexOf(pars.getLabelsParam(l).getSearchBeginningTag());
                        if (i >= 0) {
                            i = i + pars.getLabelsParam(l).getSearchBeginningTag().length();
                            if (pars.getLabelsParam(l).getSearchEndTag().equals("")) {
                                pars.getLabel(l).setText(reply.substring(i));
                                result = true;
                            } else {
                                j = reply.indexOf(pars.getLabelsParam(l).getSearchEndTag());
                                if (j < 0) {
                                    pars.getLabel(l).setText(reply.substring(i));
                                    result = true;
                                } else {
                                    pars.getLabel(l).setText(reply.substring(i, j));
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    void ringAction(int ring_j) {
        Point p = pars.getPointsParam(ring_j);
        if (p.getRingAction() == 0) {
            System.out.printf("ICG_DEBUG: Blinking magenta...\n");
        } else if (p.getRingAction() == 1 && !p.isActive()) { // activate, if not active
            p.setActive(true);
            logger.visualizeLog(true, 0, "[" + p.getName() + "] is selected by RING");
        } else if (p.getRingAction() == 2 && p.isActive()) { // deactivate, if active
            p.setActive(false);
            logger.visualizeLog(true, 0, "[" + p.getName() + "] is deselected by RING");
        }
        // if all points are passive and not ringed, focus the ringing button
        // (only when both the table and the events windows are open and not focused)
        boolean allPassive = true;
        for (int j = 0; j < pars.getPointSize(); j++) {
            if (pars.getPointsParam(j).isActive() || pars.getPointsParam(j).isRinged()) {
                allPassive = false;
            }
        }
        if (allPassive) {
            if (table.window != null && !table.window.hasFocus()) {
                if (event.window != null && !event.window.hasFocus()) {
                    pars.getPointsButton(ring_j).requestFocus();
                }
            }
        }

        // Flashing magenta
        p.setRinged(true);
        showColor(ring_j);
        p.setLastClick(System.currentTimeMillis());
        p.setLastRing(System.currentTimeMillis());
        redraw = true; // switch to magenta
        // play the ring WAV file of the point:
        if (!p.getRingFileName().trim().equals("")) {
            recs.setWAVFile(p.getRingFileName());
        }
    }

    /**
     * send <RING+> and <TALK+> commands to a new operator for all nodes
     */
    void sendState(int j) {
        for (int state_j = 0; state_j < pars.getPointSize(); state_j++) {
            Point p = pars.getPointsParam(state_j);
            if (!p.isBusy()) {
                if (p.isRinged()) {
                    sockets.commandOperatorSend(
                            "<RING+>",
                            (byte) state_j,
                            j,
                            misc.getMyOwnOperatorPoint());
                }
                if (p.isTalk()) {
                    sockets.commandOperatorSend(
                            "<TALK+>",
                            (byte) state_j,
                            j,
                            misc.getMyOwnOperatorPoint());
                }
            }
        }
    }


    // returns number of files
    private int yWFill(boolean fill) {
        recs.setRecordFileList(recs.getRecordDirName().listFiles());
        int count = recs.getRecordFileList().length;

        if (fill) {
            play.window.removeAll();
            int y = 0;
            try {
                for (; y < count; y++) {
                    String fn = recs.getRecordFileList()[y].getName();
                    String ms = fn;
                    int dot = fn.lastIndexOf(".");
                    // modern file naming:
                    if (fn.substring(0, 2).equals("20")) {
                        ms = fn.substring(0, 4) + "/" + fn.substring(5, 7) + "/" + fn.substring(8, 10) + " "
                                + fn.substring(11, 13) + ":" + fn.substring(14, 16) + ":" + fn.substring(17, 19) + " " + fn.substring(20, dot);
                    } else { // old file naming
                        ms = fn.substring(0, dot);
                    }
                    play.window.add(ms, y);
                }
            } catch (Exception err) {
                logger.visualizeLog(false, nEIO, "Error with reading RECORDS: " + err);
            }
        }
        return count;
    } //of yWFill


    /**
     * Initialize the main panel.
     *
     * @param title  A header of the frame.
     * @param config Configuration given on the command line, may be null
     */
    public ICgraph(String title, String config) {
        myFrame = new JFrame(title);
        commandLineArgument = config;
        reinit(config);
    } // ICgraph()

} // class ICgraph
