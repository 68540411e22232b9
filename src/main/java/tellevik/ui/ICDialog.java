/*
 * Shows a fixed-layout window for editing the program-wide IC configuration line and writes the
 * edited line back through ICgraph. The constructor reads current values from ICgraph, Misc,
 * Sockets and AudioFormats into text fields and two combo boxes, and the Find buttons only fill in
 * file names. Saving builds the first eleven delimited fields from the controls and appends
 * whatever followed them in the stored IC line. It hands the result to cgraph.correctConfig and
 * then closes. Save and Cancel both end in quitDialog, which disposes the frame and clears the
 * dialog reference and flag held by ICgraph.
 */
package tellevik.ui;

import tellevik.AudioFormats;
import tellevik.ICgraph;
import tellevik.Misc;
import tellevik.Sockets;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// -----------------------------------------------------------------------
// -------------- ICDialog (JFrame) Class --------------------------------
// -----------------------------------------------------------------------
// Configuration dialog of IC
//------------------------------------------------------------------------

public class ICDialog extends JFrame {

    /**
     * Owner of this dialog; saveConfig stores the new line through it, and quitDialog clears its
     * reference to this frame and its dialog flag.
     */
    public ICgraph cgraph;
    private static final long serialVersionUID = 14l;

    /**
     * Map file name; saveConfig writes its text unchanged as the field right after the "IC" tag.
     */
    private JTextField fn;
    private JTextField rn;
    private JTextField wf;
    private JTextField hf;
    /**
     * Voice port, ring port, discover timeout and command port hold raw text; saveConfig copies
     * them into the config line without parsing or range checks, so a non-numeric entry is stored
     * exactly as typed.
     */
    private JTextField vp;
    private JTextField rp;
    private JTextField dt;
    private JTextField cp;
    /**
     * Audio format choice; the item index is the only link between the constructor's preselection
     * and the code written by saveConfig, so the item order must match in both places.
     */
    @SuppressWarnings("rawtypes")
    private JComboBox af;
    /**
     * Sending protocol; index 1 means RTP and index 0 UDP, both when loading and when saving.
     */
    @SuppressWarnings("rawtypes")
    private JComboBox sp;

    /**
     * One chooser shared by both Find buttons, opened on the working directory; reusing it means
     * each button starts in the folder last browsed by either.
     */
    private JFileChooser fc;

