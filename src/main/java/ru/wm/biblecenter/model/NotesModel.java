/*
 * Store of note items, with lookup by program and day, by insertion index and by overlap with a
 * verse reference, plus a full reset.
 */
package ru.wm.biblecenter.model;

import java.util.Date;
import java.util.List;

import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes.NoteItem;

public interface NotesModel {
	
	public void addItem(NoteItem aItem);
	public NoteItem getNote(String aProgramCode, Date aDay);
	public NoteItem getNoteItemByIndex(int index);
	public List<NoteItem> getNoteItemsForVerseRef(AbstractVerseRef aVerseRef);
	public void resetModel();
}
