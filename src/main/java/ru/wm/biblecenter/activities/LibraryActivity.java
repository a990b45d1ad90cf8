/*
 * Hosts the library screen as a three-page pager: section types, the items of the chosen type, and
 * the content of one article. Fragment callbacks reach it through mListenerProvider, which is
 * registered in onCreate and onResume and cleared in onStop. Those callbacks hand the chosen type
 * or id to the next page and move the pager forward. Title, menu and local search logic act on
 * whichever fragment is current, so search works only on the article page. Downloads pass a
 * storage-permission check, then a format dialog, then FileDownloadTask.
 */
package ru.wm.biblecenter.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.common.FileDownloadTask;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.fragment.NestedFragmentType;
import ru.wm.biblecenter.fragment.library.AbstractFragment;
import ru.wm.biblecenter.fragment.library.ArticleContentFragment;
import ru.wm.biblecenter.fragment.library.ArticleContentFragment_;
import ru.wm.biblecenter.fragment.library.ItemListFragment;
import ru.wm.biblecenter.fragment.library.ItemListFragment_;
import ru.wm.biblecenter.fragment.library.SectionListFragment;
import ru.wm.biblecenter.fragment.library.SectionListFragment_;
import ru.wm.biblecenter.listener.LibraryFileDownloadListener;
import ru.wm.biblecenter.model.library.ContentFormat;
import ru.wm.biblecenter.model.library.ItemType;
import ru.wm.biblecenter.model.library.LibraryItem;
import ru.wm.biblecenter.model.library.LibraryModel;

public class LibraryActivity extends AbstractBaseNestedActivity implements SectionListFragment.OnItemSelectListener, ArticleContentFragment.OnArticleSelectListener, LibraryFileDownloadListener {
    /**
     * Bundle key for the sort field's ordinal; onSaveInstanceState writes it and onCreate reads it
     * back.
     */
    public static final String SORT_FIELD_KEY = "SORT_FILED_KEY";
    protected LibraryModel model;
    /**
     * Request code that links the permission request in processItemDownload to its result in
     * onRequestPermissionsResult.
     */
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 125;
    /**
     * Item waiting for a permission answer; onRequestPermissionsResult downloads it after a grant
     * and then clears it.
     */
    private LibraryItem itemForDownload;

    @Override
    protected boolean isThisLastActivity() {
        return false;
    }

    @Override
    public QuickActionID getQuickActionIdForCurrentActivity() {
        return QuickActionID.QUICK_ACTION_ID_LIBRARY;
    }

    @Override
    public void onTitleClicked() {
        //do nothing
    }

    @Override
    public void onSectionSelected(ItemType type) {
        ((ItemListFragment) mAdapter.getItem(1)).setType(type);
        if (type != null) {
            mViewPager.setCurrentItem(1);
            new Handler().post(this::notifyDrawer);
        }
        notifyDrawer();
    }

    @Override
    public void notifyListAdapters() {
        if (mAdapter != null && mViewPager != null) {
            Fragment item = mAdapter.getItem(mViewPager.getCurrentItem());
            if (item instanceof ItemListFragment) {
                ((ItemListFragment) item).updateTextSize();
            }
        }
    }

    @Override
    protected DataType getRelatedDataType() {
        return DataType.LIBRARY;
    }

    @Override
    public void onArticleSelected(String id) {
        ((ArticleContentFragment) mAdapter.getItem(2)).setId(id);
        mViewPager.setCurrentItem(2);
        new Handler().post(this::notifyDrawer);
    }

