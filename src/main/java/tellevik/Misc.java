/*
 * Holds settings shared across the program: addresses and ports, the field delimiter and element
 * capacity that Macro's parser reads, the charset, timing values and speaker volume. Most members
 * are plain getter/setter pairs. setOsCharSet validates before it stores. The speaker methods read
 * and write the VOLUME control of a javax.sound Port, so setSpeakerPort must run before
 * setSpeakerValue. speakerValue is static and so shared by every instance, and disconnectAll is
 * volatile so that a change made on one thread is visible to others.
 */
package tellevik;

import java.awt.Color;
import java.net.InetAddress;
import java.nio.charset.Charset;

import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Port;

public class Misc {

    private static final boolean DEBUG = true;
    private String configFile = "ICgraph.cfg";
    private static final String version = "V 2.0.5" + " 2012/06/06";
    private InetAddress myIp;
    private InetAddress myBroadcastIp;
    private int myOwnOperatorPoint = -1;
    /**
     * Set to the current time in milliseconds when the instance is created.
     */
    private long eventTime = System.currentTimeMillis();
    /**
     * Separates fields in the configuration lines parsed by Macro.
     */
    private char globalDelimiter = ':';
    private String osCharSet = "ISO-8859-1"; // Default charset
    private String keyCode = "";
    private int commandPort = 12301;
    private int events = 4;
    private int addRecords = 100;
    private long doubleClickTime = 500L;
    private String mapName = "";
    private String title = "";
    private Color commandColor = null;
    private String icConfigString = "";
    private String icComment = "";
    private String password = "";
    /**
     * Static, so every Misc instance reads and writes the same volume percentage.
     */
    private static int speakerValue = 100;
    private Port speakerPort;
    /**
     * Sized from events when the instance is built (4 entries); a later setEvents does not resize
     * it.
     */
    private int[] je = new int[events];

    /**
     * Volatile so that a flag set by one thread is seen by threads polling isDisconnectAll.
     */
    private volatile boolean disconnectAll = false;

    public String getConfigFile() {
        return configFile;
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    public static String getVersion() {
        return version;
    }

    public InetAddress getMyBroadcastIp() {
        return myBroadcastIp;
    }

    public void setMyBroadcastIp(InetAddress myBroadcastIp) {
        this.myBroadcastIp = myBroadcastIp;
    }

    public int getMyOwnOperatorPoint() {
        return myOwnOperatorPoint;
    }

    public void setMyOwnOperatorPoint(int myOwnOperatorPoint) {
        this.myOwnOperatorPoint = myOwnOperatorPoint;
    }

    public String getOsCharSet() {
        return osCharSet;
    }

    public void setOsCharSet(String osCharSet) {
        // A null or unsupported name is rejected with a printed warning, and the previous charset
        // (initially "ISO-8859-1") is kept.
        if (osCharSet == null || !Charset.isSupported(osCharSet)) {
            System.out.printf("********************** setOsCharSet: Setting default char set\n");
            System.out.println("Misc.setOsCharSet() WARNING: charset " + osCharSet + " invalid: using default ISO-8859-1. Do not modify the configuration file or some characters might be corrupted.");
        } else {
            this.osCharSet = osCharSet;
            System.out.printf("********************** setOsCharSet: Setting defined char set\n");
        }
    }

    public String getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public int getEvents() {
        return events;
    }

    public void setEvents(int events) {
        this.events = events;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcComment() {
        return icComment;
    }

    public void setIcComment(String icComment) {
        this.icComment = icComment;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSpeakerValue() {
        return speakerValue;
    }

    /**
     * Stores the percentage and passes it to the Port's volume control as a fraction, so 75
     * becomes 0.75F. A NullPointerException follows if no port has been set.
     */
    public void setSpeakerValue(int speakerValue) {
        Misc.speakerValue = speakerValue;
        ((FloatControl) speakerPort.getControl(FloatControl.Type.VOLUME)).setValue(speakerValue / 100.0F);
    }

    public Port getSpeakerPort() {
        return speakerPort;
    }
    /**
     * Only stored and returned here; whoever reads it decides what it triggers.
     */
    private boolean speakerVolumeUpdate = false;

    public boolean isSpeakerVolumeUpdate() {
        return speakerVolumeUpdate;
    }

    public void setSpeakerVolumeUpdate(boolean speakerVolumeUpdate) {
        this.speakerVolumeUpdate = speakerVolumeUpdate;
    }

    /**
     * Reads the port's current volume and turns it into a truncated percentage, so 0.756 becomes
     * 75. This overwrites the shared static value.
     */
    public void setSpeakerPort(Port speakerPort) {
        this.speakerPort = speakerPort;
        speakerValue = (int) (((FloatControl) this.speakerPort.getControl(FloatControl.Type.VOLUME)).getValue() * 100);
    }

    public int[] getJe() {
        return je;
    }

    public void setJe(int[] je) {
        this.je = je;
    }

    public int getMacroLen() {
        return macroLen;
    }

    public void setMacroLen(int macroLen) {
        this.macroLen = macroLen;
    }

    /**
     * Read by the Macro constructor to size its element arrays and to bound its element loop; the
     * default is 100.
     */
    private int macroLen = 100;

    public void setAddRecords(int addRecords) {
        this.addRecords = addRecords;
    }

    public boolean isDisconnectAll() {
        return disconnectAll;
    }

    public void setDisconnectAll(boolean disconnectAll) {
        this.disconnectAll = disconnectAll;
    }

    public InetAddress getMyIp() {
        return myIp;
    }

    public void setMyIp(InetAddress myIp) {
        this.myIp = myIp;
    }

    public int getCommandPort() {
        return commandPort;
    }

    public void setCommandPort(int commandPort) {
        this.commandPort = commandPort;
    }

    public long getDoubleClickTime() {
        return doubleClickTime;
    }

    public void setDoubleClickTime(long doubleClickTime) {
        this.doubleClickTime = doubleClickTime;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public Color getCommandColor() {
        return commandColor;
    }

    public void setCommandColor(Color commandColor) {
        this.commandColor = commandColor;
    }

    public String getIcConfigString() {
        return icConfigString;
    }

    public void setIcConfigString(String icConfigString) {
        this.icConfigString = icConfigString;
    }

    public char getGlobalDelimiter() {
        return globalDelimiter;
    }

    public void setGlobalDelimiter(char globalDelimiter) {
        this.globalDelimiter = globalDelimiter;
    }

    public int getAddRecords() {
        return addRecords;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }
}
