/*
 * Asks for space-separated tags for a sound bite in an application-modal dialog. Upload accepts
 * the entry only if it holds letters and spaces alone and yields at least two distinct tags of
 * four or more letters; otherwise a message is shown and the dialog stays open. Either button
 * hides the dialog, so the caller's setVisible(true) returns, and the caller then reads getResult
 * and, for UPLOAD, getTags.
 */
package net.dalrovia.santa.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SoundBiteTagsDialog extends JDialog {
	private static final int CANCEL = 0;
	static final int UPLOAD = 1;
	/**
	 * Starts at 0, which equals CANCEL, so closing the window without a button reads as a cancel.
	 */
	private int m_result;
	private String[] m_tags;
	public SoundBiteTagsDialog(String biteName, Window owner) {
		super(owner, "Enter tags for "+biteName, Dialog.ModalityType.APPLICATION_MODAL);
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(300,200));
		setLocationRelativeTo(owner);
		
		JPanel controlsPanel = new JPanel(new FlowLayout());
		controlsPanel.add(new JLabel("Please enter as many simple words that"));
		controlsPanel.add(new JLabel("categorise this sound bite as possible."));
		
		final JTextField tagsTextField = new JTextField(20);
		controlsPanel.add(tagsTextField);
		
		add(controlsPanel, BorderLayout.CENTER);
		JButton upload = new JButton("Upload");
		upload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String tags = tagsTextField.getText();
				
				if (!isAllLetters(tags))
					JOptionPane.showMessageDialog(SoundBiteTagsDialog.this, "Please only enter space delimited simple words.");
				else {
					// This is set before the count check, so after a rejected attempt and then
					// Cancel, getTags still returns that attempt's tags; check getResult first.
					m_tags = getTags(tags);
					if (countGoodTags(m_tags) < 2) {
						JOptionPane.showMessageDialog(SoundBiteTagsDialog.this, "Please enter at least two 4-letter tags.");
					}
					else {
						setComplete(UPLOAD);
					}
				}
			}
		});
		
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setComplete(CANCEL);
			}
		});
		
		JPanel uploadPanel = new JPanel(new FlowLayout());
		uploadPanel.add(upload);
		uploadPanel.add(cancel);
		
		add(uploadPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}
	protected static String[] getTags(String tags) {
		// Splits on runs of spaces and removes duplicates, losing the typed order: "snow bell
		// snow" gives snow and bell. A leading space adds an empty tag, which is never counted as
		// good.
		String[] split = tags.split(" +");
		
		List<String> list = Arrays.asList(split);
		
		Set<String> set = new HashSet<String>(list);
		return set.toArray(new String[0]);
	}
	
	private static boolean isAllLetters(String tags) {
		for (int i=0;i<tags.length();i++) if (tags.charAt(i) != ' ' && !Character.isLetter(tags.charAt(i))) return false;
		
		return true;
	}
	
	private static int countGoodTags(String[] tags) {
		int count = 0;
		for (int i=0;i<tags.length;i++)
		{
			// Only tags longer than three characters count; "a bb snow" counts 1 and is rejected.
			if (tags[i].length() > 3)
				count ++;
		}
		
		return count;
	}
	
	protected void setComplete(int result) {
		m_result = result;
		setVisible(false);
	}
	public int getResult() {
		return m_result;
		
	}
	public String[] getTags() {
		return m_tags;
	}
}
