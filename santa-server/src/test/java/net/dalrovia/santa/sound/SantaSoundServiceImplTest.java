package net.dalrovia.santa.sound;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service as the program builds it, in target/, over the sound-card, speech and Twitter
 * stand-ins of stubs/.
 */
public class SantaSoundServiceImplTest {
    /**
     * Kept only so stopTwitter can destroy it after the last test.
     */
    private static Process twitter;
    private static BufferedReader twitterOut;
    private static SantaSoundServiceImpl service;

    @BeforeClass
    public static void startService() throws Exception {
        twitter = new ProcessBuilder("java", "../../stubs/twitter/TwitterStandIn.java", "0").redirectErrorStream(true).start();
        twitterOut = new BufferedReader(new InputStreamReader(twitter.getInputStream()));
        String listening = twitterOut.readLine();
        System.setProperty("twitter4j.http.proxyHost", "localhost");
        System.setProperty("twitter4j.http.proxyPort", listening.substring(listening.lastIndexOf(' ') + 1));
        // Removes bites added by an earlier run, so the count of 12 and the duplicate check below
        // see only the bundled bites plus this run's addition.
        FileUtils.deleteDirectory(new File("sound-bite-library"));
        service = new SantaSoundServiceImpl();
    }

    @AfterClass
    public static void stopTwitter() {
        twitter.destroy();
    }

    @Test
    public void bundledAndAddedBitesAreFoundByTagQuery() throws Exception {
        // Every bite carries the tag "all", as the tag strings below show, so this returns each
        // bite without "human"; compared as sets because no order is asserted.
        assertEquals(new HashSet<String>(Arrays.asList("exterminate.mp3", "EXPLODE.WAV", "laser.WAV")),
                new HashSet<String>(service.getSounds("all NOT human")));
        Map<String, String> sneezes = new HashMap<String, String>();
        sneezes.put("atchoum.wav", "all human sneeze");
        sneezes.put("JSneeze.aif", "all human sneeze");
        // Maps each matching file name to its tags joined by spaces.
        assertEquals(sneezes, service.getSoundTags("sneeze"));
        // A query made only of operators gives empty results instead of throwing.
        assertTrue(service.getSoundTags("AND AND").isEmpty());
        assertTrue(service.getSounds("AND AND").isEmpty());

        // A generated 5000-frame silent WAV, whose content matches no bundled bite.
        service.addSoundBite(IOUtils.toByteArray(SoundBiteLibraryTest.wav(5000)), "added.wav", new String[] { "jingle", "bells" });
        assertEquals(Arrays.asList("added.wav"), service.getSounds("jingle AND bells"));
        // Eleven bundled bites plus the one just added.
        assertEquals(12, service.getSounds("all").size());
        try {
            // The bundled atchoum.wav bytes under a new name, so duplicates are found by content,
            // not by file name.
            service.addSoundBite(IOUtils.toByteArray(getClass().getResourceAsStream("/atchoum.wav")), "again.wav", new String[] { "again" });
            fail("the same content was added twice");
        } catch (SoundBiteAlreadyInLibraryException expected) {
        }
    }

    @Test
    public void voiceIsPickedByItsTags() {
        List<SantaVoice> voices = service.getVoices();
        // The order getVoices returns is part of the contract checked here.
        assertEquals(Arrays.asList("CG_0", "CG_1", "FTTS_2"),
                Arrays.asList(voices.get(0).getId(), voices.get(1).getId(), voices.get(2).getId()));
        // An exact name tag picks that voice.
        assertEquals("CG_1", service.getVoiceFromTags("kevin16").getId());
        // Matching ignores case: "KEVIN" picks the voice named kevin.
        assertEquals("CG_0", service.getVoiceFromTags("KEVIN").getId());
        // Several matching tags can outweigh a name match on another voice.
        assertEquals("FTTS_2", service.getVoiceFromTags("kevin", "written", "java").getId());
        // A tag matching no voice falls back to the first voice.
        assertEquals("CG_0", service.getVoiceFromTags("reindeer").getId());
    }

    @Test
    public void playsAndSpeaksOnTheSoundCardAndPostsPublicText() throws Exception {
        File soundCard = new File(System.getenv("SANTA_SOUND_FILE"));
        soundCard.delete();
        service.play("atchoum.wav");
        // A 44-byte WAV header plus 1600 bytes of the bite's audio data.
        assertEquals(44 + 1600, soundCard.length());

        soundCard.delete();
        // Passed true, this text is not posted; only the second call, passed false, is.
        service.speak("Ho ho ho", true, "CG_1");
        service.speak("Merry Christmas", false, "FTTS_2");
        assertEquals("Twitter stand-in status: Merry Christmas", twitterOut.readLine());
        // Speech runs on another thread, so the file is polled rather than read at once.
        assertTrue("spoken audio: " + soundCard.length(), spoken(soundCard, 20000));
    }

    @Test
    public void speaksAgainAndAgainWithTheSameVoice() throws Exception {
        File soundCard = new File(System.getenv("SANTA_SOUND_FILE"));
        // The default voice (null), then one voice twice in a row; each round must produce audio
        // again.
        for (String voiceId : new String[] { null, "CG_1", "CG_1" }) {
            soundCard.delete();
            service.speak("Ho ho ho", true, voiceId);
            assertTrue(voiceId + " spoke audio: " + soundCard.length(), spoken(soundCard, 10000));
        }
    }

    /** Waits up to 20 s for the speaking thread to write at least that many bytes to the sound card. */
    private static boolean spoken(File soundCard, long bytes) throws InterruptedException {
        // 100 rounds of 200 ms make the 20 s bound.
        for (int i = 0; i < 100 && soundCard.length() < bytes; i++) {
            Thread.sleep(200);
        }
        return soundCard.length() >= bytes;
    }
}
