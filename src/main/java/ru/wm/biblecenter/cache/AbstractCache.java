/*
 * Stores Serializable objects as files in one directory using Java serialization. Each file is
 * named by a prefix plus the MD5 hex of a key. Subclasses get a file from cacheFile, then read it
 * with one of three get variants and write it with put. The get variants differ in freshness rule:
 * none, a maximum age, or an InvalidateStrategy. clear deletes prefixed files older than a given
 * age. Read and write errors are logged, not thrown: reads then yield null and writes do nothing.
 */
package ru.wm.biblecenter.cache;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class AbstractCache {

    private final static String LOGTAG = AbstractCache.class.getName();
    private final File directory;

    public AbstractCache(File directory) {
        this.directory = directory;
    }

    /**
     * Reads exactly one object. I/O and class errors reach the caller, and the get methods log
     * them.
     */
    private Serializable readFromCache(File cacheFile) throws IOException, ClassNotFoundException {
        ObjectInputStream in = null;
        // Opened apart, so it is closed even when the stream header cannot be read.
        FileInputStream file = new FileInputStream(cacheFile);
        try {
            in = new ObjectInputStream(file);
            return (Serializable) in.readObject();
        } finally {
            if (in != null)
                in.close();
            file.close();
        }
    }

    private void writeToCache(File cacheFile, Serializable object) throws IOException {
        ObjectOutputStream out = null;
        try {
            // Any existing file is overwritten. Closing the object stream also closes the file
            // stream under it.
            out = new ObjectOutputStream(new FileOutputStream(cacheFile));
            out.writeObject(object);
            out.flush();
        } finally {
            if (out != null)
                out.close();
        }
    }

    protected File cacheFile(String prefix, String url) {
        try {
            // Use a hash for the file name, rather than just writing the URL in directly.
            // Otherwise, we could get invalid chars in file names (FileNotFoundException).
            byte[] md5Bytes = MessageDigest.getInstance("MD5").digest(url.getBytes());
            // Signum 1 keeps the 16-byte digest positive, and toString(16) drops leading zeros.
            // For a digest starting with byte 0x0a it gives 31 digits, and the loop adds one "0"
            // to reach the 32 a digest always has.
            StringBuilder md5String = new StringBuilder(new BigInteger(1, md5Bytes).toString(16));
            while (md5String.length() < 32) {
                md5String.insert(0, "0");
            }
            // For prefix "kb" the name is "kb-" followed by the 32 hex digits.
            final String filename = String.format("%s-%s", prefix, md5String.toString());
            return new File(directory, filename);
        } catch (NoSuchAlgorithmException ex) {
            // The MD5 algorithm should always be available...
            throw new RuntimeException(ex);
        }
    }

    /**
     * Deletes files whose name starts with prefix and whose age in milliseconds exceeds ttl.
     * Passing Long.MIN_VALUE makes the age test pass for any realistic file age.
     */
    protected void clear(final String prefix, final long ttl) {
        final Date now = new Date();
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return (file.getName().startsWith(prefix) && (now.getTime() - file.lastModified() > ttl));
            }
        });
        // listFiles returns null when the directory is missing or cannot be read, and then nothing
        // is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Applies no freshness rule. A missing or unreadable file both give null, so callers cannot
     * tell them apart.
     */
    protected Serializable get(File cacheFile) {
        try {
            return (cacheFile.exists()
                    ? readFromCache(cacheFile)
                    : null);
        } catch (Exception ex) {
            Log.w(LOGTAG, String.format("File cache CANNOT BE READ for %s", cacheFile), ex);
        }
        return null;
    }

    protected Serializable get(File cacheFile, long cacheExpireTime) {
        try {
            if (cacheFile.exists()) {
                long diff = new Date().getTime() - cacheFile.lastModified();
                // An age equal to the limit already counts as expired. A file 60000 ms old with a
                // 60000 ms limit returns null.
                if (diff >= cacheExpireTime) {
                    Log.d(LOGTAG, String.format("File cache EXPIRED on file %s (%d > %d)", cacheFile.getName(), diff, cacheExpireTime));
                    return null;
                }
                Serializable result = readFromCache(cacheFile);
                Log.d(LOGTAG, String.format("File cache HIT on file %s", cacheFile.getName()));
                return result;
            } else {
                Log.d(LOGTAG, String.format("File cache MISS on file %s", cacheFile.getName()));
            }
        } catch (Exception ex) {
            Log.w(LOGTAG, String.format("File cache CANNOT BE READ for %s", cacheFile), ex);
        }
        return null;
    }

    protected Serializable get(File cacheFile, InvalidateStrategy invalidateStrategy) {
        try {
            if (cacheFile.exists()) {
                // The strategy decides before any read, so a stale file is never deserialized. It
                // stays on disk until cleared or overwritten.
                if (!invalidateStrategy.needInvalidate(cacheFile)) {
                    Serializable result = readFromCache(cacheFile);
                    Log.d(LOGTAG, String.format("File cache HIT on file %s", cacheFile.getName()));
                    return result;
                } else {
                    Log.d(LOGTAG, String.format("File cache EXPIRED on file %s ", cacheFile.getName()));
                    return null;
                }
            } else {
                Log.d(LOGTAG, String.format("File cache MISS on file %s", cacheFile.getName()));
            }
        } catch (Exception ex) {
            Log.w(LOGTAG, String.format("File cache CANNOT BE READ for %s", cacheFile), ex);
        }
        return null;
    }

    /**
     * A failed write is only logged, so the caller gets no signal and the next get may miss.
     */
    protected void put(File cacheFile, Serializable result) {
        try {
            writeToCache(cacheFile, result);
            Log.d(LOGTAG, String.format("File cache PUT to: %s", cacheFile.getName()));
        } catch (Exception ex) {
            Log.w(LOGTAG, String.format("File cache CANNOT BE WRITTEN to: %s", cacheFile.getName()), ex);
        }
    }
}
