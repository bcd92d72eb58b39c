/*
 * Contract for a single version row. The presenter receives the user's actions from the row
 * widget. The view exposes setters for the version text, person links, date, radio state and icon
 * visibility. Through IsWidget the row is itself a widget that a list container can add.
 */
package de.braretix.onx.container.presentation.client.ui.version;

import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.EntityVersionDetailsClientModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface EntityVersionCompareRowView extends IsWidget {

    interface Presenter {
        /** show the Version row
         *
         * @param entityVersion the version shown in the row, never <code>null</code>
         * */
        void show(@Nonnull final EntityVersionDetailsClientModel entityVersion,
                  @Nullable final EntityVersionClientModel firstVersion,
                  @Nullable final EntityVersionClientModel secondVersion,
                  @Nonnull final HasWidgets parent);

        /**
         * Called with the radio's state; the row presenter acts only when the value is true.
         */
        void setSelectedAsFirstVersion(final boolean selected);

        void setSelectedAsSecondVersion(final boolean selected);

        void setVersionClicked();

        void deleteVersionClicked();

        void restoreVersionClicked();
    }

    void setVersionString(@Nonnull final String versionString);

    /**
     * Sets whether the radio is ticked; setRadio1Enabled decides separately whether the user can
     * change it.
     */
    void checkRadio1(final boolean checked);

    void checkRadio2(final boolean checked);

    void setAuthor(@Nonnull PersonTeaserModel author);

    void setReviewer(@Nonnull ImmutableList<PersonTeaserModel> reviewers);

    void setChangeMessage(@Nonnull final String changeMessage);

    void setChangeMessageVisible(boolean visible);

    /**
     * In the row implementation, null leaves the date cell empty.
     */
    void setCreationDate(@Nullable final String formatedDate);

    void setInfoButtonVisible(final boolean visible);

    void setRadio1Enabled(boolean enabled);

    void setRadio2Enabled(boolean enabled);

    void setDeleteButtonVisible(boolean visible);

    void setRestoreButtonVisible(boolean visible);
}
