/*
 * Builds and runs a window for editing one element's line in the ICgraph config, where inputString
 * is the element's type code and the first field of that line. The constructor stacks rows of
 * absolutely placed fields, choosing which rows to show from the type code and the three sets, and
 * fills them from an existing Tbttn or from a new default one. Pressing Enter in a geometry field
 * calls testChange, which moves ICgraph's test element to the typed bounds. Save rebuilds the line
 * with saveConfig, and Delete hands correctConfig an empty replacement. Both find the line by a
 * key built from the type, the marker and the name the element had when the dialog opened, and
 * both end in quitDialog, which hides the test element and clears ICgraph's dialog reference and
 * flag.
 */
package tellevik.ui;

import tellevik.ICgraph;
import tellevik.Logger;
import tellevik.Misc;
import tellevik.Tbttn;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TBDialog extends JFrame {
    /**
     * Types that get no Name row or transparency checkbox; for them saveConfig writes back the
     * element's current name unchanged.
     */
    private static final Set<String> restrictedName = new HashSet<String>(Arrays.asList("SV", "LW", "EW", "TW", "YW"));
    /**
     * Types that get a "Pressed Nm" row editing getName2.
     */
    private static final Set<String> restricted = new HashSet<String>(Arrays.asList("VB", "UB", "LB", "EB", "TB", "RB", "YB", "AB"));
    /**
     * Types that get a "Font size" row editing getName2; LL is here but not in restrictedName, so
     * LL shows both a name row and a font size row.
     */
    private static final Set<String> restrictedLabel = new HashSet<String>(Arrays.asList("LW", "EW", "TW", "YW", "LL"));
    public ICgraph cgraph;
    private static final long serialVersionUID = 14L;
    private JTextField name, xInput, yInput, widthInput, heightInput;
    private JTextField cm, pathInput, groundColorInput = null, popupInput;
    private JCheckBox isTransparentInput = null;
    private JFileChooser   fileChooser;
    /**
     * Type code of the element; it starts both the saved line and the lookup key.
     */
    private String inputString = "";
    /**
     * Name captured at open time and used only in the lookup key, so a renamed element still
     * replaces its original line.
     */
    private String inputName = "";
    private Tbttn inputButton = null;
    /**
     * Holds "~" while the element is hidden, placed before the name in both the key and the saved
     * line.
     */
    private String marker = "";
    private char delim; //global delimiter


    public TBDialog (Logger logger, Misc misc, ICgraph cgraph, String inputString, Tbttn inputButton) {
        delim = misc.getGlobalDelimiter();
        this.cgraph = cgraph;
        // Each shown row adds 25 to y, so rows stack 25 pixels apart; rows that are not shown add
        // nothing.
        int y = 5; //вертикальная координата
        this.inputString = inputString;
        if (inputButton != null) {
            this.inputButton = inputButton;
        } else {
            // With no element given, a default line is built with an empty name, position 0,0,
            // size 60 by 30 and an empty last field, in the form type d d 0 d 0 d 60 d 30 d,
            // writing d for the global delimiter.
            this.inputButton = new Tbttn (logger, this.cgraph.pars, 
                inputString + misc.getGlobalDelimiter() + misc.getGlobalDelimiter() + "0" + misc.getGlobalDelimiter() + "0" + 
                    misc.getGlobalDelimiter() + "60" + misc.getGlobalDelimiter() + "30" + misc.getGlobalDelimiter(),
                    misc.getMyBroadcastIp(), misc.getGlobalDelimiter());
        }
        this.inputName = this.inputButton.getName();
        this.setTitle(this.inputString+" config dialog");
        // "." makes the chooser open in the working directory.
        fileChooser = new JFileChooser("."); //это - текущая папка Cgraph
        if (!this.inputButton.isVisible()) marker += "~";
        JPanel dp = new JPanel();
        dp.setOpaque(false);
        this.setContentPane(dp);
        // A null layout means every component keeps the exact bounds given to it with setBounds.
        this.setLayout(null);
        this.setFont(new Font(null, Font.BOLD, 12));
        this.setBackground(Color.LIGHT_GRAY);
        this.setIconImage(cgraph.getIco());
        // The name field is created for every type so that testChange and saveConfig can always
        // read it; it is added to the window only when the type is not in restrictedName.
        name = new JTextField (this.inputButton.getName());
        if (!restrictedName.contains(this.inputString)) {
            name = new JTextField (this.inputButton.getName());
            JLabel nml = new JLabel("Name:");
            add(nml);
            nml.setBounds(5, y, 80, 20);
            nml.setVisible(true);
            nml.setToolTipText("name of element");
            add(name);
            name.setBounds(90, y, 175, 20);
            name.setVisible(true);
            name.setToolTipText("name of element");
            isTransparentInput = new JCheckBox ();
            add(isTransparentInput);
            isTransparentInput.setBounds(265, y, 20, 20);
            isTransparentInput.setBackground(Color.LIGHT_GRAY);
            isTransparentInput.setVisible(true);
            isTransparentInput.setToolTipText("set transparent for passive state");
            // A transparent element starts with the box checked; saveConfig turns the checked
            // state into a leading "0" on the width.
            if (this.inputButton.isTransparent()) isTransparentInput.setSelected(true);
            y += 25;//вертикальный отступ
        }
        if (restricted.contains(this.inputString)) {//для кнопок
            JLabel cml = new JLabel("Pressed Nm:");
            add(cml);
            cml.setBounds(5, y, 80, 20);
            cml.setVisible(true);
            cml.setToolTipText("name of element in pressed state");
            cm = new JTextField (this.inputButton.getName2());//имя, когда нажата
            add(cm);
            cm.setBounds(90, y, 195, 20);
            cm.setVisible(true);
            cm.setToolTipText("name of element in pressed state");
            y += 25;
        } else if (restrictedLabel.contains(this.inputString)) {//для надписей
            JLabel cml = new JLabel("Font size:");
            add(cml);
            cml.setBounds(5, y, 80, 20);
            cml.setVisible(true);
            cml.setToolTipText("font size for text (default 12)");
            cm = new JTextField (this.inputButton.getName2());//размер шрифта
            add(cm);
            cm.setBounds(90, y, 40, 20);
            cm.setVisible(true);
            cm.setToolTipText("font size for text (default 12)");
            y += 25;
        } else cm = new JTextField (this.inputButton.getName2());
        JLabel xfl = new JLabel("X pos:");
        xfl.setBounds(5, y, 80, 20);
        xfl.setVisible(true);
        xfl.setToolTipText("X position of element");
        add(xfl);
        // getBounds is read as x, y, width and height at indices 0 to 3.
        xInput = new JTextField ("" + this.inputButton.getBounds()[0]);
        add(xInput);
        xInput.setBounds(90, y, 40, 20);
        xInput.setVisible(true);
        xInput.setToolTipText("to change automatically - just move your test element by mouse");
        // Enter in any of the four geometry fields calls testChange to move the preview.
        xInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testChange();
            }
        });
        JLabel yfl = new JLabel("Y pos:");
        add(yfl);
        yfl.setBounds(140, y, 80, 20);
        yfl.setVisible(true);
        yfl.setToolTipText("Y position of element");
        yInput = new JTextField ("" + this.inputButton.getBounds()[1]);
        add(yInput);
        yInput.setBounds(225, y, 40, 20);
        yInput.setVisible(true);
        yInput.setToolTipText("to change automatically - just move your test element by mouse");
        yInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testChange();
            }
        });
        y += 25;
        JLabel wfl = new JLabel("Width:");
        add(wfl);
        wfl.setBounds(5, y, 80, 20);
        wfl.setVisible(true);
        wfl.setToolTipText("width of element");
        widthInput = new JTextField ("" + this.inputButton.getBounds()[2]);
        add(widthInput);
        widthInput.setBounds(90, y, 40, 20);
        widthInput.setVisible(true);
        widthInput.setToolTipText("to change automatically - just resize your test element by mouse");
        widthInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testChange();
            }
        });
        JLabel hfl = new JLabel("Height:");
        add(hfl);
        hfl.setBounds(140, y, 80, 20);
        hfl.setVisible(true);
        hfl.setToolTipText("height of element");
        heightInput = new JTextField ("" + this.inputButton.getBounds()[3]);
        add(heightInput);
        heightInput.setBounds(225, y, 40, 20);
        heightInput.setVisible(true);
        heightInput.setToolTipText("to change automatically - just resize your test element by mouse");
        heightInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testChange();
            }
        });
        y += 25;
        // The path field means a WAV file name for AB, a text colour for the label types and, for
        // any other type, a hidden copy of getPath that is saved unchanged.
        if (this.inputString.equals("AB")) {//выбор WAV-файла
            JLabel rnl = new JLabel("Ann File:");
            add(rnl);
            rnl.setBounds(5, y, 50, 20);
            rnl.setVisible(true);
            rnl.setToolTipText("WAV file, for playing - any PCM format, for announcement - ONLY PCM_SIGNED 8 kHz, 16 bit, mono");
            pathInput = new JTextField (this.inputButton.getPath());    
            add(pathInput);
            pathInput.setBounds(60, y, 150, 20);
            pathInput.setVisible(true);
            pathInput.setToolTipText("WAV file, for playing - any PCM format, for announcement - ONLY PCM_SIGNED 8 kHz, 16 bit, mono");
            JButton rB = new JButton("Find");
            add(rB);
            rB.setBounds(215, y, 70, 20);
            rB.setBackground(misc.getCommandColor());
            rB.setVisible(true);
            rB.setToolTipText("find a proper file in ICgraph folder");
            rB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    rBClick();
                }
            });
            y += 25;
        } else if (this.inputString.equals("LW") || this.inputString.equals("EW") || 
                this.inputString.equals("TW") || this.inputString.equals("YW") || 
                    this.inputString.equals("LL")) {//набиралка для TB с текстом (LABEL)
            JLabel rnl = new JLabel("Text color:");
            add(rnl);
            rnl.setBounds(5, y, 80, 20);
            rnl.setVisible(true);
            rnl.setToolTipText("optional text color (RGB,R:16-23,G:8-15,B:0-7 bits)");
            pathInput = new JTextField (this.inputButton.getPath());
            add(pathInput);
            pathInput.setBounds(90, y, 60, 20);
            pathInput.setVisible(true);
            pathInput.setToolTipText("optional text color (RGB,R:16-23,G:8-15,B:0-7 bits)");
            JButton rB = new JButton("Choose Color");
            add(rB);
            rB.setBounds(155, y, 130, 20);
            rB.setBackground(misc.getCommandColor());
            rB.setVisible(true);
            rB.setToolTipText("find a proper color");
            rB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tCClick();
                }
            });
            y += 25;
        } else pathInput = new JTextField (this.inputButton.getPath());

        // groundColorInput is only created here, so it stays null for other types, and saveConfig
        // uses that to decide where the ground colour field comes from.
        if (this.inputString.equals("LW") || this.inputString.equals("EW") || 
            this.inputString.equals("TW") || this.inputString.equals("YW") ||
            this.inputString.equals("LL")) {//набиралка для фона TB с текстом (LABEL)
            JLabel gcl = new JLabel("Ground color:");
            add(gcl);
            gcl.setBounds(5, y, 80, 20);
            gcl.setVisible(true);
            gcl.setToolTipText("optional background color (RGB,R:16-23,G:8-15,B:0-7 bits)");
            groundColorInput = new JTextField (this.inputButton.getIPaSTxt());
            add(groundColorInput);
            groundColorInput.setBounds(90, y, 60, 20);
            groundColorInput.setVisible(true);
            groundColorInput.setToolTipText("optional background color (RGB,R:16-23,G:8-15,B:0-7 bits)");
            JButton gB = new JButton("Choose Color");
            add(gB);
            gB.setBounds(155, y, 130, 20);
            gB.setBackground(misc.getCommandColor());
            gB.setVisible(true);
            gB.setToolTipText("find a proper color");
            gB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    bCClick();
                }
            });
            y += 25;
        }
        JLabel rml = new JLabel("Comment:");
        add(rml);
        rml.setBounds(5, y, 80, 20);
        rml.setVisible(true);
        rml.setToolTipText("popup comment");
        popupInput = new JTextField (this.inputButton.getComment());
        add(popupInput);
        popupInput.setBounds(90, y, 195, 20);
        popupInput.setVisible(true);
        popupInput.setToolTipText("popup comment");
        y += 25;
        JButton saveButton = new JButton("Save");
        add(saveButton);
        saveButton.setBounds(5, y, 70, 20);
        saveButton.setBackground(misc.getCommandColor());
        saveButton.setVisible(true);
        saveButton.setToolTipText("save these config parameters (please, restart for activation)");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When the element's config string has no "~", the marker is cleared before
                // saveConfig, so both the lookup key and the new line are built without it.
                if (!TBDialog.this.inputButton.getConfigString().contains("~")) marker = "";
                saveConfig();
            }
        });
        JButton dB = new JButton("Delete");
        add(dB);
        dB.setBounds(80, y, 70, 20);
        dB.setBackground(misc.getCommandColor());
        dB.setVisible(true);
        dB.setToolTipText("delete/hide this element (please, restart for activation)");
        // Delete uses the same type, marker and original-name key as saveConfig, with an empty
        // replacement line, then closes the dialog.
        dB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //remove element line from config
                TBDialog.this.cgraph.correctConfig(TBDialog.this.inputString + TBDialog.this.delim + TBDialog.this.marker + TBDialog.this.inputName + TBDialog.this.delim, "");
                quitDialog();
            }
        });
        JButton cB = new JButton("Cancel dialog");
        add(cB);
        cB.setBounds(155, y, 130, 20);
        cB.setBackground(misc.getCommandColor());
        cB.setVisible(true);
        cB.setToolTipText("cancel this dialog without saving parameters");
        cB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quitDialog();
            }
        });
        y += 60;//для размера
        // The window opens at ICgraph's position shifted by getMX and getMY, 300 pixels wide and
        // 60 pixels taller than the stacked rows.
        this.setBounds(cgraph.getX() + cgraph.getMX(), cgraph.getY() + cgraph.getMY(), 300, y);
        this.setVisible(true);
    }//public TBDialog (Logger logger, Misc misc, ICgraph cgraph, String inputString, Tbttn inputButton) {

    public void quitDialog () {
        // Zero bounds hide the test element that served as the live preview.
        cgraph.getTest().setBounds(0, 0, 0, 0);//спрятать
        this.dispose();
        cgraph.setTbDialog(null);
        cgraph.setDialogFlag(false);
    }//public void quitDialog () {

    /**
     * Parses the four geometry fields after trimming and gives them to the test element along with
     * the name text. Non-numeric text makes parseInt throw NumberFormatException before setBounds,
     * so the preview stays where it was.
     */
    public void testChange() {
        cgraph.getTest().setTitle(this.name.getText());
        cgraph.getTest().setBounds(
                Integer.parseInt (this.xInput.getText().trim ()),
                Integer.parseInt (this.yInput.getText().trim ()),
                Integer.parseInt (this.widthInput.getText().trim ()),
                Integer.parseInt (this.heightInput.getText().trim ()));
        cgraph.getTest().repaint();
     }//public void testChange() {

    private void rBClick() {
        // Only the file's name is kept, not its folder, so "sounds/alarm.wav" is stored as
        // "alarm.wav".
        if (fileChooser.showOpenDialog(TBDialog.this) == JFileChooser.APPROVE_OPTION) {
            pathInput.setText (fileChooser.getSelectedFile().getName()); //имя выбранного файла
        }
    }//private void rBClick() {

    /**
     * The field holds a decimal RGB number, red in bits 16 to 23, and an empty field starts the
     * chooser at black. For example "16711680" (0xFF0000) opens on pure red.
     */
    private void tCClick() {
        Color tc = Color.BLACK;
        if (!this.pathInput.getText().trim().equals("")) {
            tc = new Color(Integer.parseInt(this.pathInput.getText().trim()));
        }
        try {
            // Masking with 0xFFFFFF drops the alpha byte, so opaque red 0xFFFF0000 is stored as
            // 16711680. If the chooser is cancelled, showDialog returns null, the resulting
            // exception is caught and printed, and the field keeps its text.
            pathInput.setText("" + (JColorChooser.showDialog(TBDialog.this, "Choose Text Color", tc).getRGB() & 0xFFFFFF));
        } catch (Exception e) {e.printStackTrace(System.out);}
    }//private void tCClick() {

    /**
     * Works like tCClick, but reads and writes the ground colour field.
     */
    private void bCClick() {
        Color bc = Color.BLACK;
        if (!this.groundColorInput.getText().trim().equals("")) {
            bc = new Color(Integer.parseInt(this.groundColorInput.getText().trim()));
        }
        try {
            groundColorInput.setText("" + (JColorChooser.showDialog(TBDialog.this, "Choose Text Color", bc).getRGB() & 0xFFFFFF));
        } catch (Exception e) {e.printStackTrace(System.out);}
    }//private void bCClick() {

    /**
     * Builds the new line as type d marker+name d x d y d transp+width d height d cm d path d,
     * optionally followed by ground colour and d, then " #" and the comment. With box unchecked,
     * name Temp at 10,20, size 60 by 30, font 12 and empty path, an LW element becomes LW d Temp d
     * 10 d 20 d 60 d 30 d 12 d d (empty ground colour) d #comment.
     */
    private void saveConfig () {
        String transp = "";
        // Transparency is encoded by prefixing the width with "0", so a checked box turns width 60
        // into "060".
        if (this.isTransparentInput != null && this.isTransparentInput.isSelected()) transp = "0";
        String gc_txt = "";
        // Label types write the edited ground colour. Other types keep their existing getIPaSTxt
        // value only when getTimeout is not -1, and otherwise leave the field out entirely.
        if (this.groundColorInput != null) gc_txt = this.groundColorInput.getText() + delim;
        else if (this.inputButton.getTimeout() != -1) gc_txt = this.inputButton.getIPaSTxt() + delim;
        String text = popupInput.getText();
        String cfg_ln = this.inputString + delim + this.marker + this.name.getText() + delim 
                + this.xInput.getText() + delim + this.yInput.getText() + delim + transp 
                + this.widthInput.getText().trim () + delim + this.heightInput.getText() + delim 
                + this.cm.getText() + delim + this.pathInput.getText() + delim
                + gc_txt + " #" + text;
        // The key uses inputName rather than the edited name, so the line found is the one the
        // element had when the dialog opened.
        this.cgraph.correctConfig(this.inputString + delim + this.marker + this.inputName + delim, cfg_ln);
        quitDialog();
    }//private void saveConfig () {

    /**
     * These accessors expose the name and geometry fields; replacing one through a setter changes
     * which field testChange and saveConfig read from.
     */
    public JTextField getNm() {
        return name;
    }

    public void setNm(JTextField nm) {
        this.name = nm;
    }

    public JTextField getXf() {
        return xInput;
    }

    public void setXf(JTextField xf) {
        this.xInput = xf;
    }

    public JTextField getYf() {
        return yInput;
    }

    public void setYf(JTextField yf) {
        this.yInput = yf;
    }

    public JTextField getWf() {
        return widthInput;
    }

    public void setWf(JTextField wf) {
        this.widthInput = wf;
    }

    public JTextField getHf() {
        return heightInput;
    }

    public void setHf(JTextField hf) {
        this.heightInput = hf;
    }
}//public class TBDialog extends JFrame {
