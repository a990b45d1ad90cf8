package ru.wm.biblecenter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import ru.wm.biblecenter.activities.Initialization_;
import ru.wm.biblecenter.backend.provider.ProviderImpl;
import standin.StandInServer;

/**
 * Runs the app under Robolectric the way its launcher does, against the stand-in server on this
 * machine.
 */
public final class AppRun {

    private static final String[] SINGLETONS = {
        "AppContext_", "model.ReadingsModelImpl_", "model.NotesModelImpl_", "model.books.BooksModelImpl_",
        "model.faq.FaqModelImpl_", "model.topics.TopicsModelImpl_", "model.library.LibraryModelImpl_",
        "model.bible.impl.BibleInfo_", "model.bible.impl.BibleReadingPositionModel_",
        "model.account.AccountInfoHolderImpl_", "model.bookmark.LocalBookmarkManager_", "model.SearchOptions_",
        "view.ListenerProvider_", "view.ChangelogDialogFactory_", "cache.CacheManager_",
        "backend.ReportSendingManager_", "changelog.ChangelogInfoProvider_",
        "language.RussianTimeParsingAndFormattingStrategy_"};

    private static StandInServer server;

    static {
        System.setProperty("javax.xml.parsers.SAXParserFactory", ExpatLikeSaxParserFactory.class.getName());
    }

    private AppRun() {
    }

    /**
     * The stand-in server, started once per test run, and the setting that points the app at it.
     */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty("server.url", server.getBaseUrl());
        return server;
    }

    /**
     * A new process as far as the app can tell: its singletons, its "data loaded" flag and the
     * provider's loading state are those of a fresh start.
     */
    public static void freshProcess() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName("ru.wm.biblecenter." + name).getDeclaredField("instance_");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field progress = ProviderImpl.class.getDeclaredField("progressInfo");
        progress.setAccessible(true);
        ((Set<?>) progress.get(null)).clear();
        MainApplication.setInited(false);
    }

    /**
     * Runs the main looper until the condition holds, giving the app's background work time.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Runs the main looper until the activity starts another one, and returns that intent.
     */
    public static Intent nextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /**
     * Starts the activity that the intent names, through its whole start-up.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A fresh start from the launcher with the stand-in up: start-up runs through and the first
     * screen it opens is returned.
     */
    public static Activity startUp() throws Exception {
        freshProcess();
        server();
        Initialization_ initialization = Robolectric.buildActivity(Initialization_.class).setup().get();
        return open(nextStarted(initialization, 30000));
    }
}
