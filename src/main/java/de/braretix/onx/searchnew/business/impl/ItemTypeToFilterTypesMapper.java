/*
 * Maps the type of an indexed item to the search filter types it belongs to, as a visitor over
 * item types. Most item types map to no filter type. Entities, profiles, workstream messages,
 * chats, drive documents and the three wiki levels map to their own filter types.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemTypeVisitor;
import de.braretix.onx.searchnew.business.EntityChildrenSearchService;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import javax.annotation.Nonnull;

/**
 * Each visit method returns a new or shared immutable set, so callers can keep or combine the
 * result without copying it.
 */
public final class ItemTypeToFilterTypesMapper
implements ItemTypeVisitor<ImmutableSet<? extends FilterType>> {

    /**
     * Supplies the filter types for entity items, which are not known statically.
     */
    private final EntityChildrenSearchService _entityChildrenService;

    public ItemTypeToFilterTypesMapper(
        @Nonnull EntityChildrenSearchService entityChildrenService) {
        _entityChildrenService = entityChildrenService;
    }

    @Override
    public ImmutableSet<? extends FilterType> visitEntity() {
        // Entities are the only case that asks a service; the result covers every entity filter
        // type, not just one, since this visitor receives no specific entity type.
        return _entityChildrenService.getAllEntityFilterTypes();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitNewsPost() {
        // News posts and news channels give no filter type here, even though the news filter types
        // exist elsewhere, so code that relies on this mapping will not place news items under
        // them.
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitNewsChannel() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitAlbum() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitAlbumImage() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitWikiEditor() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<FilterType> visitWikiVersion() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<FilterType> visitWikiBackup() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitComment() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitSurvey() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitProfile() {
        return ImmutableSet.of(StaticFilterType.PROFILES);
    }

    @Override
    public ImmutableSet<? extends FilterType> visitStartpage() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitWorkstreamMessage() {
        // Workstream messages are the only item type mapped to the workstream filter.
        return ImmutableSet.of(StaticFilterType.WORKSTREAMS);
    }

    @Override
    public ImmutableSet<? extends FilterType> visitRawEditor() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitMultiWiki() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitMultiWikiVersion() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitMultiWikiSegment() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitEntityVersion() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitLink() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitChat() {
        // Chat items map to the same CHATS filter that the conversations app enables.
        return ImmutableSet.of(StaticFilterType.CHATS);
    }

    @Override
    public ImmutableSet<? extends FilterType> visitPseudoEntity() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitDriveDocument() {
        // Only drive documents get DOCUMENTS; temporary documents and shares below map to nothing.
        return ImmutableSet.of(StaticFilterType.DOCUMENTS);
    }

    @Override
    public ImmutableSet<? extends FilterType> visitDriveTempDocument() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitDriveShare() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitFeed() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitTenant() {
        return ImmutableSet.of();
    }

    @Override
    public ImmutableSet<? extends FilterType> visitWiki() {
            // Each wiki level maps to its own filter type, so wikis, chapters and articles can be
            // filtered separately.
            return ImmutableSet.of(StaticFilterType.WIKI_WIKIS);
    }

    @Override
    public ImmutableSet<? extends FilterType> visitChapter() {
        return ImmutableSet.of(StaticFilterType.WIKI_CHAPTERS);
    }

    @Nonnull
    @Override
    public ImmutableSet<? extends FilterType> visitArticle() {
        return ImmutableSet.of(StaticFilterType.WIKI_ARTICLES);
    }
}
