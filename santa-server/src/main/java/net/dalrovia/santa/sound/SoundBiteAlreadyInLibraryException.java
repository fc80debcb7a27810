package net.dalrovia.santa.sound;

/**
 * Thrown when the same sound bite is added twice to the library.
 * */
public class SoundBiteAlreadyInLibraryException extends SoundBiteException {
    
  
    public SoundBiteAlreadyInLibraryException(String message) {
        super(message);
    }
}
