/*
 * Declares what the entity version screens need from a factory: the async version controller,
 * three compare views, the version constants, a pager view, and the release author selection view
 * together with its presenter. Every method is declared to return a non-null value.
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.pager.PagerView;
import de.braretix.onx.common.presentation.client.ui.EntityReleaseAuthorSelectionView;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionCompareResultInfoView;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionCompareRowView;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionCompareView;
import de.braretix.onx.container.presentation.shared.EntityVersionControllerAsync;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public interface EntityVersionClientFactory {
    @Nonnull
    EntityVersionControllerAsync controller();

    /**
     * The row view is the only compare view here that takes a presenter, and it is given that
     * presenter when it is created.
     */
    @Nonnull
    EntityVersionCompareRowView entityVersionCompareRowView(@Nonnull EntityVersionCompareRowView.Presenter presenter);

    @Nonnull
    EntityVersionCompareResultInfoView entityVersionCompareInfoView();

    @Nonnull
    EntityVersionCompareView entityVersionCompareView();

    @Nonnull
    EntityVersionConstants entityVersionConstants();

    @Nonnull
    PagerView pagerView();

    /**
     * The view takes its presenter as an argument, so a caller can first obtain one from
     * entityReleaseAuthorSelectionPresenter and then pass it here.
     */
    @Nonnull
    EntityReleaseAuthorSelectionView entityReleaseAuthorSelectionView(@Nonnull ClientEntityConfig clientEntityConfig, @Nonnull EntityId entityId, @Nonnull EntityReleaseAuthorSelectionView.EntityReleaseAuthorSelectionPresenter presenter);

    /**
     * In addition to the config and the entity id, requires a non-null person id for the
     * pre-selected author.
     */
    @Nonnull
    EntityReleaseAuthorSelectionView.EntityReleaseAuthorSelectionPresenter entityReleaseAuthorSelectionPresenter(@Nonnull ClientEntityConfig clientEntityConfig, @Nonnull EntityId entityId, @Nonnull PersonId preSelectedAuthor);
}
