/*
 * Modal editor for a socket set, a string of IP/DNS and port pairs in which each field ends with
 * the delimiter. Types 'D' and 'G' build a set: the IP box also offers point names from pars, Add
 * appends a pair and Delete Socket removes the selected one. Other types, such as 'I' and 'M',
 * hold one socket that Add replaces. refill re-splits socketSpec into the list after every change,
 * and OK copies socketSpec into the sockets field of cgraph's open MB and PB dialogs before
 * closing.
 */
package tellevik.ui;

import tellevik.ICgraph;
import tellevik.Parameters;

import java.awt.Color;
import java.awt.Font;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SCKDialog extends JDialog {
	public ICgraph cgraph;

	private static final long serialVersionUID = 14L;
	private JComboBox ipBox;
	private JTextField portField;
	private List socketList = null;
	/**
	 * The set being edited, seeded from the caller's field; refill rebuilds the list from it.
	 */
	private String socketSpec = "";
	private char dialogType = 0;
	private char delim;

	public SCKDialog(ICgraph cgr, String sockets, char type, Parameters pars, Color color, char delim) {
		super();
		cgraph = cgr;
		this.delim = delim;
		this.socketSpec = sockets;
		this.dialogType = type;
		this.setTitle("Socket(" + dialogType + ")dialog");
		this.setBounds(cgraph.getX() + cgraph.getMX(), cgraph.getY() + cgraph.getMY(), 300, 215);
		// Modal, so setVisible at the end of the constructor blocks until the dialog is closed.
		this.setModal(true);

		JPanel tsp = new JPanel();
		tsp.setOpaque(false);
		this.setContentPane(tsp);

		setLayout(null);
		setFont(new Font(null, Font.BOLD, 12));
		setBackground(Color.LIGHT_GRAY);
		setIconImage(cgraph.getIco());

		JLabel lT = new JLabel("IP/DNS:");
		add(lT);
		lT.setBounds(5, 5, 50, 20);
		lT.setVisible(true);
		if (dialogType == 'D') {
			lT.setToolTipText("fixed IP or DNS name or point alias for new Socket");
		}
		if (dialogType == 'I') {
			lT.setToolTipText("fixed/dynamic IP or DNS name for new Socket");
		}
		if (dialogType == 'G') {
			lT.setToolTipText("fixed IP or DNS name or alias of another point for new Socket");
		}
		if (dialogType == 'M') {
			lT.setToolTipText("fixed IP or DNS name for new Socket");
		}

		String[] items;
		if ((dialogType == 'D') || (dialogType == 'G')) {
			// Index 0 is an empty entry, so with n points the box holds n + 1 names.
			items = new String[pars.getPointSize() + 1];
			items[0] = "";
			for (int i = 0; i < pars.getPointSize(); i++) {
				items[i + 1] = pars.getPointsParam(i).getName();
			}
		} else {
			items = new String[1];
			items[0] = "";
		}

		ipBox = new JComboBox<String>(items);
		add(ipBox);
		ipBox.setEditable(true);
		ipBox.setBounds(60, 5, 225, 20);
		ipBox.setVisible(true);
		if (dialogType == 'D') {
			ipBox.setToolTipText("type a new fixed IP or DNS name or select point alias to add into group");
		}
		if (dialogType == 'I') {
			ipBox.setToolTipText("type a new fixed IP or DNS name or leave empty for dynamic IP");
		}
		if (dialogType == 'G') {
			ipBox.setToolTipText("type a new fixed IP or DNS name or select an alias of another point to add into group");
		}
		if (dialogType == 'M') {
			ipBox.setToolTipText("type a new fixed IP or DNS name for new Socket");
		}

		String s = "Voice Port:";
		if (dialogType == 'D') {
			s = "Command Port:";
		}

		JLabel lF = new JLabel(s);
		add(lF);
		lF.setBounds(5, 30, 100, 20);
		lF.setVisible(true);
		if (dialogType == 'D') {
			lF.setToolTipText("remote command port (usually 12301 for UDP commands)");
		} else {
			lF.setToolTipText("remote voice port (usually 3030 for UDP/RTP stream)");
		}

		portField = new JTextField("");
		add(portField);
		portField.setBounds(110, 30, 40, 20);
		portField.setVisible(true);
		if (dialogType == 'D') {
			portField.setToolTipText("remote command port, if empty - general command port (usually 12301) will be used");
		} else {
			portField.setToolTipText("remote voice port, if empty - alias port or general voice port (usually 3030) will be used");
		}

		s = "Add Socket";
		if ((dialogType == 'I') || (dialogType == 'M')) {
			s = "Edit Socket";
		}

		JButton eB = new JButton(s);
		add(eB);
		eB.setBounds(155, 30, 130, 20);
		eB.setBackground(color);
		eB.setVisible(true);
		if ((dialogType == 'I') || (dialogType == 'M')) {
			eB.setToolTipText("exchange existing Socket by this Socket (IP/DNS" + delim + "Port" + delim + ")");
		} else {
			eB.setToolTipText("add this Socket (IP/DNS" + delim + "Port" + delim + ") to set");
		}
		eB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				aBClick();
			}
		});

		// 100 visible rows, single selection.
		socketList = new List(100, false);
		add(socketList);
		socketList.setBounds(5, 55, 280, 90);
		socketList.setVisible(true);

		refill();

		JButton okB = new JButton("OK");
		add(okB);
		okB.setBounds(5, 155, 60, 20);
		okB.setBackground(color);
		okB.setVisible(true);
		okB.setToolTipText("accept these parameters (please, restart for activation)");
		okB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				oBClick();
			}
		});

		JButton cancelButton = new JButton("Cancel");
		add(cancelButton);
		cancelButton.setBounds(70, 155, 80, 20);
		cancelButton.setBackground(color);
		cancelButton.setVisible(true);
		cancelButton.setToolTipText("cancel this dialog without accepting parameters");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				quitDialog();
			}
		});

		// Only set-building types get a delete button, since the other types keep one socket that
		// Add overwrites.
		if ((dialogType == 'D') || (dialogType == 'G')) {
			JButton sB = new JButton("Delete Socket");
			add(sB);
			sB.setBounds(155, 155, 130, 20);
			sB.setBackground(color);
			sB.setVisible(true);
			sB.setToolTipText("delete a selected Socket (IP/DNS" + delim + "Port" + delim + ") from set above");
			sB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					dBClick();
				}
			});
		}

		this.setVisible(true);
	}

	public void quitDialog() {
		this.dispose();
		this.cgraph.setSckDialog(null);
	}

	private void aBClick() {
		if ((dialogType == 'D') || (dialogType == 'G')) {
			// Appends one pair: with ';', "h2" and "3030" turn "h1;3030;" into "h1;3030;h2;3030;".
			// An empty port still adds its delimiter, giving "h2;;".
			socketSpec = socketSpec + (String) ipBox.getSelectedItem() + delim + portField.getText() + delim;
		} else {
			socketSpec = (String) ipBox.getSelectedItem() + delim + portField.getText() + delim;
		}
		refill();
	}

	private void dBClick() {
		String selected = socketList.getSelectedItem();
		// With nothing selected or an empty set, nothing is removed and the list is just redrawn.
		if (socketSpec.length() > 0 && selected != null) {
			socketList.remove(socketList.getSelectedIndex());
			// Each list item keeps its trailing delimiters, so joining the remaining items with no
			// separator restores the set format.
			socketSpec = String.join("", socketList.getItems());
		}
		refill();
	}

	private void oBClick() {
		if (cgraph.getMbDialog() != null) {
			// Either dialog may be absent; when both are open, both receive the same text.
			cgraph.getMbDialog().getDr().setText(socketSpec);
		}
		if (cgraph.getPbDialog() != null) {
			cgraph.getPbDialog().getDr().setText(socketSpec);
		}

		quitDialog();
	}

	// Fills the list with the sockets (two delimited fields each) of the current set
	private void refill() {
		int k0 = 0;
		int k2 = 0;
		socketList.removeAll();
		// k2 is the index just past the second delimiter from k0. When no such pair remains,
		// indexOf gives -1 and k2 falls to or below k0, which ends the loop. Example:
		// "h1;3030;h2;;" yields "h1;3030;" and "h2;;", and trailing text without two delimiters is
		// dropped.
		while ((k0 < socketSpec.length()) && ((k2 = socketSpec.indexOf(delim, socketSpec.indexOf(delim, k0) + 1) + 1) > k0)) {
			socketList.add(socketSpec.substring(k0, k2));
			k0 = k2;
		}
	}

}// SCKDialog
