package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.HasData;

/**
 * A popup with a list that loads more rows while the user scrolls.
 *
 * @param <T> the type of the rows
 */
public interface ShowMorePopupView<T> {

    /**
     * Loads the rows of the list.
     */
    interface Presenter {

        /**
         * The list needs the rows from offset on; the presenter passes them to
         * {@link ShowMorePopupView#getList()}.
         */
        void onRangeChange(int offset, int limit);
    }

    /**
     * Opens the popup next to the widget and starts loading from the first row.
     */
    void show(Widget popupPos);

    void hide();

    boolean isShowing();

    /**
     * The list to pass the loaded rows and the row count to.
     */
    HasData<T> getList();

    /**
     * show starts loading from the first row through this presenter, so set it before calling
     * show.
     */
    void setPresenter(Presenter presenter);

    /**
     * The text shown when the list has no rows.
     */
    void setNoDataText(String noDataText);

    /**
     * The caption of the popup; used from the next {@link #show(Widget)} on.
     */
    void setCaption(String caption);
}
