/*
 * Buffers timestamped log lines in memory and writes them to a file under the app cache directory.
 * add appends to the buffer and spills it to disk once it exceeds MAX_BUF_SIZE characters. flush
 * and read force the spill, and read then returns the whole file. The public methods are
 * synchronized on the instance and share the buffer and the file name.
 */
package ru.wm.biblecenter.common;

import android.content.Context;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

public class LogUtilImpl implements LogUtil {
    /**
     * Equals 10485760 bytes; once the file reaches this size, the next spill overwrites it instead
     * of appending.
     */
    public static int TEN_MEGABYTES = 10 * 1024 * 1024;
    public static int MAX_BUF_SIZE = 10000;

    StringBuilder buf = new StringBuilder();

    String logFileName;

    public LogUtilImpl(Context context, String logfilePathName) {
        logFileName = context.getCacheDir().getAbsolutePath() + File.separator + logfilePathName;
    }

    @Override
    synchronized public void add(String msg) {
        String dateWithTime = DateFormatUtils.format(Calendar.getInstance(), "yyyy-MM-dd'T'HH:mm:ss");
        buf.append(dateWithTime).append(": ").append(msg).append("\n\r");
        if (buf.length() > MAX_BUF_SIZE)
            flushBuffer();
    }

    @Override
    synchronized public void clear() {
        File file = new File(logFileName);
        if (file.exists()) file.delete();
        buf.setLength(0);
    }

    @Override
    synchronized public void flush() {
        flushBuffer();
    }

    protected void flushBuffer() {
        File file = new File(logFileName);
        try {
            // A missing or oversize file is replaced by the buffer contents alone, which discards
            // earlier log text.
            if (!file.exists() || file.length() >= TEN_MEGABYTES)
                Files.write(buf.toString(), file, Charset.forName("utf-8"));
            else
                Files.append(buf.toString(), file, Charset.forName("utf-8"));
            // The buffer is cleared only after a successful write, so a failed write keeps its
            // text for the next attempt.
            buf.setLength(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    synchronized public String read()  {
        flushBuffer();

        String result = "";
        File file = new File(logFileName);
        try {
            // On a read error an empty string is returned.
            result = Files.toString(file, Charset.forName("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
