/*
 * Plays stored sound bites and speaks text. The constructor loads bundled audio resources into a
 * tagged sound bite library and builds a voice registry. Each voice gets an id and maps to the
 * synthesiser that owns it, with the JSAPI synthesiser as default when it could be created and
 * FreeTTS otherwise. Sound queries are Lucene query strings over the tags field. speak posts
 * public text to Twitter, then hands the text to a daemon thread that speaks under a shared lock,
 * while play streams a bite to an audio line on the caller's thread.
 */
package net.dalrovia.santa.sound;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Implementation of SantaSoundService
 * 
 * Uses CloudGarden or FreeTTS to provide the voice.
 * 
 * Uses Twitter to post spoken messages that are not private as status updates.
 **/
public class SantaSoundServiceImpl implements SantaSoundService {
    private static final Logger log = Logger.getLogger(SantaSoundServiceImpl.class);
    /**
     * Monitor object that keeps speaking threads from overlapping.
     */
    private static final String VOICE_LOCK = "voice lock";
    
    /**
     * The relative directory is resolved against the process working directory.
     */
    private SoundBiteLibrary m_soundLibrary = new SoundBiteLibrary(new File("sound-bite-library"));
    private Twitter m_twitter;
    private  SpeechSynthesiser m_defaultSynthesiser;
    private List<SantaVoice> m_voices;
    /**
     * Keyed by voice id; several ids share one synthesiser object.
     */
    private Map<String, SpeechSynthesiser> m_synthesisers;
    
    public SantaSoundServiceImpl() {    
        try {
            // Each bundled bite is added in its own try, so a missing or rejected resource is
            // logged and the rest still load. StringUtils.split breaks the tag string on
            // whitespace, so "human sneeze" gives two tags; every bundled bite gets rating 50.
            m_soundLibrary.add(this.getClass().getResourceAsStream("/atchoum.wav"), 
                    "atchoum.wav",
                    StringUtils.split("human sneeze"),
                    50); 
        }
        catch (SoundBiteException e1) {
            log.warn("Unable to add sound bite : " + e1);
        }
        try {
            m_soundLibrary.add(this.getClass().getResourceAsStream("/burp.au"), 
                    "burp.au", 
                    StringUtils.split("human burp"),
                    50); 
        }
        catch (SoundBiteException e1) {
            log.warn("Unable to add sound bite : " + e1);
        }
        try {
            m_soundLibrary.add(this.getClass().getResourceAsStream("/child1.mp3"), 
                    "child1.mp3",
                    StringUtils.split("human laugh child"),
                    50); 
        }
        catch (SoundBiteException e1) {
            log.warn("Unable to add sound bite : " + e1);
        }
        try {
            m_soundLibrary.add(this.getClass().getResourceAsStream("/exterminate.mp3"), 
                    "exterminate.mp3", 
                    StringUtils.split("dalek exterminate"),
                    50); 
        }
        catch (SoundBiteException e1) {
            log.warn("Unable to add sound bite : " + e1);
        }
        try {
            m_soundLibrary.add(this.getClass().getResourceAsStream("/Giggle.wav"), 
                    "Giggle.wav", 
                    StringUtils.split("human laugh giggle"),
                    50); 
        }
        catch (SoundBiteException e1) {
            log.warn("Unable to add sound bite : " + e1);
        }
        try {
            m_soundLibrary.add(this.getClass().getResourceAsStream("/JSneeze.aif"), 
                    "JSneeze.aif", 
                    StringUtils.split("human sneeze"),
                    50); 
        }
        catch (SoundBiteException e1) {
            log.warn("Unable to add sound bite : " + e1);
        }
        try {
            m_soundLibrary.add(this.getClass().getResourceAsStream("/scooby2.wav"), 
                    "scooby2.wav", 
                    StringUtils.split("human laugh scooby"),
                    50); 
        }
        catch (SoundBiteException e1) {
            log.warn("Unable to add sound bite : " + e1);
        }
        try {
            m_soundLibrary.add(this.getClass().getResourceAsStream("/YAWN.wav"), 
                    "YAWN.wav", 
                    StringUtils.split("human yawn"),
                    50); 
        }
        catch (SoundBiteException e1) {
            log.warn("Unable to add sound bite : " + e1);
        }
        try {
            m_soundLibrary.add(this.getClass().getResourceAsStream("/burp_1.wav"), 
                    "burp_1.wav", 
                    StringUtils.split("human burp"),
                    50); 
        }
        catch (SoundBiteException e1) {
            log.warn("Unable to add sound bite : " + e1);
        }
        try {
            m_soundLibrary.add(this.getClass().getResourceAsStream("/EXPLODE.WAV"), 
                    "EXPLODE.WAV", 
                    StringUtils.split("explode"),
                    50); 
        }
        catch (SoundBiteException e1) {
            log.warn("Unable to add sound bite : " + e1);
        }
        try {
            // The bite is stored as laser.WAV though it is read from the SOUND999.WAV resource.
            m_soundLibrary.add(this.getClass().getResourceAsStream("/SOUND999.WAV"), 
                    "laser.WAV", 
                    StringUtils.split("gun shoot gun laser"),
                    50); 
        }
        catch (SoundBiteException e1) {
            log.warn("Unable to add sound bite : " + e1);
        }
        
        
        m_twitter = new Twitter("TWITTER_USERNAME","TWITTER_PASSWORD"); 
        
        m_voices = new ArrayList<SantaVoice>();
        m_synthesisers = new HashMap<String, SpeechSynthesiser>();
    
        // Generate a cloud garden instance: it might fail so try and protect ourselves.
        try {
        	// If this construction or registration throws, the default stays unset here and
        	// FreeTTS becomes the default below.
        	CloudGardenSpeechSynthesiser cloudGardenSynthesiser = new CloudGardenSpeechSynthesiser();
        	
        	// Register its voices
        	List<SantaVoice> cloudGardenVoices = cloudGardenSynthesiser.getVoices();
        	for(SantaVoice santaVoice : cloudGardenVoices) {
        		// The number is the registry size before adding, so ids run across both
        		// synthesisers: with two JSAPI voices, those get CG_0 and CG_1 and the FreeTTS
        		// voice gets FTTS_2.
        		santaVoice.setId("CG_" + m_voices.size());
        		m_voices.add(santaVoice);
        		m_synthesisers.put(santaVoice.getId(), cloudGardenSynthesiser);
        	}
        	
        	m_defaultSynthesiser = cloudGardenSynthesiser;
        	
        } catch(Exception e) {
            log.error("Unable to create CloudGardenSpeechSynthesiser", e);
        }
        
        // Add the FreeTTS synthesiser as well:
        FTTSSpeechSynthesiser freeTtsSynth = new FTTSSpeechSynthesiser();
        List<SantaVoice> freeTtsVoices = freeTtsSynth.getVoices();
    	for(SantaVoice santaVoice : freeTtsVoices) {
    		santaVoice.setId("FTTS_" + m_voices.size());    		
    		m_voices.add(santaVoice);
    		m_synthesisers.put(santaVoice.getId(), freeTtsSynth);
    	}

    	// FreeTTS is the default only when the JSAPI synthesiser was not set.
    	if (m_defaultSynthesiser == null) {
    		m_defaultSynthesiser = freeTtsSynth;
    	}
    }
    
