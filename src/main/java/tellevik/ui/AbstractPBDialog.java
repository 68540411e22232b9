/*
 * Adds labelled X, Y, width and height fields for the Point in sT to this frame and applies edits
 * to the test element of cgraph. init places two rows of fields starting at y and moves y down 50
 * pixels for whatever comes next. Pressing Enter in any of the four fields calls testChange, which
 * copies the name and all four bounds to the test element and repaints it.
 */
package tellevik.ui;

import tellevik.ICgraph;
import tellevik.Point;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AbstractPBDialog extends JFrame {
	public ICgraph cgraph;
	protected JTextField nm, xf, yf, wf, hf;
	protected Point sT = null;
    protected int y;

	/**
	 * sT must be set before this call, because the fields start with sT.getBounds()[0] to [3].
	 */
	protected void init() {
        JLabel xfl = new JLabel("X pos:");
        this.add(xfl);
        xfl.setBounds(5, y, 80, 20);
        xfl.setVisible(true);
        xfl.setToolTipText("X position of element");
        // Enter in a JTextField fires its ActionListener, so each field applies all bounds at
        // once.
        xf = new JTextField("" + sT.getBounds()[0]);
        this.add(xf);
        xf.setBounds(90, y, 40, 20);
        xf.setVisible(true);
        xf.setToolTipText("to change automatically - just move your test element by mouse");
        xf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testChange();
            }
        });
        JLabel yfl = new JLabel("Y pos:");
        this.add(yfl);
        yfl.setBounds(140, y, 80, 20);
        yfl.setVisible(true);
        yfl.setToolTipText("Y position of element");
        yf = new JTextField("" + sT.getBounds()[1]);
        this.add(yf);
        yf.setBounds(225, y, 40, 20);
        yf.setVisible(true);
        yf.setToolTipText("to change automatically - just move your test element by mouse");
        yf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testChange();
            }
        });
        // Rows are 25 pixels apart: X and Y on the first, width and height on the second.
        y += 25;
        JLabel wfl = new JLabel("Width:");
        this.add(wfl);
        wfl.setBounds(5, y, 80, 20);
        wfl.setVisible(true);
        wfl.setToolTipText("width of element");
        wf = new JTextField("" + sT.getBounds()[2]);
        this.add(wf);
        wf.setBounds(90, y, 40, 20);
        wf.setVisible(true);
        wf.setToolTipText("to change automatically - just resize your test element by mouse");
        wf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testChange();
            }
        });
        JLabel hfl = new JLabel("Height:");
        this.add(hfl);
        hfl.setBounds(140, y, 80, 20);
        hfl.setVisible(true);
        hfl.setToolTipText("height of element");
        hf = new JTextField("" + sT.getBounds()[3]);
        this.add(hf);
        hf.setBounds(225, y, 40, 20);
        hf.setVisible(true);
        hf.setToolTipText("to change automatically - just resize your test element by mouse");
        hf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testChange();
            }
        });
        y += 25;
	}

	/**
	 * Reads nm, which init does not create, so nm must be assigned first; non-numeric bounds throw
	 * NumberFormatException after the title has already changed.
	 */
	public void testChange() {
		cgraph.getTest().setTitle(nm.getText());
	    // Fields are trimmed, so " 120 " parses as 120.
	    cgraph.getTest().setBounds(Integer.parseInt(xf.getText().trim()),
		    		Integer.parseInt(yf.getText().trim()),
		    		Integer.parseInt(wf.getText().trim()),
		    		Integer.parseInt(hf.getText().trim()));
	    cgraph.getTest().repaint();
	}

}
