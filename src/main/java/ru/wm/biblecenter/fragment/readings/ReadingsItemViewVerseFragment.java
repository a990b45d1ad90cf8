/*
 * Shows one reading's verse span as HTML in a WebView and lists the notes for that span below it
 * in a RecyclerView, with the text block view as the list header at position 0. setContent or
 * saved state supplies verseRef, updateData renders the verses, and once the page finishes loading
 * the notes are fetched and the header attached. Local search has two parts: the WebView search
 * executor counts page matches, and regex splits count note matches. One running index from
 * searchOptions picks the active match across both. navigateToActive and onPositionReady then
 * scroll the list so the active match's line sits at the top.
 */
package ru.wm.biblecenter.fragment.readings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.StringReader;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

import ru.wm.biblecenter.AppContext;
import ru.wm.biblecenter.R;
import ru.wm.biblecenter.activities.AbstractBaseActivity;
import ru.wm.biblecenter.activities.BibleActivity;
import ru.wm.biblecenter.activities.ZoomableBaseActivity;
import ru.wm.biblecenter.backend.rss.biblecenter.BibleTextParser;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes.NoteItem;
import ru.wm.biblecenter.common.RecyclerViewPositionListener;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.component.ObservableWebViewClient;
import ru.wm.biblecenter.fragment.SearchableContent;
import ru.wm.biblecenter.fragment.WebViewSearchExecutor;
import ru.wm.biblecenter.model.AbstractVerseRef;
import ru.wm.biblecenter.model.NotesModel;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.Verse;
import ru.wm.biblecenter.model.bible.IBookInfo;
import ru.wm.biblecenter.model.books.BooksModel;
import ru.wm.biblecenter.model.structure.IBookStructureElement;
import ru.wm.biblecenter.ui.NotesItemDecoration;

public class ReadingsItemViewVerseFragment extends Fragment implements SearchableContent, NotesAdapter.ItemClickListener, WebViewSearchExecutor.SearchListener, RecyclerViewPositionListener {

  private static final String LOG_TAG = ReadingsItemViewVerseFragment.class.getName();

  public static final String PROGRAM_ID = "programId";
  public static final String VERSE_SPAN = "verseSpan";
  public static final String THOUGHT_INDEX = "thoughtIndex";

  IBookStructureElement contextElement;
  BooksModel mBooksModel;
  NotesModel mNotesModel;
  protected AppContext appContext;
  SearchOptions searchOptions;

  protected WebView webView;
  private RecyclerView recyclerView;
  private NotesAdapter adapter;
  private WebViewSearchExecutor webViewSearchExecutor;
  private Handler handler;
  private String mProgramId;
  private AbstractVerseRef verseRef;
  private int mThoughtShown;
  TextView tvNotes;
  View textBlock;
  View overlay;

  public static IBookStructureElement findNearestCommonParent(List<IBookStructureElement> elements) {
    // Not implemented; always returns null.
    return null;
  }

  private void goToText() {
    if (verseRef != null) {
      goToText(verseRef);
    }
  }

  private void goToText(AbstractVerseRef span) {
    if (span != null) {
      BibleActivity.startMe(getContext(), span);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();

    // Saved state is used only when setContent has not already given a verse span before onCreate,
    // so content set by the caller wins over restored values.
    if (savedInstanceState != null && verseRef == null) {
      mProgramId = savedInstanceState.getString(PROGRAM_ID);
      verseRef = (AbstractVerseRef) savedInstanceState.getSerializable(VERSE_SPAN);
      mThoughtShown = savedInstanceState.getInt(THOUGHT_INDEX);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.reading_item_fragment, container, false);
  }

  @Override
  public void onDestroy() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    handler = null;
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // The handler is nulled with the view, so onPositionReady does nothing until the view is
    // created again.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onItemClick(NoteItem item) {
    // Note matches are counted in either a note's excerpt or its full content, depending on
    // whether it is expanded, so in local search mode the search runs again to recount.
    int newPos = adapter.getPosition(item);
    if (searchOptions.isInLocalSearchMode()) {
      search();
      if (getActivity() instanceof AbstractBaseActivity) {
        ((AbstractBaseActivity) getActivity()).updateSearchResultsAndControls();
      }
    }
    // A pending smooth scroll from navigateToActive is dropped so its settle callback does not
    // move the list away from the clicked note.
    recyclerView.removeOnScrollListener(scrollListener);
    recyclerView.postDelayed(() -> recyclerView.scrollToPosition(newPos), 300);
  }