    @Override
    protected Class<? extends Enum> getNestedFragmentTypeClass() {
        return LibraryFragmentType.class;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getNextActivityType() {
        return null;
    }

    @Override
    protected Class<? extends AbstractBaseActivity> getPrevActivityType() {
        return TopicsActivity.class;
    }

    @Override
    protected boolean isLocalSearchDisabled() {
        // Local search is enabled only on the article page; before the adapter exists it stays
        // disabled.
        boolean isLocalSearchDisabled = true;
        if (mAdapter != null) {
            isLocalSearchDisabled = !(mAdapter.getItem(mViewPager.getCurrentItem()) instanceof ArticleContentFragment);
        }
        return isLocalSearchDisabled;
    }

    @Override
    protected void prepareToSearch() {
        super.prepareToSearch();
        Fragment currFragment = mAdapter.getItem(mViewPager.getCurrentItem());
        if (currFragment instanceof ArticleContentFragment) {
            ((ArticleContentFragment) currFragment).prepareToSearch();
        }
    }

    @Override
    protected void localSearch() {
        super.localSearch();
        Fragment currFragment = mAdapter.getItem(mViewPager.getCurrentItem());
        if (currFragment instanceof ArticleContentFragment) {
            ((ArticleContentFragment) currFragment).search();
        }
    }

    @Override
    protected void showNextSearch() {
        super.showNextSearch();
        Fragment currFragment = mAdapter.getItem(mViewPager.getCurrentItem());
        if (currFragment instanceof ArticleContentFragment) {
            ((ArticleContentFragment) currFragment).showNextSearch();
        }
    }

    @Override
    protected void showPrevSearch() {
        super.showPrevSearch();
        Fragment currFragment = mAdapter.getItem(mViewPager.getCurrentItem());
        if (currFragment instanceof ArticleContentFragment) {
            ((ArticleContentFragment) currFragment).showPrevSearch();
        }
    }

    @Override
    protected void clearLocalSearch() {
        super.clearLocalSearch();
        Fragment currFragment = mAdapter.getItem(mViewPager.getCurrentItem());
        if (currFragment instanceof ArticleContentFragment) {
            ((ArticleContentFragment) currFragment).clearSearch();
        }
    }

    /**
     * Pager pages in order; their order matches the indices 0, 1 and 2 that the getItem casts
     * above assume.
     */
    private enum LibraryFragmentType implements NestedFragmentType {
        SECTION_TYPES(SectionListFragment_.class),
        SECTION_CONTENT(ItemListFragment_.class),
        SECTION_ARTICLE_VIEW(ArticleContentFragment_.class);

        private Class<? extends Fragment> mClass;

        LibraryFragmentType(Class<? extends Fragment> clazz) {
            mClass = clazz;
        }

        /**
         * Creates the page by reflection through the no-argument constructor; on any failure it
         * returns an empty Fragment, so the page is blank instead of crashing.
         */
        public Fragment createNewFragment() {
            Fragment fragment;
            try {
                fragment = mClass.newInstance();
            } catch (Exception e) {
                fragment = new Fragment();
            }
            return fragment;
        }

        /**
         * Yields tags such as "LibraryFragmentTab_SECTION_CONTENT", one per constant.
         */
        public String getNameForFragmentManager() {
            return "LibraryFragmentTab_" + name();
        }
    }

    @Override
    protected String getActionBarTitle() {
        Fragment currFragment;
        if (mViewPager == null || mAdapter == null) {
            currFragment = null;
        } else {
            currFragment = mAdapter.getItem(mViewPager.getCurrentItem());
        }
        if ((currFragment instanceof ItemListFragment || currFragment instanceof ArticleContentFragment)) {
            return ((AbstractFragment) currFragment).getCaption();
        }
        return getResources().getString(R.string.menu_library);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The model field must already be set before this runs, because it is read just below.
        super.onCreate(savedInstanceState);
        mListenerProvider.setLibrarySectionSelectListener(this);
        mListenerProvider.setLibraryArticleSelectListener(this);
        mListenerProvider.setLibraryFileDownloadListener(this);
        int defValue = 0;
        if (savedInstanceState != null) {
            defValue = savedInstanceState.getInt(SORT_FIELD_KEY);
        }
        // Restores the saved sort; a fresh start uses ordinal 0, and a saved 2 selects the third
        // SortField constant.
        model.sortBy(LibraryModel.SortField.values()[defValue]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.library_menu, menu);
        // Kept in the inherited toolBarMenu field for later use.
        toolBarMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sort is shown only on the item list page and download only on the article page, where it
        // is also hidden when the item has no data entries.
        NestedFragmentType currFragment = mAdapter.getTab(mViewPager.getCurrentItem()).type;
        MenuItem item = menu.findItem(R.id.action_sort);
        item.setVisible(currFragment == LibraryFragmentType.SECTION_CONTENT);
        item = menu.findItem(R.id.action_download);
        item.setVisible(currFragment == LibraryFragmentType.SECTION_ARTICLE_VIEW);
        final Fragment fragment = mAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof ArticleContentFragment) {
            item.setVisible(!((ArticleContentFragment) fragment).getItem().getData().isEmpty());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then leaves search result mode, then steps one level
        // up the pager. Only at depth 0 does it fall through to the default handling, and the zero
        // transition removes the animation.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            // Close the drawer
            drawerLayout.closeDrawer(Gravity.START);
        } else if (searchResultViewMode) {
            searchResultViewMode = false;
            super.onBackPressed();
        } else {
            if (getDepthLevel() > 0) {
                setDepthLevel(getDepthLevel() - 1);
                mnuToggle.syncState();
            } else {
                super.onBackPressed();
            }
            overridePendingTransition(0,0);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_sort:
                // The three labels are listed as date, author, name, so a tapped index is used
                // directly as a SortField ordinal, and the current field's ordinal preselects its
                // row.
                AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.BibleCenter_AlertDialog_Library);
                TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.alert_title, null);
                title.setText(getResources().getString(R.string.library_sort_by));
                if (title.getParent() != null) {
                    ((ViewGroup) title.getParent()).removeView(title);
                }
                dlg.setCustomTitle(title);
                dlg.setSingleChoiceItems(new String[]{getResources().getString(R.string.library_sort_by_date),
                                getResources().getString(R.string.library_sort_by_author),
                                getResources().getString(R.string.library_sort_by_name)}, model.getSortField().ordinal(),
                        (dialog, which) -> {
                            // For example, tapping the author row gives which = 1, which selects
                            // the second SortField constant.
                            LibraryModel.SortField sortField = LibraryModel.SortField.values()[which];
                            model.sortBy(sortField);
                            if (mViewPager != null && mAdapter != null) {
                                // Only the item list shows sorted items, so it is the only page
                                // refreshed.
                                Fragment currFragment = mAdapter.getItem(mViewPager.getCurrentItem());
                                if (currFragment instanceof ItemListFragment) {
                                    ((ItemListFragment) currFragment).update();
                                }
                            }
                            dialog.cancel();
                        }
                );
                dlg.setNegativeButton(getResources().getString(R.string.dlg_btn_cancel), (dialog, id) -> dialog.cancel());
                dlg.show();
                return true;
            case R.id.action_download:
                final Fragment fragment = mAdapter.getItem(mViewPager.getCurrentItem());
                if (fragment instanceof ArticleContentFragment) {
                    processItemDownload(((ArticleContentFragment) fragment).getItem());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Format picked in the download dialog; the list callback writes it and the positive button
     * reads it.
     */
    protected ContentFormat selectedFormat = null;

    /**
     * Lists only the formats this item has, in ContentFormat declaration order, each labelled with
     * its size, such as "<format> (512 KB)". On confirm it joins the server URL with that format's
     * link and starts the download, naming the file after the last path segment.
     */
    protected void downloadItem(LibraryItem item) {
        final AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.BibleCenter_AlertDialog_Library);
        TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.alert_title, null);
        if (title.getParent() != null) {
            ((ViewGroup) title.getParent()).removeView(title);
        }
        dlg.setCustomTitle(title);

