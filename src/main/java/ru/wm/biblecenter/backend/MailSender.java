package ru.wm.biblecenter.backend;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a report as an e-mail through the device's mail app: the user picks the app and the
 * recipient and confirms the sending there.
 */
public class MailSender {

    private final Context context;
    private String subject;
    private String body;

    public MailSender(Context context) {
        this.context = context;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Hands the message to a mail app. Returns false when the device has none.
     */
    public boolean send() {
        Intent intent = new Intent(Intent.ACTION_SEND)
            .setType("message/rfc822")
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
