package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;

import javax.annotation.Nonnull;

public interface PagingWidgetProvider<T> {
	/**
	 * this method should obtain the list and the maxCount
	 *
	 * @param firstOffset
	 * @param limit
	 * @param callback
	 */
	void getListAndCount(final int firstOffset, final int limit, @Nonnull final AsyncCallback<ListAndCount<T>> callback);
}
