/*
 * Loads the Bible description from app assets, either as plain .xml or decrypted from .enc, and
 * caches the parsed result on disk. load first asks the file cache and hands a hit to the listener
 * directly. On a miss, forceReload starts LoadAndParseStructureTask, which parses the bible file
 * and derives the structure flag and each book's chapter count from the asset listing.
 * onPostExecute then stores the result in the cache and notifies the listener.
 */
package ru.wm.biblecenter.model.bible.impl;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import ru.wm.biblecenter.backend.ProgressMonitorInputStream;
import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.cache.KeyBasedCache;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.IBibleInfoLoader;
import ru.wm.biblecenter.model.bible.IBibleInfoLoaderListener;
import ru.wm.biblecenter.model.bible.IBookInfo;

public class BibleInfoLoader extends AbstractLoaderData implements IBibleInfoLoader {

	/**
	 * Single cache entry shared by every instance, whatever url it was built with.
	 */
	private static final String CACHE_KEY = "bibleInfo";

	private static final String LOG_TAG = BibleInfoLoader.class.getName();

	/**
	 * Folder names also used by BibleEncrypter to lay out its output.
	 */
	public static final String STRUCTURE_DIR = "structure";
	public static final String CONTENT_DIR = "content";
	
	private KeyBasedCache mFileCache = null;

	private String mUrl;
	/**
	 * Decides both the bible file name and the chapter file names looked for when counting
	 * chapters.
	 */
	private String mFileExtension;
	private Context context;
	private String mPassword;

	/**
	 * For UnEncrypted bibles
	 */
	public BibleInfoLoader(String url, Context ctx) {
		mUrl = url;
		this.mFileExtension = ".xml";
		this.context = ctx;
	}

	/**
	 * For encrypted bibles
	 */
	public BibleInfoLoader(String url, String password, Context ctx) {
		// Runs the plain constructor first, then switches the extension to .enc.
		this(url, ctx);
		this.mPassword = password;
		this.mFileExtension = ".enc";
	}

	@Override
	public void load(IBibleInfoLoaderListener listener) {
		// A new cache object is built on each load call.
		mFileCache = new KeyBasedCache(context.getCacheDir());
		BibleInfo bibleInfo = (BibleInfo) mFileCache.get(CACHE_KEY,
				Long.MAX_VALUE);
		// A hit is delivered synchronously on the calling thread; only a miss goes through the
		// background task.
		if (bibleInfo != null) {
			if (listener != null) {
				listener.onBibleInfoLoaded(bibleInfo);
			}
		} else {
			forceReload(listener);
		}
	}

	/**
	 * Parses the bible file named by params[0] and completes each book's data from the asset
	 * listing.
	 */
	private class LoadAndParseStructureTask extends AsyncTask<String, Integer, IBibleInfo> {

		IBibleInfoLoaderListener listener;

		LoadAndParseStructureTask(IBibleInfoLoaderListener listener) {
			this.listener = listener;
		}
		
		@Override
		protected IBibleInfo doInBackground(String... params) {
			IBibleInfo result = null;
			InputStream stream = null;
			try {
				// Decrypts only when a non-empty password was given; otherwise the asset is read
				// as is.
				if (mPassword != null && mPassword.length() > 0) {
					SecretKeySpec key = new SecretKeySpec(mPassword.getBytes(),
							"AES");
					Cipher decryptionCipher = Cipher.getInstance("AES");
					decryptionCipher.init(Cipher.DECRYPT_MODE, key);
					// Progress from the wrapped stream is forwarded through publishProgress.
					stream = new ProgressMonitorInputStream(
							new CipherInputStream(context.getAssets().open(
									params[0]), decryptionCipher),
									new ProgressMonitorInputStream.ProgressListener() {
								@Override
								public void setProgress(int progress) {
									publishProgress(progress);
								}
							});
				} else {
					stream = new ProgressMonitorInputStream(
							context.getAssets().open(params[0]),
							new ProgressMonitorInputStream.ProgressListener() {

								@Override
								public void setProgress(int progress) {
									publishProgress(progress);
								}
							});
				}
				BibleInfoParser parser = new BibleInfoParser();
				result = parser.parse(stream);
				// hasStructure is true when the structure folder holds at least as many entries as
				// there are books; 66 books with 66 files gives true, with 65 gives false.
				String[] fileList = context.getAssets().list(
						mUrl + File.separator + STRUCTURE_DIR);

				((BibleInfo) result)
						.setHasStructure(fileList != null
								&& fileList.length >= result
										.getBooksCount());

				Iterator<IBookInfo> iter = result.getBooksIterator();
				String contentPath = mUrl + File.separator + CONTENT_DIR
						+ File.separator;
				while (iter.hasNext()) {
					IBookInfo bookInfo = iter.next();
					fileList = context.getAssets().list(
							contentPath + bookInfo.getBookCode());
					List<String> filesList = null;
					if (fileList != null) {
						filesList = Arrays.asList(fileList);
					}
					// Counts consecutive chapter files starting at 1: with 1.xml, 2.xml, 3.xml and
					// 5.xml the loop stops at 4, so the count is 3. A missing folder gives 0.
					int chCount = 1;
					while (filesList != null
							&& filesList.contains(chCount + mFileExtension)) {
						chCount++;
					}
					((BookInfo) bookInfo).setChaptersCount(chCount - 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The bible stream is closed in every case.
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(IBibleInfo result) {

			// Runs on the UI thread; the result, null included, is cached as is and then passed to
			// the listener. The cast assumes the parsed object is Serializable.
			mFileCache.put(CACHE_KEY, (Serializable) result);
			if (this.listener != null) {
				this.listener.onBibleInfoLoaded(result);
			}
		}
	}

	/**
	 * Only reached from load, which has already built mFileCache, so the null check matters only
	 * for other callers.
	 */
	private void forceReload(IBibleInfoLoaderListener listener) {
		if (mFileCache == null) {
			mFileCache = new KeyBasedCache(context.getCacheDir());
		}
		// The file opened is the url plus "/bible" plus the extension, e.g. "x/bible.enc" in
		// encrypted mode.
		new LoadAndParseStructureTask(listener)
				.execute(mUrl + File.separator + "bible" + mFileExtension);

	}

}
