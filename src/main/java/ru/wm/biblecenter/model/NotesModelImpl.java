/*
 * Keeps notes in one insertion-ordered list and in a map from program id to that program's notes,
 * in insertion order. addItem writes to both, and resetModel replaces both, so the two always
 * describe the same set. Every public method is synchronized on the instance, so additions and
 * lookups from different threads do not overlap. Day lookup compares calendar dates, and verse
 * lookup matches notes whose related verses overlap the given reference.
 */
package ru.wm.biblecenter.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes.NoteItem;

public class NotesModelImpl implements NotesModel {

	private final static String LOG_TAG = NotesModelImpl.class.getName();

	private List<NoteItem> mItems;
	private Map<String, List<NoteItem>> mItemsByProgramId;

	public NotesModelImpl() {
		resetModel();
	}

	@Override
	public synchronized void resetModel() {
		this.mItems = new ArrayList<NoteItem>();
		this.mItemsByProgramId = new HashMap<String, List<NoteItem>>();
	}

	/**
	 * True as soon as any reference in the list overlaps the searched one; an empty list gives
	 * false.
	 */
	private boolean verseSpanHasRelatedInList(AbstractVerseRef aSearchedEntry,
			List<AbstractVerseRef> aList) {

		for (AbstractVerseRef aAvrItem : aList)
			if (aSearchedEntry.overlaps(aAvrItem))
				return true;

		return false;
	}

	@Override
	public synchronized void addItem(NoteItem aItem) {

		this.mItems.add(aItem);

		// The first note for a program creates its list; later notes with the same program id are
		// appended to it.
		List<NoteItem> noteItemList = this.mItemsByProgramId.get(aItem.programId);

		if(noteItemList == null) {

			noteItemList = new ArrayList<NoteItem>();
			this.mItemsByProgramId.put(aItem.programId, noteItemList);
		}

		noteItemList.add(aItem);
	}

	@Override
	public synchronized NoteItem getNote(String aProgramId, Date aDay) {
		List<NoteItem> aNoteItemList = this.mItemsByProgramId.get(aProgramId);

		if (aNoteItemList == null)
			return null;

		// Dates are reduced to yyyy-MM-dd text in the default time zone, so a note published at
		// 23:50 on a day matches any time on that day; the first matching note of the program
		// wins.
		DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String thisDayString = mDateFormat.format(aDay);

		String targetDayString = "";

		for (NoteItem aItem : aNoteItemList) {

			targetDayString = mDateFormat.format(aItem.pubDate);

			if (thisDayString.equals(targetDayString))
				return aItem;
		}

		return null;
	}

	@Override
	public synchronized NoteItem getNoteItemByIndex(int index) {
		// Any index at or past the end gives null; a negative index is passed on to get.
		return this.mItems.size() > index ? this.mItems.get(index) : null;
	}

	@Override
	public synchronized List<NoteItem> getNoteItemsForVerseRef(
			AbstractVerseRef aVerseRef) {

		// Results are keyed by note key, so a note matching twice appears once; a later note with
		// an equal key replaces the earlier value but keeps its first position.
		Map<String, NoteItem> mResultNoteItems = new LinkedHashMap<String, NoteItem>();

		if (this.mItems != null)
			for (NoteItem aCheckedEntry : this.mItems)
				if (verseSpanHasRelatedInList(aVerseRef,
						aCheckedEntry.relatedVerses))
					mResultNoteItems.put(aCheckedEntry.getKey(), aCheckedEntry);

		return new ArrayList<NoteItem>(mResultNoteItems.values());
	}

}
