/*
 * Keeps one slot for each listener type that screens and list views need, so code that owns a
 * listener can register it here and code that raises the event can fetch it later. Each setter
 * overwrites its slot and each getter returns whatever was last stored, or null if nothing has
 * been set; nothing here checks for null or notifies anyone on change. The listeners are grouped
 * by area: FAQ and topics lists, search, account screens, daily readings, and the library. The
 * class holds no other state and needs no call order beyond setting a slot before reading it.
 */
package ru.wm.biblecenter.view;

import ru.wm.biblecenter.fragment.account.AccountSaveRequestListener;
import ru.wm.biblecenter.fragment.account.ChangePasswordItemClickListener;
import ru.wm.biblecenter.fragment.account.LoginListener;
import ru.wm.biblecenter.fragment.account.RegisterListener;
import ru.wm.biblecenter.fragment.account.RestorePasswordListener;
import ru.wm.biblecenter.fragment.library.ArticleContentFragment;
import ru.wm.biblecenter.fragment.library.SectionListFragment;
import ru.wm.biblecenter.fragment.search.SearchLoadMoreListener;
import ru.wm.biblecenter.listener.LibraryFileDownloadListener;

public class ListenerProvider {
    /**
     * FAQ and topics callbacks; their setters are named setFaqSelectedListener and
     * setTopicSelectedListener, while the getters use the Entry spelling.
     */
    private FaqListAdapter.OnItemSelectedListener mFaqEntrySelectedListener;
    private TopicsListAdapter.OnItemSelectedListener mTopicEntrySelectedListener;
    private FaqSectionListView.OnItemSelectedListener mFaqSectionSelectedListener;

    /**
     * Search and account callbacks, each stored under its own type with a matching get/set pair.
     */
    private SearchLoadMoreListener searchLoadMoreListener;
    private RegisterListener registerListener;
    private LoginListener loginListener;
    private ChangePasswordItemClickListener changePasswordItemClickListener;
    private RestorePasswordListener restorePasswordListener;
    private AccountSaveRequestListener accountSaveRequestListener;

    /**
     * Filled by setReadingSelectedListener and read back through getReadingItemSelectedListener.
     */
    private ReadingItemListView.OnItemSelectedListener mReadingItemSelectedListener;

    private LibraryFileDownloadListener libraryFileDownloadListener;
    /**
     * This is the library SectionListFragment's listener, not the search one stored below.
     */
    private SectionListFragment.OnItemSelectListener librarySectionSelectListener;
    private ArticleContentFragment.OnArticleSelectListener libraryArticleSelectListener;
    /**
     * The fully qualified name separates the search SectionListFragment from the library class
     * imported above; its setter is setSearchSectionSelectListener and its getter
     * getOnSearchSectionSelectedListener.
     */
    private ru.wm.biblecenter.fragment.search.SectionListFragment.SearchSectionSelectListener mSearchSectionSelectListener;


    /**
     * Like every getter here, returns null until the matching setter has been called.
     */
    public AccountSaveRequestListener getAccountSaveRequestListener() {
        return accountSaveRequestListener;
    }

    public ChangePasswordItemClickListener getChangePasswordItemClickListener() {
        return changePasswordItemClickListener;
    }

    public FaqListAdapter.OnItemSelectedListener getFaqEntrySelectedListener() {
        return mFaqEntrySelectedListener;
    }

    public FaqSectionListView.OnItemSelectedListener getFaqSectionSelectedListener() {
        return mFaqSectionSelectedListener;
    }

    public ArticleContentFragment.OnArticleSelectListener getLibraryArticleSelectListener() {
        return libraryArticleSelectListener;
    }

    public LibraryFileDownloadListener getLibraryFileDownloadListener() {
        return libraryFileDownloadListener;
    }

    public SectionListFragment.OnItemSelectListener getLibrarySectionSelectListener() {
        return librarySectionSelectListener;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * Getter for the slot filled by setSearchSectionSelectListener, despite the different wording.
     */
    public ru.wm.biblecenter.fragment.search.SectionListFragment.SearchSectionSelectListener getOnSearchSectionSelectedListener() {
        return mSearchSectionSelectListener;
    }

    public ReadingItemListView.OnItemSelectedListener getReadingItemSelectedListener() {
        return mReadingItemSelectedListener;
    }

    public RegisterListener getRegisterListener() {
        return registerListener;
    }

    public RestorePasswordListener getRestorePasswordListener() {
        return restorePasswordListener;
    }

    public SearchLoadMoreListener getSearchLoadMoreListener() {
        return searchLoadMoreListener;
    }

    public TopicsListAdapter.OnItemSelectedListener getTopicEntrySelectedListener() {
        return mTopicEntrySelectedListener;
    }

    /**
     * Like every setter here, replaces any earlier listener; passing null clears the slot.
     */
    public void setAccountSaveRequestListener(AccountSaveRequestListener accountSaveRequestListener) {
        this.accountSaveRequestListener = accountSaveRequestListener;
    }

    public void setChangePasswordItemClickListener(ChangePasswordItemClickListener changePasswordItemClickListener) {
        this.changePasswordItemClickListener = changePasswordItemClickListener;
    }

    public void setFaqSectionSelectedListener(FaqSectionListView.OnItemSelectedListener listener) {
        this.mFaqSectionSelectedListener = listener;
    }

    /**
     * Stores into the slot read by getFaqEntrySelectedListener.
     */
    public void setFaqSelectedListener(FaqListAdapter.OnItemSelectedListener listener) {
        this.mFaqEntrySelectedListener = listener;
    }

    public void setLibraryArticleSelectListener(ArticleContentFragment.OnArticleSelectListener libraryArticleSelectListener) {
        this.libraryArticleSelectListener = libraryArticleSelectListener;
    }

    public void setLibraryFileDownloadListener(LibraryFileDownloadListener libraryFileDownloadListener) {
        this.libraryFileDownloadListener = libraryFileDownloadListener;
    }

    public void setLibrarySectionSelectListener(SectionListFragment.OnItemSelectListener librarySectionSelectListener) {
        this.librarySectionSelectListener = librarySectionSelectListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Stores into the slot read by getReadingItemSelectedListener.
     */
    public void setReadingSelectedListener(ReadingItemListView.OnItemSelectedListener listener) {
        this.mReadingItemSelectedListener = listener;
    }

    public void setRegisterListener(RegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    public void setRestorePasswordListener(RestorePasswordListener restorePasswordListener) {
        this.restorePasswordListener = restorePasswordListener;
    }

    public void setSearchLoadMoreListener(SearchLoadMoreListener searchLoadMoreListener) {
        this.searchLoadMoreListener = searchLoadMoreListener;
    }

    public void setSearchSectionSelectListener(ru.wm.biblecenter.fragment.search.SectionListFragment.SearchSectionSelectListener listener) {
        this.mSearchSectionSelectListener = listener;
    }

    /**
     * Stores into the slot read by getTopicEntrySelectedListener.
     */
    public void setTopicSelectedListener(TopicsListAdapter.OnItemSelectedListener listener) {
        this.mTopicEntrySelectedListener = listener;
    }
}
