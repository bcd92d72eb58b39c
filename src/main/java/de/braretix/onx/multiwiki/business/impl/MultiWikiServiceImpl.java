/*
 * Keeps one multi wiki per entity and a chain of versions; each version stores all its sections
 * with a position, a headline, cleaned HTML text and the roles chosen to read it. Reads go through
 * getCurrentWikiVersionId, which picks the wiki version linked to the entity version the user
 * sees, and through getReadableIds, which asks the authorization context which sections may be
 * read. saveMultiWiki merges the user's edits with the sections he cannot see. It stores the
 * result as a new version, together with the matching entity version, inside one transaction, and
 * then posts events. Compare and HTML export render only readable sections, escaping headlines and
 * inserting texts as stored.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.html.HtmlEscapers;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.AntiSamyService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.ConcurrentUpdateException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.right.StaticRight;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.business.events.MultiWikiVersionCreatedEvent;
import de.braretix.onx.multiwiki.integration.persistence.MultiWikiDAO;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionChangedEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionEditModel.MultiWikiSectionEditModelVisitor;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionUnchangedEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.util.server.HtmlDiffUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.xml.transform.TransformerConfigurationException;

import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * Implementation of {@link MultiWikiService} over the {@link MultiWikiDAO}. Every entity with the
 * multi wiki module has one multi wiki; each save stores a new version with all its sections. Which
 * version a user sees follows the entity version he sees; which sections he sees, the roles
 * selected for each section (see {@link StaticRight#MULTI_WIKI_VERSION_SECTION_READ}).
 */
@Service("multiWikiService")
@ParametersAreNonnullByDefault
public class MultiWikiServiceImpl implements MultiWikiService {

    private static final Logger LOG = LoggerFactory.getLogger(MultiWikiServiceImpl.class);

    /** The actions on multi wikis reported to the clients. */
    private static final ImmutableSet<StaticAction> WIKI_ACTIONS = ImmutableSet.of(StaticAction.MULTI_WIKI_READ,
            StaticAction.MULTI_WIKI_SAVE, StaticAction.MULTI_WIKI_VIEW_AS_ROLE);

    /** Reading a section as the user, including the check of the entity. */
    private static final ImmutableSet<StaticAction> SECTION_READ = ImmutableSet.of(StaticAction.MULTI_WIKI_READ);

    /** Reading a section as a role, by the roles selected for the section only. */
    private static final ImmutableSet<StaticAction> SECTION_READ_AS_ROLE = ImmutableSet
            .of(StaticAction.MULTI_WIKI_READ_WITHOUT_ENTITY_CHECK);

    @Autowired
    private MultiWikiDAO _multiWikiDAO;

    @Autowired
    private EntityService _entityService;

    /**
     * Injected as a lazy proxy; it is resolved when it is first called.
     */
    @Autowired
    @Lazy
    private EntityVersionService _entityVersionService;

    @Autowired
    private EntityConfigService _entityConfigService;

    @Autowired
    private PersonRoleService _personRoleService;

    @Autowired
    private AntiSamyService _antiSamyService;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Autowired
    private JCEventBus _eventBus;

    /**
     * Source of the creation time of every inserted version.
     */
    @Autowired
    private Clock _clock;

    /**
     * Ensures each given entity has a multi wiki, inserting one for each entity that has none;
     * calling it again for the same entities inserts nothing.
     */
    @Override
    public void create(final ComponentType componentType, final Iterable<DBEntity> entities,
            final ServerEventCollector eventCollector) {
        // Collapsing to a set keeps an entity that is listed twice from getting two wikis in this
        // call.
        final ImmutableSet<EntityId> entityIds = FluentIterable.from(entities).transform(DBEntity::getId).toSet();
        // One batch lookup covers all entities, followed by one insert per missing wiki.
        final ImmutableMap<EntityId, MultiWiki> existing = _multiWikiDAO.getMultiWikisByParentIds(entityIds);
        for (final EntityId entityId : entityIds) {
            if (!existing.containsKey(entityId)) {
                _multiWikiDAO.insertMultiWiki(entityId);
            }
        }
    }

