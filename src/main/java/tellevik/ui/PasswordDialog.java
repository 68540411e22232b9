/*
 * Shows a password prompt with a countdown and blocks the calling thread until time runs out,
 * Enter is typed in the field or Ok is clicked, then returns whatever was typed. Counter is both
 * the button's action listener and the field's key listener. The event thread zeroes its count
 * while the caller polls it every 100 ms, which is why count is volatile.
 */
package tellevik.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class PasswordDialog {

	private static class Counter implements ActionListener, KeyListener {
		/**
		 * Remaining time in tenths of a second; 5 seconds gives 50.
		 */
		volatile int count;

		public Counter() {

		}

		public void setSeconds(int seconds) {
			count = seconds * 10;
		}

		public synchronized void actionPerformed(ActionEvent e) {
			count = 0;
		}

		public synchronized boolean tick() {
			// Tests and then decrements, so a zeroed count ends the loop on the next check and
			// leaves count at -1.
			return count-- > 0;
		}

		public int read() {
			return count;
		}

		public synchronized void keyTyped(KeyEvent e) {
			if (e.getKeyChar() == '\n') {
				count = 0;
			}
		}

		public void keyPressed(KeyEvent e) {

		}

		public void keyReleased(KeyEvent e) {
		}
	}

	public static String getPassword(int seconds) {
		JFrame frame = new JFrame("Startup password");
		JTextArea label = new JTextArea("Please type the startup password;\n" + "after entering the password, press Enter or click on Ok.\n" + "You can also wait for the countdown to end.", 3, 30);
		label.setEditable(false);
		label.setFocusable(false);
		JLabel timeoutLabel = new JLabel();
		JPanel p = new JPanel(new GridLayout(2, 1, 5, 5));
		JPasswordField pw = new JPasswordField();
		JButton ok = new JButton("Ok");
		Counter counter = new Counter();

		p.add(label);
		p.add(timeoutLabel);
		p.setBorder(new TitledBorder("Countdown"));

		ok.addActionListener(counter);
		pw.addKeyListener(counter);
		frame.add(p, BorderLayout.NORTH);
		frame.add(pw);
		frame.add(ok, BorderLayout.SOUTH);
		frame.pack();

		counter.setSeconds(seconds);

		timeoutLabel.setText(getTimeoutString(counter));

		frame.setVisible(true);
		frame.validate();
		frame.repaint();

		// counts down in steps of 100 ms until timeout, Enter or Ok
		while (counter.tick()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			timeoutLabel.setText(getTimeoutString(counter));
		}

		frame.setVisible(false);
		frame.dispose();
		// Returned on timeout as well, and empty if nothing was typed.
		return new String(pw.getPassword());
	}

	private static String getTimeoutString(Counter counter) {
		// Integer division rounds down before one is added: count 50 shows 6 seconds, 25 shows 3
		// and 0 shows 1.
		return "(" + ((counter.read() / 10 + 1)) + " seconds remaining)";
	}

	/**
	 * Runs the prompt twice with 5 seconds each and prints what was entered.
	 */
	public static void main(String[] args) {
		new PasswordDialog();
		String k = PasswordDialog.getPassword(5);
		System.out.println("PasswordDialog.main() " + k);
		k = PasswordDialog.getPassword(5);
		System.out.println("PasswordDialog.main() " + k);
	}
}
