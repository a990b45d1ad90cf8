/*
 * Supplies a toolbar caption for book-reading fragments. The caption is a title container built on
 * first request and cached in captionView; its title is refreshed on every request with the book
 * name, or a fixed fallback when there is no book info. Tapping the caption opens a white,
 * elevated popup holding a BookStructureView. That view is built from the path, book info and
 * structure that the subclass returns at the moment of the tap. The listener field is only stored
 * here for other classes in the package to read.
 */
package ru.wm.biblecenter.fragment.bible;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.structure.IBookStructure;
import ru.wm.biblecenter.ui.ToolBarLayoutChangeListener;

public abstract class ToolbarHolderFragment extends Fragment {
    /**
     * Cached caption container, set by createToolbarCaptionView; until then setCaptionViewTitle
     * does nothing and getToolbarCaptionView builds it first.
     */
    private View captionView;

    private ToolBarLayoutChangeListener toolBarLayoutChangeListener;

    /**
     * Silently skips the update when the caption has not been built or the inflated layout has no
     * title view.
     */
    private void setCaptionViewTitle(String title) {
        if (captionView != null) {
            TextView titleView = captionView.findViewById(R.id.toolbar_structure_title);
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    /**
     * Inflates with no parent and keeps only the inner title container. Each call builds a new
     * container and overwrites the cached one.
     */
    protected View createToolbarCaptionView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout captionView = inflater.inflate(R.layout.bible_structure_toolbar_caption, null)
                .findViewById(R.id.toolbar_structure_title_container);
        captionView.setOnClickListener(v -> {
            // Built anew on each tap, so the popup shows what the abstract getters return at that
            // moment rather than at creation time.
            BookStructureView popupStructureView = new BookStructureView(context, getFragmentPath(), getBookInfo(), getBookStructure());

            PopupWindow popupWindow = new PopupWindow(popupStructureView);
            popupStructureView.setPopup(popupWindow);

            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setElevation exists only from API 21, so older devices get a flat popup.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                popupWindow.setElevation(10.0f);
            }
            // Outside-touchable plus focusable with a background drawable lets a touch outside the
            // popup dismiss it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // With NO_GRAVITY the offsets are pixels from the window's top-left corner, not
            // relative to the caption.
            popupWindow.showAtLocation(captionView, Gravity.NO_GRAVITY, 10, 70);
        });
        this.captionView = captionView;
        return captionView;
    }

    protected abstract IBookInfo getBookInfo();

    protected abstract IBookStructure getBookStructure();

    /**
     * Default is no bottom toolbar content; subclasses override.
     */
    public View getBottomToolbarContentView() {
        return null;
    }

    protected abstract List<String> getFragmentPath();

    ToolBarLayoutChangeListener getToolBarLayoutChangeListener() {
        return toolBarLayoutChangeListener;
    }

    public View getToolbarCaptionView() {
        return null;
    }

    /**
     * Builds the caption on the first call only, but resets the title on every call; a null
     * bookInfo gives the fallback title.
     */
    View getToolbarCaptionView(Context context, IBookInfo bookInfo) {
        if (captionView == null) {
            createToolbarCaptionView(context);
        }
        setCaptionViewTitle(bookInfo != null ? bookInfo.getBookName() : "Библия");
        return captionView;
    }

    public boolean hasToolBarCustomizations() {
        return false;
    }

    public void setToolBarLayoutChangeListener(ToolBarLayoutChangeListener toolBarLayoutChangeListener) {
        this.toolBarLayoutChangeListener = toolBarLayoutChangeListener;
    }

}
