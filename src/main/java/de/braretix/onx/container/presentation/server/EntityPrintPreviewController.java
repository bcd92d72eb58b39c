/*
 * Builds the server-rendered print preview of an entity as a Spring MVC HTML view named
 * entity_print_preview. showPrintPreview resolves the caller's authorization context, and
 * createModel fills a flat map with favicon and static resource names, then loads the entity
 * details and derives labels, page title, info block, multi wiki, wiki, info widget and raw editor
 * sections from them. Each section helper reads one component or property and returns null or an
 * empty list when there is nothing to print, so the template can omit it. Person names are
 * resolved through getFullname, and member links through the nested visitor-based transformer.
 * Load failures become a localized error title and message in the same model.
 */
package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.impl.ServerDateFormatter;
import de.braretix.onx.common.presentation.shared.util.PageTitleUtil;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.business.EntityMembershipInfoService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.presentation.server.model.EntityPrintPreviewEditor;
import de.braretix.onx.container.presentation.server.model.EntityPrintPreviewEntityAttribute;
import de.braretix.onx.container.presentation.server.model.EntityPrintPreviewInfo;
import de.braretix.onx.container.presentation.server.model.EntityPrintPreviewLabels;
import de.braretix.onx.container.presentation.server.model.EntityPrintPreviewLink;
import de.braretix.onx.container.presentation.server.model.EntityPrintPreviewMultiWiki;
import de.braretix.onx.container.presentation.server.model.EntityPrintPreviewMultiWikiSection;
import de.braretix.onx.container.presentation.server.model.EntityPrintPreviewVersion;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberVisitor;
import de.braretix.onx.container.shared.model.EntityMembership;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.PublicEntityMember;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.container.shared.model.RoleOrInheritedRole;
import de.braretix.onx.design.shared.model.StaticWebResource;
import de.braretix.onx.design.shared.model.WebResource;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionClientModel;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.raweditor.shared.i18n.RawEditorConstants;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiVersion;
import de.braretix.web.design.WebResourceHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * Served under /printPreview; the single handler below answers /printPreview/{entityId} with
 * text/html.
 */
@Controller
@RequestMapping("/printPreview")
@ParametersAreNonnullByDefault
public class EntityPrintPreviewController {
    
    /**
     * Maps an entity membership to a printable person link by visiting the member. Members handled
     * by the no-argument visit yield absent and so null. Public members yield a link whose label
     * comes from the injected name function. Callers filter out the nulls.
     */
    private static final class EntityMembershipToProfileLinkTransformer extends
            NullPermeableFunction<EntityMembership, EntityPrintPreviewLink> implements EntityMemberVisitor<Optional<EntityPrintPreviewLink>> {
        private final InternalLinkService _internalLinkService;

		/**
		 * Supplies the printed label; a null result suppresses the whole link for that person.
		 */
		private final Function<PersonTeaserModel, String> _fullnameFunction;

        @ParametersAreNonnullByDefault
        public EntityMembershipToProfileLinkTransformer(@Nonnull final InternalLinkService internalLinkService,
        		@Nonnull final Function<PersonTeaserModel, String> fullnameFunction) {
            _internalLinkService = internalLinkService;
			_fullnameFunction = fullnameFunction;
        }

        /**
         * Unwraps the visitor result so that memberships producing no link come out as null, which
         * FluentIterable pipelines can then drop with Predicates.notNull.
         */
        @Override
        protected EntityPrintPreviewLink applySafe(final EntityMembership eM) {
            final Optional<EntityPrintPreviewLink> profileLinkOptional = eM.accept(this);
            return profileLinkOptional.orNull();
        }

        /**
         * The no-argument visit carries no person, so there is nothing to print for these
         * memberships.
         */
        @Override
        public Optional<EntityPrintPreviewLink> visit() {
            return Optional.absent();
        }

        @Override
        public Optional<EntityPrintPreviewLink> visit(final PublicEntityMember member) {
            return Optional.fromNullable(getEntityPrintPreviewLinkOrNull(member.getPerson()));
        }

		/**
		 * A person without a label gets no entry at all. A person with a label always gets an
		 * entry, but the URL inside it may be null.
		 */
		@CheckForNull
		private EntityPrintPreviewLink getEntityPrintPreviewLinkOrNull(@Nonnull final PersonTeaserModel person) {
			final String label = _fullnameFunction.apply(person);
			if (label == null) {
				return null;
			}
			return new EntityPrintPreviewLink(getProfileLinkOrNull(person), label);
		}

		/**
		 * Only profiles of persons who are neither deleted nor invisible are linked. For example,
		 * a deleted admin is still printed by name, but as plain text with a null URL.
		 */
		@CheckForNull
		private String getProfileLinkOrNull(@Nonnull final PersonTeaserModel person) {
			return !person.isDeleted() && person.isVisible()
					? _internalLinkService.getProfileUrl(person.getId(), InternalLinkService.LinkType.URL)
					: null;
		}
    }

