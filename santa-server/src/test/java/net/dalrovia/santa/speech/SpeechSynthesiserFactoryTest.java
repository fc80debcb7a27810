/*
 * Builds one synthesiser from each factory, checks the voice names each lists, then speaks through
 * each and checks that more than 10000 bytes reach the sound-card file named by SANTA_SOUND_FILE.
 * There is no polling, so speak is expected to have written its audio by the time it returns.
 */
package net.dalrovia.santa.speech;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalrovia.santa.sound.SantaVoice;
import net.dalrovia.santa.sound.SpeechSynthesiser;
import net.dalrovia.santa.speech.cloudgarden.CloudGardenSynthesiserFactory;
import net.dalrovia.santa.speech.freetts.FreeTTSSynthesiserFactory;

import org.junit.Test;

/** Over the speech and sound-card stand-ins of stubs/. */
public class SpeechSynthesiserFactoryTest {

    private static List<String> voiceNames(SpeechSynthesiser synthesiser) {
        List<String> names = new ArrayList<String>();
        for (SantaVoice voice : synthesiser.getVoices()) {
            names.add(voice.getName());
        }
        return names;
    }

    @Test
    public void factoriesCreateSynthesisersThatSpeak() {
        SpeechSynthesiser cloudGarden = new CloudGardenSynthesiserFactory().createSynthesiser();
        SpeechSynthesiser freeTts = new FreeTTSSynthesiserFactory().createSynthesiser();
        assertEquals(Arrays.asList("kevin", "kevin16"), voiceNames(cloudGarden));
        assertEquals(Arrays.asList("FreeTTS"), voiceNames(freeTts));

        File soundCard = new File(System.getenv("SANTA_SOUND_FILE"));
        soundCard.delete();
        // Index 1 is kevin16, per the name list checked above.
        cloudGarden.speak("Ho ho ho", cloudGarden.getVoices().get(1));
        assertTrue(soundCard.length() > 10000);
        soundCard.delete();
        // The FreeTTS synthesiser accepts a null voice and still speaks.
        freeTts.speak("Ho ho ho", null);
        assertTrue(soundCard.length() > 10000);
    }
}
