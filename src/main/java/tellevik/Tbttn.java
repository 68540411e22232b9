package tellevik;

import java.net.InetAddress;

/**
 * One element built from a single configuration line whose fields are separated by
 * globalDelimiter.
 */
public class Tbttn {

	private final static boolean DEBUG = true;

	private String type = "";
	private String name = "";
	private int[] bounds = new int[4];
	private String name2 = ""; //hopefully int value for desired font size
	private int fontSize = 12;
	private String path = "";
	private int nTimeout = -1;
	private int textColor = 0x0000;
	
	//paging IP address, hopefully hex numeric value of background color
	//or timeout[ms] for looping AB element
	private String iPaSTxt = "";
	
	private int groundColor = 0;
	private int fontStyle = 1;
	private int priority = 100;
	/**
	 * Paging target address. It starts as the broadcast address passed to the constructor and
	 * changes only when the IP field resolves.
	 */
	private InetAddress IP;
	private int audioSendingPort = 5555;
	private int controlSendingPort = 5556;
	private int statusReceivingLocalPort = 5557;
	private String configString = "";
	private String comment = "";
	private boolean transparent = false;
	/**
	 * Address taken from an LL dynamic label name. It stays null when that text is used as an
	 * alias or does not resolve.
	 */
	private InetAddress ip = null;
	private String alias = "";
	private String searchBeginningTag = "";
	private String searchEndTag = "";
	private boolean dynamicLabelFlag = false;
	private boolean visible = true;
	private int visibleNamePartLength = 0;
	
	
	private static final String sERROR = "ERR";
	private static final String sECOMM = "ERRCOMM";

