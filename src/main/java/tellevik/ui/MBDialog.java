/*
 * Builds a per-element configuration window whose rows depend on the element type, then rewrites
 * or removes that element's line through ICgraph.correctConfig. The constructor takes the
 * element's Msg, or parses one from a default config line when none is given. It fills rows for
 * name, command, an optional socket list and send period, and a comment, and calls the inherited
 * init() for the rest. Save joins the controls into one delimited line and replaces the old line
 * found by short name, hidden marker and original name; Delete replaces it with an empty string.
 * Every exit goes through quitDialog, which also clears ICgraph's references.
 */
package tellevik.ui;

import tellevik.ICgraph;
import tellevik.Logger;
import tellevik.Misc;
import tellevik.Msg;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// -----------------------------------------------------------------------
// -------------- MBDialog (JFrame) Class --------------------------------
// -----------------------------------------------------------------------
// Configuration dialog of an element
//------------------------------------------------------------------------

@SuppressWarnings("rawtypes")
public class MBDialog extends AbstractMBDialog {

    private static final long serialVersionUID = 14l;

    /**
     * Command text; for type 'L' it holds the command without its leading '>'.
     */
    private JTextField cm;
    /**
     * Socket list as delimited host and port pairs; filled from the config only for type 'D',
     * otherwise an empty field that is never shown.
     */
    private JTextField dr;
    /**
     * Send period; saveConfig writes it directly after the socket list.
     */
    private JTextField sp;
    private JTextField rm;
    /**
     * When checked, saveConfig prefixes the width with "0".
     */
    private JCheckBox tr;

    /**
     * File chooser for the program path of type 'L', opened on the working directory.
     */
    private JFileChooser fc;

    private String sS = "";       // short name of element
    /**
     * Name at opening time; the replace and delete keys use it, so editing the name field still
     * replaces the original line.
     */
    private String sN = "";
    /**
     * Element type letter; 'L' and 'D' change the rows built and the saved command.
     */
    private char tp = 0;
    /**
     * ">" for type 'L', empty otherwise; saveConfig puts it back in front of the command.
     */
    private String local = "";
    /**
     * "~" when the element is hidden; it appears in both the lookup key and the saved line, so
     * saving keeps a hidden element hidden.
     */
    private String marker = "";

