/*
 * Keeps the Swing buttons and labels of the screen together with the configuration object behind
 * each one, in pairs of arrays that share one index: points, messages, macros, announcements,
 * fault buttons and labels. Each setXxxSize method replaces both arrays of a pair with new arrays
 * of the same length, dropping whatever was stored before. Callers therefore size a group first
 * and then fill it slot by slot through the indexed setters. The name, id and address lookups scan
 * in order and return the index of the first match, or -1 when nothing matches.
 */
package tellevik;

import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JLabel;

public class Parameters {

    /**
     * Every array starts empty rather than null, and each button or label array stays the same
     * length as its parameter array because only the paired size setters replace them.
     */
    private JButton[] pointsButton = new JButton[0];
    private JButton[] messagesButton = new JButton[0];
    private JButton[] macroButton = new JButton[0];
    private JButton[] announcementButton = new JButton[0];
    private JButton[] faultButton = new JButton[0];
    private JLabel[] jLabels = new JLabel[0];
    private Point[] pointsParameters = new Point[0];
    private Msg[] messagesParameters = new Msg[0];
    private Tbttn[] labelsParameters = new Tbttn[0];
    private Macro[] macrosParameters = new Macro[0];
    private Tbttn[] announcementPlayingParameters = new Tbttn[0];
    private FaultButton[] FaultButtonParameters = new FaultButton[0];

    public Parameters() {
    }

    /**
     * Exact, case-sensitive name match over the whole array; every slot must already hold a point,
     * since each entry's name is read.
     */
    public int getPoint(String name) {
        int rs = -1;
        for (int i = 0; i < this.pointsParameters.length; i++) {
            if (this.pointsParameters[i].getName().equals(name)) {
                rs = i;
                break;
            }
        }
        return rs;
    }

    /**
     * Point sets the id from the text after '=' in its name and leaves it 0 otherwise, so several
     * points can share id 0; the lowest index wins.
     */
    public int getPointByID(int id) {
        int rs = -1;
        for (int j = 0; j < this.pointsParameters.length; j++) {
            if (id == this.pointsParameters[j].getId()) {
                rs = j;
                break;
            }
        }
        return rs;
    }

    /**
     * Only the first pointCount slots are searched, so this works while the array is still being
     * filled; Point's constructor uses it to resolve an alias against the points built so far.
     * With pointCount 3, a name stored at index 5 gives -1.
     */
    public int getPoint(String tmp, int pointCount) {
        int rs = -1;
        for (int j = 0; j < pointCount; j++) {
            if (tmp
                    .equals(this.pointsParameters[j].getName())) {
                rs = j;
                break;
            }
        }
        return rs;
    }

    /**
     * The inner break only leaves the address loop, so the rs check is what stops the outer loop
     * and keeps the first owning point. Null addresses in a point never match, because IP.equals
     * is called on them; IP itself must be non-null.
     */
    public int getPointByIP(InetAddress IP) {
        int rs = -1;
        for (int j = 0; j < this.pointsParameters.length; j++) {
            for (int z = 0; z < this.pointsParameters[j].getItems(); z++) {
                if (IP.equals(this.pointsParameters[j].getIp()[z])) {
                    rs = j;
                    break;
                }
            }
            if (rs >= 0) {
                break;
            }
        }
        return rs;
    }

    /**
     * Returns the first message whose name equals tmp exactly, or -1.
     */
    public int getMessageByName(String tmp) {
        int rs = -1;
        for (int m = 0; m < this.messagesParameters.length; m++) {
            if (tmp
                    .equals(this.messagesParameters[m].getName())) {
                rs = m;
                break;
            }
        }
        return rs;
    }

    /**
     * Same first-match scan over the label parameters.
     */
    public int getLabelByName(String tmp) {
        int rs = -1;
        for (int j = 0; j < this.labelsParameters.length; j++) {
            if (tmp.equals(this.labelsParameters[j].getName())) {
                rs = j;
                break;
            }
        }
        return rs;
    }

    /**
     * Same first-match scan over the macro parameters.
     */
    public int getMacroByName(String tmp) {
        int rs = -1;
        for (int j = 0; j < this.macrosParameters.length; j++) {
            if (tmp.equals(this.macrosParameters[j].getName())) {
                rs = j;
                break;
            }
        }
        return rs;
    }

    /**
     * An entry matches on either of its two names. The first entry that matches either name wins,
     * even when a later entry matches the other name.
     */
    public int getAnnouncementByName(String tmp) {
        int rs = -1;
        for (int j = 0; j < this.announcementPlayingParameters.length; j++) {
            if (tmp.equals(
                    this.announcementPlayingParameters[j].getName())
                    || tmp.equals(this.announcementPlayingParameters[j].getName2())) {
                rs = j;
                break;
            }
        }
        return rs;
    }

    /**
     * Same two-name match as the announcement lookup, over the fault buttons.
     */
    public int getFaultButtonByName(String sName) {
        int rs = -1;
        for (int j = 0; j < this.FaultButtonParameters.length; j++) {
            if (sName
                    .equals(this.FaultButtonParameters[j].getName())
                    || sName.equals(this.FaultButtonParameters[j].getName2())) {
                rs = j;
                break;
            }
        }
        return rs;
    }

