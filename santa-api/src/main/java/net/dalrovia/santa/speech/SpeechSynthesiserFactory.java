/*
 * Creates speech synthesisers and reports an acronym and a name alongside.
 */
package net.dalrovia.santa.speech;

import net.dalrovia.santa.sound.SpeechSynthesiser;

public interface SpeechSynthesiserFactory {

	SpeechSynthesiser createSynthesiser();
	
	String getAcronym();
	
	String getName();
}
