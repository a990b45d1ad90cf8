/*
 * Subclass of BibleContentFragment that fills its dependency fields and keeps its content view for
 * view lookups. onCreate swaps in its own view-change notifier and sets the app context, Bible
 * info, reading position model and search options from getActivity() before the parent's onCreate
 * runs. It then restores the previous notifier. After the parent's onViewCreated, listeners on
 * that notifier learn the view exists. Instances come from builder(), whose build() attaches the
 * collected arguments.
 */
package ru.wm.biblecenter.fragment.bible;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.viewmodel.CreationExtras;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.wm.biblecenter.AppContext_;
import ru.wm.biblecenter.model.SearchOptions_;
import ru.wm.biblecenter.model.bible.impl.BibleInfo_;
import ru.wm.biblecenter.model.bible.impl.BibleReadingPositionModel_;

public final class BibleContentFragment_
		extends BibleContentFragment
		implements HasViews
{

	private View contentView_;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		// Gives view model factories no creation extras.
		return CreationExtras.Empty.INSTANCE;
	}

	public static BibleContentFragment_.FragmentBuilder_ builder() {
		return new BibleContentFragment_.FragmentBuilder_();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate so the fields are already set when the parent's code uses
		// them.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	private void init_(Bundle savedInstanceState) {
		appContext = AppContext_.getInstance_(getActivity());
		mBibleInfo = BibleInfo_.getInstance_(getActivity());
		mReadingPositionModel = BibleReadingPositionModel_.getInstance_(getActivity());
		searchOptions = SearchOptions_.getInstance_(getActivity());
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
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView and after onDestroyView, when no content view is held.
		if (contentView_ == null) {
			return null;
		}
		return (T) contentView_.findViewById(id);
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<BibleContentFragment_.FragmentBuilder_, BibleContentFragment>
	{

		@Override
		public BibleContentFragment build() {
			BibleContentFragment_ fragment_ = new BibleContentFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
