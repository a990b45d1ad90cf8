/*
 * Exercises the library, opened from the drawer, against the test server: a section's list and its
 * sorting, an article's HTML in a WebView with its image and its Bible link, and downloads of a
 * book or an article file through DownloadManager once storage is allowed. Helpers open a section,
 * read the list's rows, pick toolbar menu items and dialog choices, and settle after each action.
 * Article text reaches its page only through javascript:appendText( URLs. appended counts those
 * calls task by task, so a test can check that text comes exactly once and only after the page's
 * placeholder has loaded. One test feeds article markup straight to ContentParser.
 */
package ru.wm.biblecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.wm.biblecenter.SectionRun.assertBibleOpenedAt;
import static ru.wm.biblecenter.SectionRun.fromDrawer;
import static ru.wm.biblecenter.SectionRun.page;
import static ru.wm.biblecenter.SectionRun.settle;
import static ru.wm.biblecenter.SectionRun.tapRow;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.wm.biblecenter.backend.rss.biblecenter.library.content.ContentParser;
import ru.wm.biblecenter.fragment.library.ArticleContentFragment;
import ru.wm.biblecenter.fragment.library.ItemListFragment;

/**
 * The library, from the drawer, on the stand-in's library service and its files.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Opens a section of the library: R.id.library_section_books or library_section_articles.
     */
    private static Activity librarySection(int section) throws Exception {
        // Drawer entry 4 opens the library; the section button is clicked and the screen settled
        // before rows are read.
        Activity library = fromDrawer(AppRun.startUp(), 4);
        library.findViewById(section).performClick();
        settle();
        return library;
    }

    /**
     * The rows of the shown section, "title / author" each.
     */
    private static String rows(Activity library) {
        // Rows are read through their view holders, so every row must be laid out, as the short
        // lists here are.
        RecyclerView list = page(library, ItemListFragment.class).getView().findViewById(R.id.scroll_view);
        StringBuilder rows = new StringBuilder();
        // With two items the result reads "A / X; B / Y; ", each row ending in "; ".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.append(((TextView) row.findViewById(R.id.title)).getText()).append(" / ")
                    .append(((TextView) row.findViewById(R.id.author)).getText()).append("; ");
        }
        return rows.toString();
    }

    /**
     * Picks an item of the toolbar menu, which must be on offer.
     */
    private static void menu(Activity screen, int item) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // Fails if the item is hidden, rather than acting on a menu item the reader could not see.
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        settle();
    }

    /**
     * Taps the choice at that position in the dialog on screen.
     */
    private static AlertDialog choose(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A click is performed on the list at that position with no row view; the position also
        // serves as the id.
        dialog.getListView().performItemClick(null, position, position);
        settle();
        return dialog;
    }

    /**
     * Chooses a file format in the download dialog and confirms.
     */
    private static void download(int format) {
        // choose returns the dialog, so its positive button confirms the format that was just
        // picked.
        choose(format).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void aSectionListsItsItemsAndReSortsByDateNameAndAuthor() throws Exception {
        Activity library = librarySection(R.id.library_section_books);
        assertEquals("Евангелие от Иоанна: комментарий / Пётр Васильев; Введение в Ветхий Завет / Анна Смирнова; ",
                rows(library));

        menu(library, R.id.action_sort);
        // Choice 2 puts the second book first; choice 1 below brings back the starting order.
        choose(2);
        assertEquals("Введение в Ветхий Завет / Анна Смирнова; Евангелие от Иоанна: комментарий / Пётр Васильев; ",
                rows(library));

        menu(library, R.id.action_sort);
        choose(1);
        assertEquals("Евангелие от Иоанна: комментарий / Пётр Васильев; Введение в Ветхий Завет / Анна Смирнова; ",
                rows(library));
    }

    @Test
    public void anArticleShowsItsTextWithAWorkingLinkAndAnImage() throws Exception {
        Activity library = librarySection(R.id.library_section_articles);
        WebView article = articlePage(library);

        // Row 1 of the articles list is opened and its appended HTML returned.
        String html = openArticle(library, article, 1);
        assertTrue(html, html.contains("<div class=\"title\">Как читать Евангелие от Иоанна</div>"
                + "<div class=\"subtitle\">Пётр Васильев</div><p>Евангелие от Иоанна начинается словами "));
        // The image is referenced by an absolute URL on the server's base.
        String image = AppRun.server().getBaseUrl() + "/files/cross.svg";
        assertTrue(html, html.contains("<p><img src=\"" + image + "\" alt=\"Крест\"/></p><p><b>Совет:</b> читайте"));
        HttpURLConnection served = (HttpURLConnection) new URL(image).openConnection();
        // The image URL really serves SVG, with the image/svg+xml content type.
        assertEquals("image/svg+xml", served.getContentType());

        Matcher link = Pattern.compile("href=\"(localhost://bibletext/[^\"]+)\">Ин 1:1-5</a>").matcher(html);
        assertTrue(html, link.find());
        // True means the client handles the URL itself; here it opens the Bible at joh 1:1-5.
        assertTrue(shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, link.group(1)));
        assertBibleOpenedAt(library, "joh 1:1-5");
    }

    @Test
    public void anArticleOpenedAfterAnotherGoesIntoItsOwnPageOnce() throws Exception {
        Activity library = librarySection(R.id.library_section_articles);
        WebView article = articlePage(library);
        assertTrue(openArticle(library, article, 1).contains("<div class=\"title\">Как читать Евангелие от Иоанна</div>"));

        // The second article goes into the same page, and its text must not carry the first
        // article's title.
        String second = openArticle(library, article, 0);
        assertTrue(second.contains("<div class=\"title\">Псалмы как молитва</div>"));
        assertFalse(second.contains("Как читать Евангелие от Иоанна"));
    }

    /**
     * The article page that the pager makes beside the list, once its spinner page has loaded,
     * as a WebView reports it.
     */
    private static WebView articlePage(Activity library) {
        // The fragment's view is the WebView itself.
        WebView article = (WebView) page(library, ArticleContentFragment.class).getView();
        // The placeholder page's finish is reported by hand, since Robolectric loads nothing.
        shadowOf(article).getWebViewClient().onPageFinished(article, "file:///android_asset/");
        settle();
        return article;
    }

    /**
     * Opens the article at that row of the list and returns the text that its page is given to
     * append: none before its placeholder has loaded, once after.
     */
    private static String openArticle(Activity library, WebView article, int row) throws InterruptedException {
        // The URL before the tap is the baseline, so an older appendText is not counted.
        String before = shadowOf(article).getLastLoadedUrl();
        // Tapped without settling, so that every task after the tap is watched.
        RecyclerView list = page(library, ItemListFragment.class).getView().findViewById(R.id.scroll_view);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Before the placeholder has loaded, no text may be appended during 1500 ms.
        assertEquals(0, appended(article, before, 1500).size());
        shadowOf(article).getWebViewClient().onPageFinished(article, "file:///android_asset/");
        // After the page's finish is reported, the baseline moves to the current URL and exactly
        // one append must follow.
        List<String> appended = appended(article, shadowOf(article).getLastLoadedUrl(), 1500);
        assertEquals(1, appended.size());
        return appended.get(0);
    }

    /**
     * Runs the main looper task by task for a while, giving the text's thread time, and collects
     * each text that the page is given to append after the URL it last had. A new call is a new
     * string, even when its text repeats.
     */
    private static List<String> appended(WebView page, String last, long millis) throws InterruptedException {
        List<String> appended = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A wall-clock limit is used because the text is made on another thread, which posts to
        // the main looper in its own time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // A zero next time means no task is queued, so the loop sleeps 10 ms to give the other
            // thread time to post.
            if (looper.getNextScheduledTaskTime().isZero()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            String url = shadowOf(page).getLastLoadedUrl();
            // Compared by reference: equals would miss a repeated text, and the same string seen
            // again on a later pass is not counted twice.
            if (url != last && url.startsWith("javascript:appendText(")) {
                appended.add(url);
            }
            last = url;
        }
        return appended;
    }

    @Test
    public void aBookIsRequestedFromTheServerIntoDownloadsOnceStorageIsAllowed() throws Exception {
        Activity library = librarySection(R.id.library_section_books);
        DownloadManager downloads = (DownloadManager) library.getSystemService(Context.DOWNLOAD_SERVICE);

        // Refused: nothing is requested, and the reader is told why.
        tapRow(page(library, ItemListFragment.class), 1);
        // Tapping the book row asks for the storage permission before anything else.
        ShadowActivity.PermissionsRequest asked = shadowOf(library).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The denial is fed back as the system would deliver it.
        library.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(library.getString(R.string.write_storage_permission_denied_message),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.dismiss();
        // After the refusal no download request has been made.
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // Allowed: the formats with their sizes, and the chosen one goes to Downloads.
        tapRow(page(library, ItemListFragment.class), 1);
        asked = shadowOf(library).getLastRequestedPermission();
        // This time the grant is fed back and the screen settled, which brings up the formats
        // dialog.
        library.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        ListAdapter formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        // Each format is listed with its size, as "FB2 (1 KB)".
        assertEquals("FB2 (1 KB), PDF (1 KB)", formats.getItem(0) + ", " + formats.getItem(1));
        // Position 1 is the PDF, so b1.pdf is requested.
        download(1);

        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(AppRun.server().getBaseUrl() + "/files/b1.pdf", shadowOf(request).getUri().toString());
        // The file goes into the public Downloads folder under the server's file name.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "b1.pdf").getPath(),
                shadowOf(request).getDestination().getPath());
    }

    @Test
    public void anArticlesFileIsDownloadedFromTheMenu() throws Exception {
        // The permission is granted beforehand, so downloading asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity library = librarySection(R.id.library_section_articles);
        tapRow(page(library, ItemListFragment.class), 0);

        menu(library, R.id.action_download);
        // No permission was requested on the way to the dialog.
        assertNull(shadowOf(library).getLastRequestedPermission());
        // Position 0 is the FB2 file, giving a2.fb2 for the article at row 0.
        download(0);

        DownloadManager downloads = (DownloadManager) library.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(AppRun.server().getBaseUrl() + "/files/a2.fb2", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    /**
     * Article markup: runs of line breaks collapse into one, footnotes are dropped, plain HTML
     * passes through as it is.
     */
    @Test
    public void articleMarkupBecomesHtml() throws Exception {
        String markup = "<article><para>a<linebr/><linebr/>b<footnote fnid=\"1\">note</footnote></para>"
                + "<plainhtml><iframe src=\"v.html\"></iframe></plainhtml></article>";
        // In the example, two linebr give one br, the footnote with its text is dropped, and the
        // iframe inside plainhtml passes through as written; a null argument to ContentParser is
        // enough for transform here.
        assertEquals("<p>a<br/>b</p><iframe src=\"v.html\"></iframe>", new ContentParser(null).transform(markup).html);
    }
}