	/**
	 * Fields are read strictly in order: type, name, four bounds, then optional font size, path,
	 * IP field, three ports and a trailing '#' comment. Type, name and each bound must end with
	 * the delimiter, otherwise substring gets -1 and throws; bounds must parse as integers.
	 */
	public Tbttn(Logger logger, Parameters pars, String s, InetAddress myBroadcastIp, char globalDelimiter) {
		IP = myBroadcastIp; // By default element is broadcast!

		String tmp="";
		configString = s;
		
		int i=0,j=0;
		
		//type
		j=s.indexOf(globalDelimiter, i);
		tmp = s.substring(i,j);i=j+1;
		type = tmp;
		// DEBUG is constant true, so LW, EW, TW and YW always get font style 0 while other types
		// keep 1.
		if(DEBUG) {
			if(type.equals("LW"))
				fontStyle = 0;
			else if(type.equals("EW"))
				fontStyle = 0;
			else if(type.equals("TW"))
				fontStyle = 0;
			else if(type.equals("YW"))
				fontStyle = 0;
		}
		//name
		j=s.indexOf(globalDelimiter, i);
		tmp = s.substring(i,j);i=j+1;
		name = tmp;
		if(name.length() > 0) {
			// A leading '~' hides the element and is stripped before the '#' position below is
			// measured.
			if(name.charAt(0) == '~') {
				visible = false;
				name = name.substring(1);
			}
			
		}
		//only the part before '#' is displayed
		if((j = name.indexOf('#')) >= 0) {
			visibleNamePartLength = j;
		}
		else {
			visibleNamePartLength = name.length();
		}
		
		if(type.equals("LL")) {
			if(name.length() > 0) {
				if(name.charAt(0) == '/') {
					dynamicLabelFlag = true;
					int z = name.indexOf('/', 1);
					tmp = name.substring(1, z);
					if(!tmp.trim().equals("")) {
						try {
							int pj = -1;
							try {
								pj = pars.getPoint(tmp);
							}
							catch(Exception e) {
								pj = -1;
							}
							// A name known to pars is kept as an alias and never resolved; a
							// lookup error counts as unknown.
							if(pj > -1) {
								logger.visualizeLog(true, Logger.is(sERROR), "Not fixed item IP: [" + tmp + "] for LL [" + name + "]. Used alias...");
								alias = tmp;
							}
							else {
								// Text that fails to resolve also ends up as the alias.
								ip = InetAddress.getByName(tmp);
							}
						}
						catch(Exception e) {
							logger.visualizeLog(true, Logger.is(sERROR), "Not fixed item IP: [" + tmp + "] for LL [" + name + "]. Possible alias...");
							alias = tmp;
						}
					}
					searchBeginningTag = name.substring(z + 1);
					if(searchBeginningTag.length() > 0) {
						if(searchBeginningTag.charAt(0) == '<') {
							searchEndTag = "</" + searchBeginningTag.substring(1);
						}
					}
				}
			}
		}
		
		//bounds 1
		j=s.indexOf(globalDelimiter, i);
		tmp = s.substring(i,j);i=j+1;
		bounds[0] = Integer.parseInt(tmp.trim());

		//bounds 2
		j=s.indexOf(globalDelimiter, i);
		tmp = s.substring(i,j);i=j+1;
		bounds[1] = Integer.parseInt(tmp.trim());

		//bounds 3
		j=s.indexOf(globalDelimiter, i);
		tmp = s.substring(i,j);i=j+1;
		bounds[2] = Integer.parseInt(tmp.trim());
		// A bound written with a leading zero, such as "0" or "05", marks the border transparent.
		if(tmp.trim().charAt(0) == '0') transparent = true;

		//bounds 4
		j=s.indexOf(globalDelimiter, i);
		tmp = s.substring(i,j);i=j+1;
		bounds[3] = Integer.parseInt(tmp.trim());

		
		//name2
		j=s.indexOf(globalDelimiter, i);
		// From here fields are optional. Once a delimiter is missing, every later search from the
		// same position fails too, so all remaining fields keep their defaults.
		if (j > 0) {
			tmp = s.substring(i,j);i=j+1;
			name2 = tmp;
			int size = ICUtil.parse(tmp.trim());
			if (size != -1) {
				fontSize = size;
			}
		}
		//path
		j=s.indexOf(globalDelimiter, i);
		if (j > 0) {
			tmp = s.substring(i,j);i=j+1;
			path = tmp;
			int color = ICUtil.parse(tmp.trim());
			if (color != -1) {
				textColor = color;
				// The same path value becomes both the text color and the priority.
				priority = ICUtil.parse(tmp.trim());
				
			}
		}
		//IP a Stream
		j=s.indexOf(globalDelimiter, i);
		// This one field is read three ways: as the AB loop timeout, as the paging IP for every
		// type but FB, and as the background color. If resolution fails, the broadcast address
		// stays.
		if (j > 0) {
			tmp = s.substring(i,j);i=j+1;
			if(type.equals("AB")) {
				nTimeout = ICUtil.parse(tmp.trim());
				if(DEBUG) {
					System.out.printf("ICG_DEBUG: Looping AB with %d[ms] timeout found!\n", nTimeout);
				}
			}
			iPaSTxt = tmp;

			if(!type.equals("FB") && !tmp.trim().equals("")) {
				try {
					this.IP = InetAddress.getByName(tmp);
				}
				catch(Exception e) {
					logger.visualizeLog(false, Logger.is(sECOMM), "Possible wrong paging IP: [" + tmp + "] for audio.");
				}				
			}
			int gC = ICUtil.parse(tmp.trim()); 
			if (gC != -1) {
				groundColor = gC;
			}
			
		}
		//Port for AB
		j=s.indexOf(globalDelimiter, i);
		// A port that does not parse is logged and the default is kept.
		if (j > 0) {
			tmp = s.substring(i,j);i=j+1;
			
			if(!tmp.trim().equals("")) {
				try {
					audioSendingPort = Integer.parseInt(tmp.trim());
				}
				catch(NumberFormatException e) {
					logger.visualizeLog(false, Logger.is(sECOMM), "Possible wrong paging port: [" + tmp + "] for audio.");
				}
			}
		}
		//Port for CC
		j=s.indexOf(globalDelimiter, i);
		if (j > 0) {
			tmp = s.substring(i,j);i=j+1;
			if(!tmp.trim().equals("")) {
				try {
					this.controlSendingPort = Integer.parseInt(tmp.trim());
				}
				catch(Exception e) {
					logger.visualizeLog(false, Logger.is(sECOMM), "Possible wrong paging port: [" + tmp + "] for control.");
				}
			}
		}
		//Port for SS
		j=s.indexOf(globalDelimiter, i);
		if (j > 0) {
			tmp = s.substring(i,j);i=j+1;
			if(!tmp.trim().equals("")) {
				try {
					this.statusReceivingLocalPort = Integer.parseInt(tmp.trim());
				}
				catch(NumberFormatException e) {
					logger.visualizeLog(false, Logger.is(sECOMM), "Possible wrong paging port: [" + tmp + "] for status.");
				}
				
			}
		}
		//comment
		j=s.indexOf('#', i);
		if (j > 0) {
			comment = (s.substring(j + 1));
		}
		
	}