  @Override
  public void onPositionReady(final int pos, int y) {
    if (handler != null) {
      handler.post(() -> {

        if (getActivity() instanceof AbstractBaseActivity) {
          ((AbstractBaseActivity) getActivity()).updateSearchResultsAndControls();
        }

        Log.e("_RV_", "onPositionReady " + pos + " " + y);
        Log.e("_RV_", "onPositionReady ");

        if (getActivity() != null && isAdded()) {
          int offset = y;
          // For position 0, the header, y is multiplied by the WebView scale, while note rows pass
          // a TextView line top in pixels. For example, y 100 at scale 1.5 gives 150, and
          // scrollToPositionWithOffset(0, -150) moves the item 150 px above the list top so that
          // line sits at the top.
          if (pos == 0) {
            offset *= webView.getScale();
          }
          Log.e("_RV_", "POS " + offset);
          if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, -offset);
          }
        }
      });
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString(PROGRAM_ID, mProgramId);
    outState.putSerializable(VERSE_SPAN, verseRef);
    outState.putInt(THOUGHT_INDEX, mThoughtShown);
    super.onSaveInstanceState(outState);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A view made again after onDestroyView gets a handler again.
    handler = new Handler();
    webView = view.findViewById(R.id.webView);
    tvNotes = view.findViewById(R.id.tvNotes);
    overlay = view.findViewById(R.id.overlay);
    // Tapping the overlay opens BibleActivity at the current verse span; with no span set, nothing
    // happens.
    overlay.setOnClickListener(v -> goToText());

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(false);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setDomStorageEnabled(true);
    settings.setDefaultFontSize(14);

    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

