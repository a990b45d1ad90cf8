/*
 * Splash screen that decides whether app data must be loaded, then loads the Bible info, the feeds
 * and the account before opening the first content screen. onCreate handles the reinit and
 * full-update extras, then either jumps straight to the readings screen or resets the six content
 * models. onPostCreate swaps in the progress layout and starts the chain preloadBible, loadData
 * and the provider's update. Loader callbacks fill the models and record a fraction per DataType
 * in mStreamsProgress, and each finished stream posts checkForStart on baseHandler. When every
 * fraction is 1 and the Bible info is ready, start opens the next activity once and finishes this
 * one; a feed failure shows the retry layout instead.
 */
package ru.wm.biblecenter.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import ru.wm.biblecenter.AppContext;
import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.MainApplication;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.backend.ReportSendingManager;
import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataSetCallback;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.backend.json.DataLoadProcessListener;
import ru.wm.biblecenter.backend.provider.Provider;
import ru.wm.biblecenter.backend.provider.ProviderImpl;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes.NoteItem;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes.NoteItemsLoaderData;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings.ReadingItem;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings.ReadingItemsLoaderData;
import ru.wm.biblecenter.backend.rss.biblecenter.faq.FaqLoaderData;
import ru.wm.biblecenter.backend.rss.biblecenter.library.LibraryLoaderData;
import ru.wm.biblecenter.backend.rss.biblecenter.topics.TopicsLoaderData;
import ru.wm.biblecenter.cache.CacheManager;
import ru.wm.biblecenter.cache.DataCache;
import ru.wm.biblecenter.model.NotesModel;
import ru.wm.biblecenter.model.ReadingsModel;
import ru.wm.biblecenter.model.account.AccountInfo;
import ru.wm.biblecenter.model.account.AccountInfoHolder;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bookmark.BookmarkManager;
import ru.wm.biblecenter.model.bookmark.LocalBookmarkManager;
import ru.wm.biblecenter.model.books.BookData;
import ru.wm.biblecenter.model.books.BookInfo;
import ru.wm.biblecenter.model.books.BooksModel;
import ru.wm.biblecenter.model.faq.FaqEntry;
import ru.wm.biblecenter.model.faq.FaqModel;
import ru.wm.biblecenter.model.library.LibraryItem;
import ru.wm.biblecenter.model.library.LibraryModel;
import ru.wm.biblecenter.model.topics.TopicEntry;
import ru.wm.biblecenter.model.topics.TopicsModel;
import ru.wm.biblecenter.notification.NotificationSender;

@SuppressLint("Registered")
public class Initialization extends AppCompatActivity {

    protected AppContext appContext;

    /**
     * Intent extra key; onCreate checks only whether it is present, not its value, and then clears
     * the on-disk data cache.
     */
    public static String FLAG_FULL_UPDATE = "full-update-with-cache-clean";
    /**
     * Intent extra key; when present, onCreate clears the initialised mark before testing it,
     * which forces the loading branch.
     */
    public static String FLAG_REINIT = "reinit";

    private static final String LOG_TAG = Initialization.class.getName();

    /**
     * Set by checkForStart on the first passing check, so the several posted checks open the next
     * screen only one time.
     */
    private boolean mIsStarted = false;
    /**
     * False until the Bible info loader returns; checkForStart also requires it, so a start cannot
     * happen before dataProvider has been built.
     */
    private boolean booksReady;

    /**
     * Created with the looper of the thread that builds the activity; all loader callbacks post UI
     * work here, and onDestroy nulls it, which is why each callback tests it for null.
     */
    protected Handler baseHandler = new Handler();

    protected BCPrefs_ prefs;
    Provider dataProvider;
    BookmarkManager bookmarkManager;
    protected ConnectivityManager _connectivityManager;
    protected ReportSendingManager reportSendingManager;

    protected IBibleInfo mBibleInfo;
    protected ReadingsModel mReadingsModel;
    protected NotesModel mNotesModel;
    protected BooksModel mBooksModel;
    protected FaqModel mFaqModel;
    protected TopicsModel mTopicsModel;
    protected LibraryModel mLibraryModel;
    protected AccountInfoHolder accountInfoHolder;
    protected CacheManager mCacheManager;

