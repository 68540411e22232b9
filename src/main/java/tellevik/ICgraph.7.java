package tellevik;
import tellevik.thread.CaptureThread;
import tellevik.ui.ICDialog;
import tellevik.ui.MBDialog;
import tellevik.ui.PBDialog;
import tellevik.ui.SCKDialog;
import tellevik.ui.TBDialog;

import java.awt.Color;
import java.awt.Image;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

public class ICgraph implements Runnable, LoggerInput {
	private static final SimpleDateFormat sdfREC = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

	private Msg PopUpMB = null;
	private boolean initMarker = true;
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
	private ICDialog icDialog = null;
	private TBDialog tbDialog = null;
	private MBDialog mbDialog = null;
	private PBDialog pbDialog = null;
	private SCKDialog sckDialog = null;
	private boolean dialogFlag = false;
	private int mX = 0;
	public int mY = 0;
	private int formW = 300;
	private int formH = 300;
	private int discoverTo = 60;
	public Parameters pars;
	private ScrollBarTbttn scrollbarParameters = null;
	boolean redraw = false;
	private boolean announcementMode = false;
	private int currentAnnouncementPlayingButton = -1;
	private int currentAnnouncementTimeout = -1;
	public Records recs;
	private Image ico;
	private Sockets sockets;
	private Logger logger;
	private int nEAudio;
	private int nEIO;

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
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	private void announcementButtonClick(int a) {
		if (currentAnnouncementPlayingButton == a)
			announcementStop(a);
		else if (currentAnnouncementPlayingButton == -1)
			announcementStart(a);
	}

	private void announcementStop(int a) {
		System.out.printf("ICG_DEBUG: AB[%d] stopped with Timeout=%d\n", a, currentAnnouncementTimeout);
		logger.visualizeLog(false, 0, "clicked AB [" + pars.getAnnParam(a).getName2() + "], new state: silent");
		JButton annButton = pars.getAnnButton(a);
		annButton.setText(pars.getAnnParam(a).getName().substring(0, pars.getAnnParam(a).getVisibleNamePartLength()));
		annButton.setBackground(misc.getCommandColor());
		if (pars.getAnnParam(a).isTransparent())
			annButton.setContentAreaFilled(false);
		recs.setWAVFile("");
		currentAnnouncementPlayingButton = -1;
		currentAnnouncementTimeout = -1;
	}

	private void announcementStart(int a) {
		currentAnnouncementTimeout = pars.getAnnParam(a).getTimeout();
		System.out.printf("ICG_DEBUG: AB[%d] started with Timeout=%d\n", a, currentAnnouncementTimeout);
		logger.visualizeLog(false, 0,
				"clicked AB [" + pars.getAnnParam(a).getName() + "], new state: announcement/playing");
		JButton annButton = pars.getAnnButton(a);
		annButton.setText(pars.getAnnParam(a).getName2());
		annButton.setBackground(Color.YELLOW);
		annButton.setContentAreaFilled(true);
		recs.setWAVFile(pars.getAnnParam(a).getPath());
		currentAnnouncementPlayingButton = a;
	}

	private void playWindowClick(int si) {
		if (!recs.getWAVFile().equals(""))
			if (!recs.getWAVFile().equals(recs.getRecordDir() + recs.getRecordFileList()[si].getName())) {
				logger.visualizeLog(false, 0, "current playing is stopped by click");
				recs.setWAVFile("");
			}
	}

	private void playWindowDoubleClick(int si) {
		logger.visualizeLog(false, 0, "play record: " + recs.getRecordFileList()[si].getName());
		recs.setWAVFile(recs.getRecordDir() + recs.getRecordFileList()[si].getName());
	}

	public void closeRecordFile() {
		if (recs.getRecordFile() != null) {
			try {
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
			CaptureThread.recorderIndex.recordBegin = 0;
			CaptureThread.recorderIndex.recordEnd = 0;
			recs.setRecordFlag(false);
			recs.getRingRecord().drop();
			if (play.window != null) {
				recs.setCurrentRecords(yWFill(true));
			}
		}
	}

	public void openRecordFile() {
		Date today = new Date();
		String currentDate = sdfREC.format(today);
		try {
			if (recs.getRecordFile() == null) {
				int p = CaptureThread.recorderIndex.recordCurrentPoint;
				if (p >= 0) {
					if (recs.getDefaultPCMAudioFormat() == 'M' || pars.getPointsParam(p).getIpJ()[0] >= -1)
						recs.setRecordFileName(currentDate + "_[" + pars.getPointsParam(p).getTableName() + "]_M.mp3");
					else {
						String tableName = pars.getPointsParam(p).getTableName();
						recs.setRecordFileName(currentDate + "_[" +tableName+ "]_S.mp3");
					}
					recs.setRecordFile(new File(recs.getRecordDir() + recs.getRecordFileName()));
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

	public void setDialogFlag(boolean dialogFlag) {
		this.dialogFlag = dialogFlag;
	}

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

	public Tbttn getPageParameter() {
		return page.param;
	}

	public void setPageParameter(Tbttn pageParameter) {
		page.param = pageParameter;
	}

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

	private final Listeners fakeListeners = new Listeners();

	class Listeners {

		public final class List10 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit SV from popup menu");
				tBEdit("SV", scrollbarParameters);
			}

		}

		public final class List11 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit LW from popup menu");
				tBEdit("LW", logstate.windowParam);
			}

		}

		public final class List12 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit LB from popup menu");
				tBEdit("LB", logstate.param);
			}

		}

