/*
 * Offers two separate ways to fetch a file into the public Downloads folder. The static
 * processDownload hands the URL to the system DownloadManager, which notifies on completion. If
 * the device is offline, it also shows a dialog saying the file waits in the queue. An instance is
 * an AsyncTask: onPreExecute shows the supplied progress dialog, doInBackground streams the first
 * URL argument to disk while publishing percentages, and onPostExecute dismisses the dialog and
 * toasts either the error text or the saved path. doInBackground signals failure by returning a
 * message and success by returning null, and it records the target path in resultPath for the
 * success toast.
 */
package ru.wm.biblecenter.common;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.wm.biblecenter.R;

import util.NetworkHelper;

/**
 * Class that performs regular file download from some server
 */
public class FileDownloadTask extends AsyncTask<String, Integer, String> {
    private static final String LOG_TAG = FileDownloadTask.class.getName();
    /**
     * Prepare all objects and run download file through {@link DownloadManager}
     * @param fileUrl  Url of file to download
     * @param fileName Name of file to save
     * @param context  Context for getting application-specific objects
     */
    public static void processDownload(String fileUrl, String fileName, Context context) {

        // Object to perform downloading
        DownloadManager.Request request = new  DownloadManager.Request(Uri.parse(fileUrl));

        request.setDescription(context.getResources().getString(R.string.library_file_download));

        request.setTitle(context.getResources().getString(R.string.app_name));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // get download service and enqueue file
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without the download service nothing is enqueued, and the caller gets no sign of it.
        if (manager == null) {return;}

        manager.enqueue(request);
        // The request is already queued either way; the dialog only explains the wait when there
        // is no connection.
        if (!NetworkHelper.isOnline(context)) {
            AlertDialog dialog= new AlertDialog.Builder(context).create();
            dialog.setTitle(context.getResources().getString(R.string.lbl_no_internet));
            dialog.setMessage(context.getResources().getString(R.string.msg_in_download_queue));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Do nothing
                }
            });
            dialog.show();
        }
    }

    private Context context;
    private String resultPath;
    private String localFileName;
    private ProgressDialog progressDialog;

    /**
     * The caller owns the dialog, and this task shows, updates and dismisses it; the protected
     * constructor limits creation to subclasses or this package.
     */
    protected FileDownloadTask(Context context, String localFileName, ProgressDialog progressDialog) {
        this.context = context;
        this.localFileName = localFileName;
        this.progressDialog = progressDialog;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 status stops the task before any file is opened, and this text becomes
                // the error toast.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            boolean success = true;
            if (!folder.exists()) {
                // mkdir creates only the last folder level; if it fails, the task ends with the
                // error message below.
                success = folder.mkdir();
            }
            if (success) {
                File f = new File(folder.getAbsolutePath(), localFileName);
                // Set before writing so that onPostExecute can show it; if the write fails
                // afterwards, the result is an error string and this path is not shown.
                resultPath = f.getAbsolutePath();
                output = new FileOutputStream(f);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // Returning null here is not reported as success, because a cancelled
                        // AsyncTask calls onCancelled instead of onPostExecute.
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow for large files; for
                    // example, 2048 of 8192 bytes gives 25 percent.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    // Progress is published before the chunk is written, so the bar can run one
                    // chunk ahead of the file.
                    output.write(data, 0, count);
                }
            }
            else {
                Log.e(LOG_TAG, "Unable  to create folder for save file!");
                return "Unable  to create folder for save file!";
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, becomes its toString text as
            // the task result.
            return e.toString();
        } finally {
            // Close errors are swallowed so that they cannot replace the result already being
            // returned.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        // null tells onPostExecute that the download succeeded.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage(String.format(context.getResources().getString(R.string.library_file_download_message),localFileName));
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        progressDialog.setIndeterminate(false);
        // The dialog stays indeterminate until the first percentage arrives, which happens only
        // when the server sent a content length.
        progressDialog.setMax(100);
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        String msg;
        // A non-null result is always an error text from doInBackground.
        if (result != null)
            msg = "Download error: "+result;
        else
            msg = String.format(context.getResources().getString(R.string.library_file_download_success_message),resultPath);

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
