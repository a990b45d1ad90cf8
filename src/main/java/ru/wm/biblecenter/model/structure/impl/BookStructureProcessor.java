package ru.wm.biblecenter.model.structure.impl;

import android.content.Context;
import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import io.reactivex.Single;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import ru.wm.biblecenter.backend.rss.biblecenter.AbstractStatefulParser;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.structure.IBookStructure;
import ru.wm.biblecenter.model.structure.IBookStructureProcessor;

public class BookStructureProcessor implements IBookStructureProcessor {
	private static final String LOG_TAG = BookStructureProcessor.class.getName();
	/**
	 * Static, so it is shared by all processors and keyed only by book code, whatever their type,
	 * extension or password. Failed loads are not stored and are retried on the next call. The
	 * loads on the pool read and fill it at the same time.
	 */
	private static Map<String, IBookStructure> mBookStructuresCache = new ConcurrentHashMap<>();
	ListeningExecutorService mExecutorService;
	private String type;
	private String mFileExtension;
	IBibleInfo bibleInfo;
	Context context;
	private String mPassword;

	public BookStructureProcessor(String type, IBibleInfo bibleInfo, String password, Context context) {
		// Replaces the .xml extension set by the delegated constructor.
		this(type, bibleInfo, context);

		mPassword = password;
		mFileExtension = ".enc";
	}

	public BookStructureProcessor(String type, IBibleInfo bibleInfo, Context context) {
		this.type = type;
		mFileExtension = ".xml";
		mExecutorService = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
		this.bibleInfo = bibleInfo;
		this.context = context;
	}

	@Override
	public Single<IBookStructure> doRequest(String bookCode) {
		// Loads on subscribe, so a failed load reaches the subscriber as an error.
		return Single.fromCallable(() -> getBookStructure(bookCode));
	}

	@Override
	public IBookStructure getBookStructure(String bookCode) {
		IBookStructure bookStructure;

		if (mBookStructuresCache.containsKey(bookCode)) {
			bookStructure = mBookStructuresCache.get(bookCode);
		} else {
			AbstractStatefulParser<BookStructure> bookStructureXMLParser = new BookStructureXMLParser(bibleInfo);

			InputStream is = null;

			bookStructure = null;
			try {
				// Type t and book code c give t/structure/c.xml, or c.enc when a password is set.
				String assetPath = type + File.separator + "structure" + File.separator + bookCode + mFileExtension;

				if (mPassword != null && mPassword.length() > 0) {
					// The key is the password's bytes in the platform charset. AES needs 16, 24 or
					// 32 of them, otherwise init throws and the load fails.
					byte[] raw = mPassword.getBytes();

					SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
					Cipher cipher = Cipher.getInstance("AES");
					cipher.init(Cipher.DECRYPT_MODE, skeySpec);

					is = new CipherInputStream(context.getAssets().open(assetPath), cipher);
				} else {
					is = context.getAssets().open(assetPath);
				}

				bookStructure = bookStructureXMLParser.parse(is);
				mBookStructuresCache.put(bookCode, bookStructure);
			} catch (Exception ex) {
				// Any failure, including a missing asset or a bad key, is logged and thrown on.
				Log.e(LOG_TAG, "Error: " + ex);
				throw new RuntimeException(ex);
			}
		}

		return bookStructure;
	}

	@Override
	public ListenableFuture<IBookStructure> processRequest(final String bookCode) {
		// Runs on a cached pool, which starts a new thread whenever none is idle.
		return mExecutorService.submit(new Callable<IBookStructure>() {
			@Override
			public IBookStructure call() {
				return getBookStructure(bookCode);
			}

			public void onFailure(Throwable throwable) {
				Log.e(LOG_TAG, "Error: " + throwable);
			}
		});
	}
}