    /**
     * Load fraction from 0 to 1 per DataType, seeded by checkFeeds with every enum value;
     * updateProgress sums it both to drive the bar and to decide whether loading is complete.
     */
    private HashMap<DataType, Float> mStreamsProgress;

    private ProgressBar mProgressBar;
    /**
     * Bar maximum, so the bar shows whole percent.
     */
    private static final int PROGRESS_BAR_STEPS = 100;

    /**
     * Receives per-stream events from the provider; each handler writes that stream's entry in
     * mStreamsProgress before any UI work is posted.
     */
    private final DataSetCallback dataSetCallback = new DataSetCallback() {
        @Override
        public void onFeedLoadInitiated(final DataInfo dataInfo) {
            // Resets the entry to 0, so a stream that starts again counts as unfinished.
            mStreamsProgress.put(dataInfo.dataType, 0F);
        }

        @Override
        public void onException(final DataInfo dataInfo, final Exception e) {
            // Fallbacks kept when the package lookup throws, so a report is still sent with
            // placeholder version values.
            String appVersionName = "can't detect";
            int appVersionCode = -1;
            try {
                PackageInfo info =
                    getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersionCode = info.versionCode;
                appVersionName = info.versionName;
            } catch (Exception ignored) {
            }
            Calendar calendar = Calendar.getInstance();
            // Formats the report date as day/month/year in the default locale.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String date = df.format(calendar.getTime());


            Log.e(LOG_TAG, "Cannot load data from '" + dataInfo.url + "'");
            if (isProdMode()) {
                reportSendingManager.sendReport(appVersionName + " / " +
                        appVersionCode, date, "Cannot load data from '" +
                        dataInfo.url + "':" + e.toString());
            }
            Log.e(LOG_TAG, e.toString());
            // A failed stream never reaches 1, so checkForStart cannot pass. The retry layout
            // replaces the progress view, and a later start of this screen loads again.
            MainApplication.setInited(false);
            proceedToRetry();
        }

        @Override
        public void onFeedLoadFinished(final DataInfo dataInfo,
                                       final AbstractLoaderData dataLoaderData) {
            // Copies the payload into the model for its stream; an instanceof check that fails
            // skips the copy, yet the stream is still marked finished below.
            switch (dataInfo.dataType) {
                case READINGS:
                    if (dataLoaderData instanceof ReadingItemsLoaderData) {
                        final ReadingItemsLoaderData data = (ReadingItemsLoaderData)dataLoaderData;
                        for (ReadingItem item : data.readings) {
                            mReadingsModel.addItem(item);
                        }
                        for (BookInfo bi : data.bookInfos) {
                            mBooksModel.addBookInfo(bi);
                        }
                        for (BookData bd : data.bookData) {
                            mBooksModel.addBookData(bd);
                        }
                        // Readings are prepared only once checkModel accepts the collected items;
                        // they arrive together with the book infos and book data added to the
                        // books model just above.
                        if (mReadingsModel.checkModel()) {
                            mReadingsModel.prepareForUse();
                        }
                    }
                    break;
                case NOTES:
                    if (dataLoaderData instanceof NoteItemsLoaderData) {
                        for (NoteItem item : ((NoteItemsLoaderData) dataLoaderData).notes) {
                            mNotesModel.addItem(item);
                        }
                    }
                    break;
                case FAQ:
                    if (dataLoaderData instanceof FaqLoaderData) {
                        for (FaqEntry faqEntry : ((FaqLoaderData) dataLoaderData).entries) {
                            mFaqModel.addEntry(faqEntry);
                        }
                    }
                    break;
                case TOPICS:
                    if (dataLoaderData instanceof TopicsLoaderData) {
                        for (TopicEntry topicEntry : ((TopicsLoaderData) dataLoaderData).entries) {
                            mTopicsModel.addEntry(topicEntry);
                        }
                    }
                    break;
                case LIBRARY:
                    if (dataLoaderData instanceof LibraryLoaderData) {
                        for (LibraryItem libraryItem : ((LibraryLoaderData) dataLoaderData).entries) {
                            mLibraryModel.addItem(libraryItem);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Marked finished whatever the payload held; the posted check then compares the total
            // with the number of streams.
            mStreamsProgress.put(dataInfo.dataType, 1F);
            // baseHandler is null after onDestroy: a closed splash no longer checks for a start,
            // so it opens no next screen.
            if (baseHandler == null) {
                return;
            }
            baseHandler
                .post(new Runnable() {
                    @Override
                    public void run() {
                        checkForStart();
                    }
                });
        }

        @Override
        public void onFeedLoadProgress(DataInfo dataInfo, long progress, long size) {
            // Fraction of the stream received so far, e.g. 300 of 1200 gives 0.25.
            mStreamsProgress.put(dataInfo.dataType, (float)progress / (float)size);
            if (baseHandler == null) {
                return;
            }
            baseHandler
                .post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress();
                    }
                });
        }

        @Override
        public void onFeedLoadStarted(final DataInfo dataInfo) {
        }
    };

