/*
 * Represents a voice as a string map holding its id, name and description under fixed keys, so the
 * typed getters and setters just read and write map entries. Equality and hashing look only at the
 * id entry.
 */
package net.dalrovia.santa.sound;

import java.util.HashMap;

public class SantaVoice extends HashMap<String,String> {
	
	private static final long serialVersionUID = 1L;
	
	private static final String NAME = "NAME";
	private static final String DESCRIPTION = "DESCRIPTION";
	private static final String ID = "ID";

	public SantaVoice() {
		
	}
	
	public SantaVoice(String id, String name, String desc) {
		setId(id);
		setName(name);
		setDescription(desc);
	}
	
	/**
	 * Copies only the id, name and description entries, not any other keys the source map holds.
	 */
	public SantaVoice(SantaVoice santaVoice) {
		setName(santaVoice.getName());
		setDescription(santaVoice.getDescription());
		setId(santaVoice.getId());
	}

	public void setId(String id) {
		put(ID, id);
	}

	public void setDescription(String desc) {
		put(DESCRIPTION, desc);
	}

	public String getName() {
		return get(NAME);
	}

	public void setName(String name) {
		put(NAME, name);	
	}

	public String getDescription() {
		return get(DESCRIPTION);
	}
	
	public String getId() {
		return get(ID);
	}
	
	@Override
	public int hashCode() {
		return getId().hashCode();
	}
	
	/**
	 * Two voices with the same id are equal even when their names or descriptions differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SantaVoice) {
			SantaVoice otherVoice = (SantaVoice) obj;
			return getId().equals(otherVoice.getId());
		}
		
		return false;
	}
}