    private static final Logger LOG = LoggerFactory.getLogger(EntityPrintPreviewController.class);

	/**
	 * Separator used for inline lists such as tags, roles, admins and most attribute values.
	 */
	private static final String COMMA_SEP = ", ";

	/**
	 * Text area attribute values are joined with a line break after each comma, so every value
	 * starts on its own line.
	 */
	private static final String COMMA_NEWLINE_SEP = ",\n";
    
    private final Settings _settings;
    
    private final EntityService _entityService;
    
    private final EntityDetailsService _entityDetailsService;
    
    private final EntityConfigService _entityConfigService;
    
    private final PersonService _personService;

	private final ProfileTeaserService _profileTeaserService;
    
    private final MultiWikiService _multiWikiService;
    
    private final SessionAuthorizationContextProvider _authorizationContextProvider;
    
    private final I18nService _i18nService;
    
    private final WebResourceHandler _webResourceHandler;
    
    private final InternalLinkService _internalLinkService;

	private final EntityMembershipInfoService _entityMembershipInfoService;

    @Autowired
    public EntityPrintPreviewController(
    		@Nonnull final Settings settings,
    		@Nonnull final EntityService entityService,
    		@Nonnull final EntityDetailsService entityDetailsService,
    		@Nonnull final EntityConfigService entityConfigService,
    		@Nonnull final PersonService personService,
    		@Nonnull final ProfileTeaserService profileTeaserService,
    		@Nonnull final MultiWikiService multiWikiService,
    		@Nonnull final SessionAuthorizationContextProvider authorizationContextProvider,
    		@Nonnull final I18nService i18nService,
    		@Nonnull final WebResourceHandler webResourceHandler,
    		@Nonnull final InternalLinkService internalLinkService,
    		@Nonnull final EntityMembershipInfoService entityMembershipInfoService) {
        _settings = settings;
        _entityService = entityService;
        _entityDetailsService = entityDetailsService;
        _entityConfigService = entityConfigService;
        _personService = personService;
		_profileTeaserService = profileTeaserService;
        _multiWikiService = multiWikiService;
        _authorizationContextProvider = authorizationContextProvider;
        _i18nService = i18nService;
        _webResourceHandler = webResourceHandler;
        _internalLinkService = internalLinkService;
        _entityMembershipInfoService = entityMembershipInfoService;
    }

    /**
     * Only the locale and viewAsRole request parameters are optional. A null viewAsRole means the
     * caller asks for the multi wiki as themselves.
     */
    @RequestMapping(value = { "/{entityId}" }, produces = "text/html")
    @Nonnull
    public ModelAndView showPrintPreview(//
            @PathVariable("entityId") final String entityId, //
            @RequestParam(value = "locale", required = false) @Nullable final String locale, //
            @RequestParam(value = "viewAsRole", required = false) @Nullable final String viewAsRole, //
            final HttpServletRequest request, //
            final HttpServletResponse response) {
        // The authorization context is derived from the current request's session and governs
        // every visibility check made while building the model.
        final AuthorizationContext authContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser(request);
        final Map<String, Object> model = createModel(entityId, authContext, locale, viewAsRole, request, response);
        return new ModelAndView("entity_print_preview", model);
    }
    
