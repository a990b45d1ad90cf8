/*
 * Binds a list of notes to a RecyclerView, with an optional header view at position 0 that shifts
 * every note down by one. Each note row shows either its excerpt or, when expanded, its full
 * content. Tapping an excerpt collapses the first expanded note and expands the tapped one. In
 * local search mode, the visible text is highlighted with the query. For the row at the active
 * entry index, the view holding the active match is remembered for getHighlightedTextView and
 * getHighlightedTextOffset. getNoteByPosition and getPosition convert between adapter positions
 * and notes, taking the header offset into account.
 */
package ru.wm.biblecenter.fragment.readings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.ZoomableBaseActivity;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes.NoteItem;
import ru.wm.biblecenter.common.RecyclerViewPositionListener;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.books.BooksModel;
import ru.wm.biblecenter.view.SearchableAdapter;

public class NotesAdapter extends SearchableAdapter<RecyclerView.ViewHolder> {
    private final ItemClickListener clickListener;
    private final RecyclerViewPositionListener positionListener;
    protected View header;
    private List<NoteItem> notes;

    private final BooksModel booksModel;

    /**
     * Set only while binding the active search entry, and kept until a later bind replaces it.
     */
    private TextView highlightedTextView = null;

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;
    /**
     * Verse reference the notes are shown for. bindData labels each note with its first related
     * verse that overlaps this reference.
     */
    private final AbstractVerseRef ref;

    NotesAdapter(ItemClickListener clickListener, RecyclerViewPositionListener positionListener, BooksModel booksModel, SearchOptions searchOptions, AbstractVerseRef ref){
        super(searchOptions);
        this.clickListener = clickListener;
        this.positionListener = positionListener;
        this.booksModel = booksModel;
        this.ref = ref;

    }

    /**
     * Collapses only the first expanded note and returns its list index, not its adapter position.
     * It returns 0 when nothing is expanded or notes is null. For example, with [A, B expanded, C]
     * it collapses B and returns 1.
     */
    private int collapseExpanded(){
        int i=0;
        if(notes!=null){
            for (NoteItem note : notes){
                if (note.isExpanded()){
                    note.setExpanded(false);
                    return i;
                }
                i++;
            }
        }
        return 0;
    }

    public int getHighlightedTextOffset(){
        // The search_position tag is unboxed to int, so it must hold an Integer. The method
        // returns -1 when no view is recorded or the tag is absent.
        if (highlightedTextView != null && highlightedTextView.getTag(R.id.search_position) != null) {
            return (int) highlightedTextView.getTag(R.id.search_position);
        } else {
            return -1;
        }
    }

