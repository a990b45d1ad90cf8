package ru.wm.biblecenter.model.structure;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;

public interface IBookStructureProcessor {
	ListenableFuture<IBookStructure> processRequest(String articleId);

	Single<IBookStructure> doRequest(String articleId);

	/**
	 * In BookStructureProcessor this throws when the structure cannot be loaded.
	 */
	IBookStructure getBookStructure(String structureId);
}
