/*
 * Base for loaders that fetch one data set over HTTP from getBaseURL() plus the DataInfo url.
 * checkDate sends a HEAD request through getHeadersFromRequest and parses its Last-Modified
 * header. Subclasses implement load and can open a GET body stream with executeRequest, reporting
 * progress through OnDataLoadingProgressListener. executeRequest records the BC-Content-Length
 * header in the instance field mContentSize, which subclasses can read after the call.
 */
package ru.wm.biblecenter.backend.common;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import ru.wm.biblecenter.model.bible.IBibleInfo;

public abstract class AbstractDataLoader<T extends AbstractLoaderData> {

    protected static final int MAX_ATTEMPTS = 3;
    /**
     * Locale.ENGLISH keeps the day and month names parseable whatever the device locale is, and
     * the single H hour field also accepts a one-digit hour. All loaders share this one instance.
     */
    protected static final DateFormat lastModifiedDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy H:mm:ss z", Locale.ENGLISH);

    /**
     * Reset to 0 on each 200 response from executeRequest, then set from BC-Content-Length. It
     * stays 0 when that header is missing or not a number.
     */
    protected long mContentSize = 0;

    private static final String LOG_TAG = AbstractDataLoader.class.getName();

    /**
     * Implementations return the loaded data or throw DataLoadException. AbstractDataLoadingJob
     * treats a null result as a failure too, and stamps and caches any other result.
     */
    public abstract T load(
            DataInfo dataInfo, IBibleInfo bibleInfo, OnDataLoadingProgressListener progressListener) throws DataLoadException;

    /**
     * Joined directly to DataInfo.url with no separator, so any separator must be part of the
     * base.
     */
    public abstract String getBaseURL();

    /**
     * Checks date of data decided by content of last-modified header of http response for request to
     * data from given data info.
     *
     * @param dataInfo data info, determining what data we want to check
     * @return last-modified date of requested data content or null if last-modified date is not
     * available
     * @throws DataLoadException if the headers of the data can't be requested
     */
    public final Date checkDate(DataInfo dataInfo) throws DataLoadException {
        String requestedUrl = getBaseURL() + dataInfo.url;
        try {
            Log.d(LOG_TAG, "Starting data checking from url '" + requestedUrl + "', type: " + dataInfo.dataType);
            Map<String, List<String>> headers = getHeadersFromRequest(requestedUrl);
            // A missing or unparseable header is logged and falls through to return null, so
            // callers see "date unknown" rather than a failure.
            try {
                final String lastModifiedStr = getHeaderValue("Last-Modified", headers);
                if (lastModifiedStr != null) {
                    Date result = lastModifiedDateFormat.parse(lastModifiedStr);
                    Log.d(LOG_TAG, "Last modified for '" + requestedUrl + "': " + result);
                    return result;
                } else {
                    Log.e(LOG_TAG, "Response for url '" + requestedUrl + "' has no last-modified header");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error accessing last-modified header for url '" + requestedUrl + "'", e);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot access and parse data from: " + requestedUrl, e);
            throw new DataLoadException(e);
        }
        return null;
    }

    protected String getHeaderValue(String headerName, Map<String, List<String>> headers) {
        List<String> header = headers.get(headerName);
        // Takes only the first value when a header repeats; a missing or empty list yields null.
        return header != null && !header.isEmpty() ? header.get(0) : null;
    }

    /**
     * Returns a buffered stream, unzipped when the server answered with gzip. Any status other
     * than 200 releases the connection and returns null, so callers must check for it. Output
     * stays off: on Android it would turn the GET into a POST.
     */
    protected InputStream executeRequest(String url) throws IOException {
        InputStream inputStream = null;
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setRequestProperty("Accept-Encoding", "gzip");
        urlConnection.setRequestProperty("User-Agent", "");
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(false);
        urlConnection.connect();
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try {
                final String contentLength = getHeaderValue("BC-Content-Length", urlConnection.getHeaderFields());
                // Reset before parsing, so a missing or non-numeric header does not keep the size
                // from an earlier request. For a non-numeric value, Long.valueOf throws and the
                // catch below leaves the size at 0.
                mContentSize = 0;
                if (contentLength != null) {
                    mContentSize = Long.valueOf(contentLength);
                    Log.d(LOG_TAG, "Content length for '" + url + "': " + mContentSize);
                } else {
                    Log.e(LOG_TAG, "Response for url '" + url + "' has no content-length header, can't detect its size ");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error accessing content-length header for url '" + url + "'", e);
            }
            // The gzip layer is added only when the server reports that encoding. The
            // GZIPInputStream constructor reads the gzip header at once, so a broken body fails
            // here with an IOException.
            if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())) {
                inputStream = new GZIPInputStream(new BufferedInputStream(urlConnection.getInputStream()));
            } else {
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
            }
        } else {
            urlConnection.disconnect();
        }
        return inputStream;
    }

    /**
     * Asks for the unencoded representation and returns every response header. Any status other
     * than 200 throws RuntimeException, which checkDate turns into DataLoadException.
     */
    protected Map<String, List<String>> getHeadersFromRequest(String dataUrl) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(dataUrl).openConnection();
        urlConnection.setRequestProperty("Accept-Encoding", "identity");
        urlConnection.setRequestProperty("User-Agent", "");
        urlConnection.setRequestMethod("HEAD");
        urlConnection.connect();
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return urlConnection.getHeaderFields();
        }
        throw new RuntimeException("SERVERSIDE PROBLEM WHEN ACCESSING HEADERS DATA!!!");
    }

    /**
     * AbstractDataLoadingJob forwards both values unchanged to DataSetCallback.onFeedLoadProgress.
     */
    public interface OnDataLoadingProgressListener {
        void onDataLoadingProgress(long loaded, long contentSize);
    }
}
