package net.dalrovia.santa.sound;

/**
  * Thrown for a sound bite that is not valid.
  * */
public class InvalidSoundBiteException extends SoundBiteException
{
    /**
     * The message is handed unchanged to SoundBiteException.
     */
    public InvalidSoundBiteException(String message) {
        super(message);
    }
}
