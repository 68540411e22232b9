package tellevik;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Keeps methods for maintaining log of program operation, including:
 * 	- output log to console and various text areas
 * 	- treatment for generic errors and errors with specific tags and codes
 *
 */
public class Logger {
	private static final boolean DEBUG = false;
	private static final String sERRORLOG = "ICgraph.ERR"; // error log file name
	/**
	 * This uses the same field layout as FaultButton lines.
	 */
	private static final int nFBMinParamsNum = 6;

	class FaultDefinition {
		private String sErrorTag = "";
		private String sLogPattern = "";
		private String sErrorCode = "";

		public FaultDefinition(String sEtag, String sLpattern, String nEcode) {
			sErrorCode = nEcode;
			sErrorTag = sEtag;
			sLogPattern = sLpattern;
		}

		public String GetTag() {
			return sErrorTag;
		}

		public String GetPattern() {
			return sLogPattern;
		}

		public String GetCode() {
			return sErrorCode;
		}
	};

	/**
	 * The list is static and shared by all Logger instances. Each constructor rereads the config,
	 * and FaultIsNew keeps patterns from repeating.
	 */
	static ArrayList<FaultDefinition> lFaults = new ArrayList<FaultDefinition>();

	JFrame ERRframe = new JFrame("Error log");
	JScrollPane scrollPane;
	JTextArea ERRtextArea;

	private boolean bErrorFlag;

	/**
	 * Size of log messages to display.
	 */
	private static final int nLogSize = 100;

	/**
	 * Current len of log messages to display.
	 */
	private int nLogDepth;

	/**
	 * Used to format system log messages.
	 */
	private static final SimpleDateFormat sdfTIME = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Used to format error log messages.
	 */
	private static final SimpleDateFormat sdfETIME = new SimpleDateFormat("dd.MM.yy(HH:mm:ss)");

	/**
	 * Used to format log messages.
	 */
	private static final String sPREFIX = "ICG_";
	private static final String sPREFIXDEV = "DEV_";

	/**
	 * Message types above this level are treated as errors.
	 */
	private static final int nERRfloor = 1;

	/**
	 * Names for messages levels.
	 */
	private final static String sTYPES[] = { "INFO", "WARN", "ERR", "ERRAudio", "ERRIO", "ERRCOMM", "ERRParse", "ERRCustom" };

	private long eventTime = System.currentTimeMillis();

	private Date date;

	private TextArea logstate;
	private Parameters pars;

	/**
	 * LoggerInput provides access for Parameters and GUI.
	 */
	private LoggerInput graph;