    /**
     * Treats null as size 0. Here every array begins empty and is only ever replaced by a new
     * array, so the result equals its length.
     */
    private int getSize(Object[] array) {
        int rs = 0;
        if (array != null) {
            rs = array.length;
        }
        return rs;
    }

    /**
     * All size getters read the button or label array of each pair, which the size setters keep
     * equal in length to the parameter array.
     */
    public int getPointSize() {
        return getSize(this.pointsButton);
    }

    public int getMessagesSize() {
        return getSize(this.messagesButton);
    }

    public int getMacrosSize() {
        return getSize(this.macroButton);
    }

    public int getAnnSize() {
        return getSize(this.announcementButton);
    }

    public int getFaultSize() {
        return getSize(this.faultButton);
    }

    public int getLabelsSize() {
        return getSize(this.jLabels);
    }

    /**
     * New slots are null until setPointButton and setPointParam fill them. The lookups and
     * getPointButtonFocused read every slot, so fill the group completely before calling them.
     */
    public void setPointSize(int size) {
        this.pointsButton = new JButton[size];
        this.pointsParameters = new Point[size];
    }

    public void setPointButton(int index, JButton button) {
        this.pointsButton[index] = button;
    }

    public void setPointParam(int index, Point point) {
        this.pointsParameters[index] = point;
    }

    public void setAnnButton(int index, JButton button) {
        this.announcementButton[index] = button;
    }

    public void setFaultButton(int index, JButton button) {
        this.faultButton[index] = button;
    }

    public void setAnnParam(int index, Tbttn param) {
        this.announcementPlayingParameters[index] = param;
    }

    public void setFaultParam(int index, FaultButton param) {
        this.FaultButtonParameters[index] = param;
    }

    public void setMessagesButton(int index, JButton button) {
        this.messagesButton[index] = button;
    }

    public void setMessagesParam(int index, Msg param) {
        this.messagesParameters[index] = param;
    }

    public void setLabel(int index, JLabel label) {
        this.jLabels[index] = label;
    }

    public void setLabelParam(int index, Tbttn param) {
        this.labelsParameters[index] = param;
    }

    public void setMacrosButton(int index, JButton button) {
        this.macroButton[index] = button;
    }

    public void setMacrosParam(int index, Macro param) {
        this.macrosParameters[index] = param;
    }

    public void setAnnSize(int size) {
        this.announcementButton = new JButton[size];
        this.announcementPlayingParameters = new Tbttn[size];
    }

    public void setFaultButtonSize(int size) {
        this.faultButton = new JButton[size];
        this.FaultButtonParameters = new FaultButton[size];
    }

    public void setMessagesSize(int size) {
        this.messagesButton = new JButton[size];
        this.messagesParameters = new Msg[size];
    }

    public void setMacrosSize(int size) {
        this.macroButton = new JButton[size];
        this.macrosParameters = new Macro[size];
    }

    public void setLabelsSize(int size) {
        this.jLabels = new JLabel[size];
        this.labelsParameters = new Tbttn[size];
    }

    public JButton getPointsButton(int i) {
        return this.pointsButton[i];
    }

    public JButton getMessagesButton(int i) {
        return this.messagesButton[i];
    }

    public JButton getMacroButton(int i) {
        return this.macroButton[i];
    }

    public JButton getAnnButton(int i) {
        return this.announcementButton[i];
    }

    public JButton getFaultButton(int i) {
        return this.faultButton[i];
    }

    public JLabel getLabel(int i) {
        return this.jLabels[i];
    }

    public Point getPointsParam(int i) {
        return this.pointsParameters[i];
    }

    public Tbttn getLabelsParam(int i) {
        return this.labelsParameters[i];
    }

    public Macro getMacrosParam(int i) {
        return this.macrosParameters[i];
    }

    public Tbttn getAnnParam(int i) {
        return this.announcementPlayingParameters[i];
    }

    public FaultButton getFaultParam(int i) {
        return this.FaultButtonParameters[i];
    }

    public Msg getMessagesParam(int i) {
        return this.messagesParameters[i];
    }

    /**
     * Returns the first point button that holds keyboard focus, or -1. Every slot must hold a
     * button, since hasFocus is called on each one.
     */
    public int getPointButtonFocused() {
        int ip = -1;
        
        for (int i = 0; i < this.pointsButton.length; i++) {
            if (this.pointsButton[i].hasFocus()) {
                ip = i;
                break;
            }
        }
        return ip;
    }
    
    /**
     * For an alias item (ipJ >= 0) this returns the current first address of the aliased point,
     * not the copy taken when the point was built. For example, ipJ[z] = 4 yields
     * getPointsParam(4).getIp()[0]. For any other item it returns the point's own address, which
     * can be null. A negative j returns null.
     */
    public InetAddress pointIP(int j, int z) {

        InetAddress ia = null;
        if (j < 0) {
            return ia;
        }

        if (getPointsParam(j).getIpJ()[z] > -1) {
            ia = getPointsParam(getPointsParam(j).getIpJ()[z]).getIp()[0];
        } else {
            ia = getPointsParam(j).getIp()[z];
        }
        return ia;
    }

}
