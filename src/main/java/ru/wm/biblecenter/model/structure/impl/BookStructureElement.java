/*
 * Represents one outline section as a verse span with an id, optional title, parent link and
 * ordered children. The parser builds it with its parent already known, then adds children and
 * sets the title as matching end tags arrive. getPath and the navigation query walk up and down
 * through the parent and child links.
 */
package ru.wm.biblecenter.model.structure.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Range;

import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.VersesRefSpan;
import ru.wm.biblecenter.model.structure.IBookStructureElement;

public class BookStructureElement extends VersesRefSpan implements IBookStructureElement {
	private String mId;
	private String mTitle;
	/**
	 * Package-private and set only in the constructor.
	 */
	IBookStructureElement mParent;
	private List<IBookStructureElement> mChildren;

	/**
	 * The argument order is chapter, through chapter, verse, through verse; the title stays null
	 * until setTitle is called.
	 */
	public BookStructureElement(String fragmentId, int chapterNo, int chapterThroughNo, int verseNo, int verseThroughNo, IBookStructureElement parent) {
		mId = fragmentId;
		mChildren = new ArrayList<>();

		setChapterNo(chapterNo);
		setChapterThroughNo(chapterThroughNo);
		setVerseNo(verseNo);
		setVerseThroughNo(verseThroughNo);

		mParent = parent;
	}

	protected void addChild(IBookStructureElement child) {
		mChildren.add(child);
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		// Equality requires the same concrete class, equal spans per the superclass and the same
		// id; a null id throws NullPointerException.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		BookStructureElement that = (BookStructureElement) o;

		return mId.equals(that.mId);
	}

	public List<IBookStructureElement> getChildren() {
		return mChildren;
	}

	@Override
	public int getChildrenCount() {
		return mChildren.size();
	}

	public String getId() {
		return mId;
	}

	@Override
	public int getNavStructureForFragment(AbstractVerseRef verseRef, List<IBookStructureElement> navStructureElements) {
		// The element itself is never added, only its overlapping leaf descendants.
		for (IBookStructureElement element: mChildren) {
			if (element.overlaps(verseRef)) {
				if (element.getChildrenCount() > 0) {
					element.getNavStructureForFragment(verseRef, navStructureElements);
				} else {
					navStructureElements.add(element);
				}
			}
		}

		return navStructureElements.size();
	}

	public IBookStructureElement getParent() {
		return mParent;
	}

	@Override
	public List<String> getPath() {
		List<String> path = new ArrayList<>();
		path.add(getId());

		IBookStructureElement element = this;

		// Collects ids leaf-to-root, then reverses them, e.g. c under b under a gives [c, b, a]
		// and then [a, b, c].
		while (element.getParent() != null) {
			element = element.getParent();
			path.add(element.getId());
		}

		Collections.reverse(path);

		return path;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Combines the span hash with the id, matching the fields equals compares.
		result = 31 * result + mId.hashCode();
		return result;
	}

	@Override
	public boolean overlaps(AbstractVerseRef other) {
		List<Range> otherRanges = other.getRangesForCompare();

		// Overlap holds as soon as any pair of compare ranges from the two sides overlaps.
		for (Range thisRange: getRangesForCompare()) {
			for (Range otherRange: otherRanges) {
				if (thisRange.isOverlappedBy(otherRange)) {
					return true;
				}
			}
		}

		return false;
	}

	public void setTitle(String title) {
		mTitle = title;
	}
}
