/*
 * Passes every read and skip through to the wrapped stream and reports the running count of
 * consumed bytes to the listener after each call that moves forward. The total from available() is
 * captured once at construction, or 0 if that call throws; reset uses it to work out the position
 * again. The listener is called with no null check, so it must not be null.
 */
package ru.wm.biblecenter.backend;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressMonitorInputStream extends FilterInputStream {
    private static final String LOG_TAG = ProgressMonitorInputStream.class.getName();
    private ProgressListener listener;
    private int nread = 0;
    private int size = 0;

    public ProgressMonitorInputStream(InputStream in, ProgressListener listener) {
        super(in);
        try {
            size = in.available();
        } catch (IOException e) {
            size = 0;
        }
        this.listener = listener;
    }

    @Override
    public int read() throws IOException {
        // A result of -1 at end of stream is not counted.
        int b = in.read();
        if (b >= 0) {
            nread++;
            listener.setProgress(nread);
        }
        return b;
    }

    @Override
    public int read(byte[] b) throws IOException {
        int num = in.read(b);
        if (num > 0) {
            nread += num;
            listener.setProgress(nread);
        }
        return num;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int num = in.read(b, off, len);
        if (num > 0) {
            nread += num;
            listener.setProgress(nread);
        }
        return num;
    }

    @Override
    public synchronized void reset() throws IOException {
        in.reset();
        // For example, with size 100 and 70 bytes available after the reset, the progress goes
        // back to 30; this relies on available() reporting the bytes that remain.
        nread = size - in.available();
        listener.setProgress(nread);
    }

    @Override
    public long skip(long n) throws IOException {
        long num = in.skip(n);
        if (num > 0) {
            nread += num;
            listener.setProgress(nread);
        }
        return num;
    }

    public interface ProgressListener {
        void setProgress(int progress);
    }
}
