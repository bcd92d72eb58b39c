/*
 * Lets a paging list build one widget per item, told the item's index and whether it starts or
 * ends its page.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;

public interface PanelPagingWidgetProvider<T> extends PagingWidgetProvider<T> {

    @Nonnull
    IsWidget createItemWidget(@Nonnull T itemData, int index, boolean firstOnPage, boolean lastOnPage);

}
