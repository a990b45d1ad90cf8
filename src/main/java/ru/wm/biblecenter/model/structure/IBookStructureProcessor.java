package ru.wm.biblecenter.model.structure;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;

public interface IBookStructureProcessor {
	ListenableFuture<IBookStructure> processRequest(String bookCode);

	Single<IBookStructure> doRequest(String bookCode);

	/**
	 * In BookStructureProcessor this throws when the structure cannot be loaded.
	 */
	IBookStructure getBookStructure(String bookCode);
}