    public TextView getHighlightedTextView(){
        return highlightedTextView;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvExcerpt;
        TextView tvRef;
        TextView tvNote;

        ViewHolder(View v){
            super(v);
            tvExcerpt = v.findViewById(R.id.tvExcerpt);
            tvNote = v.findViewById(R.id.tvNote);
            tvRef = v.findViewById(R.id.tvRef);
        }

        void bindData(NoteItem note){

            AbstractVerseRef displayRef = null;
            // Keeps the first related verse that overlaps ref. If none overlaps, the code falls
            // back to the first entry, so relatedVerses must not be empty.
            for (AbstractVerseRef relatedVerseRef : note.relatedVerses){
                if(relatedVerseRef.overlaps(ref)){
                    displayRef = relatedVerseRef;
                    break;
                }
            }

            // The row at adapter position 1 gets first_note_margin; with a header, that row is the
            // first note. The margin is set on every bind because recycled holders keep the
            // margins from their last bind.
            int marginTop =(getAdapterPosition() == 1) ? itemView.getContext().getResources().getDimensionPixelSize(R.dimen.first_note_margin) : itemView.getContext().getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin) ;
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) tvRef.getLayoutParams();
            params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin);

            if(displayRef == null){
                displayRef = note.relatedVerses.get(0);
            }

            // The reference text is the fixed prefix followed by the short form of the chosen
            // verse reference.
            String refStr = "На " + booksModel.formatVersesRefShort(displayRef);
            tvRef.setText(refStr);

            // Content is normalized, parsed as HTML, and then has its link underlines removed.
            tvNote.setText(HtmlCompat.fromHtml(Util.normalizeStr(note.content), HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING));
            Util.removeUnderlines(tvNote);

            tvExcerpt.setText(HtmlCompat.fromHtml(Util.normalizeStr(note.excerpt), HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING));

            ((View)tvNote.getParent()).setVisibility(note.isExpanded() ? View.VISIBLE : View.GONE);
            ((View)tvExcerpt.getParent()).setVisibility(note.isExpanded() ? View.GONE : View.VISIBLE);

            // Order matters: the old note is collapsed before this one is expanded, then both rows
            // are redrawn. collapseExpanded returns a list index, so the header offset is added.
            tvExcerpt.setOnClickListener(view->{

                if (clickListener != null) {
                    clickListener.onItemClick(note);
                }
                //collapse old notes
                int position  = collapseExpanded();
                note.setExpanded(true);
                notifyItemChanged( position + (header == null ? 0 : 1));
                //expand selected note
                notifyItemChanged(getAdapterPosition());
            });

            // Stays -1 unless this row is the active search entry, in which case it takes the
            // active selection position.
            int searchPosition = -1;
            if (getAdapterPosition() == getActiveEntryIndex()) {
                searchPosition = getActiveSelectionPosition();
            }

            if (searchOptions.isInLocalSearchMode()) {
                MutableInt activeMatchPosition = new MutableInt(searchPosition);
                // Highlighting goes to whichever view is visible: the full note when the note is
                // expanded, otherwise the excerpt.
                TextView tv = note.isExpanded() ? tvNote : tvExcerpt;
                searchOptions.highlightTextView(tv, searchOptions.getQuery(), activeMatchPosition);

                if (getAdapterPosition() == getActiveEntryIndex()) {
                    // highlightTextView updates the counter. The visible view is recorded as
                    // highlighted only if the counter ends at zero or below.
                    if (activeMatchPosition.toInteger() <= 0) {
                        highlightedTextView = tv;
                    }
                }
            }
        }
    }

    public void update(List<NoteItem> notes){
        this.notes = notes;
        // Collapses the first expanded note in the new list and then expands note 0. For example,
        // with [A, B expanded], B is collapsed and A is expanded.
        collapseExpanded();
        if(notes!=null && notes.size()>0){
            notes.get(0).setExpanded(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.item_note, parent, false);
            viewHolder = new NotesAdapter.ViewHolder(v);
        } else if (viewType == TYPE_HEADER) {
            // The single header view is reused for the header row.
            viewHolder = new NotesAdapter.HeaderViewHolder(header);
        } else {
            // Only the two view types from getItemViewType are valid; any other value throws.
            throw new RuntimeException("ViewHolder not found");
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        if(header!= null && position==0 ) return TYPE_HEADER;
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Converts the adapter position to a list index. The header row is not a ViewHolder, so it
        // is not bound, but text size is still applied to it.
        if(header!=null) position--;
        if(holder instanceof ViewHolder) ((ViewHolder) holder).bindData(notes.get(position));
        updateTextSize(holder.itemView);
    }

    @Override
    public int getItemCount() {
        // Notes count plus one when a header is set. For example, 3 notes with a header give 4
        // rows.
        return (notes == null? 0 : notes.size()) + (header == null ? 0 : 1);
    }

    @Nullable
    NoteItem getNoteByPosition(int position) {
        // With a header, position 3 maps to notes index 2. Position 0 maps to -1 and so returns
        // null.
        if (header != null) {
            position--;
        }

        if (notes != null && (position >= 0 && position < notes.size())) {
            return notes.get(position);
        } else {
            return null;
        }
    }

    int getPosition(NoteItem note) {
        int position = 0;

        if (notes != null) {
            for (NoteItem nextNote : notes) {
                // Matches by identity, not equals. A note that is not in the list yields
                // notes.size(), plus one with a header. For example, with 3 notes and a header, a
                // missing note gives 4.
                if (note == nextNote) {
                    break;
                }

                ++position;
            }
        }

        if (header != null) {
            ++position;
        }

        return position;
    }

    public interface ItemClickListener {
        void onItemClick(NoteItem item);
    }


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View v) {
            super(v);
            // A view can have only one parent, so the header is detached from any earlier parent
            // before the holder can attach it.
            if (v.getParent() != null) {
                ((ViewGroup)v.getParent()).removeView(v);
            }
        }
    }


    public void setHeader(View header){
        this.header = header;
        // Adding or removing the header shifts every note's position, so all rows are redrawn.
        notifyDataSetChanged();
    }

    public void updateTextSize(View itemView){
        // Text size is applied only when the row's context is a ZoomableBaseActivity; otherwise
        // the row is left unchanged.
        if(itemView.getContext() instanceof ZoomableBaseActivity) {
            ((ZoomableBaseActivity) itemView.getContext()).updateTextSize(itemView);
        }
    }
}