    /**
     * Source of the delimiter, the button colour and the stored IC line whose tail saveConfig
     * keeps.
     */
    private Misc misc;

//------------------------------------------------------------------------
    @SuppressWarnings({ "serial", "rawtypes", "unchecked" })
	public ICDialog(ICgraph cge,
                    Misc mi,
                    String en,               // dialog title
                    String ringName,         // ring name
                    char af_t,               // audio format type
                    AudioFormats af_c,       // audio format configuration
                    Sockets so) {            // Sockets configuration

        misc = mi;
        cgraph = cge;

        // frame properties
        setTitle(en);
        // Places the 300 by 215 window at the owner's position shifted by getMX/getMY; the fixed
        // height fits seven 25-pixel rows starting at y = 5, the last holding Save and Cancel.
        setBounds(cge.getX() + cge.getMX(), cge.getY() + cge.getMY(), 300, 215);

        fc = new JFileChooser(".");

        // container
        JPanel dp = new JPanel();
        dp.setOpaque(false);
        setContentPane(dp);
        // Null layout means every control needs explicit setBounds; y advances by 25 per row, so a
        // new row needs its own y step and a taller frame height above.
        setLayout(null);

        setFont(new Font(null, Font.BOLD, 12));
        setBackground(Color.LIGHT_GRAY);

        setIconImage(cge.getIco());

        // labels-boxes-buttons
        int y = 5;

        // map file name
        JLabel fnl = new JLabel("Map File:");
        add(fnl); 
        fnl.setBounds(5, y, 50, 20);
        fnl.setVisible(true);
        fnl.setToolTipText("map file (background jpg picture), if empty - usual background");

        // Prefilled from Misc so that saving without edits rewrites the current map name
        // unchanged.
        fn = new JTextField(mi.getMapName());
        add(fn);
        fn.setBounds(60, y, 150, 20);
        fn.setVisible(true);
        fn.setToolTipText("map file (background jpg picture), if empty - usual background");

        JButton fB = new JButton("Find");
        add(fB);
        fB.setBounds(215, y, 70, 20);
        fB.setBackground(mi.getCommandColor());
        fB.setVisible(true);
        fB.setToolTipText("find a proper file in ICgraph folder");
        fB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fBClick();
            }});

        y += 25;

        // ring file name
        JLabel rnl = new JLabel("Ring File:");
        add(rnl); 
        rnl.setBounds(5, y, 50, 20);
        rnl.setVisible(true);
        rnl.setToolTipText("ring file (wav or mp3 w/o header), if empty - no ring sound");

        // The ring name comes from the caller rather than Misc; saveConfig writes it as the last
        // of the eleven replaced fields.
        rn = new JTextField(ringName);
        add(rn);
        rn.setBounds(60, y, 150, 20);
        rn.setVisible(true);
        rn.setToolTipText("ring file (wav or mp3 w/o header), if empty - no ring sound");

        JButton rB = new JButton("Find");
        add(rB);
        rB.setBounds(215, y, 70, 20);
        rB.setBackground(mi.getCommandColor());
        rB.setVisible(true);
        rB.setToolTipText("find a proper file in ICgraph folder");
        rB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rBClick();
            }});

        y += 25;

        // form width
        JLabel wfl = new JLabel("Form Width:");
        add(wfl); 
        wfl.setBounds(5, y, 80, 20);
        wfl.setVisible(true);
        wfl.setToolTipText("width of form, if 0 - width of background jpg picture will be used");

        // Width and height are shown as numbers but edited as free text; the accessors at the end
        // expose these two fields to other code.
        wf = new JTextField(""+cge.getFormW());
        add(wf);
        wf.setBounds(90, y, 40, 20);
        wf.setVisible(true);
        wf.setToolTipText("to change automatically - just resize your main form by mouse");

        // form height
        JLabel hfl = new JLabel("Form Height:");
        add(hfl); 
        hfl.setBounds(140, y, 80, 20);
        hfl.setVisible(true);
        hfl.setToolTipText("height of form, if 0 - height of background jpg picture will be used");

        hf = new JTextField(""+cge.getFormH());
        add(hf);
        hf.setBounds(225, y, 40, 20);
        hf.setVisible(true);
        hf.setToolTipText("to change automatically - just resize your main form by mouse");

        y += 25;

        // audio format (type/samplerate)
        JLabel afl = new JLabel("Audio:");
        add(afl); 
        afl.setBounds(5, y, 40, 20);
        afl.setVisible(true);
        afl.setToolTipText("audio format: mono, MPEG/uLaw/aLaw/PCM / sample rate (Hz)");

        // Positions 0 to 11 map one to one to the codes written in saveConfig, for example index 7
        // "uLaw / 8000" becomes "U8000".
        String[] afs = {"MPEG1/48000", "MPEG1/44100", "MPEG1/32000",
                         "MPEG2/24000", "MPEG2/22050", "MPEG2/16000",
                                                 "uLaw /24000", "uLaw / 8000",
                                                 "aLaw /24000", "aLaw / 8000",
                                                 "PCM  /24000", "PCM  / 8000"};
        af = new JComboBox(afs);
        add(af);
        af.setBounds(45, y, 105, 20);
        af.setVisible(true);
        af.setToolTipText("audio format: mono, MPEG/uLaw/aLaw/PCM / sample rate (Hz)");

        // Selects the item whose type letter and sample rate both match the current setting; the
        // float comparisons are exact, so an unlisted rate such as 11025 matches nothing and the
        // combo stays on its first item, which saveConfig would then write as "M48000".
        if(af_t == 'M' && af_c.getRate() == 48000f) af.setSelectedIndex(0);
        if(af_t == 'M' && af_c.getRate() == 44100f) af.setSelectedIndex(1);
        if(af_t == 'M' && af_c.getRate() == 32000f) af.setSelectedIndex(2);
        if(af_t == 'M' && af_c.getRate() == 24000f) af.setSelectedIndex(3);
        if(af_t == 'M' && af_c.getRate() == 22050f) af.setSelectedIndex(4);
        if(af_t == 'M' && af_c.getRate() == 16000f) af.setSelectedIndex(5);
        if(af_t == 'U' && af_c.getRate() == 24000f) af.setSelectedIndex(6);
        if(af_t == 'U' && af_c.getRate() ==  8000f) af.setSelectedIndex(7);
        if(af_t == 'A' && af_c.getRate() == 24000f) af.setSelectedIndex(8);
        if(af_t == 'A' && af_c.getRate() ==  8000f) af.setSelectedIndex(9);
        if(af_t == 'P' && af_c.getRate() == 24000f) af.setSelectedIndex(10);
        if(af_t == 'P' && af_c.getRate() ==  8000f) af.setSelectedIndex(11);

        // default protocol
        JLabel spl = new JLabel("Protocol:");
        add(spl); 
        spl.setBounds(160, y, 80, 20);
        spl.setVisible(true);
        spl.setToolTipText("sending protocol (receiving auto): UDP / RTP");

        String[] sps = {"UDP", "RTP"};
        sp = new JComboBox(sps);
        add(sp);
        sp.setBounds(225, y, 60, 20);
        sp.setVisible(true);
        sp.setToolTipText("sending protocol (receiving auto): UDP / RTP");

        // Any protocol letter other than 'R' selects UDP.
        if(so.getDefaultUDPProtocol() == 'R') sp.setSelectedIndex(1);
        else                                  sp.setSelectedIndex(0);

        y += 25;

        // local voice port
        JLabel vpl = new JLabel("Voice Port:");
        add(vpl); 
        vpl.setBounds(5, y, 80, 20);
        vpl.setVisible(true);
        vpl.setToolTipText("local voice UDP/RTP receiving port (default 3030)");

        // Both ports are read from the Sockets configuration and shown as decimal text.
        vp = new JTextField(""+so.getLclPort());
        add(vp);
        vp.setBounds(90, y, 40, 20);
        vp.setVisible(true);
        vp.setToolTipText("local voice UDP/RTP receiving port (default 3030)");

        // local ring port
        JLabel rpl = new JLabel("Ring Port:");
        add(rpl); 
        rpl.setBounds(140, y, 80, 20);
        rpl.setVisible(true);
        rpl.setToolTipText("local ring port (default 3040 for UDP RING request)");

        rp = new JTextField(""+so.getRingPort());
        add(rp);
        rp.setBounds(225, y, 40, 20);
        rp.setVisible(true);
        rp.setToolTipText("local ring port (default 3040 for UDP RING request)");

        y += 25;

        // discover time out
        JLabel dtl = new JLabel("DISCOVER, s:");
        add(dtl); 
        dtl.setBounds(5, y, 80, 20);
        dtl.setVisible(true);
        dtl.setToolTipText("DISCOVER timeout in seconds (default 60 sec)");

        // The timeout is shown as ICgraph holds it; its sign selects the mode given in the
        // tooltip, and the text is stored as typed.
        dt = new JTextField(""+cge.getDiscoverTo());
        add(dt);
        dt.setBounds(90, y, 40, 20);
        dt.setVisible(true);
        dt.setToolTipText("if 0 - disabled, >0 - sends DISCOVER requests and checks replies, <0 - only checks replies");

        // command port
        JLabel cpl = new JLabel("Cmd Port:");
        add(cpl); 
        cpl.setBounds(140, y, 80, 20);
        cpl.setVisible(true);
        cpl.setToolTipText("remote command port (default 12301 for UDP commands)");

        // The command port is read from Misc, not Sockets, yet it is saved in the same IC line.
        cp = new JTextField(""+mi.getCommandPort());
        add(cp);
        cp.setBounds(225, y, 40, 20);
        cp.setVisible(true);
        cp.setToolTipText("remote command port (default 12301 for UDP commands)");

        y += 25;

        // save button
        JButton sB = new JButton("Save IC config");
        add(sB);
        sB.setBounds(5, y, 130, 20);
        sB.setBackground(mi.getCommandColor());
        sB.setVisible(true);
        sB.setToolTipText("save these IC config parameters (please, restart for activation)");
        // Save stores the line and then closes; Cancel below only closes, so nothing typed is
        // kept.
        sB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               saveConfig();
            }});

        // close button
        JButton cB = new JButton("Cancel this dialog");
        add(cB);
        cB.setBounds(140, y, 145, 20);
        cB.setBackground(mi.getCommandColor());
        cB.setVisible(true);
        cB.setToolTipText("cancel this dialog without saving parameters");
        cB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               quitDialog();
            }});

        // Shown only after every control has been added, so the window appears complete.
        setVisible(true);

    } // --- end of constructor ---

