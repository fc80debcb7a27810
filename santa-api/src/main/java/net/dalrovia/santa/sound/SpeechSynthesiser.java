/*
 * Speaks text in a given voice and lists the voices it offers.
 */
package net.dalrovia.santa.sound;

import java.util.List;

public interface SpeechSynthesiser {
	
	void speak(String text, SantaVoice voice);
	
	List<SantaVoice> getVoices();
}
