/*
 * Serves the preview of a single entity. After an ENTITY_READ_DETAILS check it loads the entity
 * and builds the parts every preview shares: icon, subscription option, entity path link, visible
 * linked-entity teasers, start and end times and dynamic attributes. The amount request parameter,
 * or the configured default when it is absent, decides whether the basic preview is returned.
 * Otherwise extendedPreview adds admin and assignee teasers, privacy settings, tags and version
 * info.
 */
package de.braretix.connect.api.entity.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.common.IdCustomEditors;
import de.braretix.connect.api.entity.converter.EntityDataConverterFactory;
import de.braretix.connect.api.entity.converter.EntityTeaserConverterFactory;
import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.connect.api.entity.model.EntityPreview;
import de.braretix.connect.api.entity.model.EntityTeaser;
import de.braretix.connect.api.entity.model.EntityVersionInfo;
import de.braretix.connect.api.entity.service.EntityOptionService;
import de.braretix.connect.api.module.model.DynamicEntityAttribute;
import de.braretix.connect.api.person.converter.PersonTeaserConverterFactory;
import de.braretix.connect.api.person.model.PersonTeaser;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTeaserService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.server.shared.model.EntityPreviewAmount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.swagger.v3.oas.annotations.tags.Tags;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "${api.root}/v1/entity")
@Tags({@Tag(name = "Entity"), @Tag(name = "Entity Preview")})
@ParametersAreNonnullByDefault
public class EntityPreviewController extends IdCustomEditors {

  private final Settings _settings;
  private final EntityService _entityService;
  private final EntityConfigService _entityConfigService;
  private final EntityOptionService _entityOptionService;
  private final InternalLinkService _internalLinkService;
  private final EntityAdministrationWorkflowService _adminService;
  private final ProfileTeaserService _profileTeaserService;
  // Obtained once from the factory in the constructor and reused for every admin and assignee
  // teaser.
  private final Function<PersonTeaserModel, PersonTeaser> _personConverter;
  private final EntityTeaserService _entityTeaserService;
  private final EntityTeaserConverterFactory _entityConverterFactory;
  private final EntityDataConverterFactory _entityDataConverterFactory;
  private final EntityVersionService _entityVersionService;

  @Autowired
  public EntityPreviewController(
      Settings settings,
      EntityService entityService,
      EntityConfigService entityConfigService,
      EntityOptionService entityOptionService,
      InternalLinkService internalLinkService,
      EntityAdministrationWorkflowService adminService,
      ProfileTeaserService profileTeaserService,
      PersonTeaserConverterFactory personConverterFactory,
      EntityTeaserService entityTeaserService,
      EntityTeaserConverterFactory entityConverterFactory,
      EntityDataConverterFactory entityDataConverterFactory,
      EntityVersionService entityVersionService) {
    super();
    _settings = settings;
    _entityService = entityService;
    _entityConfigService = entityConfigService;
    _entityOptionService = entityOptionService;
    _internalLinkService = internalLinkService;
    _adminService = adminService;
    _profileTeaserService = profileTeaserService;
    _personConverter = personConverterFactory.converter();
    _entityTeaserService = entityTeaserService;
    _entityConverterFactory = entityConverterFactory;
    _entityDataConverterFactory = entityDataConverterFactory;
    _entityVersionService = entityVersionService;
  }

