/*
 * Builds one intercom point by parsing a single configuration line. Fields end with the global
 * delimiter and come in this order: type, name, four bound numbers, then address and port pairs,
 * then an optional ring file; text after a later '#' becomes the comment. An address can name an
 * earlier point, which is resolved through the Parameters built so far. Any item left without an
 * address turns on discovery for this point and on the global flag in Records. The remaining
 * fields are state flags and timestamps that other code reads and writes through the accessors.
 */
package tellevik;

import java.net.InetAddress;

public class Point {

    private String type = "";
    private String name = "";
    private int[] bounds = new int[4];
    /**
     * Number of address and port pairs; the constructor sizes ip, port and ipJ to this length.
     */
    private int items = 0;
    private InetAddress[] ip = null;
    private int[] port = null;
                                 //-3 === single item resolved from IP or DNS name;
                                 //-2 === empty IP, taken from discover reply;
                                 //-1 === own IP;
                                 // >=0 === index of the alias point whose IP is used;
    private int[] ipJ = null;
    private boolean active = false;
    private boolean justActive = false;
    private boolean force = false;
    private boolean busy = false;
    private boolean ringed = false;
    private boolean talk = false;
    private boolean voiced = false;
    private boolean operatorPoint = false;
    private boolean discover = false;
    private boolean transparent = false;
    /**
     * Starts as the ringName passed to the constructor and is replaced when the configuration line
     * carries a ring field.
     */
    private String ringFileName;
    /**
     * 0 by default, 1 when the ring field starts with '+', 2 when it starts with '-'.
     */
    private int ringAction = 0;
    private long lastRing = 0;
    private long lastClick = 0;
    private long lastEvent = 0;
    private long lastDiscoverReply = 0;
    private String tableName = "";
    private String configString = "";
    private String comment = "";
    private boolean visible = true;
    private int id = 0;
    /**
     * Position of the first '#' in the name, or the full name length when there is none.
     */
    private int visibleNamePartLength = 0;
    private int fontSize = 12;
    private int textColor = 0x0;
    private int groundColor = 0x0;
    private int fontStyle = 1; // 1-BOLD 0-PLAIN
    private Logger logger;

    private static final String sERROR = "ERR";

