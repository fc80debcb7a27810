/*
 * Abstract checked exception carrying a message; only concrete subclasses can be thrown.
 */
package net.dalrovia.santa.sound;

public abstract class SoundBiteException extends Exception {

	public SoundBiteException(String message) {
		super(message);
	}
}
