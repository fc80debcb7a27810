/*
 * Pairs one speech-API voice with the engine mode description it came from, so a speaker can
 * create a synthesizer for that engine and then select the voice; the name and description both
 * come from the wrapped voice.
 */
package net.dalrovia.santa.speech.cloudgarden;

import javax.speech.synthesis.SynthesizerModeDesc;
import javax.speech.synthesis.Voice;

import net.dalrovia.santa.sound.SantaVoice;

public class CloudGardenSantaVoice extends SantaVoice
{
  private final Voice m_voice;
  /**
   * Needed to create the synthesizer that owns this voice.
   */
  private final SynthesizerModeDesc m_engineModeDesc;

  /**
   * @return the engineModeDesc
   */
  public SynthesizerModeDesc getEngineModeDesc()
  {
    return m_engineModeDesc;
  }

  /**
   * @return the voice
   */
  public Voice getVoice()
  {
    return m_voice;
  }

  public CloudGardenSantaVoice(SynthesizerModeDesc engineModeDesc, Voice voice)
  {
    super();
    this.m_engineModeDesc = engineModeDesc;
    this.m_voice = voice;
  }

  public String getDescription()
  {
    return m_voice.toString();
  }

  /**
   * @see net.dalrovia.santa.sound.SantaVoice#getName()
   */
  @Override
  public String getName()
  {
    return m_voice.getName();
  }

}
