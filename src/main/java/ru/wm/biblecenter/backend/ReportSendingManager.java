/*
 * Builds a bug report email by filling the program version, error time and error text into the raw
 * emailtemplate resource. It then sends the report through AppContext's MailSender on a new
 * thread. Start is reported to the listener at once on the caller's thread, while success or
 * failure is posted back through a Handler. The fields appContext and context are filled in by
 * ReportSendingManager_'s init_ and must be set before sendReport runs.
 */
package ru.wm.biblecenter.backend;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sf.jtpl.Template;

import ru.wm.biblecenter.AppContext;
import ru.wm.biblecenter.R;

public class ReportSendingManager {
    AppContext appContext;
    Context context;

    /**
     * A Handler created with no arguments binds to the looper of the thread that constructs the
     * manager, so results come back on that thread.
     */
    private final Handler mHandler = new Handler();
    private OnDataSendingListener mListener;


    /**
     * Reads the template one byte at a time; on an IOException it returns whatever was read so
     * far, decoded with the platform default charset.
     */
    private String readTemplate() {
        InputStream is = context.getResources().openRawResource(R.raw.emailtemplate);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int item;
            while ((item = is.read()) != -1) {
                bos.write(item);
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toString();
    }

    public void sendReport(final String version, final String time, final String text) {
        if (mListener != null)
            mListener.onDataSendingStarted();

        new Thread() {
            @Override
            public void run() {
                // Locking on the manager lets only one report at a time set the subject and body
                // on the shared MailSender and send it.
                synchronized (ReportSendingManager.this) {
                  final MailSender mailSender = appContext.getMailSender();
                  final Template mLayout = new Template(readTemplate());
                  mLayout.assign("program_version",version);
                  mLayout.assign("error_time",time);
                  mLayout.assign("error_text",text);
                  // The variables are assigned before the main block is parsed, so out() returns
                  // the filled-in body.
                  mLayout.parse("main");

                  final String messageBody = mLayout.out();
                  mailSender.setSubject("BUGREPORT");
                  mailSender.setBody(messageBody);

                  try {
                      if (mailSender.send()) {
                          // The listener is read when the posted task runs, not when the task is
                          // posted, so a listener changed in between gets the result.
                          mHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  if (mListener != null)
                                      mListener.onDataSendingSuccess();
                              }
                          });
                      } else {
                          mHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  if (mListener != null)
                                      mListener.onDataSendingFail();
                              }
                          });
                      }
                  } catch (final Exception e) {
                          // Any exception from send is logged on the Handler's thread and reported
                          // as a failure.
                          mHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  Log.e("SendMail", "Thrown error: " + e.getMessage(), e);
                                  if (mListener != null)
                                      mListener.onDataSendingFail();
                              }
                          });
                      }
                }
            }
        }.start();
    }

    public void setListener(OnDataSendingListener listener) {
        mListener = listener;
    }

    public interface OnDataSendingListener {
        void onDataSendingStarted();

        void onDataSendingSuccess();

        void onDataSendingFail();
    }
}
