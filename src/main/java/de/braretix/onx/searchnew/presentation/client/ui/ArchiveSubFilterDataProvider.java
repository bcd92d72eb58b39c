/*
 * Supplies the archive-status filter: three links (All as the first entry, then Non-archived and
 * Archived), a mapping from the two narrowing facets to archive subfilters, and a check that
 * decides whether the filter applies. The check is a visitor over the search's filter type. For a
 * single entity type it reads that type's config. For the broader types it looks for any active
 * entity type that enables the archive filter.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;

import javax.annotation.Nonnull;

public class ArchiveSubFilterDataProvider extends AbstractSingleSelectSubFilterDataProvider<StaticSearchFacet> {
	/**
	 * ARCHIVE_ALL has no entry, so getSubfilterForFacet returns null for it, since
	 * ImmutableMap.get returns null for missing keys.
	 */
	private static final ImmutableMap<StaticSearchFacet, ArchiveSubFilter> SUBFILTER_BY_FACET = ImmutableMap.of(
			StaticSearchFacet.ARCHIVE_NON_ARCHIVED, ArchiveSubFilter.NON_ARCHIVED,
			StaticSearchFacet.ARCHIVE_ARCHIVED, ArchiveSubFilter.ARCHIVED);

	@Override
	public void withSelectionLinks(final SubFilter currentlySelected, final AbstractSingleSelectionFilterPresenter.SelectionLinksAvailableCallback<StaticSearchFacet> callback) {
		// List order is display order; only the All link is created with the final flag set to
		// true.
		callback.setSelections(
				ImmutableList.of(createSingleSelectionLink(IconType.GLOBE, I18nMediator.BASIC_CONSTANTS.all(), currentlySelected, StaticSearchFacet.ARCHIVE_ALL, true),
						createSingleSelectionLink(IconType.EYE_OPEN, SEARCH_CONSTANTS.archiveFilterNonArchived(), currentlySelected, StaticSearchFacet.ARCHIVE_NON_ARCHIVED, false),
						createSingleSelectionLink(IconType.HDD, SEARCH_CONSTANTS.archiveFilterArchived(), currentlySelected, StaticSearchFacet.ARCHIVE_ARCHIVED, false)));
	}

	@Override
	protected SubFilter getCurrentSelection(final SearchParameters searchParameters) {
		return searchParameters.getArchiveSubfilter();
	}

	@Override
	public boolean isFilterApplicable(final SearchParameters searchParameters) {
		// Filter types this visitor does not override fall through to visitDefault and yield
		// FALSE.
		Boolean result =  searchParameters.getFilterTypeOrAll().accept(new FilterTypeVisitor<Boolean>() {
			@Override
			@Nonnull
			public Boolean visitDefault() {
				return Boolean.FALSE;
			}

			@Override
			public Boolean visitAll() {
				return existsEntityTypeWithShowArchiveSearchFilter();
			}

			@Override
			public Boolean visitEntity(final EntityType entityType) {
				// A single entity type is decided by its own config alone, whatever other types
				// allow.
				ClientEntityConfig entityConfig = HostPropertiesMediator.getClientEntityConfig(entityType);
				return entityConfig.isShowArchiveSearchFilter();
			}

			@Override
			public Boolean visitMicroblogs() {
				return existsEntityTypeWithShowArchiveSearchFilter();
			}

			@Nonnull
			private Boolean existsEntityTypeWithShowArchiveSearchFilter() {
				// Returns TRUE at the first active entity type that enables the filter; with no
				// active types, or none enabling it, the result is FALSE.
				for (EntityType entityType : HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes()) {
					if(HostPropertiesMediator.getClientEntityConfig(entityType).isShowArchiveSearchFilter()) {
						return Boolean.TRUE;
					}
				}
				return Boolean.FALSE;
			}

			@Override
			public Boolean visitDocuments() {
				return existsEntityTypeWithShowArchiveSearchFilter();
			}
		});

		return result;
	}

	@Override
	protected SubFilterSelector getSubFilterSelector() {
		// The selector excludes the archive subfilter itself.
		return SubFilterSelector.selectAll().skipArchiveSubFilter();
	}

	@Override
	public String getFilterHeader() {
		return SEARCH_CONSTANTS.archiveFilterHeader();
	}

	@Override
	protected SubFilter getSubfilterForFacet(final StaticSearchFacet searchFacet) {
		return SUBFILTER_BY_FACET.get(searchFacet);
	}
}
