/*
 * Pairs one JSAPI synthesizer mode description with one of its voices, so a speaker can create a
 * synthesizer for that engine and then select that voice; the name comes from the voice and the
 * description from its toString.
 */
package net.dalrovia.santa.sound;

import javax.speech.synthesis.SynthesizerModeDesc;
import javax.speech.synthesis.Voice;

public class CloudGardenSantaVoice extends SantaVoice {
	    private final Voice m_voice;
	    private final SynthesizerModeDesc m_engineModeDesc;
	    
		public SynthesizerModeDesc getEngineModeDesc() {
			return m_engineModeDesc;
		}
		
		public Voice getVoice() {
			return m_voice;
		}
		
		public CloudGardenSantaVoice(SynthesizerModeDesc engineModeDesc, Voice v) {
			this.m_engineModeDesc = engineModeDesc;
			this.m_voice = v;			
		}
		
	    // Accessor methods of SantaVoice.
	    public String getName() { return m_voice.getName(); }
	    public String getDescription() { return m_voice.toString(); }      
	}
