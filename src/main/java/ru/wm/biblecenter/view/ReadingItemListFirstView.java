/*
 * Builds the header card for a reading list: a title with a relative-day prefix and the formatted
 * date, the first verse reference, the full text of all referenced verses, and a notes excerpt.
 * The constructor inflates the layout once and keeps its text views, and updateWithItemInfo fills
 * them from a ReadingItem together with the books, notes and readings models passed in. The notes
 * part is looked up from the readings model's current first item rather than from the item passed
 * to the update.
 */
package ru.wm.biblecenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.AbstractDailyItem;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes.NoteItem;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings.ReadingItem;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.language.TimeParsingAndFormattingStrategy;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.NotesModel;
import ru.wm.biblecenter.model.ReadingsModel;
import ru.wm.biblecenter.model.Verse;
import ru.wm.biblecenter.model.books.BooksModel;

/**
 * View for displaying first item in ListView
 * with readingItems list.
 */
@SuppressLint("ViewConstructor")
public class ReadingItemListFirstView extends FrameLayout {
    private static final String LOG_TAG = "ru.wm.biblecenter.view.ReadingItemListFirstView";
    private TextView mItemTitle;
    private TextView mItemSubtitle;
    private TextView mItemDescription;

    private TextView mThoughtTitle;
    private TextView mThoughtDescription;

    private BooksModel mBooksModel;
    private NotesModel mNotesModel;
    private ReadingsModel mReadingsModel;
    private TimeParsingAndFormattingStrategy mTimeFormatter;


    /**
     * All four models must be non-null, because updateWithItemInfo uses them without checks.
     */
    public ReadingItemListFirstView(BooksModel booksModel, TimeParsingAndFormattingStrategy timeFormatter, NotesModel notesModel, ReadingsModel readingsModel, Context context, ViewGroup parent) {
        super(context);
        mBooksModel = booksModel;
        mNotesModel = notesModel;
        mReadingsModel = readingsModel;
        mTimeFormatter = timeFormatter;

        int paddingIn = getContext().getResources().getDimensionPixelSize(R.dimen.card_margin);

        // Card margin on the left, top and right with none at the bottom, so this header sits
        // flush against the rows below it.
        setPadding(paddingIn, paddingIn, paddingIn, 0);

        // The parent only supplies layout parameters; attachToRoot is false because the inflated
        // view is added to this FrameLayout just below.
        View inflatedXml = LayoutInflater.from(context).inflate(R.layout.reading_item_list_first_view, parent, false);

        mItemTitle = inflatedXml.findViewById(R.id.item_title);
        mItemSubtitle = inflatedXml.findViewById(R.id.item_subtitle);
        mItemDescription = inflatedXml.findViewById(R.id.item_description);

        mThoughtTitle = inflatedXml.findViewById(R.id.thought_title);
        mThoughtDescription = inflatedXml.findViewById(R.id.thought_content);

        addView(inflatedXml);
    }

    /**
     * Check if two Calendars share same day
     */
    private boolean isDayEqual(Calendar left, Calendar right) {
        // Two dates are the same day only when both the year and the day of the year match, so the
        // same day number in different years does not count as a match.
        return left.get(Calendar.YEAR) == right.get(Calendar.YEAR) &&
                left.get(Calendar.DAY_OF_YEAR) == right.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A null item returns at once and leaves whatever the views showed before.
     */
    public void updateWithItemInfo(ReadingItem item) {
        if (item == null) {
            return;
        }

        String prefix = "";
        Calendar now = Calendar.getInstance();
        Calendar itemDate = Calendar.getInstance();
        itemDate.setTime(item.pubDate);

        // Steps now back one day at a time: an item from today gets the "today" prefix, one day
        // back gets "yesterday", two days back gets "day before yesterday", and anything older
        // keeps the empty prefix so only the date shows.
        if (isDayEqual(now, itemDate)) {
            prefix = "Сегодня, ";
        } else {
            now.add(Calendar.DAY_OF_YEAR, -1);
            if (isDayEqual(now, itemDate)) {
                prefix = "Вчера, ";
            } else {
                now.add(Calendar.DAY_OF_YEAR, -1);
                if (isDayEqual(now, itemDate)) {
                    prefix = "Позавчера, ";
                }
            }
        }

        mItemTitle.setText(prefix + mTimeFormatter.getDateString(item.pubDate));

        // item.verses must hold at least one reference, otherwise get(0) throws.
        mItemSubtitle.setText(mBooksModel.formatVerseRef(item.verses.get(0)));

        // Strips the HTML from every verse of every reference and joins the plain text with no
        // separator between verses.
        StringBuilder s = new StringBuilder("");
        for (AbstractVerseRef verseRef : item.verses) {
            List<Verse> verses = mBooksModel.getVersesByRef(verseRef);
            for (Verse verse : verses) {
                Spanned verseText = Html.fromHtml(verse.content);
                s.append(verseText.toString());
            }
        }

        // After trimming, the first character is upper-cased; the text must not be empty, or
        // chars[0] throws.
        char[] chars = s.toString().trim().toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);

        mItemDescription.setText(Util.normalizeStr(new String(chars)));

        mThoughtTitle.setText(R.string.lbl_notes);

        // The note is keyed by the program id and publish date of the readings model's first item;
        // if none exists, a placeholder string is shown instead.
        AbstractDailyItem currentFirstReading = mReadingsModel.getFirstItem();

        NoteItem currentFirstNote = mNotesModel.getNote(currentFirstReading.programId, currentFirstReading.pubDate);

        if (currentFirstNote != null) {
            mThoughtDescription.setText(Util.normalizeStr(currentFirstNote.excerpt));
        } else {
            mThoughtDescription.setText(R.string.lbl_no_readings);
        }

    }
}
