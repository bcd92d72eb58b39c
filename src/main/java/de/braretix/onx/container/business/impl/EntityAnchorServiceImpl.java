/*
 * Extracts anchor names from component html and stores them per entity and component, so that a
 * hash can later be traced back to the component and tab holding it. indexComponents is the write
 * path: for each (component, entity) pair, getText loads the current html from the matching
 * service or DAO, findAnchors scans it, and the found set replaces what the EntityAnchorDAO holds.
 * getAnchors, getComponentsForHash and getTabForHash only read those stored rows after an
 * ENTITY_READ_DETAILS check. The answers therefore reflect the html as it was at the last indexing
 * run, not the live html.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityAnchorService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.integration.persistence.EntityAnchorDAO;
import de.braretix.onx.container.integration.persistence.EntityAnchorDAO.EntityAnchorRow;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.raweditor.integration.persistence.RawEditorDAO;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Finds the anchors in the html of the components (the values of the id attributes and of the name
 * attributes of links) and stores them per entity and component in the {@link EntityAnchorDAO}.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityAnchorServiceImpl implements EntityAnchorService {

    private static final Logger LOG = LoggerFactory.getLogger(EntityAnchorServiceImpl.class);

    /**
     * Matches an opening tag that has at least one attribute, up to but not including its closing
     * '>': "<a name=\"top\" href=\"#x\">" yields "<a name=\"top\" href=\"#x\"". Closing tags
     * ("</a>") and bare tags ("<p>") never match, because a letter must follow '<' and whitespace
     * must follow the tag name.
     */
    private static final Pattern TAG = Pattern.compile("<[a-zA-Z][a-zA-Z0-9]*\\s[^>]*");

    /**
     * Run only on one matched tag, with group 1 as the quoted value. The leading \s stops
     * "data-id" or "myname" from counting. CASE_INSENSITIVE accepts "ID=" as well as "id=". Both
     * quote kinds are allowed, and the value must not be empty or contain a quote.
     */
    private static final Pattern ANCHOR = Pattern.compile("\\s(?:id|name)\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    @Autowired
    private EntityAnchorDAO _entityAnchorDAO;

    @Autowired
    private EntityService _entityService;

    @Autowired
    private WikiEditorService _wikiEditorService;

    @Autowired
    private MultiWikiService _multiWikiService;

    @Autowired
    private RawEditorDAO _rawEditorDAO;

    /**
     * The anchors in the html.
     */
    @Nonnull
    static ImmutableSet<String> findAnchors(@Nullable final String html) {
        // Null and empty html both give an empty set, so a missing component indexes as "no
        // anchors" instead of failing.
        if (html == null || html.isEmpty()) {
            return ImmutableSet.of();
        }
        // The builder drops duplicates and keeps first-seen order, so an id repeated in the html
        // is stored once.
        final ImmutableSet.Builder<String> result = ImmutableSet.builder();
        final Matcher tags = TAG.matcher(html);
        while (tags.find()) {
            // The second pattern runs on each tag separately, so text between tags, such as
            // "id=\"x\"" in a paragraph, is never taken as an anchor.
            final Matcher matcher = ANCHOR.matcher(tags.group());
            while (matcher.find()) {
                // The value is trimmed, so id=" intro " gives "intro", and a value made only of
                // spaces becomes empty and is skipped below.
                final String anchor = matcher.group(1).trim();
                if (!anchor.isEmpty()) {
                    result.add(anchor);
                }
            }
        }
        return result.build();
    }

    @Override
    public void indexComponents(final ImmutableSetMultimap<EntityAnchorComponent, EntityId> entitiesPerComponent) {
        // Each pair is fetched and stored on its own. An entity listed under several components is
        // indexed once per component.
        for (final Map.Entry<EntityAnchorComponent, EntityId> entry : entitiesPerComponent.entries()) {
            try {
                // When getText returns null, findAnchors yields an empty set, so the DAO receives
                // an empty replacement for that entity and component.
                _entityAnchorDAO.replaceAnchors(entry.getValue(), entry.getKey(),
                        findAnchors(getText(entry.getValue(), entry.getKey())));
            } catch (final RuntimeException e) {
                // one broken component must not stop the indexing of the others
                LOG.warn("could not index the anchors of " + entry.getKey() + " of " + entry.getValue(), e);
            }
        }
    }

    /**
     * The current html of the component of the entity; null when the entity has no such component.
     */
    @Nullable
    private String getText(final EntityId entityId, final EntityAnchorComponent component) {
        // Each component kind has its own source. DESCRIPTION and the wiki editor return null when
        // nothing exists, and any kind not listed falls to the default null.
        switch (component) {
            case DESCRIPTION: {
                final DBEntity entity = _entityService.getById(entityId);
                return entity != null ? entity.getDescription() : null;
            }
            case WIKI_EDITOR: {
                // Two lookups: first the wiki editor of the entity, then that editor's current
                // version. A missing editor or version gives null.
                final DBWikiEditor editor = _wikiEditorService.getDBWikiEditorByParentIds(ImmutableSet.of(entityId)).get(entityId);
                final DBWikiVersion version = editor != null ? _wikiEditorService.getCurrentDBWikiVersion(editor.getId()) : null;
                return version != null ? version.getText() : null;
            }
            case MULTI_WIKI: {
                // Concatenates the text of all current published sections, each followed by '\n',
                // so a tag never spans two sections. Sections with null text are skipped. With no
                // sections the result is the empty string rather than null.
                final StringBuilder text = new StringBuilder();
                for (final MultiWikiVersionSection section : _multiWikiService.getCurrentPublishedSections(ImmutableSet.of(entityId))
                        .get(entityId)) {
                    if (section.getText() != null) {
                        text.append(section.getText()).append('\n');
                    }
                }
                return text.toString();
            }
            // The four raw editor kinds map one to one onto the StaticComponentType of the same
            // name, which selects which raw editor of the entity is read.
            case RAW_EDITOR1:
                return getRawEditorText(entityId, StaticComponentType.RAW_EDITOR1);
            case RAW_EDITOR2:
                return getRawEditorText(entityId, StaticComponentType.RAW_EDITOR2);
            case RAW_EDITOR3:
                return getRawEditorText(entityId, StaticComponentType.RAW_EDITOR3);
            case RAW_EDITOR4:
                return getRawEditorText(entityId, StaticComponentType.RAW_EDITOR4);
            default:
                return null;
        }
    }

    @Nullable
    private String getRawEditorText(final EntityId entityId, final StaticComponentType editorType) {
        // The editor id is looked up first; without an editor there is no version to load.
        final RawEditorId editorId = _rawEditorDAO.getRawEditorIdsByParentIds(ImmutableSet.of(entityId), editorType).get(entityId);
        if (editorId == null) {
            return null;
        }
        // Loads the current version of that one editor. A missing version gives null, which
        // indexes as no anchors.
        final DBRawEditorVersion version = _rawEditorDAO.getCurrentVersionsByIds(ImmutableSet.of(editorId)).get(editorId);
        return version != null ? version.getText() : null;
    }

    @Override
    public ImmutableSetMultimap<EntityId, String> getAnchors(final ImmutableSet<EntityId> entityIds,
            final AuthorizationCheckContext authorizationContext) {
        // Ids the caller may not read are dropped before the DAO is asked, so no anchors of an
        // unreadable entity are returned. Readable ids without stored rows are simply absent from
        // the result.
        final Set<EntityId> readable = authorizationContext.filterAllowedIds(entityIds, StaticEntityAction.ENTITY_READ_DETAILS);
        final ImmutableSetMultimap.Builder<EntityId, String> result = ImmutableSetMultimap.builder();
        // Only the rows are used, not their keys. An anchor found in two components of one entity
        // appears once, because the result is a set multimap.
        for (final EntityAnchorRow row : _entityAnchorDAO.getAnchors(ImmutableSet.copyOf(readable)).values()) {
            result.put(row.getEntityId(), row.getAnchor());
        }
        return result.build();
    }

    @Override
    public ImmutableSet<EntityAnchorComponent> getComponentsForHash(final EntityId entityId, final String hash,
            final AuthorizationCheckContext authorizationContext) {
        // A denied read gives the same empty result as a hash that matches nothing, so the caller
        // cannot tell the two apart.
        if (!authorizationContext.may(entityId, StaticEntityAction.ENTITY_READ_DETAILS)) {
            return ImmutableSet.of();
        }
        final ImmutableSet.Builder<EntityAnchorComponent> result = ImmutableSet.builder();
        for (final EntityAnchorRow row : _entityAnchorDAO.getAnchors(ImmutableSet.of(entityId)).get(entityId)) {
            // Exact, case-sensitive comparison against the stored anchor: hash "Top" does not
            // match anchor "top".
            if (hash.equals(row.getAnchor())) {
                result.add(row.getComponent());
            }
        }
        return result.build();
    }

    @Override
    public EntityTab getTabForHash(final EntityId entityId, final String hash, final AuthorizationCheckContext authorizationContext) {
        final ImmutableSet<EntityAnchorComponent> components = getComponentsForHash(entityId, hash, authorizationContext);
        // Null means the hash matches no component the caller may read.
        if (components.isEmpty()) {
            return null;
        }
        // the description is on the information tab, every other component on the dashboard
        return Iterables.all(components, c -> c == EntityAnchorComponent.DESCRIPTION)
                ? StaticEntityTab.INFORMATION
                : StaticEntityTab.DASHBOARD;
    }
}
