/*
 * Shows one program's readings as a card: the program name as the title, then one tappable label
 * for each verse reference whose book can be resolved. A tap on a label goes to the hosting
 * context, if that context implements the nested OnItemSelectedListener, along with the program
 * and the reference. An empty item instead shows a fixed "no readings for today" text in disabled
 * styles.
 */
package ru.wm.biblecenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings.ReadingItem;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.Program;
import ru.wm.biblecenter.model.books.BookInfo;
import ru.wm.biblecenter.model.books.BooksModel;

/**
 * View for displaying item in ListView
 * with readingItems list
 *
 */
@SuppressLint("ViewConstructor")
public class ReadingItemListView extends FrameLayout {
    private TextView mItemTitle;
    private TextView mItemDescription;
    private BooksModel mBooksModel;
    private final LayoutInflater inflater;
    private ViewGroup group;

    /**
     * Side padding only, so cards stack with no vertical gap; the group container holds the
     * per-reference labels added later.
     */
    public ReadingItemListView(BooksModel booksModel, Context context, ViewGroup parent) {
        super(context);
        mBooksModel = booksModel;
        inflater = LayoutInflater.from(context);
        int paddingIn = getContext().getResources().getDimensionPixelSize(R.dimen.card_margin);
        setPadding(paddingIn, 0, paddingIn, 0);

        View inflatedXml = inflater.inflate(R.layout.reading_item_list_view, parent, false);
        group = inflatedXml.findViewById(R.id.group);
        mItemTitle = inflatedXml.findViewById(R.id.feed_item_title);
        mItemDescription = inflatedXml.findViewById(R.id.feed_item_description);
        addView(inflatedXml);
    }

    public void updateWithItemInfo(ReadingItem item){
        // Program.get resolves the program from the item's id, and its name becomes the card
        // title.
        Program program = Program.get(item.programId);
        mItemTitle.setText(program.getName());
        StringBuilder sb = new StringBuilder();
        if (!item.isEmpty) {
            for (AbstractVerseRef abstractVerseRef : item.verses) {
                BookInfo bookInfo = mBooksModel.getBookInfo(abstractVerseRef.getBookId());
                // References whose book id has no BookInfo are skipped and get no label.
                if (bookInfo != null) {
                    String refText = bookInfo.getBookName() + " " + abstractVerseRef.getShortNumbersPart();
                    final String refLabel = Util.normalizeStr(refText);
                    // Each label is inflated with this view as the parent for layout parameters
                    // but is added to group, not to this view.
                    TextView textView = (TextView) inflater.inflate(R.layout.item_feed_description, this, false);
                    textView.setText(refLabel);
                    textView.setTextAppearance(getContext(), R.style.TextAppearance_ReadingItemListView_Content);
                    group.addView(textView);
                    // The listener is looked up from the context at click time; if the context
                    // does not implement OnItemSelectedListener, the tap does nothing.
                    textView.setOnClickListener(v -> {
                        if (getContext() instanceof OnItemSelectedListener) {
                            ((OnItemSelectedListener) getContext()).onReadingItemSelected(program, abstractVerseRef);
                        }
                    });
                }
            }
            // The card itself is not clickable here, so only the individual reference labels
            // respond to taps.
            setClickable(false);
            mItemTitle.setTextAppearance(getContext(), R.style.TextAppearance_ReadingItemListView_Title);
            // sb stays empty in this branch, so the hidden description is also set to empty text
            // below.
            mItemDescription.setVisibility(GONE);
        } else {
            sb.append("На сегодня нет чтений");
            setClickable(true);
            mItemTitle.setTextAppearance(getContext(), R.style.TextAppearance_ReadingItemListView_Title_Disabled);
            mItemDescription.setTextAppearance(getContext(), R.style.TextAppearance_ReadingItemListView_Content_Disabled);
        }
        // Only the empty-item branch puts text into sb.
        mItemDescription.setText(sb.toString());
    }

    /**
     * Implemented by the host context to receive the program and the exact verse reference the
     * user tapped.
     */
    public interface OnItemSelectedListener {
        public void onReadingItemSelected(Program program, AbstractVerseRef verseRef);
    }
}
