/*
 * Keeps the state shared by navigation views: the context, the reading position model, the mode
 * switch listener, and two checked buttons plus a header that subclasses create. As a
 * ToolbarContentHolder, it offers the header as the bottom toolbar content and no caption view.
 */
package ru.wm.biblecenter.fragment.bible;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import ru.wm.biblecenter.fragment.ToolbarContentHolder;
import ru.wm.biblecenter.model.bible.IBibleReadingPositionModel;
import ru.wm.biblecenter.model.bible.IBookInfo;

public abstract class BaseNavigationSelectionView extends FrameLayout implements ToolbarContentHolder {

    protected Context mContext;
    protected IBibleReadingPositionModel mReadingPositionModel;
    protected BookContentSelectionModeSwitchListener modeSwitchListener;
    protected CheckedTextView mChapterSelectionButton;

    protected View header;

    protected CheckedTextView mFragmentSelectionButton;

    public BaseNavigationSelectionView(Context context, IBibleReadingPositionModel readingPositionModel) {
        super(context);
        this.mContext = context;
        this.mReadingPositionModel = readingPositionModel;
    }

    public void setModeSwitchListener(BookContentSelectionModeSwitchListener modeSwitchListener) {
        this.modeSwitchListener = modeSwitchListener;
    }

    public abstract void setBookInfo(IBookInfo bookInfo);

    /**
     * Returns null until a subclass assigns header.
     */
    @Override
    public View getBottomContentView() {
        return header;
    }

    @Override
    public View getCaptionView() {
        return null;
    }

    public void updatePosition() {
        //do nothing by default
    }
}