    // delimiter and command color
    private char delim;
    /**
     * Button colour from Misc, passed on to the socket editor as well.
     */
    private Color color;

//------------------------------------------------------------------------
    public MBDialog(Logger logger,
                    Misc mi,
                    ICgraph cge,
                    String ss,   // short name of el.
                    Msg sMB,
                    char type) {
        // Cached because row tooltips, keys and the saved line all use the delimiter.
        delim = mi.getGlobalDelimiter();
        color = mi.getCommandColor();
        cgraph = cge;
        // Inherited layout cursor; each row adds 25 and the final window height is taken from it.
        y = 5;

        sS = ss;

        // Without a stored Msg, one is parsed from a default line: the short name, an empty name,
        // then 0, 0, 60, 30 and empty trailing fields.
        if(sMB != null) sT = sMB;
        else sT = new Msg(logger, cge.pars, mi.getGlobalDelimiter(), mi.getCommandPort(),
                sS + delim + delim + "0" + delim + "0" + delim + "60" + delim + "30" + delim + delim);

        // Taken from sT before any editing, so it still names the stored line at save time.
        sN = sT.getName();

        tp = type;

        setTitle(sS + "(" + tp + ") config dialog");

        fc = new JFileChooser(".");

        // marker starts empty, so a hidden element gets exactly "~".
        if (sT.isVisible()) marker = "";
        else                marker = marker + "~";

        // container
        JPanel dp = new JPanel();
        dp.setOpaque(false);
        setContentPane(dp);
        setLayout(null);

        setFont(new Font(null, Font.BOLD, 12));
        setBackground(Color.LIGHT_GRAY);

        setIconImage(this.cgraph.getIco());

        // labels-boxes-buttons

        // name field
        JLabel nml = new JLabel("Name:");
        add(nml); 
        nml.setBounds(5, y, 80, 20);
        nml.setVisible(true);
        nml.setToolTipText("name of element");

        nm = new JTextField(sT.getName());
        
        add(nm);
        nm.setBounds(90, y, 175, 20);
        nm.setVisible(true);
        nm.setToolTipText("name of element");

        // transparency
        tr = new JCheckBox();
        add(tr); 
        tr.setBounds(265, y, 20, 20);
        tr.setBackground(Color.LIGHT_GRAY);
        tr.setVisible(true);
        tr.setToolTipText("set transparent for passive state");

        // Reflects the stored transparency flag so an unchanged save keeps the "0" width prefix.
        if((sT.isTransp())) tr.setSelected(true);

        y += 25;

        // Type 'L' edits a local command line with a Find button; other types edit a plain text
        // command.
        if(tp == 'L') {

            local = ">";

            // command line for local thread/program
            JLabel cml = new JLabel("Line:");
            add(cml); 
            cml.setBounds(5, y, 50, 20);
            cml.setVisible(true);
            cml.setToolTipText("command line to execute local program in this OS");

            // Drops the first character, which saveConfig re-adds through local, so a stored
            // ">app" shows as "app" and is saved back as ">app"; an empty command gives an empty
            // field.
            cm = new JTextField(sT.getCommand().length() > 0 ? sT.getCommand().substring(1) : "");
            add(cm);
            cm.setBounds(60, y, 150, 20);
            cm.setVisible(true);
            cm.setToolTipText("in this line you can use substitutions <NAME> and <IP> for current active points");

            // find button
            JButton rB = new JButton("Find");
            add(rB);
            rB.setBounds(215, y, 70, 20);
            rB.setBackground(color);
            rB.setVisible(true);
            rB.setToolTipText("find a proper program file on disk");
            rB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                   rBClick();
                }});

            y += 25;
        }
        else {

            // command
            JLabel cml = new JLabel("Command:");
            add(cml); 
            cml.setBounds(5, y, 80, 20);
            cml.setVisible(true);
            cml.setToolTipText("text command for sending in UDP message");

            cm = new JTextField(sT.getCommand());
            add(cm);
            cm.setBounds(90, y, 195, 20);
            cm.setVisible(true);
            cm.setToolTipText("text command for sending in UDP message");

            y += 25;

        }

        // Inherited setup called with y already past the command row; rows placed below start at
        // whatever y holds when it returns.
        init();


        // Only type 'D' shows the socket list and send period rows.
        if(tp == 'D') { // Sockets

           // Sockets (host:port)
           JLabel drl = new JLabel("Sockets:");
           add(drl); 
           drl.setBounds(5, y, 50, 20);
           drl.setVisible(true);
           drl.setToolTipText("set of Sockets (IP" + delim + "Port" + delim + ") for sending direct text command in UDP message");

           int i = 0;

           // Skips the first seven delimited fields of the element's config line, leaving i at the
           // start of the socket list.
           for(int j = 0; j < 7; j++) {
               i = sT.getConfigString().indexOf(delim, i) + 1;
           }

           int z = i;

           // Each socket is two fields, host and port, so 2 × items more delimiters mark the end;
           // with ';' and two items, "h1;p1;h2;p2;" is taken, trailing delimiter included, which
           // lets saveConfig append the send period directly.
           for(int j = 0; j < sT.getItems() * 2; j++) {
               z = sT.getConfigString().indexOf(delim, z) + 1;
           }

           String sockets = sT.getConfigString().substring(i, z);

           dr = new JTextField(sockets);
           add(dr);
           dr.setBounds(60, y, 150, 20);
           dr.setVisible(true);
           dr.setToolTipText("set of Sockets (IP" + delim + "Port" + delim + ") for sending direct text command in UDP message");

           // edit button
           JButton eB = new JButton("Edit");
           add(eB);
           eB.setBounds(215, y, 70, 20);
           eB.setBackground(color);
           eB.setVisible(true);
           eB.setToolTipText("add a new Socket (IP" + delim + "Port" + delim + ") in this set or delete an old one");
           eB.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                   eBClick();
               }});

           y += 25;

           // send period (sec)
           JLabel spl = new JLabel("Send period:");
           add(spl); 
           spl.setBounds(5, y, 80, 20);
           spl.setVisible(true);
           spl.setToolTipText("optional sending period, sec, if 0 or empty -> disable");

           sp = new JTextField("" + sT.getSendingPeriod());
           add(sp);
           sp.setBounds(90, y, 40, 20);
           sp.setVisible(true);
           sp.setToolTipText("optional sending period, sec, if 0 or empty -> disable");

           y += 25;

        } // --- end of IF Sockets present ---

        else {

           // Other types get empty fields that are never added to the window, so saveConfig
           // appends nothing for them and needs no null checks.
           dr = new JTextField("");
           sp = new JTextField("");

        }

        // comment field
        JLabel rml = new JLabel("Comment:");
        add(rml); 
        rml.setBounds(5, y, 80, 20);
        rml.setVisible(true);
        rml.setToolTipText("popup comment");

        rm = new JTextField(sT.getComment());
        add(rm);
        rm.setBounds(90, y, 195, 20);
        rm.setVisible(true);
        rm.setToolTipText("popup comment");

        y += 25;

        // save button
        JButton sB = new JButton("Save");
        add(sB);
        sB.setBounds(5, y, 70, 20);
        sB.setBackground(color);
        sB.setVisible(true);
        sB.setToolTipText("save these config parameters (please, restart for activation)");
        sB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveConfig();
            }});

        // delete button
        JButton dB = new JButton("Delete");
        add(dB);
        dB.setBounds(80, y, 70, 20);
        dB.setBackground(color);
        dB.setVisible(true);
        dB.setToolTipText("delete/hide this element (please, restart for activation)");
        dB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Replacing the matched line with an empty string removes the element; the key
                // uses the original name and marker, as Save does.
                MBDialog.this.cgraph.correctConfig(sS + delim + marker + sN + delim, "");
                quitDialog();
            }});

        // close button (cancel)
        JButton cB = new JButton("Cancel dialog");
        add(cB);
        cB.setBounds(155, y, 130, 20);
        cB.setBackground(color);
        cB.setVisible(true);
        cB.setToolTipText("cancel this dialog without saving parameters");
        cB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               quitDialog();
            }});

        // The extra 60 covers the button row and the window frame, so the height grows with the
        // rows above; type 'D' adds two 25-pixel rows.
        y += 60;

        // frame properties
        setBounds(cge.getX() + this.cgraph.getMX(), cge.getY() + this.cgraph.getMY(), 300, y);

        setVisible(true);

    } // --- End of MBDialog constructor ---

