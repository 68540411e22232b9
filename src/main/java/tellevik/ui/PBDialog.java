/*
 * Config window for one element that edits its name, transparency, socket set and comment and
 * writes them back through cgraph.correctConfig. The constructor splits the socket section and any
 * following ring-file field out of the element's config string, then stacks rows top to bottom,
 * advancing y by 25 per row. Save rebuilds a full config line and Delete passes an empty one.
 * Both, like Cancel, end in quitDialog, which clears cgraph's dialog reference and flag. Edit
 * opens SCKDialog, which writes the edited set back into socketsField through getDr.
 */
package tellevik.ui;

import tellevik.ICgraph;
import tellevik.Logger;
import tellevik.Misc;
import tellevik.Point;
import tellevik.Records;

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

public class PBDialog extends AbstractPBDialog {
	private static final long serialVersionUID = 14L;

	private JTextField socketsField;
	private JTextField commentField;
	private JCheckBox transparentBox;
	private JFileChooser fileChooser;

	private String elementKey = "";
	/**
	 * Name as it was when the dialog opened; the lookup prefix keeps using it even after nm is
	 * edited.
	 */
	private String elementName = "";
	private char dialogType = 0;
	/**
	 * "~" for a point that is not visible, replaced by "*" for type 'M'; it is kept in both the
	 * lookup prefix and the saved line.
	 */
	private String marker = "";
	/**
	 * Field that follows the sockets, including its trailing delimiter, or empty when no delimiter
	 * follows them; Save appends it unchanged.
	 */
	private String optionalRingFile = "";
	private char delim;
	private Color color;

