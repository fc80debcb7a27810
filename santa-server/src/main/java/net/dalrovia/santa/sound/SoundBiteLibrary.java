/*
 * Stores audio files in a library directory and keeps a Lucene index in that same directory, with
 * one document per file built from its tags, rating, file name and a content digest. The add
 * method copies a stream into a new file, checks that Java Sound can read it and supply a playback
 * line for it, hashes it with SHA-1, and rejects a digest that is already indexed before it writes
 * the index document. Searches open a new IndexSearcher on each call, so they see what earlier
 * adds committed. Every file name goes through getLibraryFile, which keeps the name inside the
 * library root.
 */
package net.dalrovia.santa.sound;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.LockObtainFailedException;

public class SoundBiteLibrary {
	private static final Logger log = Logger.getLogger(SoundBiteLibrary.class);
	
	/**
	 * Root directory for both the audio files and the Lucene index files; file names and index
	 * paths all resolve against it.
	 */
	private File m_libraryRoot;
	
	/**
	 * Size of each read chunk when hashing; it changes only how the file is read, never the
	 * resulting digest.
	 */
	private static final int BYTE_BUFFER_SIZE = 8096;

	/**
	 * Index failures here are only printed, so the object is still built even when no index could
	 * be created, and later index calls then fail on their own.
	 */
	public SoundBiteLibrary(File libraryRoot) {
		m_libraryRoot = libraryRoot;
		
		// open / close Lucene Index. If it opens, we've created it OK
		try {
			IndexWriter indexWriter = getIndexWriter();
			indexWriter.close();
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (LockObtainFailedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A name clash is caught from the file system and a content clash from the digest. After the
	 * null check, every path closes the input stream, and the written file is deleted on most
	 * failures that come after it.
	 */
	public void add(InputStream inputStream, String filename, String[] tags, int rating) throws SoundBiteException {
		if(inputStream == null) {
			throw new InvalidSoundBiteException("No InputStream: " + filename);
		}
		
		// inputStream -> File
		File file;
		try {
			// Names that resolve outside the root, such as "../x.wav", fail here with
			// FileNotFoundException and are reported as an invalid name.
			file = getLibraryFile(filename);
		} catch (IOException e) {
			IOUtils.closeQuietly(inputStream);
			throw new InvalidSoundBiteException("Invalid file name: " + filename);
		}
		// Rejecting an existing name before opening the output stream means an existing file is
		// never truncated.
		if(file.exists()) {
			IOUtils.closeQuietly(inputStream);
			throw new SoundBiteAlreadyInLibraryException("File with same name exists: " + filename);
		}
		
		FileOutputStream fileOutputStream;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			log.error("Unable to create file in library", e1);
			IOUtils.closeQuietly(inputStream);
			throw new InvalidSoundBiteException("Unable to create file in library: " + filename);
		}
		
		// On a copy error the output stream is closed before the delete so the file can be
		// removed; the finally block closes both streams again.
		try {
			IOUtils.copy(inputStream, fileOutputStream);
		} catch (IOException e) {
			log.error("Unable to create file in library", e);
			IOUtils.closeQuietly(fileOutputStream);
			file.delete();
			throw new InvalidSoundBiteException("Unable to create file in library: " + filename);
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(fileOutputStream);
		}

		// The check reads the saved file, so it must run after the copy. If the bad file cannot be
		// deleted, an IllegalArgumentException replaces the original error.
		try {
			checkSupported(filename, file);
		} catch (SoundBiteException e) {
			if (!file.delete()) {
				throw new IllegalArgumentException("Unable to delete bad sound bite");
			}
			throw e;
		}

		// generate digest of File
		String fileDigest;
		// Hashing only after the format check means unreadable files are never hashed or searched.
		try {
			fileDigest = getFileDigest(file);
		} catch (IOException e) {
			log.error("Unable to generate bite digest", e);
			file.delete();
			throw new InvalidSoundBiteException("Unable to generate bite digest: " + filename);
		}
		
		// check index for same digest, reject if found
		
		IndexSearcher searcher;
		try {
			searcher = new IndexSearcher(m_libraryRoot.getAbsolutePath());
		} catch (CorruptIndexException e2) {
			log.error("Unable to get IndexSearcher", e2);
			file.delete();
			throw new InvalidSoundBiteException("Unable to get IndexSearcher: " + filename);
		} catch (IOException e2) {
			log.error("Unable to get IndexSearcher", e2);
			file.delete();
			throw new InvalidSoundBiteException("Unable to get IndexSearcher: " + filename);
		}
		try {
			// One matching document is enough to reject, so the search asks for a single hit. The
			// duplicate exception is not an IOException, so it passes the catch, and the finally
			// still closes the searcher.
			TermQuery query = new TermQuery(new Term("digest", fileDigest));
			TopDocs search = searcher.search(query, 1);
			if (search.totalHits > 0) {
				file.delete();
				throw new SoundBiteAlreadyInLibraryException("Sound bite with same hash already exists: " + filename);
			}
		} catch (IOException e) {
			log.error("Unable to run search for digest", e);
			file.delete();
			throw new InvalidSoundBiteException("Unable to run search for digest: " + filename);
		} finally {
			try {
				searcher.close();
			} catch (IOException e) {
			}
		}
		Document audioDocument = SoundBiteDocument.document(tags, rating, filename, fileDigest);
		
		IndexWriter indexWriter;
		try {
			indexWriter = getIndexWriter();
		} catch (CorruptIndexException e) {
			log.error("Unable to get IndexWriter", e);
			file.delete();
			throw new InvalidSoundBiteException("Unable to get IndexWriter: " + filename);
		} catch (LockObtainFailedException e2) {
			log.error("Unable to get IndexWriter", e2);
			file.delete();
			throw new InvalidSoundBiteException("Unable to get IndexWriter: " + filename);
		} catch (IOException e2) {
			log.error("Unable to get IndexWriter", e2);
			file.delete();
			throw new InvalidSoundBiteException("Unable to get IndexWriter: " + filename);
		}
		
		// Any exception from addDocument removes the file. Errors while closing the writer are
		// swallowed, so add then returns normally.
		try {
			indexWriter.addDocument(audioDocument);
			log.debug("Added " + audioDocument);
		} catch (Exception e) {
			log.error("Unable to add bite to index", e);
			file.delete();
			throw new InvalidSoundBiteException("Unable to add bite to index: " + filename);
		} finally {
			try {
				indexWriter.close();
			} catch (CorruptIndexException e) {
				// nothing to do
			} catch (IOException e) {
				// nothing to do
			}
		}
		
		log.debug("Added " + audioDocument);
	}
	
	/**
	 * A file passes only if its format is recognised and this machine's audio system can supply a
	 * SourceDataLine for that format. The line is obtained but never opened, and both it and the
	 * stream are closed in the finally block. IllegalArgumentException, which getLine throws when
	 * no line matches, is mapped to InvalidSoundBiteException like the other failures.
	 */
	public static void checkSupported(String name, File file) throws SoundBiteException {
		AudioInputStream audioStream = null;
		SourceDataLine speaker = null;
		try {
			audioStream = AudioSystem.getAudioInputStream(file);
			AudioFormat format = audioStream.getFormat();
			log.debug(format);
			DataLine.Info sourceDataInfo = new DataLine.Info(SourceDataLine.class, audioStream.getFormat());
			speaker = (SourceDataLine) AudioSystem.getLine(sourceDataInfo);

		} catch (UnsupportedAudioFileException e) {
			throw new InvalidSoundBiteException(e.toString() + " : " + name);
		} catch (IOException e) {
			throw new InvalidSoundBiteException(e.toString() + " : " + name);
		} catch (LineUnavailableException e) {
			throw new InvalidSoundBiteException(e.toString() + " : " + name);
		} catch (IllegalArgumentException e) {
			throw new InvalidSoundBiteException(e.toString() + " : " + name);
		} finally {
			if (speaker != null) {
				speaker.close();
			}
			
			if (audioStream != null) {
				try {
					audioStream.close();
				} catch (IOException e) {
				}
			}
		}
	}	
	
	/**
	 * Creates the index in the root if it is absent and appends to it otherwise. Each caller must
	 * close the writer to commit its changes and release the write lock.
	 */
	private IndexWriter getIndexWriter() throws CorruptIndexException, LockObtainFailedException, IOException {
		return new IndexWriter(m_libraryRoot, new StandardAnalyzer(), IndexWriter.MaxFieldLength.LIMITED);
	}
	
	/**
	 * Reads the whole file through the SHA-1 digester and Base64-encodes the 20-byte result into a
	 * 28-character string. It returns null only when SHA-1 is unavailable.
	 */
	private String getFileDigest(File file) throws IOException {
		InputStream inputStream = new FileInputStream(file);
		try {
			byte[] buffer = new byte[BYTE_BUFFER_SIZE];
			int bytesRead;
			MessageDigest digester;
			try {
				digester = MessageDigest.getInstance("SHA-1");
				// read returns -1 at end of stream, which ends the loop; a non-empty buffer never
				// gives 0 here.
				while ((bytesRead = inputStream.read(buffer)) > 0) {
					digester.update(buffer, 0, bytesRead);
				}
				byte[] digest = digester.digest();
 				return Base64.getEncoder().encodeToString(digest);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		
		return null;
	}

	/**
	 * Keywords are joined with spaces and parsed with "tags" as the default field. For example,
	 * {"dog", "bark"} becomes "dog bark", which the parser's default OR operator matches against
	 * either tag. A parse error gives an empty list.
	 */
	public List<String> search(String[] keywords) {
		QueryParser parser = new QueryParser("tags", new StandardAnalyzer());
		try {
			Query query = parser.parse(StringUtils.join(keywords, " "));
			return search(query);
		} catch (ParseException e) {
			log.error("Failed to form a query", e);
			return Collections.emptyList();
		}
	}
	
	/**
	 * Returns at most 100 filenames in score order. It returns an empty list if the
	 * index cannot be opened, or if the search fails before results are gathered.
	 */
	protected List<String> search(Query query) {
		List<String> result = new ArrayList<String>();
		for (Document document : searchDocuments(query)) {
			result.add(document.get("filename"));
		}
		return result;
	}

	/**
	 * Like search(Query), but maps each filename to its stored tags.
	 */
	protected Map<String, String> searchTags(Query query) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Document document : searchDocuments(query)) {
			result.put(document.get("filename"), document.get("tags"));
		}
		return result;
	}

	/**
	 * Gathers the documents for both public search forms. An unopenable index gives the shared
	 * immutable empty list. The results are the top 100 hits with no filter, and an IOException
	 * while loading documents returns those loaded so far.
	 */
	private List<Document> searchDocuments(Query query) {
		IndexSearcher searcher = null;
		List<Document> result = Collections.emptyList();
		try {
			try {
				searcher = new IndexSearcher(m_libraryRoot.getAbsolutePath());
			} catch (CorruptIndexException e) {
				log.error("Unable to create an IndexSearcher", e);
			} catch (IOException e) {
				log.error("Unable to create an IndexSearcher", e);
			}
			
			if (searcher != null) {
				try {
					log.debug("Searching for " + query.toString("tags"));
					TopDocs topDocs = searcher.search(query, null, 100);
					result = new ArrayList<Document>();
					for (int i = 0; i < topDocs.scoreDocs.length; i++) {
						result.add(searcher.doc(topDocs.scoreDocs[i].doc));
					}
				} catch (IOException e) {
					log.error("Failed to search", e);
				}
			}
		} finally {
			if (searcher != null) {
				try {
					searcher.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * The name is checked against the library root first. The caller owns the returned stream and
	 * must close it.
	 */
	public AudioInputStream getSoundBite(String soundBite) throws UnsupportedAudioFileException, IOException {
		File file = getLibraryFile(soundBite);
		return AudioSystem.getAudioInputStream(file);
	}

	/**
	 * Compares canonical paths so that "..", "." and links are resolved before the check. The
	 * trailing separator keeps a sibling such as "/data/library2/a.wav" from passing for root
	 * "/data/library". A name that resolves to the root itself also fails, because its path lacks
	 * that separator.
	 */
	private File getLibraryFile(String name) throws IOException {
		File file = new File(m_libraryRoot, name);
		String basePath = m_libraryRoot.getCanonicalFile().getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!file.getCanonicalFile().getPath().startsWith(prefix)) {
			throw new FileNotFoundException("Not in library: " + name);
		}
		return file;
	}

}
