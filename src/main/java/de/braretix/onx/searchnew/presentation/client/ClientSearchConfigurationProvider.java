/*
 * Client-side search settings, read from the host properties and the per-entity-type client
 * configuration that HostPropertiesMediator provides. A single shared instance is created when the
 * class is initialized and hands the active ordered entity types to the base provider at that
 * moment. All other answers are fetched from the mediator anew on every call, so they follow
 * whatever it returns at that time.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.AbstractSearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ClientSearchConfigurationProvider extends AbstractSearchConfigurationProvider {

    /**
     * Created during class initialization, so the host properties must be available before the
     * class is first used.
     */
    public static final SearchConfigurationProvider INSTANCE = new ClientSearchConfigurationProvider();

    private ClientSearchConfigurationProvider() {
        // The entity type list is read once here, at construction.
        super(getHostProperties().getActiveOrderedEntityTypes());
    }

    public EntityDurationTimeOption getDurationTimeOption(final EntityType entityType) {
        return getClientEntityConfig(entityType).getDurationTimeOption();
    }

    public boolean isShowEntityStatusSearchFilter(final EntityType entityType) {
        return getClientEntityConfig(entityType).isShowEntityStatusSearchFilter();
    }

    public boolean isShowArchivedSearchFilter(final EntityType entityType) {
        return getClientEntityConfig(entityType).isShowArchiveSearchFilter();
    }

    /**
     * Multimap keyed by the archived flag: get(true) and get(false) give the status ids on each
     * side.
     */
    public ImmutableSetMultimap<Boolean, EntityStatusId> getEntityStatusByArchivedFlag(final EntityType entityType) {
        return getClientEntityConfig(entityType).getEntityStatusByArchiveFlag();
    }

    /**
     * The tag filter for entities follows whether tags are enabled in that entity type's config.
     */
    public boolean isShowTagSearchFilterForEntities(final EntityType entityType) {
        return getClientEntityConfig(entityType).isTagsEnabled();
    }

    public boolean isShowTagSearchFilterForDocuments() {
        return getHostProperties().isTagsForDocumentsEnabled();
    }

    public boolean isShowSearchContextFilter() {
        return getHostProperties().isSearchContextShown();
    }

    /**
     * The role filter is shown only when at least one visible role name is configured; an empty
     * list hides it.
     */
    public boolean isShowPersonRoleFilter() {
        return !getHostProperties().getVisibleRoleNames().isEmpty();
    }

    @Nonnull
    private static HostPropertiesBean getHostProperties() {
        return HostPropertiesMediator.getHostPropertiesBean();
    }

    @Nonnull
    private ClientEntityConfig getClientEntityConfig(final EntityType entityType) {
        return HostPropertiesMediator.getClientEntityConfig(entityType);
    }
}