	public Logger(LoggerInput lInput) {
		InitERRframe(); // Error frame initialization
		try {
			// This runs before graph and pars are assigned. Read failures are printed and
			// construction continues.
			ReadFaultDefs(lInput.miscGetConfigFile()); // Collect FB params
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		graph = lInput;

		logstate = lInput.GetLogstate();
		pars = lInput.GetPars();
		nLogDepth = 0;
		bErrorFlag = false;
	} // Logger

	private void InitERRframe() {
		ERRtextArea = new JTextArea(40, 80);
		ERRtextArea.setLineWrap(true);
		ERRtextArea.setWrapStyleWord(true);
		scrollPane = new JScrollPane(ERRtextArea);
		ERRtextArea.setEditable(false);
		ERRframe.add(scrollPane, BorderLayout.NORTH);
	} // InitERRframe()

	public static void main(String[] args)	{
		Logger l = new Logger(new ICgraph("", null));
		try {
			l.GetFaultDefs("ICgraph.cfg", true);
		} catch (Exception e) {
			System.out.println(e.toString());
		} // catch
	} // main()

	/**
	 * Finds whether an error definition with this pattern, tag and code
	 * already exists in the lFaults list.
	 *
	 * @param sPattern - String pattern to match in log strings
	 * @param sTag - string tag to display in case of matching pattern is found
	 * @param sCode - error code to display in case of matching pattern is found
	 * @return boolean
	 */
	public boolean FaultExist(String sPattern, String sTag, String sCode) {
		Iterator<FaultDefinition> i = lFaults.iterator(); // Get an iterator
		FaultDefinition FD = null;
		while (i.hasNext()) {
			FD = i.next();
			if (FD.GetPattern().equals(sPattern))
				if (FD.GetTag().equals(sTag))
					if (FD.sErrorCode.equals(sCode))
						return true;
		} // while
		return false;
	} // FaultExist()

	/**
	 * Finds whether an error pattern is absent from lFaults.
	 * Only pattern is checked here.
	 *
	 * @param sPattern - String pattern to match in log strings
	 * @return boolean
	 */
	public boolean FaultIsNew( String sPattern) {
		// Only the pattern is compared. A second definition with the same pattern but a different
		// tag or code counts as not new.
		boolean bRet = true;
		Iterator<FaultDefinition> i = lFaults.iterator(); // Get an iterator
		FaultDefinition FD = null;
		while (i.hasNext()) {
			FD = i.next();
			if (FD.GetPattern().equals(sPattern))
				bRet = false;
		} // while
		return bRet;
	} // FaultIsNew()

	/**
	 * If bReadConfig is true, reads fault definitions from config file,
	 * else copies definitions from lFaults.
	 * Returns array of fault definitions (pattern, tag, code).
	 *
	 * @param sConfig - config file name
	 * @param bReadConfig - indicates need to read config file
	 * @return String[][]  FaultDefs
	 */
	public String[][] GetFaultDefs(String sConfig, boolean bReadConfig) {
		int nSize = 0;
		if (bReadConfig) {
			try {
				// reading Faults defs
				nSize = ReadFaultDefs(sConfig);
			}
			catch (Exception e) {
				System.out.println( e.toString());
				return null;
			} // catch
			// The result is null when the file is absent (-1) or holds no definitions. The count
			// includes definitions loaded earlier, since lFaults is shared.
			if (nSize <= 0)
				return null;
		} // if

		else
			nSize = lFaults.size();

		String[][] sRet = new String[nSize][3];

		Iterator<FaultDefinition> i = lFaults.iterator(); // Get an iterator
		FaultDefinition FD = null;

		for (int j = 0; j < nSize; j++ )
		{
			FD = i.next();
			sRet[j][0] = FD.sLogPattern;
			sRet[j][1] = FD.sErrorTag;
			sRet[j][2] = FD.sErrorCode;
		} //for
		return sRet;
	} // GetFaultDefs()

	/**
	 * Read sConfig file and collect fault definitions.
	 * For each fault definition GetCustomErrorParams() is called.
	 *
	 * Populates lFaults ArrayList.
	 *
	 * @param sConfig String with config file name
	 * @return number of known fault definitions, or -1 if the file is absent
	 */
	private int ReadFaultDefs(String sConfig) throws Exception {
		int nRet = -1;
		File IC_cfg = new File(sConfig);
		if (!IC_cfg.exists()) {
			System.out.println("Config File '" + sConfig + "' is absent. ICgraph uses default settings.");
			return nRet;
		}
		// The whole file is read in one call into a buffer sized from its length.
		byte[] buf = new byte[(int) IC_cfg.length()]; // array holds bytes
														// read from file
		FileInputStream IC_data = null;
		int nLen = -1;
		try {
			IC_data = new FileInputStream(IC_cfg);
			// If opening or reading throws, nLen stays -1 and no lines are parsed.
			nLen = IC_data.read(buf);
			IC_data.close();
		}
		catch (Exception e) {
			System.out.println( e.toString());
		} // catch
		String tmp = "";

		for (int i = 0; i < nLen; i++) {
			// Lines starting with '#', whitespace, a control byte or a byte of 0x80 or more
			// (negative as a signed byte) are skipped to the end of the line.
			if ((buf[i] != '#') && (buf[i] > ' ')) {
				tmp = "";
				while ((i < nLen) && (buf[i] != '\r') && (buf[i] != '\n')) {
					// Each byte becomes one char, so multi-byte characters split into separate
					// chars.
					tmp = tmp + (char) buf[i++];
				} // while

				if (tmp.startsWith("FB")) {
					// Faults found.
					GetCustomErrorParams(tmp);
				} // if (tmp.startsWith("FB"))
			} // if
			else {
				while ((i < nLen) && (buf[i] >= ' '))
					i++;
			}

		} // for
		return lFaults.size();
	} // ReadFaultDefs()

	/**
	 * Extracts fault pattern, tag and code from a given sConfigLine string.
	 * Populates lFaults ArrayList with found definition.
	 *
	 * @param sConfigLine
	 */
	private void GetCustomErrorParams(String sConfigLine) {
		int nLen = 0;
		int k = 0;

		String sErrorMatchPattern = "";
		String sErrorTag = "";
		String sErrorCode = "";

		// The delimiter is whatever character follows "FB".
		char cDelimiter = sConfigLine.charAt(2); // assume third
													// symbol is a
													// delimiter
		int[] nIdx = { 0, 0, 0, 0 }; // positions of delimiters after the fixed parameters

		nLen = sConfigLine.length();
		char[] cArr = sConfigLine.toCharArray();

		for (int i = 0; i < nLen; i++) {
			if (cArr[i] == cDelimiter) {
				if (k >= nFBMinParamsNum && k - nFBMinParamsNum < nIdx.length) {
					nIdx[k - nFBMinParamsNum] = i;
				} // if
				k++;
			} // if
		} // for

		if (k - 1 > nFBMinParamsNum) { // sConfigLine contains at least 8 delimiters.
			if (nIdx[1] > 0)
				sErrorMatchPattern = sConfigLine.substring(nIdx[0] + 1, nIdx[1]);
			if (nIdx[2] > 0)
				sErrorTag = sConfigLine.substring(nIdx[1] + 1, nIdx[2]);
			if (nIdx[3] > 0)
				sErrorCode = sConfigLine.substring(nIdx[2] + 1, nIdx[3]);
		} // if
		// A line with no custom fields is a general definition and is not stored.
		if (sErrorCode.equals("") && sErrorMatchPattern.equals("") && sErrorTag.equals("")) {
			System.out.println("ICG_WARN: General Fault definition: " + sConfigLine);
			return;
		}
		// Partial definitions are rejected, so stored patterns are never empty.
		if (sErrorCode.equals("") || sErrorMatchPattern.equals("") || sErrorTag.equals("")) {
			System.out.println("ICG_WARN: Incomplete Fault definition: " + sConfigLine + ". Please check config file.");
			return;
		} // if
		// The first definition for a pattern wins, and later ones are ignored.
		if (FaultIsNew(sErrorMatchPattern)) {
			FaultDefinition FaultD = new FaultDefinition(sErrorTag, sErrorMatchPattern, sErrorCode);
			lFaults.add(FaultD); // Added
		} // if
	} //GetCustomErrorParams()

	/**
	 * Returns the text of the ERRframe field.
	 *
	 */
	public String GetERRframeText() {
		return ERRtextArea.getText();
	} // GetERRframeText()

	/**
	 * Returns the text of the logstate field.
	 *
	 */
	public String GetLogstateText() {
		return logstate.getText();
	} // GetLogstateText()

	public void HideERRframe()	{
		ERRframe.setVisible(false);
	}

	/**
	 * Displays ERRframe field. If sKey is not empty, only lines containing sKey will appear.
	 *
	 * @param sKey String to look for in log file
	 * @exception Exception Error reading log file
	 */
	public void ShowERRframe(String sKey) throws Exception 	{
		FileReader reader = null;
		try {
		    reader = new FileReader(sERRORLOG );
		    // An empty key loads the whole file. Otherwise only lines containing the key are
		    // shown.
		    if ( sKey.equals( "")) {
		    	ERRtextArea.read(reader, sERRORLOG );
		    } //if
		    else {
		    	ERRtextArea.setText( "");
		    	String sLine = null;
	        	BufferedReader br = new BufferedReader(reader);
	        	while ((sLine = br.readLine()) != null) {
  			   	  if ( sLine.indexOf(sKey) >= 0 )
	        	    	ERRtextArea.append(sLine + "\n");
	        	} //while
	        	br.close();
		    } //else
		}
		catch (IOException ioe)	{
		    System.err.printf("Load oops:%s %s\n", sERRORLOG, ioe.toString());
		}
		finally 		{
		    if (reader != null)			    {
				try     			    	{
					reader.close();
		       	} //try
				catch (IOException ioe)  			    	{
		            System.err.println("Error closing reader");
				} //catch
		    	} //if
		} //finally

		try 		{
		    if (reader != null)
		        reader.close();
		}
		catch (IOException ioe)		{
		    System.err.println("Error closing reader");
		} //catch

		ERRframe.setResizable(false);
		ERRframe.pack();

		// This scrolls to the end so the newest entries are visible.
		JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
		JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();

		verticalScrollBar.setValue(verticalScrollBar.getMaximum());
		horizontalScrollBar.setValue(horizontalScrollBar.getMaximum());

		ERRframe.setVisible(true);
	} // ShowERRframe()

	public boolean getErrorFlag() {
		return bErrorFlag;
	}

	public void setErrorFlag(boolean bState) {
		bErrorFlag = bState;
	}

	/**
	 * Returns number of current type in {@link #sTYPES} string array. If not found returns 0.
	 * @param sType
	 * String
	 * @return
	 * int
	 */
	public static int is(String sType)	{
		// Unknown names give 0 (INFO), so a misspelled error type is logged as info and never
		// reaches the error log.
		int nRet = 0;
		for (int i = 0; i < sTYPES.length; i++) {
			if (sTYPES[i].equals(sType)) {
				nRet = i;
				break;
			}
		}
		return nRet;
	} // is()

	/**
	 * Logs informational messages to console, initiates error log messages
	 * to be saved in log file. Detects fault codes in error messages
	 * by checking FaultDefs. Fault codes are logged if found.
	 * Messages are added to the "Log State" TextArea, which keeps
	 * about {@link #nLogSize} latest messages.
	 * Each log message can trigger a macro button press if message matches
	 * a macro event.
	 * @param bDevice
	 * @param nType
	 * @param s
	 */
	public void visualizeLog(boolean bDevice, int nType, String s) {
		eventTime = System.currentTimeMillis();
		date = new Date(eventTime);

		// nType must be 0 to 7, or sTYPES throws.
		String sPref = sPREFIX + sTYPES[nType];
		if (bDevice) {
			sPref = sPREFIXDEV + sTYPES[nType];
		}

		Iterator<FaultDefinition> i = lFaults.iterator(); // Get an iterator
		FaultDefinition FD = null;
		// Every matching definition overwrites the prefix, so the last match in the list decides
		// the tag and code.
		while (i.hasNext()) {
			FD = i.next();
			if (s.indexOf(FD.GetPattern()) >= 0) // Found.
			{
				// assume type custom error
				nType = is("ERRCustom");
				if (bDevice)
					sPref = sPREFIXDEV + FD.GetTag() + " #" + FD.sErrorCode + " ";
				else
					sPref = sPREFIX + FD.GetTag() + " #" + FD.sErrorCode + " ";
			} // if
		} // while

		String LOG_msg="";
		// The error flag stays set until setErrorFlag(false) clears it.
		if (nType > nERRfloor) {
			bErrorFlag = true;
			LOG_msg = sdfETIME.format(date) + " {" + sPref + "} > " + s;
			System.err.println(LOG_msg);
			try {
				AppendFileLine(sERRORLOG, LOG_msg);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		} else {
			LOG_msg = sdfTIME.format(date) + " {" + sPref + "} > " + s;
			System.out.println(LOG_msg);
		}
		if (logstate != null) {
			String str;
			StringTokenizer st;
			str = logstate.getText();
			st = new StringTokenizer(str, "\n");
			str = LOG_msg + "\n";

			// The newest message goes on top. The first 101 messages are prepended. From the
			// 102nd, the text is rebuilt from the new line plus the 99 latest older lines, so the
			// area then holds 100 lines and must already have at least 99.
			if (nLogDepth > nLogSize) {
				for (int j = 0; j < nLogSize - 1; j++)
					str = str + st.nextToken() + "\n";
				logstate.setText(str);
			} else {
				nLogDepth++;
				logstate.setText(str + logstate.getText());
			}
		} // if
		// Macros events checking
		for (int x = 0; x < pars.getMacrosSize(); x++) {
			// pars must be set, because every message, including INFO, is checked against macro
			// events.
			Macro macrosParam = pars.getMacrosParam(x);
			if (macrosParam != null) {
				String tmp = macrosParam.getEvent();
				if (tmp.length() > 0) {
					// A leading '#' makes the rest a regex that must match the whole formatted
					// message.
					if (tmp.charAt(0) == '#') {
						if (Pattern.matches(tmp.substring(1), LOG_msg)) {
							graph.macroButtonClick(x);
						}
					} else {
						// indexOf > 0 ignores a match at position 0, where the timestamp starts.
						if (LOG_msg.indexOf(tmp) > 0) {
							graph.macroButtonClick(x);
						}
					}
				} // if
			}
		} // for
	} // visualizeLog()

	/**
	 * Appends a line sVal to a log file defined by its name filename.
	 * @param filename
	 * @param sVal
	 */
	public static void AppendFileLine(String filename, String sVal) throws Exception 	{
		try
		{
			// The file is opened in append mode and closed after every line.
			FileWriter fwo = new FileWriter(filename, true);
			BufferedWriter bwo = new BufferedWriter(fwo);
			bwo.write(sVal);
			bwo.newLine();
			bwo.close();
		}
		catch (IOException ioex)
		{
			System.out.println( ioex.toString());
		} // catch

	} // AppendFileLine()

	/**
	 * Logs debug message.
	 */
	public void labelClick(MouseEvent e) {
		visualizeLog(false, is("INFO"), "clicked LL [" + ((JLabel) e.getSource()).getName() + "]");
	} // labelClick()

	/**
	 * Logs debug message.
	 */
	public void labelPress(MouseEvent e) {
		visualizeLog(false, Logger.is("INFO"), "pressed LL [" + ((JLabel) e.getSource()).getName() + "]");
	} // labelPress()

	/**
	 * Logs debug message.
	 */
	public void labelExit(MouseEvent e) {
		visualizeLog(false, Logger.is("INFO"), "exited LL [" + ((JLabel) e.getSource()).getName() + "]");
	} // labelExit()

	/**
	 * Logs debug message.
	 */
	public void labelEnter(MouseEvent e) {
		visualizeLog(false, Logger.is("INFO"), "entered LL [" + ((JLabel) e.getSource()).getName() + "]");
	} // labelEnter()

	/**
	 * Logs debug message.
	 */
	public void labelRelease(MouseEvent e) {
		visualizeLog(false, Logger.is("INFO"), "released LL [" + ((JLabel) e.getSource()).getName() + "]");
	} // labelRelease()

	/**
	 * Logs predefined WM log message.
	 * @param strings
	 * first string is a parameter name,
	 * second string, if defined, is a parameter value
	 */
	public void logWM(String... strings) {
		// Other argument counts log nothing.
		if (strings.length == 1) {
			visualizeLog(false, is("INFO"), Strings.WM + strings[0]);
		}
		if (strings.length == 2) {
			visualizeLog(false, is("INFO"), Strings.WM + strings[0] + " [" + strings[1] + "]");
		}
	} // logWM()

	/**
	 * Logs predefined WP_XB log message.
	 * @param strings
	 * first string is a parameter name,
	 * second string is a parameter value
	 */
	public void logWP(String... strings) {
		if (strings.length == 2) {
			visualizeLog(false, is("INFO"), Strings.WP_XB + strings[0] + ": " + strings[1]);
		}
		if (strings.length == 3) {
			visualizeLog(false, is("INFO"), Strings.WP_XB + strings[0] + " [" + strings[1] + "]: " + strings[2]);
		}
	} // logWP()

	public void log(Strings s, String... strings) {
		if (strings.length == 2) {
			visualizeLog(false, is("INFO"), strings[0] + s + strings[1] + "]");
		}
		if (strings.length == 3) {
			visualizeLog(false, is("INFO"), strings[0] + " [" + strings[1] + "]" + s + strings[2] + "]");
		}
	} // log()

	public void log(int o, String name, String string, Strings separator) {
		Logger.this.visualizeLog(false, Logger.is("INFO"), string + separator + o + Strings.C_XB + name + "]");
	}

	public void setLogstate(TextArea logstate) {
		this.logstate = logstate;
	}
} // Logger