    /**
     * Always returns a populated model and never propagates an error. Failures are turned into
     * error entries, so the view must cope with either the full set of section keys or just title
     * and errorMessage.
     */
    @VisibleForTesting
    @Nonnull
    public Map<String, Object> createModel( //
            final String entityIdString, //
            final AuthorizationContext authContext, //
            @Nullable final String locale, //
            @Nullable final String viewAsRole, //
            final HttpServletRequest request, //
            final HttpServletResponse response) {
        // The favicon, basePath and resource entries are filled in before the entity is loaded, so
        // the error page is styled as well.
        final Map<String, Object> model = new HashMap<>();
        model.put("favIconUrl", _settings.getFavIconUrl());
        model.put("favIconImageType", _settings.getFavIconImageType());
        model.put("basePath", "/toro/resource/html");
        
        // The handler resolves the current, possibly versioned, file names for the preview CSS and
        // JS. It receives the request and response, and an entry missing from the result leaves
        // the matching model key unset.
        final ImmutableMap<WebResource, String> resources = _webResourceHandler.getCurrentResourceNames( //
        		ImmutableSet.<WebResource> of(StaticWebResource.ENTITY_PRINT_PREVIEW_CSS, StaticWebResource.ENTITY_PRINT_PREVIEW_JS), request,
                response);
        
        final String styleResource = resources.get(StaticWebResource.ENTITY_PRINT_PREVIEW_CSS);
        if (styleResource != null) {
            model.put("styleResource", styleResource);
        }
        final String jsResource = resources.get(StaticWebResource.ENTITY_PRINT_PREVIEW_JS);
        if (jsResource != null) {
            model.put("jsResource", jsResource);
        }
        // The explicit locale parameter is passed through StringUtil.defaultIfBlank with the
        // user's context locale as the default. Every later message, date and name is rendered in
        // this locale.
        final ServerLocalizedMessages messages = _i18nService.getLocalizedMessages(StringUtil.defaultIfBlank(locale,authContext.getLocale() ));
        
        // Parsing the id and loading details both happen inside the try, so a malformed id string
        // and an invisible entity lead to the same error message.
        try {
            final EntityId entityId = EntityId.parse(entityIdString);
            final EntityDetails entityDetails = _entityDetailsService.getDetailsById(entityId, authContext);
            
            // Keys are added in sequence. If a later helper throws, earlier keys such as labels
            // remain in the model, while title is overwritten by the error title and errorMessage
            // is added.
            model.put("labels", new EntityPrintPreviewLabels(messages, entityDetails.getType()));
            model.put("title", getPageTitle(entityDetails, messages, authContext, request));
            model.put("info", getInfoModel(entityDetails, messages, authContext));
            model.put("multiWiki", getMultiWikiModel(entityDetails, viewAsRole, messages, authContext));
            model.put("wiki", getWikiModel(entityDetails, messages));
            model.put("infoWidget", getInfoWidgetModel(entityDetails, messages));
            model.put("rawEditors", getRawEditors(entityDetails, messages));
        } catch (final EntityDetailsNotVisibleException | InvalidIdServiceException e) {
            LOG.error("Error during print preview", e);
            model.put("title", messages.entityPrintPreviewMessages().errorPageTitle());
            model.put("errorMessage", messages.entityPrintPreviewMessages().errorEntityDoesNotExistOrIsNotVisibleMessage());
        } catch (final RuntimeException e) {
            LOG.error("Error during print preview", e);
            model.put("title", messages.entityPrintPreviewMessages().errorPageTitle());
            model.put("errorMessage", messages.entityPrintPreviewMessages().errorGenericMessage());
        }
        return model;
    }

    /**
     * Checks the four raw editor slots in fixed order 1 to 4, each with its own localized title.
     * Absent slots are skipped, so the list may hold fewer than four entries or be empty.
     */
    @Nonnull
    private ImmutableList<EntityPrintPreviewEditor> getRawEditors(final EntityDetails entityDetails, //
            final ServerLocalizedMessages messages) {
        final ImmutableList.Builder<EntityPrintPreviewEditor> editorsBuilder = ImmutableList.builder();
        final RawEditorConstants rawEditorConstants = messages.rawEditorConstants();
        addRawEditor(editorsBuilder, entityDetails, StaticComponentType.RAW_EDITOR1, rawEditorConstants.rawEditor1());
        addRawEditor(editorsBuilder, entityDetails, StaticComponentType.RAW_EDITOR2, rawEditorConstants.rawEditor2());
        addRawEditor(editorsBuilder, entityDetails, StaticComponentType.RAW_EDITOR3, rawEditorConstants.rawEditor3());
        addRawEditor(editorsBuilder, entityDetails, StaticComponentType.RAW_EDITOR4, rawEditorConstants.rawEditor4());
        return editorsBuilder.build();
    }