	/**
	 * Type is the type of button this is.  Good for general purpose functional branching.
	 * @return String type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Type is the type of button this is.  Good for general purpose functional branching.
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}


	/**
	 * The "name" variable is the text displayed on this button.
	 * @return String display
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * The "name" variable is the text displayed on this button.
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Bounds tell the location of the button, four values
	 * as read from the configuration string.
	 * @return int[] bounds
	 */
	public int[] getBounds() {
		// Returns the internal array, so changes through it alter this element.
		return bounds;
	}
	
	/**
	 * Sets one of the four bound values.
	 * @param bound value
	 * @param pos index in bounds
	 */
	public void setBounds(int bound, int pos) {
		// pos must be 0 to 3.
		bounds[pos] = bound;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}
	
	//path is also used for text colour and priority
	
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Timeout[ms] for looping AB element, -1 if not set.
	 * @return int timeout
	 */
	public int getTimeout() {
		return nTimeout;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	public String getIPaSTxt() {
		return iPaSTxt;
	}

	public void setIPaSTxt(String paSTxt) {
		iPaSTxt = paSTxt;
	}
	
	public int getGroundColor() {
		return groundColor;
	}

	public void setGroundColor(int groundColor) {
		this.groundColor = groundColor;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int cmd) {
		this.fontStyle = cmd;
	}
	
	public int getPriority() {
		return priority;
	}

	public void setPriority(int cmd) {
		this.priority = cmd;
	}

	public InetAddress getIP() {
		return IP;
	}

	public void setIP(InetAddress IP) {
		this.IP = IP;
	}

	public int getAudioSendingPort() {
		return audioSendingPort;
	}

	public void setAudioSendingPort(int audioSendingPort) {
		this.audioSendingPort = audioSendingPort;
	}

	public int getControlSendingPort() {
		return controlSendingPort;
	}

	public void setControlSendingPort(int controlSendingPort) {
		this.controlSendingPort = controlSendingPort;
	}

	public int getStatusReceivingLocalPort() {
		return statusReceivingLocalPort;
	}

	public void setStatusReceivingLocalPort(int statusReceivingLocalPort) {
		this.statusReceivingLocalPort = statusReceivingLocalPort;
	}
	
	/**
	 * Get initial element configuration string
	 * @return String configString
	 */
	public String getConfigString() {
		return configString;
	}

	/**
	 * Set initial element configuration string
	 * @param String configString
	 */
	public void setConfigString(String configString) {
		this.configString = configString;
	}
	
	/**
	 * Get comment
	 * @return String comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Is border transparent
	 * @return boolean transparent
	 */
	public boolean isTransparent() {
		return transparent;
	}

	/**
	 * Set border type
	 * @param boolean prm
	 */
	public void setTransparent(boolean prm) {
		this.transparent = prm;
	}

	/**
	 * Get function parameters IP address literal
	 * @return InetAddress ip
	 */
	public InetAddress getIp() {
		return ip;
	}

	/**
	 * Set IP address for function in element literal
	 * @param ip
	 */
	public void setIp(InetAddress ip) {
		this.ip = ip;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getSearchEndTag() {
		return searchEndTag;
	}

	public void setSearchEndTag(String searchEndTag) {
		this.searchEndTag = searchEndTag;
	}

	public boolean isDynamicLabelFlag() {
		return dynamicLabelFlag;
	}

	public void setDynamicLabelFlag(boolean dynamicLabelFlag) {
		this.dynamicLabelFlag = dynamicLabelFlag;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getVisibleNamePartLength() {
		return visibleNamePartLength;
	}

	public void setVisibleNamePartLength(int visibleNamePartLength) {
		this.visibleNamePartLength = visibleNamePartLength;
	}

	public String getSearchBeginningTag() {
		return searchBeginningTag;
	}

	public void setSearchBeginningTag(String searchBeginningTag) {
		this.searchBeginningTag = searchBeginningTag;
	}

	
}
