/*
 * Contract for the version compare screen. The presenter is shown for an entity id and receives
 * from the rows the two chosen versions, single-version clicks, deletes and restores. The view
 * exposes panels for the version list, pager, result info and wiki comparison. It also offers
 * switches for the compare options, the compare button and the result panel.
 */
package de.braretix.onx.container.presentation.client.ui.version;

import com.google.gwt.user.client.ui.HasOneWidget;

import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public interface EntityVersionCompareView {

    interface Presenter {

        void show(@Nonnull final EntityId versionEntityId, @Nonnull final HasOneWidget parent);

        void setFirstVersion(@Nonnull final EntityVersionClientModel version);

        void setSecondVersion(@Nonnull final EntityVersionClientModel version);

        void compare();

        /**
         * The row presenter calls this when a row's version link is clicked, apart from the two
         * radio selections.
         */
        void singleVersionSelected(@Nonnull final EntityVersionClientModel version);

        void deleteVersion(@Nonnull final EntityVersionClientModel version);

        void restoreVersion(@Nonnull final EntityVersionClientModel version);
    }

    void show(@Nonnull final HasOneWidget parent,
              @Nonnull final Presenter presenter);

    @Nonnull
    PlaceHolder getVersionSelectionPanel();

    @Nonnull
    HasOneWidget getPagerPanel();

    @Nonnull
    HasOneWidget getResultInfoContentPanel();

    @Nonnull
    HasOneWidget getWikiComparePanel();

    void setCompareOptionsVisible(final boolean visible);

    void setCompareButtonEnabled(final boolean enabled);

    void setResultInfoPanelVisible(final boolean visible);
}
