package net.dalrovia.santa.sound;

import java.util.List;
import java.util.Map;

/**
 * This is an abstract interface to the sound capabilities
 * 
 */
public interface SantaSoundService {

	/**
	 * Play a sound
	 * 
	 * @param sound file name (without extension)
	 */
	void play(String sound);

	/**
	 * Given a tag, what sounds can be played?
	 * 
	 * @param tag
	 * @return list of sound files
	 */
	List<String> getSounds(String tag);

	/**
	 * Get a map of sounds to associated tags
	 * 
	 * @param tag
	 * @return map of sound to tag name
	 */
	Map<String, String> getSoundTags(String tag);

	/**
	 * Add a sound to the library
	 * 
	 * @param audio sound bite
	 * @param name name of sound (without extension)
	 * @param tags associated tags
	 * @throws SoundBiteException
	 */
	void addSoundBite(byte[] audio, String name, String[] tags) throws SoundBiteException;
	
	/**
	 * Get a list of supported voices
	 * 
	 * @return list
	 */
	List<SantaVoice> getVoices();
	
	/**
	 * Speak something
	 * 
	 * @param text
	 * @param isPrivate
	 * @param voiceId
	 */
	void speak(String text, boolean isPrivate, String voiceId);
	
	/**
	 * Overload with no private flag or voice id; which defaults it uses is left to the
	 * implementation.
	 */
	void speak(String text);
	
	/**
	 * Varargs, so it can be called with no tags at all and then receives an empty array.
	 */
	SantaVoice getVoiceFromTags(String... tags);
}