    textBlock = view.findViewById(R.id.blockText);

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(ConsoleMessage msg) {
        super.onConsoleMessage(msg);
        Log.e("WEBVIEW", msg.message());
        return super.onConsoleMessage(msg);
      }
    });

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Each render replaces the page, so the highlighter script is injected after every load.
        // Notes are fetched only after the page has finished, and are posted to run after this
        // callback.
        ObservableWebViewClient.injectScriptFile(view, "js/highlighter.js");

        if (verseRef != null) {
          view.post(() -> {
            adapter.setHeader(textBlock);
            tvNotes.setVisibility(View.VISIBLE);
            List<NoteItem> items = mNotesModel.getNoteItemsForVerseRef(verseRef);
            adapter.update(items);
          });

        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from following any link in the rendered text.
        return true;
      }
    });

    webViewSearchExecutor = new ReadingsWebViewSearchExecutor(webView, searchOptions, this, this);

    // updateData is posted rather than called, so it runs after the rest of this method has
    // created the list and the adapter that onPageFinished uses.
    webView.post(this::updateData);

    recyclerView = view.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // The decoration's first divider position is 2, past the header at position 0.
    RecyclerView.ItemDecoration dividerItemDecoration = new NotesItemDecoration(getResources().getDrawable(R.drawable.list_item_separator), false, false) {
      @Override
      protected int getFirstDividerPosition() {
        return 2;
      }
    };
    recyclerView.addItemDecoration(dividerItemDecoration);

    // The adapter gets the verse span known at this point along with the shared search options.
    adapter = new NotesAdapter(this, this, mBooksModel, searchOptions, verseRef);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onWebViewSearchFinish() {
    // Page matches and note matches are added to form the total, then showNextSearch steps to the
    // first match. The loop starts at 1 because position 0 is the header.
    handler.post(() -> {
      if (getActivity() != null && isAdded()) {
        String regex = searchOptions.getSearchRegExPreserveSubQueries();
        int totalNotesResults = 0;
        for (int i = 1; i < adapter.getItemCount(); i++) {
          NoteItem noteItem = adapter.getNoteByPosition(i);
          if (noteItem != null) {
            String text = noteItem.excerpt;
            if (noteItem.isExpanded()) {
              text = noteItem.content;
            }

            // Parts minus one gives the match count, e.g. "a x b x c" split on "x" gives 3 parts,
            // so 2 matches. The limit -1 keeps the empty part after a match that ends the text.
            totalNotesResults += text.split(regex, -1).length - 1;
          }
        }

        searchOptions.setTotalResultsCount(webViewSearchExecutor.getResultsCount() + totalNotesResults);
        showNextSearch();

        if (getActivity() instanceof AbstractBaseActivity) {
          ((AbstractBaseActivity) getActivity()).updateSearchResultsAndControls();
        }
      }
    });
  }

  @Override
  public void prepareToSearch() {
  }

  /**
   * Maps a running 1-based match index onto the notes. Indexes up to the page's match count belong
   * to the WebView, and later ones belong to the notes in list order. Example: the page has 3
   * matches, the index is 5, and the first note has 2 matches, so count is 3. Since 3 < 5 and 3 +
   * 2 >= 5, that note becomes active with selection 5 - 3 - 1 = 1, its second match. Index -1, or
   * any index within the page, leaves the active entry at 0 and nothing is scrolled.
   */
  protected void refreshNotes(int webViewSearchIndex) {
    if (searchOptions == null) {
      return;
    }
    String regex = searchOptions.getSearchRegExPreserveSubQueries();
    int notesResultsPassedCount = webViewSearchExecutor.getResultsCount();

    // Resetting to 0, the header, means no note is active unless the loop finds one.
    adapter.setActiveEntryIndex(0);
    for (int i = 1; i < adapter.getItemCount(); i++) {
      NoteItem noteItem = adapter.getNoteByPosition(i);
      if (noteItem != null) {
        String text = noteItem.excerpt;
        if (noteItem.isExpanded()) {
          text = noteItem.content;
        }

        int count = text.split(regex, -1).length;

        if (notesResultsPassedCount < webViewSearchIndex && notesResultsPassedCount + count - 1 >= webViewSearchIndex) {
          adapter.setActiveEntryIndex(i);
          adapter.setActiveSelectionPosition(webViewSearchIndex - notesResultsPassedCount - 1);
          adapter.notifyDataSetChanged();
          break;
        }

        notesResultsPassedCount += count - 1;
      }
    }

    adapter.notifyDataSetChanged();
    if (adapter.getActiveEntryIndex() > 0) {
      // Scrolling is posted so it runs after the rows have been rebound with the new active entry.
      handler.post(this::navigateToActive);
    }
    recyclerView.invalidate();
  }

  public void scrollUp() {
    webView.scrollTo(0, 0);
  }

  @Override
  public void search() {
    searchOptions.restartCounters();

    if (webViewSearchExecutor != null) {
      webViewSearchExecutor.search();
    }
  }

  public void setContent(AbstractVerseRef newSpan, String programId) {
    mThoughtShown = 0;
    verseRef = newSpan;
    mProgramId = programId;
    if (mNotesModel != null) {
      updateData();
    }
  }

  @Override
  public void showNextSearch() {
    // incCurrentItem returns the new index, which the note scan then uses after the WebView has
    // moved its own highlight.
    int index = searchOptions.incCurrentItem();

    webViewSearchExecutor.showNextSearch();

    refreshNotes(index);
  }

  @Override
  public void showPrevSearch() {
    searchOptions.decrCurrentItem();

    if (webViewSearchExecutor != null) {
      webViewSearchExecutor.showPrevSearch();
    }

    refreshNotes(searchOptions.getCurrentItem());
  }

  public void updateTextSize(View targetView) {
    if (getActivity() instanceof ZoomableBaseActivity) {
      ((ZoomableBaseActivity) getActivity()).updateTextSize(targetView);
    }
  }

  /**
   * If the active note row is on screen, the line holding the highlighted offset is measured and
   * scrolled to at once. Otherwise the list smooth-scrolls to the row, and scrollListener does the
   * measuring when the scroll settles.
   */
  private void navigateToActive() {
    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
      if (adapter.getActiveEntryIndex() >= ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()
          && adapter.getActiveEntryIndex() <= ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()) {
        if (adapter.getActiveEntryIndex() >= 0 && adapter.getHighlightedTextOffset() >= 0) {
          TextView tv = adapter.getHighlightedTextView();
          int lineTop = tv.getLayout().getLineTop(tv.getLayout().getLineForOffset(adapter.getHighlightedTextOffset()));
          onPositionReady(adapter.getActiveEntryIndex(), lineTop);
        }
      } else {
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.smoothScrollToPosition(adapter.getActiveEntryIndex());
      }
    }
  }

  RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    private int oldState = -1;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      // Only a change from settling to idle counts as the end of the smooth scroll. The listener
      // then removes itself so later manual scrolls do not jump back to the match.
      if (oldState == RecyclerView.SCROLL_STATE_SETTLING && newState == RecyclerView.SCROLL_STATE_IDLE) {
        recyclerView.removeOnScrollListener(this);
        if (adapter.getActiveEntryIndex() >= 0 && adapter.getHighlightedTextOffset() >= 0) {
          TextView tv = adapter.getHighlightedTextView();
          int lineTop = tv.getLayout().getLineTop(tv.getLayout().getLineForOffset(adapter.getHighlightedTextOffset()));
          onPositionReady(adapter.getActiveEntryIndex(), lineTop);
        }
      }
      oldState = newState;
    }
  };

  /**
   * Replaces only the last occurrence: replaceLast("a,b,c", ",", ".") gives "a,b.c". The string is
   * returned as is when toReplace does not occur.
   */
  public static String replaceLast(String string, String toReplace, String replacement) {
    int pos = string.lastIndexOf(toReplace);
    if (pos > -1) {
      return string.substring(0, pos)
          + replacement
          + string.substring(pos + toReplace.length(), string.length());
    } else {
      return string;
    }
  }

  /**
   * Builds the page from three parts: a bold title of book name and verse numbers, the rendered
   * verses, and inline CSS in which the search_res classes style search matches and the active
   * one. It then hands the page to Util.renderHTML. With no verse span, nothing is rendered and
   * the previous page stays.
   */
  private void updateData() {
    contextElement = null;

    if (verseRef == null) {
      return;
    }
    // Text size is applied to the WebView before each render so the new page uses the current zoom
    // setting.
    updateTextSize(webView);
    IBookInfo book = mBooksModel.getBookInfo(verseRef.getBookId());
    StringBuilder sb = new StringBuilder();
    if (book != null) {
      sb.append("<div class=\"thought-title\">").append(book.getBookName()).append(", <span class=\"nobr\">");
      String numbers = verseRef.getFullNumbersPart();
      sb.append(numbers.trim()).append("</span></div>");
    }
    List<Verse> verses = mBooksModel.getVersesByRef(verseRef);
    // The last verse is adjusted before rendering so the shown passage ends with a period rather
    // than a colon, semicolon or comma.
    fixLastVerse(verses);
    sb.append(BibleTextParser.renderHtml(verses, -1, false));
    sb.append("</div>");

    String style = "body{box-sizing:border-box; font-family:Serif; padding:10px 8px 10px 8px; line-height:160%}\n"
        + "div.center{text-align:center; width:100%;}\n"
        + "div.tab,div.speech{padding-left:15px;}\n"
        + "div.tab{ display:inline-block;}\n"
        + "div.group{margin:1px 0 5px 1.0em; padding-left:0.5em; line-height:150%; color:#272B2F;}\n"
        + "sup,sub{font-size:small;vertical-align:baseline;position:relative;top:0.4em;}\n"
        + "sup{color:#9ca7af;top:-0.35em; margin-right: -0.1em;}\n"
        + "div.group sup.first, div.structure sup{ margin-left:-1.25em; margin-right:0; width:1.1em;text-align:right;display:inline-block;}\n"
        + "div.group sup.first{ margin-left:-1.8em; margin-right:0.42em;}\n"
        + "div.title{font-size:170%;margin:0px 0 0.5em 0;line-height:120%}\n"
        + "div.subtitle{font-size:114%;font-family:Sans;margin-bottom:1.5em;color:#6b6b6b;}\n"
        + "div.structure{font-size:100%;font-family:Sans;margin:0 0 1.5em 1em;color:#000000;}\n"
        + "div.structure sup{font-family:Serif;color:#000000;}\n"
        + "div.structure a, div.structure a:visited{color:#4465a6;text-decoration:none;}\n"
        + "div.thought-title{font-size:115%;font-weight:bold; margin-bottom:.8em; line-height:1.4em}\n"
        + "span.nobr{white-space:pre;}\n"
        + ".search_res{background:#FFE9CB; font-style:inherit;}\n"
        + ".search_res.active{background:#FFE886}";

    String html = String.format("<html><head>" +
        " <meta name=\"viewport\" content=\"target-densityDpi=device-dpi width=device-width, initial-scale=1.0\">" +
        "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">" +
        "<style>%s</style></head><body>%s</body></html>", style, sb.toString());

    Util.renderHTML(webView, html);
  }

  /**
   * Replaces trailing ':', ';' or ',' of the last verse with a period.
   */
  protected void fixLastVerse(List<Verse> list) {
    if (list == null || list.isEmpty()) {
      return;
    }
    Verse verse = list.get(list.size() - 1);

    XPath xPath = XPathFactory.newInstance().newXPath();
    String text;
    try {
      // The content is wrapped in a root element so verse markup parses as one XML document. As a
      // string, "(//text())[last()]" yields the last text node's value, where the verse ends.
      text = xPath.evaluate("(//text())[last()]", new InputSource(new StringReader("<root>" + verse.content.trim() + "</root>")));

      // The pattern needs at least one character before the mark, so a text that is only "," is
      // left alone.
      if (text.matches(".+[:;,]$")) {
        // The last five plain-text characters, e.g. "said:", become "said.". A shorter text is
        // taken whole.
        String tail = text.substring(Math.max(0, text.length() - 5), text.length());
        String fixedTail = tail.substring(0, tail.length() - 1) + ".";
        // The plain-text tail is replaced at its last occurrence in the markup, and the adjusted
        // verse is put back in the list at the same index.
        String newContent = replaceLast(verse.content, tail, fixedTail);
        Verse newVerse = new Verse(verse);
        newVerse.content = newContent;
        list.set(list.size() - 1, newVerse);
      }
    } catch (XPathExpressionException e) {
      Log.e(LOG_TAG, "", e);
    }

  }

  @Override
  public void clearSearch() {
    if (webViewSearchExecutor != null) {
      webViewSearchExecutor.clearSearch();
    }
    // Index -1 matches no note, so the note highlight is cleared along with the page's.
    refreshNotes(-1);
  }
}
