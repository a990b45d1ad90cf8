/*
 * Loads the requested verses of one chapter from the Android assets. It builds the path
 * bibleId/content/bookId/chapterNo plus an extension and opens it either plainly or, when a
 * password is set, through an AES decrypting stream. It then parses the file with ChapterXmlParser
 * and copies the verses whose numbers fall within the requested bounds into a ChapterVersesRange.
 * Any failure along the way is logged and rethrown as a RuntimeException.
 */
package ru.wm.biblecenter.model.bible.loader.impl;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import ru.wm.biblecenter.model.Verse;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.loader.IChapterRangeLoader;
import ru.wm.biblecenter.model.bible.range.IChapterVersesRange;
import ru.wm.biblecenter.model.bible.range.impl.ChapterVersesRange;
import ru.wm.biblecenter.model.bible.request.RangeRequest;
import ru.wm.biblecenter.model.bible.request.SingleChapterRequest;

public class FileChapterRangeLoader
	implements IChapterRangeLoader {

	private static final String LOG_TAG =
		FileChapterRangeLoader.class.getCanonicalName();

	private String mPassword;
	private String mFileExtension;
	private AssetManager assets;

	public FileChapterRangeLoader(final AssetManager assetManager) {

		assets = assetManager;
		mFileExtension = ".xml";
	}

	/**
	 * Switches to .enc files; a null or empty password still selects .enc but skips decryption, so
	 * those files are parsed as they are.
	 */
	public FileChapterRangeLoader(final String password, final AssetManager assetManager) {
		this(assetManager);
		mPassword = password;
		mFileExtension = ".enc";
	}

	@Override
	public IChapterVersesRange loadChapterRange(final String bibleId,
												final String bookId,
												final IBibleInfo bibleInfo,
												final SingleChapterRequest request) {

		IChapterVersesRange range = null;
		// The whole load holds this instance's lock, so concurrent callers, such as
		// BookProcessor's thread pool, read chapters through one loader one at a time.
		synchronized (this) {
			final ChapterXmlParser parser = new ChapterXmlParser(bibleInfo);
			parser.setBookAndChapter(bookId, request.getChapterNo());
			SingleChapterData chapterData;
			try {
				final InputStream stream;
				// For example, bibleId b1, book bk, chapter 3 and the password constructor give
				// b1/content/bk/3.enc.
				final String filepath = bibleId + File.separator + "content" + File.separator + bookId + File.separator + request.getChapterNo() + mFileExtension;

				if (mPassword != null && mPassword.length() > 0) {
					// The password's bytes in the platform default charset are the raw AES key, so
					// their length must be a valid AES key size (16, 24 or 32 bytes) or init
					// throws.
					final SecretKeySpec secretKey = new SecretKeySpec(mPassword.getBytes(), "AES");
					final Cipher cipher = Cipher.getInstance("AES");
					cipher.init(Cipher.DECRYPT_MODE, secretKey);
					stream = new CipherInputStream(assets.open(filepath), cipher);
				} else {
					stream = assets.open(filepath);
				}
				chapterData = parser.parse(stream);
				range = new ChapterVersesRange(request.getChapterNo());
				int startingVerse = request.getStartingVerse();
				// START means the first verse and END the last; other values are used as given. The
				// last verse is the parsed verse count, so END in a 31-verse chapter becomes 31.
				if (startingVerse == RangeRequest.START) {
					startingVerse = 1;
				} else if (startingVerse == RangeRequest.END) {
					startingVerse = chapterData.getVersesCount();
				}
				// The ending bound is resolved the same way as the starting one, so START..END
				// covers the whole chapter.
				int endingVerse = request.getEndingVerse();
				if (endingVerse == RangeRequest.START) {
					endingVerse = 1;
				} else if (endingVerse == RangeRequest.END) {
					endingVerse = chapterData.getVersesCount();
				}
				final Iterator<Verse> versesIterator = chapterData.getVersesIterator();
				while (versesIterator.hasNext()) {
					final Verse verse = versesIterator.next();
					// Both bounds are inclusive and checked against each parsed verse number. If
					// the start is past the end, for example 5..3, no verse is added and an empty
					// range is returned without an error.
					if ((verse.verseNo >= startingVerse) && (verse.verseNo <= endingVerse)) {
						range.addVerse(verse);
					}
				}
			} catch (final Exception e) {
				Log.e(LOG_TAG, "Error: " + e);
				// Wrapping keeps the interface free of checked exceptions; callers get the
				// original failure as the cause.
				throw new RuntimeException(e);
			}
		}
		return range;
	}
}
