/*
 * Widget factory for displaying an entity's base data, covering tags, entity name links, labels,
 * event rows, an ICS export link, person lists and row containers. Every method returns a non-null
 * result. Parameters are non-null by default, and createEventRow's value is the only exception.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.components.HasRows;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.searchnew.shared.model.FilterType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityBaseDataClientFactory {

    @Nonnull
    IsWidget createTagsWidget(final String tags, FilterType tagType);

    @Nonnull
    IsWidget createEntityNameLinksOrLables(final Iterable<? extends EntityInfo> entities);

    @Nonnull
    IsWidget createLabel(String text);

    @Nonnull
    IsWidget createLabelWithLinks(String text);

    /**
     * Only value may be null; icon and title are required.
     */
    @Nonnull
    IsWidget createEventRow(IconType icon, String title, @Nullable String value);

    @Nonnull
    IsWidget createIcsExportLink(EntityInfo info);

    @Nonnull
    IsWidget createPersonListWidget(ImmutableSet<PersonId> persons);

    /**
     * Wraps the given container so that rows can be added to it through HasRows.
     */
    @Nonnull
    HasRows createRows(HasWidgets.ForIsWidget container);
}
