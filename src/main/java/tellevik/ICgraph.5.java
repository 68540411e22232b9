package tellevik;

import java.awt.Color;
import java.awt.Font;
import java.net.InetAddress;
import javax.swing.JButton;

public class ICgraph implements Runnable, LoggerInput {

	private static final String sDefaultFont = null;

	// all the setting parameters of all objects
	public Parameters pars;

	boolean redraw = false;

	// current announcement that clicks cl button
	private int currentAnnouncementPlayingButton = -1;

	public Misc misc;
	private int nError;

	private Logger logger;
	private int nECOMM;

	public void macroButtonClick(int x) {
		Macro mParam = pars.getMacrosParam(x);
		String name = mParam.getName();
		logger.visualizeLog(false, 0, "clicked XB [" + name + "]");
		for (int j = 0; j < misc.getmACROLEN(); j++) {
			int action = mParam.getActionForElement()[j];
			String mName = mParam.getNameOfElement()[j];
			if (action == -10) {// not used element
				break;
			}
			String mValue = mParam.getParameterValueOfElement()[j];
			int mIntValue = ICUtil.parse(mValue);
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
				checkParamXB(name, action, y, mValue, mIntValue, "XB");
			}
		}
		redraw = true;
	}

	private void checkParamXB(String name, int action, int y, String mValue, int mIntValue, String string) {
		JButton button = pars.getMacroButton(y);
		Macro mParams = pars.getMacrosParam(y);
		String name2 = mParams.getName();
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
		button.setVisible(mParams.isVisible());
	}

	private void checkParamPB(String name, int action, int y, String mValue, int mIntValue, String string) {
		Point pParam = pars.getPointsParam(y);
		JButton button = pars.getPointsButton(y);
		String name2 = pParam.getName();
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
			logger.visualizeLog(false, 0, Strings.WM+string + " [" + name2 + "] " + "or another " + string + " already plays now");
		}
		button.setVisible(aParam.isVisible());
	}

	private void checkParamMB(String name, int action, int y, String mValue, int mIntValue, String string) {
		Msg mParam = pars.getMessagesParam(y);
		JButton button = pars.getMessagesButton(y);
		String name2 = mParam.getName();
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
					int pj = -1;
					String tmp = mValue;
					try {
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
					logger.visualizeLog(false, nError, "wrong alias or fixed IP. MB [" + name2 + "] (IP) is NOT changed now by XB [" + name + "]");
				}
			} else if (action == 7) { // port
				mParam.getPort()[0] = mIntValue;
				logger.visualizeLog(false, 0, string + " [" + name2 + "] (Pt=" + mIntValue + Strings.C_XB + name + "]");
			} else if (action == 8) { // sending period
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

	private State voice = fakeState.new VoiceState();
	private State mute = fakeState.new MuteState();
	public State page = fakeState.new PageState();
	private State clear = fakeState.new ClearState();
	private State logstate = fakeState.new LogState();
	private State table = fakeState.new TableState();
	private State event = fakeState.new EventState();
	private State record = fakeState.new RecordState();
	private State play = fakeState.new PlayState();
}
