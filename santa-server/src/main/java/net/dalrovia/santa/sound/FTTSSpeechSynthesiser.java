/*
 * Speaks text with the FreeTTS voice named by VOICE_NAME, allocating it for each call and freeing
 * it after speaking; it reports a single fixed voice entry.
 */
package net.dalrovia.santa.sound;

import com.sun.speech.freetts.Voice;
import com.sun.speech.freetts.VoiceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
  * Wrapper around FreeTTS
  * */
public class FTTSSpeechSynthesiser implements SpeechSynthesiser {
	private final static Logger log =Logger.getLogger(FTTSSpeechSynthesiser.class);
	
	private static final String VOICE_NAME = "kevin16";

    /**
     * The voice argument is not used; every call looks up the same named voice.
     */
    public void speak(String text, SantaVoice voice) {
		// The VoiceManager manages all the voices for FreeTTS.
	    VoiceManager voiceManager = VoiceManager.getInstance();
	    Voice helloVoice = voiceManager.getVoice(VOICE_NAME);


	    // Without that voice nothing is spoken; the error is logged and the call returns.
	    if (helloVoice == null) {
	      log.error("Cannot find a voice named " + VOICE_NAME + ".");
	      return;
	    }
		   
       // Allocates the resources for the voice.
	    helloVoice.allocate();

       // Synthesize some speech.
       helloVoice.speak(text);

       // Clean up and leave.
       helloVoice.deallocate();
	}

    /**
     * Builds a new one-element list on each call, so any id set on the returned voice belongs to
     * that new object only.
     */
    public List<SantaVoice> getVoices() {
        SantaVoice santaVoice = new SantaVoice() {
            public String getName() {
                return "FreeTTS";
            }
            public String getDescription() {
                return "A speech synthesizer written entirely in Java";
            }        
        };
        ArrayList<SantaVoice> voices = new ArrayList<SantaVoice>();
        voices.add(santaVoice);
        return voices;
    }
	
}
