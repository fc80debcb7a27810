/*
 * Speaks text through JSAPI synthesizers. The constructor lists every available synthesizer engine
 * once and wraps each of its voices. Each speak call creates, allocates and frees a fresh
 * synthesizer, choosing the engine and voice from the given voice when it is one of these
 * wrappers.
 */
package net.dalrovia.santa.sound;

import java.util.ArrayList;
import java.util.List;

import javax.speech.Central;
import javax.speech.EngineList;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerModeDesc;
import javax.speech.synthesis.Voice;

import org.apache.log4j.Logger;

/**
  * This class drives the speech synthesisers available through CloudGarden's JSAPI.
  * */
public class CloudGardenSpeechSynthesiser implements SpeechSynthesiser {
	private static final Logger log = Logger.getLogger(CloudGardenSpeechSynthesiser.class);
	private ArrayList<SantaVoice> m_santaVoices = new ArrayList<SantaVoice>();
	
	public CloudGardenSpeechSynthesiser() {
	    // Generate a list of all available engines            	    
	    EngineList availableSynthesizers = Central.availableSynthesizers(null);	    
	    for(Object engine : availableSynthesizers) {
	        SynthesizerModeDesc engineModeDesc = (SynthesizerModeDesc) engine;
	        
	        Voice[] voices = engineModeDesc.getVoices();
			for(int v= 0; v < voices.length; v++){
			    // One entry per engine and voice pair, so a voice offered by two engines appears
			    // twice.
			    m_santaVoices.add(new CloudGardenSantaVoice(engineModeDesc, voices[v]));
	        }
	    }
	}
	
    public void speak(String text, SantaVoice voice) {		
		
		Synthesizer synth = null;		
		CloudGardenSantaVoice v = null;
		// Any other voice type, or null, falls back to the default synthesizer with its default
		// voice.
		if (voice != null && voice instanceof CloudGardenSantaVoice) {
			v = (CloudGardenSantaVoice) voice;
		}
		try {
			if (v != null) {
				log.debug("Select engine " + v.getEngineModeDesc().getEngineName());
				synth = Central.createSynthesizer(v.getEngineModeDesc());
			}
			else {
				synth = Central.createSynthesizer(null);
			}
			synth.allocate();
			synth.resume();
			// The voice is set only after the engine reaches ALLOCATED.
			synth.waitEngineState(Synthesizer.ALLOCATED);	
			if (v != null) {
				log.debug("Select voice " + v.getVoice().getName());
				synth.getSynthesizerProperties().setVoice(v.getVoice());
			}
			synth.speak(text,null);
			// Waiting for QUEUE_EMPTY makes speak block until the text has been spoken, before the
			// engine is released.
			synth.waitEngineState(Synthesizer.QUEUE_EMPTY);
			synth.deallocate();
			synth.waitEngineState(Synthesizer.DEALLOCATED);
		} catch (Exception e) {
			// Every failure is logged here and never reaches the caller; an engine that was
			// created is released.
			log.error("Unable to speak", e);
			if (synth != null) {
				try {
					synth.deallocate();
				} catch (Exception e2) {
					// nothing more to do
				}
			}
		}
    }

    /**
     * Returns the list built in the constructor, not a copy.
     */
    public List<SantaVoice> getVoices() {
	    return m_santaVoices;	    
	}
	
	
	

}