    /**
     * Adds nothing when the component is missing or has no module data. Otherwise the editor's
     * text is printed unchanged under the given title.
     */
    private void addRawEditor(final ImmutableList.Builder<EntityPrintPreviewEditor> editorsBuilder, //
            final EntityDetails entityDetails, final ComponentType componentType, final String title) {
        final ComponentModel component = entityDetails.getComponents().get(componentType);
        if (component == null) {
            return;
        }
        // getModuleData is generic and returns whatever type the assignment asks for; here the raw
        // editor component is read as a RawEditorVersion.
        final RawEditorVersion editor = component.getModuleData();
        if (editor == null) {
            return;
        }
        editorsBuilder.add(new EntityPrintPreviewEditor(title, editor.getText()));
    }

    /**
     * Only the presence of the component key matters. The printed text is the entity's
     * description, not data from the component, under the entity type's localized info widget
     * title.
     */
    @CheckForNull
    private EntityPrintPreviewEditor getInfoWidgetModel(final EntityDetails entityDetails, final ServerLocalizedMessages messages) {
        if (!entityDetails.getComponents().containsKey(StaticComponentType.INFO_WIDGET)) {
            return null;
        }
        return new EntityPrintPreviewEditor(messages.entityConstants(entityDetails.getType()).infoWidgetComponent(),
                entityDetails.getDescription());
    }

    /**
     * Returns the contents of the multi wiki considering the viewAsRole parameter.
     */
    @CheckForNull
    private EntityPrintPreviewMultiWiki getMultiWikiModel(final EntityDetails entityDetails, @Nullable final String viewAsRole, //
            final ServerLocalizedMessages messages, final AuthorizationContext authContext) throws ServiceException {
        // A null client model means there is no multi wiki, it has no sections, or reloading it
        // for the requested role failed. In every one of these cases the multi wiki section is
        // left out of the page.
        final MultiWikiClientModel clientModel = getMultiWikiClientModel(entityDetails, viewAsRole, authContext);
        if (clientModel == null) {
            return null;
        }
        // Role translation follows the page locale, so section role lists and the viewed-as role
        // use the same language.
        final PersonRolesClientTranslation rolesTranslation = _personService.getRolesTranslation(messages.getLocale());

        // Iterables.all returns true for an empty collection, so when no read roles are configured
        // the per-section visibility hint is suppressed, just as it is when every role is forced.
        final boolean allRolesAreForced = Iterables.all(clientModel.getRolesForSectionRead(), AuthorityModel.IS_FORCED);
        final ImmutableList<EntityPrintPreviewMultiWikiSection> sections = FluentIterable.from(clientModel.getSections()) //
                .transform(new NullPermeableFunction<MultiWikiSectionClientModel, EntityPrintPreviewMultiWikiSection>() {
                    @Override
                    protected EntityPrintPreviewMultiWikiSection applySafe(final MultiWikiSectionClientModel input) {
                        final ImmutableList<String> selectedRoles = input.getSelectedRolesAllowedToRead();
                        final String roles;
                        // The hint is printed only when the section restricts readers and not all
                        // roles are forced. For example, selected roles A and B with one unforced
                        // read role produce the visibleForRoles message over the text "A, B", with
                        // untranslatable roles skipped.
                        if (!selectedRoles.isEmpty() && !allRolesAreForced) {
                            final String rolesTranslatedAndJoined = Joiner.on(COMMA_SEP).skipNulls() //
                                    .join(FluentIterable.from(selectedRoles).transform(rolesTranslation.translate()));
                            roles = messages.basicMessages().visibleForRoles(rolesTranslatedAndJoined);
                        } else {
                            roles = null;
                        }
                        return new EntityPrintPreviewMultiWikiSection(input.getHeadline(), input.getText(), roles);
                    }
                }).filter(Predicates.notNull()).toList();
        // The viewed-as line appears only when the wiki offers roles to view as. A null viewed
        // role is shown as the localized word for the user themselves, and any other role by its
        // display name.
        final String viewedAs;
        if (!clientModel.getRolesForViewAs().isEmpty()) {
            final String viewedAsRole = clientModel.getViewedAsRole();
            viewedAs = messages.multiWikiMessages().youAreViewingThisContensAs() + " " //
                    + (viewedAsRole != null ? rolesTranslation.getDisplayName(viewedAsRole) : messages.multiWikiMessages().myself());
        } else {
            viewedAs = null;
        }
        return new EntityPrintPreviewMultiWiki(viewedAs, sections);
    }