  /**
   * Returns data needed for showing a preview of an entity.
   */
  @RequestMapping(value = "/{entityId}/preview", method = RequestMethod.GET)
  @Nonnull
  @Operation(description = "Returns data needed for showing a preview of an entity.")
  public EntityPreview get(@PathVariable EntityId entityId,
                           @AuthorizedContext AuthorizationContext authContext,
                           @RequestParam(name = "amount", required = false) @Nullable EntityPreviewAmount previewAmount) {
    // The permission check runs before the entity is loaded.
    authContext.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
    DBEntity dbEntity = _entityService.getByIdNotNull(entityId);
    IconType icon = _entityConfigService.icon(dbEntity.getType());

    ImmutableList.Builder<EntityOption> optionBuilder = ImmutableList.builder();
    // The subscription option is listed only when it offers at least one possible state, so the
    // options list may be empty.
    EntityOption subscriptionOption = _entityOptionService.getSubscriptionOption(entityId, authContext);
    if (!subscriptionOption.getPossibleStates().isEmpty()) {
      optionBuilder.add(subscriptionOption);
    }
    String entityUrl = _internalLinkService.getEntityUrl(entityId, InternalLinkService.LinkType.PATH);
    Set<EntityId> linkedEntityIds = dbEntity.getLinkedEntityIds();
    // Linked ids are loaded as one-line-name teasers in a single batch call. Entities that fail
    // EntityInfo.IS_VISIBLE are then dropped before conversion.
    ImmutableList<EntityTeaser> linkedEntities = _entityTeaserService
        .getTeasersByIds(StaticTeaser.ONE_LINE_ENTITY_NAME, List.copyOf(linkedEntityIds), authContext)
        .stream()
        .filter(EntityInfo.IS_VISIBLE)
        .map(_entityConverterFactory.converter())
        .collect(ImmutableList.toImmutableList());

    // Absent start or end dates stay null rather than being defaulted.
    DateTime startTime = dbEntity.getStartAt() != null ? new DateTime(dbEntity.getStartAt()) : null;
    DateTime endTime = dbEntity.getEndAt() != null ? new DateTime(dbEntity.getEndAt()) : null;
    // The converter is built for the entity type with the ALWAYS_SHOW_IN_RESULT config and may
    // return null for an attribute; such entries are filtered out so the list holds no nulls.
    ImmutableList<DynamicEntityAttribute> attributes = dbEntity.getDynamicAttributes()
                                                               .stream()
                                                               .map(_entityDataConverterFactory.converter(dbEntity.getType(), authContext, DynamicAttributeConfig.ALWAYS_SHOW_IN_RESULT))
                                                               .filter(Objects::nonNull)
                                                               .collect(ImmutableList.toImmutableList());

    ImmutableList<EntityOption> entityOptions = optionBuilder.build();
    // && binds tighter than ||, so the basic preview is chosen when the parameter is BASIC, or
    // when it is absent and the setting is BASIC. For example, amount absent with setting BASIC
    // gives basic. Amount set to a non-BASIC value gives the extended preview even if the setting
    // is BASIC, and amount absent with any other setting also gives extended.
    if (previewAmount == null && _settings.entityPreviewAmount() == EntityPreviewAmount.BASIC
        || previewAmount == EntityPreviewAmount.BASIC) {
      return new EntityPreview(
          dbEntity.getId(),
          dbEntity.getName(),
          dbEntity.getType().getName(),
          CoreApp.SOCIAL.getSimpleName(),
          icon.name(),
          entityOptions,
          entityUrl,
          linkedEntities,
          startTime,
          endTime,
          dbEntity.getLocation(),
          attributes);
    }

    // The shared parts computed above are handed over, so extendedPreview does not reload them.
    return extendedPreview(dbEntity, icon, entityOptions, entityUrl, linkedEntities, startTime, endTime, attributes, authContext);
  }

