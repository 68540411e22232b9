package tellevik;
import tellevik.ui.ICDialog;
import tellevik.ui.MBDialog;
import tellevik.ui.PBDialog;
import tellevik.ui.TBDialog;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ICgraph implements Runnable, LoggerInput {

    private final State fakeState = new State("","",false,false);
    private State voice = fakeState.new VoiceState();
    private State mute = fakeState.new MuteState();
    public  State page = fakeState.new PageState();
    private State clear = fakeState.new ClearState();
    private State logstate = fakeState.new LogState();
    private State table = fakeState.new TableState();
    private State event = fakeState.new EventState();
    private State record = fakeState.new RecordState();
    private State play = fakeState.new PlayState();
    public Misc misc;
    private JPopupMenu popup = null;

    private ICDialog icDialog = null;
    private TBDialog tbDialog = null;
    private MBDialog mbDialog = null;
    private PBDialog pbDialog = null;
    private boolean dialogFlag = false;
    private int mX = 0;
    public int mY = 0;
    public  Parameters pars;

    private class ScrollBarTbttn extends Tbttn {

        public ScrollBarTbttn(Logger logger, Parameters pars, String configString, InetAddress myBroadcastIp,
                char globalDelimiter) {
            super(logger, pars, configString, myBroadcastIp, globalDelimiter);
        }

        @Override
        public boolean isTransparent() {
            return false;
        }
    }

    private ScrollBarTbttn scrollbarParameters = null;
    public AudioFormats audioFormats;
    public Records recs;
    private Sockets sockets;
    private Logger logger;
    private int nEParse;

    private void afterInit() {
        String cfg = "";
        if (clear.param != null) {
            cfg = clear.param.getConfigString();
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
            logstate.windowParam.getConfigString();
        }
        if (logstate.param != null) {
            cfg = logstate.param.getConfigString();
            cfg = cfg.replace("~", "");
            logstate.param.setConfigString(cfg);
        }
        if (table.windowParam != null) {
            cfg = table.windowParam.getConfigString();
            cfg = cfg.replace("~", "");
            table.windowParam.getConfigString();
        }
        if (table.param != null) {
            cfg = table.param.getConfigString();
            cfg = cfg.replace("~", "");
            table.param.setConfigString(cfg);
        }
        if (event.windowParam != null) {
            cfg = event.windowParam.getConfigString();
            cfg = cfg.replace("~", "");
            event.windowParam.getConfigString();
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
            play.windowParam.getConfigString();
        }
        if (play.param != null) {
            cfg = play.param.getConfigString();
            cfg = cfg.replace("~", "");
            play.param.setConfigString(cfg);
        }

    }

    private String setNonTrasparent(final String cfg) { // drops a leading '0' from the field after the fourth ':'
        int index = -1;
        for (int i=0; i<4; i++) index = cfg.indexOf(':', index+1);
        if (cfg.charAt(index+1)=='0') {
            StringBuilder b = new StringBuilder(cfg);
            b.deleteCharAt(index+1);
            return b.toString();
        }
        return cfg;
    }

    private void iCEdit() {
        if (dialogFlag) {
            logger.visualizeLog(false, 0, "Sorry, only one config dialog can be used at a time...");
            return;
        }
        icDialog = new ICDialog(this, misc, "IC config dialog",
                   recs.getRingName(), recs.getDefaultPCMAudioFormat(), audioFormats,sockets);
        dialogFlag = true;
        icDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                icDialog.quitDialog();
            }
        });
    }

    @SuppressWarnings({ "unused" })
    private void tBEditAnnouncement(ActionEvent e) { // change ann. in btn
        String tmp= (( JMenuItem) e.getSource()).getText();
        int a=pars.getAnnouncementByName(tmp);
        if (a>-1) {
            tBEdit("AB", pars.getAnnParam(a));
        }
    }

    @SuppressWarnings({ "unused" })
    private void tBEditLabel(ActionEvent e) { // change label
        String tmp= (( JMenuItem) e.getSource()).getText();
        int l=pars.getLabelByName(tmp);
        tBEdit("LL", pars.getLabelsParam(l));
    }

    void tBEdit(String s, Tbttn sC) {
        if (dialogFlag) {
            logger.visualizeLog(false, 0, "Sorry, only one config dialog can be used at a time...");
            return;
        }
        tbDialog = new TBDialog(logger, misc, this, s, sC);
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
        int m=pars.getMessageByName ((( JMenuItem) e.getSource()).getText());
        Msg msg_m= pars.getMessagesParam(m);
        System.out.printf("MB#%d with %d items.\n", m, msg_m.getItems());
        if (msg_m.isLocal()) mBEdit("MB",msg_m, 'L'); else
            if (msg_m.getItems()>0) mBEdit("MB",msg_m, 'D'); else
              mBEdit("MB",msg_m, 'A');
    }

    private void mBEdit(String s, Msg sC, char type) {
        if (dialogFlag) {
            logger.visualizeLog(false, 0, "Sorry, only one config dialog can be used at a time...");
            return;
        }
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
        int j=pars.getPoint(tmp);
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
                mX = e.getX();
                mY = e.getY();
                popup.show(e.getComponent(),
                           e.getX(), e.getY());
            }
        }
    }

    public void correctConfig(final String marker, final String cfg_ln) {
        logger.visualizeLog(false, 0, "correction for '" + marker + "' -> new line: " + cfg_ln);
        try {
            // prepare all existing config lines (from file)
            File IC_cfg = new File(misc.getConfigFile());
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
            boolean found = false;
            while (line != null) {
                if (!found && line.startsWith(marker)) {
                    found=true;
                    if (cfg_ln.equals("")) { // hide control
                        logger.visualizeLog(false, 0, "ICgraph has hidden the old settings line in the Config File.");
                        list.add("#" + line) ;
                    }
                    else {
                        logger.visualizeLog(false, 0, "ICgraph has edited the old settings line in the Config File.");
                        list.add(cfg_ln);
                    }
                } else {
                    if (!found && startsWith(line, marker, '~')) {
                        StringBuilder b = new StringBuilder(cfg_ln);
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
            in.close();
            FileOutputStream new_IC_data = new FileOutputStream(IC_cfg);
            OutputStreamWriter writer = new OutputStreamWriter(new_IC_data, misc.getOsCharSet());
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

    private boolean startsWith(String line, String marker, char... ignore) {
        for (char c : ignore) {
            line = line.replace("" + c, "");
            marker = marker.replace("" + c, "");
        }
        return line.startsWith(marker);
    }

    private void blankStates() {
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
        blankStates();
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
        voice.param = new Tbttn(logger,pars, initvoice,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        page.param = new Tbttn(logger,pars, initpage,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        mute.param = new Tbttn(logger,pars, initmute,misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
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



}
