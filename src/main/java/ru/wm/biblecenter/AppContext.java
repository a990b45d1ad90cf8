package ru.wm.biblecenter;

import android.content.Context;

import ru.wm.biblecenter.backend.MailSender;
import ru.wm.biblecenter.common.LogUtil;
import ru.wm.biblecenter.common.LogUtilImpl;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.IBibleInfoLoader;
import ru.wm.biblecenter.model.bible.impl.BibleInfoLoader;
import ru.wm.biblecenter.model.bible.loader.impl.FileChapterRangeLoader;
import ru.wm.biblecenter.model.bible.processor.IBookProcessor;
import ru.wm.biblecenter.model.bible.processor.impl.BookProcessor;
import ru.wm.biblecenter.model.structure.IBookStructureProcessor;
import ru.wm.biblecenter.model.structure.impl.BookStructureProcessor;

/**
 * App-wide services: the loaders and processors of the bible in the assets, the scheduler log
 * and the report mail sender. One instance per process (AppContext_).
 */
public class AppContext {

    /**
     * Asset folder of the encrypted bible: bible.enc, content/ and structure/. Pages request the
     * same name as their bible version.
     */
    private static final String BIBLE_ID = "encrypted";

    /**
     * Asset folder of the unencrypted source bible that BibleEncrypter reads.
     */
    private static final String RAW_BIBLE_ID = "defaultBible";

    /**
     * The AES key of the bible assets; the same one BibleEncrypter encrypts them with.
     */
    private static final String PASSWORD = "YOUR_AES_KEY_16B";

    private static final String SCHEDULER_LOG = "scheduler.log";

    protected Context context;

    private LogUtil mLogUtil;

    public IBibleInfoLoader getBibleInfoLoader() {
        return new BibleInfoLoader(BIBLE_ID, PASSWORD, context);
    }

    public IBibleInfoLoader getRawBibleInfoLoader() {
        return new BibleInfoLoader(RAW_BIBLE_ID, context);
    }

    public IBookProcessor getBookProcessor(IBibleInfo bibleInfo) {
        return new BookProcessor(bibleInfo, new FileChapterRangeLoader(PASSWORD, context.getAssets()));
    }

    public IBookStructureProcessor getBookStructureProcessor(IBibleInfo bibleInfo) {
        return new BookStructureProcessor(BIBLE_ID, bibleInfo, PASSWORD, context);
    }

    /**
     * The one log shared by the notification scheduler and NotificationInfoActivity.
     */
    public synchronized LogUtil getLogUtil() {
        if (mLogUtil == null) {
            mLogUtil = new LogUtilImpl(context, SCHEDULER_LOG);
        }
        return mLogUtil;
    }

    public MailSender getMailSender() {
        return new MailSender(context);
    }
}