	/**
	 * The default model embedded in the entity details is reused when its viewed role equals the
	 * requested one. Otherwise the wiki is fetched again through MultiWikiService for that role.
	 */
	@CheckForNull
    private MultiWikiClientModel getMultiWikiClientModel(final EntityDetails entityDetails,
                @Nullable final String viewAsRole, final AuthorizationContext authContext)
			throws ServiceException {
		final ComponentModel component = entityDetails.getComponents().get(StaticComponentType.MULTI_WIKI);
		if (component == null) {
			return null;
		}
		final MultiWikiClientModel defaultClientModel = component.getModuleData();
		if (defaultClientModel == null || defaultClientModel.getSections().isEmpty()) {
			return null;
		}

        // Objects.equals treats two nulls as equal. A plain request without viewAsRole therefore
        // keeps the default model whenever that model was also built without a role, and no extra
        // service call is made.
        if (Objects.equals(defaultClientModel.getViewedAsRole(), viewAsRole)) {
            return defaultClientModel;
        }

		// An unknown wiki id on reload is logged as a warning and only drops this section, instead
		// of sending the whole page to the error branch.
		try {
			return _multiWikiService.getCurrentWiki(defaultClientModel.getId(), viewAsRole, authContext);
		} catch (final InvalidIDException e) {
			LOG.warn("Error loading multi wiki", e);
			return null;
        }
    }

    /**
     * Transforms the wiki component into a EntityPrintPreviewEditor (if present)
     */
    @CheckForNull
    private EntityPrintPreviewEditor getWikiModel(final EntityDetails entityDetails, final ServerLocalizedMessages messages) {
        // Returns null only when the entity has no wiki component. A wiki component with no module
        // data still prints its title with empty text.
        final ComponentModel component = entityDetails.getComponents().get(StaticComponentType.WIKI_EDITOR);
        if (component == null) {
            return null;
        }
        final String title = messages.wikiEditorConstants().wikiEditor();
        final WikiEditor wikiEditor = component.getModuleData();
        if (wikiEditor == null) {
            return new EntityPrintPreviewEditor(title, "");
        }
        final WikiVersion version = wikiEditor.getCurrentVersion();
        // Version number 0 prints just the title and text, with no version or author suffix.
        if (version.getVersion() == 0) {
            return new EntityPrintPreviewEditor(title, version.getText());
        }
        // Author names here use showSecretName false, so an invisible author prints as the secret
        // item text and a missing author as the unknown author text. The title then becomes, for
        // example, "Wiki (version info)".
        final String versionAuthorString = getFullnameWithDefault(version.getAuthor(),
                messages.wikiEditorConstants().unknownAuthor(), false, messages);
        final String versionInfo = messages.entityPrintPreviewMessages().wikiVersion(version.getVersion(), versionAuthorString);
        return new EntityPrintPreviewEditor(title + " (" + versionInfo + ")", version.getText());
    }
    
    /**
     * Collects everything for the info block. Optional parts arrive as null when disabled or
     * empty, so the template can hide them. The admin multimap is fetched once and split by role
     * afterwards.
     */
    @Nonnull
    private EntityPrintPreviewInfo getInfoModel(final EntityDetails entity, final ServerLocalizedMessages messages, final AuthorizationContext authContext) {
        final EntityPrintPreviewVersion version = getVersionModel(entity, messages);

        // The duration is left out entirely when the type's duration option is OFF. Otherwise it
        // is formatted for the page locale from the underlying entity.
        final String duration //
        = _entityConfigService.getDurationTimeOption(entity.getType()) == EntityDurationTimeOption.OFF ? null
                : _entityService.getLocalizedDurationString(entity.getDBEntity(), messages.getLocale());
        final String tags = getTags(entity);
        final ImmutableList<EntityPrintPreviewLink> assignedEntities = getAssignedEntities(entity, messages);
        // The multimap is keyed by role, including the inherited admin role, and holds all admin
        // memberships visible in this context. It is read three times below, once for each printed
        // role.
        final ImmutableListMultimap<RoleOrInheritedRole, EntityMembership> allAdmins = _entityMembershipInfoService
        		.getAllEntityAdmins(entity.getId(), authContext);

        final ImmutableList<EntityPrintPreviewEntityAttribute> attributes = getAttributes(entity, messages, authContext);
        return new EntityPrintPreviewInfo( //
                entity.getName(), //
                _internalLinkService.getEntityUrl(entity.getId(), InternalLinkService.LinkType.URL), //
                duration, //
                entity.getLocation(), //
                tags, //
                assignedEntities, //
                getAdminsOrNull(EntityMemberRole.ADMIN, allAdmins, messages), //
                getAdminsOrNull(EntityMemberRole.CO_ADMIN, allAdmins, messages), //
                getAdminsOrNull(InheritsRole.INHERIT_ADMINS, allAdmins, messages), //
                version, //
                attributes);
    }

