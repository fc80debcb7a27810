/*
 * Creates FreeTTS-backed synthesisers on demand, a new instance per call, and supplies the short
 * and display names that identify this backend.
 */
package net.dalrovia.santa.speech.freetts;

import net.dalrovia.santa.sound.SpeechSynthesiser;
import net.dalrovia.santa.speech.SpeechSynthesiserFactory;

/**
 * A factory for the speech synthesiser based on FreeTTS.
 */
public class FreeTTSSynthesiserFactory implements SpeechSynthesiserFactory {

	@Override
	public SpeechSynthesiser createSynthesiser() {
		return new FTTSSpeechSynthesiser();
	}

	@Override
	public String getAcronym() {
		return "FTTS";
	}

	@Override
	public String getName() {
		return "FreeTTS";
	}

}