//------------------------------------------------------------------------
// Quit Dialog :)
//------------------------------------------------------------------------
    public void quitDialog() {

        // Disposes the frame first, then clears ICgraph's reference to this dialog and its dialog
        // flag; both Save and Cancel end here.
        dispose();

        cgraph.setIcDialog(null);
        cgraph.setDialogFlag(false);

    } // --- end of quitDialog ---

//------------------------------------------------------------------------
// find map file button click
//------------------------------------------------------------------------
    public void fBClick() {

        // Only the bare file name is kept and the chosen folder is discarded; cancelling the
        // chooser leaves the field as it was.
        if (fc.showOpenDialog(ICDialog.this) == JFileChooser.APPROVE_OPTION) {
            fn.setText(fc.getSelectedFile().getName());
        }

    } // --- end of fBClick ---

//------------------------------------------------------------------------
// find ring file button click
//------------------------------------------------------------------------
    private void rBClick() {

        // Same as fBClick but fills the ring file field from the shared chooser.
        if (fc.showOpenDialog(ICDialog.this) == JFileChooser.APPROVE_OPTION) {
            rn.setText(fc.getSelectedFile().getName());
        }

    } // --- end of rBClick ---

//------------------------------------------------------------------------
    private void saveConfig() {

        // config delimiter
        char tX = misc.getGlobalDelimiter();

        // form width
        String s_wf = wf.getText();

        // form height
        String s_hf = hf.getText();

        // IC string
        String s_ICS = "IC" + tX + fn.getText() + tX + s_wf + tX + s_hf + tX; 

        // audio config
        if(af.getSelectedIndex() == 0) s_ICS += "M48000"  + tX; // MPEG1 48k af
        // For any index 0 to 11 exactly one branch matches; each code is the type letter used by
        // the constructor's checks followed by the rate, e.g. index 4 gives "M22050".
        if(af.getSelectedIndex() == 1) s_ICS += "M44100"  + tX; // MPEG1 44k af
        if(af.getSelectedIndex() == 2) s_ICS += "M32000"  + tX; // MPEG1 32k af
        if(af.getSelectedIndex() == 3) s_ICS += "M24000"  + tX; // MPEG2 24k af
        if(af.getSelectedIndex() == 4) s_ICS += "M22050"  + tX; // MPEG2 22k af
        if(af.getSelectedIndex() == 5) s_ICS += "M16000"  + tX; // MPEG2 16k af
        if(af.getSelectedIndex() == 6) s_ICS += "U24000"  + tX; // uLaw 24k af
        if(af.getSelectedIndex() == 7) s_ICS += "U8000"   + tX; // uLaw 8k af
        if(af.getSelectedIndex() == 8) s_ICS += "A24000"  + tX; // aLaw 24k af
        if(af.getSelectedIndex() == 9) s_ICS += "A8000"   + tX; // aLaw 8k af
        if(af.getSelectedIndex() ==10) s_ICS += "P24000"  + tX; // PCM  24k af
        if(af.getSelectedIndex() ==11) s_ICS += "P8000"   + tX; // PCM  8k af

        // protocol config
        if(sp.getSelectedIndex() == 1) s_ICS += "R" + tX;
        else                           s_ICS += "U" + tX;

        // voice port
        String s_vp = vp.getText();

        // ring port
        String s_rp = rp.getText();

        // discover time out
        String s_dt = dt.getText();

        // command port
        String s_cp = cp.getText();

        // ports and timeout
        s_ICS += s_vp + tX + s_rp + tX + s_dt + tX + s_cp + tX;

        // ring file
        s_ICS += rn.getText() + tX;

        // skip 11 delimiters
        int i = 0;
        // After the loop i sits just past the 11th delimiter of the stored IC line, matching the
        // 11 fields written above (IC, map, width, height, audio, protocol, voice port, ring port,
        // timeout, command port, ring file); with ';' and a stored "IC;...;ring;X;Y", the text
        // from "X" onward is kept.
        for(int j = 0; j < 11; j++)
           i = misc.getIcConfigString().indexOf(tX, i) + 1;

        // Appends the untouched trailing fields, so settings not edited here survive the save.
        s_ICS += misc.getIcConfigString().substring(i);

        // save a new ICS
        cgraph.correctConfig("IC" + tX, s_ICS);

        // Closes only after correctConfig has received the new line keyed by "IC" plus the
        // delimiter.
        quitDialog();

    } // --- end of saveConfig ---

//------------------------------------------------------------------------

    public JTextField getWf() {
        // Returns the live width field that saveConfig reads.
        return wf;
    }

    public void setWf(JTextField wf) {
        // Replaces only the reference; the new field is not added to the frame, yet saveConfig
        // reads whichever field is current.
        this.wf = wf;
    }

    public JTextField getHf() {
        // Returns the live height field that saveConfig reads.
        return hf;
    }

    public void setHf(JTextField hf) {
        // Same as setWf: the swapped field is not shown but is the one saved.
        this.hf = hf;
    }

//------------------------------------------------------------------------

} // --- end of IC dialog ---

// --- end of ICDialog.java ---