    /**
     * A role with no memberships, or whose memberships all map to null links, gives null rather
     * than an empty list. Names are resolved with showSecretName true.
     */
    @CheckForNull
    private ImmutableList<EntityPrintPreviewLink> getAdminsOrNull(final RoleOrInheritedRole role,
            final ImmutableListMultimap<RoleOrInheritedRole, EntityMembership> allAdmins,
            final ServerLocalizedMessages messages) {
        final ImmutableList<EntityPrintPreviewLink> result = FluentIterable.from(allAdmins.get(role)) //
                .transform(new EntityMembershipToProfileLinkTransformer(_internalLinkService, //
                		getPersonTeaserToFullnameFn(messages, true)))//
                .filter(Predicates.notNull()).toList();
        return !result.isEmpty() ? result : null;
    }

    /**
     * Produces null when the entity has no attribute values or its type configures no attributes.
     * Otherwise it returns a possibly empty list, in the order of the type's attribute
     * configuration.
     */
    @CheckForNull
    private ImmutableList<EntityPrintPreviewEntityAttribute> getAttributes(final EntityDetails entity, final ServerLocalizedMessages messages,
            final AuthorizationContext authContext) {
        final ImmutableList<EntityDynamicAttributeClientModel> attributeValues = entity.getDBEntity().getDynamicAttributes();
        final ImmutableList<DynamicAttributeConfig> attributeConfigs = _entityConfigService.getDynamicAttributesForType(
                entity.getType());
        if (attributeValues.isEmpty() || attributeConfigs.isEmpty()) {
            return null;
        }
        // Maps.uniqueIndex throws IllegalArgumentException if two values share an attribute id.
        // createModel then shows its generic error.
        final ImmutableMap<DynamicAttributeId, EntityDynamicAttributeClientModel> attributeValuesMap = Maps.uniqueIndex(attributeValues,
                IEntityDynamicAttribute.TO_ATTRIBUTE_ID);
        ImmutableList.Builder<EntityPrintPreviewEntityAttribute> attributeBuilder = ImmutableList.builder();
        // Iterating over configs rather than values means values for attributes no longer
        // configured are never printed, and configured attributes without a value are skipped.
        for (DynamicAttributeConfig attributeConfig : attributeConfigs) {
            EntityDynamicAttributeClientModel attributeValue = attributeValuesMap.get(attributeConfig.getId());
            if (attributeValue == null) {
                continue;
            }
            final EntityPrintPreviewEntityAttribute attributeModel = getAttributeValue(attributeConfig, attributeValue,
                    entity.getType(), messages, authContext);
            attributeBuilder.add(attributeModel);
        }
        return attributeBuilder.build();
    }
    /**
     * The label comes from the entity type's localized attribute messages. The value is formatted
     * according to the kind of input configured for the attribute, chosen by the visitor below.
     */
    @Nonnull
    private EntityPrintPreviewEntityAttribute getAttributeValue(final DynamicAttributeConfig attributeConfig,
            final EntityDynamicAttributeClientModel attributeValue, final EntityType entityType, final ServerLocalizedMessages messages,
            final AuthorizationContext authContext) {
        DynamicEntityAttributesMessages dynamicEntityAttributesMessages = _i18nService.getEntityAttributeMessages(entityType,
                attributeValue.getAttributeId(), messages.getLocale());
        final String label = dynamicEntityAttributesMessages.name(attributeValue.getAttributeId());
        // Each input kind gets its own visit method, so adding a new Input subtype requires a
        // matching visit here.
        final String value = attributeConfig.getInput().accept(new Input.InputVisitor<String>() {
            @Override
            public String visit(final SelectionInput input) {
                // Option texts for all stored values are loaded in one call. A stored value
                // without a message gives null, and skipNulls then leaves it out of the joined
                // text.
                final Map<String, SelectOptionMessage> valueMessages //
                = _i18nService.getSelectOptionMessagesForAttribute(entityType, //
                        attributeValue.getAttributeId(), attributeValue.getValues(), messages.getLocale());
                return Joiner.on(COMMA_SEP).skipNulls() //
                        .join(FluentIterable.from(attributeValue.getValues()).transform(new NullPermeableFunction<String, String>() {
                            @Override
                            protected String applySafe(final String selectValue) {
                                final SelectOptionMessage message = valueMessages.get(selectValue);
                                return message != null ? message.name(selectValue) : null;
                            }
                        }));
            }
            
            @Override
            public String visit(final TextInput input) {
                return Joiner.on(COMMA_SEP).join(attributeValue.getValues());
            }
            
            @Override
            public String visit(final TextAreaInput input) {
                return Joiner.on(COMMA_NEWLINE_SEP).join(attributeValue.getValues());
            }
            
            @Override
            public String visit(final PersonSuggestInput suggestInput) {
                // Values that PersonId.PARSE turns into null are dropped. Collecting into an
                // ImmutableSet removes duplicate ids but keeps first-seen order, so each person
                // prints once.
                final ImmutableSet<PersonId> personIds = FluentIterable.from(attributeValue.getValues()) //
                        .transform(PersonId.PARSE) //
                        .filter(Predicates.notNull()).toSet();
                // Teasers are loaded in one batch within the caller's authorization context.
                // Functions.forMap throws IllegalArgumentException for any id absent from the
                // returned map, which createModel reports as the generic error.
                final ImmutableMap<PersonId, PersonTeaserModel> persons = _profileTeaserService.getPersonTeasersByIds(personIds, authContext);
                return Joiner.on(COMMA_SEP).skipNulls().join(
                                FluentIterable.from(personIds).transform(Functions.forMap(persons)).transform(getPersonTeaserToFullnameFn(messages, true)));
            }
            
            @Override
            public String visit(final NumberInput numberInput) {
                return Joiner.on(COMMA_SEP).join(attributeValue.getValues());
            }
            
            @Override
            public String visit(final ArithmeticOperationInput input) {
                return Joiner.on(COMMA_SEP).join(attributeValue.getValues());
            }
        });
        return new EntityPrintPreviewEntityAttribute(label, value);
    }

