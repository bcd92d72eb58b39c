/*
 * Contract between the comparison-info presenter and its widget. The presenter fills one plain
 * label per field and version column and toggles whole rows for the optional fields. The view only
 * exposes those widgets and shows itself inside a single-widget container.
 */
package de.braretix.onx.container.presentation.client.ui.version;

import com.github.gwtbootstrap.client.ui.Row;
import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface EntityVersionCompareResultInfoView {

    interface Presenter {
        void show(@Nonnull final HasOneWidget parent);

        /**
         * The second version may be null, in which case the implementation fills only the first
         * column and clears the second.
         */
        void setVersions(@Nonnull final EntityVersionClientModel firstVersion, @Nullable final EntityVersionClientModel secondVersion);
    }

    void show(@Nonnull final HasOneWidget parent);

    @Nonnull
    Label getFirstVersionLabel();

    @Nonnull
    Label getSecondVersionLabel();

    @Nonnull
    Label getFirstVersionReleaseDateLabel();

    @Nonnull
    Label getSecondVersionReleaseDateLabel();

    @Nonnull
    Label getFirstVersionExpirationDateLabel();

    @Nonnull
    Label getSecondVersionExpirationDateLabel();

    @Nonnull
    Label getFirstVersionCreationDateLabel();

    @Nonnull
    Label getSecondVersionCreationDateLabel();

    @Nonnull
    Label getFirstVersionChangeMessageLabel();

    @Nonnull
    Label getSecondVersionChangeMessageLabel();

    /**
     * Empties the second-version column; the presenter calls it when there is no second version to
     * compare.
     */
    void clearSecondVersionLabels();

    @Nonnull
    Row getChangeMessageRow();

    @Nonnull
    Row getReleaseDateRow();

    @Nonnull
    Row getExpirationDateRow();

}
