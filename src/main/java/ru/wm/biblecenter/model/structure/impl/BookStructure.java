/*
 * Holds a parsed book outline as a tree of sections and answers queries against it. The parser
 * fills it through addChild for top-level sections and registerElement for every section with its
 * nesting depth, so id and depth lookups see only what has been registered. Static helpers filter,
 * find the closest element and gather leaves over any element list, while instance methods walk
 * down from mElements or jump in through mElementsById. Verse positions are compared either as
 * chapter*CHAPTER_MULTIPLIER+verse integers or through AbstractVerseRef range overlap.
 */
package ru.wm.biblecenter.model.structure.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.Range;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.VersesRefSpan;
import ru.wm.biblecenter.model.structure.IBookStructure;
import ru.wm.biblecenter.model.structure.IBookStructureElement;

public class BookStructure extends AbstractLoaderData implements IBookStructure {
	private static final String LOG_TAG = BookStructure.class.getName();
	/**
	 * Top-level sections only; deeper sections hang off their parents' child lists.
	 */
	private List<IBookStructureElement> mElements = new ArrayList<>();
	private HashMap<String, IBookStructureElement> mElementsById = new HashMap<>();
	/**
	 * Nesting depth as passed by the parser; a nested section has a larger depth than its parent.
	 */
	private HashMap<String, Integer> mDepthById = new HashMap<>();

	public static List<IBookStructureElement> filter(List<IBookStructureElement> elements, int chapterNo, int verseNo, int verseThroughNo) {
		// A through verse below the start verse is raised to the start, e.g. chapter 3, verses 5
		// to 2, becomes the single point 3*CHAPTER_MULTIPLIER+5.
		int verseThrough = verseThroughNo < verseNo ? verseNo : verseThroughNo;
		Range<Integer> verseSpan = Range.between(verseNo + (chapterNo * AbstractVerseRef.CHAPTER_MULTIPLIER), verseThrough + (chapterNo * AbstractVerseRef.CHAPTER_MULTIPLIER));

		List<IBookStructureElement> filtered = new ArrayList<>(elements.size());
		for (IBookStructureElement element: elements) {
			// Each element's span is flattened the same way; Range.between orders its bounds, so a
			// reversed span still forms a range.
			Range<Integer> elementSpan = Range.between(element.getChapterNo() * AbstractVerseRef.CHAPTER_MULTIPLIER + element.getVerseNo(), element.getChapterThroughNo() * AbstractVerseRef.CHAPTER_MULTIPLIER + element.getVerseThroughNo());
			if (verseSpan.isOverlappedBy(elementSpan)) {
				filtered.add(element);
			}
		}

		return filtered;
	}

	public static List<IBookStructureElement> filter(List<IBookStructureElement> elements, AbstractVerseRef verseRef) {
		List<IBookStructureElement> filtered = new ArrayList<>(elements.size());
		for (IBookStructureElement element: elements) {
			// The cast requires every element to be an AbstractVerseRef, otherwise it throws
			// ClassCastException.
			if (verseRef.overlaps((AbstractVerseRef) element)) {
				filtered.add(element);
			}
		}

		return filtered;
	}
	
	/**
	 * Depth-first: the first element containing the reference is refined through its children, so
	 * the deepest match on that path wins, and null comes back only when no element at this level
	 * contains it.
	 */
	public static IBookStructureElement getClosestElement(AbstractVerseRef verseRef, List<IBookStructureElement> elements) {
		for (IBookStructureElement element: elements) {
			if (((VersesRefSpan) element).contains(verseRef, true)) {
				IBookStructureElement closest = getClosestElement(verseRef, element.getChildren());
				return closest != null ? closest : element;
			}
		}

		return null;
	}

	/**
	 * Flattens the tree to the given depth: shallower sections with children are replaced by their
	 * descendants, the rest are appended, and the index of the matching id in fillList is
	 * returned, or -1. Every visited element must be registered, or the depth unboxing throws
	 * NullPointerException.
	 */
	private int getElementsAndPositionForDepthAndId(List<IBookStructureElement> fillList, int depth, String element, List<IBookStructureElement> elements) {
		int position = -1;
		for (IBookStructureElement element1: elements) {
			if (mDepthById.get(element1.getId()) < depth && element1.getChildrenCount() > 0) {
				int tempPos = getElementsAndPositionForDepthAndId(fillList, depth, element, element1.getChildren());
				if (tempPos > 0) {
					position = tempPos;
				}
				continue;
			}

			if (element1.getId().equals(element)) {
				position = fillList.size();
			}

			fillList.add(element1);
		}

		return position;
	}

	public static void getLeaves(List<IBookStructureElement> elements, List<IBookStructureElement> fillList) {
		for (IBookStructureElement element: elements) {
			getLeaves(element, fillList);
		}
	}

	public static void getLeaves(IBookStructureElement parent, List<IBookStructureElement> fillList) {
		// A null child list yields nothing, while an empty one marks a leaf.
		if (parent.getChildren() == null) {
			return;
		}

		// an element without children is a leaf, otherwise descend into its children
		if (parent.getChildren().size() == 0) {
			fillList.add(parent);
			return;
		}

		for (IBookStructureElement child: parent.getChildren()) {
			getLeaves(child, fillList);
		}
	}