  @Nonnull
  private EntityPreview extendedPreview(DBEntity dbEntity, IconType icon, ImmutableList<EntityOption> entityOptions, String entityUrl,
                                        ImmutableList<EntityTeaser> linkedEntities, @Nullable DateTime startTime, @Nullable DateTime endTime,
                                        ImmutableList<DynamicEntityAttribute> attributes, AuthorizationContext authContext) {
    // Either the admin or the assignee may be missing; teasers are fetched only when at least one
    // exists.
    EntityMember admin = _adminService.getAdmin(dbEntity.getId());
    PersonId assigneeId = dbEntity.getAssignee();
    PersonTeaser adminTeaser = null;
    PersonTeaser assignee = null;
    if (assigneeId != null || admin != null) {
      // Both ids go into one set so a single batch lookup serves both, and a person who is admin
      // and assignee at once is requested only once.
      ImmutableSet.Builder<PersonId> teasersToLoad = ImmutableSet.builder();
      if (assigneeId != null) {
        teasersToLoad.add(assigneeId);
      }
      if (admin != null) {
        teasersToLoad.add(admin.getPersonId());
      }
      ImmutableMap<PersonId, PersonTeaserModel> personTeasersByIds = _profileTeaserService.getPersonTeasersByIds(teasersToLoad.build(), authContext);
      if (admin != null) {
        // adminTeaser stays null without an admin; otherwise it is converted from the batch result
        // for the admin's person id.
        adminTeaser = _personConverter.apply(personTeasersByIds.get(admin.getPersonId()));
      }
      // The assignee is looked up in the same batch map by the entity's assignee id.
      assignee = _personConverter.apply(personTeasersByIds.get(assigneeId));
    }
    // These privacy settings feed both the visibility rules and the derived visibility restriction
    // below.
    EntityInfoTabPrivacySettings privacySettings = _entityService.getEntityInfoTabPrivacySettings(dbEntity.getId(), authContext);
    EntityVersionInfo versionInfo = getEntityVersionInfoForPreview(dbEntity.getId(), authContext);

    // Tags are included only when tags are enabled for the entity type and are null otherwise;
    // admin, assignee and version info may also be null here.
    return new EntityPreview(
        dbEntity.getId(),
        dbEntity.getName(),
        dbEntity.getType().getName(),
        CoreApp.SOCIAL.getSimpleName(),
        icon.name(),
        entityOptions,
        entityUrl,
        linkedEntities,
        startTime,
        endTime,
        dbEntity.getLocation(),
        attributes,
        adminTeaser,
        privacySettings.getVisibilityRules(),
        getVisibilityRestriction(privacySettings),
        _entityConfigService.tagsEnabled(dbEntity.getType()) ? dbEntity.getTags() : null,
        versionInfo,
        assignee);
  }

  // Returns version info only when there is something to show. It returns null if the user has no
  // current version, or if the type neither requires a release process nor has more than one
  // status.
  @CheckForNull
  private EntityVersionInfo getEntityVersionInfoForPreview(EntityId entityId, AuthorizationContext authContext) {
    EntityVersion dbEntityVersion = _entityVersionService.getCurrentEntityVersionForUser(entityId, authContext);
    if (dbEntityVersion == null) {
      return null;
    }
    EntityType entityType = dbEntityVersion.getStatus().getEntityType();

    // A mandatory release process switches on the version string; the status name is reported only
    // when the type offers more than one status. Example: a type with one status and no mandatory
    // release yields null. With two statuses and no mandatory release, the status name is set and
    // the version string stays null.
    boolean includeReleaseData = _entityConfigService.releaseProcessMandatory(entityType);
    String entityStatus = null;
    if (_entityConfigService.getAvailableEntityStatus(entityType).size() > 1) {
      entityStatus = dbEntityVersion.getStatus().getName();
    }

    if (!includeReleaseData && entityStatus == null) {
      return null;
    }

    // Release and expiration dates are converted whenever present, even when the version string is
    // left out.
    DateTime publicationTime = dbEntityVersion.getReleaseDate() != null ? new DateTime(dbEntityVersion.getReleaseDate()) : null;
    DateTime expireTime = dbEntityVersion.getExpirationDate() != null ? new DateTime(dbEntityVersion.getExpirationDate()) : null;
    String versionString = includeReleaseData ? dbEntityVersion.getVersionString() : null;

    return new EntityVersionInfo(
        versionString,
        dbEntityVersion.getChangeMessage(),
        publicationTime,
        expireTime,
        dbEntityVersion.getStatus().isPublished(),
        dbEntityVersion.getStatus().isArchived(),
        entityStatus);

  }

  @Nonnull
  private EntityPreview.VisibilityRestriction getVisibilityRestriction(EntityInfoTabPrivacySettings privacySettings) {
    // No public roles gives NONE; with public roles, the result is OPEN when
    // isWorkstreamPublicVisible is true and CLOSED otherwise.
    if (!privacySettings.isWorkstreamPublicRolesExists()) {
      return EntityPreview.VisibilityRestriction.NONE;
    }
    if (privacySettings.isWorkstreamPublicVisible()) {
      return EntityPreview.VisibilityRestriction.OPEN;
    }
    return EntityPreview.VisibilityRestriction.CLOSED;
  }



}