    /**
     * Each field is cut at the next delimiter, so every field, including the last port or ring
     * field, must be followed by one; otherwise indexOf gives -1 and substring throws. Bounds and
     * non-empty ports must parse as integers or a NumberFormatException escapes. pointCount tells
     * the alias lookup how many entries of pars are already filled.
     */
    public Point(Logger logger, Records recs, Parameters pars, String config, int pointCount, String ringName, char globalDelimiter,
            int lclPort) {

        this.logger = logger;
        this.setRingFileName(ringName);

        String tmp = "";
        this.setConfigString(config);
        int i = 0;
        int j = 0;
        j = config.indexOf(globalDelimiter, i);
        tmp = config.substring(i, j);
        i = j + 1;
        this.setType(tmp);

        j = config.indexOf(globalDelimiter, i);
        tmp = config.substring(i, j);
        i = j + 1;
        this.setName(tmp);

        // The prefixes are checked in this order. "~*Desk" becomes a hidden operator point named
        // Desk, while "*~Desk" becomes a visible operator point named "~Desk".
        if (this.getName().length() > 0 && this.getName().charAt(0) == '~') {
            this.setVisible(false);
            this.setName(this.getName().substring(1));

        }
        if (this.getName().length() > 0 && this.getName().charAt(0) == '*') {
            this.setOperatorPoint(true);
            this.setName(this.getName().substring(1));

        }
        // Measured on the name after the prefixes are stripped: "Desk#2" gives 4.
        if ((j = this.getName().indexOf('#')) >= 0) {
            this.setVisibleNamePartLength(j);
        } else {
            this.setVisibleNamePartLength(this.getName().length());
        }
        // "Desk=7" sets id 7, and spaces around the number are trimmed. If the number doesn't
        // parse, the stack trace is printed and id stays 0.
        if ((j = this.getName().indexOf('=')) >= 0) {
            try {
                this.setId(Integer.parseInt(this.getName().substring(j + 1).trim()));
            } catch (Exception err) {
                err.printStackTrace(System.out);
            }
        }

        j = config.indexOf(globalDelimiter, i);
        tmp = config.substring(i, j);
        i = j + 1;
        this.setBounds(Integer.parseInt(tmp.trim()), 0);
        j = config.indexOf(globalDelimiter, i);
        tmp = config.substring(i, j);
        i = j + 1;
        this.setBounds(Integer.parseInt(tmp.trim()), 1);
        j = config.indexOf(globalDelimiter, i);
        tmp = config.substring(i, j);
        i = j + 1;
        this.setBounds(Integer.parseInt(tmp.trim()), 2);
        // The point is marked transparent when the trimmed third bound starts with '0', such as
        // "0" or "05".
        if (tmp.trim().charAt(0) == '0') {
            this.setTransparent(true);
        }
        j = config.indexOf(globalDelimiter, i);
        tmp = config.substring(i, j);
        i = j + 1;
        this.setBounds(Integer.parseInt(tmp.trim()), 3);
        // count the remaining fields: IP/port pairs, optionally followed by a ring file
        int itemCount = 0;
        int nextDelimiter = j;
        int searchFrom = i;
        while ((nextDelimiter = config.indexOf(globalDelimiter, searchFrom)) > 0) {
            searchFrom = nextDelimiter + 1;
            itemCount++;
        }

        // Integer division drops an odd field, which is read later as the ring file.
        this.setItems(itemCount / 2);
        this.ip = new InetAddress[this.getItems()];
        this.port = new int[this.getItems()];
        this.ipJ = new int[this.getItems()];

        // Each item starts with no address, the local port and ipJ -1, and the parsed fields may
        // override these.
        for (int z = 0; z < this.getItems(); z++) {
            this.setIp(null, z);
            this.setPort(lclPort, z); //set default port for Point if not in config

            this.setIpJ(-1, z);
            j = config.indexOf(globalDelimiter, i);
            tmp = config.substring(i, j);
            i = j + 1;

            // An empty address is treated as dynamic (-2) only when the point has a single item.
            if (tmp.trim().equals("") && this.getItems() == 1) {
                this.logger.visualizeLog(true, 0, "possible dynamic IP for [" + this.name + "]");
                this.setIpJ(-2, z);
            } else if ((this.getIpJ()[z] = pars.getPoint(tmp,
                    pointCount)) > -1) {
                this.setIp(pars.getPointsParam(this.ipJ[z]).ip[0], z);
            } else {
                // The text is treated as a literal address or host name, and resolving it may wait
                // on a DNS lookup. If it fails, the error is logged and the address stays null. A
                // single resolved item is marked -3.
                try {
                    this.setIp(InetAddress.getByName(tmp), z);
                    if (this.getItems() == 1) {
                        this.setIpJ(-3, z);
                    }
                } catch (Exception e) {
                    this.logger.visualizeLog(true, Logger.is(sERROR),
                            "Wrong item IP or DNS name or alias name: {"
                            + tmp + "} for [" + this.getName() + "]");
                }
            }
            // This covers failed resolution and the dynamic case alike: either one turns on
            // discovery.
            if (this.getIp()[z] == null) {
                this.setDiscover(true);
                recs.setDiscoverGlobalFlag(true);
            }
            j = config.indexOf(globalDelimiter, i);
            tmp = config.substring(i, j);
            i = j + 1;

            // A non-empty port is parsed. An empty port takes the alias's first port when the item
            // is an alias, and otherwise keeps lclPort.
            if (tmp.trim().compareTo("") != 0) {
                this.setPort(Integer.parseInt(tmp.trim()), z);

            } else if (this.getIpJ()[z] > -1) {
                this.setPort(pars.getPointsParam(this.getIpJ()[z]).getPort()[0], z);
            }
        }
        // The extra field left over after the pairs is the ring file. A leading '+' or '-' sets
        // the ring action and is removed. An empty field replaces the default ring name with "".
        if (itemCount > this.getItems() * 2) {
            j = config.indexOf(globalDelimiter, i);
            tmp = config.substring(i, j);
            i = j + 1;
            if (!tmp.isEmpty() && tmp.charAt(0) == '+') {
                this.setRingAction(1);
                this.setRingFileName(tmp.substring(1));
            } else if (!tmp.isEmpty() && tmp.charAt(0) == '-') {
                this.setRingAction(2);
                this.setRingFileName(tmp.substring(1));
            } else {
                this.setRingFileName(tmp);
            }
        }

        // The search starts after the last field read, which is always past position 0, so j > 0
        // just means '#' was found. The comment is everything after it.
        j = config.indexOf('#', i);
        if (j > 0) {
            this.setComment(config.substring(j + 1));
        }

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getBounds() {
        return bounds;
    }

    /**
     * pos selects one of the four slots, 0 to 3, in the order the constructor parses them.
     */
    public void setBounds(int bounds, int pos) {
        this.bounds[pos] = bounds;
    }

    public int getItems() {
        return items;
    }

    public void setItems(int items) {
        this.items = items;
    }

    /**
     * Returns the internal array itself, so writes into it change this point; Parameters.pointIP
     * reads it to follow aliases.
     */
    public InetAddress[] getIp() {
        return ip;
    }

    public void setIp(InetAddress ip, int pos) {
        this.ip[pos] = ip;
    }

    public int[] getPort() {
        return port;
    }

    public void setPort(int port, int pos) {
        this.port[pos] = port;
    }

    public int[] getIpJ() {
        return ipJ;
    }

    /**
     * Private, so the codes described on ipJ are set only in this class; the constructor also
     * writes the alias result through getIpJ().
     */
    private void setIpJ(int ipJ, int pos) {
        this.ipJ[pos] = ipJ;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isJustActive() {
        return justActive;
    }

    public void setJustActive(boolean justActive) {
        this.justActive = justActive;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isRinged() {
        return ringed;
    }

    public void setRinged(boolean ringed) {
        this.ringed = ringed;
    }

    public boolean isTalk() {
        return talk;
    }

    public void setTalk(boolean talk) {
        this.talk = talk;
    }

    public boolean isVoiced() {
        return voiced;
    }

    public void setVoiced(boolean voiced) {
        this.voiced = voiced;
    }

    public boolean isOperatorPoint() {
        return operatorPoint;
    }

    public void setOperatorPoint(boolean operatorPoint) {
        this.operatorPoint = operatorPoint;
    }

    public boolean isDiscover() {
        return discover;
    }

    public void setDiscover(boolean discover) {
        this.discover = discover;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public String getRingFileName() {
        return ringFileName;
    }

    public void setRingFileName(String ringFileName) {
        this.ringFileName = ringFileName;
    }

    public int getRingAction() {
        return ringAction;
    }

    public void setRingAction(int ringAction) {
        this.ringAction = ringAction;
    }

    public long getLastRing() {
        return lastRing;
    }

    public void setLastRing(long lastRing) {
        this.lastRing = lastRing;
    }

    public long getLastClick() {
        return lastClick;
    }

    public void setLastClick(long lastClick) {
        this.lastClick = lastClick;
    }

    public long getLastEvent() {
        return lastEvent;
    }

    public void setLastEvent(long lastEvent) {
        this.lastEvent = lastEvent;
    }

    public long getLastDiscoverReply() {
        return lastDiscoverReply;
    }

    public void setLastDiscoverReply(long lastDiscoverReply) {
        this.lastDiscoverReply = lastDiscoverReply;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getConfigString() {
        return configString;
    }

    public void setConfigString(String configString) {
        this.configString = configString;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVisibleNamePartLength() {
        return visibleNamePartLength;
    }

    public void setVisibleNamePartLength(int visibleNamePartLength) {
        this.visibleNamePartLength = visibleNamePartLength;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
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

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

}
