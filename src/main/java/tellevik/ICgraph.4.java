package tellevik;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import javax.swing.JButton;

public class ICgraph implements Runnable, LoggerInput {
	private Msg PopUpMB = null;
	
	/*** global state values ***/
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

	private int formW = 300;
	private int formH = 300;
	private int discoverTo = 60;// discovery timeout
	private int cnt = 60;
	public Parameters pars;
	private ScrollBarTbttn scrollbarParameters = null;

	/*
	 * scroll bar state button that is never transparent
	 */
	private class ScrollBarTbttn extends Tbttn {
		public ScrollBarTbttn(Logger logger, Parameters pars, String st, InetAddress myBroadcastIP,
				char GlobalDelimeter) {
			super(logger, pars, st, myBroadcastIP, GlobalDelimeter);
		}

		@Override
		public boolean isTransparent() {
			return false;
		} // never transparent scroll bars!
	}

	boolean redraw = false;

	public AudioFormats audioFormats;

	public Records recs;

	private Sockets sockets;
	private Logger logger;

	private int nEParse;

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
		int nNumOfFB = 0;	// continuous index of fault buttons
		String tmp = "";
		try {
			File IC_cfg = new File(misc.getConfigFile());
			if (!IC_cfg.exists()) {
				logger.visualizeLog(false, 0, "Config File '" + misc.getConfigFile()
						+ "' is absent. ICgraph uses default settings.");
				return;
			}
			byte[] buf = new byte[(int) IC_cfg.length()];
			FileInputStream IC_data = new FileInputStream(IC_cfg);
			len = IC_data.read(buf);// bytes read
			IC_data.close();
			blankStates();
			/*
			 * first pass: count the entries of each kind
			 */
			while (i < len) {
				tmp = "";
				if (buf[i] == '#' || buf[i] <= ' ') {
					while (i < len && buf[i] >= ' ')
						i++;
				} else {
					while (i < len && buf[i] >= ' ')
						tmp += (char) buf[i++];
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
						nNumOfFB++;
						System.out.printf("ICG_DEBUG: # of FB found is %d\n", nNumOfFB);	// debug msg
					}
				}
				while (i < len && buf[i] < ' ')
					i++;
				/*** double tab is acceptable ***/
			}
			pars.setPointSize(j);
			pars.setMessagesSize(m);
			pars.setLabelsSize(l);
			pars.setMacrosSize(x);
			pars.setAnnSize(a);
			pars.setFaultButtonSize(nNumOfFB);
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
				if (buf[i] == '#' || buf[i] <= ' ') {
					while (i < len && buf[i] >= ' ')
						i++;
				} else {
					int i0 = i;
					while (i < len && buf[i] != 0x0D && buf[i] != 0x0A)
						i++;
					if (misc.getOsCharSet() == null)
						tmp = new String(buf, i0, i - i0);
					else
						try {
							tmp = new String(buf, i0, i - i0, misc.getOsCharSet());
						} catch (Exception err) {
							logger.visualizeLog(false, nEParse, "CharSet Exception > " + tmp);
							tmp = new String(buf, i0, i - i0);
						}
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
						pars.setPointParam(j, new Point(logger, recs, pars, tmp, j, recs.getRingName(),
								misc.getGlobalDelimiter(), sockets.getLclPort()));
						j++;
					} else if (tmp.substring(0, 2).equals("LL")) {
						pars.setLabelParam(l, new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(),
								misc.getGlobalDelimiter()));
						l++;
					} else if (tmp.substring(0, 2).equals("XB")) {
						pars.setMacrosParam(x, new Macro(logger, misc, tmp));
						x++;
					} else if (tmp.substring(0, 2).equals("AB")) {
						pars.setAnnParam(a, new Tbttn(logger, pars, tmp, misc.getMyBroadcastIp(),
								misc.getGlobalDelimiter()));
						a++;
					} else if (tmp.substring(0, 2).equals("FB")) {	// fault button
						System.out.printf("ICG_DEBUG: Creating button for FB %d\n", nNumOfFB);	// debug msg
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
			System.exit(1);
		}
	}

	private void iCConfig(String s) {
		/* ICG configuration line */
		String tmp = "";
		misc.setIcConfigString(s);
		int i = 0;
		int j = 0;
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
			discoverTo = Integer.parseInt(tmp.trim());
			cnt = Math.abs(discoverTo);
		}
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// remote command port
		i = j + 1;
		if (!tmp.trim().equals(""))
			misc.setCommandPort(Integer.parseInt(tmp.trim()));
		j = s.indexOf(misc.getGlobalDelimiter(), i);
		tmp = s.substring(i, j);// ring name
		recs.setRingName(tmp);
		i = j + 1;
		j = s.indexOf(misc.getGlobalDelimiter(), i);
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
					misc.setCommandColor(new Color(Integer.parseInt(tmp.trim())));
				} catch (Exception err) {
					logger.visualizeLog(false, nEParse,
							"wrong RGB value for optional command buttons color: " + tmp);
				}
			}
		}
		j = s.indexOf('#', i);
		if (j > 0)
			misc.setIcComment(s.substring(j + 1));
	}

	private void keyPoint(KeyEvent ke) {
		/*
		 * identify pressed key
		 */
		int code = ke.getKeyCode();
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
				pointButtonClick(j);
			} else if (!table.window.isIndexSelected(j)) {
				// select on window
				table.window.select(j);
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

	private void pointButtonClick(ActionEvent e) {
		/** a point button click event processing **/
		pointButtonClick(pars.getPoint(((JButton) (e.getSource())).getName()));
	}

	private void pointButtonClick(int j) {
		if (pars.getPointsParam(j).isBusy()) {
			redraw = true;
			return;
		}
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
		pars.getPointsParam(j).setLastClick(System.currentTimeMillis());
		redraw = true;// draw with new state
		logger.visualizeLog(false, 0, "clicked PB [" + pars.getPointsParam(j).getName() + "], new state: " + showState(j));
		/*
		 * in voice mode send BARP commands for a point that is not busy
		 */
		if (voice.mode && (!pars.getPointsParam(j).isBusy()))
			if (pars.getPointsParam(j).isForce()) {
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

	void showColor(int j) {
		Color bg = Color.LIGHT_GRAY, fg = Color.BLACK;
		if (pars.getPointsParam(j).getIpJ()[0] >= -1) {
			fg = Color.BLUE;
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
		if (bg == Color.LIGHT_GRAY && pars.getPointsParam(j).isTransparent())
			pars.getPointsButton(j).setContentAreaFilled(false);
		else
			pars.getPointsButton(j).setContentAreaFilled(true);
	}

	private void messageButtonClick(ActionEvent e, boolean byKey) {
		/** a message button click event processing **/
		int m = 0;
		if (!byKey)
			m = pars.getMessageByName(((JButton) (e.getSource())).getName());
		messageButtonClick(m);
	}

	private void SENDmessageButtonClick(ActionEvent e, Msg msg){
		String sCMD = msg.getUICommand();

		/*examine for the garbage data */
		if( 0 == sCMD.length() || sCMD.equals( "Error: empty string!" ) ){
			logger.visualizeLog(false, Logger.is("ERRIO"), "Pop Up MB empty command found!");
			msg.setUICommand( "Error: empty string!" );
			return;
		}


		char cGlobalDelim = misc.getGlobalDelimiter();
				
		/*add Carriage Return to the command's end if it does not contain the global delimiter*/
		if( 0 > sCMD.indexOf(Character.toString(cGlobalDelim)) ){
				sCMD = sCMD + "\r" + Character.toString(cGlobalDelim);
		}	
		logger.visualizeLog(false, 0, "Pop Up MB command ->" + sCMD + " sent.");
		msg.ParseCMD(sCMD, cGlobalDelim, misc.getCommandPort(), pars, logger);

		if(msg.getItems() > 0 )
			sockets.commandMessageSend( msg.getCommand(), 0, -1, misc.getCommandPort(), misc.getMyBroadcastIp(), misc.getEventTime());
		else
			sockets.commandMessageSend( msg.getCommand(), -1, -1, misc.getCommandPort(), misc.getMyBroadcastIp(), misc.getEventTime());
		
		/**
		 * close the window
		 **/
		msg.HidePopUpFrame();

	}

	// send TCP or UDP MB commands
	private void messageButtonClick(int m) {
		logger.visualizeLog(false, 0, "clicked MB [" + pars.getMessagesParam(m).getName() + "]");
		//check if it is the popUp message
		if (pars.getMessagesParam(m).isPopUpMB()) {
		
			/*
			 * set the current Pop Up Message Box if none is set yet
			 **/
			if (null == PopUpMB) {
				PopUpMB = pars.getMessagesParam(m);
			}

			PopUpMB.setUICommand(PopUpMB.getUICommand());
			/**
			 ** show the dialog frame
			 **/
			PopUpMB.ShowPopUpFrame();
		} else if (pars.getMessagesParam(m).getItems() > 0) {
			sockets.commandMessageSend(pars.getMessagesParam(m).getCommand(), m, -1, misc.getCommandPort(),
					misc.getMyBroadcastIp(), misc.getEventTime());
		} else {
			sockets.commandMessageSend(pars.getMessagesParam(m).getCommand(), -1, -1, misc.getCommandPort(),
					misc.getMyBroadcastIp(), misc.getEventTime());
		}
	}

	private void macroButtonClick(ActionEvent e) {
		macroButtonClick(pars.getMacroByName(((JButton) (e.getSource())).getName()));
	}

}
//end class ICgraph