    /**
     * Tags are printed only if the stored string is not blank and tags are enabled for the entity
     * type.
     */
    @CheckForNull
    private String getTags(final EntityDetails entity) {
        final String tags = entity.getTags();
        if (StringUtil.isBlank(tags) || !_entityConfigService.tagsEnabled(entity.getType())) {
            return null;
        }
        // Splitting on commas together with their surrounding whitespace normalizes spacing. For
        // example "red , blue,green" becomes "red, blue, green". Trailing empty parts are dropped
        // by String.split.
        return Joiner.on(COMMA_SEP).join(tags.split("\\s*,\\s*"));
    }

    /**
     * Produces null for a null or empty list. Otherwise every linked entity yields exactly one
     * entry, in the original order.
     */
    @CheckForNull
    private ImmutableList<EntityPrintPreviewLink> getAssignedEntities(final EntityDetails entity, final ServerLocalizedMessages messages) {
        final ImmutableList<EntityInfo> linkedEntities = entity.getLinkedEntities();
        if (linkedEntities == null || linkedEntities.isEmpty()) {
            return null;
        }
        return FluentIterable.from(linkedEntities).transform(new Function<EntityInfo, EntityPrintPreviewLink>() {
            @Override
            public EntityPrintPreviewLink apply(final EntityInfo input) {
                // Invisible linked entities still take a slot, but as unlinked secret item text,
                // so the user sees how many there are without seeing their names.
                return input.isVisible() //
                        ? new EntityPrintPreviewLink( //
                                _internalLinkService.getEntityUrl(input.getId(), InternalLinkService.LinkType.URL), input.getName())
                        : new EntityPrintPreviewLink(null, messages.basicConstants().secretItem());
            }
        }).filter(Predicates.notNull()).toList();
    }

