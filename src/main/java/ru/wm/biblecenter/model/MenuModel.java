/*
 * Model of a navigation menu: a flat list of top-level MenuItemModel entries, each of which can
 * hold child items. An entry either carries an Intent, carries a quick action together with the
 * currently active quick action, or is a bare spacer. The constructor chosen sets the text size:
 * 12 for the empty one, 14 for intent items and 16 for quick-action items. One top-level entry can
 * be marked as the bookmarks container, and getFixedGroupPosition corrects group positions when
 * that container has no children.
 */
package ru.wm.biblecenter.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import ru.wm.biblecenter.activities.QuickActionID;

public class MenuModel {

	private MenuItemModel bookmarksContainer;

	private List<MenuItemModel> items;
	
	public MenuModel() {
		items = new ArrayList<MenuModel.MenuItemModel>();
	}
	
	public static class MenuItemModel {
		
		private final String caption;
		private final int resId;
		private final QuickActionID quickActionID;
		private final QuickActionID currentQuickActionID;
		private final Intent intent;
		private final boolean needRefresh;
		
		private int textSize;
		
		private List<MenuItemModel> items;
		
		/**
		 * Empty entry with no caption, resId -1, no action and text size 12; MenuSpacer is built
		 * through it.
		 */
		public MenuItemModel() {
			items = new ArrayList<MenuItemModel>();
			this.caption = null;
			this.resId = -1;
			this.quickActionID = null;
			this.currentQuickActionID = null;
			this.intent = null;
			this.needRefresh = false;
			setTextSize(12);
		}
		
		public MenuItemModel(String caption, int resId,  Intent intent) {
			super();
			items = new ArrayList<MenuItemModel>();
			this.caption = caption;
			this.resId = resId;
			this.quickActionID = null;
			this.currentQuickActionID = null;
			this.intent = intent;
			this.needRefresh = false;
			setTextSize(14);
		}
		
		public MenuItemModel(String caption, int resId,  Intent intent, boolean refresh) {
			super();
			items = new ArrayList<MenuItemModel>();
			this.caption = caption;
			this.resId = resId;
			this.quickActionID = null;
			this.currentQuickActionID = null;
			this.intent = intent;
			needRefresh = refresh;
			setTextSize(14);
		}
		
		/**
		 * currentQuickActionID is the action active when the item was made; isActive compares it
		 * against this item's own action.
		 */
		public MenuItemModel(String caption, int resId, QuickActionID quickActionID, QuickActionID currentQuickActionID, boolean refresh) {
			super();
			items = new ArrayList<MenuItemModel>();
			this.caption = caption;
			this.resId = resId;
			this.quickActionID = quickActionID;
			this.currentQuickActionID = currentQuickActionID;
			this.intent = null;
			needRefresh = refresh;
			setTextSize(16);
		}
		
		public boolean isNeedRefresh() {
			return needRefresh;
		}
		
		/**
		 * True only when a current action was given and it equals this item's quick action; false
		 * whenever currentQuickActionID is null.
		 */
		public boolean isActive() {
			return (currentQuickActionID != null) ? currentQuickActionID.equals(getQuickActionID()) : false;
		}
		
		public boolean isSpacer() {
			return false;
		}
		
		public int getTextSize() {
			return textSize;
		}
		
		public void setTextSize(int textSize) {
			this.textSize = textSize;
		}
		
		/**
		 * An item that needs a refresh is never clickable.
		 */
		public boolean isClickable() {
			return !isNeedRefresh();
		}

		public int getResId() {
			return resId;
		}

		public String getCaption() {
			return caption;
		}
		
		public QuickActionID getQuickActionID() {
			return quickActionID;
		}
		
		public boolean hasIntent() {
			return (getIntent() != null);
		}

		public Intent getIntent() {
			return intent;
		}
		
		public List<MenuItemModel> getItems() {
			return items;
		}
	}
	
	/**
	 * Marker entry with the empty constructor's defaults that reports itself as a spacer.
	 */
	public static class MenuSpacer extends MenuModel.MenuItemModel {
		
		@Override
		public boolean isSpacer() {
			return true;
		}
	}

	/**
	 * The container is both remembered and appended to items, so its index is where it was added.
	 */
	public void addBookmarksContainer(MenuItemModel item) {
		
		this.bookmarksContainer = item;
		this.items.add(this.bookmarksContainer);
	}

	public MenuItemModel getBookmarksContainer() {
		return bookmarksContainer;
	}
	
	public List<MenuItemModel> getItems() {
		return items;
	}
	
	/**
	 * Only an empty bookmarks container changes the result: if it sits at index 2, positions 0 and
	 * 1 stay as they are, while 2 becomes 3 and 3 becomes 4. This turns a position that skips the
	 * empty container into an index in items; with no container, or one that has children, the
	 * position is returned unchanged.
	 */
	public int getFixedGroupPosition(int groupPosition) {

		int fixedPosition = groupPosition;
		
		    MenuItemModel mim = getBookmarksContainer();
		    
		    if (mim != null && mim.getItems().isEmpty()) {
		    	
		    	if (groupPosition >= getItems().indexOf(mim)) {
		    		++fixedPosition;
		    	}
		    }
		
		    
		return fixedPosition;
	}
}
