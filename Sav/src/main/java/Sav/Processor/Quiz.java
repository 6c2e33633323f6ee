/*
 * Modal AWT dialog that shows text split into lines on newline and carriage return, at most 20,
 * above a prompt and a ten-column field. Pressing Enter in the field hides the dialog and parses
 * the entry into regNumber.
 */
package Sav.Processor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

class Quiz extends Dialog {

	int regNumber;
	String title, text, prompt;
	TextField entry=new TextField(10);

	Quiz(String title, String text, String prompt) {
		super(new Frame(), title, true);

		StringTokenizer si=new StringTokenizer(text, "\n\r");
		int number=si.countTokens();
		if(number>20) number=20;

		setLayout(new BorderLayout());

		Panel panel=new Panel();
		panel.setLayout(new GridLayout(number, 1));
		for(int i=0; i<number; i++)
			panel.add(new Label(si.nextToken(), Label.CENTER));
		add(panel, BorderLayout.CENTER);

		panel=new Panel();
		panel.add(new Label(prompt, Label.RIGHT));
		panel.add(entry);
		add(panel, BorderLayout.SOUTH);

		EntryListener aListener=new EntryListener();
		entry.addActionListener(aListener);

		// Thirty pixels per line plus 60, centred in a 480-pixel height; three lines give height
		// 150 at y 165.
		int height=number*30+60;
		setBounds(150, (480-height)/2, 300, height);
	}

	class EntryListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			setVisible(false);

			try {
				// Non-numeric input leaves regNumber at its previous value, zero at first.
				regNumber=Integer.parseInt(entry.getText());
			} catch(NumberFormatException o) {}
		}
	}

}