    public List<String> getSounds(String query) {
        // A new parser is built per call; terms without a field name search the tags field,
        // analysed by StandardAnalyzer. A query that fails to parse is logged and yields an empty,
        // unmodifiable list.
        QueryParser queryParser = new QueryParser("tags", new StandardAnalyzer());
        try {
            return m_soundLibrary.search(queryParser.parse(query));
        } catch (ParseException e) {
            log.error("Failed to parse query", e);
        }
        return Collections.emptyList();
    }

    /**
     * Same query syntax as getSounds; each bite's file name maps to its stored tags.
     */
    public Map<String, String> getSoundTags(String query) {
        try {
            // An unparsable query is logged and gives an empty, unmodifiable map.
            return m_soundLibrary.searchTags(new QueryParser("tags", new StandardAnalyzer()).parse(query));
        } catch (ParseException e) {
            log.error("Failed to parse query", e);
        }
        return Collections.emptyMap();
    }

    /**
     * The voice whose id, name or description holds the most of the tags, ignoring case; the
     * first voice when none holds any, and null when there are no voices.
     */
    public SantaVoice getVoiceFromTags(String... tags) {
        // Ties keep the earlier voice, because only a strictly higher count replaces it. For
        // example, the tags "freetts" and "java" score 2 against the FreeTTS voice, whose text is
        // "ftts_n freetts a speech synthesizer written entirely in java".
        SantaVoice bestVoice = m_voices.isEmpty() ? null : m_voices.get(0);
        int bestCount = 0;
        for (SantaVoice voice : m_voices) {
            String text = (voice.getId() + " " + voice.getName() + " " + voice.getDescription()).toLowerCase();
            int count = 0;
            for (String tag : tags) {
                if (text.contains(tag.toLowerCase())) {
                    count++;
                }
            }
            if (count > bestCount) {
                bestVoice = voice;
                bestCount = count;
            }
        }
        return bestVoice;
    }

