/*
 * Contract for a scrolling result list that a presenter fills row by row and can also clear, fill
 * with messages or a no-data widget, or mark as loading.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.HasScrolling;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface InfiniteScrollView extends IsWidget, HasScrolling, HasOneWidget {
    void showMessages(String... message);

    void showNoDataWidget(IsWidget widget);

    void showLoadingView(boolean show);

    void addRow(IsWidget row);

    void reset();
}
