/*
 * Exercises the two sound bite dialogs with real files made in a temporary folder. The tags dialog
 * must reject lists with fewer than two distinct words of four or more letters, or with anything
 * but words. On success it must report UPLOAD with the distinct tags. The add dialog derives a
 * bite name from a path or URL and plays the file on Test. It passes the file's bytes, name and
 * tags to addSoundBite, and refuses non-audio data or a bad name without calling the service.
 */
package net.dalrovia.santa.swing;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JTextField;

import net.dalrovia.santa.sound.SantaSoundService;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundBiteDialogsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes silence as a WAV file at 8000 Hz, 16-bit mono, so each frame is 2 bytes; for example
     * 2000 frames give 4000 zero bytes after the header.
     */
    private File silentWav(String name, int frames) throws Exception {
        File wav = folder.newFile(name);
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames), AudioFileFormat.Type.WAVE, wav);
        return wav;
    }

    @Test
    public void tagsMustBeWordsWithAtLeastTwoOfFourLetters() throws Exception {
        SoundBiteTagsDialog dialog = new SoundBiteTagsDialog("jingle.wav", null);
        JTextField tags = Recorder.find(dialog, JTextField.class).get(0);
        tags.setText("ab cd");
        assertEquals(Arrays.asList("Please enter at least two 4-letter tags."), Recorder.click(Recorder.button(dialog, "Upload"), null));
        // The repeated bell counts once and ab is too short, so only one qualifying tag remains.
        tags.setText("bell bell ab");
        assertEquals(Arrays.asList("Please enter at least two 4-letter tags."), Recorder.click(Recorder.button(dialog, "Upload"), null));
        tags.setText("jingle bells2");
        assertEquals(Arrays.asList("Please only enter space delimited simple words."), Recorder.click(Recorder.button(dialog, "Upload"), null));
        assertEquals(0, dialog.getResult());
        tags.setText("jingle  bells jingle ring");
        // The double space is accepted and the second jingle dropped, leaving three tags, compared
        // below as sets so their order does not matter.
        assertEquals(Collections.emptyList(), Recorder.click(Recorder.button(dialog, "Upload"), null));
        assertEquals(SoundBiteTagsDialog.UPLOAD, dialog.getResult());
        assertEquals(new HashSet<String>(Arrays.asList("jingle", "bells", "ring")), new HashSet<String>(Arrays.asList(dialog.getTags())));
    }

    @Test
    public void addDerivesTheNameTestsThePlayAndUploadsWithTags() throws Exception {
        File wav = silentWav("jingle.wav", 2000);
        assertEquals("jingle.wav", AddSoundBiteDialog.getDerivedBiteName("http://example.com/sounds/jingle.wav"));
        assertEquals("sneeze.wav", AddSoundBiteDialog.getDerivedBiteName("C:\\sounds\\sneeze.wav"));
        // A one-letter base name gives no derived name.
        assertNull(AddSoundBiteDialog.getDerivedBiteName("http://example.com/b.wav"));

        Recorder sound = new Recorder();
        AddSoundBiteDialog dialog = new AddSoundBiteDialog(sound.as(SantaSoundService.class), null);
        List<JTextField> fields = Recorder.find(dialog, JTextField.class);
        fields.get(0).setText(wav.getPath());
        assertEquals("jingle.wav", fields.get(1).getText());

        // The file is deleted first so that its length after the click comes only from Test: a
        // 44-byte WAV header plus the 4000 data bytes of the 2000 frames.
        File soundCard = new File(System.getenv("SANTA_SOUND_FILE"));
        soundCard.delete();
        assertEquals(Collections.emptyList(), Recorder.click(Recorder.button(dialog, "Test"), null));
        assertEquals(44 + 4000, soundCard.length());

        // The tags string is typed into the tags dialog that this click opens; the regex below
        // accepts either tag order.
        assertEquals(Collections.emptyList(), Recorder.click(Recorder.button(dialog, "Add to library"), "jingle bells"));
        assertEquals(1, sound.calls.size());
        assertTrue(sound.calls.get(0), sound.calls.get(0).startsWith("addSoundBite[[82, 73, 70, 70, "));
        assertTrue(sound.calls.get(0), sound.calls.get(0).matches(".*\\], jingle.wav, \\[(jingle, bells|bells, jingle)\\]\\]"));
    }

    @Test
    public void addRefusesDataThatIsNotAudioAndShortNames() throws Exception {
        File text = folder.newFile("notes-to-santa.wav");
        FileUtils.writeStringToFile(text, "Dear Santa", "UTF-8");
        Recorder sound = new Recorder();
        AddSoundBiteDialog dialog = new AddSoundBiteDialog(sound.as(SantaSoundService.class), null);
        List<JTextField> fields = Recorder.find(dialog, JTextField.class);
        fields.get(0).setText(text.getPath());
        // A text file with a .wav name fails to load; later a valid file named "ho" is still
        // refused for its name, and neither attempt reaches the service.
        List<String> messages = Recorder.click(Recorder.button(dialog, "Add to library"), null);
        assertTrue(messages.toString(), messages.get(0).startsWith("Failed to load sound bite : "));

        File wav = silentWav("ho.wav", 200);
        fields.get(0).setText(wav.getPath());
        fields.get(1).setText("ho");
        assertEquals(Arrays.asList("Bad sound bite name"), Recorder.click(Recorder.button(dialog, "Add to library"), null));
        assertEquals(Collections.emptyList(), sound.calls);
    }
}