    /**
     * Version data prints only if the entity has a version and its type makes the release process
     * mandatory. The release and expiration dates may each be null.
     */
    @CheckForNull
    private EntityPrintPreviewVersion getVersionModel(final EntityDetails entity, final ServerLocalizedMessages  messages) {
        final EntityVersionClientModel version = entity.getVersion();
        if (version == null || !_entityConfigService.releaseProcessMandatory(entity.getType())) {
            return null;
        }
        final String versionType = getVersionTypeString(version.getVersionType(), messages);
        // Declined is decided by comparing status names as strings, not by comparing the status
        // objects themselves.
        final boolean isDeclined = ReleaseProcessStatus.DECLINED.getName().equals(version.getStatus().getName());
        final String releaseDate = formatDateTime(version.getReleaseDate(), messages);
        final String expirationDate = formatDateTime(version.getExpirationDate(), messages);
        return new EntityPrintPreviewVersion(versionType, version.getVersionString(), releaseDate, expirationDate,
                isDeclined);
    }

    /**
     * A null date stays null so the template can omit it. Other dates are formatted with a fresh
     * ServerDateFormatter built from the page messages.
     */
    @CheckForNull
    private String formatDateTime(@Nullable final Date date, final ServerLocalizedMessages messages) {
        if (date == null) {
            return null;
        }
        return new ServerDateFormatter(messages, null)
                .formatDateTime(date);
    }

    /**
     * Deleted persons always print as the deleted-user text. Invisible persons print as the secret
     * item text unless showSecretName is true. Only the remaining persons are looked up again to
     * get their locale-annotated name.
     */
    @Nonnull
    private String getFullname(@Nonnull final PersonTeaserModel input, final boolean showSecretName,
            ServerLocalizedMessages messages) {
        if (input.isDeleted()) {
            return messages.profileConstants().deletedUser();
        }
        if (!input.isVisible() && !showSecretName) {
            return messages.basicConstants().secretItem();
        }
        final DBPerson dbPerson = _personService.getPersonById(input.getId());
        return _personService.getAnnotatedNameWithLocale(dbPerson, messages.getLocale());
    }

	/**
	 * Wraps getFullname as a Guava Function for use in FluentIterable and Joiner pipelines,
	 * binding the page messages and the secrecy flag.
	 */
	@Nonnull
	private Function<PersonTeaserModel, String> getPersonTeaserToFullnameFn(//
            final ServerLocalizedMessages messages, //
			final boolean showSecretName) {
        return new NullPermeableFunction<PersonTeaserModel, String>() {
            @Override
            protected String applySafe(final PersonTeaserModel input) {
				return getFullname(input, showSecretName, messages);
            }
        };
    }

	/**
	 * Adds a fallback text for a missing person. The wiki author line uses it to print the
	 * unknown-author text.
	 */
	@Nonnull
	private String getFullnameWithDefault(@Nullable final PersonTeaserModel person, final String defaultName,
			final boolean showSecretName,
			final ServerLocalizedMessages messages) {
		return person != null ? getFullname(person, showSecretName, messages) : defaultName;
	}

	/**
	 * Maps the three known version types to localized labels. Any other value prints as an empty
	 * string rather than failing.
	 */
	@Nonnull
    private String getVersionTypeString(final EntityVersionType entityVersionType, final ServerLocalizedMessages messages) {
        switch (entityVersionType) {
            case DRAFT:
                return messages.entityVersionConstants().draftVersion();
            case MAJOR:
                return messages.entityVersionConstants().majorVersion();
            case MINOR:
                return messages.entityVersionConstants().minorVerson();
            default:
                return "";
        }
    }

    @Nonnull
    private String getPageTitle(final EntityDetails entity, final ServerLocalizedMessages messages, //
            final AuthorizationContext authContext, final HttpServletRequest request) {
        final EntityType entityType = entity.getType();
        final String translatedEntityType = messages.entityConstants(entityType).entity(entityType);
        final String entityPageTitle = messages.entityMessages(entityType).entityPageTitle(entity.getName(), translatedEntityType);
        // The title is the print preview prefix, a space and the entity's localized page title,
        // for example "Prefix Name – Type". PageTitleUtil then appends the site's default title as
        // a suffix.
        return PageTitleUtil.appendPageTitleSuffix(
                messages.entityPrintPreviewMessages().pageTitlePrefix() + " "
                        + entityPageTitle,
                _settings.getDefaultSiteTitle());
    }
}
