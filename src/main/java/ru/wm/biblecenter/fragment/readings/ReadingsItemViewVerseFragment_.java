/*
 * Fills the fragment's model, context and search-option fields from their getInstance_ accessors
 * before onCreate runs, and keeps the inflated view so views can be looked up by id. The static
 * builder creates this subclass and attaches its arguments.
 */
package ru.wm.biblecenter.fragment.readings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.AppContext_;
import ru.wm.biblecenter.model.NotesModelImpl_;
import ru.wm.biblecenter.model.SearchOptions_;
import ru.wm.biblecenter.model.books.BooksModelImpl_;

public final class ReadingsItemViewVerseFragment_ extends ReadingsItemViewVerseFragment implements HasViews {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  public static ReadingsItemViewVerseFragment_.FragmentBuilder_ builder() {
    return new ReadingsItemViewVerseFragment_.FragmentBuilder_();
  }

  /**
   * Runs before super.onCreate, so every field is set before any base-class lifecycle method uses
   * it.
   */
  private void init_(Bundle savedInstanceState) {
    mBooksModel = BooksModelImpl_.getInstance_(getActivity());
    mNotesModel = NotesModelImpl_.getInstance_(getActivity());
    appContext = AppContext_.getInstance_(getActivity());
    searchOptions = SearchOptions_.getInstance_(getActivity());
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView.
    return ((contentView_ == null) ? null : ((T) contentView_.findViewById(id)));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is made current while the fields are set up, and the previous
    // notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Listeners on the notifier are told only after the base class has bound its views.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static class FragmentBuilder_ extends FragmentBuilder<ReadingsItemViewVerseFragment_.FragmentBuilder_, ReadingsItemViewVerseFragment> {

    @Override
    public ReadingsItemViewVerseFragment build() {
      // build returns this subclass, so the injected fields are set up when the fragment is
      // created.
      ReadingsItemViewVerseFragment_ fragment_ = new ReadingsItemViewVerseFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
