package net.dalrovia.santa.sound;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * Static helper class to create representations of SoundBites as Lucene
 * Documents.
 **/
public abstract class SoundBiteDocument {

	/**
	 * Create a Lucene document to represent a sound bite.
	 * 
	 * Tagging analysed
	 * Rating and filename stored
	 * Digest not analysed
	 * 
	 * @throws IllegalArgumentException
	 *             if a silly rating is specified.
	 **/
	public static Document document(String[] tags, int rating,
			String fileName, String fileDigest) {

		// The filename is stored but not indexed, so it can be read from a hit but not searched.
		// The digest is indexed as one untokenised term, so it matches only exactly.
		Document soundBiteDocument = new Document();

		// Ratings outside 0 to 100 are rejected before any field is added. Every tags field starts
		// with "all": tags {human, burp} are indexed as "all human burp".
		if (rating >= 0 && rating <= 100) {

			// Tag words:
			soundBiteDocument.add(new Field("tags", "all " + StringUtils.join(
					tags, " "), Field.Store.YES, Field.Index.ANALYZED));

			// Store the rating
			soundBiteDocument.add(new Field("rating",
					String.format("%d", rating), Field.Store.YES,
					Field.Index.ANALYZED));

			// Store the file name
			soundBiteDocument.add(new Field("filename", fileName,
					Field.Store.YES, Field.Index.NO));

			// Digest for uniqueness
			soundBiteDocument.add(new Field("digest", fileDigest,
					Field.Store.YES, Field.Index.NOT_ANALYZED));

			return soundBiteDocument;

		} else {
			throw new IllegalArgumentException("Invalid rating " + rating);
		}
	}
}