    /**
     * Plays on the caller's thread. Any failure is logged and not rethrown; the stream is closed.
     */
    public void play(String soundBite) {
        AudioInputStream audioInputStream = null;
        try {
            // Assigning the stream before playing lets finally close it whether or not playback
            // succeeds; closeQuietly ignores null when the lookup failed.
            audioInputStream = m_soundLibrary.getSoundBite(soundBite);            
            playSoundBite(audioInputStream);
        } catch (Exception e) {
            log.error("Unable to play sound", e);
        } finally {
            IOUtils.closeQuietly(audioInputStream);
        }
    }
    
    /**
     * Added bites get the same rating, 50, as the bundled ones; library errors reach the caller.
     */
    public void addSoundBite(byte[] audioData, String filename, String[] tags) throws SoundBiteException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(audioData);
        m_soundLibrary.add(inputStream, filename, tags, 50);
    }

    public void speak(final String text, boolean isPrivate, String voiceId) {
        // The status post runs on the caller's thread before speech starts, and a Twitter failure
        // does not stop the speaking. Setting the client to null through setTwitter turns posting
        // off.
        if (!isPrivate && m_twitter != null) {
            try {
                m_twitter.updateStatus(text);
            }
            catch (TwitterException e) {
                log.error("Unable to set Twitter status", e);
            }
        }
        // Speak on a thread
        
        SpeechSynthesiser synth = m_defaultSynthesiser;
        SantaVoice selectedVoice = null;
        
        // Is there a voice specified
        if (voiceId != null) {
        	// A linear scan: an unknown or unmapped id leaves the default synthesiser with a null
        	// voice, which each synthesiser handles with its own default.
        	for(SantaVoice voice : m_voices) {
        		if (voice.getId().equals(voiceId)) {
        			SpeechSynthesiser voiceSynth = m_synthesisers.get(voice.getId());
        			if (voiceSynth != null) {
        				// The synthesiser and voice both exist:
        				synth = voiceSynth;
        				selectedVoice =  voice;      				
        				break;
        			}
        		}
        	}
        }
        // Final copies let the anonymous thread read the chosen values.
        final SpeechSynthesiser synthesiser = synth;
        final SantaVoice voice = selectedVoice;
        if (synth != null) {
            // Start a new speaking thread
            new Thread() {            
                @Override
                public synchronized void start() {
                    // Daemon status must be set before the thread starts, so it is set in start
                    // just before super.start; daemon threads do not keep the JVM alive, so
                    // pending speech can be cut off at exit.
                    setDaemon(true);
                    super.start();
                }

                @Override
                public void run() {
                    // Ensure that only one voice is speaking at once:
                    synchronized (VOICE_LOCK) {
                        // Holding the lock for the whole speak call queues overlapping requests;
                        // Java does not promise which waiting thread runs next, so speech order is
                        // not guaranteed.
                        synthesiser.speak(text, voice);
                    }
                }            
            }.start();
        }
    }

    /**
     * Public speech with the default synthesiser and voice.
     */
    public void speak(String text) {
        speak(text, false, null);
    }
    
    /**
     * The live registry list, not a copy.
     */
    public List<SantaVoice> getVoices() {
    	return m_voices;
    }

    public void setTwitter(Twitter twitter) {
        m_twitter = twitter;
    }
    
    /**
     * Blocks until the whole stream has been written and drained. The line is opened with the
     * stream's own audio format, so no conversion happens here.
     */
    protected void playSoundBite(AudioInputStream audioInputStream) throws LineUnavailableException, IOException {
        // Get the line to send it to
        DataLine.Info info = new DataLine.Info(SourceDataLine.class,audioInputStream.getFormat());                
        SourceDataLine line = (SourceDataLine)AudioSystem.getLine(info);
        
        // Open the line
        line.open();
                
        // Start chucking the sound down the line
        line.start();
        
        // Reads at most 8096 bytes at a time. A read of 0 or -1 ends the loop, and drain then
        // waits for the written audio to finish before close. The line is closed on failure too.
        try {
            byte []buffer = new byte[8096];
            while(true) {            
                int read= audioInputStream.read(buffer);     
                if(read <= 0) {
                    break;
                }           
                line.write(buffer, 0, read);             
            }   
            line.drain();
        } finally {
            line.close();
        }
    }
    
   
}