	public PBDialog(Logger log, Misc msc, Records rc, ICgraph cgr, String key, Point point, char type) {
		super();
		this.delim = msc.getGlobalDelimiter();
		this.color = msc.getCommandColor();
		this.cgraph = cgr;

		this.y = 5;
		this.elementKey = key;
		if (point != null) {
			this.sT = point;
		} else {
			// Default point: empty name, 0 and 0 in the fields later saved as x and y, 60 and 30
			// in those saved as width and height, and empty fields after those.
			this.sT = new Point(log, rc, this.cgraph.pars, elementKey + this.delim + this.delim + "0" + this.delim + "0" + this.delim + "60" + this.delim + "30" + this.delim + this.delim + this.delim,
					this.cgraph.pars.getPointSize(), rc.getRingName(), this.delim, this.cgraph.getSockets().getLclPort());
		}
		this.elementName = sT.getName();
		this.dialogType = type;
		setTitle(this.elementKey + "(" + this.dialogType + ") config dialog");
		this.fileChooser = new JFileChooser(".");

		if (!sT.isVisible()) {
			marker = marker + "~";
		}
		if (this.dialogType == 'M') {
			marker = "*";
		}
		JPanel tsp = new JPanel();
		tsp.setOpaque(false);
		setContentPane(tsp);

		setLayout(null);
		setFont(new Font(null, Font.BOLD, 12));
		setBackground(Color.LIGHT_GRAY);
		this.setIconImage(this.cgraph.getIco());

		JLabel lN = new JLabel("Name:");
		add(lN);
		lN.setBounds(5, y, 80, 20);
		lN.setVisible(true);
		lN.setToolTipText("name of element");

		nm = new JTextField(sT.getName());
		add(nm);
		nm.setBounds(90, y, 175, 20);
		nm.setVisible(true);
		nm.setToolTipText("name of element");

		transparentBox = new JCheckBox();
		add(transparentBox);
		transparentBox.setBounds(265, y, 20, 20);
		transparentBox.setBackground(Color.LIGHT_GRAY);
		transparentBox.setVisible(true);
		transparentBox.setToolTipText("set transparent for passive state");
		if (sT.isTransparent()) {
			transparentBox.setSelected(true);
		}

		y = y + 25;

		init();

		JLabel lF = new JLabel("Sockets:");
		add(lF);
		lF.setBounds(5, y, 50, 20);
		lF.setVisible(true);
		lF.setToolTipText("set of Sockets (IP" + this.delim + "Port" + this.delim + ") for sending direct text command in UDP message");

		// sockets start after the sixth delimiter and take two fields per item
		int i0 = 0;
		// Example with delimiter ';', one item and config "P1;Lamp;0;0;60;30;h;3030;r;": i0 lands
		// on "h" and i1 on "r", so dr is "h;3030;" and optionalRingFile is "r;". A missing
		// delimiter makes indexOf return -1, so the position restarts at 0.
		for (int i = 0; i < 6; i++) {
			i0 = sT.getConfigString().indexOf(this.delim, i0) + 1;
		}

		int i1 = i0;
		for (int i = 0; i < sT.getItems() * 2; i++) {
			i1 = sT.getConfigString().indexOf(this.delim, i1) + 1;
		}

		int nextRing = sT.getConfigString().indexOf(this.delim, i1) + 1;
		if (nextRing > 0) {
			optionalRingFile = sT.getConfigString().substring(i1, nextRing);
		}
		String dr = sT.getConfigString().substring(i0, i1);
		socketsField = new JTextField(dr);
		add(socketsField);
		socketsField.setBounds(60, y, 150, 20);
		socketsField.setVisible(true);
		socketsField.setToolTipText("set of Sockets (IP" + this.delim + "Port" + this.delim + ") for sending direct text command in UDP message");

		JButton eB = new JButton("Edit");
		add(eB);
		eB.setBounds(215, y, 70, 20);
		eB.setBackground(this.color);
		eB.setVisible(true);
		eB.setToolTipText("add a new Socket (IP" + this.delim + "Port" + this.delim + ") in this set or delete an old one");
		eB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				eBClick();
			}
		});

		y = y + 25;

		JLabel lT = new JLabel("Comment:");
		add(lT);
		lT.setBounds(5, y, 80, 20);
		lT.setVisible(true);
		lT.setToolTipText("popup comment");

		commentField = new JTextField(sT.getComment());
		add(commentField);
		commentField.setBounds(90, y, 195, 20);
		commentField.setVisible(true);
		commentField.setToolTipText("popup comment");

		y = y + 25;
		JButton okB = new JButton("Save");
		add(okB);
		okB.setBounds(5, y, 70, 20);
		okB.setBackground(this.color);
		okB.setVisible(true);
		okB.setToolTipText("save these config parameters (please, restart for activation)");
		okB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				saveConfig();
			}
		});

		JButton nokB = new JButton("Delete");
		add(nokB);
		nokB.setBounds(80, y, 70, 20);
		nokB.setBackground(this.color);
		nokB.setVisible(true);
		nokB.setToolTipText("delete/hide this element (please, restart for activation)");
		nokB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Hands correctConfig an empty replacement for the entry matched by key, marker
				// and old name.
				cgraph.correctConfig(elementKey + delim + marker + elementName + delim, "");
				quitDialog();
			}
		});

		JButton cnlB = new JButton("Cancel dialog");
		add(cnlB);
		cnlB.setBounds(155, y, 130, 20);
		cnlB.setBackground(this.color);
		cnlB.setVisible(true);
		cnlB.setToolTipText("cancel this dialog without saving parameters");
		cnlB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				quitDialog();
			}
		});
		y = y + 60;
		// Height is the final y, so all rows fit; the corner is cgraph's position offset by getMX
		// and getMY.
		setBounds(cgraph.getX() + this.cgraph.getMX(), cgraph.getY() + this.cgraph.getMY(), 300, y);

		setVisible(true);
	}

	public void quitDialog() {
		this.cgraph.getTest().setBounds(0, 0, 0, 0);
		dispose();
		this.cgraph.setPbDialog(null);
		this.cgraph.setDialogFlag(false);
	}

	public void rBClick() {
		String sn = "";
		int rVal = this.fileChooser.showOpenDialog(PBDialog.this);
		if (rVal == JFileChooser.APPROVE_OPTION) {
			sn = this.fileChooser.getSelectedFile().getPath();
			int x = sn.lastIndexOf(this.delim);
			if (x >= 0)
				sn = sn.substring(x + 1);
			sn = sn.replace('\\', '/');
		}
	}

	private void eBClick() {
		// Seeds the socket editor with the current field text and passes on the dialog type, which
		// decides whether it builds a set or holds one socket.
		this.cgraph.setSckDialog(new SCKDialog(cgraph, socketsField.getText(), dialogType, this.cgraph.pars, color, delim));
		this.cgraph.getSckDialog().addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				cgraph.getSckDialog().quitDialog();
			}
		});
	}

	private void saveConfig() {
		String transp = "";
		// A ticked box prefixes "0" to the width text, so a width of 60 is saved as "060".
		if (transparentBox.isSelected()) {
			transp = "0";
		}

		// Field order matches the one parsed in the constructor; no delimiter is added after the
		// sockets text, which in that format already ends with one.
		String line = elementKey + this.delim + marker + nm.getText() + this.delim + xf.getText() + this.delim + yf.getText() + this.delim + transp + wf.getText().trim() + this.delim + hf.getText() + this.delim + socketsField.getText()
				+ optionalRingFile + " #" + commentField.getText();
		// The lookup prefix uses the old elementName while the new line carries the edited name,
		// so the lookup does not depend on the edit.
		this.cgraph.correctConfig(elementKey + this.delim + marker + elementName + this.delim, line);

		quitDialog();
	}

	public JTextField getNm() {
		return nm;
	}

	public void setNm(JTextField nm) {
		this.nm = nm;
	}

	public JTextField getXf() {
		return xf;
	}

	public void setXf(JTextField xf) {
		this.xf = xf;
	}

	public JTextField getYf() {
		return yf;
	}

	public void setYf(JTextField yf) {
		this.yf = yf;
	}

	public JTextField getWf() {
		return wf;
	}

	public void setWf(JTextField wf) {
		this.wf = wf;
	}

	public JTextField getHf() {
		return hf;
	}

	public void setHf(JTextField hf) {
		this.hf = hf;
	}

	/**
	 * Named getDr for SCKDialog, which sets this field's text on OK.
	 */
	public JTextField getDr() {
		return socketsField;
	}

	public void setDr(JTextField dr) {
		this.socketsField = dr;
	}

}// PBDialog
