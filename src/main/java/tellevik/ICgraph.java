/*
 * Builds a configurable intercom console in one Swing frame and drives it. reinit reads the config
 * file in two passes, creates point, message, macro, announcement, fault and label controls with
 * absolute bounds, and wires their listeners through StaleListeners so a rebuild replaces handlers
 * instead of stacking them. run loops on its own thread: each regularRun pass sleeps one second,
 * blinks fault and ring buttons, sends discovery, page and scheduled commands, drains incoming UDP
 * and page messages, and repaints point states when the shared redraw flag is set. Click, key and
 * macro handlers change point and mode state and raise redraw; a restart from the menu is deferred
 * to the loop.
 */
package tellevik;

import tellevik.thread.AudioPlayer;
import tellevik.thread.CaptureThread;
import tellevik.thread.PlayThread;
import tellevik.ui.BackgroundBorder;
import tellevik.ui.ICDialog;
import tellevik.ui.MBDialog;
import tellevik.ui.PBDialog;
import tellevik.ui.PasswordDialog;
import tellevik.ui.SCKDialog;
import tellevik.ui.TBDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Port;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Main panel of the application: owns the main frame and runs the polling loop.
 */

@SuppressWarnings("deprecation")
public class ICgraph implements Runnable, LoggerInput {

    // defaults
    static private final boolean DEBUG = true; // console debug output

    /**
     * Passed as the family name to every Font built here; java.awt.Font maps a null name to its
     * logical "Default" family, so only style and size come from the configuration.
     */
    static private final String sDefaultFont = null;

    /** Main window */
    private JFrame myFrame;

    private static final long serialVersionUID = 14L;
    /**
     * Shared formatter for the console exit line, the event window timestamps and the <TIME>
     * placeholder in label texts set by macros.
     */
    private static final SimpleDateFormat sdfTIME = new SimpleDateFormat(
            "HH:mm:ss");
    /**
     * Used only to expand the <DATE> placeholder when a macro sets a label text.
     */
    private static final SimpleDateFormat sdfDATE = new SimpleDateFormat(
            "yy/MM/dd");
    /**
     * Pattern for new record file names; yWFill splits names that start with "20" at the fixed
     * offsets this pattern produces (separators at positions 4, 7, 10, 13, 16 and 19).
     */
    private static final SimpleDateFormat sdfREC = new SimpleDateFormat(
            "yyyy_MM_dd_HH_mm_ss");

    /**
     * The message whose pop-up frame was shown last; PopUpSendAction reads it at click time, so
     * the send button always acts on the most recently opened pop-up.
     */
    private Msg PopUpMB = null;
    /**
     * True until the first reinit finishes; it gates defaultInit and afterInit so that built-in
     * defaults are laid down and de-tilded only on the first build, not on restarts.
     */
    private boolean initMarker = true;

    /**
     * Replaced on every restart; restart waits for the old player to end before
     * startAudioPlayThread creates the next one.
     */
    AudioPlayer threadAudioPlayer = null;
    /**
     * Remembers the listener registered on each component, so the rebuild in reinit can swap
     * handlers on the persistent frame instead of adding duplicates.
     */
    StaleListeners stl = new StaleListeners();

    /**
     * The State subclasses are inner classes of State, so creating one needs an enclosing State
     * instance; this instance exists only to serve as that outer object and is never shown.
     */
    private final State fakeState = new State("", "", false, false); // outer instance for the State subclasses
    /**
     * Each mode keeps its own button, optional list or text area, and on/off flag; blankStates
     * replaces these objects when a config file is read, so code must not cache them across a
     * restart.
     */
    private State voice = fakeState.new VoiceState();
    private State mute = fakeState.new MuteState();
    /**
     * Public because other classes read the page mode and its parameters; the polling loop sends
     * page bitmaps while its mode flag is on.
     */
    public State page = fakeState.new PageState();
    private State clear = fakeState.new ClearState();
    private State logstate = fakeState.new LogState();
    private State table = fakeState.new TableState();
    private State event = fakeState.new EventState();
    private State record = fakeState.new RecordState();
    private State play = fakeState.new PlayState();

    /**
     * Recreated by every reinit; run checks its disconnect flag, so the instance seen by the loop
     * changes after a restart.
     */
    public Misc misc;

    /**
     * Preview frame that the button, message and picture dialogs move and resize; regularRun
     * copies its title and bounds back into the open dialog's fields.
     */
    private JInternalFrame test = null;

    /**
     * Last preview bounds written to a dialog; regularRun compares against them so it only
     * rewrites a text field when the preview actually moved or resized.
     */
    private int testX = 0;
    private int testY = 0;
    private int testW = 0;
    private int testH = 0;

    /**
     * Rebuilt from scratch by every reinit; menuItem and submenu are scratch fields reused while
     * filling it.
     */
    private JPopupMenu popup = null;
    private JMenuItem menuItem = null;
    private JMenu submenu = null;

    /**
     * At most one of these dialogs is open at a time, enforced by dialogFlag; restart quits
     * whichever is open.
     */
    private ICDialog icDialog = null;
    private TBDialog tbDialog = null;
    private MBDialog mbDialog = null;
    private PBDialog pbDialog = null;
    private SCKDialog sckDialog = null;
    /**
     * Set when an edit dialog opens; the open helpers refuse to open another while it is true, and
     * setDialogFlag lets the dialogs clear it.
     */
    private boolean dialogFlag = false;

    /**
     * Frame coordinates of the last popup-menu trigger, kept for the dialogs through getMX and
     * getMY.
     */
    private int mX = 0;
    public int mY = 0;
    /**
     * Overwritten by the IC line's width and height fields; a configured 0 makes reinit size the
     * frame from the map image instead.
     */
    private int formW = 300;          //form width (pixels)
    private int formH = 300;          //form height (pixels)
    /**
     * Number of polling passes between DISCOVER broadcasts; positive enables sending, any non-zero
     * value enables the reply check, whose timeout is |discoverTo| * 3000 ms. With 60, a broadcast
     * goes out every 60 passes and a point is declared lost after 180000 ms without a reply.
     */
    private int discoverTo = 60;
    /**
     * Starts equal to discoverTo so that the very first pass with discovery enabled satisfies cnt
     * >= discoverTo and broadcasts at once.
     */
    private int cnt = discoverTo;

    public Parameters pars;
    /**
     * Stays null unless the system supports a speaker Port line and an SV entry exists; every
     * slider code path checks for null first.
     */
    private JScrollBar scrollbarSpeaker = null;
    private ScrollBarTbttn scrollbarParameters = null;

    /**
     * Parameter holder for the speaker slider that reports itself as never transparent, so
     * reinit's isTransparent check never turns off the slider's opacity.
     */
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
    /**
     * Raised by click handlers, ring handling and (through setRedraw) other classes; regularRun
     * clears it and then repaints every point button, the table rows and the event rows.
     */
    boolean redraw = false;
    /**
     * Only reset by reinit and exposed through its accessors; no logic in this class reads it.
     */
    private boolean announcementMode = false;
    /**
     * Index of the fault button clicked last, looked up by the button's name.
     */
    private int nClickedFBIdx = -1; // currently clicked button
    /**
     * Index of the announcement button that is playing; all announcement logic allows one playing
     * button at a time and uses -1 for silence.
     */
    private int currentAnnouncementPlayingButton = -1; // -1 when nothing is playing
    /**
     * Timeout of the playing announcement, copied from its parameters on start and exposed by
     * getAnnCurrentTimeout; reset to -1 on stop.
     */
    private int currentAnnouncementTimeout = -1;
    public AudioFormats audioFormats;
    public Records recs;
    private Image ico;
    private Image map = null;
    private Sockets sockets;
    private Logger logger;
    private String commandLineArgument;
    /**
     * Pass counter for page bitmaps; reset only by reinit, so the first send comes on the fifth
     * pass after reinit and then every fourth pass while paging is on.
     */
    private int pg_cnt = 0;
    /**
     * Last speaker value pushed into the slider by the polling loop.
     */
    private int sV = 0;
    /**
     * Volatile because the menu handler sets it on the event thread while the polling thread reads
     * and clears it.
     */
    private volatile boolean restartRequested = false;
    /**
     * Logger category numbers resolved once by name and passed to visualizeLog to classify error
     * messages.
     */
    private int nECOMM, nError, nEAudio, nEIO, nEParse;

    {
        // Runs before the constructor body, so the category numbers are ready when the constructor
        // calls reinit and the config readers log errors.
        nECOMM = Logger.is("ERRCOMM");
        nError = Logger.is("ERR");
        nEAudio = Logger.is("ERRAudio");
        nEIO = Logger.is("ERRIO");
        nEParse = Logger.is("ERRParse");
    }

    /** Request a restart of the whole UI; it is performed by the polling loop in run() */
    private void requestRestart() {
        // The rebuild sleeps while it waits for the audio thread and touches every component, so
        // it runs on the polling thread between two passes instead of inside the menu handler.
        restartRequested = true;
    }

    public String miscGetConfigFile() {
        return misc.getConfigFile();
    }

    /**
     * Returns the text area of the current log state; blankStates hands the same area to the
     * logger, so callers should fetch it again after a restart.
     */
    public TextArea GetLogstate() {
        return logstate.textArea;
    }

    public Parameters GetPars() {
        return pars;
    }

