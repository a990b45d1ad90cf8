/*
 * Copies a Bible's asset files into the app's private storage in AES-encrypted form, on a
 * background thread. encrypt stores the IBibleInfo and starts EncryptFilesTask, which builds the
 * target tree (content, and structure when the source has it) and writes bible.enc. It then walks
 * each book in the IBibleInfo and writes one .enc per chapter plus one structure file per book.
 * The folder and file names match those that BibleInfoLoader reads, so the loader's encrypted mode
 * can read the output.
 */
package ru.wm.biblecenter.model.bible.impl;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import ru.wm.biblecenter.model.bible.IBibleEncrypter;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.IBookInfo;

public class BibleEncrypter implements IBibleEncrypter {
	
	private static final String LOG_TAG = BibleEncrypter.class.getName();

	private Context mContext;

	private String mSourceUrl;
	private String mTargetUrl;
	
	private String mPassword;
	
	private IBibleInfo mBibleInfo;
	
	/**
	 * Key text for every encryptStream call made here; its getBytes() length must be a valid AES
	 * key size (16, 24 or 32 bytes), or Cipher.init throws.
	 */
	private static String PASSWORD = "YOUR_AES_KEY_16B";
	
	AssetManager assets;
	
	public BibleEncrypter(Context context, String sourceUrl, String targetUrl) {
		mContext = context;
		mSourceUrl = sourceUrl;
		mTargetUrl = targetUrl;
		
		mPassword = PASSWORD;
		
	}
	
	/**
	 * Runs the whole copy off the UI thread; reads mContext, mSourceUrl, mTargetUrl and mBibleInfo
	 * from the outer instance.
	 */
	private class EncryptFilesTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// The password is passed in by encrypt as the single execute argument.
			String password = params[0];
			List<String> assetsList = null;
			// getDir places the folder in the app's private data area, named by mTargetUrl.
			File dir = new ContextWrapper(mContext).getDir(mTargetUrl,  Context.MODE_PRIVATE);
			if (!dir.exists()) {
				try {
					dir.mkdir();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Error creating directory: "+e);
				}			
			}
			
