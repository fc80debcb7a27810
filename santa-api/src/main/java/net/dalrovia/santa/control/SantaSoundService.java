/*
 * Declares the contract for playing named sounds, listing sounds by category, storing WAV sound
 * bites, listing voices and speaking text.
 */
package net.dalrovia.santa.control;

import java.util.List;

import net.dalrovia.santa.sound.SantaVoice;
import net.dalrovia.santa.sound.SoundBiteException;

public interface SantaSoundService {

	public void play(String soundName);
	public List<String> getSounds(String category);
	/**
	 * Only this method declares a checked exception, SoundBiteException.
	 */
	public void addSoundBite(byte[] wavData, String name, String[] tags) throws SoundBiteException;
	public List<SantaVoice> getVoices();
	public void speak(String text);
	public void speak(String text, boolean isPrivate, String voiceId);	
}