	/**
	 * Appends the fragment's siblings, or the top-level list for a root, then returns the
	 * fragment's index in the whole list; an unknown id adds nothing and yields 0 unless the list
	 * already held it.
	 */
	private int getNavStructureForFragment(String fragmentId, List<IBookStructureElement> navStructureElements) {
		IBookStructureElement element = mElementsById.get(fragmentId);

		if (element != null) {
			if (element.getParent() == null) {
				navStructureElements.addAll(getChildren());
			} else {
				navStructureElements.addAll(element.getParent().getChildren());
			}
		}

		int i = 0;
		for (IBookStructureElement element1: navStructureElements) {
			if (fragmentId.equals(element1.getId())) {
				return i;
			}
			i++;
		}

		return 0;
	}

	public static AbstractVerseRef getRef(String book, List<IBookStructureElement> elements) {
		if (elements.isEmpty()) {
			return null;
		}

		// Starts from the first element's bounds and widens them to the earliest start and latest
		// end, e.g. 2:5–3:1 then 1:10–2:4 gives 1:10–3:1.
		VersesRefSpan ref = new VersesRefSpan();

		ref.setBookId(book);
		ref.setChapterNo(elements.get(0).getChapterNo());
		ref.setChapterThroughNo(elements.get(0).getChapterThroughNo());
		ref.setVerseNo(elements.get(0).getVerseNo());
		ref.setVerseThroughNo(elements.get(0).getVerseThroughNo());

		for (IBookStructureElement element: elements) {
			// A lower start chapter replaces both chapter and verse; an equal chapter only lowers
			// the verse.
			if (element.getChapterNo() < ref.getChapterNo()) {
				ref.setChapterNo(element.getChapterNo());
				ref.setVerseNo(element.getVerseNo());
			} else if (element.getChapterNo() == ref.getChapterNo() && element.getVerseNo() < ref.getVerseNo()) {
				ref.setVerseNo(element.getVerseNo());
			}

			if (element.getChapterThroughNo() > ref.getChapterThroughNo()) {
				ref.setChapterThroughNo(element.getChapterThroughNo());
				ref.setVerseThroughNo(element.getVerseThroughNo());
			} else if (element.getChapterThroughNo() == ref.getChapterThroughNo() && element.getVerseThroughNo() > ref.getVerseThroughNo()) {
				ref.setVerseThroughNo(element.getVerseThroughNo());
			}
		}

		return ref;
	}

	protected void addChild(IBookStructureElement item) {
		mElements.add(item);
	}

	public List<IBookStructureElement> getChildren() {
		// Returns the live list, so callers that modify it change the structure.
		return mElements;
	}

	@Override
	public int getChildrenCount() {
		return mElements.size();
	}

	@Override
	public IBookStructureElement getClosestElement(AbstractVerseRef verseRef) {
		IBookStructureElement element = getClosestElement(verseRef, mElements);
		// When no section contains the whole reference, retries with just its start position.
		return element == null ? getClosestElement(verseRef.getStart(), mElements) : element;
	}

	public IBookStructureElement getElementById(String id) {
		return mElementsById.get(id);
	}

	@Override
	public List<String> getElementFullPath(String id) {
		// Built root-first and ending with the given id; an unknown id yields a list holding only
		// that id.
		List<String> path = new ArrayList<>();
		path.add(id);

		IBookStructureElement element = getElementById(id);

		while (element != null && element.getParent() != null) {
			path.add(0, element.getParent().getId());
			element = element.getParent();
		}

		return path;
	}

	public List<IBookStructureElement> getElementsForChapter(int chapterNo) {
		List<IBookStructureElement> chapterElements = new ArrayList<>();

		for (IBookStructureElement element: getChildren()) {
			// Only top-level sections are checked, and inclusively against their chapter span.
			if (chapterNo >= element.getChapterNo() && chapterNo <= element.getChapterThroughNo()) {
				chapterElements.add(element);
			}
		}

		return chapterElements;
	}

	@Override
	public int getNavStructureForFragment(AbstractVerseRef verseRef, List<IBookStructureElement> navStructureElements) {
		for (IBookStructureElement element: mElements) {
			if (element.overlaps(verseRef)) {
				if (element.getChildrenCount() > 0) {
					element.getNavStructureForFragment(verseRef, navStructureElements);
				} else {
					navStructureElements.add(element);
				}
			}
		}

		// The size counts anything already in the list before the call.
		return navStructureElements.size();
	}

	@Override
	public int getNavStructureForFragmentPath(List<String> fragmentPath, List<IBookStructureElement> elements) {
		// Only the last id matters; an empty path throws IndexOutOfBoundsException.
		return getNavStructureForFragment(fragmentPath.get(fragmentPath.size() - 1), elements);
	}

	@Override
	public List<IBookStructureElement> getSiblings(IBookStructureElement element) {
		// A null or top-level element gets the top-level list.
		if (element != null && element.getParent() != null) {
			return element.getParent().getChildren();
		} else {
			return getChildren();
		}
	}

	protected void registerElement(IBookStructureElement element, int depth) {
		// A duplicate id replaces the earlier element and depth.
		mElementsById.put(element.getId(), element);
		mDepthById.put(element.getId(), depth);
	}
}
