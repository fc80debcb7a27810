package net.dalrovia.santa.speech.cloudgarden;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.speech.Central;
import javax.speech.EngineList;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerModeDesc;
import javax.speech.synthesis.Voice;

import net.dalrovia.santa.sound.SantaVoice;
import net.dalrovia.santa.sound.SpeechSynthesiser;

import org.apache.log4j.Logger;

public class CloudGardenSpeechSynthesiser implements SpeechSynthesiser
{

  private static final Logger log = Logger.getLogger(CloudGardenSpeechSynthesiser.class);

  private ArrayList<SantaVoice> m_santaVoices;

  /**
   * Installed engines are listed once, here. Engines added later appear only in a new instance.
   * Passing null to availableSynthesizers lists every engine.
   */
  public CloudGardenSpeechSynthesiser()
  {
    m_santaVoices = new ArrayList<SantaVoice>();

    // Look for installed engines

    EngineList engineList = Central.availableSynthesizers(null);

    for (Iterator<SynthesizerModeDesc> engines = engineList.iterator(); engines.hasNext();) {
      SynthesizerModeDesc engine = engines.next();

      Voice[] voices = engine.getVoices();

      // Look through the voices of this engine

      for (int v = 0; v < voices.length; v++) {
        m_santaVoices.add(new CloudGardenSantaVoice(engine, voices[v]));
      }
    }
  }

  /**
   * @see net.dalrovia.santa.sound.SpeechSynthesiser#speak(java.lang.String,
   *      net.dalrovia.santa.sound.SantaVoice)
   */
  @Override
  public void speak(String text, SantaVoice voice)
  {
    Synthesizer synth = null;
    try {
      CloudGardenSantaVoice v = null;
      // Any other SantaVoice type falls back to the default synthesiser, just like null.
      if ((voice == null) || (!(voice instanceof CloudGardenSantaVoice))) {
        // Null this voice, we want the default
      } else {
        v = (CloudGardenSantaVoice) voice;
      }

      if (v != null) {
        log.debug("Select engine " + v.getEngineModeDesc().getEngineName());
        synth = Central.createSynthesizer(v.getEngineModeDesc());
      } else {
        synth = Central.createSynthesizer(null);
      }

      // Allocate and resume the synthesiser for use...

      synth.allocate();
      synth.resume();
      // The voice is set only once the engine has reached ALLOCATED.
      synth.waitEngineState(Synthesizer.ALLOCATED);

      if (v != null) {
        log.debug("Select voice " + v.getVoice().getName());
        synth.getSynthesizerProperties().setVoice(v.getVoice());
      }

      // The call blocks until the queue empties and the engine is deallocated. Every failure is
      // logged, not thrown.
      synth.speak(text, null);

      // Wait until queue is empty

      synth.waitEngineState(Synthesizer.QUEUE_EMPTY);

      // Deallocate audio resources

      synth.deallocate();
      synth.waitEngineState(Synthesizer.DEALLOCATED);
    } catch (Exception e) {
      log.error("Unable to speak", e);
      // Release the engine, so a failed call does not keep it allocated.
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
   * @see net.dalrovia.santa.sound.SpeechSynthesiser#getVoices()
   */
  @Override
  public List<SantaVoice> getVoices()
  {
    // The list itself is returned, so changes made by callers affect this synthesiser.
    return m_santaVoices;
  }

}
