/*
 * Serves the REST endpoints under the entity API path: reading an entity, its wiki, multi-wiki,
 * raw-editor and base-data content, listing entities through the search service, reading and
 * changing member status, and creating and deleting entities. Member status is derived rather than
 * stored. The member's roles are turned into event, member and administrative workflow statuses,
 * and the editor's allowed actions are narrowed to POSSIBLE_ENTITY_ACTIONS. A status change reads
 * the current status and asks it to transition to the requested one. It passes a
 * MemberStateTransitions callback whose methods call the workflow services. The status is then
 * read again and returned. Listing endpoints turn search results into teasers, drop those the
 * converter maps to null, and report the search's own total.
 */
package de.braretix.connect.api.entity.controller;

import static com.ellebex.toro.common.shared.server.util.DateUtil.normalizeDateWithoutTimezone;
import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters.NO_FACETS;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.connect.api.common.IdCustomEditors;
import de.braretix.connect.api.common.model.DurationFilter;
import de.braretix.connect.api.common.model.ListSection;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.connect.api.entity.converter.EntityActionConverter;
import de.braretix.connect.api.entity.converter.EntityDataConverterFactory;
import de.braretix.connect.api.entity.converter.EntityTeaserConverterFactory;
import de.braretix.connect.api.entity.converter.WorkflowStatusConverterFactory;
import de.braretix.connect.api.entity.model.AdministrativeWorkflowStatus;
import de.braretix.connect.api.entity.model.Entity;
import de.braretix.connect.api.entity.model.EntityAction;
import de.braretix.connect.api.entity.model.EntityCreateModel;
import de.braretix.connect.api.entity.model.EntityMember;
import de.braretix.connect.api.entity.model.EntityMemberStatus;
import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.connect.api.entity.model.EntityTeaser;
import de.braretix.connect.api.entity.model.EventWorkflowStatus;
import de.braretix.connect.api.entity.model.MemberWorkflowStatus;
import de.braretix.connect.api.entity.service.EntityOptionService;
import de.braretix.connect.api.module.model.DynamicEntityAttribute;
import de.braretix.connect.api.module.model.EntityBaseDataModel;
import de.braretix.connect.api.module.model.EntityPrivacySettings;
import de.braretix.connect.api.module.model.RawEditorModel;
import de.braretix.connect.api.module.model.WikiSectionModel;
import de.braretix.connect.api.search.util.SearchUtil;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.business.EntityEventWorkflowService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionClientModel;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("${api.root}/v1/entity")
@Tag(name = "Entity")
@ParametersAreNonnullByDefault
public class EntityController extends IdCustomEditors {
    private static final String ENTITY_ID_PATH_VARIABLE = "entityId";
    /**
     * Whitelist of actions that can appear in a member status:
     * getAllowedActionsByEntityAndPersonAndRoles intersects the service's allowed actions with
     * this set. An action the service permits but that is missing here never reaches
     * EntityActionConverter.
     */
    private static final ImmutableSet<Action> POSSIBLE_ENTITY_ACTIONS = ImmutableSet.of(
            StaticEntityAction.ENTITY_ACCEPT_INVITE,
            StaticEntityAction.ENTITY_JOIN,
            StaticEntityAction.ENTITY_JOIN_REQUEST,
            StaticEntityAction.ENTITY_LEAVE,
            StaticEntityAction.ENTITY_REMOVE_JOIN_REQUEST,
            StaticEntityAction.ENTITY_MODIFY,
            StaticItemAction.LIKE_SUBSCRIBE,
            StaticItemAction.UNLIKE_UNSUBSCRIBE,
            StaticEntityAction.EVENT_ATTEND,
            StaticEntityAction.EVENT_DONT_ATTEND,
            StaticEntityAction.EVENT_MAYBE_ATTEND
    );