		public final class List13 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit EW from popup menu");
				tBEdit("EW", event.windowParam);
			}

		}

		public final class List14 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit EB from popup menu");
				tBEdit("EB", event.param);
			}

		}

		public final class List15 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit TW from popup menu");
				tBEdit("TW", table.windowParam);
			}

		}

		public final class List16 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit TB from popup menu");
				tBEdit("TB", table.param);
			}

		}

		public final class List17 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit RB from popup menu");
				tBEdit("RB", record.param);
			}

		}

		public final class List18 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit YW from popup menu");
				tBEdit("YW", play.windowParam);
			}

		}

		public final class List19 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit YB from popup menu");
				tBEdit("YB", play.param);
			}

		}

		public final class List2 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				macroButtonClick(e);
			}

		}

		public final class List20 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit AB from popup menu");
				tBEditAnnouncement(e);
			}

		}

		public final class List21 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit AB from popup menu");
				tBEdit("AB", null);
			}

		}

		public final class List22 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit PB from popup menu");
				pBEditMessage(e);
			}

		}

		public final class List23 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit PB from popup menu");
				pBEdit("PB", null, 'I');
			}

		}

		public final class List24 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit PB from popup menu");
				pBEdit("PB", null, 'G');
			}

		}

		public final class List25 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit PB from popup menu");
				pBEdit("PB", null, 'M');
			}

		}

		public final class List26 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit MB from popup menu. Type is unknown.");
				mBEditMessage(e);
			}

		}

		public final class List27 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit MB from popup menu. Type is active.");
				mBEdit("MB", null, 'A');
			}

		}

		public final class List28 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit MB from popup menu. Type is Direct.");
				mBEdit("MB", null, 'D');
			}

		}

		public final class List29 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit MB from popup menu. Type is local.");
				mBEdit("MB", null, 'L');
			}

		}

		public final class List3 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				pointButtonClick(e);
			}

		}

		public final class List30 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit LL from popup menu");
				tBEditLabel(e);
			}

		}

		public final class List31 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit LL from popup menu");
				tBEdit("LL", null);
			}

		}

		public final class List32 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "restart from popup menu");
				requestRestart();
			}

		}

		public final class List33 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "exit from popup menu");
				close();
			}

		}

		public final class List34 implements KeyListener {
			public void keyPressed(KeyEvent ke) {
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

		public final class List35 implements KeyListener {
			public void keyPressed(KeyEvent ke) {
				keyPoint(ke);
			}

			public void keyReleased(KeyEvent ke) {
			}

			public void keyTyped(KeyEvent ke) {
			}
		}

		public final class List36 implements MouseListener {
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

		public final class List4 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				announcementButtonClick(e);
			}

		}

		public final class List41 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				FaultButtonClick(e);
			}

		}

		public final class List5 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				messageButtonClick(e, false);
			}

		}

		public final class List51 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				SENDmessageButtonClick(e, PopUpMB);
			}

		}

		public final class List6 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit IC config from popup menu");
				iCEdit();
			}

		}

		public final class List7 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit CB from popup menu");
				tBEdit("CB", clear.param);
			}

		}

		public final class List8 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit VB from popup menu");
				tBEdit("VB", voice.param);
			}

		}

		public final class List9 implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				logger.visualizeLog(false, 0, "edit UB from popup menu");
				tBEdit("UB", mute.param);
			}

		}

	}

	// Keeps one listener per component: registering a new one removes the previous one
	class StaleListeners {
		private Map<Object, ActionListener> actions = new HashMap<Object, ActionListener>();
		private Map<Object, KeyListener> keys = new HashMap<Object, KeyListener>();
		private Map<Object, ItemListener> items = new HashMap<Object, ItemListener>();
		private Map<Object, MouseListener> mouses = new HashMap<Object, MouseListener>();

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

}