			// Chapter files go under the content folder, one subfolder per book code, mirroring
			// the asset layout.
			File contentDir = new File(dir.getPath()+File.separator+BibleInfoLoader.CONTENT_DIR);
			if (!contentDir.exists()) {
				try {
					contentDir.mkdir();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Error creating directory: "+e);
				}			
			}
			
			
			Log.e(LOG_TAG, "Created directory:  "+contentDir.getPath());
			File structureDir = null;
			try {
				// Lists the source asset folder only to learn whether it holds a structure folder;
				// if listing fails, assetsList stays null and structure files are skipped.
				if (mContext!=null && mContext.getAssets()!=null) {
					String[] assets = mContext.getAssets().list(mSourceUrl);
					if (assets!=null) {
						assetsList = Arrays.asList(assets);
					}
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error: "+e);
			}
					
			// The structure folder is created only when the source has one, and structureDir being
			// non-null later decides whether per-book structure files are written.
			if (assetsList!=null && assetsList.contains(BibleInfoLoader.STRUCTURE_DIR)) {
				structureDir = new File(dir.getPath()+File.separator+BibleInfoLoader.STRUCTURE_DIR);
				Log.e(LOG_TAG, "Creating directory '"+dir.getPath()+File.separator+BibleInfoLoader.STRUCTURE_DIR+"'");
				if (!structureDir.exists()) {
					try {
						structureDir.mkdir();
					} catch (Exception e) {
						Log.e(LOG_TAG, "Error creating directory: "+e);
					}			
				}
			} else {
				Log.e(LOG_TAG, "Something went wrong, we're not creating directory. AssetsList not null: "+(assetsList!=null));
				if (assetsList!=null) Log.e(LOG_TAG, " - "+BibleInfoLoader.STRUCTURE_DIR+" in assetsList: "+ assetsList.contains(BibleInfoLoader.STRUCTURE_DIR));
			}
			
			if (structureDir!=null) Log.e(LOG_TAG, "Created directory:  "+structureDir.getPath());
			Log.e(LOG_TAG, " ---------------- "+assetsList);
			if (structureDir==null) Log.e(LOG_TAG, "There's no structure in this book, skipping");
			// One try covers all the copying, so the first failure stops every remaining book and
			// leaves the files already written in place.
			try {
				File file = new File(dir.getPath()+File.separator+"bible"+".enc"); 
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (Exception e) {
						Log.e(LOG_TAG, "Error creating file: "+e);
					}
				}
				// The top-level bible.xml becomes bible.enc, the name the loader opens in
				// encrypted mode.
				encryptStream(password, mContext.getAssets().open(mSourceUrl+File.separator+"bible"+".xml"),
						new FileOutputStream(dir.getPath()+File.separator+"bible"+".enc"));
				// Relies on encrypt having set mBibleInfo before execute; books are visited in the
				// order its iterator gives.
				Iterator<IBookInfo> iter = mBibleInfo.getBooksIterator();
				while (iter.hasNext()) {

					IBookInfo book = iter.next();
					
					Log.e(LOG_TAG, "Encrypting book '"+book.getBookCode()+"'/'"+book.getBookName()+"', it has "+book.getChaptersCount()+" chapters");
					
					File bookDir = new File(contentDir.getPath()+File.separator+book.getBookCode());
					if (!bookDir.exists()) {
						try {
							bookDir.mkdir();
						} catch (Exception e) {
							Log.e(LOG_TAG, "Error creating directory: "+e);
						}			
					}

					// Chapters are numbered from 1 to the count inclusive; a book with 3 chapters
					// yields 1.enc, 2.enc and 3.enc, and a count of 0 yields none.
					for (int i=1; i<=book.getChaptersCount(); i++) {
						file = new File(bookDir.getPath()+File.separator+i+".enc"); 
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (Exception e) {
								Log.e(LOG_TAG, "Error creating file: "+e);
							}
						}
						encryptStream(password, mContext.getAssets().open(mSourceUrl+File.separator+BibleInfoLoader.CONTENT_DIR+File.separator+book.getBookCode()+File.separator+i+".xml"),
								new FileOutputStream(bookDir.getPath()+File.separator+i+".enc"));
						
					}
					
					// Each book's structure file is written only when the structure folder was set
					// up above.
					if (structureDir!=null) {
					
						Log.e(LOG_TAG, "Encrypting structure for book '"+book.getBookCode()+"'/'"+book.getBookName()+"'");
						file = new File(structureDir.getPath()+File.separator+book.getBookCode()+".enc"); 
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (Exception e) {
								Log.e(LOG_TAG, "Error creating file: "+e);
							}
						}
						encryptStream(password, mContext.getAssets().open(mSourceUrl+File.separator+BibleInfoLoader.STRUCTURE_DIR+File.separator+book.getBookCode()+".xml"),
								new FileOutputStream(structureDir.getPath()+File.separator+book.getBookCode()+".enc"));
					}
				}
				
				Log.e(LOG_TAG, " ==================== encrypting complete");
				
		
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error while encrypting stream: "+e);
				e.printStackTrace();
			}
			// Returns 1 whether or not the copy succeeded; failures only show in the log.
			return 1;
		}

		protected void onPostExecute(IBibleInfo result) {
			
		}
	}
	
	/**
	 * Returns at once; the files are written later on the task's thread, and nothing here signals
	 * completion.
	 */
	@Override
	public void encrypt(IBibleInfo bibleInfo) {
		this.mBibleInfo = bibleInfo;
		new EncryptFilesTask().execute(mPassword);

	}

	/**
	 * Encrypts all of inputStream into outputStream with an AES key built from the password, then
	 * closes both streams.
	 */
	public static void encryptStream(String password, InputStream inputStream,
			OutputStream outputStream) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		// Key bytes come from the password in the platform default charset.
		SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
		// With only "AES" named, the provider picks the mode and padding; BibleInfoLoader asks for
		// the same name to decrypt, so both sides must resolve to the same transformation.
		Cipher encryptionCipher = Cipher.getInstance("AES");
		encryptionCipher.init(Cipher.ENCRYPT_MODE, key);
		CipherOutputStream cipherOutputStream = new CipherOutputStream(
				outputStream, encryptionCipher);
		// read may fill fewer than 8 bytes, so only charsRead bytes are passed on; the cipher
		// stream buffers partial blocks itself.
		int chunk = 8;
		byte[] chars = new byte[chunk];
		int charsRead = 0;
		while ((charsRead = inputStream.read(chars)) != -1) {
			cipherOutputStream.write(chars, 0, charsRead);
		}
		cipherOutputStream.flush();
		// Closing the cipher stream finishes the cipher, writes the final padded block and closes
		// outputStream; without it the trailing bytes would be lost.
		cipherOutputStream.close();
		inputStream.close();
	}
	
}
