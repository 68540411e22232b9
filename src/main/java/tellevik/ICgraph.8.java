package tellevik;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JFrame;

@SuppressWarnings("deprecation")
public class ICgraph implements Runnable, LoggerInput {

	private static final String sDefaultFont = null;
	private JFrame myFrame;
	// stale Listeners used for destruction
	StaleListeners stl = new StaleListeners();
	public Misc misc;
	public Parameters pars;
    boolean redraw = false;
	private int currentAnnouncementTimeout = -1;
	public AudioFormats audioFormats;
	public Records recs;
	private Sockets sockets;
	private Logger logger;
	private int nEAudio;
    class State {
        public final class ClearState extends State {
            public ClearState() {
                super("", "", false, false);
            }
            public void buttonClick() {
                logger.visualizeLog(false,0,"clicked CB ["+param.getName()+"]");
                for (int j=0;j<pars.getPointSize();j++){
                    // notify each forced point that is not busy
                    Point p=pars.getPointsParam(j);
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
                redraw = true;
            }
        }

        public final class EventState extends State {
            EventState() {
                super("], new state: events are hidden", "], new state: events are shown", false, false);
            }
            public void buttonClick(){
                if (mode){
                    mode = false;
                    logger.visualizeLog(false, 0, "clicked ["+param.getName2()+buttonClickLog1);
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
                    logger.visualizeLog(false, 0, "clicked ["+param.getName()+buttonClickLog2);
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
                    logger.visualizeLog(false,0,"clicked ["+param.getName2()+buttonClickLog1);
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
                    logger.visualizeLog(false,0,"clicked ["+param.getName()+buttonClickLog2);
                    button.setText(param.getName2());
                    button.setBackground(Color.YELLOW);
                    button.setContentAreaFilled(true);
                    if (textArea != null){
                        textArea.setVisible(param.isVisible());
                    }
                }
            }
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
                    if( param != null ){
                        textArea.setVisible(false);
                    }
                }
            }
        }

        public class MuteState extends State {
            public MuteState() {
                super("], new state: mute OFF", "], new state: mute ON",false,false);
            }
        }

        public class PageState extends State {
            public PageState() {
                super("], new state: paging OFF", "], new state: paging ON",true,false);
            }
        }

        public final class PlayState extends State {
            PlayState() {
                super("], new state: records are hidden", "], new state: records are shown", false, false);
            }
            public void buttonClick(){
                if (mode){
                    mode = false;
                    logger.visualizeLog(false,0,"clicked ["+param.getName2()+buttonClickLog1);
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
                    logger.visualizeLog(false,0,"clicked ["+param.getName()+buttonClickLog2);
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
            public void buttonClick() {
                if (mode){
                    mode = false;
                    logger.visualizeLog(false,0,"clicked ["+param.getName2()+buttonClickLog1);
                    button.setText(param.getName().substring(0,param.getVisibleNamePartLength()));
                    button.setBackground(misc.getCommandColor());
                    if (param.isTransparent()){
                        button.setContentAreaFilled(false);
                    }
                    closeRecordFile();
                }else {
                    mode = true;
                    logger.visualizeLog(false,0,"clicked ["+param.getName()+buttonClickLog2);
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
                    logger.visualizeLog(false,0,"clicked ["+param.getName2()+buttonClickLog1);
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
                    logger.visualizeLog(false,0,"clicked ["+param.getName()+buttonClickLog2);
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
        public class VoiceState extends State {
            public VoiceState() {
                super("], new state: silent", "], new state: voice",true,true);
            }
        }
        boolean mode = false;
        final JButton button = new JButton();
        Tbttn param = null;
        Tbttn windowParam = null;
        java.awt.List window;
        final TextArea textArea = new TextArea();
        final String buttonClickLog1;
        final String buttonClickLog2;
        final boolean captureInit, playInit;
        protected State(String bcl1,String bcl2,boolean c,boolean p){
            textArea.setEditable(false);
            buttonClickLog1 = bcl1;
            buttonClickLog2 = bcl2;
            captureInit = c;
            playInit = p;
        }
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
                stl.updateBtnLst(button, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        buttonClick();
                    }
                });
            }
        }
        public void buttonClick(){
            if (mode){
                mode = false;
                logger.visualizeLog(false,0,"clicked ["+ "-----<" +param.getName2()+buttonClickLog1);
                button.setText(param.getName().substring(0,param.getVisibleNamePartLength()));  // show only the visible part of the name
                button.setBackground(misc.getCommandColor());
                if (param.isTransparent()){
                    button.setContentAreaFilled(false);
                }
            }else{
                mode = true;
                logger.visualizeLog(false,0,"clicked ["+ "----->" +param.getName()+buttonClickLog2);
                button.setText(param.getName2());
                button.setBackground(Color.YELLOW);
                button.setContentAreaFilled(true);
                if (captureInit)
                try {
                    audioFormats.captureInit(recs.getDefaultPCMAudioFormat());
                    startCaptureThread();
                }catch(Exception e) {
                    logger.visualizeLog(false,nEAudio,"capture: "+e);
                    e.printStackTrace(System.out);
                    System.exit(0);
                }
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
	public int getY(){
		return myFrame.getY();
	}
    public int getX(){
        return myFrame.getX();
    }
    public void setIconImage(Image ico2){
        myFrame.setIconImage(ico2);
    }
    public int getAnnCurrentTimeout(){
        return currentAnnouncementTimeout;
    }
}