    /**
     * Startup order matters: the look and feel is set before any component exists, the constructor
     * runs the full reinit, and only then are the polling thread and the audio player started.
     */
    public static void main(String[] args) {

        // If the Metal look and feel cannot be set, the stack trace is printed and Swing keeps its
        // default look and feel.
        try {
            UIManager
                    .setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } catch (Throwable e1) {
            e1.printStackTrace(System.out);
        }

        // The optional first argument is the config file path; with no arguments the new Misc
        // keeps its own default path.
        String config = null;
        if (args.length > 0) {
            config = args[0];
        }

        final ICgraph frame = new ICgraph(
                "Tellevik graph Intercom ("
                        + Misc.getVersion() + ")", config);
        frame.myFrame.setVisible(true);

        // Closing the window hides the logger's error frame and then runs close, which exits the
        // JVM.
        frame.myFrame.addWindowListener(
                new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent ev) {
                        frame.logger.HideERRframe();
                        frame.close();
                    }
                });
        // The polling loop gets its own thread, separate from the event thread that runs the
        // listeners.
        new Thread(frame).start();
        // Started after the polling thread; restart later starts a fresh player the same way.
        frame.startAudioPlayThread();
    }

    public Logger getLogger() {
        return logger;
    }

    public JFrame getMyFrame() {
        return myFrame;
    }

    /**
     * Every call starts a new AudioPlayer; restart relies on the previous one having ended before
     * it calls this.
     */
    public void startAudioPlayThread() {
        threadAudioPlayer = new AudioPlayer(
                logger, this, recs, audioFormats, misc);
        threadAudioPlayer.start();
    }

    /**
     * Called each time a mode with captureInit switches on, so every such switch starts a new
     * capture thread.
     */
    private void startCaptureThread() {
        CaptureThread threadCapture = new CaptureThread(
                logger, this, pars, audioFormats, recs, sockets, misc);
        threadCapture.start();
    }

    /**
     * Called each time a mode with playInit switches on.
     */
    private void startPlayThread() {
        PlayThread threadPlay = new PlayThread(logger, this, pars, recs,
                sockets, audioFormats, misc);
        threadPlay.start();
    }

    /**
     * Close application.
     */
    private void close() {
        // Setting the disconnect flag first ends the while condition in run; the remaining steps
        // release audio, dispose the frame and end the process with status 0.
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
        // Teardown order: stop discovery, ask the audio player to close down and poll in 100 ms
        // steps until its thread ends, so that the new player started at the end never runs
        // alongside the old one.
        recs.setDiscoverGlobalFlag(false);
        threadAudioPlayer.setClosedown(true);
        while (threadAudioPlayer.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (Exception err) {
                err.printStackTrace(System.out);
            }
        }
        // Any open edit dialog is quit and forgotten, because the objects it edits are about to be
        // replaced.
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
            // Each check calls buttonClick only on a mode that is on, which runs its off branch;
            // for example record closes its file and play stops playback, so no mode survives into
            // the new build switched on.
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
        // Covers a record file left open without record mode; closeRecordFile does nothing when no
        // file is open.
        closeRecordFile();
        // Disconnects using the current page parameters, before reinit can replace them.
        sockets.uDPDisconnect(page.param);
        // ----------- end of cancel block -------
        misc.setDisconnectAll(false); // VERY IMPORTANT TO DO BEFORE reinit()!
        // Logged through the old logger; reinit creates a new Logger right after.
        logger.visualizeLog(false, 0, "ICgraph restarts...");
        // The frame stays hidden while reinit replaces its content pane and components, and is
        // shown again afterwards.
        myFrame.setVisible(false);
        reinit(commandLineArgument);
        myFrame.setVisible(true);
        // force redraw and start a new audio play thread:
        redraw = true;
        // Together with the raised redraw flag, this makes the first pass after the restart
        // repaint all point colors.
        myFrame.repaint();
        // Safe to start here because the wait loop above saw the previous player thread end.
        startAudioPlayThread();
    }

    @Override
    public void run() { // No initialization is performed here!!!
        // Each pass catches every Throwable and prints it, so a failing pass does not end the
        // loop; only the disconnect flag set by close ends it.
        while (!misc.isDisconnectAll()) {
            try {
                regularRun();
                // A requested restart runs right after a full pass, on this thread, and the flag
                // is cleared first so a new request made during the restart is kept.
                if (restartRequested) {
                    restartRequested = false;
                    restart();
                }
            } catch (Throwable e) {
                e.printStackTrace(System.out);
            }
        }
    }

    /**
     * One polling pass. Its order matters: blink, one second of sleep, time stamp, network sends
     * and receives, volume sync, announcement end detection, repaint when redraw is set, and
     * finally dialog preview sync.
     */
    private void regularRun() {
        int j, e;
        Date ldt;
        int min_j;
        long min_delta;
        long delta;
        // While the logger's error flag is set, each pass flips every fault button between red and
        // orange; without it they are set to orange, so the blinking stops on the pass after
        // FaultButtonClick clears the flag.
        for (j = 0; j < pars.getFaultSize(); j++) { // log ERROR blinking
            if (logger.getErrorFlag()) {
                // The comparison is by reference to the Color constant this loop itself sets, so
                // after reinit (command color) the first error pass always turns the button red.
                if (pars.getFaultButton(j).getBackground() == Color.RED) {
                    pars.getFaultButton(j).setBackground(Color.ORANGE);
                } else {
                    pars.getFaultButton(j).setBackground(Color.RED);
                }
            } else {
                pars.getFaultButton(j).setBackground(Color.ORANGE);
            }
        }
        // Ring blinking: for 6000 ms after a point's last ring, passes alternate between magenta
        // and the normal color from showColor; once the window has passed, a still-ringed point
        // only raises redraw on each pass.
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
            // The one-second sleep sets the polling rate; every count in this method (discovery,
            // page, ring window) is measured in these passes.
            Thread.sleep(1000);
        } catch (Exception err) {
            err.printStackTrace(System.out);
        }
        // All time comparisons in this pass and the timestamps given to sends use this single
        // value.
        misc.setEventTime(System.currentTimeMillis());
        // Sending DISCOVER packets
        if (recs.isDiscoverGlobalFlag() && discoverTo > 0) {
            // Post-increment compares the old count: with discoverTo 60 and cnt 60, the first pass
            // broadcasts and resets cnt to 1, and the next broadcast comes when cnt has climbed
            // back to 60, 60 passes later.
            if (cnt++ >= discoverTo) {
                cnt = 1;
                sockets.commandMessageSend("c=65535", -1, -2,
                        misc.getCommandPort(), misc.getMyBroadcastIp(),
                        misc.getEventTime());
            }
        }
        // Checking group points connection according to their IP[j]s
        if (recs.isDiscoverGlobalFlag() && discoverTo != 0) {
            // Reply timeout in milliseconds, three discovery periods; for example discoverTo -20
            // disables sending but still checks with 60000 ms.
            long check_to = Math.abs(discoverTo) * 3000;
            for (j = 0; j < pars.getPointSize(); j++) {
                Point p = pars.getPointsParam(j);
                // Points already waiting for discovery are skipped; they are rechecked by
                // showColor when a repaint happens.
                if (p.isDiscover()) {
                    continue;
                }
                // Points whose first IpJ entry is -2 are tracked by their last DISCOVER reply
                // time; on timeout their address is cleared and they are marked for discovery, and
                // the continue keeps them out of the group check below.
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
                // Entries below -1 (other than -2) are left alone; only points with IpJ[0] >= -1,
                // which showColor also treats as groups, have their member list checked.
                if (p.getIpJ()[0] < -1) {
                    continue;
                }
                // The flag is recomputed from scratch: it ends true if any member index (entries >
                // -1, first getItems entries) points at a member whose first address is still
                // null.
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
            // pg_cnt starts at 0 after reinit, so the test is false for four passes and true on
            // the fifth; after the reset to 1 it is true every fourth pass.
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
        // Page messages are drained completely each pass; the loop ends as soon as getPageMessage
        // returns false.
        if (page.param != null) {
            while (sockets.getPageMessage(misc.getMyOwnOperatorPoint(),
                    misc.getMyIp())) {
            }
        }
        // sending scheduled messages
        for (int m = 0; m < pars.getMessagesSize(); m++) {
            // Only messages with a positive sending period are scheduled; this loop does not move
            // the next sending time itself, it passes the message index m along with the command.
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

        // Volume changes made elsewhere arrive through Misc's update flag; the flag is cleared
        // before the slider is moved, and the slider's own listener then writes the same value
        // back into Misc.
        if (scrollbarSpeaker != null) {
            if (misc.isSpeakerVolumeUpdate()) {
                misc.setSpeakerVolumeUpdate(false);
                logger.visualizeLog(false, 0, "changing a real VOLUME control: "
                        + misc.getSpeakerValue());
                sV = misc.getSpeakerValue();
                scrollbarSpeaker.setValue(sV);
                // The tooltip shows the configured comment followed by the current percentage, but
                // only when a comment is configured.
                if (!scrollbarParameters.getComment().equals("")) {
                    scrollbarSpeaker.setToolTipText(scrollbarParameters.getComment()
                            + " " + misc.getSpeakerValue() + "%");
                }
            }
        }
        // An empty WAV slot while an announcement button is marked as playing means the file
        // finished or was cleared elsewhere, so the button is reset through announcementStop.
        if (recs.getWAVFile().equals("")) {
            if (currentAnnouncementPlayingButton > -1) {
                // there was an announcement
                announcementStop(currentAnnouncementPlayingButton);
            }
        }

        if (redraw) {
            // Cleared before repainting, so a redraw raised by another thread during the repaint
            // causes one more repaint on the next pass.
            redraw = false;
            // SHOW COLORs
            for (j = 0; j < pars.getPointSize(); j++) {
                // Every point button gets its state colors again, which also ends any magenta
                // blink phase.
                showColor(j);
            }

            // TABLE
            if (table.window != null) {
                // Row j always belongs to point j; rows are replaced in place and active points
                // are selected, but rows of inactive points are not deselected here.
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
                // Pauses the polling thread for the double-click time before rebuilding the event
                // list, so the list is not rewritten between the two clicks of a double click.
                try {
                    Thread.sleep(misc.getDoubleClickTime());
                } catch (Exception err) {
                    System.out.println(err.toString());
                }
                //  All click times, lastEvent = lastCLick if callActive was changed:
                for (j = 0; j < pars.getPointSize(); j++) {
                    // The real click time is saved in lastEvent before lastClick is used as
                    // scratch; busy points and points with no active, voiced, talk, ringed or
                    // force state get lastClick 0 so they are left out of the list.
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
                // All event rows are blanked first, so rows beyond the listed points stay empty.
                for (e = 0; e < misc.getEvents(); e++) {
                    event.window.replaceItem("", e); // clearing all
                }
                // fill the event window with the most recent clicks first
                for (e = 0; e < misc.getEvents(); e++) {
                    // Each round picks the point with the smallest age (now minus lastClick),
                    // writes it to row e and zeroes its lastClick so the next round finds the next
                    // newest. Ages of 5 s, 2 s and 9 s fill rows 0, 1, 2 with the 2 s, 5 s and 9 s
                    // points.
                    delta = 0;
                    // Clicks older than 1000000000 ms never qualify, since their age is not
                    // smaller than this start value.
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
                    // Row-to-point map read by eventWindowClick; -1 marks the end of the listed
                    // rows.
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
                    // Zeroing this click is what makes the next round choose a different point;
                    // the values are restored from lastEvent below.
                    pars.getPointsParam(min_j).setLastClick(0); // clear it
                }
                // recover all now:
                for (j = 0; j < pars.getPointSize(); j++) {
                    // Restores every point's real click time, including the ones zeroed as busy or
                    // idle above.
                    pars.getPointsParam(j).setLastClick(
                            pars.getPointsParam(j).getLastEvent());
                }
            }
        }

        // when dialog, make popping size and position changer
        if (dialogFlag) {
            // icDialog - ZERO dialog
            if (icDialog != null) {
                // The IC dialog's width and height fields follow the user resizing the main frame.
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
                // The preview frame's title follows the name typed into the dialog, and its bounds
                // are copied into the X, Y, W and H fields only when they changed; the three
                // dialog branches share testX to testH, which works because only one dialog can be
                // open.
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
                // Same synchronisation as for the button dialog, for the message dialog.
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
                // Same synchronisation as for the button dialog, for the point dialog.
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
        // 16 * 8 = 128 bytes, that is 1024 bits; point id n maps to bit index n - 1, most
        // significant bit first, so ids must lie between 1 and 1024 to fit.
        byte[] bitmap = new byte[16 * 8];

        // With bm false an all-zero bitmap of the same length is returned.
        if (!bm) {
            return bitmap; // if false call
        } else {
            for (int j = 0; j < pars.getPointSize(); j++) {
                // Only active, not busy points with a positive id get a bit; ids of 0 or below are
                // skipped.
                if (pars.getPointsParam(j).isActive()
                        && !pars.getPointsParam(j).isBusy()
                        && pars.getPointsParam(j).getId() > 0) {
                    int i = pars.getPointsParam(j).getId() - 1;
                    // Example: id 1 gives i = 0 and sets 0x80 in byte 0; id 10 gives i = 9, byte
                    // 1, shift 7 - 1 = 6, so byte 1 gets 0x40.
                    bitmap[i / 8] |= (1 << (7 - (i % 8)));
                }
            }
        }
        return bitmap;
    }

    /**
     * Logs where the reply came from (the point name when the address belongs to a point, "?"
     * otherwise, or an internal check when ia is null) and then writes the reply into every
     * matching dynamic label; returns true if at least one label text was set.
     */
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
            // Only labels flagged as dynamic take replies; other labels keep their static text.
            if (pars.getLabelsParam(l).isDynamicLabelFlag()) {
                InetAddress IP = null;
                // The label's filter address is its fixed IP, or else the first address of the
                // point named by its alias; an empty alias leaves the filter null.
                if (pars.getLabelsParam(l).getIp() != null) {
                    IP = pars.getLabelsParam(l).getIp();
                } else {
                    if (!pars.getLabelsParam(l).getAlias().equals("")) {
                        IP = pars.pointIP(pars.getPoint(pars.getLabelsParam(l).getAlias()), 0);
                        // An alias whose point has no address yet clears the label and skips it,
                        // so stale text does not remain while the address is unknown.
                        if (IP == null) {
                            pars.getLabel(l).setText("");
                            continue;
                        }
                    }
                }
                // A label with no filter address accepts replies from any source, including
                // internal checks with ia null; a label with an address accepts only replies from
                // that address.
                if (IP == null || IP.equals(ia)) {
                    // Extraction rules: empty begin tag writes the whole reply; "<HTML>" wraps it
                    // in html with newlines turned into <br>; otherwise the text after the begin
                    // tag up to the end tag is shown. Begin "T=", end ";" and reply "A;T=21;B"
                    // show "21".
                    if (pars.getLabelsParam(l).getSearchBeginningTag().equals("")) {
                        pars.getLabel(l).setText(reply); // write all
                        result = true;
                    } else if (pars.getLabelsParam(l).getSearchBeginningTag().equals("<HTML>")) {
                        pars.getLabel(l).setText("<html>" + reply.replaceAll("\n", "<br>") + "</html>");
                        result = true;
                    } else {
                        i = reply.indexOf(pars.getLabelsParam(l).getSearchBeginningTag());
                        // When the begin tag is missing the label keeps its previous text and the
                        // result is not set for it.
                        if (i >= 0) {
                            i = i + pars.getLabelsParam(l).getSearchBeginningTag().length();
                            if (pars.getLabelsParam(l).getSearchEndTag().equals("")) {
                                pars.getLabel(l).setText(reply.substring(i));
                                result = true;
                            } else {
                                j = reply.indexOf(pars.getLabelsParam(l).getSearchEndTag(), i);
                                // A missing end tag is tolerated: everything after the begin tag
                                // is shown.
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
        // Ring action 0 only blinks, 1 selects the point if it is not active, 2 deselects it if it
        // is active; the magenta blink, event entry and ring sound follow in every case.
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
        // Checked after the ring action but before this point is marked as ringed; with action 1
        // the point has just become active, so the focus is not moved.
        for (int j = 0; j < pars.getPointSize(); j++) {
            if (pars.getPointsParam(j).isActive() || pars.getPointsParam(j).isRinged()) {
                allPassive = false;
            }
        }
        // The ringing button gets the keyboard focus only when both the table and event lists
        // exist and neither has the focus.
        if (allPassive) {
            if (table.window != null && !table.window.hasFocus()) {
                if (event.window != null && !event.window.hasFocus()) {
                    pars.getPointsButton(ring_j).requestFocus();
                }
            }
        }

        // Flashing magenta
        p.setRinged(true);
        // showColor runs after setRinged, so the button immediately gets the magenta text color.
        showColor(ring_j);
        // lastClick puts the point at the top of the event list; lastRing starts the 6000 ms blink
        // window checked in regularRun.
        p.setLastClick(System.currentTimeMillis());
        p.setLastRing(System.currentTimeMillis());
        redraw = true; // switch to magenta
        // play the ring WAV file of the point:
        if (!p.getRingFileName().trim().equals("")) {
            // Stores the file name in the same WAV slot used by announcements and record playback,
            // replacing whatever name was stored there.
            recs.setWAVFile(p.getRingFileName());
        }
    }

    /**
     * send <RING+> and <TALK+> commands to a new operator for all nodes
     */
    void sendState(int j) {
        // j is the index of the new operator's point; for every point that is not busy, each of
        // its ringed and talk states is sent as its own command.
        for (int state_j = 0; state_j < pars.getPointSize(); state_j++) {
            Point p = pars.getPointsParam(state_j);
            if (!p.isBusy()) {
                if (p.isRinged()) {
                    // The point index travels as a byte, so only indices 0 to 127 keep their
                    // value.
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
        // The record directory is listed again on every call, and that array becomes the list used
        // by playWindowClick and playWindowDoubleClick, so list rows and array indices stay
        // aligned.
        recs.setRecordFileList(recs.getRecordDirName().listFiles());
        int count = recs.getRecordFileList().length;

        if (fill) {
            // With fill true the play list is emptied and refilled with one display name per file,
            // in the directory listing order.
            play.window.removeAll();
            int y = 0;
            try {
                for (; y < count; y++) {
                    String fn = recs.getRecordFileList()[y].getName();
                    String ms = fn;
                    int dot = fn.lastIndexOf(".");
                    // modern file naming:
                    if (fn.substring(0, 2).equals("20")) {
                        // Names in the record pattern are shown as date and time followed by the
                        // rest of the name, so "YYYY_MM_DD_hh_mm_ss_[A]_M.mp3" becomes "YYYY/MM/DD
                        // hh:mm:ss [A]_M".
                        ms = fn.substring(0, 4) + "/" + fn.substring(5, 7) + "/" + fn.substring(8, 10) + " "
                                + fn.substring(11, 13) + ":" + fn.substring(14, 16) + ":" + fn.substring(17, 19) + " " + fn.substring(20, dot);
                    } else { // old file naming
                        // Other names are shown without their extension.
                        ms = fn.substring(0, dot);
                    }
                    play.window.add(ms, y);
                }
            } catch (Exception err) {
                // An unreadable name stops filling at that file; rows added before it stay and the
                // full file count is still returned.
                logger.visualizeLog(false, nEIO, "Error with reading RECORDS: " + err);
            }
        }
        return count;
    } //of yWFill


    private void reinit(String config)
    {
        // Per-build counters and modes go back to their start values; discoverTo and cnt may be
        // overwritten again by the IC line in readConfig.
        pg_cnt=0;
        announcementMode=false; 
        currentAnnouncementPlayingButton=-1;
        dialogFlag=false;
        discoverTo=60;  
        cnt=discoverTo;
        redraw=false;
        // A fresh Misc, Parameters, Records, AudioFormats and Logger are made on every build, so
        // references taken from the old ones go stale after a restart.
        misc= new Misc();
        if (config!=null) misc.setConfigFile(config);
        try
        {
            // The local address comes from the host name; the broadcast address can be overridden
            // with the tellevik.broadcast system property. A lookup failure is printed and leaves
            // these fields as the new Misc holds them.
            misc.setMyIp(InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()));
            misc.setMyBroadcastIp(InetAddress.getByName(System.getProperty("tellevik.broadcast", "255.255.255.255")));
        } 
        catch(Exception e)
        {
      	    e.printStackTrace(System.out);
        }
        pars = new Parameters();
        recs=new Records();
        audioFormats= new AudioFormats();        
        logger= new Logger(this);
        // Defaults are laid down before the file is read. When a config file exists, readConfig
        // calls blankStates again, so the default mode buttons survive only when the file is
        // absent; the default speaker slider parameters are not reset by blankStates.
        if(initMarker) defaultInit();
        // Sockets must exist before readConfig, because the IC line sets its ports and every PB
        // line reads its local port.
        sockets= new Sockets(logger,this,pars,misc);
        logger.visualizeLog(false,0,"Graphical Intercom Java Application");
        logger.visualizeLog(false,0,"(c)Examplecorp,2007-2010 "+misc.getVersion());
        // The file read may end the process with status 1 on a malformed line.
        readConfig();
        // Runs only on the first build, after the config lines have replaced the defaults.
        if(initMarker) afterInit();
        initMarker=false;
        // The payload choice uses the PCM format letter that the IC line may have set.
        audioFormats.decidePayload(recs.getDefaultPCMAudioFormat());

        ///************  frame settings  *******************************************
        
    	JPanel fp=new JPanel();
    	fp.setOpaque(false);
    	// A fresh transparent content pane replaces the previous build's components all at once;
    	// with a null layout every component is placed by its configured bounds.
    	myFrame.setContentPane(fp);
    	
    	myFrame.setLayout(null);
    	
        /////////// MAP setting  /////////////////////////////////////////////////////////// 
    	if(!misc.getMapName().trim().equals("")) try
    	{
  	        // A width or height of 0 from the IC line takes the map's size plus 16 and 36 pixels;
  	        // an 800 by 600 map gives an 816 by 636 frame. A missing or unreadable map is only
  	        // logged.
  	        map = ImageIO.read(new File(misc.getMapName()));
  	        if(formW==0) formW = map.getWidth(myFrame)+16;
  	        if(formH==0) formH = map.getHeight(myFrame)+36;
  	    	
            // The map is painted as the content pane's border, behind all components.
            Border backgroundBorder = new BackgroundBorder(map);
            ((JComponent)myFrame.getContentPane()).setBorder(backgroundBorder);
    	} catch(Exception err)
    	{
    	  logger.visualizeLog(false,nEIO,"possible wrong name or path for map file: "+misc.getMapName() + " : error is: "+err);
    	}
    	///////////////////////////////////////////////////////////////////////////////////
    	myFrame.setFont(new Font(sDefaultFont,Font.BOLD,12));

     	myFrame.setBackground(Color.LIGHT_GRAY);
    	
    	// The icon is loaded from a file in the working directory.
    	ico = myFrame.getToolkit().getImage("tellevik.jpg");
    	myFrame.prepareImage(ico,myFrame);
    	myFrame.setIconImage(ico);

    	// Audio formats are initialised after the IC line has set the format letter and rate.
    	audioFormats.init();
        
        // The title from the config replaces the one given to the constructor only when it is not
        // empty.
        if(!misc.getTitle().equals("")) myFrame.setTitle(misc.getTitle());
        
        ///////////////////////////////////////////////////////////////////////////////
        setTest(new JInternalFrame("",true));
    	// The preview frame starts with zero size and is only given bounds by the edit dialogs.
    	myFrame.add(getTest());
    	getTest().setFrameIcon(null);
    	getTest().setBounds(0, 0, 0, 0);
    	getTest().setVisible(true);
        ///////////////////////////////////////////////////////////////////////////////
        
        if(!misc.getPassword().equals("") && !misc.getPassword().equals("0"))                             // password check ///////////////////////////
        {
            // A password other than empty and "0" must be entered; a wrong entry ends the process
            // with status 1 before any control is created.
            String input = PasswordDialog.getPassword(10);
            if(!input.equals(misc.getPassword())) 
            {
    			logger.visualizeLog(false,nError,"wrong startup password -> emergency exit");
                System.exit(1);
            }
            else         
            {
      			logger.visualizeLog(false,0,"password is OK");
            }
        }
        else
        {
      		// Empty and "0" skip the prompt; only the empty password also enables the
      		// configuration entries in the popup menu below.
      		logger.visualizeLog(false,Logger.is("WARN"),"unauthorized access");
        }    
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
     	///////////////// CREATE all components                                      /////////////////////////////////////////////////////////////
        
        logstate.init(misc.getCommandColor () );
        // The log controls are added first so messages logged during the rest of the build have a
        // visible area.
        myFrame.add(logstate.button);
        myFrame.add(logstate.textArea);
        
        
    	logger.visualizeLog(false,0, new Date().toString() + " > start ICgraph on "+misc.getMyIp().getHostAddress());
    	if(!misc.getIcComment().equals("")) logger.visualizeLog(false,0,misc.getIcComment());
        
        
        
        // Applied after the map may have replaced a zero width or height.
        myFrame.setSize(formW,formH);
        
        for (int x = 0; x < pars.getMacrosSize(); x++ ) {
                // Each macro button is named with the full macro name, which macroButtonClick uses
                // to find its index.
                final JButton macro = new JButton();
                Macro mParam = pars.getMacrosParam(x);
                
                pars.setMacrosButton(x, macro);
                myFrame.add(macro);
                macro.setMargin(new Insets(1,1,1,1));
                macro.setName(mParam.getName());
                // Only the first getVisibleNamePartLength characters are shown on the button, so
                // that length must not exceed the name's length.
                macro.setText(mParam.getName().substring(0,mParam.getVisibleNamePartLength()));
                macro.setBounds(mParam.getBounds()[0], mParam.getBounds()[1], mParam.getBounds()[2], mParam.getBounds()[3]);
                macro.setBackground(misc.getCommandColor ());
                // A transparent macro button draws no background, leaving the map visible behind
                // its text.
                if(mParam.isTransparent()) macro.setContentAreaFilled(false);
                
                macro.setVisible(mParam.isVisible());
                if(!mParam.getComment().equals("")) macro.setToolTipText(mParam.getComment());
                // Registered through stl, so on a rebuild the previous handler for this button
                // object is removed first.
                stl.updateBtnLst(macro, listeners.new MacroButtonAction());
                stl.updateKeyLst(macro, listeners.new KeyCodeLog());
        }
        clear.init(misc.getCommandColor ());
        myFrame.add(clear.button);
        
        voice.init(misc.getCommandColor ());
        myFrame.add(voice.button);

        mute.init(misc.getCommandColor ());
        myFrame.add(mute.button);
        
        page.init(misc.getCommandColor ());
        myFrame.add(page.button);
                
        // The operator's own point is the one whose configured address equals this host's address;
        // its button is marked busy below so it cannot be selected.
        misc.setMyOwnOperatorPoint(pars.getPointByIP(misc.getMyIp ()));
        
        
        for (int j =0;j<pars.getPointSize();j++) {
                final JButton pButton = new JButton();
                pars.setPointButton(j, pButton);
                myFrame.add(pButton);
                pButton.setMargin(new Insets(1,1,1,1));
                
                Point pointParam = pars.getPointsParam(j);
                pButton.setName(pointParam.getName());
                // The button name holds the full point name, which pointButtonClick(ActionEvent)
                // uses to find the index.
                pButton.setText(pointParam.getName().substring(0, pointParam.getVisibleNamePartLength()));
                pButton.setBounds(pointParam.getBounds()[0], pointParam.getBounds()[1], pointParam.getBounds()[2], pointParam.getBounds()[3]);
                // Marking the own point busy makes every click on it only raise redraw.
                if(j==misc.getMyOwnOperatorPoint ()) pointParam.setBusy(true);
                pButton.setVisible(pointParam.isVisible());
                if(pointParam.getComment().compareTo("")!=0) pButton.setToolTipText(pointParam.getComment());
                stl.updateBtnLst(pButton, listeners.new PointButtonAction());
                stl.updateKeyLst(pButton, listeners.new PointKeys());
        }

////////// tableName creating   for TABLE 
        int x=0;
        // x becomes the longest point name length.
        for(int j =0;j<pars.getPointSize();j++ ){
                if(pars.getPointsParam(j).getName().length() > x) {
                        x=pars.getPointsParam(j).getName().length() ;
                }
        }

        for(int j =0;j<pars.getPointSize();j++ ){
                Point point = pars.getPointsParam(j);
                // Names are padded with spaces to that length so " > state" lines up in the
                // monospaced lists; names "A" and "BCD" become "A  " and "BCD".
                point.setTableName(point.getName());
                while(point.getTableName().length() < x) point.setTableName(point.getTableName() +" ");
        }
//TABLE creating       
        table.init(misc.getCommandColor ());
        // Table init must come after the padding, because TableState.init fills its rows from the
        // padded names.
        myFrame.add(table.button);
        // The table list exists only when a TW entry is configured.
        if(table.window!=null) myFrame.add(table.window);

// EVENT creating       
        event.init(misc.getCommandColor ());
        // The event list exists only when an EW entry is configured.
        myFrame.add(event.button);
        if(event.window!=null) myFrame.add(event.window);

/*  records initialization */
        
        if(!recs.getRecordDirName().isDirectory()) recs.getRecordDirName().mkdir();
        
        // Counts the record files without touching any list; PlayState.init uses the count to size
        // its list.
        recs.setCurrentRecords(yWFill(false)); // fill RecordsCurrent
        

// RECORD  creating
        record.init(misc.getCommandColor ());
        myFrame.add(record.button);

// PLAY    creating
        play.init(misc.getCommandColor ());
        myFrame.add(play.button);
        // The play list exists only when a YW entry is configured.
        if(play.window!=null) myFrame.add(play.window);
                
 
        for (int m =0;m<pars.getMessagesSize();m++){
                final JButton mButton= new JButton();
                // Message buttons are named with the full message name, which messageButtonClick
                // uses to find the index.
                pars.setMessagesButton(m,mButton);
                myFrame.add(mButton);
                mButton.setMargin(new Insets(1,1,1,1));
                
                Msg msgparam= pars.getMessagesParam(m);
                mButton.setName(msgparam.getName());
                mButton.setText(msgparam.getName().substring(0,msgparam.getVisibleNamePartLength()));
                mButton.setBounds(msgparam.getBounds()[0], msgparam.getBounds()[1], msgparam.getBounds()[2], msgparam.getBounds()[3]);
                mButton.setBackground(misc.getCommandColor ());
                // Text color shows the message type: blue with target items, red for local, black
                // otherwise; the popup menu entries reuse these colors.
                if(msgparam.getItems()>0) mButton.setForeground(Color.BLUE);
                else if(msgparam.isLocal()) mButton.setForeground(Color.RED);
                     else mButton.setForeground(Color.BLACK);
                
                if(msgparam.isTransp()) mButton.setContentAreaFilled(false);
                mButton.setVisible(msgparam.isVisible());
                if(!msgparam.getComment().equals("")) mButton.setToolTipText(msgparam.getComment());

                stl.updateBtnLst(mButton, listeners.new MessageButtonAction());
                // For a pop-up message, the command button inside its pop-up frame sends through
                // PopUpSendAction.
                if(msgparam.isPopUpMB()){
                        
                    Msg mButt=pars.getMessagesParam(m);
                    stl.updateBtnLst(mButt.GetCMDbutton(), listeners.new PopUpSendAction());
                    
                }
        }

        for(int a =0;a<pars.getAnnSize();a++){
        	Tbttn annParam = pars.getAnnParam(a);
        	// Announcement buttons are named with the full name, which announcementButtonClick
        	// uses to find the index.
        	pars.setAnnButton(a,  new JButton(annParam.getName()));
        	JButton annButton = pars.getAnnButton(a);

        	myFrame.add(annButton);
            annButton.setMargin(new Insets(1,1,1,1));
            annButton.setName(annParam.getName());
            annButton.setText( annParam.getName().substring(0,annParam.getVisibleNamePartLength()));
            annButton.setBounds(annParam.getBounds()[0], annParam.getBounds()[1], annParam.getBounds()[2], annParam.getBounds()[3]);
            annButton.setBackground(misc.getCommandColor ());
            if(annParam.isTransparent()) annButton.setContentAreaFilled(false);
            
            annButton.setVisible(annParam.isVisible());
            if(!annParam.getComment().equals("")) annButton.setToolTipText(annParam.getComment());

            stl.updateBtnLst(annButton, listeners.new AnnouncementButtonAction());

        }
        
        ///// Analog Fault Button  
        
        for(int i =0;i<pars.getFaultSize();i++){
        		
        		Tbttn FaultParam = pars.getFaultParam(i);
        	    
        		// Fault button names are used by FaultButtonClick to find the index; their
        		// blinking is driven by regularRun.
        		pars.setFaultButton(i,new JButton(FaultParam.getName()));
        		
        		JButton faultButton = pars.getFaultButton(i);
            
        		myFrame.add(faultButton);
        		faultButton.setMargin(new Insets(1,1,1,1));
            
        		faultButton.setName(FaultParam.getName());
        		faultButton.setText( FaultParam.getName().substring(0,FaultParam.getVisibleNamePartLength()));
        		faultButton.setBounds(FaultParam.getBounds()[0], FaultParam.getBounds()[1], 
        				FaultParam.getBounds()[2], FaultParam.getBounds()[3]);
        		faultButton.setBackground(misc.getCommandColor ());
            if(FaultParam.isTransparent()) faultButton.setContentAreaFilled(false);
            
            faultButton.setVisible(FaultParam.isVisible());
            if(!FaultParam.getComment().equals("")) faultButton.setToolTipText(FaultParam.getComment());

            stl.updateBtnLst(faultButton, listeners.new FaultButtonAction());

        }
        
        // The UDP connection is opened with the page parameters, after all controls exist.
        sockets.uDPConnect(page.param);

              
        // Speaker volume control needs a Java Sound Port line for the speaker; the port from the
        // previous build is closed before a new one is opened.
        if(AudioSystem.isLineSupported(Port.Info.SPEAKER))  
        {
          try
          {
            if (misc.getSpeakerPort() != null) misc.getSpeakerPort().close();
            Port line = (Port)AudioSystem.getLine(Port.Info.SPEAKER);
            line.open();
            misc.setSpeakerPort(line);
            if(scrollbarParameters!=null)
            {
              // The slider orientation follows its bounds: wider than high gives a horizontal
              // slider, so bounds of 230 by 20 give horizontal and 20 by 230 vertical.
              if(scrollbarParameters.getBounds()[2]>scrollbarParameters.getBounds()[3]) 
              {
                scrollbarSpeaker=new JScrollBar(JScrollBar.HORIZONTAL);
              }
              else 
              {
                scrollbarSpeaker=new JScrollBar(JScrollBar.VERTICAL);
              }
              scrollbarSpeaker.setValue(misc.getSpeakerValue());
              
              scrollbarSpeaker.addAdjustmentListener(new AdjustmentListener(){
                // Slider moves write into Misc; regularRun moves the slider back only when Misc
                // reports a volume update from elsewhere.
                public void adjustmentValueChanged(AdjustmentEvent e){ misc.setSpeakerValue(e.getValue());
                 logger.visualizeLog(false,0,"Volume changed by slider: "+e.getValue());}
                });
              myFrame.add(scrollbarSpeaker);
              scrollbarSpeaker.setBounds(scrollbarParameters.getBounds()[0], scrollbarParameters.getBounds()[1], scrollbarParameters.getBounds()[2], scrollbarParameters.getBounds()[3]);
              scrollbarSpeaker.setBackground(misc.getCommandColor ());
              if(scrollbarParameters.isTransparent()) scrollbarSpeaker.setOpaque(false);
                    
              scrollbarSpeaker.setVisible(scrollbarParameters.isVisible());
              if(!scrollbarParameters.getComment().equals("")) scrollbarSpeaker.setToolTipText(scrollbarParameters.getComment());
            }
            else 
            {
                // Without SV parameters no slider is created; the value is only pushed into an
                // existing slider.
                if (scrollbarSpeaker!=null) scrollbarSpeaker.setValue(misc.getSpeakerValue());
            }
                    
          }
          catch(Exception e)
          {
            e.printStackTrace(System.out);
            // Any failure opening the port is logged; the process continues without volume
            // control.
            logger.visualizeLog(false,nEAudio,"Sorry, Speaker Volume control is not possible from Java in your system: "+e);
          } 
        }
        else if(scrollbarParameters!=null)
        {
           // Without speaker support the slider is dropped, so checkSV and the volume sync in
           // regularRun do nothing.
           scrollbarSpeaker=null;
           logger.visualizeLog(false,Logger.is("WARN"),"Sorry, Speaker Volume control is unsupported in your system.");
        }
    
        for(int l =0;l<pars.getLabelsSize();l++)
        {
        	final JLabel label = new JLabel();
        	pars.setLabel(l,label);
        	myFrame.add(label);
        	
        	Tbttn lParam = pars.getLabelsParam(l);
        	// Dynamic labels start empty and are filled later by dynamicLabel; static labels show
        	// the visible part of their name.
        	if(!lParam.isDynamicLabelFlag()) label.setText(lParam.getName().
    				substring(0,lParam.getVisibleNamePartLength()));
      		
        	
      		// A name ending in .jpg, .gif or .png (any case) is loaded as an image from that path
      		// and shown instead of text.
      		if (lParam.getName().length()>4)
      		{
      			String ext=lParam.getName().substring(lParam.getName().length()-4);
      			if(ext.compareToIgnoreCase(".jpg") == 0 ||
      					ext.compareToIgnoreCase(".gif") == 0 ||
      					ext.compareToIgnoreCase(".png") == 0)
      			{
      				label.setText("");
      				label.setIcon(new ImageIcon(lParam.getName()));
      			}
      		}
      		label.setName(lParam.getName());
      		label.setBounds(lParam.getBounds()[0], lParam.getBounds()[1],
      				lParam.getBounds()[2], lParam.getBounds()[3]);
      		// Ground color 0 means the command color; any other value is used as an RGB integer.
      		if(lParam.getGroundColor()==0) label.setBackground(misc.getCommandColor ());
      		else label.setBackground(new Color(lParam.getGroundColor()));
      		label.setFont(new Font(sDefaultFont,lParam.getFontStyle(),lParam.getFontSize()));
      		label.setForeground(new Color(lParam.getTextColor()));
      		// Labels are opaque unless marked transparent.
      		if(!lParam.isTransparent()) label.setOpaque(true);
      		label.setVisible(lParam.isVisible());
      		if(!lParam.getComment().equals("")) label.setToolTipText(lParam.getComment());

      		stl.updateMouseLst(label, listeners.new LabelMouseLog());

      	}

          // Requests the state of the other operators once all controls exist; -1 is passed as the
          // target index.
          sockets.commandOperatorSend("<STATE>",(byte)0,-1,misc.getMyOwnOperatorPoint ());
    	// The first polling pass paints every point color.
    	redraw=true;
      	logger.visualizeLog(false,0,"end of initialization");
        ///****************   all popups  *************************************************************
      	
      	popup = new JPopupMenu();
      	
      	// configuration entries are offered only when no startup password is set
      	if(misc.getPassword().equals(""))
      	{
      			// Each edit entry's handler finds the edited object by the item's text, so entries
      			// are named exactly after the objects.
      			menuItem = new JMenuItem("Main IC config...");
      			stl.updateMenuLst(menuItem, listeners.new EditIC());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Clear Button...");
      			stl.updateMenuLst(menuItem, listeners.new EditCB());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Voice Button...");
      			stl.updateMenuLst(menuItem, listeners.new EditVB());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Mute Button...");
      			stl.updateMenuLst(menuItem, listeners.new EditUB());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Speaker Volume...");
      			stl.updateMenuLst(menuItem, listeners.new EditSV());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Log Window...");
      			stl.updateMenuLst(menuItem, listeners.new EditLW());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Log Button...");
      			stl.updateMenuLst(menuItem, listeners.new EditLB());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Event Window...");
      			stl.updateMenuLst(menuItem, listeners.new EditEW());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Event Button...");
      			stl.updateMenuLst(menuItem, listeners.new EditEB());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Table Window...");
      			stl.updateMenuLst(menuItem, listeners.new EditTW());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Table Button...");
      			stl.updateMenuLst(menuItem, listeners.new EditTB());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Record Button...");
      			stl.updateMenuLst(menuItem, listeners.new EditRB());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Play Window...");
      			stl.updateMenuLst(menuItem, listeners.new EditYW());
      			popup.add(menuItem);
        
      			menuItem = new JMenuItem("Play Button...");
      			stl.updateMenuLst(menuItem, listeners.new EditYB());
      			popup.add(menuItem);
        
      			//////////////////////// ANNOUNCE
         
        	submenu=new JMenu("Announce Buttons...");
                
        	for (int a =0;a<pars.getAnnSize();a++){
                
        		// Announcement items carry the announcement name, which tBEditAnnouncement looks
        		// up again.
        		menuItem = new JMenuItem(pars.getAnnParam(a).getName());

        		stl.updateMenuLst(menuItem, listeners.new EditAB());
        		submenu.add(menuItem);
        	}
        	submenu.addSeparator();
        	menuItem = new JMenuItem("New announce...");
        	menuItem.setForeground(Color.GREEN);

        	stl.updateMenuLst(menuItem, listeners.new NewAB());
        	submenu.add(menuItem);
        	popup.add(submenu);


        ///////////////////  POINT
        	submenu=new JMenu("Point Buttons...");
                
        	for (int j =0;j<pars.getPointSize();j++){
                
        		menuItem = new JMenuItem(pars.getPointsParam(j).getName());
        		// Point items copy the point button's current text color.
        		menuItem.setForeground(pars.getPointsButton(j).getForeground());
        		
        		stl.updateMenuLst(menuItem, listeners.new EditPB());
        		submenu.add(menuItem);
        	}
        	submenu.addSeparator();
                
        	menuItem = new JMenuItem("New individual...");
        	menuItem.setForeground(Color.BLACK);
        	stl.updateMenuLst(menuItem, listeners.new NewIndividualPB());
        	submenu.add(menuItem);
            
        	menuItem = new JMenuItem("New group...");
        	menuItem.setForeground(Color.BLUE);
        	stl.updateMenuLst(menuItem, listeners.new NewGroupPB());
        	submenu.add(menuItem);
                
        	menuItem = new JMenuItem("New master...");
        	menuItem.setForeground(Color.GRAY);
        	stl.updateMenuLst(menuItem, listeners.new NewMasterPB());
        	submenu.add(menuItem);
                
        	popup.add(submenu);
     
        ////////////////////////// MESSAGE
        	submenu=new JMenu("Message Buttons...");
        	for (int m =0;m<pars.getMessagesSize();m++){
        		menuItem = new JMenuItem(pars.getMessagesParam(m).getName());
        		// Message items copy the message button's color, showing the message type in the
        		// menu.
        		menuItem.setForeground(pars.getMessagesButton(m).getForeground());
        		stl.updateMenuLst(menuItem, listeners.new EditMB());
        		submenu.add(menuItem);
        	}
        	submenu.addSeparator();
        	menuItem = new JMenuItem("New active...");
        	menuItem.setForeground(Color.BLACK);
        	stl.updateMenuLst(menuItem, listeners.new NewActiveMB());
        	submenu.add(menuItem);
            
        	menuItem = new JMenuItem("New direct...");
        	menuItem.setForeground(Color.BLUE);
        	stl.updateMenuLst(menuItem, listeners.new NewDirectMB());
        	submenu.add(menuItem);
                
        	menuItem = new JMenuItem("New local...");
        	menuItem.setForeground(Color.RED);
        	stl.updateMenuLst(menuItem, listeners.new NewLocalMB());
        	submenu.add(menuItem);
                
        	popup.add(submenu);
 
         	/////////////////////////////////////// LABELS
            submenu=new JMenu("Labels...");
            
            // Label items carry the label name, which tBEditLabel looks up again.
            for (int l =0;l<pars.getLabelsSize();l++)
            {
            	menuItem = new JMenuItem(pars.getLabelsParam(l).getName());
            	stl.updateMenuLst(menuItem, listeners.new EditLL());
            	submenu.add(menuItem);
            }
        	submenu.addSeparator();
            menuItem = new JMenuItem("New label...");
            menuItem.setForeground(Color.GREEN);
           
            stl.updateMenuLst(menuItem, listeners.new NewLL());
            submenu.add(menuItem);
            popup.add(submenu);
      		popup.addSeparator();
      	}
        // Restart and Exit are added even when a password hides the configuration entries.
        menuItem = new JMenuItem("Restart");
        menuItem.setForeground(Color.GREEN);
        
        // Restart only sets a flag; the polling loop performs it.
        stl.updateMenuLst(menuItem, listeners.new Restart());
        popup.add(menuItem);
        
        menuItem = new JMenuItem("Exit");
        menuItem.setForeground(Color.RED);
        
        // Exit closes the application directly from the event thread.
        stl.updateMenuLst(menuItem, listeners.new Exit());
        popup.add(menuItem);

        // The frame outlives every rebuild, so the popup listener goes through stl to replace the
        // previous one instead of adding a second.
        stl.updateMouseAdapter(myFrame,
                new PopupListener());
    }

    private void afterInit() {
        // Removes the "~" markers from the stored config strings of the built-in controls after
        // the first build; correctConfig ignores "~" when matching, so lines still match with or
        // without it.
        String cfg = "";
        if (clear.param != null) {
            cfg = clear.param.getConfigString();
            // Clear and voice remove only the first "~"; the other controls below remove every
            // "~". "CB:~Clear All:..." becomes "CB:Clear All:...".
            cfg = cfg.replaceFirst("~", "");
            clear.param.setConfigString(cfg);
        }
        if (voice.param != null) {
            cfg = voice.param.getConfigString();
            cfg = cfg.replaceFirst("~", "");
            voice.param.setConfigString(cfg);
        }
        if (page.param != null) {
            cfg = page.param.getConfigString();
            cfg = cfg.replace("~", "");
            page.param.setConfigString(cfg);
        }
        if (mute.param != null) {
            cfg = mute.param.getConfigString();
            cfg = cfg.replace("~", "");
            mute.param.setConfigString(cfg);
        }

        if (scrollbarParameters != null) {
            cfg = scrollbarParameters.getConfigString();
            cfg = cfg.replace("~", "");
            scrollbarParameters.setConfigString(cfg);
        }
        if (logstate.windowParam != null) {
            cfg = logstate.windowParam.getConfigString();
            cfg = cfg.replace("~", "");
            logstate.windowParam.setConfigString(cfg);
        }
        if (logstate.param != null) {
            cfg = logstate.param.getConfigString();
            cfg = cfg.replace("~", "");
            logstate.param.setConfigString(cfg);
        }
        if (table.windowParam != null) {
            cfg = table.windowParam.getConfigString();
            cfg = cfg.replace("~", "");
            table.windowParam.setConfigString(cfg);
        }
        if (table.param != null) {
            cfg = table.param.getConfigString();
            cfg = cfg.replace("~", "");
            table.param.setConfigString(cfg);
        }
        if (event.windowParam != null) {
            cfg = event.windowParam.getConfigString();
            cfg = cfg.replace("~", "");
            event.windowParam.setConfigString(cfg);
        }
        if (event.param != null) {
            cfg = event.param.getConfigString();
            cfg = cfg.replace("~", "");
            event.param.setConfigString(cfg);
        }
        if (record.param != null) {
            cfg = record.param.getConfigString();
            cfg = cfg.replace("~", "");
            record.param.setConfigString(cfg);
        }
        if (play.windowParam != null) {
            cfg = play.windowParam.getConfigString();
            cfg = cfg.replace("~", "");
            play.windowParam.setConfigString(cfg);
        }
        if (play.param != null) {
            cfg = play.param.getConfigString();
            cfg = cfg.replace("~", "");
            play.param.setConfigString(cfg);
        }

    }

    /**
     * Example with ':' separators: "CB:~Clear All:10:10:0120:30" has its fourth colon before
     * "0120", so the result is "CB:~Clear All:10:10:120:30". The colon is literal, not the global
     * delimiter, and the string needs at least four colons.
     */
    private String setNonTrasparent(final String cfg) { // drops a leading '0' from the field after the fourth ':'
        int index = -1;
        // Each search starts one past the previous colon, so index ends on the fourth colon.
        for (int i=0; i<4; i++) index = cfg.indexOf(':', index+1);
        if (cfg.charAt(index+1)=='0') {
            StringBuilder b = new StringBuilder(cfg);
            b.deleteCharAt(index+1);
            return b.toString();
        }
        return cfg;
    }

    private void iCEdit() {
        // Only one edit dialog can be open; dialogFlag is cleared through setDialogFlag, not in
        // this class.
        if (dialogFlag) {
            logger.visualizeLog(false, 0, "Sorry, only one config dialog can be used at a time...");
            return;
        }
        // The dialog gets the current ring name, PCM format, audio formats and sockets to edit the
        // IC line.
        icDialog = new ICDialog(this, misc, "IC config dialog",
                   recs.getRingName(), recs.getDefaultPCMAudioFormat(), audioFormats,sockets);
        dialogFlag = true;
        // Closing the dialog window goes through quitDialog.
        icDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                icDialog.quitDialog();
            }
        });
    }

    @SuppressWarnings({ "unused" })
    private void tBEditAnnouncement(ActionEvent e) { // change ann. in btn
        // The menu item text is the announcement name; a name not found gives -1 and no dialog
        // opens.
        String tmp= (( JMenuItem) e.getSource()).getText();
        int a=pars.getAnnouncementByName(tmp);
        if (a>-1) {
            tBEdit("AB", pars.getAnnParam(a));
        }
    }

    @SuppressWarnings({ "unused" })
    private void tBEditLabel(ActionEvent e) { // change label
        String tmp= (( JMenuItem) e.getSource()).getText();
        // The menu item text is the label name, looked up to its index.
        int l=pars.getLabelByName(tmp);
        tBEdit("LL", pars.getLabelsParam(l));
    }

    /**
     * s is the two-letter entry kind that the dialog edits; a null sC means a new entry, as the
     * New announce and New label items pass.
     */
    void tBEdit(String s, Tbttn sC) {
        if (dialogFlag) {
            logger.visualizeLog(false, 0, "Sorry, only one config dialog can be used at a time...");
            return;
        }
        tbDialog = new TBDialog(logger, misc, this, s, sC);
        // testChange runs before dialogFlag is set, so the dialog prepares its preview first.
        tbDialog.testChange();
        dialogFlag = true;
        tbDialog.addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent ev) {
                tbDialog.quitDialog();
            }
        });
    }

    private void mBEditMessage(ActionEvent e) {
        // The menu item text is the message name.
        int m=pars.getMessageByName ((( JMenuItem) e.getSource()).getText());
        Msg msg_m= pars.getMessagesParam(m);
        System.out.printf("MB#%d with %d items.\n", m, msg_m.getItems());
        // The dialog type follows the message: local gives 'L', target items give 'D', otherwise
        // 'A', matching the New local, New direct and New active items.
        if (msg_m.isLocal()) mBEdit("MB",msg_m, 'L'); else
            if (msg_m.getItems()>0) mBEdit("MB",msg_m, 'D'); else
              mBEdit("MB",msg_m, 'A');
    }

    private void mBEdit(String s, Msg sC, char type) {
        if (dialogFlag) {
            logger.visualizeLog(false, 0, "Sorry, only one config dialog can be used at a time...");
            return;
        }
        // A null sC (the New items) asks the dialog to create a message of the given type.
        mbDialog = new MBDialog(logger, misc, this,s, sC, type);
        mbDialog.testChange();
        dialogFlag = true;
        mbDialog.addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent ev) {
                mbDialog.quitDialog();
            }
        });
    }

    private void pBEditMessage(ActionEvent e){ // change PB
        String tmp=(( JMenuItem) e.getSource()).getText();
        // The menu item text is the point name.
        int j=pars.getPoint(tmp);
        // Operator points open type 'M'; points with IpJ[0] >= -1 (the same group test showColor
        // uses) open 'G'; all others open 'I'.
        if (pars.getPointsParam(j).isOperatorPoint()) pBEdit("PB",pars.getPointsParam(j), 'M'); else
            if (pars.getPointsParam(j).getIpJ()[0]>=-1) pBEdit("PB",pars.getPointsParam(j), 'G');
        else pBEdit("PB",pars.getPointsParam(j), 'I');
    }

    private void pBEdit(String s, Point sC, char type) {
        if (dialogFlag) {
            logger.visualizeLog(false, 0,
                                "Sorry, only one config dialog can be used at a time...");
            return;
        }
        // A null sC (the New items) asks the dialog to create a point of the given type.
        pbDialog = new PBDialog(logger, misc, recs, this,s, sC, type);
        pbDialog.testChange();
        dialogFlag = true;
        pbDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                pbDialog.quitDialog();
            }
        });
    }

    /**
     * Platforms report the popup trigger on either press or release, so both events are checked.
     */
    private class PopupListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // The click position is stored so dialogs can place new entries where the menu was
                // opened.
                mX = e.getX();
                mY = e.getY();
                popup.show(e.getComponent(),
                           e.getX(), e.getY());
            }
        }
    }

    public void correctConfig(final String marker, final String cfg_ln) {
        // Rewrites the config file: the first line starting with marker is replaced (or commented
        // out when cfg_ln is empty); otherwise a line that matches when "~" is ignored is replaced
        // with its "~" positions kept; otherwise cfg_ln is appended. Any failure ends the process
        // with status 1.
        logger.visualizeLog(false, 0, "correction for '" + marker + "' -> new line: " + cfg_ln);
        try {
            // prepare all existing config lines (from file)
            File IC_cfg = new File(misc.getConfigFile());
            // Without a config file, a new file is created that holds only the new line.
            if (!IC_cfg.exists()) {
                logger.visualizeLog(false, 0,
                                    "Config File '" + misc.getConfigFile() +
                                    "' is absent. ICgraph has used the new settings line for creating the new Config File.");
                FileOutputStream new_IC_data = new FileOutputStream(IC_cfg);
                OutputStreamWriter writer = new OutputStreamWriter(new_IC_data, misc.getOsCharSet());
                writer.append('\n');
                writer.append(cfg_ln);
                writer.append('\n');
                writer.close();
                return;
            }
            // rewrite the config-file
            List<String> list= new ArrayList<>();
            FileInputStream in = new FileInputStream(IC_cfg);
            BufferedReader r = new BufferedReader(new InputStreamReader(in, misc.getOsCharSet()));
            String line = r.readLine();
            // Only the first matching line is changed; later lines with the same marker are copied
            // unchanged.
            boolean found = false;
            while (line != null) {
                if (!found && line.startsWith(marker)) {
                    found=true;
                    // An empty new line hides the entry by prefixing the old line with "#", which
                    // readConfig skips.
                    if (cfg_ln.equals("")) { // hide control
                        logger.visualizeLog(false, 0, "ICgraph has hidden the old settings line in the Config File.");
                        list.add("#" + line) ;
                    }
                    else {
                        logger.visualizeLog(false, 0, "ICgraph has edited the old settings line in the Config File.");
                        list.add(cfg_ln);
                    }
                } else {
                    // A "~"-insensitive match replaces the line but keeps its markers: each "~" in
                    // the old line is inserted into the new line at the same index.
                    if (!found && startsWith(line, marker, '~')) {
                        StringBuilder b = new StringBuilder(cfg_ln);
                        // Inserts go in ascending index order, so each earlier insert shifts the
                        // new line to match the old one. Old "CB:~Clear:..." and new
                        // "CB:Clear2:..." give "CB:~Clear2:...".
                        for (int i=0; i<line.length(); i++) if (line.charAt(i)=='~') b.insert(i,'~');
                        logger.visualizeLog(false, 0, "ICgraph has modified the configuration for a hidden control: " + b.toString());
                        list.add(b.toString());
                        found = true;
                    } else list.add(line);
                }
                line = r.readLine();
            }
            if (!found) {
                logger.visualizeLog(false, 0, "ICgraph has added a new settings line in end of Config File.");
                list.add(cfg_ln);
            }
            // The input is closed before the same file is opened for writing.
            in.close();
            FileOutputStream new_IC_data = new FileOutputStream(IC_cfg);
            OutputStreamWriter writer = new OutputStreamWriter(new_IC_data, misc.getOsCharSet());
            // Blank and whitespace-only lines are dropped, and each kept line is written between
            // two newlines, so the file alternates lines and empty lines; readConfig skips the
            // empty ones.
            for (String s : list)
                if (s.trim().length()>0) {
                    writer.append('\n');
                    writer.append(s);
                    writer.append('\n');
                }
            writer.close();
        }
        catch (Exception err) {
            logger.visualizeLog(false, nEParse, "Config File '" + misc.getConfigFile() + "' is not correct. Terminated with err: " + err);
            System.exit(1);
        }
    }

    /**
     * Removes every ignored character from both strings before the prefix test, so "CB:~Clear"
     * starts with "CB:Clear" when '~' is ignored.
     */
    private boolean startsWith(String line, String marker, char... ignore) {
        for (char c : ignore) {
            line = line.replace("" + c, "");
            marker = marker.replace("" + c, "");
        }
        return line.startsWith(marker);
    }

    private void blankStates() {
        // Fresh mode objects with no parameters; their init creates no button and no list, so a
        // mode not given a line in the config has no control.
        clear = fakeState.new ClearState();
        clear.init (misc.getCommandColor());
        voice = fakeState.new VoiceState();
        voice.init (misc.getCommandColor());
        mute = fakeState.new MuteState();
        mute.init (misc.getCommandColor());
        page = fakeState.new PageState();
        page.init (misc.getCommandColor());
        logstate = fakeState.new LogState();
        logstate.init (misc.getCommandColor());
        // The logger is pointed at the new log text area, since the old one belongs to the
        // discarded log state.
        logger.setLogstate(logstate.textArea);
        event = fakeState.new EventState();
        event.init (misc.getCommandColor());
        table = fakeState.new TableState();
        table.init (misc.getCommandColor());
        record = fakeState.new RecordState();
        record.init (misc.getCommandColor());
        play = fakeState.new PlayState();
        play.init (misc.getCommandColor());
    }

    private void defaultInit() {
        // blankStates runs first so every default lands on a fresh mode object.
        blankStates();
        // Defaults are written with ':' and then switched to the current global delimiter; misc is
        // freshly created at this point, so its default delimiter is used.
        String initclear = "CB:~Clear All:10:10:0120:30:::" + " # total clearing and disconnect";
        initclear = initclear.replace(':', misc.getGlobalDelimiter());
        String initvoice = "VB:~Start voice:10:50:0120:30:Stop voice::" + " # start/stop voice mode";
        initvoice = initvoice.replace(':', misc.getGlobalDelimiter());
        String initmute = "UB:~Mute ON:10:90:0120:30:Mute OFF::" + "   # Mute ON/OFF";
        initmute = initmute.replace(':', misc.getGlobalDelimiter());
        String initpage = "PG:~Start page:800:50:120:30:Stop page:100:::::" + " # start/stop page";
        initpage = initpage.replace(':', misc.getGlobalDelimiter());
        String initscrollbarparams = "SV:~sv:140:10:020:230:::" + " # current Speaker Volume";
        initscrollbarparams = initscrollbarparams.replace(':', misc.getGlobalDelimiter());
        String initlogstatewpar = "LW:~log:180:10:520:230::39168:1"+": #optional LOG";
        initlogstatewpar = initlogstatewpar.replace(':', misc.getGlobalDelimiter());
        String initlogstate = "LB:~Show LOG:10:250:0120:30:Hide LOG::" + " # show/hide Log Window";
        initlogstate = initlogstate.replace(':', misc.getGlobalDelimiter());
        String initeventwpar = "EW:~:180:440:520:100:20:16711680" + ": #";
        initeventwpar = initeventwpar.replace(':', misc.getGlobalDelimiter());
        String initevent = "EB:~Show events:10:290:0120:30:Hide events:" + " # show/hide Event Table";
        initevent = initevent.replace(':', misc.getGlobalDelimiter());
        String inittablewpar = "TW:~:180:550:520:100:20:255" + ": #";
        inittablewpar = inittablewpar.replace(':', misc.getGlobalDelimiter());
        String inittable = "TB:~Show table:10:330:0120:30:Hide table:" + " # show/hide Table View";
        inittable = inittable.replace(':', misc.getGlobalDelimiter());

        String initrecord;
        initrecord = "RB:~Start record:10:370:0120:30:Stop record:" + " # start/stop talk recording...";
        initrecord = initrecord.replace(':', misc.getGlobalDelimiter());
        String initplaywpar = "YW:~:180:245:520:100:20:" + ": #";
        initplaywpar = initplaywpar.replace(':', misc.getGlobalDelimiter());
        String initplay = "YB:~Show records:10:410:0120:30:Hide records:" + " # show/hide Records Table";
        initplay = initplay.replace(':', misc.getGlobalDelimiter());
        //init control struct. information
        clear.param = new Tbttn(logger,pars, initclear,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        // Each default is parsed by Tbttn exactly like a line from the config file.
        voice.param = new Tbttn(logger,pars, initvoice,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        page.param = new Tbttn(logger,pars, initpage,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        mute.param = new Tbttn(logger,pars, initmute,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        // The speaker slider defaults use the subclass that reports itself as not transparent.
        scrollbarParameters = new ScrollBarTbttn(logger,pars, initscrollbarparams,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        logstate.windowParam = new Tbttn(logger,pars, initlogstatewpar,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        logstate.param = new Tbttn(logger,pars, initlogstate,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        table.windowParam = new Tbttn(logger,pars, inittablewpar,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        table.param = new Tbttn(logger,pars, inittable,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        event.windowParam = new Tbttn(logger,pars, initeventwpar,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        event.param = new Tbttn(logger,pars, initevent,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        record.param = new Tbttn(logger,pars, initrecord,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        play.windowParam = new Tbttn(logger,pars, initplaywpar,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        play.param = new Tbttn(logger,pars, initplay,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
    }

	/**
	 * Two passes over the raw bytes: the first counts each list kind and reads the IC delimiter
	 * and charset so the lists can be sized; the second decodes each line and builds the objects.
	 * A missing file keeps the defaults; any exception logs the current line and ends the process
	 * with status 1.
	 */
	private void readConfig() {
		/*
		 * read ICgraph configuration from *.ini file
		 */
		int i = 0;
		int j = 0;
		int m = 0;
		int l = 0;
		int x = 0;
		int a = 0;
		int len = 0;
		// Fault buttons are counted and indexed separately from the other kinds.
		int nNumOfFB = 0;	// continuous index of fault buttons
		String tmp = "";
		try {
			File IC_cfg = new File(misc.getConfigFile());
			if (!IC_cfg.exists()) {
				logger.visualizeLog(false, 0, "Config File '" + misc.getConfigFile()
						+ "' is absent. ICgraph uses default settings.");
				return;
			}
			// The whole file is read with one read call; both passes use the byte count len that
			// read returns.
			byte[] buf = new byte[(int) IC_cfg.length()];
			FileInputStream IC_data = new FileInputStream(IC_cfg);
			len = IC_data.read(buf);// bytes read
			IC_data.close();
			// Runs only when the file exists, discarding the mode objects and default parameters
			// built so far.
			blankStates();
			/*
			 * first pass: count the entries of each kind
			 */
			while (i < len) {
				tmp = "";
				// A line starting with '#' or with a space or control byte is skipped up to the
				// next control byte.
				if (buf[i] == '#' || buf[i] <= ' ') {
					while (i < len && buf[i] >= ' ')
						i++;
				} else {
					// The first pass stops a line at any control byte, tabs included, and widens
					// each byte to a char without decoding.
					while (i < len && buf[i] >= ' ')
						tmp += (char) buf[i++];
					// "IC#cs#d..." names a charset between the first two '#' after "IC" and takes
					// the byte after the second '#' as delimiter; otherwise the third character is
					// the delimiter, so "IC;..." uses ';'. A line shorter than two characters
					// throws and ends the process.
					if (tmp.substring(0, 2).equals("IC"))
						if (tmp.charAt(2) == '#') {
							/*
							 * explicit os charset
							 */
							int i0 = tmp.indexOf('#', 3);
							misc.setOsCharSet(tmp.substring(3, i0));
							misc.setGlobalDelimiter(tmp.charAt(i0 + 1));
						} else
							misc.setGlobalDelimiter(tmp.charAt(2));
					else if (tmp.substring(0, 2).equals("MB"))
						m++;
					else if (tmp.substring(0, 2).equals("PB"))
						j++;
					else if (tmp.substring(0, 2).equals("LL"))
						l++;
					else if (tmp.substring(0, 2).equals("XB"))
						x++;
					else if (tmp.substring(0, 2).equals("AB"))
						a++;
					else if (tmp.substring(0, 2).equals("FB")) {	// fault button
						// The count sizes the fault button list; the printf traces each one found.
						nNumOfFB++;
						System.out.printf("ICG_DEBUG: # of FB found is %d\n", nNumOfFB);	// debug msg
					}
				}
				// Skips the run of control bytes between lines, so blank lines, CR LF pairs and
				// tabs between lines are all accepted.
				while (i < len && buf[i] < ' ')
					i++;
				/*** double tab is acceptable ***/
			}
			// List sizes are set before the second pass fills entries by index.
			pars.setPointSize(j);
			pars.setMessagesSize(m);
			pars.setLabelsSize(l);
			pars.setMacrosSize(x);
			pars.setAnnSize(a);
			pars.setFaultButtonSize(nNumOfFB);
			// Counters are reused as fill indices for the second pass.
			i = 0;
			j = 0;
			m = 0;
			l = 0;
			x = 0;
			a = 0;
			nNumOfFB = 0;	// continuous index of fault buttons
			/*
			 * second pass: build the entries
			 */
			while (i < len) {
				tmp = "";
				// The same skip rule as the first pass, so both passes see the same set of entry
				// lines.
				if (buf[i] == '#' || buf[i] <= ' ') {
					while (i < len && buf[i] >= ' ')
						i++;
				} else {
					int i0 = i;
					// The second pass ends a line only at CR or LF, so tabs inside a line stay
					// part of it.
					while (i < len && buf[i] != 0x0D && buf[i] != 0x0A)
						i++;
					// Without an IC charset the platform default is used; an unknown charset name
					// is logged and the line is decoded with the default instead.
					if (misc.getOsCharSet() == null)
						tmp = new String(buf, i0, i - i0);
					else
						try {
							tmp = new String(buf, i0, i - i0, misc.getOsCharSet());
						} catch (Exception err) {
							logger.visualizeLog(false, nEParse, "CharSet Exception > " + tmp);
							tmp = new String(buf, i0, i - i0);
						}
					// Single-instance kinds replace their parameters, so the last such line wins;
					// list kinds fill indices in the order they appear; unknown prefixes are
					// ignored.
					if (tmp.substring(0, 2).equals("IC"))
						iCConfig(tmp);
					else if (tmp.substring(0, 2).equals("CB")) {
						clear.param = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("VB")) {
						voice.param = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("PG")) {
						page.param = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("UB")) {
						mute.param = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("SV")) {
						scrollbarParameters = new ScrollBarTbttn(logger, pars, tmp, misc.getMyBroadcastIp(),
								misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("LW")) {
						logstate.windowParam = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(),
								misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("LB")) {
						logstate.param = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(),
								misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("TW")) {
						table.windowParam = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(),
								misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("TB")) {
						table.param = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("EW")) {
						event.windowParam = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(),
								misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("EB")) {
						event.param = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("RB")) {
						record.param = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("YW")) {
						play.windowParam = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(),
								misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("YB")) {
						play.param = new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
					} else if (tmp.substring(0, 2).equals("MB")) {
						pars.setMessagesParam(m, new Msg(logger, pars, misc.getGlobalDelimiter(),
								misc.getCommandPort(), tmp));
						m++;
					} else if (tmp.substring(0, 2).equals("PB")) {
						// The point reads the local port at this moment, so only PB lines after
						// the IC line see a port set there.
						pars.setPointParam(j, new Point(logger, recs, pars, tmp, j, recs.getRingName(),
								misc.getGlobalDelimiter(), sockets.getLclPort()));
						j++;
					} else if (tmp.substring(0, 2).equals("LL")) {
						pars.setLabelParam(l, new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(),
								misc.getGlobalDelimiter()));
						l++;
					} else if (tmp.substring(0, 2).equals("XB")) {
						// Macros are parsed with Misc, not with the delimiter argument the other
						// kinds get.
						pars.setMacrosParam(x, new Macro(logger, misc, tmp));
						x++;
					} else if (tmp.substring(0, 2).equals("AB")) {
						pars.setAnnParam(a, new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(),
								misc.getGlobalDelimiter()));
						a++;
					} else if (tmp.substring(0, 2).equals("FB")) {	// fault button
						System.out.printf("ICG_DEBUG: Creating button for FB %d\n", nNumOfFB);	// debug msg
						// FB lines are parsed into FaultButton objects stored in the fault list.
						pars.setFaultParam(nNumOfFB, new FaultButton(logger, pars, tmp, misc.getMyBroadcastIp(),
								misc.getGlobalDelimiter()));
						nNumOfFB++;
					}
				}
				while (i < len && buf[i] < ' ')
					i++;/*** double tab is acceptable */
			}
		} catch (Exception err) {
			err.printStackTrace(System.out);
			logger.visualizeLog(false, nEParse, "Config File '" + misc.getConfigFile() + "' is not correct. \nLine: "
					+ tmp + "\nTerminated with err: " + err);
			// Any parse failure ends the process, so a bad config never leads to a half-built
			// console.
			System.exit(1);
		}
	}

	private void iCConfig(String s) {
		/* ICG configuration line */
		String tmp = "";
		// The raw IC line is kept in Misc.
		misc.setIcConfigString(s);
		int i = 0;
		int j = 0;
		// Fields are cut one delimiter at a time; each of the first eleven fields needs its
		// trailing delimiter, or indexOf gives -1, substring throws and readConfig ends the
		// process.
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// IC
		i = j + 1;
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// map name
		i = j + 1;
		misc.setMapName(tmp);
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// width
		i = j + 1;
		// An empty field keeps the current value; otherwise it is parsed as an integer, and a
		// non-number also ends the process.
		if (!tmp.trim().equals(""))
			formW = Integer.parseInt(tmp.trim());
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// height
		i = j + 1;
		if (!tmp.trim().equals(""))
			formH = Integer.parseInt(tmp.trim());
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// PCM audio format character and sampling rate
		i = j + 1;
		// The first character is the PCM format letter and the rest, if any, a sampling rate;
		// "M8000" gives format 'M' and rate 8000.0.
		if (!tmp.trim().equals(""))
			recs.setDefaultPCMAudioFormat(tmp.charAt(0));
		if (tmp.trim().length() > 1)
			audioFormats.setRate(Float.parseFloat(tmp.trim().substring(1)));
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// default unicast protocol
		i = j + 1;
		if (!tmp.trim().equals(""))
			sockets.setDefaultUDPProtocol(tmp.charAt(0));
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// local UDP port
		i = j + 1;
		if (!tmp.trim().equals(""))
			sockets.setLclPort(Integer.parseInt(tmp.trim()));
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// remote port for ring communications
		i = j + 1;
		if (!tmp.trim().equals(""))
			sockets.setRingPort(Integer.parseInt(tmp.trim()));
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// discovery timeout
		i = j + 1;
		if (!tmp.trim().equals("")) {
			// Besides the period, the sign decides sending: regularRun only broadcasts for
			// positive values and only checks replies for non-zero ones.
			discoverTo = Integer.parseInt(tmp.trim());
			// The counter starts at the period's size, so a positive period broadcasts on the
			// first pass.
			cnt = Math.abs(discoverTo);
		}
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// remote command port
		i = j + 1;
		if (!tmp.trim().equals(""))
			misc.setCommandPort(Integer.parseInt(tmp.trim()));
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// ring name
		// The ring name is taken even when empty.
		recs.setRingName(tmp);
		i = j + 1;
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		// Password, title and command color are optional; each is read only while another
		// delimiter follows.
		if (j > 0) {
			tmp = s.substring(i, j);// password
			i = j + 1;
			misc.setPassword(tmp);
		}
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		if (j > 0) {
			tmp = s.substring(i, j);// the ICG window main title
			i = j + 1;
			misc.setTitle(tmp);
		}
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		if (j > 0) {
			tmp = s.substring(i, j);// command buttons color
			i = j + 1;
			if (!tmp.trim().equals("")) {
				try {
					// The color is an integer RGB value; a non-number is logged and the previous
					// color kept.
					misc.setCommandColor(new Color(Integer.parseInt(tmp.trim())));
				} catch (Exception err) {
					logger.visualizeLog(false, nEParse,
							"wrong RGB value for optional command buttons color: " + tmp);
				}
			}
		}
		// Text after the first '#' following the parsed fields is the comment logged at startup.
		j = s.indexOf('#', i);
		if (j > 0)
			misc.setIcComment(s.substring(j + 1));
	}

	private void keyPoint(KeyEvent ke) {
		/*
		 * identify pressed key
		 */
		int code = ke.getKeyCode();
		// Escape clears all points, Enter clicks message 0, and the up and down arrows move focus
		// between point buttons.
		if (code == KeyEvent.VK_ESCAPE)
			/*
			 * Escape==>Clear
			 */
			clear.buttonClick();
		else if (code == KeyEvent.VK_ENTER)
			/*
			 * Enter==>first message button
			 */
			messageButtonClick(null, true);
		else if (code == KeyEvent.VK_DOWN)
			/*
			 * Down arrow
			 */
			pointButtonArrow(1);
		else if (code == KeyEvent.VK_UP)
			/*
			 * Up arrow
			 */
			pointButtonArrow(-1);
	}

	private void pointButtonArrow(int n) {
		// Starts from the focused point button and clamps to the valid range, so Up on button 0
		// stays on 0 and Down on the last stays on the last.
		int j = pars.getPointButtonFocused();
		j += n;
		j = Math.max(0, j);
		j = Math.min(pars.getPointSize() - 1, j);
		pars.getPointsButton(j).requestFocus();// point button with index j gets the focus
	}

	private void keyTable(KeyEvent ke) {
		/*
		 * identify pressed key
		 */
		int code = ke.getKeyCode();
		// The lists support Escape and Enter but not arrow navigation, which the list moves
		// itself.
		if (code == KeyEvent.VK_ESCAPE)
			/*
			 * Escape==>Clear
			 */
			clear.buttonClick();
		else if (code == KeyEvent.VK_ENTER)
			/*
			 * Enter==>first message button
			 */
			messageButtonClick(null, true);
	}

	/**
	 * Reacts to any selection change by scanning every row: a normal point is clicked when its
	 * active state differs from its row selection, so the click toggles it to match.
	 */
	private void tableWindowClick() {
		/*
		 * non-force points follow the window selection; force points are
		 * clicked on double click or when not yet selected
		 */
		for (int j = 0; j < pars.getPointSize(); j++)
			if (!pars.getPointsParam(j).isForce()) {
				if ((pars.getPointsParam(j).isActive() != table.window.isIndexSelected(j))) {
					pointButtonClick(j);
				}
			} else // isForce point
			if (System.currentTimeMillis()
					- pars.getPointsParam(j).getLastClick() < misc.getDoubleClickTime()) {
				// A force point is clicked again on a double click, that is within the
				// double-click time of its last click.
				pointButtonClick(j);
			} else if (!table.window.isIndexSelected(j)) {
				// select on window
				table.window.select(j);
				// A force point whose row is not selected is selected and clicked.
				pointButtonClick(j);
			}
	}

	private void eventWindowClick() {
		/*
		 * non-force points follow the window selection; force points are
		 * clicked on double click or when not yet selected
		 */
		for (int e = 0; e < misc.getEvents() && misc.getJe()[e] != -1; e++)
			if (!pars.getPointsParam(misc.getJe()[e]).isForce()) {
				// Same rules as the table list, but row e refers to point Je[e] and the scan stops
				// at the first -1.
				if ((pars.getPointsParam(misc.getJe()[e]).isActive() != event.window.isIndexSelected(e))) {
					pointButtonClick(misc.getJe()[e]);
				}
			} // if isForce()
			else if (System.currentTimeMillis()
						- pars.getPointsParam(misc.getJe()[e]).getLastClick() < misc.getDoubleClickTime()) {
				// double click detected
				pointButtonClick(misc.getJe()[e]);
			} else if (!event.window.isIndexSelected(e)) {
				// select event window index "e"
				event.window.select(e);
				pointButtonClick(misc.getJe()[e]);
			}
	}

	/**
	 * The button's name is the full point name, resolved back to its index.
	 */
	private void pointButtonClick(ActionEvent e) {
		/** a point button click event processing **/
		pointButtonClick(pars.getPoint(((JButton) (e.getSource())).getName()));
	}

	private void pointButtonClick(int j) {
		// Busy points, including the operator's own point, only trigger a repaint.
		if (pars.getPointsParam(j).isBusy()) {
			redraw = true;
			return;
		}
		// Only normal points toggle; a force point keeps its state and only gets its click time
		// and, in voice mode, a command.
		if (!pars.getPointsParam(j).isForce()) {
			if (pars.getPointsParam(j).isActive()) {
				/*** make it inactive.. ***/
				pars.getPointsParam(j).setActive(false);
				pars.getPointsParam(j).setJustActive(false);
			} else {
				/*** make it active.. ***/
				pars.getPointsParam(j).setActive(true);
				pars.getPointsParam(j).setJustActive(true);
			}
		}
		showColor(j);
		// The click time feeds the event list order and the double-click test in the list
		// handlers.
		pars.getPointsParam(j).setLastClick(System.currentTimeMillis());
		redraw = true;// draw with new state
		logger.visualizeLog(false, 0, "clicked PB [" + pars.getPointsParam(j).getName() + "], new state: " + showState(j));
		/*
		 * in voice mode send BARP commands for a point that is not busy
		 */
		if (voice.mode && (!pars.getPointsParam(j).isBusy()))
			if (pars.getPointsParam(j).isForce()) {
				// In voice mode a force point sends command 2, and a point that just became active
				// sends 3 and then 1 after a 100 ms pause; deactivation sends nothing here.
				sockets.sendBARPCommand(2, pars.getPointsParam(j).getId(), sockets.getLclPort(), false,
						misc.getMyOwnOperatorPoint(), audioFormats);
			} else if (pars.getPointsParam(j).isActive()) {
				try {
					Thread.sleep(100);	// 100 ms wait
				} catch (Exception err) {
					err.printStackTrace(System.out);
				}
				sockets.sendBARPCommand(3, pars.getPointsParam(j).getId(), sockets.getLclPort(), false,
						misc.getMyOwnOperatorPoint(), audioFormats);
				sockets.sendBARPCommand(1, pars.getPointsParam(j).getId(), sockets.getLclPort(), false,
						misc.getMyOwnOperatorPoint(), audioFormats);
			}
	}

	private String showState(int j) {
		// Builds the state text shown in the lists: one of busy, force, active or passive in that
		// priority, then talk or voiced, then ringed, then " (?)" while discovery is pending;
		// "active, talk, ringed (?)" is one possible result.
		String state = "passive";
		if (pars.getPointsParam(j).isBusy())
			state = "busy";
		else if (pars.getPointsParam(j).isForce())
			state = "force";
		else if (pars.getPointsParam(j).isActive())
			state = "active";
		if (pars.getPointsParam(j).isTalk())
			state += ", talk";
		else if (pars.getPointsParam(j).isVoiced())
			state += ", voiced";
		if (pars.getPointsParam(j).isRinged())
			state += ", ringed";
		if (pars.getPointsParam(j).isDiscover())
			state += " (?)";
		return state;
	}

	/**
	 * Derives a point button's colors from its state: group points (IpJ[0] >= -1) get blue text
	 * and have their discovery flag recomputed; background gray for discovery, red for busy,
	 * yellow for force or active; text magenta when ringed, gray for operator points.
	 */
	void showColor(int j) {
		Color bg = Color.LIGHT_GRAY, fg = Color.BLACK;
		if (pars.getPointsParam(j).getIpJ()[0] >= -1) {
			fg = Color.BLUE;
			// Discovery ends once every member index has a resolved first address; the log line
			// confirms it only when the flag was just cleared.
			if (pars.getPointsParam(j).isDiscover()) {
				/*** discovery in progress ***/
				pars.getPointsParam(j).setDiscover(false);
				for (int z = 0; z < pars.getPointsParam(j).getItems(); z++)
					if ((pars.getPointsParam(j).getIpJ()[z] > -1)
							&& (pars.getPointsParam(pars.getPointsParam(j).getIpJ()[z]).getIp()[0] == null))
						pars.getPointsParam(j).setDiscover(true);
				if (!pars.getPointsParam(j).isDiscover())
					logger.visualizeLog(false, 0, "all dynamic IPs for group point ["
							+ pars.getPointsParam(j).getName() + "] are resolved by aliases.");
			}
		}
		if (pars.getPointsParam(j).isDiscover())
			bg = Color.GRAY;
		// These override the gray discovery background; an active, ringed group point shows yellow
		// with magenta text.
		if (pars.getPointsParam(j).isBusy())
			bg = Color.RED;
		else if (pars.getPointsParam(j).isForce())
			bg = Color.YELLOW;
		else if (pars.getPointsParam(j).isActive())
			bg = Color.YELLOW;
		if (pars.getPointsParam(j).isRinged())
			fg = Color.MAGENTA;
		else if (pars.getPointsParam(j).isOperatorPoint())
			fg = Color.GRAY;

		pars.getPointsButton(j).setBackground(bg);
		pars.getPointsButton(j).setForeground(fg);
		// The button's content area is left unpainted only when it keeps the plain light gray
		// background and its point is transparent.
		if (bg == Color.LIGHT_GRAY && pars.getPointsParam(j).isTransparent())
			pars.getPointsButton(j).setContentAreaFilled(false);
		else
			pars.getPointsButton(j).setContentAreaFilled(true);
	}

	private void messageButtonClick(ActionEvent e, boolean byKey) {
		/** a message button click event processing **/
		int m = 0;
		// Key presses pass no event and always use message 0.
		if (!byKey)
			m = pars.getMessageByName(((JButton) (e.getSource())).getName());
		messageButtonClick(m);
	}

	private void SENDmessageButtonClick(ActionEvent e, Msg msg){
		// The text typed into the pop-up is the command to send.
		String sCMD = msg.getUICommand();

		/*examine for the garbage data */
		if( 0 == sCMD.length() || sCMD.equals( "Error: empty string!" ) ){
			// An empty command or the error text itself is refused, and the field is set to the
			// error text, so resending without editing is refused again.
			logger.visualizeLog(false, Logger.is("ERRIO"), "Pop Up MB empty command found!");
			msg.setUICommand( "Error: empty string!" );
			return;
		}


		char cGlobalDelim = misc.getGlobalDelimiter();
				
		/*add Carriage Return to the command's end if it does not contain the global delimiter*/
		if( 0 > sCMD.indexOf(Character.toString(cGlobalDelim)) ){
				// A command without the global delimiter gets a carriage return and the delimiter
				// appended; with ':' as delimiter, "PING" becomes "PING\r:".
				sCMD = sCMD + "\r" + Character.toString(cGlobalDelim);
		}	
		logger.visualizeLog(false, 0, "Pop Up MB command ->" + sCMD + " sent.");
		// Parsing the command into the message sets its targets before the send decision below.
		msg.ParseCMD(sCMD, cGlobalDelim, misc.getCommandPort(), pars, logger);

		// With target items the message index is passed so its targets are used; without items -1
		// is passed.
		if(msg.getItems() > 0 )
			sockets.commandMessageSend( msg.getCommand(), pars.getMessageByName(msg.getName()), -1, misc.getCommandPort(), misc.getMyBroadcastIp(), misc.getEventTime());
		else
			sockets.commandMessageSend( msg.getCommand(), -1, -1, misc.getCommandPort(), misc.getMyBroadcastIp(), misc.getEventTime());
		
		/**
		 * close the window
		 **/
		msg.HidePopUpFrame();

	}

	// send TCP or UDP MB commands
	private void messageButtonClick(int m) {
		// Pop-up messages only open their frame; the send happens from the frame's own button
		// through PopUpSendAction.
		logger.visualizeLog(false, 0, "clicked MB [" + pars.getMessagesParam(m).getName() + "]");
		//check if it is the popUp message
		if (pars.getMessagesParam(m).isPopUpMB()) {
		
			/*
			 * set the clicked Pop Up Message Box as the current one
			 **/
			PopUpMB = pars.getMessagesParam(m);

			// The current command text is written back through the setter before the frame is
			// shown.
			PopUpMB.setUICommand(PopUpMB.getUICommand());
			/**
			 ** show the dialog frame
			 **/
			PopUpMB.ShowPopUpFrame();
		} else if (pars.getMessagesParam(m).getItems() > 0) {
			// Messages with target items are sent with their index; others with -1.
			sockets.commandMessageSend(pars.getMessagesParam(m).getCommand(), m, -1, misc.getCommandPort(),
					misc.getMyBroadcastIp(), misc.getEventTime());
		} else {
			sockets.commandMessageSend(pars.getMessagesParam(m).getCommand(), -1, -1, misc.getCommandPort(),
					misc.getMyBroadcastIp(), misc.getEventTime());
		}
	}

	private void macroButtonClick(ActionEvent e) {
		// The button's name is the full macro name, resolved back to its index.
		macroButtonClick(pars.getMacroByName(((JButton) (e.getSource())).getName()));
	}

	public void macroButtonClick(int x) {
		// Runs each macro element in order until misc.getMacroLen() or an action of -10. Every
		// element is checked against all built-in controls by name and against the label, message,
		// announcement, point and macro lists, so a name shared by several controls affects each
		// of them.
		Macro mParam = pars.getMacrosParam(x);
		String name = mParam.getName();
		logger.visualizeLog(false, 0, "clicked XB [" + name + "]");
		for (int j = 0; j < misc.getMacroLen(); j++) {
			int action = mParam.getActionForElement()[j];
			String mName = mParam.getNameOfElement()[j];
			if (action == -10) {// not used element
				break;
			}
			String mValue = mParam.getParameterValueOfElement()[j];
			// The value is parsed once as an integer for the numeric actions; the string form is
			// kept for names, files and addresses.
			int mIntValue = ICUtil.parse(mValue);
			// Each check method acts only when the element name equals that control's configured
			// name.
			checkClearParameter(clear, name, action, mName, mValue, mIntValue, "CB");
			checkButtonEvent(voice, name, action, mName, mValue, mIntValue, "VB");
			checkButtonEvent(mute, name, action, mName, mValue, mIntValue, "UB");

			checkPG(page, name, action, mName, mValue, mIntValue, "PG");
			checkSV(name, action, mName, mIntValue, "SV");

			checkLW(logstate, name, action, mName, mIntValue, "LW");
			checkButtonEvent(logstate, name, action, mName, mValue, mIntValue, "LB");
			checkEventWindow(table, name, action, mName, mIntValue, "TW");
			checkButtonEvent(table, name, action, mName, mValue, mIntValue, "TB");
			checkEventWindow(event, name, action, mName, mIntValue, "EW");
			checkButtonEvent(event, name, action, mName, mValue, mIntValue, "EB");
			checkEventWindow(play, name, action, mName, mIntValue, "YW");
			checkButtonEvent(play, name, action, mName, mValue, mIntValue, "YB");

			checkButtonEvent(record, name, action, mName, mValue, mIntValue, "RB");

			// List entries are found by name; -1 means no entry of that kind has this name.
			int y = pars.getLabelByName(mName);
			if (y > -1) {
				checkParamLL(name, action, y, mValue, mIntValue, "LL");
			}
			y = pars.getMessageByName(mName);
			if (y > -1) {
				checkParamMB(name, action, y, mValue, mIntValue, "MB");
			}
			y = pars.getAnnouncementByName(mName);
			if (y > -1) {
				checkParamAB(name, action, y, mValue, mIntValue, "AB");
			}
			y = pars.getPoint(mName);
			if (y > -1) {
				checkParamPB(name, action, y, mValue, mIntValue, "PB");
			}
			y = pars.getMacroByName(mName);
			if (y > -1) {
				// A -9 element on a macro runs that macro's elements before this macro continues.
				checkParamXB(name, action, y, mValue, mIntValue, "XB");
			}
		}
		// One repaint is requested after all elements ran.
		redraw = true;
	}

	private void checkParamXB(String name, int action, int y, String mValue, int mIntValue, String string) {
		JButton button = pars.getMacroButton(y);
		Macro mParams = pars.getMacrosParam(y);
		String name2 = mParams.getName();
		// Show, hide and click act only when they would change something; a show on a visible
		// macro button falls through to the final else and logs a warning.
		if (action == -3 && !mParams.isVisible()) {
			mParams.setVisible(true);
			logger.log(Strings.VIS_XB, string, name2, name);
		} else if (action == -4 && mParams.isVisible()) {
			mParams.setVisible(false);
			logger.log(Strings.IN_XB, string, name2, name);
		} else if (action == -9) {
			macroButtonClick(y);
			logger.log(Strings.CL_XB, string, name2, name);
		} else if (action >= 0) {

			// Non-negative actions change one property (0 text, 1 to 4 bounds, 5 event, 10 to 13
			// font and colors) and then the whole button is restyled from the parameters.
			if (action == 0) { // name
				button.setText(mValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (N=" + button.getText() + Strings.C_XB + name + "]");
			} else if (action == 1) { // x
				mParams.getBounds()[0] = mIntValue;
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (X=" + mParams.getBounds()[0] + Strings.C_XB + name + "]");
			} else if (action == 2) { // y
				mParams.getBounds()[1] = mIntValue;
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (Y=" + mParams.getBounds()[1] + Strings.C_XB + name + "]");
			} else if (action == 3) { // w
				mParams.getBounds()[2] = mIntValue;
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (W=" + mParams.getBounds()[2] + Strings.C_XB + name + "]");
			} else if (action == 4) { // h
				mParams.getBounds()[3] = mIntValue;
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (H=" + mParams.getBounds()[3] + Strings.C_XB + name + "]");
			} else if (action == 5) { // event
				mParams.setEvent(mValue);
				// The event value is not echoed in the log.
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (E=.<hidden by feedback>." + Strings.C_XB + name + "]");
			} else if (action == 10) { //FS
				mParams.setFontSize(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (FS=" + mParams.getFontSize() + Strings.C_XB + name + "]");
			} else if (action == 11) { //TC
				mParams.setTextColor(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (TC=" + mParams.getTextColor() + Strings.C_XB + name + "]");
			} else if (action == 12) { //GC
				mParams.setGroundColor(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (GC=" + mParams.getGroundColor() + Strings.C_XB + name + "]");
			} else if (action == 13) { //St
				mParams.setFontStyle(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (St=" + mParams.getFontStyle() + Strings.C_XB + name + "]");
			} else {
				logger.logWP(string, name2, Integer.toString(action));
			}

			button.setBounds(mParams.getBounds()[0], mParams.getBounds()[1], mParams
					.getBounds()[2], mParams.getBounds()[3]);
			button.setFont(new Font(sDefaultFont, mParams.getFontStyle(), mParams.getFontSize()));
			button.setForeground(new Color(mParams.getTextColor()));
			// Ground color -1 means the command color and 0 means no painted background; any other
			// value is an RGB integer.
			if (mParams.getGroundColor() == -1) {
				button.setBackground(misc.getCommandColor());
			} else {
				button.setBackground(new Color(mParams.getGroundColor()));
			}
			if (mParams.getGroundColor() == 0) {
				button.setContentAreaFilled(false);
			} else {
				button.setContentAreaFilled(true);
			}
		} else {
			logger.logWM(string, name2);
		}
		// Visibility is applied in every branch, so hide and show take effect immediately.
		button.setVisible(mParams.isVisible());
	}

	private void checkParamPB(String name, int action, int y, String mValue, int mIntValue, String string) {
		Point pParam = pars.getPointsParam(y);
		JButton button = pars.getPointsButton(y);
		String name2 = pParam.getName();
		// -1 and -2 set the point's active and just-active flags without the click logic, so no
		// voice command is sent; -9 goes through pointButtonClick.
		if (action == -1 && !pParam.isActive()) {
			pParam.setActive(true);
			pParam.setJustActive(true);
			logger.log(Strings.ACT_XB, string, name2, name);
		} else if (action == -2 && pParam.isActive()) {
			pParam.setActive(false);
			pParam.setJustActive(false);
			logger.log(Strings.PASS_XB, string, name2, name);
		} else if (action == -3 && !pParam.isVisible()) {
			pParam.setVisible(true);
			logger.log(Strings.VIS_XB, string, name2, name);
		} else if (action == -4 && pParam.isVisible()) {
			pParam.setVisible(false);
			logger.log(Strings.IN_XB, string, name2, name);
		} else if (action == -9) {
			pointButtonClick(y);
			logger.log(Strings.CL_XB, string, name2, name);
		} else if (action >= 0) {

			if (action == 0) { // name
				button.setText(mValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (N=" + button.getText() + Strings.C_XB + name + "]");
			} else if (action == 1) { // x
				pParam.setBounds(mIntValue, 0);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (X=" + pParam.getBounds()[0] + Strings.C_XB + name + "]");
			} else if (action == 2) { // y
				pParam.setBounds(mIntValue, 1);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (Y=" + pParam.getBounds()[1] + Strings.C_XB + name + "]");
			} else if (action == 3) { // w
				pParam.setBounds(mIntValue, 2);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (W=" + pParam.getBounds()[2] + Strings.C_XB + name + "]");
			} else if (action == 4) { // h
				pParam.setBounds(mIntValue, 3);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (H=" + pParam.getBounds()[3] + Strings.C_XB + name + "]");
			} else if (action == 5) { // ip
				try {
					// A value that cannot be resolved leaves the old address and logs a
					// communication error.
					pParam.setIp(InetAddress.getByName(mValue), 0);
					logger.visualizeLog(false, 0, string + " [" + name2 + "] (IP=" + pParam.getIp()[0] + Strings.C_XB + name + "]");
				} catch (Exception e) {
					logger.visualizeLog(true, nECOMM, "wrong fixed IP. " + string + " [" + name2 + "] (IP) is NOT changed now by XB [" + name + "]");
				}
			} else if (action == 6) { // port
				pParam.setPort(mIntValue, 0);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (Pt=" + pParam.getPort()[0] + Strings.C_XB + name + "]");
			} else if (action == 7) { // ring file, optionally prefixed by '+' or '-'
				String tmp = mValue;
				// A leading '+' makes ringing select the point (ring action 1), '-' makes it
				// deselect (2), anything else only blinks (0); "+bell.wav" stores action 1 and
				// file "bell.wav".
				if (!tmp.isEmpty() && tmp.charAt(0) == '+') {
					pParam.setRingAction(1);
					pParam.setRingFileName(tmp.substring(1));
				} else if (!tmp.isEmpty() && tmp.charAt(0) == '-') {
					pParam.setRingAction(2);
					pParam.setRingFileName(tmp.substring(1));
				} else {
					pParam.setRingAction(0);
					pParam.setRingFileName(tmp);
				}
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (Rf=" + pParam.getRingFileName() + Strings.C_XB + name + "]");
			} else if (action == 10) { //FS
				pParam.setFontSize(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (FS=" + pParam.getFontSize() + Strings.C_XB + name + "]");
			} else if (action == 11) { //TC
				pParam.setTextColor(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (TC=" + pParam.getTextColor() + Strings.C_XB + name + "]");
			} else if (action == 12) { //GC
				pParam.setGroundColor(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (GC=" + pParam.getGroundColor() + Strings.C_XB + name + "]");
			} else if (action == 13) { //St
				pParam.setFontStyle(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (St=" + pParam.getFontStyle() + Strings.C_XB + name + "]");
			} else {
				logger.logWP(string, name2, Integer.toString(action));
			}

			// The button is restyled from the parameters after every non-negative action, even an
			// unknown one.
			button.setBounds(pParam.getBounds()[0], pParam.getBounds()[1], pParam.getBounds()[2], pParam.getBounds()[3]);
			button.setFont(new Font(sDefaultFont, pParam.getFontStyle(), pParam.getFontSize()));
			button.setForeground(new Color(pParam.getTextColor()));
			if (pParam.getGroundColor() == -1) {
				button.setBackground(misc.getCommandColor());
			} else {
				button.setBackground(new Color(pParam.getGroundColor()));
			}
			if (pParam.getGroundColor() == 0) {
				button.setContentAreaFilled(false);
			} else {
				button.setContentAreaFilled(true);
			}
		} else {
			logger.logWM(string, name2);
		}
		button.setVisible(pParam.isVisible());
	}

	private void checkParamAB(String name, int action, int y, String mValue, int mIntValue, String string) {
		Tbttn aParam = pars.getAnnParam(y);
		JButton button = pars.getAnnButton(y);
		String name2 = aParam.getName();
		// -1 starts this announcement only when none is playing, -2 stops it only when this one is
		// playing, and -9 toggles it.
		if (action == -1 && currentAnnouncementPlayingButton == -1) {
			announcementButtonClick(y);
			logger.log(Strings.ACT_XB, string, name2, name);
		} else if (action == -2 && currentAnnouncementPlayingButton == y) { // the same button plays
			announcementButtonClick(y);
			logger.log(Strings.PASS_XB, string, name2, name);
		} else if (action == -3 && !aParam.isVisible()) {
			aParam.setVisible(true);
			logger.log(Strings.VIS_XB, string, name2, name);
		} else if (action == -4 && aParam.isVisible()) {
			aParam.setVisible(false);
			logger.log(Strings.IN_XB, string, name2, name);
		} else if (action == -9) {
			announcementButtonClick(y);
			logger.log(Strings.CL_XB, string, name2, name);
		} else if (action >= 0) {
			if (action == 0) { // name
				button.setText(mValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (N=" + button.getText() + Strings.C_XB + name + "]");
			} else if (action == 1) { // x
				aParam.setBounds(mIntValue, 0);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (X=" + aParam.getBounds()[0] + Strings.C_XB + name + "]");
			} else if (action == 2) { // y
				aParam.setBounds(mIntValue, 1);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (Y=" + aParam.getBounds()[1] + Strings.C_XB + name + "]");
			} else if (action == 3) { // w
				aParam.setBounds(mIntValue, 2);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (W=" + aParam.getBounds()[2] + Strings.C_XB + name + "]");
			} else if (action == 4) { // h
				aParam.setBounds(mIntValue, 3);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (H=" + aParam.getBounds()[3] + Strings.C_XB + name + "]");
			} else if (action == 6) { // file
				// The file path is what announcementStart queues for playback.
				aParam.setPath(mValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (AF=" + aParam.getPath() + Strings.C_XB + name + "]");
			} else if (action == 10) { //FS
				aParam.setFontSize(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (FS=" + aParam.getFontSize() + Strings.C_XB + name + "]");
			} else if (action == 11) { //TC
				aParam.setTextColor(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (TC=" + aParam.getTextColor() + Strings.C_XB + name + "]");
			} else if (action == 12) { //GC
				aParam.setGroundColor(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (GC=" + aParam.getGroundColor() + Strings.C_XB + name + "]");
			} else if (action == 13) { //St
				aParam.setFontStyle(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (St=" + aParam.getFontStyle() + Strings.C_XB + name + "]");
			} else {
				logger.logWP(string, name2, Integer.toString(action));
			}

			button.setBounds(aParam.getBounds()[0], aParam.getBounds()[1], aParam.getBounds()[2], aParam.getBounds()[3]);
			button.setFont(new Font(sDefaultFont, aParam.getFontStyle(), aParam.getFontSize()));
			button.setForeground(new Color(aParam.getTextColor()));
			if (aParam.getGroundColor() == -1) {
				button.setBackground(misc.getCommandColor());
			} else {
				button.setBackground(new Color(aParam.getGroundColor()));
			}
			if (aParam.getGroundColor() == 0) {
				button.setContentAreaFilled(false);
			} else {
				button.setContentAreaFilled(true);
			}
		} else {
			// Any action that did not apply lands here, including a start while another
			// announcement plays.
			logger.visualizeLog(false, 0, Strings.WM+string + " [" + name2 + "] " + "or another " + string + " already plays now");
		}
		button.setVisible(aParam.isVisible());
	}

	private void checkParamMB(String name, int action, int y, String mValue, int mIntValue, String string) {
		Msg mParam = pars.getMessagesParam(y);
		JButton button = pars.getMessagesButton(y);
		String name2 = mParam.getName();
		// Messages have no active state, so only show, hide and click are accepted among the
		// negative actions.
		if (action == -3 && !mParam.isVisible()) {
			mParam.setVisible(true);
			logger.log(Strings.VIS_XB, string, name2, name);
		} else if (action == -4 && mParam.isVisible()) {
			mParam.setVisible(false);
			logger.log(Strings.IN_XB, string, name2, name);
		} else if (action == -9) {
			messageButtonClick(y);
			logger.log(Strings.CL_XB, string, name2, name);
		} else if (action >= 0) {
			if (action == 0) { // name
				button.setText(mValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (N=" + button.getText() + Strings.C_XB + name + "]");
			} else if (action == 1) { // x
				mParam.getBounds()[0] = mIntValue;
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (X=" + mIntValue + Strings.C_XB + name + "]");
			} else if (action == 2) { // y
				mParam.getBounds()[1] = mIntValue;
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (Y=" + mIntValue + Strings.C_XB + name + "]");
			} else if (action == 3) { // w
				mParam.getBounds()[2] = mIntValue;
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (W=" + mIntValue + Strings.C_XB + name + "]");
			} else if (action == 4) { // h
				mParam.getBounds()[3] = mIntValue;
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (H=" + mIntValue + Strings.C_XB + name + "]");
			} else if (action == 5) { // command
				mParam.setCommand(mValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (C=" + mParam.getCommand() + Strings.C_XB + name + "]");
			} else if (action == 6) { // point alias or fixed ip
				try {
					// A value naming a point becomes the message's alias, with the fixed address
					// cleared; anything else is resolved as a host name and becomes a fixed
					// address with the alias cleared.
					int pj = -1;
					String tmp = mValue;
					try {
						// A lookup failure is treated like an unknown name, falling through to the
						// address branch.
						pj = pars.getPoint(tmp);
					} catch (Exception e) {
						pj = -1;
					}
					if (pj > -1) {
						mParam.getIp()[0] = null;
						mParam.getAlias()[0] = tmp;
						logger.visualizeLog(false, 0, "Not fixed parameter IP: [" + tmp + "] for MB [" + name2 + "]. Alias is changed now by XB [" + name + "]");
					} else {
						mParam.getIp()[0] = InetAddress.getByName(tmp);
						mParam.getAlias()[0] = "";
						logger.visualizeLog(false, 0, string + " [" + name2 + "] (IP=" + mParam.getIp()[0] + Strings.C_XB + name + "]");
					}
				} catch (Exception e) {
					// An unresolvable host leaves the address and alias as they were.
					logger.visualizeLog(false, nError, "wrong alias or fixed IP. MB [" + name2 + "] (IP) is NOT changed now by XB [" + name + "]");
				}
			} else if (action == 7) { // port
				mParam.getPort()[0] = mIntValue;
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (Pt=" + mIntValue + Strings.C_XB + name + "]");
			} else if (action == 8) { // sending period
				// A positive sending period makes regularRun send the message on its schedule.
				mParam.setSendingPeriod(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (SP=" + mIntValue + Strings.C_XB + name + "]");
			} else if (action == 10) { //FS
				mParam.setFontSize(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (FS=" + mIntValue + Strings.C_XB + name + "]");
			} else if (action == 11) { //TC
				mParam.setTextColor(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (TC=" + mIntValue + Strings.C_XB + name + "]");
			} else if (action == 12) { //GC
				mParam.setGroundColor(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (GC=" + mIntValue + Strings.C_XB + name + "]");
			} else if (action == 13) { //St
				mParam.setFontStyle(mIntValue);
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (St=" + mIntValue + Strings.C_XB + name + "]");
			} else {
				logger.logWP(string, name2, Integer.toString(action));
			}
			// The button is restyled from the message parameters after every non-negative action.
			button.setBounds(mParam.getBounds()[0], mParam.getBounds()[1], mParam
					.getBounds()[2], mParam.getBounds()[3]);
			button.setFont(new Font(sDefaultFont, mParam.getFontStyle(), mParam.getFontSize()));
			button.setForeground(new Color(mParam.getTextColor()));
			if (mParam.getGroundColor() == -1) {
				button.setBackground(misc.getCommandColor());
			} else {
				button.setBackground(new Color(mParam.getGroundColor()));
			}
			if (mParam.getGroundColor() == 0) {
				button.setContentAreaFilled(false);
			} else {
				button.setContentAreaFilled(true);
			}
		} else {
			logger.logWM(string, name2);
		}
		button.setVisible(mParam.isVisible());
	}

	//============================================================================
	// Коды действий: -1 активировать, -2 пассивировать, -3 показать, -4 скрыть, -9 очистить,
	// 0 текст, 1..4 X/Y/W/H, 6 приоритет, 10 размер шрифта, 11 цвет текста, 12 цвет фона, 13 стиль шрифта
	//надписи
	private void checkParamLL(String sPass, int nAction, int nIdx, String sValue, int nValue, String sLogPrfx)
	{
		// Labels accept show, hide and -9, which empties the text; -1 and -2 fall to the warning
		// branch.
		Tbttn Param = pars.getLabelsParam(nIdx);
		JLabel JLbl = pars.getLabel(nIdx);
		String sLblName = Param.getName();
		if (nAction == -3 && Param.isVisible() == false) 
		{
			Param.setVisible(true);
			logger.log(Strings.VIS_XB, sLogPrfx, sLblName, sPass);
		}
		else if (nAction == -4 && Param.isVisible() == true) 
		{
			Param.setVisible(false);
			logger.log(Strings.IN_XB, sLogPrfx, sLblName, sPass);
		}
		else if (nAction == -9)
		{
			JLbl.setText("");
			logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] is dropped now by XB ["+sPass+"]");
		}
		else if (nAction >= 0)// диапазон опций без неизмеримых
		{	
			if (nAction == 0)
			{
				// в надписи могут быть заменены дата <DATE> и время <TIME>
		        Date date = new Date();
		        // "<DATE>" and "<TIME>" in the new text are replaced with the current date
		        // (yy/MM/dd) and time (HH:mm:ss) at the moment the macro runs.
		        String cDT = sValue.replaceAll("<DATE>", sdfDATE.format(date)).replaceAll("<TIME>", sdfTIME.format(date));
			    JLbl.setText(cDT);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (N="+JLbl.getText()+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 1)
			{
				Param.setBounds(nValue,0);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (X="+Param.getBounds()[0]+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 2)
			{
				Param.setBounds(nValue,1);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (Y="+Param.getBounds()[1]+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 3)
			{
				Param.setBounds(nValue,2);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (W="+Param.getBounds()[2]+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 4)
			{
				Param.setBounds(nValue,3);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (H="+Param.getBounds()[3]+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 10)
			{
				Param.setFontSize(nValue);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (FS="+Param.getFontSize()+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 11)
			{
				Param.setTextColor(nValue);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (TC="+Param.getTextColor()+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 12)
			{
				Param.setGroundColor(nValue);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (GC="+Param.getGroundColor()+Strings.C_XB+sPass+"]");
			}
			else if (nAction == 13)
			{
				Param.setFontStyle(nValue);
				logger.visualizeLog(false, 0, sLogPrfx+" ["+sLblName+"] (St="+Param.getFontStyle()+Strings.C_XB+sPass+"]");
			}
			else
			{	
				// Codes not handled for labels, such as 5 and 6, are logged as wrong parameters.
				logger.logWP(sLogPrfx,sLblName,Integer.toString(nAction));
			}
			JLbl.setBounds (Param.getBounds()[0],Param.getBounds()[1],Param.getBounds()[2],Param.getBounds()[3]);
			JLbl.setFont(new  Font(sDefaultFont, Param.getFontStyle(), Param.getFontSize()));
			JLbl.setForeground(new Color(Param.getTextColor()));
			// The background is always set, but ground color 0 makes the label non-opaque so it is
			// not painted.
			JLbl.setBackground(new Color(Param.getGroundColor()));
			if (Param.getGroundColor() == 0) 
				JLbl.setOpaque(false); 
			else 
				JLbl.setOpaque(true);
		}
		else // nAction < 0 - неизмеримые опции
		{
			logger.logWM(sLogPrfx,sLblName);
		}
		// Visibility is applied in every branch.
		JLbl.setVisible(Param.isVisible());
	}
	
	//кнопки
	private void checkButtonEvent (State State, String sPass, int nAction, String sStatus, String sValue, int nValue, String sLogPrfx )
	{
		// Acts only when the element names this mode's button and the mode has parameters; -1 and
		// -2 toggle only when the mode is off or on respectively, so a redundant request falls to
		// the warning branch.
		if ((State.param != null) && (sStatus.equals(State.param.getName())))
		{
			if (nAction == -1 && State.mode == false) 
			{
				State.buttonClick();
				logger.log(Strings.ACT_XB, sLogPrfx, sPass);
			}
			else if (nAction == -2 && State.mode == true) 
			{
				State.buttonClick();
				logger.log(Strings.PASS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -3 && State.param.isVisible() == false) 
			{
				State.param.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && State.param.isVisible() == true) 
			{
				State.param.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction == -9)
			{
				// -9 toggles the mode regardless of its current state.
				State.buttonClick();
				logger.log(Strings.CL_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 0)
				{	
					// Text changes affect only the button; the parameters keep the configured
					// name.
					State.button.setText(sValue);
					logger.visualizeLog(false, 0, sLogPrfx+Strings.N_sep+sValue+Strings.C_XB+sPass+"]");
				}
				else if (nAction == 1)
				{
					State.param.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					State.param.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					State.param.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					State.param.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 10)
				{
					State.param.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					State.param.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					State.param.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					State.param.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
				State.button.setBounds(State.param.getBounds()[0],State.param.getBounds()[1],State.param.getBounds()[2],State.param.getBounds()[3]);
				State.button.setFont(new  Font(sDefaultFont, State.param.getFontStyle(),State.param.getFontSize()));
				// Unlike the clear button, the text color is always applied here, even when it is
				// -1.
				State.button.setForeground(new Color(State.param.getTextColor()));
				if (State.param.getGroundColor() == -1)
				   State.button.setBackground(misc.getCommandColor());
				else
				   State.button.setBackground(new Color(State.param.getGroundColor()));
				if (State.param.getGroundColor() == 0)
						State.button.setContentAreaFilled(false);
					 else
						State.button.setContentAreaFilled(true);
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			// The button's visibility follows the parameters after every action.
			State.button.setVisible(State.param.isVisible());
		}
	}

	//окно информации
	private void checkEventWindow(State State, String sPass, int nAction, String sStatus, int nValue, String sLogPrfx )
	{
		// Acts on the list belonging to a mode; text action 0 is not supported here and is logged
		// as a wrong parameter.
		if ((State.windowParam != null) && (sStatus.equals(State.windowParam.getName())))
		{
			if (nAction == -3 && State.windowParam.isVisible() == false) 
			{
				State.windowParam.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && State.windowParam.isVisible() == true) 
			{
				State.windowParam.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 1)
				{
					State.windowParam.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					State.windowParam.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					State.windowParam.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					State.windowParam.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 10)
				{
					State.windowParam.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					State.windowParam.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					State.windowParam.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					State.windowParam.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
				State.window.setBounds(State.windowParam.getBounds()[0],State.windowParam.getBounds()[1],State.windowParam.getBounds()[2],State.windowParam.getBounds()[3]);
				// The list keeps a monospaced font so the padded names stay aligned.
				State.window.setFont(new  Font("Monospaced", State.windowParam.getFontStyle(),State.windowParam.getFontSize()));
				// A text color of -1 keeps the list's current foreground.
				if(State.windowParam.getTextColor() != -1)
				State.window.setForeground(new Color(State.windowParam.getTextColor()));
				State.window.setBackground(new Color(State.windowParam.getGroundColor()));
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			// The list is shown or hidden only when it has no button or its mode is on, so a list
			// hidden by its button is not popped up by a macro.
			if (State.param == null || State.mode == true )
				State.window.setVisible(State.windowParam.isVisible());
		}
	}
	
	//текстовая область
	private void checkLW(State State, String sPass, int nAction, String sStatus, int nValue, String sLogPrfx )
	{
		// Same rules as checkEventWindow, applied to the log text area.
		if ((State.windowParam != null) && (sStatus.equals(State.windowParam.getName())))
		{
			if (nAction == -3 && State.windowParam.isVisible() == false) 
			{
				State.windowParam.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && State.windowParam.isVisible() == true) 
			{
				State.windowParam.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 1)
				{
					State.windowParam.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					State.windowParam.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					State.windowParam.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					State.windowParam.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 10)
				{
					State.windowParam.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					State.windowParam.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					State.windowParam.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					State.windowParam.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
			    State.textArea.setBounds(State.windowParam.getBounds()[0],State.windowParam.getBounds()[1],State.windowParam.getBounds()[2],State.windowParam.getBounds()[3]);
				// The log area uses the default font family rather than a monospaced one.
				State.textArea.setFont(new Font(sDefaultFont, State.windowParam.getFontStyle(),State.windowParam.getFontSize()));
				State.textArea.setForeground(new Color(State.windowParam.getTextColor()));
				State.textArea.setBackground(new Color(State.windowParam.getGroundColor()));
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			// Shown or hidden only when there is no log button or the log is on.
			if (State.param == null || State.mode == true)
			   State.textArea.setVisible(State.windowParam.isVisible());
		}
	}
	
	//Ползунок
	private void checkSV(String sPass, int nAction, String sStatus, int nValue, String sLogPrfx )
	{
		// Does nothing unless both the slider parameters and the slider exist.
		if ((scrollbarParameters != null) && (scrollbarSpeaker != null) && (sStatus.equals(scrollbarParameters.getName())))
		{
			if (nAction == -3 && scrollbarParameters.isVisible() == false) 
			{
				scrollbarParameters.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && scrollbarParameters.isVisible() == true) 
			{
				scrollbarParameters.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 1)
				{
					scrollbarParameters.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					scrollbarParameters.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					scrollbarParameters.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					scrollbarParameters.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 10)
				{
					scrollbarParameters.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					scrollbarParameters.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					scrollbarParameters.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					scrollbarParameters.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
				scrollbarSpeaker.setBounds(scrollbarParameters.getBounds()[0],scrollbarParameters.getBounds()[1],scrollbarParameters.getBounds()[2],scrollbarParameters.getBounds()[3]);
				scrollbarSpeaker.setFont(new  Font(sDefaultFont, scrollbarParameters.getFontStyle(),scrollbarParameters.getFontSize()));
				scrollbarSpeaker.setForeground(new Color(scrollbarParameters.getTextColor()));
				// Background is always set, but ground color 0 makes the slider non-opaque.
				scrollbarSpeaker.setBackground(new Color(scrollbarParameters.getGroundColor()));
				if (scrollbarParameters.getGroundColor() == 0) 
					scrollbarSpeaker.setOpaque(false); 
				else 
					scrollbarSpeaker.setOpaque(true);
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			// Slider visibility follows the parameters after every action.
			scrollbarSpeaker.setVisible(scrollbarParameters.isVisible());
		}
	}

	//Progress Bar
	private void checkPG(State State, String sPass, int nAction, String sStatus, String sValue, int nValue, String sLogPrfx )
	{
		// Same rules as checkButtonEvent for the page button, plus action 6, which sets the
		// priority in the page parameters.
		if ((State.param != null) && (sStatus.equals(State.param.getName())))
		{
			if (nAction == -1 && State.mode == false) 
			{
				State.buttonClick();
				logger.log(Strings.ACT_XB, sLogPrfx, sPass);
			}
			else if (nAction == -2 && State.mode == true) 
			{
				State.buttonClick();
				logger.log(Strings.PASS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -3 && State.param.isVisible() == false) 
			{
				State.param.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && State.param.isVisible() == true) 
			{
				State.param.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction == -9)
			{
				State.buttonClick();
				logger.log(Strings.CL_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 0)
				{	
					State.button.setText(sValue);
					logger.visualizeLog(false, 0, sLogPrfx+Strings.N_sep+sValue+Strings.C_XB+sPass+"]");
				}
				else if (nAction == 1)
				{
					State.param.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					State.param.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					State.param.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					State.param.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 6)
				{
					// The priority is stored in the page parameters; nothing else in this class
					// reads it.
					State.param.setPriority(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.PR_sep);
				}
				else if (nAction == 10)
				{
					State.param.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					State.param.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					State.param.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					State.param.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
				State.button.setBounds(State.param.getBounds()[0],State.param.getBounds()[1],State.param.getBounds()[2],State.param.getBounds()[3]);
				State.button.setFont(new  Font(sDefaultFont, State.param.getFontStyle(),State.param.getFontSize()));
				State.button.setForeground(new Color(State.param.getTextColor()));
				if (State.param.getGroundColor() == -1)
				   State.button.setBackground(misc.getCommandColor());
				else
				   State.button.setBackground(new Color(State.param.getGroundColor()));
				if (State.param.getGroundColor() == 0)
						State.button.setContentAreaFilled(false);
					 else
						State.button.setContentAreaFilled(true);
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			State.button.setVisible(State.param.isVisible());
		}
	}

	//Очистка параметров
	private void checkClearParameter(State State, String sPass, int nAction, String sStatus, String sValue, int nValue, String sLogPrfx )
	{
		// The clear button has no on and off state, so -1 and -2 are not accepted; -9 runs a full
		// clear.
		if ((State.param != null) && (sStatus.equals(State.param.getName())))
		{
			if (nAction == -3 && State.param.isVisible() == false) 
			{
				State.param.setVisible(true);
				logger.log(Strings.VIS_XB, sLogPrfx, sPass);
			}
			else if (nAction == -4 && State.param.isVisible() == true) 
			{
				State.param.setVisible(false);
				logger.log(Strings.IN_XB, sLogPrfx, sPass);
			}
			else if (nAction == -9)
			{
				State.buttonClick();
				logger.log(Strings.CL_XB, sLogPrfx, sPass);
			}
			else if (nAction >= 0)
			{	
				if (nAction == 0)
				{	
					State.button.setText(sValue);
					logger.visualizeLog(false, 0, sLogPrfx+Strings.N_sep+sValue+Strings.C_XB+sPass+"]");
				}
				else if (nAction == 1)
				{
					State.param.setBounds(nValue,0);
					logger.log(nValue,sPass,sLogPrfx,Strings.X_sep);
				}
				else if (nAction == 2)
				{   
					State.param.setBounds(nValue,1);
					logger.log(nValue,sPass,sLogPrfx,Strings.Y_sep);
				}
				else if (nAction == 3)
				{
					State.param.setBounds(nValue,2);
					logger.log(nValue,sPass,sLogPrfx,Strings.W_sep);
				}
				else if (nAction == 4)
				{
					State.param.setBounds(nValue,3);
					logger.log(nValue,sPass,sLogPrfx,Strings.H_sep);
				}
				else if (nAction == 10)
				{
					State.param.setFontSize(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.FS_sep);
				}
				else if (nAction == 11)
				{
					State.param.setTextColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.TC_sep);
				}
				else if (nAction == 12)
				{
					State.param.setGroundColor(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.GC_sep);
				}
				else if (nAction == 13)
				{
					State.param.setFontStyle(nValue);
					logger.log(nValue,sPass,sLogPrfx,Strings.ST_sep);
				}
				else
				{	
					logger.logWP(sLogPrfx, Integer.toString(nAction));
				}
				State.button.setBounds(State.param.getBounds()[0],State.param.getBounds()[1],State.param.getBounds()[2],State.param.getBounds()[3]);
				State.button.setFont(new  Font(sDefaultFont, State.param.getFontStyle(),State.param.getFontSize()));
				// A text color of -1 keeps the button's current foreground.
				if(State.param.getTextColor() != -1)
				State.button.setForeground(new Color(State.param.getTextColor()));
				if (State.param.getGroundColor() == -1)
				   State.button.setBackground(misc.getCommandColor());
				else
				   State.button.setBackground(new Color(State.param.getGroundColor()));
				if (State.param.getGroundColor() == 0)
						State.button.setContentAreaFilled(false);
					 else
						State.button.setContentAreaFilled(true);
			}
			else // nAction < 0
			{
				logger.logWM(sLogPrfx);
			}
			// Visibility is applied in every branch.
			State.button.setVisible(State.param.isVisible());
		}
	}
	
	private void FaultButtonClick(ActionEvent e)
	{
	  // The button's name is the fault name, resolved back to its index.
	  nClickedFBIdx = pars.getFaultButtonByName(((JButton)e.getSource()).getName());
	  FaultButton FB = pars.getFaultParam(nClickedFBIdx);
	  System.out.printf("FB %d is clicked -{%s}{%s}{%s}-\n", nClickedFBIdx, FB.GetCode(), FB.GetPattern(), FB.GetTag());
	  // Clearing the error flag makes the next polling pass set every fault button to orange,
	  // ending the blinking.
	  logger.setErrorFlag(false);
	  try
	  {
       // Opens the logger's error frame with the fault's pattern; failures are only printed.
       logger.ShowERRframe(FB.GetPattern());
      }
	  catch (Exception Ex)
	  {
     	 System.out.println(Ex.toString());
	  }		  
	}

	private void announcementButtonClick(ActionEvent e)
	{
		// The button's name is the announcement name, resolved back to its index.
		announcementButtonClick(pars.getAnnouncementByName(((JButton)e.getSource()).getName()));
	}

	private void announcementButtonClick(int a) {
		// Clicking the playing announcement stops it; clicking another while one plays does
		// nothing.
		if (currentAnnouncementPlayingButton == a)
			announcementStop(a);
		else if (currentAnnouncementPlayingButton == -1)
			announcementStart(a);
	}

	private void announcementStop(int a) {
		System.out.printf("ICG_DEBUG: AB[%d] stopped with Timeout=%d\n", a, currentAnnouncementTimeout);
		logger.visualizeLog(false, 0, "clicked AB [" + pars.getAnnParam(a).getName2() + "], new state: silent");
		JButton annButton = pars.getAnnButton(a);
		// The button goes back to the visible part of its name and the command color; clearing the
		// WAV slot stops the file.
		annButton.setText(pars.getAnnParam(a).getName().substring(0, pars.getAnnParam(a).getVisibleNamePartLength()));
		annButton.setBackground(misc.getCommandColor());
		if (pars.getAnnParam(a).isTransparent())
			annButton.setContentAreaFilled(false);
		recs.setWAVFile("");
		// Also reached from regularRun when the WAV slot was cleared elsewhere, resetting the
		// button after playback ended.
		currentAnnouncementPlayingButton = -1;
		currentAnnouncementTimeout = -1;
	}

	private void announcementStart(int a) {
		// The timeout is only stored and exposed through getAnnCurrentTimeout.
		currentAnnouncementTimeout = pars.getAnnParam(a).getTimeout();
		System.out.printf("ICG_DEBUG: AB[%d] started with Timeout=%d\n", a, currentAnnouncementTimeout);
		logger.visualizeLog(false, 0,
				"clicked AB [" + pars.getAnnParam(a).getName() + "], new state: announcement/playing");
		JButton annButton = pars.getAnnButton(a);
		annButton.setText(pars.getAnnParam(a).getName2());
		annButton.setBackground(Color.YELLOW);
		annButton.setContentAreaFilled(true);
		// Playback is requested by putting the announcement's path in the shared WAV slot.
		recs.setWAVFile(pars.getAnnParam(a).getPath());
		currentAnnouncementPlayingButton = a;
	}

	private void playWindowClick(int si) {
		// Selecting a row while something else plays stops it; selecting the row of the file
		// already playing leaves it running.
		if (!recs.getWAVFile().equals(""))
			if (!recs.getWAVFile().equals(recs.getRecordDir() + recs.getRecordFileList()[si].getName())) {
				logger.visualizeLog(false, 0, "current playing is stopped by click");
				recs.setWAVFile("");
			}
	}

	/**
	 * A double click (the list's action event) starts playing the selected record through the WAV
	 * slot.
	 */
	private void playWindowDoubleClick(int si) {
		logger.visualizeLog(false, 0, "play record: " + recs.getRecordFileList()[si].getName());
		recs.setWAVFile(recs.getRecordDir() + recs.getRecordFileList()[si].getName());
	}

	public void closeRecordFile() {
		// Does nothing when no record file is open.
		if (recs.getRecordFile() != null) {
			try {
				// Waits the double-click time before flushing and closing; failures are logged and
				// the cleanup below still runs.
				Thread.sleep(misc.getDoubleClickTime());
				recs.getRecordFileData().flush();
				recs.getRecordFileData().close();
			} catch (Exception err) {
				logger.visualizeLog(false, nEAudio, "close recFile" + err);
			}
			logger.visualizeLog(false, 0, "record File '" + recs.getRecordFileName() + "' is closed");
			recs.setRecordFileData(null);
			recs.setRecordFile(null);
			recs.setRecordFileName("");
			// The capture thread's record range is reset together with the file state.
			CaptureThread.recorderIndex.recordBegin = 0;
			CaptureThread.recorderIndex.recordEnd = 0;
			recs.setRecordFlag(false);
			recs.getRingRecord().drop();
			// When the play list exists it is refilled so the closed file appears.
			if (play.window != null) {
				recs.setCurrentRecords(yWFill(true));
			}
		}
	}

	public void openRecordFile() {
		Date today = new Date();
		String currentDate = sdfREC.format(today);
		try {
			// Does nothing when a record file is already open.
			if (recs.getRecordFile() == null) {
				// Names the file after the point being captured; a negative point index is only
				// logged.
				int p = CaptureThread.recorderIndex.recordCurrentPoint;
				if (p >= 0) {
					// Files end in _M.mp3 for format 'M' or group points and in _S.mp3 otherwise;
					// the padded table name goes inside the brackets, so short names keep their
					// trailing spaces.
					if (recs.getDefaultPCMAudioFormat() == 'M' || pars.getPointsParam(p).getIpJ()[0] >= -1)
						recs.setRecordFileName(currentDate + "_[" + pars.getPointsParam(p).getTableName() + "]_M.mp3");
					else {
						String tableName = pars.getPointsParam(p).getTableName();
						recs.setRecordFileName(currentDate + "_[" +tableName+ "]_S.mp3");
					}
					recs.setRecordFile(new File(recs.getRecordDir() + recs.getRecordFileName()));
					// The file is created in the record directory and opened for writing.
					recs.setRecordFileData(new FileOutputStream(recs.getRecordFile()));
					logger.visualizeLog(false, 0, "record File '" + recs.getRecordFileName() + "' is opened");
				} else
					logger.visualizeLog(false, 0, "Invalid point: the record point is outside the valid range");
			}
		} catch (Exception err) {
			logger.visualizeLog(false, nEIO, "open recFile: " + err);
			err.printStackTrace(System.out);
		}
	}

	public ICDialog getIcDialog() {
		return icDialog;
	}

	public void setIcDialog(ICDialog icDialog) {
		this.icDialog = icDialog;
	}

	public TBDialog getTbDialog() {
		return tbDialog;
	}

	public void setTbDialog(TBDialog tbDialog) {
		this.tbDialog = tbDialog;
	}

	public MBDialog getMbDialog() {
		return mbDialog;
	}

	public void setMbDialog(MBDialog mbDialog) {
		this.mbDialog = mbDialog;
	}

	public PBDialog getPbDialog() {
		return pbDialog;
	}

	public void setPbDialog(PBDialog pbDialog) {
		this.pbDialog = pbDialog;
	}

	public SCKDialog getSckDialog() {
		return sckDialog;
	}

	public void setSckDialog(SCKDialog sckDialog) {
		this.sckDialog = sckDialog;
	}

	public boolean isDialogFlag() {
		return dialogFlag;
	}

	/**
	 * Public so the dialogs can clear the flag when they close, which allows the next dialog to
	 * open.
	 */
	public void setDialogFlag(boolean dialogFlag) {
		this.dialogFlag = dialogFlag;
	}

	/**
	 * Popup-trigger position saved by PopupListener.
	 */
	public int getMX() {
		return mX;
	}

	public void setMX(int mx) {
		mX = mx;
	}

	public int getMY() {
		return mY;
	}

	public void setMY(int my) {
		mY = my;
	}

	public int getFormW() {
		return formW;
	}

	public void setFormW(int formW) {
		this.formW = formW;
	}

	public int getFormH() {
		return formH;
	}

	public void setFormH(int formH) {
		this.formH = formH;
	}

	/**
	 * Page parameters belong to the current page state object, which blankStates replaces.
	 */
	public Tbttn getPageParameter() {
		return page.param;
	}

	public void setPageParameter(Tbttn pageParameter) {
		page.param = pageParameter;
	}

	/**
	 * Lets other classes request a repaint on the next polling pass.
	 */
	public void setRedraw(boolean redraw) {
		this.redraw = redraw;
	}

	public boolean isAnnouncementMode() {
		return announcementMode;
	}

	public void setAnnouncementMode(boolean announcementMode) {
		this.announcementMode = announcementMode;
	}

	public Image getIco() {
		return ico;
	}

	/**
	 * Mode flags are read and set directly on the current state objects; setting them bypasses
	 * buttonClick, so button looks and thread starts do not change.
	 */
	public boolean isVoiceMode() {
		return voice.mode;
	}

	public void setVoiceMode(boolean voiceMode) {
		voice.mode = voiceMode;
	}

	public boolean isMuteMode() {
		return mute.mode;
	}

	public void setMuteMode(boolean muteMode) {
		mute.mode = muteMode;
	}

	public boolean isPageMode() {
		return page.mode;
	}

	public void setPageMode(boolean pageMode) {
		page.mode = pageMode;
	}

	public State getPage() {
		return page;
	}

	public boolean isRecordMode() {
		return record.mode;
	}

	public void setRecordMode(boolean recordMode) {
		record.mode = recordMode;
	}

	public void setTest(JInternalFrame test) {
		this.test = test;
	}

	public JInternalFrame getTest() {
		return test;
	}

	public int getDiscoverTo() {
		return discoverTo;
	}

	public Sockets getSockets() {
		return sockets;
	}

	public boolean isInitMarker() {
		return initMarker;
	}

	/**
	 * Created before the constructor body runs, so reinit can build listener instances from it.
	 */
	private final Listeners listeners = new Listeners();

	/**
	 * One named class per handler, so each control gets a fresh instance that stl can swap on
	 * rebuild.
	 */
	class Listeners {

		public final class EditSV implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit SV from popup menu");
				tBEdit("SV", scrollbarParameters);
			}

		}

		public final class EditLW implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit LW from popup menu");
				tBEdit("LW", logstate.windowParam);
			}

		}

		public final class EditLB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit LB from popup menu");
				tBEdit("LB", logstate.param);
			}

		}

		public final class EditEW implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit EW from popup menu");
				tBEdit("EW", event.windowParam);
			}

		}

		public final class EditEB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit EB from popup menu");
				tBEdit("EB", event.param);
			}

		}

		public final class EditTW implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit TW from popup menu");
				tBEdit("TW", table.windowParam);
			}

		}

		public final class EditTB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit TB from popup menu");
				tBEdit("TB", table.param);
			}

		}

		public final class EditRB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit RB from popup menu");
				tBEdit("RB", record.param);
			}

		}

		public final class EditYW implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit YW from popup menu");
				tBEdit("YW", play.windowParam);
			}

		}

		public final class EditYB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit YB from popup menu");
				tBEdit("YB", play.param);
			}

		}

		public final class MacroButtonAction implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				macroButtonClick(e);
			}

		}

		/**
		 * The menu item text tells which announcement to edit.
		 */
		public final class EditAB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit AB from popup menu");
				tBEditAnnouncement(e);
			}

		}

		/**
		 * Passing null asks the dialog for a new announcement.
		 */
		public final class NewAB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit AB from popup menu");
				tBEdit("AB", null);
			}

		}

		/**
		 * The menu item text tells which point to edit.
		 */
		public final class EditPB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit PB from popup menu");
				pBEditMessage(e);
			}

		}

		public final class NewIndividualPB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit PB from popup menu");
				pBEdit("PB", null, 'I');
			}

		}

		public final class NewGroupPB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit PB from popup menu");
				pBEdit("PB", null, 'G');
			}

		}

		public final class NewMasterPB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit PB from popup menu");
				pBEdit("PB", null, 'M');
			}

		}

		/**
		 * The type is worked out from the message in mBEditMessage.
		 */
		public final class EditMB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit MB from popup menu. Type is unknown.");
				mBEditMessage(e);
			}

		}

		public final class NewActiveMB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit MB from popup menu. Type is active.");
				mBEdit("MB", null, 'A');
			}

		}

		public final class NewDirectMB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit MB from popup menu. Type is Direct.");
				mBEdit("MB", null, 'D');
			}

		}

		public final class NewLocalMB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit MB from popup menu. Type is local.");
				mBEdit("MB", null, 'L');
			}

		}

		/**
		 * Point buttons resolve their index from their name.
		 */
		public final class PointButtonAction implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				pointButtonClick(e);
			}

		}

		public final class EditLL implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit LL from popup menu");
				tBEditLabel(e);
			}

		}

		public final class NewLL implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit LL from popup menu");
				tBEdit("LL", null);
			}

		}

		public final class Restart implements ActionListener {
			/**
			 * Deferred to the polling loop through requestRestart.
			 */
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "restart from popup menu");
				requestRestart();
			}

		}

		public final class Exit implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "exit from popup menu");
				// Ends the process from the event thread.
				close();
			}

		}

		public final class KeyCodeLog implements KeyListener {
			public void keyPressed(KeyEvent ke) {
				// A pressed key is logged only when it differs from the last logged key text, so
				// auto-repeat does not flood the log; releases are always logged.
				if (!misc.getKeyCode().equals("pressed key " + ke.getKeyCode())) {
					misc.setKeyCode("pressed key " + ke.getKeyCode());
					logger.visualizeLog(false, 0, misc.getKeyCode());
				}
			}

			public void keyReleased(KeyEvent ke) {
				misc.setKeyCode("released key " + ke.getKeyCode());
				logger.visualizeLog(false, 0, misc.getKeyCode());
			}

			public void keyTyped(KeyEvent ke) {
			}

		}

		/**
		 * Point buttons handle Escape, Enter and the arrows through keyPoint.
		 */
		public final class PointKeys implements KeyListener {
			public void keyPressed(KeyEvent ke) {
				keyPoint(ke);
			}

			public void keyReleased(KeyEvent ke) {
			}

			public void keyTyped(KeyEvent ke) {
			}
		}

		/**
		 * Every mouse event on a label is handed to the logger.
		 */
		public final class LabelMouseLog implements MouseListener {
			public void mouseClicked(MouseEvent e) {
				logger.labelClick(e);
			}

			public void mousePressed(MouseEvent e) {
				logger.labelPress(e);
			}

			public void mouseExited(MouseEvent e) {
				logger.labelExit(e);
			}

			public void mouseEntered(MouseEvent e) {
				logger.labelEnter(e);
			}

			public void mouseReleased(MouseEvent e) {
				logger.labelRelease(e);
			}

		}

		public final class AnnouncementButtonAction implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				announcementButtonClick(e);
			}

		}

		public final class FaultButtonAction implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				FaultButtonClick(e);
			}

		}

		public final class MessageButtonAction implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				messageButtonClick(e, false);
			}

		}

		/**
		 * Sends with whichever message opened its pop-up last.
		 */
		public final class PopUpSendAction implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				SENDmessageButtonClick(e, PopUpMB);
			}

		}

		public final class EditIC implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit IC config from popup menu");
				iCEdit();
			}

		}

		public final class EditCB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit CB from popup menu");
				tBEdit("CB", clear.param);
			}

		}

		public final class EditVB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit VB from popup menu");
				tBEdit("VB", voice.param);
			}

		}

		public final class EditUB implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit UB from popup menu");
				tBEdit("UB", mute.param);
			}

		}

	}

	// Keeps one listener per component: registering a new one removes the previous one
	class StaleListeners {
		/**
		 * Components are keyed by identity; registering a listener removes the one registered
		 * through this map before, so each component has one handler from here at a time.
		 */
		private Map<Object, ActionListener> actions = new HashMap<Object, ActionListener>();
		private Map<Object, KeyListener> keys = new HashMap<Object, KeyListener>();
		private Map<Object, ItemListener> items = new HashMap<Object, ItemListener>();
		private Map<Object, MouseListener> mouses = new HashMap<Object, MouseListener>();

		/**
		 * All action listeners, whatever the component type, share the actions map.
		 */
		void updateMenuLst(JMenuItem c, ActionListener newListener) {
			if (actions.containsKey(c))
				c.removeActionListener(actions.get(c));
			c.addActionListener(newListener);
			actions.put(c, newListener);
		}

		void updateBtnLst(JButton c, ActionListener newListener) {
			if (actions.containsKey(c))
				c.removeActionListener(actions.get(c));
			c.addActionListener(newListener);
			actions.put(c, newListener);
		}

		void updateFieldList(TextField c, ActionListener newListener) {
			if (actions.containsKey(c))
				c.removeActionListener(actions.get(c));
			c.addActionListener(newListener);
			actions.put(c, newListener);
		}

		/**
		 * Key listeners for AWT lists, used by the table and event lists.
		 */
		void updateKeyList(java.awt.List c, KeyListener newListener) {
			if (keys.containsKey(c))
				c.removeKeyListener(keys.get(c));
			c.addKeyListener(newListener);
			keys.put(c, newListener);
		}

		void updateKeyLst(JButton c, KeyListener newListener) {
			if (keys.containsKey(c))
				c.removeKeyListener(keys.get(c));
			c.addKeyListener(newListener);
			keys.put(c, newListener);
		}

		/**
		 * Item listeners for AWT lists, used for selection changes.
		 */
		void updateItemLst(java.awt.List c, ItemListener newListener) {
			if (items.containsKey(c))
				c.removeItemListener(items.get(c));
			c.addItemListener(newListener);
			items.put(c, newListener);
		}

		void updateFieldLst(JTextField c, ActionListener newListener) {
			if (actions.containsKey(c))
				c.removeActionListener(actions.get(c));
			c.addActionListener(newListener);
			actions.put(c, newListener);
		}

		/**
		 * Action listeners for AWT lists, which fire on a double click.
		 */
		void updateWindowLst(java.awt.List c, ActionListener newListener) {
			if (actions.containsKey(c))
				c.removeActionListener(actions.get(c));
			c.addActionListener(newListener);
			actions.put(c, newListener);
		}

		void updateMouseLst(JLabel c, MouseListener mouseListener) {
			if (mouses.containsKey(c))
				c.removeMouseListener(mouses.get(c));
			c.addMouseListener(mouseListener);
			mouses.put(c, mouseListener);
		}

		void updateMouseAdapter(JFrame c, PopupListener mouseListener) {
			if (mouses.containsKey(c))
				c.removeMouseListener(mouses.get(c));
			c.addMouseListener(mouseListener);
			mouses.put(c, mouseListener);
		}
	}

    /**
     * A console mode with an on/off flag, its button and optional list or text area; captureInit
     * and playInit decide whether switching on starts the capture and play threads (voice starts
     * both, page only capture).
     */
    public class State {
        public final class ClearState extends State {
            public ClearState() {
                super("", "", false, false);
            }
            /**
             * Clear has no mode: every point is cleared of force, active, voiced and ringed
             * states, each gets the current time as last click, and its colors are refreshed.
             */
            public void buttonClick() {
                logger.visualizeLog(false,0,"clicked CB ["+param.getName()+"]");
                for (int j=0;j<pars.getPointSize();j++){
                    // notify each forced point that is not busy
                    Point p=pars.getPointsParam(j);
                    // Force points that are not busy are sent a command addressed to point j
                    // before their force flag is cleared.
                    if (!p.isBusy() && p.isForce()){
                        sockets.commandMessageSend("c=84", -1,j, misc.getCommandPort(),misc.getMyBroadcastIp(), misc.getEventTime());
                    }
                    // clear all transmitters marks
                    if(p.isForce()){
                        p.setForce(false);
                    }
                    if(p.isActive()){
                        p.setActive(false);
                        p.setJustActive(false);
                        // Each point that was active is also sent command 8 as it is deactivated.
                        sockets.sendBARPCommand(8,p.getId(),sockets.getLclPort(),false,misc.getMyOwnOperatorPoint(), audioFormats);
                    }
                    if(p.isVoiced()){
                        p.setVoiced(false);
                    }
                    if(p.isRinged()){
                        p.setRinged(false);
                    }
                    p.setLastClick(System.currentTimeMillis());
                    showColor(j);
                }
                // A repaint updates the lists with the cleared states.
                redraw = true;
            }
        }

        public final class EventState extends State {
            EventState() {
                super("], new state: events are hidden", "], new state: events are shown", false, false);
            }
            /**
             * Switching off hides the event list; switching on shows it if its parameters are
             * visible.
             */
            public void buttonClick(){
                if (mode){
                    mode = false;
                    logger.visualizeLog(false, 0, "clicked ["+param.getName2()+buttonClickLogOff);
                    button.setText(param.getName().substring(0,param.getVisibleNamePartLength()));
                    button.setBackground(misc.getCommandColor());
                    if (param.isTransparent()){
                        button.setContentAreaFilled(false);
                    }
                    if (window != null) {
                        window.setVisible(false);
                    }
                } else {
                    mode = true;
                    logger.visualizeLog(false, 0, "clicked ["+param.getName()+buttonClickLogOn);
                    button.setText(param.getName2());
                    button.setBackground(Color.YELLOW);
                    button.setContentAreaFilled(true);
                    if (window != null) {
                    	window.setVisible(param.isVisible());
                    }
                }
            }
            void init(Color color) {
                super.init(color);
                if (windowParam != null){
                    // The list has misc.getEvents() rows and allows multiple selection; all rows
                    // start empty and are filled by regularRun.
                    window = new java.awt.List(misc.getEvents(),true);
                    window.setBounds(windowParam.getBounds()[0], windowParam.getBounds()[1], windowParam.getBounds()[2], windowParam.getBounds()[3]);
                    if (windowParam.getGroundColor() == 0) {
                        window.setBackground(misc.getCommandColor());
                    } else {
                        window.setBackground(new Color(windowParam.getGroundColor()));
                    }
                    window.setFont(new Font("Monospaced", windowParam.getFontStyle(),windowParam.getFontSize()));
                    window.setForeground(new Color(windowParam.getTextColor()));
                    for (int e=0;e<misc.getEvents();e++){
                        window.add("",e);
                    }
                    // Selection changes go to eventWindowClick and keys to keyTable.
                    stl.updateItemLst(window, new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            eventWindowClick();
                        }
                    });
                    stl.updateKeyList(window, new KeyListener() {
                        public	void keyPressed (KeyEvent	ke){
                            keyTable(ke);
                        }
                        public	void keyReleased (KeyEvent	ke){
                        }
                        public	void keyTyped (KeyEvent	ke){
                        }
                    });
                    // With a button, the list starts hidden until the button is switched on;
                    // without a button it stays visible.
                    if( param != null ){
                        window.setVisible(false);
                    }
                }
            }
        }

        public final class LogState extends State {
            LogState() {
                super("], new state: LOG is hidden", "], new state: LOG is shown",false,false);
            }
            public void buttonClick(){
                if (mode){
                    mode = false;
                    logger.visualizeLog(false,0,"clicked ["+param.getName2()+buttonClickLogOff);
                    button.setText(param.getName().substring(0,param.getVisibleNamePartLength()));
                    button.setBackground(misc.getCommandColor());
                    if (param.isTransparent()){
                        button.setContentAreaFilled(false);
                    }
                    if (textArea != null){
                        textArea.setVisible(false);
                    }
                }else {
                    mode = true;
                    logger.visualizeLog(false,0,"clicked ["+param.getName()+buttonClickLogOn);
                    button.setText(param.getName2());
                    button.setBackground(Color.YELLOW);
                    button.setContentAreaFilled(true);
                    if (textArea != null){
                        textArea.setVisible(param.isVisible());
                    }
                }
            }
            /**
             * The text area is created by the State constructor; init only places and styles it.
             */
            void init(Color color) {
                super.init(color);
                if (windowParam != null){
                    textArea.setBounds(windowParam.getBounds()[0],windowParam.getBounds()[1],windowParam.getBounds()[2],windowParam.getBounds()[3]);
                    if (windowParam.getGroundColor() == 0) {
                        textArea.setBackground(misc.getCommandColor());
                    } else {
                        textArea.setBackground(new Color(windowParam.getGroundColor()));
                    }
                    textArea.setFont(new Font(sDefaultFont,windowParam.getFontStyle(),windowParam.getFontSize()));
                    textArea.setForeground(new Color(windowParam.getTextColor()));
                    // With a button, the log area starts hidden until the button is switched on.
                    if( param != null ){
                        textArea.setVisible(false);
                    }
                }
            }
        }

        /**
         * Mute uses the base on/off behavior and starts no threads.
         */
        public class MuteState extends State {
            public MuteState() {
                super("], new state: mute OFF", "], new state: mute ON",false,false);
            }
        }

        /**
         * Paging starts the capture thread when switched on, and regularRun sends page bitmaps
         * while it is on.
         */
        public class PageState extends State {
            public PageState() {
                super("], new state: paging OFF", "], new state: paging ON",true,false);
            }
        }

        public final class PlayState extends State {
            PlayState() {
                super("], new state: records are hidden", "], new state: records are shown", false, false);
            }
            /**
             * Switching off stops any playback by clearing the WAV slot; switching on rescans the
             * record directory before showing the list.
             */
            public void buttonClick(){
                if (mode){
                    mode = false;
                    logger.visualizeLog(false,0,"clicked ["+param.getName2()+buttonClickLogOff);
                    button.setText(param.getName().substring(0,param.getVisibleNamePartLength()));
                    button.setBackground(misc.getCommandColor());
                    if (param.isTransparent()){
                        button.setContentAreaFilled(false);
                    }
                    if (!recs.getWAVFile().equals("")){
                        logger.visualizeLog(false,0,"current playing is stopped by button");
                        recs.setWAVFile("");
                    }
                    if (window != null) {
                        window.setVisible(false);
                    }
                } else {
                    mode = true;
                    logger.visualizeLog(false,0,"clicked ["+param.getName()+buttonClickLogOn);
                    button.setText(param.getName2());
                    button.setBackground(Color.YELLOW);
                    button.setContentAreaFilled(true);
                    if (window != null) {
                        recs.setCurrentRecords(yWFill(true));
                        window.setVisible(param.isVisible());
                    }
                }
            }
            void init(Color color) {
                super.init(color);
                if (windowParam != null) {
                    // Sized for the current record count plus Misc's extra rows; single selection.
                    window = new java.awt.List(recs.getCurrentRecords()+misc.getAddRecords(),false);
                    window.setBounds(windowParam.getBounds()[0], windowParam.getBounds()[1], windowParam.getBounds()[2], windowParam.getBounds()[3]);
                    if (windowParam.getGroundColor() == 0) {
                        window.setBackground(misc.getCommandColor());
                    } else {
                        window.setBackground(new Color(windowParam.getGroundColor()));
                    }
                    window.setFont(new Font("Monospaced", windowParam.getFontStyle(),windowParam.getFontSize()));
                    window.setForeground(new Color(windowParam.getTextColor()));
                    recs.setCurrentRecords(yWFill(true));
                    // Selection changes can stop the current playback; double clicks start the
                    // selected record.
                    stl.updateItemLst(window, new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            playWindowClick(window.getSelectedIndex());
                        }
                    });
                    stl.updateWindowLst(window,new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            playWindowDoubleClick(window.getSelectedIndex());
                        }
                    });
                    // With a button, the list starts hidden until the button is switched on.
                    if( param != null ){
                        window.setVisible(false);
                    }
                }
            }
        }

        public final class RecordState extends State {
            RecordState() {
                super("], new state: voice record OFF", "], new state: voice record ON",false,false);
            }
            /**
             * Switching on opens a new record file and switching off closes it.
             */
            public void buttonClick() {
                if (mode){
                    mode = false;
                    logger.visualizeLog(false,0,"clicked ["+param.getName2()+buttonClickLogOff);
                    button.setText(param.getName().substring(0,param.getVisibleNamePartLength()));
                    button.setBackground(misc.getCommandColor());
                    if (param.isTransparent()){
                        button.setContentAreaFilled(false);
                    }
                    closeRecordFile();
                }else {
                    mode = true;
                    logger.visualizeLog(false,0,"clicked ["+param.getName()+buttonClickLogOn);
                    button.setText(param.getName2());
                    button.setBackground(Color.YELLOW);
                    button.setContentAreaFilled(true);
                    openRecordFile();
                }
            }
        }

        public final class TableState extends State {
            TableState() {
                super("], new state: table is hidden", "], new state: table is shown", false, false);
            }
            public void buttonClick() {
                if (mode){
                    mode = false;
                    logger.visualizeLog(false,0,"clicked ["+param.getName2()+buttonClickLogOff);
                    button.setText(param.getName().substring(0,param.getVisibleNamePartLength()));
                    button.setBackground(misc.getCommandColor());
                    if (param.isTransparent()){
                        button.setContentAreaFilled(false);
                    }
                    if (window != null) {
                        window.setVisible(false);
                    }
                } else {
                    mode = true;
                    logger.visualizeLog(false,0,"clicked ["+param.getName()+buttonClickLogOn);
                    button.setText(param.getName2());
                    button.setBackground(Color.YELLOW);
                    button.setContentAreaFilled(true);
                    if (window != null) {
                        window.setVisible(param.isVisible());
                    }
                }
            }
            /**
             * One row per point, with multiple selection, filled with padded name and state.
             */
            void init(Color color) {
                super.init(color);
                if (windowParam != null){
                    window = new java.awt.List(pars.getPointSize(),true);
                    window.setBounds(windowParam.getBounds()[0], windowParam.getBounds()[1], windowParam.getBounds()[2], windowParam.getBounds()[3]);
                    if (windowParam.getGroundColor() == 0) {
                        window.setBackground(misc.getCommandColor());
                    } else {
                        window.setBackground(new Color(windowParam.getGroundColor()));
                    }
                    window.setFont(new Font("Monospaced", windowParam.getFontStyle(),windowParam.getFontSize()));
                    window.setForeground(new Color(windowParam.getTextColor()));
                    for (int j=0;j<pars.getPointSize();j++){
                        window.add(pars.getPointsParam(j).getTableName()+" > "+showState(j),j);
                    }
                    // Selection changes go to tableWindowClick and keys to keyTable.
                    stl.updateItemLst(window, new ItemListener() {
                        public void itemStateChanged(ItemEvent e) {
                            tableWindowClick();
                        }
                    });
                    stl.updateKeyList(window, new KeyListener() {
                        public	void keyPressed (KeyEvent	ke){
                            keyTable(ke);
                        }
                        public	void keyReleased (KeyEvent	ke){
                        }
                        public	void keyTyped (KeyEvent	ke){
                        }
                    });
                    if( param != null ){
                        window.setVisible(false);
                    }
                }
            }
        }
        /**
         * Voice starts both the capture and the play thread when switched on.
         */
        public class VoiceState extends State {
            public VoiceState() {
                super("], new state: silent", "], new state: voice",true,true);
            }
        }
        /**
         * True while the mode is on; buttonClick flips it.
         */
        boolean mode = false;
        final JButton button = new JButton();
        /**
         * The button's configuration; null means the mode has no button, and init then creates
         * none.
         */
        Tbttn param = null;
        /**
         * Configuration of the list or text area, when the mode has one.
         */
        Tbttn windowParam = null;
        java.awt.List window;
        final TextArea textArea = new TextArea();
        /**
         * Log suffixes added after the button name; they start with "]" to close the bracket in
         * the log line.
         */
        final String buttonClickLogOff;
        final String buttonClickLogOn;
        /**
         * Fixed per subclass; read only when the mode switches on.
         */
        final boolean captureInit, playInit;
        protected State(String logOff,String logOn,boolean captureInit,boolean playInit){
            textArea.setEditable(false);
            buttonClickLogOff = logOff;
            buttonClickLogOn = logOn;
            this.captureInit = captureInit;
            this.playInit = playInit;
        }
        /**
         * Places and styles the button from its parameters and routes its clicks to buttonClick;
         * without parameters nothing is done.
         */
        void init(Color color) {
            if (param != null) {
                button.setBounds(param.getBounds()[0], param.getBounds()[1], param.getBounds()[2], param.getBounds()[3]);
                button.setBackground(color);
                button.setName(param.getName());
                button.setText(param.getName().substring(0,param.getVisibleNamePartLength()));  // show only the visible part of the name
                if  (param.isTransparent()){
                    button.setContentAreaFilled(false);
                }
                button.setVisible(param.isVisible());
                if (!param.getComment().equals("")){
                    button.setToolTipText(param.getComment());
                }
                // Registered through stl, so a second init on the same state replaces the click
                // handler.
                stl.updateBtnLst(button, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        buttonClick();
                    }
                });
            }
        }
        /**
         * On switches the button to its second name on yellow; off restores the visible part of
         * the first name and the command color. The off branch does not touch the threads started
         * by the on branch.
         */
        public void buttonClick(){
            if (mode){
                mode = false;
                logger.visualizeLog(false,0,"clicked ["+ "-----<" +param.getName2()+buttonClickLogOff);
                button.setText(param.getName().substring(0,param.getVisibleNamePartLength()));  // show only the visible part of the name
                button.setBackground(misc.getCommandColor());
                if (param.isTransparent()){
                    button.setContentAreaFilled(false);
                }
            }else{
                mode = true;
                logger.visualizeLog(false,0,"clicked ["+ "----->" +param.getName()+buttonClickLogOn);
                button.setText(param.getName2());
                button.setBackground(Color.YELLOW);
                button.setContentAreaFilled(true);
                // Capture audio is prepared with the default PCM format and a new capture thread
                // started; any failure is logged and the process ends with status 0.
                if (captureInit)
                try {
                    audioFormats.captureInit(recs.getDefaultPCMAudioFormat());
                    startCaptureThread();
                }catch(Exception e) {
                    logger.visualizeLog(false,nEAudio,"capture: "+e);
                    e.printStackTrace(System.out);
                    System.exit(0);
                }
                // Play audio is prepared the same way and a new play thread started; any failure
                // also ends the process.
                if (playInit)
                try{
                    audioFormats.playInit(recs.getDefaultPCMAudioFormat());
                    startPlayThread();
                }catch(Exception e) {
                    logger.visualizeLog(false,nEAudio,"play: "+e);
                    System.exit(0);
                }
            }
        }
    }
	/**
	 * Position accessors delegate to the main frame.
	 */
	public int getY(){
		return myFrame.getY();
	}
    public int getX(){
        return myFrame.getX();
    }
    public void setIconImage(Image ico2){
        myFrame.setIconImage(ico2);
    }
    /**
     * Timeout of the playing announcement, -1 when none plays.
     */
    public int getAnnCurrentTimeout(){
        return currentAnnouncementTimeout;
    }

    /**
     * Initialize the main panel.
     *
     * @param title  A header of the frame.
     * @param config Configuration given on the command line, may be null
     */
    public ICgraph(String title, String config) {
        // The frame is created once; restart reuses it and only replaces its content.
        myFrame = new JFrame(title);
        // Kept so restart can read the same config file path again.
        commandLineArgument = config;
        // Builds the whole console; run and the audio player are started by main afterwards.
        reinit(config);
    } // ICgraph()

} // class ICgraph
