/*
 * Exercises SoundBiteLibrary in a fresh temporary folder per test: generated silent WAVs are added
 * with tags, found again by tag queries, and bad additions are checked for the exact
 * SoundBiteException subclass they raise. wav builds the audio. assertRefused also checks that a
 * refused name leaves no file in the folder, first.wav excepted because it was added before. The
 * last test holds a Lucene IndexWriter on the library folder to force an indexing failure.
 */
package net.dalrovia.santa.sound;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.TermQuery;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundBiteLibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A silent 8 kHz mono WAV of the given number of frames. */
    static InputStream wav(int frames) throws Exception {
        // 8000 Hz, 16-bit, mono, signed, little-endian, so each frame is 2 bytes: 100 frames give
        // 200 data bytes.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioInputStream silence = new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writing as WAVE adds the header in front of the frames * 2 data bytes.
        AudioSystem.write(silence, AudioFileFormat.Type.WAVE, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void addedBiteIsFoundByItsTags() throws Exception {
        SoundBiteLibrary library = new SoundBiteLibrary(folder.getRoot());
        library.add(wav(100), "jingle.wav", new String[] { "jingle", "bells" }, 50);
        library.add(wav(200), "sneeze.wav", new String[] { "human", "sneeze" }, 50);
        assertEquals(Arrays.asList("jingle.wav"), library.search(new String[] { "bells" }));
        // The library adds "all" to every bite's tags: sneeze.wav was added with only "human
        // sneeze" but is reported below as "all human sneeze".
        assertEquals(Arrays.asList("jingle.wav"), library.search(new String[] { "all NOT human" }));
        assertEquals(Collections.singletonMap("sneeze.wav", "all human sneeze"),
                library.searchTags(new TermQuery(new Term("tags", "sneeze"))));
        // Reading back 100 frames shows the stored file is the audio that was written.
        assertEquals(100, library.getSoundBite("jingle.wav").getFrameLength());
    }

    @Test
    public void refusesWhatIsNotANewPlayableBiteInsideTheLibrary() throws Exception {
        SoundBiteLibrary library = new SoundBiteLibrary(folder.getRoot());
        library.add(wav(100), "first.wav", new String[] { "first" }, 50);
        // Refusals in turn: bytes that are not audio, a null stream, a name already taken, the
        // same content under a new name, and a name that climbs out of the folder.
        assertRefused(library, new ByteArrayInputStream("not audio".getBytes()), "text.wav", InvalidSoundBiteException.class);
        assertRefused(library, null, "none.wav", InvalidSoundBiteException.class);
        assertRefused(library, wav(300), "first.wav", SoundBiteAlreadyInLibraryException.class);
        assertRefused(library, wav(100), "copy.wav", SoundBiteAlreadyInLibraryException.class);
        assertRefused(library, wav(400), "../outside.wav", InvalidSoundBiteException.class);
        // Nothing was written one level above the library folder.
        assertFalse(new File(folder.getRoot().getParentFile(), "outside.wav").exists());
        // Refused additions leave the index and first.wav unchanged: the 300-frame attempt did not
        // overwrite it.
        assertEquals(Arrays.asList("first.wav"), library.search(new String[] { "all" }));
        assertEquals(100, library.getSoundBite("first.wav").getFrameLength());
    }

    @Test
    public void refusesABiteThatCannotBeStoredOrIndexed() throws Exception {
        SoundBiteLibrary library = new SoundBiteLibrary(folder.getRoot());
        // Yields a whole WAV and then fails on the next read, so the failure comes while the data
        // is being stored.
        InputStream broken = new SequenceInputStream(wav(100), new InputStream() {
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        });
        assertRefused(library, broken, "broken.wav", InvalidSoundBiteException.class);
        // The open writer holds Lucene's write lock on the library folder, so the library's own
        // indexing of the next bite fails.
        IndexWriter writer = new IndexWriter(folder.getRoot(), new StandardAnalyzer(), IndexWriter.MaxFieldLength.LIMITED);
        assertRefused(library, wav(200), "locked.wav", InvalidSoundBiteException.class);
        writer.close();
        // Once the lock is released the same name can be added, so the refused attempt left
        // neither a file nor an index entry behind.
        library.add(wav(200), "locked.wav", new String[] { "unlocked" }, 50);
        assertEquals(Arrays.asList("locked.wav"), library.search(new String[] { "unlocked" }));
    }

    private void assertRefused(SoundBiteLibrary library, InputStream audio, String name,
            Class<? extends SoundBiteException> expected) {
        try {
            library.add(audio, name, new String[] { "refused" }, 50);
            fail(name + " was added");
        } catch (SoundBiteException e) {
            assertEquals(expected, e.getClass());
        }
        // Only first.wav may exist on disk; any other refused name must leave no file.
        assertEquals(name.equals("first.wav"), new File(folder.getRoot(), name).exists());
    }
}