        // The two lists stay index-aligned, so a dialog row index picks the matching format.
        final List<ContentFormat> availableFormats = new ArrayList<>();
        final List<String> labels = new ArrayList<>();

        selectedFormat = null;
        for (ContentFormat format : ContentFormat.values()) {
            if (item.getData().containsKey(format)) {
                availableFormats.add(format);
                labels.add(format.toString() + " (" + item.getData().get(format).getSize() + " KB)");
            }
        }
        // Row 0 is preselected, so the first format is the default; with no formats selectedFormat
        // stays null, and confirming only closes the dialog.
        if (availableFormats.size() > 0) {
            selectedFormat = availableFormats.get(0);
        }

        dlg.setSingleChoiceItems(labels.toArray(new String[labels.size()]), 0,
                (dialog, which) -> selectedFormat = availableFormats.get(which)
        );

        dlg.setNegativeButton(getResources().getString(R.string.dlg_btn_cancel), (dialog, id) -> dialog.cancel());
        dlg.setPositiveButton(getResources().getString(R.string.dlg_btn_yes), (dialog, id) -> {
            if (selectedFormat == null) {
                dialog.cancel();
                return;
            }
            // site address without the trailing slash, followed by the file link
            String path = Util.serverUrl("https://www.library.example") + item.getData().get(selectedFormat).getLink();
            // For example, a link ending in "/files/book.epub" gives the file name "book.epub".
            String fileName = StringUtils.substringAfterLast(path, "/");
            dialog.cancel();
            FileDownloadTask.processDownload(path, fileName, this);
        });
        dlg.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SORT_FIELD_KEY, model.getSortField().ordinal());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the listeners again after onStop cleared them, so selections reach this
        // activity once it is back in the foreground.
        if (mListenerProvider != null) {
            mListenerProvider.setLibrarySectionSelectListener(this);
            mListenerProvider.setLibraryArticleSelectListener(this);
            mListenerProvider.setLibraryFileDownloadListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops fragment callbacks from reaching this activity while it is not visible.
        if (mListenerProvider != null) {
            mListenerProvider.setLibrarySectionSelectListener(null);
            mListenerProvider.setLibraryArticleSelectListener(null);
            mListenerProvider.setLibraryFileDownloadListener(null);
        }
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // The back stack change may have changed the current page, and with it the caption.
        setTitle(getActionBarTitle());
    }

    @Override
    public void processItemDownload(final LibraryItem item) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                String contentType = getString(R.string.library_lbl_book);
                if (ItemType.ARTICLE == item.getType()) {
                    contentType = getString(R.string.library_lbl_article);
                }
                dlg.setMessage(String.format(getString(R.string.write_storage_permission_explanation), contentType));

                dlg.setPositiveButton(R.string.dlg_btn_ok, (dialog, which) -> {
                    // The item is stored only when the user confirms, so dismissing the
                    // explanation leaves no pending download.
                    itemForDownload = item;
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                });

                dlg.show();
            } else {
                // No explanation needed, we can request the permission.
                itemForDownload = item;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            }
        } else {
            downloadItem(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (itemForDownload != null) {
                        downloadItem(itemForDownload);
                        itemForDownload = null;
                    }
                } else {
                    // permission denied
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);

                    TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.alert_message_title, null);
                    if (title.getParent() != null) {
                        ((ViewGroup) title.getParent()).removeView(title);
                    }
                    dlg.setCustomTitle(title);
                    title.setText(R.string.download_stopped_title);

                    dlg.setMessage(getString(R.string.write_storage_permission_denied_message));

                    dlg.setPositiveButton(R.string.dlg_btn_ok, (dialog, which) -> {
                        //do nothing
                    });

                    dlg.show();
                }
            }
        }
    }

}