    /**
     * Field-injected services; the inner MemberStateTransitions class also uses the two workflow
     * services through its enclosing controller instance.
     */
    @Autowired
    private EntityService _entityService;
    @Autowired
    private EntityDetailsService _entityDetailsService;
    @Autowired
    private EntityMemberService _entityMemberService;
    @Autowired
    private EntityMemberWorkflowService _entityMemberWorkflowService;
    @Autowired
    private EntityEventWorkflowService _entityEventWorkflowService;
    @Autowired
    private EntityConfigService _entityConfigService;
    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;
    @Autowired
    private UrlService _urlService;
    /**
     * Despite the field name, this factory produces EntityTeaser converters, used both for linked
     * entities and for search results.
     */
    @Autowired
    private EntityTeaserConverterFactory _entityConverterFactory;
    @Autowired
    private InternalLinkService _internalLinkService;
    @Autowired
    private EntityDataConverterFactory _entityDataConverterFactory;
    @Autowired
    private SearchService _searchService;
    @Autowired
    private EntityOptionService _entityOptionService;
    @Autowired
    private SearchUtil _searchUtil;

    /**
     * Builds the entity summary for the caller. Modules, tabs, icon and URLs come from the details
     * and the type configuration. The member status is computed with the caller as both the member
     * and the editor, so it describes the caller's own membership.
     */
    @RequestMapping(
            value = "/{entityId}",
            method = RequestMethod.GET
    )
    @ResponseBody
    @Nonnull
    @Operation(description = "Fetches a single entitiy by id.")
    public Entity getEntityById(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) final EntityId entityId,
            @AuthorizedContext final AuthorizationContext authContext
    ) {
        // Loading goes through the details service with the caller's context, so any access rule
        // for reading the entity is applied there.
        final EntityDetails entity = getEntity(entityId, authContext);
        // Module names are the keys of the component map, so their order follows that map's
        // iteration order.
        final ImmutableList<String> modules = entity.getComponents().keySet().stream()
                .map(Type.TO_NAME)
                .collect(toImmutableList());
        // The tab list depends only on the entity type's configuration, not on which components
        // this entity has.
        final ImmutableList<String> tabs = _entityConfigService.getEntityTabOrderForEntityType(entity.getType()).stream()
                .map(EntityTab.TO_NAME)
                .collect(toImmutableList());
        // Passing the caller's own user id as the member makes the allowed actions the ones the
        // caller can take on their own membership.
        EntityMemberStatus memberStatus = getEntityMemberStatus(entityId, authContext.getUserId(), authContext);
        // Start and end are normalised with the entity's time zone here; getBaseDataByEntityId
        // instead converts the raw values without it.
        Date startAt = normalizeDateWithoutTimezone(entity.getStartAt(), entity.getTimeZone());
        Date endAt = normalizeDateWithoutTimezone(entity.getEndAt(), entity.getTimeZone());
        final IconType icon = _entityConfigService.icon(entity.getType());
        // The app id is fixed to SOCIAL for every entity type.
        final CoreApp appForEntityType = CoreApp.SOCIAL;

        return new Entity(
                entity.getId(),
                entity.getType().getName(),
                entity.getName(),
                modules,
                tabs,
                _urlService.getEntityImageUrl(entity.getLogo()),
                _urlService.getEntityImageUrlPattern(entity.getLogo()),
                startAt,
                endAt,
                entity.getLocation(),
                memberStatus,
                entity.getMemberWorkflow(),
                icon.name(),
                _internalLinkService.getEntityUrl(entityId, InternalLinkService.LinkType.PATH),
                appForEntityType.getAppId());
    }

    /**
     * Deletion needs a context that carries the user id; SUCCESS is returned whenever the service
     * call returns without throwing.
     */
    @Nonnull
    @RequestMapping(
            value = "/{entityId}",
            method = RequestMethod.DELETE
    )
    @ResponseBody
    @Operation(description = "Delete a single entity")
    public ResponseStatus deleteEntity(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) EntityId entityId,
            @AuthorizedContext AuthorizationCheckContextWithUserId authContext
    ) {
        _entityService.deleteEntity(entityId, authContext);
        return ResponseStatus.SUCCESS;
    }


    /**
     * Returns the single wiki as one section, or null (not an empty list) when the entity has no
     * WIKI_EDITOR component or that component has no module data.
     */
    @RequestMapping(
            value = "{entityId}/wiki",
            method = RequestMethod.GET
    )
    @ResponseBody
    @CheckForNull
    @Operation(description = "Fetches the wiki of the entity.")
    public ImmutableList<WikiSectionModel> getWikiByEntityId(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) final EntityId entityId,
            @AuthorizedContext final AuthorizationContext authContext
    ) {
        final EntityDetails details = _entityDetailsService.getDetailsById(entityId, authContext);
        final ComponentModel model = details.getComponents().get(StaticComponentType.WIKI_EDITOR);
        // The cast assumes the WIKI_EDITOR component always holds a WikiEditor; any other module
        // data type would raise ClassCastException.
        final WikiEditor moduleData = model == null ? null : (WikiEditor) model.getModuleData();
        if (moduleData == null) {
            return null;
        }

        final String text = moduleData.getCurrentVersion().getText();
        // A single wiki has no headline, so an empty one is used to give the same section shape as
        // the multi-wiki response.
        final WikiSectionModel section = new WikiSectionModel("", text);
        return ImmutableList.of(section);
    }

    /**
     * Maps each multi-wiki section to a headline/text pair in the component's own order. The
     * result is null when the MULTI_WIKI component or its data is absent, and an empty list when
     * it exists with no sections.
     */
    @RequestMapping(
            value = "/{entityId}/multiWiki",
            method = RequestMethod.GET
    )
    @ResponseBody
    @CheckForNull
    @Operation(description = "Fetches the multi wiki of the entity.")
    public ImmutableList<WikiSectionModel> getMultiWikiByEntityId(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) final EntityId entityId,
            @AuthorizedContext final AuthorizationContext authContext
    ) {
        final EntityDetails details = _entityDetailsService.getDetailsById(entityId, authContext);
        final ComponentModel model = details.getComponents().get(StaticComponentType.MULTI_WIKI);
        final MultiWikiClientModel moduleData = model == null ? null : (MultiWikiClientModel) model.getModuleData();
        if (moduleData == null) {
            return null;
        }

        final ImmutableList<MultiWikiSectionClientModel> sections = moduleData.getSections();
        final ImmutableList.Builder<WikiSectionModel> sectionBuilder = ImmutableList.builder();

        for (final MultiWikiSectionClientModel section : sections) {
            sectionBuilder.add(new WikiSectionModel(section.getHeadline(), section.getText()));
        }

        return sectionBuilder.build();
    }

    /**
     * Collects the four fixed raw-editor slots in order 1 to 4 and skips absent ones. The result
     * is at worst an empty list, never null; for example, if only slots 1 and 3 exist, the list
     * has two entries in that order.
     */
    @RequestMapping(
            value = "/{entityId}/rawEditors",
            method = RequestMethod.GET
    )
    @ResponseBody
    @CheckForNull
    @Operation(description = "Fetches the raw editors of the entity.")
    public ImmutableList<RawEditorModel> getRawEditorByEntityId(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) final EntityId entityId,
            @AuthorizedContext final AuthorizationContext authContext
    ) {
        final EntityDetails details = _entityDetailsService.getDetailsById(entityId, authContext);
        final ImmutableList.Builder<RawEditorModel> builder = ImmutableList.builder();
        addRawEditor(builder, details, StaticComponentType.RAW_EDITOR1);
        addRawEditor(builder, details, StaticComponentType.RAW_EDITOR2);
        addRawEditor(builder, details, StaticComponentType.RAW_EDITOR3);
        addRawEditor(builder, details, StaticComponentType.RAW_EDITOR4);

        return builder.build();
    }

    /**
     * Assembles the info-tab data: converted dynamic attributes, privacy settings, dates, time
     * zone, version status, description, logo URLs and teasers for linked entities.
     */
    @RequestMapping(
            value = "/{entityId}/baseData",
            method = RequestMethod.GET
    )
    @ResponseBody
    @CheckForNull
    @Operation(description = "Fetches the base data of the entity.")
    public EntityBaseDataModel getBaseDataByEntityId(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) final EntityId entityId,
            @AuthorizedContext final AuthorizationContext authContext
    ) {
        final EntityDetails details = _entityDetailsService.getDetailsById(entityId, authContext);
        // every dynamic attribute is accepted here
        final ImmutableList<DynamicEntityAttribute> dynamicAttributes = details.getDBEntity().getDynamicAttributes().stream()
                .map(this._entityDataConverterFactory.converter(details.getType(), authContext, dynamicAttributeConfig -> true))
                .filter(Objects::nonNull)
                .collect(toImmutableList());
        // Privacy settings come from a separate service call, not from the loaded details, and are
        // mapped through EntityPrivacySettings.from.
        final EntityInfoTabPrivacySettings settings = _entityService.getEntityInfoTabPrivacySettings(entityId, authContext);

        final DateWithoutTimezone startAt = details.getStartAt();
        final DateWithoutTimezone endAt = details.getEndAt();

        // The raw millisecond values are copied straight into Date without applying the entity's
        // time zone; a missing start or end stays null.
        final Date start = startAt == null ? null : new Date(startAt.getTime());
        final Date end = endAt == null ? null : new Date(endAt.getTime());
        final EntityVersionClientModel version = details.getVersion();
        // Version status and time zone string are null when the entity has no version or time
        // zone, rather than empty strings.
        final String versionStatus = version == null ? null : version.getStatus().getName();
        final TimeZone timezone = details.getTimeZone();
        final String timezoneString = timezone == null ? null : timezone.getDisplayString();
        // Linked entities that the teaser converter cannot map become null and are filtered out;
        // this list is mutable, unlike the other collections returned here.
        final List<EntityTeaser> teasers = details.getLinkedEntities().stream().map(_entityConverterFactory.converter())
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        return new EntityBaseDataModel(
                start,
                end,
                timezoneString,
                details.getClosingDate(),
                details.getLocation(),
                versionStatus,
                dynamicAttributes,
                details.getDescription(),
                _urlService.getEntityImageUrl(details.getLogo()),
                _urlService.getEntityImageUrlPattern(details.getLogo()),
                details.getType().getName(),
                teasers,
                EntityPrivacySettings.from(settings)
        );
    }

    /**
     * Requires ENTITY_READ_DETAILS on the entity before anything is loaded. Each member is then
     * resolved one by one, so every member costs its own role lookup and its own allowed-actions
     * query.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(
            value = "{entityId}/members",
            method = RequestMethod.GET
    )
    @Operation(description = "Lists all members of the given entity.")
    public ImmutableList<EntityMember> getEntityMembers(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) final EntityId entityId,
            @AuthorizedContext final AuthorizationContext editorAuthCtx
    ) {
        editorAuthCtx.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);

        final ImmutableList<EntityMemberWithPerson> members = _entityMemberService.getEntityMembersByEntityId(entityId);
        return members.stream()
                .filter(Objects::nonNull)
                .map(member -> getEntityMemberInternal(entityId, member.getPersonId(), editorAuthCtx))
                .collect(toImmutableList());
    }

    /**
     * Fetches one member's status; the path carries a profile id, which is converted to a person
     * id for all lookups.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(
            value = "{entityId}/members/{memberId}",
            method = RequestMethod.GET
    )
    @Operation(description = "Fetches a single member of the given entity.")
    public EntityMember getEntityMember(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) final EntityId entityId,
            @PathVariable("memberId") final ProfileId memberProfileId,
            @AuthorizedContext final AuthorizationContext editorAuthContext
    ) {
        final PersonId memberId = memberProfileId.asPersonId();
        // Reading one's own membership skips the ENTITY_READ_DETAILS check; reading anyone else's
        // requires it and fails there if not granted.
        if (!editorAuthContext.getUserId().equals(memberId)) {
            editorAuthContext.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
        }

        return getEntityMemberInternal(entityId, memberId, editorAuthContext);
    }

    /**
     * Changes a member's status. Only the status inside the request body is read; its other fields
     * are ignored. Whether the move from the current to the requested status is allowed, and which
     * transition methods run, is decided in EntityMemberStatus.transitionTo.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(
            value = "{entityId}/members/{memberId}",
            method = RequestMethod.PUT
    )
    @Operation(description = "Modifies a single member of the given entity.")
    public EntityMember updateEntityMember(
            @PathVariable(ENTITY_ID_PATH_VARIABLE) final EntityId entityId,
            @PathVariable("memberId") final ProfileId memberProfileId,
            @RequestBody final EntityMember entityMember,
            @AuthorizedContext final AuthorizationContext editorAuthCtx
    ) {
        final PersonId memberId = memberProfileId.asPersonId();
        // True when the caller is changing someone else's membership, for example an editor
        // accepting another person's join request.
        final boolean triggeredByEditor = isTriggeredByEditor(memberId, editorAuthCtx);
        final EntityMemberStatus current = getEntityMemberStatus(entityId, memberId, editorAuthCtx);
        final MemberStateTransitions transitions = new MemberStateTransitions(entityId, memberId, editorAuthCtx, triggeredByEditor);
        // Side effects happen through the MemberStateTransitions callbacks during this call,
        // before the updated status is read back.
        current.transitionTo(transitions, entityMember.getEntityMemberStatus());
        // The result is read with a context freshly obtained for the caller's user id rather than
        // with the request's context.
        return getEntityMemberUpdatedInternal(entityId, memberId, editorAuthCtx.getUserId());
    }

    /**
     * Pages through all visible entities of one type, sorted alphabetically, with no query text,
     * no sub-filters and no facets. offset and count go straight to the search, so offset 25 with
     * count 25 asks for the second page of 25.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "all/{entityType}", method = RequestMethod.GET)
    @Operation(description = "Returns all entities of the specified type that are visible to the user.")
    public ListSection<EntityTeaser> allEntities(
            @PathVariable("entityType") final String entityType,
            @RequestParam(value = "offset", required = false, defaultValue = "0") final int offset,
            @RequestParam(value = "count", required = false, defaultValue = "25") final int count,
            @AuthorizedContext final AuthorizationContext authContext) {
        final EntityType type = EntityType.getEntityTypeByName(entityType);
        // Unknown type names are rejected up front instead of running a search without a type
        // filter.
        if (type == null) {
            throw new IllegalArgumentException("No valid entityType provided.");
        }

        final SearchResult<FederatedSearchResultEntry> searchResult = _searchService.search(
                null,
                ImmutableSet.of(FilterTypes.getByEntityType(type)),
                SortType.ALPHABETICAL,
                null,
                null,
                NO_FACETS,
                offset,
                count,
                authContext
        );

        final ImmutableList<EntityTeaser> teasers = searchResult.getResults()
                .stream()
                .map(_entityConverterFactory.convertFromSearchResult()).filter(Objects::nonNull)
                .collect(toImmutableList());

        // The total is the search's number of results, not the teaser count, so teasers dropped by
        // the converter do not lower the reported total.
        return new ListSection<>(teasers, searchResult.getNumberOfResults());
    }

    /**
     * Like allEntities but for several types at once. Deactivated types are dropped and duplicates
     * collapse into a set. The durationFilter only takes effect when every remaining type is an
     * event type.
     */
    @Nonnull
    @ResponseBody
    @RequestMapping(value = "all/list/{entityTypes}", method = RequestMethod.GET)
    @Operation(description = "Returns all entities of the specified types that are visible to the user.")
    public ListSection<EntityTeaser> allEntitiesForMultipleTypes(
            @PathVariable("entityTypes") final List<EntityType> entityTypes,
            @Nonnull @RequestParam(value = "durationFilter", defaultValue = "ALL") final DurationFilter durationFilter,
            @RequestParam(value = "offset", required = false, defaultValue = "0") final int offset,
            @RequestParam(value = "count", required = false, defaultValue = "25") final int count,
            @AuthorizedContext final AuthorizationContext authContext
    ) {
        final ImmutableSet<EntityType> activeEntityTypes = entityTypes.stream().filter(_entityConfigService::entityTypeActivated).collect(toImmutableSet());
        // If no requested type is active, the search is skipped entirely and an empty section is
        // returned.
        if (activeEntityTypes.isEmpty()) {
            return ListSection.emptySection();
        }

        // With one event type and one non-event type requested, allEvents is false, so sorting is
        // alphabetical and the default sub-filters are used regardless of durationFilter.
        final boolean allEvents = activeEntityTypes.stream().allMatch(_searchUtil::isEvent);

        final SortType sortType = allEvents ? _searchUtil.getSortType(durationFilter) : SortType.ALPHABETICAL;
        final ImmutableSet<SubFilter> subFilters = allEvents ? _searchUtil.getSubFilters(durationFilter) : _searchUtil.getSubFilters();
        final ImmutableSet<FilterType> filterTypes = activeEntityTypes.stream()
                .map(FilterTypes::getByEntityType)
                .collect(toImmutableSet());
        // Each active type contributes its own filter type, and the search combines them in one
        // paged query.
        final SearchResult<FederatedSearchResultEntry> searchResult = _searchService.search(
                null,
                filterTypes,
                sortType,
                null,
                subFilters,
                NO_FACETS,
                offset,
                count,
                authContext
        );

        final ImmutableList<EntityTeaser> teasers = searchResult.getResults()
                .stream()
                .map(_entityConverterFactory.convertFromSearchResult())
                .filter(Objects::nonNull)
                .collect(toImmutableList());

        return new ListSection<>(teasers, searchResult.getNumberOfResults());
    }

    /**
     * Appends a raw editor only when its component exists and its module data is non-null; the
     * data is cast to RawEditorVersion.
     */
    private void addRawEditor(
            final ImmutableList.Builder<RawEditorModel> builder,
            final EntityDetails entity,
            final StaticComponentType rawEditorType
    ) {
        final ComponentModel model = entity.getComponents().get(rawEditorType);
        final RawEditorVersion rawEditor = model == null ? null : (RawEditorVersion) model.getModuleData();
        if (rawEditor == null) {
            return;
        }

        builder.add(new RawEditorModel(rawEditorType, rawEditor.getText()));
    }

    /**
     * Pairs the member's computed status with the entity id, converting the person id back to the
     * profile id used in the API.
     */
    @Nonnull
    private EntityMember getEntityMemberInternal(
            final EntityId entityId,
            final PersonId memberId,
            final AuthorizationContext editorAuthCtx
    ) {
        final EntityMemberStatus entityMemberStatus = getEntityMemberStatus(entityId, memberId, editorAuthCtx);
        return new EntityMember(memberId.asProfileId(), entityId, entityMemberStatus);
    }

    /**
     * Compares the member with the caller's user id; false means the caller acts on their own
     * membership.
     */
    private boolean isTriggeredByEditor(
            final PersonId memberId,
            final AuthorizationContext editorAuthCtx
    ) {
        return !memberId.equals(editorAuthCtx.getUserId());
    }


    /**
     * Builds a new authorization context for the editor so the returned status is computed with
     * that context instead of the request's.
     */
    @Nonnull
    private EntityMember getEntityMemberUpdatedInternal(EntityId entityId, PersonId memberId, PersonId editorId) {
        final AuthorizationContext editorAuthCtx = _authorizationContextProvider.getAuthorizationContextForUser(editorId);
        return getEntityMemberInternal(entityId, memberId, editorAuthCtx);
    }

    @Nonnull
    private EntityDetails getEntity(final EntityId entityId, final AuthorizationContext authContext) {
        return _entityDetailsService.getDetailsById(entityId, authContext);
    }

    /**
     * Derives a member status. The member's roles give the event, member and administrative
     * workflow statuses. The allowed actions are those of the editor's context, combined with the
     * member's roles and subscription state.
     */
    @Nonnull
    private EntityMemberStatus getEntityMemberStatus(
            final EntityId entityId,
            final PersonId memberId,
            final AuthorizationContext editorAuthCtx
    ) {
        final ImmutableSet<EntityMemberRole> memberRoles = getRolesByEntityAndPerson(entityId, memberId);
        final EventWorkflowStatus eventStatus = WorkflowStatusConverterFactory.convertEventRoles(memberRoles);
        final MemberWorkflowStatus memberStatus = WorkflowStatusConverterFactory.convertMemberRoles(memberRoles);
        final AdministrativeWorkflowStatus adminStatus = WorkflowStatusConverterFactory.convertAdministrativeRoles(memberRoles);

        final ImmutableSet<EntityAction> allowedEditorActions = getAllowedActionsByEntityAndPersonAndRoles(entityId, editorAuthCtx, memberRoles);

        return new EntityMemberStatus(eventStatus, memberStatus, adminStatus, allowedEditorActions);
    }

    /**
     * A person with no membership record gets an empty role set, so the status converters always
     * receive a set and never null.
     */
    @Nonnull
    private ImmutableSet<EntityMemberRole> getRolesByEntityAndPerson(EntityId entityId, PersonId personId) {
        final EntityMemberWithPerson entityRelatedPerson = _entityMemberService.getEntityMembersMappedByEntityId(entityId).get(personId);

        if (entityRelatedPerson == null) {
            return ImmutableSet.of();
        } else {
            return entityRelatedPerson.getRoles();
        }
    }

    @Nonnull
    private ImmutableSet<EntityAction> getAllowedActionsByEntityAndPersonAndRoles(
            final EntityId entityId,
            final AuthorizationContext authCtx,
            final ImmutableSet<EntityMemberRole> memberRoles
    ) {
        // The service answers for a set of entities keyed by id; only this entity's entry is used,
        // for the options-module action set.
        final ImmutableSet<Action> allowedEntityActions = _entityService
                .getAllowedEntityActions(ImmutableSet.of(entityId), VisibleActionSet.OPTIONS_MODULE, authCtx).get(entityId);

        // Sets.intersection returns a live view, so it is copied into an immutable set before
        // being passed on.
        final ImmutableSet<Action> availableActions = ImmutableSet.copyOf(Sets.intersection(allowedEntityActions, POSSIBLE_ENTITY_ACTIONS));
        // The subscription option is looked up with the editor's context, so it reflects the
        // editor's subscription, not the member's.
        final EntityOption subscriptionState = _entityOptionService.getSubscriptionOption(entityId, authCtx);

        return EntityActionConverter.convert(availableActions, memberRoles, subscriptionState);
    }


    /**
     * Callback object handed to EntityMemberStatus.transitionTo; as a non-static inner class it
     * reaches the controller's workflow services. Most methods act on the editor's own membership
     * through _editorAuthCtx. Only acceptJoinRequest and declineJoinRequest use _memberId to act
     * on another person.
     */
    public class MemberStateTransitions {
        private final EntityId _entityId;
        private final PersonId _memberId;
        private final AuthorizationCheckContextWithUserId _editorAuthCtx;
        private final boolean _triggeredByEditor;

        /**
         * Captures the entity, the member being changed, the editor's context and whether the
         * editor differs from the member, all fixed for one transition.
         */
        @ParametersAreNonnullByDefault
        MemberStateTransitions(
                final EntityId entityId,
                final PersonId memberId,
                final AuthorizationCheckContextWithUserId editorAuthCtx,
                final boolean triggeredByEditor
        ) {
            _entityId = entityId;
            _memberId = memberId;
            _editorAuthCtx = editorAuthCtx;
            _triggeredByEditor = triggeredByEditor;
        }

        public void joinEntity() {
            _entityMemberWorkflowService.joinEntity(_entityId, _editorAuthCtx);
        }

        public void rejectInvitation() {
            _entityMemberWorkflowService.rejectInvitationToEntity(_entityId, _editorAuthCtx);
        }

        public void eventRejectInvitation() {
            _entityEventWorkflowService.rejectInvitationToEvent(_entityId, _editorAuthCtx);
        }

        /**
         * Leaving affects both the membership workflow and the event workflow, and the membership
         * call uses the editor's own user id, not _memberId.
         */
        public void leaveEntity() {
            _entityMemberWorkflowService.leaveEntity(_entityId, _editorAuthCtx.getUserId(), _editorAuthCtx);
            _entityEventWorkflowService.leaveEvent(_entityId, _editorAuthCtx);
        }

        public void maybeAttendEvent() {
            _entityEventWorkflowService.maybeAttendEvent(_entityId, _editorAuthCtx);
        }

        public void dontAttendEvent() {
            _entityEventWorkflowService.dontAttendEvent(_entityId, _editorAuthCtx);
        }

        public void attendEvent() {
            _entityEventWorkflowService.attendEvent(_entityId, _editorAuthCtx);
        }

        public void acceptInvitation() {
            _entityMemberWorkflowService.acceptInvitation(_entityId, _editorAuthCtx);
        }

        public void withdrawJoinRequest() {
            _entityMemberWorkflowService.withdrawJoinRequest(_entityId, _editorAuthCtx);
        }

        /**
         * One of the two transitions that target _memberId, so an editor decides on another
         * person's join request.
         */
        public void acceptJoinRequest() {
            _entityMemberWorkflowService.acceptJoinRequest(_entityId, _memberId, _editorAuthCtx);
        }

        /**
         * The decline service takes a set of entity ids; a singleton set limits it to this entity.
         */
        public void declineJoinRequest() {
            _entityMemberWorkflowService.declineJoinRequest(ImmutableSet.of(_entityId), _memberId, _editorAuthCtx);
        }

        /**
         * Lets the transition logic tell an editor's change of someone else's status from a member
         * changing their own.
         */
        public boolean isTriggeredByEditor() {
            return _triggeredByEditor;
        }
    }

    /**
     * Creates an entity on behalf of the admin named in the request body, using the caller's
     * context, and returns the new entity's id.
     */
    @RequestMapping(
            value = "/",
            method = RequestMethod.POST
    )
    @ResponseBody
    @Nonnull
    @Operation(description = "Create a single entity.")
    public EntityId createEntity(
            @RequestBody EntityCreateModel entity,
            @AuthorizedContext AuthorizationCheckContextWithUserId authContext
    ) {
        final PersonId adminId = entity.getAdminId().asPersonId();
        final DBEntity dbEntity = createDBEntity(entity);

        // The admin, not the caller, is passed as the user the entity is created for.
        return _entityService.createEntityForDifferentUser(dbEntity, adminId, null , null, ImmutableList.of(), authContext, false);
    }

    /**
     * Copies only name, type and parent links from the request into a new database entity; other
     * fields stay at their defaults.
     */
    @Nonnull
    private DBEntity createDBEntity(final EntityCreateModel newEntity) {
        final DBEntity entity = new DBEntity();

        final ImmutableSet<EntityId> parentIds = newEntity.getParentEntityIds();
        // A null parent set leaves the linked entities unset; each parent id becomes its own link
        // with only the linked id filled in.
        if (parentIds != null) {
            final ImmutableList<DBEntityLink> parents = parentIds.stream().map(entityId -> {
                final DBEntityLink parent = new DBEntityLink();
                parent.setLinkedEntityId(entityId);
                return parent;
            }).collect(toImmutableList());
            entity.setLinkedEntities(parents);
        }

        entity.setName(newEntity.getName());
        entity.setType(EntityType.getEntityTypeByName(newEntity.getEntityType()));
        return entity;
    }
}