    /**
     * The account load never blocks startup: success, exception and error each mark ACCOUNT as 1,
     * and they differ only in the stored account info, which is null on failure.
     */
    private DataLoadProcessListener dataLoadProcessListener = new DataLoadProcessListener() {
        @Override
        public void onDataLoaded(final Object data) {
            mStreamsProgress.put(DataType.ACCOUNT, 1F);
            accountInfoHolder.setAccountInfo((AccountInfo)data);
            // As in dataSetCallback, nothing is posted once onDestroy has nulled the handler.
            if (baseHandler != null) {
                baseHandler
                    .post(() -> checkForStart());
            }
        }

        @Override
        public void onException(final Exception e) {
            Log.e("BIBLE", String.valueOf(e.getMessage()));
            mStreamsProgress.put(DataType.ACCOUNT, 1F);
            accountInfoHolder.setAccountInfo(null);
            if (baseHandler != null) {
                baseHandler
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            checkForStart();
                        }
                    });
            }
        }

        @Override
        public void onDataLoadError(final String message) {
            mStreamsProgress.put(DataType.ACCOUNT, 1F);
            accountInfoHolder.setAccountInfo(null);
            if (baseHandler != null) {
                baseHandler
                    .post(() -> checkForStart());
            }
        }
    };

    /**
     * Must run after mProgressBar is set. Seeding every DataType with 0 means the start waits
     * until a callback has marked each type with 1.
     */
    private void checkFeeds() {
        Log.d(LOG_TAG, "Checking data");

        mStreamsProgress = new HashMap<>();
        for (DataType dataType: DataType.values()) {
            mStreamsProgress.put(dataType, 0F);
        }
        mProgressBar.setIndeterminate(true);

        preloadBible();
    }

    /**
     * The Bible info is loaded first because ProviderImpl is built from it; the provider is
     * created only inside this callback, and loadData follows from there.
     */
    private void preloadBible() {
        booksReady = false;
        appContext
            .getBibleInfoLoader()
            .load(bibleInfo -> {
              mBibleInfo.update(bibleInfo);
              booksReady = true;
              dataProvider = new ProviderImpl(this, prefs, bookmarkManager, bibleInfo);
              loadData();
            });
    }

    private void loadData() {
        // Starts the provider's update; its results come back only through dataSetCallback and
        // dataLoadProcessListener.
        dataProvider.processUpdate(dataSetCallback, dataLoadProcessListener, false);
    }

    private void proceedToStartingUp() {
        // Called from onPostCreate on the main thread, so runOnUiThread runs this at once and
        // mProgressBar is set before checkFeeds uses it.
        runOnUiThread(() -> {
            final ViewGroup container = findViewById(R.id.status_container);
            container.removeAllViews();
            final View startingUp = getLayoutInflater().inflate(R.layout.initialization_starting_up, container, true);
            mProgressBar = startingUp.findViewById(R.id.progress_bar);
            mProgressBar.setMax(PROGRESS_BAR_STEPS);
        });

        checkFeeds();
    }

    private void proceedToRetry() {
        // runOnUiThread lets this view change work whatever thread reports the failure; the retry
        // layout replaces the progress view along with its bar.
        runOnUiThread(() -> {
            final ViewGroup container = findViewById(R.id.status_container);
            container.removeAllViews();
            getLayoutInflater().inflate(R.layout.initialization_retry, container, true);

            final Button btRetry = findViewById(R.id.button);
            btRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                }
            });
        });
    }

    /**
     * Averages the per-stream fractions into the bar, e.g. four streams at 1, 1, 0.5 and 0 give
     * 2.5 / 4 = 0.625, shown as 63 of 100. The first call switches the bar from indeterminate to a
     * fixed maximum. Returns true only when the sum equals the stream count, that is when every
     * entry is exactly 1.
     */
    private boolean updateProgress() {
        float max = mStreamsProgress.size();
        float s = 0F;
        for (float f: mStreamsProgress.values()) {
            s += f;
        }
        if (mProgressBar != null) {
            if (mProgressBar.isIndeterminate()) {
                mProgressBar.setIndeterminate(false);
                mProgressBar.setMax(PROGRESS_BAR_STEPS);
            }
            mProgressBar.setProgress(Math.round((s / max) * (float)PROGRESS_BAR_STEPS));
        }
        return s == max;
    }

    private void checkForStart() {
        // Runs on the handler after each finished stream; all three conditions must hold, and
        // setting mIsStarted keeps later checks from starting again.
        if (updateProgress() && !mIsStarted && booksReady) {
            mIsStarted = true;
            start();
        }
    }

    private void start() {
        Log.w(LOG_TAG, "Starting up...");

        // Stores the start time in preferences as the last update moment.
        prefs
            .edit()
            .lastUpdate()
            .put(Calendar.getInstance().getTimeInMillis())
            .apply();
        // Posted to run after the current check returns. If the provider still reports the
        // readings as needing a refresh, the Bible screen opens; otherwise the readings screen
        // opens.
        Initialization.this.baseHandler.post(() -> {
            final Class<?> activity;

            if (dataProvider.isRefreshNeeded(DataType.READINGS)) {
                activity = BibleActivity_.class;
            } else {
                activity = ReadingsActivity_.class;
            }

            Intent intent = new Intent(Initialization.this.getApplicationContext(), activity);
            // setFlags replaces any flags already on the intent, then the rest are added;
            // CLEAR_TASK together with NEW_TASK clears the task, so this splash is not left behind
            // the new screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Initialization.this.startActivity(intent);
            Initialization.this.finish();
        });
    }

    /**
     * The subclass injects the fields before calling this, so bookmarkManager and the models are
     * already set. The extras are handled before the isInited test, so FLAG_REINIT forces the load
     * branch.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((LocalBookmarkManager)bookmarkManager).load();

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(FLAG_REINIT)) {
                MainApplication.setInited(false);
            }
        }
        if (intent != null) {
            if (intent.hasExtra(FLAG_FULL_UPDATE)) {
                // Empties the cache in the app's cache directory; on its own this forces no
                // reload, since loading runs only when the initialised mark is unset.
                new DataCache(getCacheDir()).clear();
            }
        }

        if (MainApplication.isInited()) {
            // Already initialised: opens the readings screen, bringing an existing instance to the
            // front, and closes the splash.
            Intent i = new Intent(this, ReadingsActivity_.class);
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            finish();
        } else {
            NotificationSender ns = new NotificationSender();

            // Schedules the notification only when none is scheduled yet, so repeated starts add
            // no duplicates.
            if (!ns.isNotificationScheduled(this)) {
                ns.scheduleNotification(this);
            }

            // onFeedLoadFinished only adds items, so the models are emptied first; without this a
            // reload would append to the old data.
            mReadingsModel.resetModel();
            mNotesModel.resetModel();
            mBooksModel.resetModel();
            mFaqModel.resetModel();
            mTopicsModel.resetModel();
            mLibraryModel.resetModel();

            _connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

            // Marked as initialised when loading begins, not when it ends; a feed that fails
            // clears the mark.
            MainApplication.setInited(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes pending runnables, a posted start among them, before the handler is dropped.
        if (baseHandler != null) {
            baseHandler.removeCallbacksAndMessages(null);
        }
        baseHandler = null;
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass has set the content view, so status_container exists when the
        // starting-up layout is inflated.
        proceedToStartingUp();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private boolean isProdMode() {
        return true;
    }
}