//------------------------------------------------------------------------
// Quit Dialog :)
//------------------------------------------------------------------------
    public void quitDialog() {

        // Collapses the component ICgraph returns from getTest to zero size before the frame is
        // disposed; afterwards ICgraph's dialog reference and dialog flag are cleared.
        cgraph.getTest().setBounds(0, 0, 0, 0);

        dispose();

        cgraph.setMbDialog(null);
        cgraph.setDialogFlag(false);


    } // --- end of quitDialog ---

//------------------------------------------------------------------------
// find program file button click
//------------------------------------------------------------------------
    private void rBClick() {

        String path = "";

        // On approval, keeps the part of the full path after the last config delimiter and turns
        // backslashes into forward slashes; cancelling leaves the command field unchanged.
        if (fc.showOpenDialog(MBDialog.this) == JFileChooser.APPROVE_OPTION) {
            path = fc.getSelectedFile().getPath();
            int i = path.lastIndexOf(delim);
            if (i >= 0) path = path.substring(i + 1);
            path = path.replace('\\', '/');
            cm.setText(path);
        }

    } // --- end of rBClick ---

//------------------------------------------------------------------------
// edit Sockets set
//------------------------------------------------------------------------
private void eBClick() {
    // Opens the socket editor on the current list text with this element's type and colour and
    // registers it with ICgraph; closing its window runs its own quitDialog.
    cgraph.setSckDialog(new SCKDialog(cgraph, dr.getText(), tp, cgraph.pars, color, delim));

        cgraph.getSckDialog().addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                   cgraph.getSckDialog().quitDialog();
            }
        });

    } // --- end of eBClick ---

//------------------------------------------------------------------------
// save new configuration
//------------------------------------------------------------------------
    private void saveConfig() {

        // transparency marker
        String transp = "";
        // The saved line is short name, marker plus name, x, y, width (prefixed "0" when
        // transparent, e.g. "0120"), height, local plus command, socket list followed by send
        // period, and " #" plus comment; the width is trimmed so the prefix sits directly before
        // its digits.
        if(tr.isSelected()) transp = "0";

        // configuration string
        String cfg_ln = sS + delim + marker + nm.getText() + delim + xf.getText() + delim + yf.getText() + delim + transp
                + wf.getText().trim() + delim + hf.getText() + delim +
                local + cm.getText() + delim + dr.getText() + sp.getText() + delim + " #" + rm.getText();

        // save it
        cgraph.correctConfig(sS + delim + marker + sN + delim, cfg_ln);

        // Closes after correctConfig has replaced the line found by the key built from the
        // original name and marker.
        quitDialog();

    } // --- end of saveConfig ---

//------------------------------------------------------------------------
// getters and setters
//------------------------------------------------------------------------
    // name
    public JTextField getNm() {
        // Returns the live name field; saveConfig reads whichever name field is current.
        return nm;
    }

    public void setNm(JTextField nm) {
        // Replaces only the reference; the new field is not added to the window.
        this.nm = nm;
    }

    // left
    public JTextField getXf() {
        return xf;
    }

    public void setXf(JTextField xf) {
        this.xf = xf;
    }

    // top
    public JTextField getYf() {
        return yf;
    }

    public void setYf(JTextField yf) {
        this.yf = yf;
    }

    // width
    public JTextField getWf() {
        return wf;
    }

    public void setWf(JTextField wf) {
        this.wf = wf;
    }

    // height
    public JTextField getHf() {
        return hf;
    }

    public void setHf(JTextField hf) {
        this.hf = hf;
    }

    // Sockets
    public JTextField getDr() {
        // Gives other code access to the socket list field that saveConfig reads.
        return dr;
    }

    public void setDr(JTextField dr) {
        // Swapping this field changes the socket text saved, even though the swapped field is not
        // shown.
        this.dr = dr;
    }

//------------------------------------------------------------------------

} // --- end of MBDialog ---

// --- end of MBDialog.java ---
