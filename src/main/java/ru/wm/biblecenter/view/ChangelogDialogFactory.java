/*
 * Builds and shows a dark-themed dialog listing the changelog. Each ChangelogSet from the provider
 * becomes an inflated block with a version header, and each of its entries becomes a row nested
 * inside that block. After the dialog is shown, its window height is set to three quarters of the
 * display height. mChangelogProvider must be assigned before createChangelogDialog runs; the
 * singleton subclass assigns it when it is created.
 */
package ru.wm.biblecenter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.changelog.ChangelogEntry;
import ru.wm.biblecenter.changelog.ChangelogInfoProvider;
import ru.wm.biblecenter.changelog.ChangelogSet;
import ru.wm.biblecenter.language.TimeParsingAndFormattingStrategy;

public class ChangelogDialogFactory {

    private static final String LOG_TAG = ChangelogDialogFactory.class.getName();

    /**
     * Source of the changelog data; it is read once per dialog.
     */
    ChangelogInfoProvider mChangelogProvider;

    TimeParsingAndFormattingStrategy mTimeFormatter;

    public AlertDialog createChangelogDialog(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View changelogTitle = inflater.inflate(R.layout.changelog_title, null);
        TextView changelogTitleTextView = changelogTitle.findViewById(R.id.changelog_title);

        @SuppressLint("InflateParams") View changelogView = inflater.inflate(R.layout.changelog, null);
        ChangelogSet[] changelog = mChangelogProvider.getChangelog();
        ViewGroup changeSetsContainer = changelogView.findViewById(R.id.change_sets_container);
        TextView changelogHeader = changelogView.findViewById(R.id.changelog_header);

        for (ChangelogSet set : changelog) {
            @SuppressLint("InflateParams") View changeSetView = inflater.inflate(R.layout.changelog_changeset, null);
            TextView changesetTitleTextView = changeSetView.findViewById(R.id.changeset_title);
            // The localized header is a format string, and the set's versionString is its only
            // argument.
            changesetTitleTextView.setText(String.format(activity.getResources().getString(R.string.changelog_version_and_date_header), set.versionString));

            ViewGroup changesetContainer = changeSetView.findViewById(R.id.changes_container);
            for (ChangelogEntry changelogEntry : set.changes) {
                @SuppressLint("InflateParams") View changeSetEntryView = inflater.inflate(R.layout.changelog_changeset_entry, null);
                TextView changeSetEntryTextView = changeSetEntryView.findViewById(R.id.changeset_entry_text);
                // Lowercases only the first character of the entry text and keeps the rest
                // unchanged, so "Fixed crash" becomes "fixed crash". The text must not be empty,
                // because substring(0, 1) throws on an empty string.
                changeSetEntryTextView.setText(changelogEntry.text.substring(0, 1).toLowerCase() + changelogEntry.text.substring(1));

                changesetContainer.addView(changeSetEntryView);
            }

            changeSetsContainer.addView(changeSetView);
        }

        // show() returns the dialog already displayed, so its window exists when the height is
        // changed below.
        AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setCustomTitle(changelogTitle)
                .setView(changelogView)
                .setPositiveButton(R.string.changelog_button, null)
                .show();

        // Limit the dialog height to three quarters of the screen
        if (dialog.getWindow() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int displayHeight = displayMetrics.heightPixels;
            // The multiplication comes before the division, so integer math keeps precision. For
            // example, 1920 * 3 / 4 = 1440, and 1000 * 3 / 4 = 750.
            int dialogWindowHeight = displayHeight * 3 / 4;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copies the current window attributes first, so only the height differs from them.
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.height = dialogWindowHeight;
            dialog.getWindow().setAttributes(lp);
        }

        dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        return dialog;
    }

}
