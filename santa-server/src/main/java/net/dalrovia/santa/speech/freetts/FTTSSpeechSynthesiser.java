/*
 * Speaks text through one fixed FreeTTS voice and reports a single selectable voice entry. The
 * voice passed to speak is not consulted, so every call uses the same voice.
 */
package net.dalrovia.santa.speech.freetts;

import com.sun.speech.freetts.Voice;
import com.sun.speech.freetts.VoiceManager;

import java.util.ArrayList;
import java.util.List;

import net.dalrovia.santa.sound.SantaVoice;
import net.dalrovia.santa.sound.SpeechSynthesiser;

import org.apache.log4j.Logger;

/**
 * A very simple speech synthesis using FreeTTS.
 */
public class FTTSSpeechSynthesiser implements SpeechSynthesiser {

	private final static Logger log = Logger
			.getLogger(FTTSSpeechSynthesiser.class);

	private static final String VOICE_NAME = "kevin16";

	@Override
	public void speak(final String text, final SantaVoice voice) {

		final VoiceManager voiceManager = VoiceManager.getInstance();
		// The voice is looked up on every call rather than cached. A missing name yields null,
		// which the check below handles by logging and returning without speaking.
		final Voice helloVoice = voiceManager.getVoice(VOICE_NAME);

		if (helloVoice == null) {
			log.error("Cannot find a voice named " + VOICE_NAME + ".");
			return;
		}

		// The voice is allocated before speaking and deallocated afterwards, so its resources are
		// held only for this one utterance.
		helloVoice.allocate();
		helloVoice.speak(text);
		helloVoice.deallocate();
	}

	@Override
	public List<SantaVoice> getVoices() {

		final SantaVoice santaVoice = new SantaVoice() {

			@Override
			public String getName() {
				return "FreeTTS";
			}

			public String getDescription() {
				return "A speech synthesizer written entirely in Java";
			}

		};

		final ArrayList<SantaVoice> voices = new ArrayList<SantaVoice>();
		voices.add(santaVoice);
		return voices;
	}

}
