/*
 * Hands out the Java Speech API based synthesiser and labels it with a fixed acronym and display
 * name.
 */
package net.dalrovia.santa.speech.cloudgarden;

import net.dalrovia.santa.sound.SpeechSynthesiser;
import net.dalrovia.santa.speech.SpeechSynthesiserFactory;

public class CloudGardenSynthesiserFactory implements SpeechSynthesiserFactory
{

  /**
   * @see net.dalrovia.santa.speech.SpeechSynthesiserFactory#createSynthesiser()
   */
  public SpeechSynthesiser createSynthesiser()
  {
    // Each call builds a new instance, and each new instance scans the installed engines and their
    // voices again.
    return new CloudGardenSpeechSynthesiser();
  }

  /**
   * @see net.dalrovia.santa.speech.SpeechSynthesiserFactory#getAcronym()
   */
  public String getAcronym()
  {
    return "CG";
  }

  /**
   * @see net.dalrovia.santa.speech.SpeechSynthesiserFactory#getName()
   */
  public String getName()
  {
    return "CloudGarden";
  }

}
