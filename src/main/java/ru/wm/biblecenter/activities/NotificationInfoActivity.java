/*
 * Writes the app's log text to scheduler.log in the public Downloads folder, registers the file
 * with DownloadManager so it shows among downloads, and reports the outcome in a dialog. Any
 * failure while reading, writing or registering replaces the message with the error text. Closing
 * the dialog by OK or by cancelling finishes the activity.
 */
package ru.wm.biblecenter.activities;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.Charset;

import ru.wm.biblecenter.AppContext;
import ru.wm.biblecenter.R;

public class NotificationInfoActivity extends AppCompatActivity {

    AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        String msg = "Log file 'scheduler.log' was created inside '" + folder.getPath() + "' folder!";
        try {
            String info = appContext.getLogUtil().read();
            File file = new File(folder, "scheduler.log");
            Files.write(info, file, Charset.forName("utf-8"));

            DownloadManager mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (mgr != null) {
                // The arguments are title, description, media-scannable flag, MIME type, path,
                // length in bytes and whether to show a notification.
                mgr.addCompletedDownload(file.getName(), file.getName(), true, "text/plain", file.getAbsolutePath(), file.length(), true);
            }
        } catch (Exception e) {
            msg = "LOG FILE CREATING ERROR: " + e.getMessage();
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.drawable.account_lock);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        alertDialog.show();
    }
}
