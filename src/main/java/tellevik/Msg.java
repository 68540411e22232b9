/*
 * Parses one configuration line into a message entry, which the debug output calls "MB". The
 * constructor reads the type, the name and four bounds by the same rules as Macro, then passes the
 * rest to ParseCMD. ParseCMD reads a command, counts the remaining delimiters to find how many
 * host/port destination pairs follow, resolves each host either as an alias that Parameters knows
 * or through InetAddress.getByName, and then reads an optional sending period and a trailing
 * comment. A command of exactly "&&&" builds a small Swing frame, and the pop-up methods work only
 * once that frame exists.
 */
package tellevik;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.TextField;
import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class Msg {

    private static final boolean DEBUG = true;
    private static final boolean bCR = true;
    private String type = "";

    //==================== Pop Up Dialog ===========================
    private boolean bPopUp = false;
    JFrame jCopyPasteCutFrame = null;
    JButton jbCut = null;
    JButton jbPaste = null;
    JButton jbCopy = null;


    JFrame PopUpFrame = null;
    JButton CMDbutton = null;
    TextField CMDTextField = null;



    private String name = "";
    private int[] bounds = new int[4];
    private String command = "";
    private int items = 0;
    /**
     * Index i of ip, port and alias describes one destination. A host that Parameters accepts as
     * an alias, or that fails lookup, leaves ip[i] null and keeps its text in alias[i].
     */
    private InetAddress[] ip;
    private int[] port;
    private String[] alias;
    private boolean local = false;
    private String configString = "";
    private String comment = "";
    private boolean transp = false;
    /**
     * Stays 0 unless an odd field follows the host/port pairs.
     */
    private int sendingPeriod = 0;
    private long nextSendingTime = 0;
    private boolean visible = true;
    private int visibleNamePartLength = 0;// Visible name has a part ending w/ '#'

    private int fontSize = 12;
    private int textColor = 0x000000;
    private int groundColor = 0x000000;
    private int fontStyle = Font.BOLD;
    
   

    /**
     * Prints the raw line and the parsed type to standard output. A missing delimiter among the
     * first five fields makes substring throw, and a non-integer bound throws
     * NumberFormatException. The int argument becomes the default port for every destination.
     */
    public Msg(Logger log, Parameters cg, char delim, int portRange, String initialString) {
        
        String sERROR = "ERR";
        System.out.println(initialString);

        String parString = "";
        int parPos = 0;
        int parPos2 = 0;

        configString = initialString;
        parPos = 0;
        parPos2 = initialString.indexOf(delim, parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        type = parString;
        System.out.println(type);

        parPos2 = initialString.indexOf(delim, parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        name = parString;

        if (name.length() > 0) {
            if (name.charAt(0) == '~') {
                visible = false;
                name = name.substring(1);
            }
        }

        if ((parPos2 = name.indexOf('#')) >= 0) {
            visibleNamePartLength = parPos2;
        } else {
            visibleNamePartLength = name.length();
        }

        parPos2 = initialString.indexOf(delim, parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        bounds[0] = Integer.parseInt(parString.trim());

        parPos2 = initialString.indexOf(delim, parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        bounds[1] = Integer.parseInt(parString.trim());


        parPos2 = initialString.indexOf(delim, parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        bounds[2] = Integer.parseInt(parString.trim());

        // As in Macro, transparency depends on the first character of the trimmed third bound, so
        // "0" and "05" both set it.
        if (parString.trim().charAt(0) == '0') {
            transp = true;
        }

        parPos2 = initialString.indexOf(delim, parPos);
        parString = initialString.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        bounds[3] = Integer.parseInt(parString.trim());

        // The whole rest of the line goes to ParseCMD, which splits it with the same delimiter.
        parString = initialString.substring(parPos);

        ParseCMD(parString, delim, portRange, cg, log);


    }
  //================== ParseCMD ======================================        
    public void ParseCMD(String command, char globalDelimiter, int commandPort, Parameters cg, Logger logg){
        String parString = "";
        int parPos = 0;
        int parPos2 = 0;
        
        parPos = 0;

        // The command is the first field of the remainder; without a delimiter, substring throws.
        parPos2 = command.indexOf(globalDelimiter, parPos);
        parString = command.substring(parPos, parPos2);
        parPos = parPos2 + 1;
        // setta il comando
        this.command = parString;
        
        // The frame is built during parsing, before the '>' check below, so a "&&&" command is
        // never marked local.
        if (this.command.equals("&&&")){
            bPopUp = true;
            InitPopUpFrame();
        }

        if (this.command.length() > 0) {
            if (this.command.charAt(0) == '>') {
                local = true;
            }
        }
        int i = 0;
        int itemcount = 0;
        // Count the remaining fields without moving the parse position
        int countPos = parPos;
        int countPos2;

        // Counts delimiters from parPos onward without moving parPos. For "CMD:h1:5000:h2::30:#c"
        // the tail after the command holds 5 delimiters, so items is 2. The odd one left over
        // triggers the sending period 30, h2 keeps the default port and the comment is "c".
        while ((countPos2 = command.indexOf(globalDelimiter, countPos)) > 0) {
            countPos = countPos2 + 1;
            itemcount++;
        }
        items = itemcount / 2;
        if (DEBUG) {
            System.out.printf("MB found with comand line [%s] # of items (%d)\n", command, items);
        }

        ip = new InetAddress[items];
        port = new int[items];
        alias = new String[items];

        for (i = 0; i < items; i++) {
            ip[i] = null;
            alias[i] = "";
            port[i] = commandPort;// La porta base indicata come riscrittura globale!!!

            parPos2 = command.indexOf(globalDelimiter, parPos);
            parString = command.substring(parPos, parPos2);
            parPos = parPos2 + 1;
           
            try {
                int th = -1;
                    try {
                        // A negative result, or an exception from getPoint, sends the text to DNS
                        // resolution instead.
                        th = cg.getPoint(parString);
                    } catch (Exception ex) {
                        th = -1;
                    }
                    if (th > -1) { // This msg has controller point defined as string == alias for this ic
                        logg.visualizeLog(true, 0, "Not fixed item IP: [" + parString + "] for MB [" + name + "]. Used alias...");
                        alias[i] = parString;
                    } else {
                        // getByName may perform a blocking name lookup. If it throws, the outer
                        // catch stores the text as an alias and logs an error.
                        ip[i] = InetAddress.getByName(parString);
                    }
            } catch (Exception ex) {
                logg.visualizeLog(true, Logger.is("ERR"), "Not fixed item IP: [" + parString + "] for MB [" + name + "]. Possible alias...");
                alias[i] = parString;
            }
            

            parPos2 = command.indexOf(globalDelimiter, parPos);
            parString = command.substring(parPos, parPos2);
            parPos = parPos2 + 1;

            // A blank port field keeps the default port set above.
            if (!parString.trim().equals("")) {
                port[i] = Integer.parseInt(parString.trim());
            }
        }

        // True only when the delimiter count is odd, meaning one field remains after the pairs.
        if (itemcount > items * 2) {

            parPos2 = command.indexOf(globalDelimiter, parPos);
            parString = command.substring(parPos, parPos2);
            parPos = parPos2 + 1;
            if (!parString.trim().equals("")) {
                sendingPeriod = Integer.parseInt(parString.trim());
            }
        }

        // The comment is whatever follows the first '#' after the last field read; a '#' at
        // position 0 is ignored.
        parPos2 = command.indexOf('#', parPos);
        if (parPos2 > 0) {
            comment = command.substring(parPos2 + 1);
        }
    }
//    ================== E O ParseCMD =========================
    
    public JButton GetCMDbutton(){
        return this.CMDbutton;
    }
    
  
    
    /**
     * FlowLayout places the label, text field and button in the order they are added.
     */
    private void InitPopUpFrame(){        
        PopUpFrame = new JFrame("");
        PopUpFrame.setLayout(new FlowLayout());
        
        JLabel Label = new JLabel("CMD> ");
        CMDbutton = new JButton("SEND");
        CMDTextField = new TextField(20);        
        PopUpFrame.add(Label,BorderLayout.WEST);
        PopUpFrame.add(CMDTextField,BorderLayout.CENTER);
        PopUpFrame.add(CMDbutton, BorderLayout.EAST);
    }
    
    public boolean isPopUpMB(){
        return bPopUp;
    }
    
    /**
     * pack sizes the frame to its components before it is shown. This needs a "&&&" command;
     * otherwise PopUpFrame is null.
     */
    public void ShowPopUpFrame(){
        PopUpFrame.pack();
        PopUpFrame.setVisible(true);
    }
    
    public void HidePopUpFrame(){
        PopUpFrame.setVisible(false);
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
     * Replaces the whole array, whereas Macro updates one slot at a time.
     */
    public void setBounds(int[] bounds) {
        this.bounds = bounds;
    }

    /**
     * Reads the pop-up text field, which exists only for "&&&" entries.
     */
    public String getUICommand(){
        return this.CMDTextField.getText();
    }
    
    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setUICommand(String Command){
        this.CMDTextField.setText(Command);
    }
    
    public int getItems() {
        return items;
    }

    /**
     * Does not resize ip, port or alias, so the count can stop matching the array lengths.
     */
    public void setItems(int items) {
        this.items = items;
    }

    public InetAddress[] getIp() {
        return ip;
    }

    public void setIp(InetAddress[] ip) {
        this.ip = ip;
    }

    public int[] getPort() {
        return port;
    }

    public void setPort(int[] port) {
        this.port = port;
    }

    public String[] getAlias() {
        return alias;
    }

    public void setAlias(String[] alias) {
        this.alias = alias;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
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

    public boolean isTransp() {
        return transp;
    }

    public void setTransp(boolean transp) {
        this.transp = transp;
    }

    public int getSendingPeriod() {
        return sendingPeriod;
    }

    public void setSendingPeriod(int sendingPeriod) {
        this.sendingPeriod = sendingPeriod;
    }

    public long getNextSendingTime() {
        return nextSendingTime;
    }

    public void setNextSendingTime(long nextSendingTime) {
        this.nextSendingTime = nextSendingTime;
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
