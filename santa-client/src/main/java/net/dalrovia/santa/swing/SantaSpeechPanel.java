/*
 * Shows a text area with a voice picker above and a Talk button below. Pressing Talk sends the
 * highlighted text, or all the text when nothing is highlighted, to the sound service together
 * with the chosen voice's id. The voice list is read from the service once, in the constructor.
 */
package net.dalrovia.santa.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;

import net.dalrovia.santa.sound.SantaSoundService;
import net.dalrovia.santa.sound.SantaVoice;

import org.apache.log4j.Logger;

public class SantaSpeechPanel extends JPanel implements ActionListener {
	private final static Logger log = Logger.getLogger(SantaSpeechPanel.class);
	private final SantaSoundService m_santaSoundService;
	private JButton m_talkButton;
	private JTextArea m_text;
	private JComboBox m_voiceChoice;
	
	/**
	 * Draws each combo entry as a label with the voice's name; it is opaque so that the background
	 * colours set below are painted.
	 */
	private static class VoiceComboRenderer extends JLabel implements ListCellRenderer {
		public VoiceComboRenderer() {
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Non-voice items fall back to toString; no item shows as blank.
			if (value instanceof SantaVoice) {
				SantaVoice voice = (SantaVoice)value;
				setText(voice.getName());
			}
			else
				setText(value == null ? "" : value.toString());
			
	         JList.DropLocation dropLocation = list.getDropLocation();
	         Color background;
	         Color foreground;
	         // A pending drop onto this row outranks selection: the drop target is white on blue,
	         // a selected row white on red, and any other row black on white.
	         if (dropLocation != null
	                 && !dropLocation.isInsert()
	                 && dropLocation.getIndex() == index) {
	             background = Color.BLUE;
	             foreground = Color.WHITE;
	         } else if (isSelected) {
	             background = Color.RED;
	             foreground = Color.WHITE;
	         } else {
	             background = Color.WHITE;
	             foreground = Color.BLACK;
	         }
	         setBackground(background);
	         setForeground(foreground);
			return this;
		}
	}

	public SantaSpeechPanel(SantaSoundService santaSoundService) {
		this.m_santaSoundService = santaSoundService;

		setLayout(new BorderLayout());
		// The combo is built from this list, so it does not follow later changes to the service's
		// voices.
		List<SantaVoice> voices = m_santaSoundService.getVoices();
		
		this.m_text = new JTextArea(); 
		this.m_text.setWrapStyleWord(true);
		this.m_text.setLineWrap(true);
		this.m_text.setSelectionColor(Color.LIGHT_GRAY);
		
		
		add(m_text, BorderLayout.CENTER);
		System.out.println(voices.getClass()+":"+voices);
		for (int i=0;i<voices.size();i++) {
			Object santaVoice = voices.get(i);
			System.out.println(santaVoice.getClass()+":"+santaVoice);
		}
		// The combo holds only the SantaVoice items from the service, which the cast in
		// actionPerformed depends on; with none, the default voice speaks.
		m_voiceChoice = new JComboBox(voices.toArray(new SantaVoice[0]));
		m_voiceChoice.setFont(Font.decode("Arial-10"));
		add(m_voiceChoice, BorderLayout.NORTH);
		// Choosing a voice also fires actionPerformed, but that method acts only on the Talk
		// button.
		this.m_voiceChoice.addActionListener(this);
		this.m_voiceChoice.setRenderer(new VoiceComboRenderer());
		
		this.m_talkButton = new JButton("Talk");
		add(m_talkButton, BorderLayout.SOUTH);
		this.m_talkButton.addActionListener(this);
		
		setBorder(BorderFactory.createTitledBorder("Voice controls:"));
	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(200, 200);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_talkButton) {
			// getSelectedText is null when nothing is highlighted, so the whole text is the
			// fallback; with "Ho ho ho" typed and "ho ho" highlighted, only "ho ho" is spoken.
			String text = m_text.getSelectedText();
			if (text == null) text = m_text.getText();
			if (text != null && text.length() > 0) {
				log.debug("Say '"+text+"' using "+m_voiceChoice.getSelectedItem());
				SantaVoice voice = (SantaVoice)m_voiceChoice.getSelectedItem();
				// With no voice selected, a null id is passed instead of dereferencing the voice.
				m_santaSoundService.speak(text, false, voice == null ? null : voice.getId());
			}
			
			// Focus returns to the text area even when nothing was spoken.
			m_text.grabFocus();
		}
	}
}