    /**
     * Builds the client model of the entity's module in the user's own view, with no view-as role.
     */
    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity,
            final ComponentType componentType) {
        final EntityId entityId = entity.getId();
        MultiWiki wiki = _multiWikiDAO.getMultiWikisByParentIds(ImmutableSet.of(entityId)).get(entityId);
        if (wiki == null) {
            // entities that got the module later have no multi wiki yet
            wiki = new MultiWiki(_multiWikiDAO.insertMultiWiki(entityId), entityId);
        }
        return toClientModel(wiki, entity.getEntity(), null, authorizationContext);
    }

    /**
     * Unlike getCurrentWikiVersionId this throws instead of returning null, and the exception
     * names the entity id rather than a wiki id.
     */
    @Override
    public MultiWikiId getWikiIdByParentId(final EntityId entityId) throws InvalidIDException {
        final MultiWiki wiki = _multiWikiDAO.getMultiWikisByParentIds(ImmutableSet.of(entityId)).get(entityId);
        if (wiki == null) {
            throw new InvalidIDException(entityId);
        }
        return wiki.getId();
    }

    @Override
    public MultiWikiVersionId getCurrentWikiVersionId(final MultiWikiId wikiId,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        final MultiWiki wiki = _multiWikiDAO.getMultiWikisByIds(ImmutableSet.of(wikiId)).get(wikiId);
        // Returns null both for an unknown wiki and for a wiki without any version, so callers
        // cannot tell the two apart.
        return wiki != null ? getCurrentWikiVersionId(wiki, authorizationContext) : null;
    }

    /**
     * The version of the entity version the user sees; for an entity without versions the newest one.
     */
    @CheckForNull
    private MultiWikiVersionId getCurrentWikiVersionId(final MultiWiki wiki, final AuthorizationCheckContext authorizationContext) {
        // An entity version seen by the user decides which wiki version applies. Only when there
        // is no such entity version does the newest stored wiki version count.
        final EntityVersion entityVersion = _entityVersionService.getCurrentEntityVersionForUser(wiki.getParentId(),
                authorizationContext);
        if (entityVersion != null) {
            // This can still be null when no wiki version is linked to that entity version; the
            // newest version is then not used as a fallback.
            return _entityVersionService.getMultiWikiVersionsForEntityVersions(ImmutableSet.of(entityVersion.getId()))
                    .get(entityVersion.getId());
        }
        return _multiWikiDAO.getNewestVersionIds(ImmutableSet.of(wiki.getId())).get(wiki.getId());
    }

    /**
     * Both the wiki and its parent entity must exist, else InvalidIDException is thrown.
     */
    @Override
    public MultiWikiClientModel getCurrentWiki(final MultiWikiId wikiId, @Nullable final String viewAsRole,
            final AuthorizationContext authorizationContext) throws InvalidIDException {
        final MultiWiki wiki = getWiki(wikiId);
        return toClientModel(wiki, getEntity(wiki), viewAsRole, authorizationContext);
    }

    /**
     * The order of steps matters. First the permission, then the concurrency check, then every
     * edit is validated against the base version, then hidden sections are merged back in, and
     * only after that is anything written.
     */
    @Override
    public MultiWikiVersionId saveMultiWiki(final MultiWikiId wikiId, @Nullable final MultiWikiVersionId currentVersionId,
            final ImmutableList<MultiWikiSectionEditModel> sections, final AuthorizationContext authorizationContext)
            throws InvalidIDException {
        final MultiWiki wiki = getWiki(wikiId);
        // Checked on the wiki before the base version is resolved or any section is read.
        authorizationContext.check(wiki, StaticAction.MULTI_WIKI_SAVE);
        // the changes must be based on the version the user sees now
        final MultiWikiVersionId userVersionId = getCurrentWikiVersionId(wiki, authorizationContext);
        // Both null is accepted, e.g. the first save of a wiki without versions. A client sending
        // null while the user sees V1, or sending V1 while the user sees V2, gets a
        // ConcurrentUpdateException.
        if (currentVersionId == null ? userVersionId != null : !currentVersionId.equals(userVersionId)) {
            throw new ConcurrentUpdateException();
        }
        // The sections of the base version, or none for the first save.
        final ImmutableList<MultiWikiVersionSection> current = currentVersionId != null
                ? _multiWikiDAO.getVersionSectionsByVersionIds(ImmutableSet.of(currentVersionId)).get(currentVersionId)
                : ImmutableList.<MultiWikiVersionSection> of();
        // Keyed by the section id, which a section keeps across versions, unlike the per-version
        // id used for permissions.
        final Map<MultiWikiSectionId, MultiWikiVersionSection> currentBySectionId = new HashMap<>();
        for (final MultiWikiVersionSection section : current) {
            currentBySectionId.put(section.getSectionId(), section);
        }
        // Readability is decided on the stored base sections, so roles sent along with an edit do
        // not affect this check.
        final ImmutableSet<MultiWikiVersionSectionId> readable = getReadableIds(current, authorizationContext, SECTION_READ);

        final List<SectionData> newSections = new ArrayList<>();
        for (final MultiWikiSectionEditModel editModel : sections) {
            final MultiWikiSectionId sectionId = editModel.getId();
            final MultiWikiVersionSection currentSection = sectionId != null ? currentBySectionId.get(sectionId) : null;
            // An edit with an id must name a section of the base version; an edit without an id is
            // a new section.
            if (sectionId != null && currentSection == null) {
                throw new InvalidIDException(sectionId);
            }
            // Sending back a section the user cannot read is refused, whether it is changed or
            // unchanged.
            if (currentSection != null && !readable.contains(currentSection.getId())) {
                throw new PermissionDeniedException("Section " + sectionId + " may not be read");
            }
            // Each edit becomes a SectionData in the order the client sent them, and that order
            // becomes the new positions.
            newSections.add(editModel.accept(new MultiWikiSectionEditModelVisitor<SectionData>() {
                @Override
                public SectionData visit(final MultiWikiSectionChangedEditModel changed) {
                    // Changed sections take the sent headline and roles as given; only the text is
                    // passed through cleanHtml.
                    return new SectionData(sectionId, changed.getHeadline(), cleanHtml(changed.getText()),
                            changed.getSelectedRolesAllowedToRead());
                }

                @Override
                public SectionData visit(final MultiWikiSectionUnchangedEditModel unchanged) {
                    // Unchanged sections copy the headline, text and roles of the stored section,
                    // so the client need not send them again.
                    return new SectionData(currentSection);
                }
            }));
        }
        // the sections the user cannot read stay where they were
        for (final MultiWikiVersionSection section : current) {
            if (!readable.contains(section.getId())) {
                // The old position is clamped to the list built so far. With [A, B, C], a hidden
                // section from position 1 gives [A, H, B, C], and one from position 7 is appended
                // at the end. Each insertion shifts everything after it.
                newSections.add(Math.min(section.getPosition(), newSections.size()), new SectionData(section));
            }
        }

        final EntityId entityId = wiki.getParentId();
        final List<ServerEvent> events = new ArrayList<>();
        // The new version, its sections and the entity version bookkeeping are written in one
        // transaction. Events raised by the entity version service are only collected into the
        // list here.
        final MultiWikiVersionId newVersionId = _transactionHelper.doInTransaction(status -> {
            final MultiWikiVersionId versionId = insertVersion(wiki.getId(), newSections, authorizationContext);
            // With a base version, a new draft entity version is made for the new wiki version;
            // without one, the entity version components are created for it.
            if (currentVersionId != null) {
                _entityVersionService.createNewDraftVersionForMultiWikiVersion(entityId, currentVersionId, versionId,
                        authorizationContext, events::add);
            } else {
                _entityVersionService.createEntityVersionComponents(versionId, entityId, events::add);
            }
            return versionId;
        });
        // All collected events are posted together once the transaction call has returned, with
        // the creation event last.
        events.add(new MultiWikiVersionCreatedEvent(entityId, newVersionId));
        _eventBus.post(events);
        return newVersionId;
    }

    /**
     * Copies every section of the old version into a new version, keeping its section id,
     * headline, text and roles. Positions are renumbered from 0 in stored order, and the creation
     * event is posted afterwards.
     */
    @Override
    public MultiWikiVersionId restoreVersion(final MultiWikiId wikiId, @Nullable final MultiWikiVersionId currentVersionId,
            final MultiWikiVersionId versionToRestore, final AuthorizationCheckContextWithUserId authorizationContext) {
        final MultiWikiVersion version = _multiWikiDAO.getVersionsByIds(ImmutableSet.of(versionToRestore)).get(versionToRestore);
        final MultiWiki wiki = _multiWikiDAO.getMultiWikisByIds(ImmutableSet.of(wikiId)).get(wikiId);
        // A missing version, a missing wiki or a version that belongs to another wiki gives a
        // warning and null instead of an exception.
        if (version == null || wiki == null || !wikiId.equals(version.getParentId())) {
            LOG.warn("Version {} of multi wiki {} not found, nothing restored", versionToRestore, wikiId);
            return null;
        }
        final List<SectionData> sections = new ArrayList<>();
        for (final MultiWikiVersionSection section : _multiWikiDAO
                .getVersionSectionsByVersionIds(ImmutableSet.of(versionToRestore)).get(versionToRestore)) {
            sections.add(new SectionData(section));
        }
        final MultiWikiVersionId newVersionId = insertVersion(wikiId, sections, authorizationContext);
        _eventBus.post(new MultiWikiVersionCreatedEvent(wiki.getParentId(), newVersionId));
        return newVersionId;
    }

    /**
     * For each entity, returns the sections of the wiki version linked to its highest published
     * entity version by ENTITY_VERSION_ID_ORDERING. Entities with no wiki, no published version or
     * no linked wiki version are left out.
     */
    @Override
    public ImmutableListMultimap<EntityId, MultiWikiVersionSection> getCurrentPublishedSections(final Set<EntityId> entityIds) {
        final ImmutableMap<EntityId, MultiWiki> wikis = _multiWikiDAO.getMultiWikisByParentIds(entityIds);
        // No wikis means no further lookups are made.
        if (wikis.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        final ImmutableMultimap<EntityId, EntityVersion> newestVersions = _entityVersionService
                .getNewestVersionByStatus(wikis.keySet());
        // The LinkedHashMap keeps the entities in the order of the wiki map, which is also the
        // order of the result.
        final Map<EntityId, EntityVersionId> published = new LinkedHashMap<>();
        for (final EntityId entityId : wikis.keySet()) {
            final ImmutableList<EntityVersion> publishedVersions = FluentIterable.from(newestVersions.get(entityId))
                    .filter(v -> EntityStatus.IS_PUBLISHED.apply(v.getStatus())).toList();
            if (!publishedVersions.isEmpty()) {
                published.put(entityId, EntityVersion.ENTITY_VERSION_ID_ORDERING.max(publishedVersions).getId());
            }
        }
        // Two batch lookups instead of one per entity: first entity versions to wiki versions,
        // then wiki versions to their sections.
        final ImmutableMap<EntityVersionId, MultiWikiVersionId> wikiVersions = _entityVersionService
                .getMultiWikiVersionsForEntityVersions(ImmutableSet.copyOf(published.values()));
        final ImmutableListMultimap<MultiWikiVersionId, MultiWikiVersionSection> sections = _multiWikiDAO
                .getVersionSectionsByVersionIds(ImmutableSet.copyOf(wikiVersions.values()));
        final ImmutableListMultimap.Builder<EntityId, MultiWikiVersionSection> result = ImmutableListMultimap.builder();
        for (final Map.Entry<EntityId, EntityVersionId> e : published.entrySet()) {
            final MultiWikiVersionId wikiVersionId = wikiVersions.get(e.getValue());
            if (wikiVersionId != null) {
                result.putAll(e.getKey(), sections.get(wikiVersionId));
            }
        }
        return result.build();
    }

    @Override
    public ImmutableMap<MultiWikiVersionSectionId, Path> getPathsForWikiSectionRead(
            final Map<MultiWikiVersionSectionId, MultiWikiVersionSection> sections) {
        // Walks each section up to its version, its wiki and its entity, with one batch lookup per
        // level, and gives it the section read path of the entity's type. A section whose chain
        // breaks at any level gets no entry.
        final ImmutableMap<MultiWikiVersionId, MultiWikiVersion> versions = _multiWikiDAO.getVersionsByIds(FluentIterable
                .from(sections.values()).transform(MultiWikiVersionSection::getParentId).toSet());
        final ImmutableMap<MultiWikiId, MultiWiki> wikis = _multiWikiDAO.getMultiWikisByIds(FluentIterable
                .from(versions.values()).transform(MultiWikiVersion::getParentId).toSet());
        final Map<EntityId, DBEntity> entities = _entityService.getByIds(FluentIterable.from(wikis.values())
                .transform(MultiWiki::getParentId).toSet());
        // Builds one path per entity type: 10 sections of entities of 2 types build only 2 paths.
        final Map<EntityType, Path> pathsByType = new HashMap<>();
        final ImmutableMap.Builder<MultiWikiVersionSectionId, Path> result = ImmutableMap.builder();
        for (final Map.Entry<MultiWikiVersionSectionId, MultiWikiVersionSection> e : sections.entrySet()) {
            final MultiWikiVersion version = versions.get(e.getValue().getParentId());
            final MultiWiki wiki = version != null ? wikis.get(version.getParentId()) : null;
            final DBEntity entity = wiki != null ? entities.get(wiki.getParentId()) : null;
            if (entity != null) {
                result.put(e.getKey(), pathsByType.computeIfAbsent(entity.getType(), MultiWikiServiceImpl::sectionReadPath));
            }
        }
        return result.build();
    }

    @Override
    public boolean isFirstMultiWikiSectionVisible(final EntityId entityId,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        // Returns false for no wiki, no current version, or a version without sections; otherwise
        // it returns whether the user may read the section at the head of the stored list.
        final MultiWiki wiki = _multiWikiDAO.getMultiWikisByParentIds(ImmutableSet.of(entityId)).get(entityId);
        if (wiki == null) {
            return false;
        }
        final MultiWikiVersionId versionId = getCurrentWikiVersionId(wiki, authorizationContext);
        if (versionId == null) {
            return false;
        }
        final MultiWikiVersionSection first = Iterables.getFirst(
                _multiWikiDAO.getVersionSectionsByVersionIds(ImmutableSet.of(versionId)).get(versionId), null);
        return first != null && authorizationContext.may(first, StaticAction.MULTI_WIKI_READ);
    }

    @Override
    public String getCompareData(final AuthorizationContext authorizationContext, @Nullable final MultiWikiVersionId firstVersionId,
            @Nullable final MultiWikiVersionId secondVersionId) {
        // Diffs the sections that each version shows to the user, matched by section id. Kept
        // sections diff old against new, added ones diff from empty, and removed ones diff to
        // empty. Headlines are escaped before diffing, while texts go in as stored.
        final ImmutableList<MultiWikiVersionSection> oldSections = getReadableSections(firstVersionId, authorizationContext);
        final ImmutableList<MultiWikiVersionSection> newSections = getReadableSections(secondVersionId, authorizationContext);
        final ImmutableSet<MultiWikiSectionId> newSectionIds = FluentIterable.from(newSections)
                .transform(MultiWikiVersionSection::getSectionId).toSet();
        // removed sections are shown before the next section that is still there
        final Map<MultiWikiSectionId, MultiWikiVersionSection> oldBySectionId = new HashMap<>();
        final Map<MultiWikiSectionId, List<MultiWikiVersionSection>> removedBefore = new HashMap<>();
        // Example: old [A, B, C, D] and new [A, C, E]. A gets an empty removed list, B is
        // collected and attached before C, and D is left in removed. The output is A, removed B,
        // C, added E, then removed D at the end.
        List<MultiWikiVersionSection> removed = new ArrayList<>();
        for (final MultiWikiVersionSection section : oldSections) {
            oldBySectionId.put(section.getSectionId(), section);
            if (newSectionIds.contains(section.getSectionId())) {
                removedBefore.put(section.getSectionId(), removed);
                removed = new ArrayList<>();
            } else {
                removed.add(section);
            }
        }
        final StringBuilder html = new StringBuilder();
        for (final MultiWikiVersionSection section : newSections) {
            final List<MultiWikiVersionSection> removedHere = removedBefore.get(section.getSectionId());
            if (removedHere != null) {
                for (final MultiWikiVersionSection r : removedHere) {
                    appendSection(html, diff(escape(r.getHeadline()), ""), diff(r.getText(), ""));
                }
            }
            final MultiWikiVersionSection old = oldBySectionId.get(section.getSectionId());
            if (old != null) {
                appendSection(html, diff(escape(old.getHeadline()), escape(section.getHeadline())),
                        diff(old.getText(), section.getText()));
            } else {
                appendSection(html, diff("", escape(section.getHeadline())), diff("", section.getText()));
            }
        }
        // Sections removed after the last kept section end up at the end.
        for (final MultiWikiVersionSection r : removed) {
            appendSection(html, diff(escape(r.getHeadline()), ""), diff(r.getText(), ""));
        }
        return html.toString();
    }

    @Override
    public String getMultiWikiVersionAsHtml(final AuthorizationContext authorizationContext, final MultiWikiVersionId versionId) {
        // Renders the readable sections of the version in stored order, with the headline escaped
        // and the text as stored, or empty when it is null.
        final StringBuilder html = new StringBuilder();
        for (final MultiWikiVersionSection section : getReadableSections(versionId, authorizationContext)) {
            appendSection(html, escape(section.getHeadline()), Strings.nullToEmpty(section.getText()));
        }
        return html.toString();
    }

    @Nonnull
    private MultiWiki getWiki(final MultiWikiId wikiId) throws InvalidIDException {
        final MultiWiki wiki = _multiWikiDAO.getMultiWikisByIds(ImmutableSet.of(wikiId)).get(wikiId);
        if (wiki == null) {
            throw new InvalidIDException(wikiId);
        }
        return wiki;
    }

    @Nonnull
    private DBEntity getEntity(final MultiWiki wiki) throws InvalidIDException {
        // Fails with the entity id when the wiki's parent entity is not found.
        final DBEntity entity = _entityService.getById(wiki.getParentId());
        if (entity == null) {
            throw new InvalidIDException(wiki.getParentId());
        }
        return entity;
    }

    @Nonnull
    private MultiWikiClientModel toClientModel(final MultiWiki wiki, final DBEntity entity, @Nullable final String viewAsRole,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        // Holds only those of WIKI_ACTIONS the user may perform; it also decides whether view-as
        // is offered.
        final ImmutableSet<Action> permissions = ImmutableSet.<Action> copyOf(authorizationContext.may(wiki, WIKI_ACTIONS));
        // Builds what the client shows: the permitted actions, the readable sections of the
        // current version, limits from the entity type's configuration, and the roles offered for
        // section read and for view-as.
        final MultiWikiVersionId versionId = getCurrentWikiVersionId(wiki, authorizationContext);
        final ImmutableList<MultiWikiVersionSection> sections = versionId != null
                ? _multiWikiDAO.getVersionSectionsByVersionIds(ImmutableSet.of(versionId)).get(versionId)
                : ImmutableList.<MultiWikiVersionSection> of();
        final EntityType entityType = entity.getType();
        // The configured section-read privacy options of the entity type give the selectable roles
        // and, filtered by IS_DEFAULT, the default ones.
        final ConfOptionsFor options = _entityConfigService.getEntityPrivacyOptions(entityType,
                StaticRight.MULTI_WIKI_VERSION_SECTION_READ);
        final ImmutableList<AuthorityModel> rolesForSectionRead = FluentIterable.from(options.getOptions().values())
                .transform(ConfOption.GET_AUTHORITY_MODEL).toList();
        final boolean mayViewAsRole = permissions.contains(StaticAction.MULTI_WIKI_VIEW_AS_ROLE);
        // A requested role is used only when the user may view as a role and the name is a known
        // role. Otherwise the view falls back to the user's own, and setViewedAsRole receives
        // null, so the client can tell.
        final Role role = viewAsRole != null && mayViewAsRole ? _personRoleService.getAllPersonAndStaticRoles().get(viewAsRole)
                : null;

        // When viewing as a role, readability is checked with a context for that role alone;
        // otherwise it is checked as the user himself.
        final ImmutableSet<MultiWikiVersionSectionId> readable = role != null
                ? getReadableIds(sections, authorizationContext.getContextForRoles(ImmutableSet.of(role)), SECTION_READ_AS_ROLE)
                : getReadableIds(sections, authorizationContext, SECTION_READ);
        final ImmutableList.Builder<MultiWikiSectionClientModel> clientSections = ImmutableList.builder();
        for (final MultiWikiVersionSection section : sections) {
            // Stored order is kept; unreadable sections are dropped.
            if (readable.contains(section.getId())) {
                clientSections.add(new MultiWikiSectionClientModel(section.getSectionId(), section.getHeadline(),
                        section.getText(), section.getSelectedRolesAllowedToRead(), versionId));
            }
        }

        final MultiWikiClientModel result = new MultiWikiClientModel();
        result.setId(wiki.getId());
        result.setParentId(wiki.getParentId());
        result.setVersionId(versionId);
        result.setSections(clientSections.build());
        result.setPermissions(permissions);
        result.setMaxSections(_entityConfigService.multiWikiMaxSections(entityType));
        result.setTocType(_entityConfigService.multiWikiToc(entityType));
        result.setRolesForSectionRead(rolesForSectionRead);
        result.setDefaultRolesForSectionRead(options.getOptionNamesFiltered(ConfOption.IS_DEFAULT).asList());
        // The view-as choice lists only the visible section-read roles, and it is empty when the
        // user may not view as a role.
        result.setRolesForViewAs(mayViewAsRole ? FluentIterable.from(rolesForSectionRead).filter(AuthorityModel.IS_VISIBLE)
                .toList() : ImmutableList.<AuthorityModel> of());
        result.setViewedAsRole(role != null ? viewAsRole : null);
        return result;
    }

    /**
     * @return the sections of the version the user may read, none for no version
     */
    @Nonnull
    private ImmutableList<MultiWikiVersionSection> getReadableSections(@Nullable final MultiWikiVersionId versionId,
            final AuthorizationCheckContext authorizationContext) {
        // No version means no sections, without asking the DAO.
        if (versionId == null) {
            return ImmutableList.of();
        }
        final ImmutableList<MultiWikiVersionSection> sections = _multiWikiDAO
                .getVersionSectionsByVersionIds(ImmutableSet.of(versionId)).get(versionId);
        final ImmutableSet<MultiWikiVersionSectionId> readable = getReadableIds(sections, authorizationContext, SECTION_READ);
        return FluentIterable.from(sections).filter(s -> readable.contains(s.getId())).toList();
    }

    @Nonnull
    private static ImmutableSet<MultiWikiVersionSectionId> getReadableIds(final ImmutableCollection<MultiWikiVersionSection> sections,
            final AuthorizationCheckContext authorizationContext, final ImmutableSet<StaticAction> actions) {
        // Empty input returns at once, without an authorization call.
        if (sections.isEmpty()) {
            return ImmutableSet.of();
        }
        // A section counts as readable when the context allows at least one of the actions on it.
        // The result of may is keyed by optional ids, and absent keys are skipped.
        final ImmutableSetMultimap<Optional<MultiWikiVersionSectionId>, StaticAction> allowed = authorizationContext
                .may(sections, actions);
        final ImmutableSet.Builder<MultiWikiVersionSectionId> result = ImmutableSet.builder();
        for (final Optional<MultiWikiVersionSectionId> id : allowed.keySet()) {
            if (id.isPresent()) {
                result.add(id.get());
            }
        }
        return result.build();
    }

    @Nonnull
    private MultiWikiVersionId insertVersion(final MultiWikiId wikiId, final List<SectionData> sections,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        // Stores a version row with the user and the current time, then each section at positions
        // 0, 1, 2 and so on in list order. A section without an id first gets a new section id:
        // for [A, new, B] the middle one receives a fresh id and position 1.
        final MultiWikiVersionId versionId = _multiWikiDAO.insertVersion(wikiId, authorizationContext.getUserId(),
                _clock.nowDate());
        int position = 0;
        for (final SectionData section : sections) {
            final MultiWikiSectionId sectionId = section._sectionId != null ? section._sectionId
                    : _multiWikiDAO.insertSectionId(wikiId);
            _multiWikiDAO.insertVersionSection(versionId, sectionId, position++, section._headline, section._text,
                    section._selectedRolesAllowedToRead);
        }
        return versionId;
    }

    @Nonnull
    private String cleanHtml(@Nullable final String html) {
        // Null or empty text becomes an empty string without a scan. Otherwise the clean HTML of
        // the AntiSamy scan is returned, and scan or policy errors are logged and rethrown as
        // ServiceException.
        if (Strings.isNullOrEmpty(html)) {
            return "";
        }
        try {
            return _antiSamyService.scan(html).getCleanHTML();
        } catch (final ScanException | PolicyException e) {
            LOG.error(e.getMessage(), e);
            throw new ServiceException(e);
        }
    }

    @Nonnull
    private static Path sectionReadPath(final EntityType entityType) {
        // The path is the entity type followed by the section read right;
        // getPathsForWikiSectionRead builds it once per type.
        return Path.builder().add(entityType).add(StaticRight.MULTI_WIKI_VERSION_SECTION_READ).build();
    }

    @Nonnull
    private static String escape(@Nullable final String text) {
        // Null becomes empty before escaping, e.g. <b> becomes &lt;b&gt;.
        return HtmlEscapers.htmlEscaper().escape(Strings.nullToEmpty(text));
    }

    @Nonnull
    private static String diff(@Nullable final String oldHtml, @Nullable final String newHtml) {
        try {
            // The checked failures of the HTML diff are turned into IllegalStateException, so
            // callers need no throws clause.
            return HtmlDiffUtil.htmlDiff(oldHtml, newHtml);
        } catch (final TransformerConfigurationException | SAXException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void appendSection(final StringBuilder html, final String headline, final String text) {
        // Headline and text are appended unescaped, so callers must escape or clean them first.
        html.append("<div class=\"multiwiki-section\"><h2>").append(headline).append("</h2>").append(text).append("</div>");
    }

    /**
     * A section of a version to be stored; without a section id it is a new section.
     */
    private static final class SectionData {

        /**
         * Null for a section that is not stored yet; insertVersion then creates its id.
         */
        private final MultiWikiSectionId _sectionId;

        private final String _headline;

        private final String _text;

        private final ImmutableList<String> _selectedRolesAllowedToRead;

        SectionData(@Nullable final MultiWikiSectionId sectionId, final String headline, final String text,
                final ImmutableList<String> selectedRolesAllowedToRead) {
            _sectionId = sectionId;
            _headline = headline;
            _text = text;
            _selectedRolesAllowedToRead = selectedRolesAllowedToRead;
        }

        /**
         * Copies a stored section together with its section id, so it continues as the same
         * section in the new version.
         */
        SectionData(final MultiWikiVersionSection section) {
            this(section.getSectionId(), section.getHeadline(), section.getText(), section.getSelectedRolesAllowedToRead());
        }
    }
}
