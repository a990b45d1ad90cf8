/*
 * Callback that asks for a further page of search results.
 */
package ru.wm.biblecenter.fragment.search;

public interface SearchLoadMoreListener {
	
	public void onLoadMore(int offset, int max);
	
}
