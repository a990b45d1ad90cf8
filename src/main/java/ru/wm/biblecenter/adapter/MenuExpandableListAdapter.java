/*
 * Shows a MenuModel in an expandable drawer list: groups are the model's top-level items, and
 * children are the bookmark rows under a group, each with a delete icon. Every group position is
 * first mapped through getFixedGroupPosition, because getGroupCount reports one group fewer when
 * the bookmarks container is missing or empty. getGroupView draws spacer groups, separator groups
 * and captioned groups. It also records whether the last non-empty group it drew was expanded, and
 * spacer groups drawn afterwards read that flag. update swaps in a new model and asks the list to
 * redraw.
 */
package ru.wm.biblecenter.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.listener.BookmarkCommandListener;
import ru.wm.biblecenter.model.MenuModel;
import ru.wm.biblecenter.model.bookmark.Bookmark;

public class MenuExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private MenuModel menuModel;
    private BookmarkCommandListener listener;
    /**
     * Written only when getGroupView draws a non-empty group and read when it draws a spacer
     * group, so a spacer's visibility follows the most recent non-empty group drawn before it.
     */
    private boolean expanded;

    /**
     * The listener may be null; the delete click checks for null before it is used.
     */
    public MenuExpandableListAdapter(Context context, MenuModel model, BookmarkCommandListener listener) {
        if (model == null) {
            throw new IllegalArgumentException("MenuModel can't be null");
        }

        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }
        this.listener = listener;
        menuModel = model;
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getGroup already maps the position, so the child is taken from the real model group.
        MenuModel.MenuItemModel group = (MenuModel.MenuItemModel) getGroup(groupPosition);
        return group.getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id, for example group 2 with child 5 gives 2005; the ids
        // stay distinct only while childPosition is below 1000.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // The holder is built only when a new row is inflated; recycled rows take it back from
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_menu_item, parent, false);
            holder = new ItemViewHolder();
            holder.textView = convertView.findViewById(R.id.mnu_item_caption);
            holder.iconView = convertView.findViewById(R.id.mnu_item_close);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // The position is mapped the same way as in getGroup, so rows after a hidden bookmarks
        // container read from the right group.
        int realGroupPos = menuModel.getFixedGroupPosition(groupPosition);
        MenuModel.MenuItemModel group = menuModel.getItems().get(realGroupPos);
        MenuModel.MenuItemModel child = group.getItems().get(childPosition);
        // The Bookmark is rebuilt from the two extras in the child's intent plus its caption, and
        // it is handed to the listener when the user deletes it.
        String positionData = child.getIntent().getStringExtra("bookmark-position-data");
        String navigationData = child.getIntent().getStringExtra("bookmark-navigation-data");
        final Bookmark bookmark = new Bookmark(positionData, navigationData, child.getCaption());
        holder.textView.setText(child.getCaption());
        // The click listener is replaced on every bind, so a recycled row deletes the bookmark it
        // now shows and not the one it showed before.
        holder.iconView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeleteBookmark(bookmark);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The bounds are checked against the raw model size, not against getGroupCount.
        if (groupPosition >= menuModel.getItems().size() || groupPosition < 0) {
            throw new IllegalArgumentException("Unavailable group position provided");
        }
        // Mapped as in getGroup, so the groups after a hidden empty bookmarks container count
        // their own children.
        return menuModel.getItems().get(menuModel.getFixedGroupPosition(groupPosition)).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        int realGroupPos = menuModel.getFixedGroupPosition(groupPosition);
        return menuModel.getItems().get(realGroupPos);
    }

    @Override
    public int getGroupCount() {
        // For example, with 5 model items and an empty bookmarks container, 4 groups are reported.
        int count = menuModel.getItems().size();
        MenuModel.MenuItemModel bookmarksContainer = menuModel.getBookmarksContainer();
        return bookmarksContainer == null || bookmarksContainer.getItems().isEmpty() ? count - 1 : count;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the displayed position; hasStableIds returns false, so the list does not keep
        // ids across data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MenuModel.MenuItemModel group = (MenuModel.MenuItemModel) getGroup(groupPosition);
        boolean isEmpty = group.getItems().isEmpty();

        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_menu_group, parent, false);
            holder = new ItemViewHolder();
            holder.textView = convertView.findViewById(R.id.mnu_item_caption);
            holder.iconView = convertView.findViewById(R.id.mnu_item_icon);
            holder.backgroundView = convertView.findViewById(R.id.drawer_menu_item_background);
            holder.expandIndicatorView = convertView.findViewById(R.id.mnu_group_icon);
            holder.tvUpdateMark = convertView.findViewById(R.id.tvUpdateMark);
            holder.separatorLine = convertView.findViewById(R.id.separator);
            holder.spacer = convertView.findViewById(R.id.spacer);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // There are three layouts: a spacer group hides its separator and background; a group with
        // an empty caption shows only a separator line; any other group shows its icon and caption
        // at its own text size.
        if (group.isSpacer()) {
            holder.separatorLine.setVisibility(View.GONE);
            holder.backgroundView.setVisibility(View.GONE);
            // Uses the expanded flag left by an earlier non-empty group, so the result depends on
            // the order in which groups are drawn.
            holder.spacer.setVisibility(expanded ? View.VISIBLE : View.GONE);
        } else if (StringUtils.isEmpty(group.getCaption())) {
            holder.spacer.setVisibility(View.GONE);
            holder.textView.setText("");
            holder.textView.setVisibility(View.GONE);
            ((View) holder.iconView.getParent()).setVisibility(View.GONE);
            holder.separatorLine.setVisibility(View.VISIBLE);
        } else {
            holder.spacer.setVisibility(View.GONE);
            holder.separatorLine.setVisibility(View.GONE);
            ((View) holder.iconView.getParent()).setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(group.getCaption());
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, group.getTextSize());
        }

        // An expanded group gets bottom padding of bookmarks_margin, which sets it apart from its
        // children; a collapsed group gets none.
        View backgroundParent = (View) holder.backgroundView.getParent();
        backgroundParent.setPadding(backgroundParent.getPaddingLeft(), 0, backgroundParent.getPaddingRight(),
                isExpanded ? backgroundParent.getResources().getDimensionPixelSize(R.dimen.bookmarks_margin) : 0);

        // A positive resource id sets a dimmed icon; any other value clears the image to
        // transparent.
        if (group.getResId() > 0)
        {
            holder.iconView.setImageResource(group.getResId());
            holder.iconView.setAlpha(0.56f);
        }
        else
            holder.iconView.setImageResource(android.R.color.transparent);

        // An active group's checker icon replaces whatever icon was set just above.
        if (group.isActive()) {
            holder.iconView.setImageResource(R.drawable.mnu_item_checker);
            holder.backgroundView.setBackgroundResource(R.color.active_drawer_item_background);
        } else {
            int colorId = R.color.drawer_item_background;
            // A group with no caption uses the active background colour even when it is not
            // active.
            if (StringUtils.isEmpty(group.getCaption())) {
                colorId = R.color.active_drawer_item_background;
            }
            holder.backgroundView.setBackgroundResource(colorId);
        }

        // A group that needs refreshing is drawn with faded text and shows the update mark.
        holder.textView.setAlpha(group.isNeedRefresh() ? 0.34f : 1.0f);
        holder.tvUpdateMark.setVisibility(group.isNeedRefresh() ? View.VISIBLE : View.GONE);

        // Only groups that have children show an expand arrow, which points up when the group is
        // expanded.
        if (!isEmpty) {
            int drawableId = isExpanded ? R.drawable.ic_move_up : R.drawable.move_down;
            holder.expandIndicatorView.setImageResource(drawableId);
            holder.expandIndicatorView.setVisibility(View.VISIBLE);
            this.expanded = isExpanded;
        } else {
            holder.expandIndicatorView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, so they change whenever the model changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Rejects null just as the constructor does, and then redraws the list from the new model.
     */
    public void update(MenuModel model) {
        if (model == null) {
            throw new IllegalArgumentException("MenuModel can't be null");
        }

        this.menuModel = model;
        notifyDataSetChanged();
    }
}
