/*
 * Builds a boolean expression of role conditions that says who holds a given right on a given
 * item. hasRight dispatches twice. HasRightVisitor picks a right visitor by the item's kind:
 * entity, profile, survey, multi-wiki version or multi-wiki version section. That visitor then
 * picks the expression by right, and any pairing not handled yields FALSE. Fixed rules are made
 * straight from predefined role expressions, while configurable rights take the options configured
 * at a path and keep those that are forced or selected for the item. Data those rules need comes
 * through the caller's CalculationContext, with BatchFetchers that load a whole set of keys per
 * call.
 */
package de.braretix.onx.authorization.business.impl;

import static de.braretix.onx.authorization.business.StaticPredefinedRole.ENTITY_ADMIN;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.ENTITY_CO_ADMIN;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.ENTITY_HAS_INVITATION;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.ENTITY_HAS_REJECTED;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.ENTITY_HAS_SEND_JOINREQUEST;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.ENTITY_MEMBER;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.ENTITY_MEMBER_OF_PARENT;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.ENTITY_UNDECIDED;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.EVENT_HAS_NO_STATUS;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.LOGGED_IN;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.PERSON_FRIEND;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.PERSON_HAS_INVITED;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.PROFILE_OWNER;
import static de.braretix.onx.authorization.business.StaticPredefinedRole.SURVEY_PARTICIPANT;
import static de.braretix.onx.common.shared.model.action.StaticAction.MULTI_WIKI_READ;
import static de.braretix.onx.common.shared.model.action.StaticEntityAction.ENTITY_READ_PRIVATE;
import static de.braretix.onx.container.shared.model.right.StaticRight.MULTI_WIKI_VERSION_READ;
import static de.braretix.onx.container.shared.model.right.StaticRight.MULTI_WIKI_VERSION_SECTION_READ;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.ItemPathHelper;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.DefaultRightVisitor;
import de.braretix.onx.container.shared.model.right.DynamicRight;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.model.right.Rights;
import de.braretix.onx.container.shared.model.right.StaticRight;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Apart from injected services and the logger, the class holds no state. Each hasRight call builds
 * fresh visitors, so anything shared across calls lives in the CalculationContext the caller
 * passes in.
 */
@Service("authorizationRightsService")
public class RightsService {

  private static final Logger LOG = LoggerFactory.getLogger(RightsService.class);

  @Autowired
  private EntityService _entityService;

  @Autowired
  private SurveyService _surveyService;

  @Autowired
  private Settings _settings;

  @Autowired
  private ConfigFileService _configFileService;

  @Autowired
  private EntityConfigService _entityConfig;

  @Autowired
  private MultiWikiService _multiWikiService;

  @Autowired
  private EntityVersionService _entityVersionService;

  @Nonnull
  public BoolExpr hasRight(@Nonnull final CalculationContext calculationContext,
      @Nonnull final Item<?> item, @Nullable ComponentType childModuleType, @Nonnull Right right,
      @Nonnull final ItemPathHelper itemPathHelper) {
    // The result depends on both the item's concrete type and the right. childModuleType is read
    // only by entity writes, and itemPathHelper only by multi-wiki version reads.
    return item.accept(
        new HasRightVisitor(calculationContext, childModuleType, right, itemPathHelper));
  }

  /**
   * Base for every right visitor here. Any right a subclass does not override is denied, so a
   * newly supported right needs an explicit override in the matching visitor.
   */
  private static class BaseRightVisitor extends DefaultRightVisitor<BoolExpr> {

    // return false by default
    @Override
    protected final BoolExpr visitDefault(final Right right) {
      return BoolExpr.FALSE;
    }
  }

  /**
   * Gathers the expressions of the options configured at path that are either forced or named in
   * authorityNames. For example, with options A (forced), B and C and authorityNames {B}, the
   * result is A's expression OR B's expression.
   */
  @Nonnull
  private BoolExpr checkOptionsFor(@Nonnull Path path,
      @Nonnull Collection<String> authorityNames) {
    // The config file is asked for again on every call, so the result follows whatever
    // configuration getConfigFile returns at that moment.
    ImmutableCollection<ConfOption> options =
        _configFileService.getConfigFile().getConfOption(path).getOptions().values();

    ImmutableSet.Builder<BoolExpr> expr = ImmutableSet.builder();
    for (ConfOption option : options) {
      // A forced option applies whether or not its name was selected, which makes it the only kind
      // that counts when authorityNames is empty.
      if (option.isForced() || authorityNames.contains(option.getName())) {
        expr.add(option.getExpr());
      }
    }
    // Collecting into a set drops duplicates, so options sharing one expression add it once.
    return BoolExpr.or(expr.build());
  }

  /**
   * Profile rights depend only on predefined role conditions and load no data.
   */
  private final class ProfileRightVisitor extends BaseRightVisitor {

    private final ProfileItem _item;

    private ProfileRightVisitor(@Nonnull ProfileItem item) {
      _item = item;
    }

    @Override
    public BoolExpr visitPersonRemoveContact() {
      // Removing a contact needs an existing friendship and is never offered on one's own profile.
      return BoolExpr.and(PERSON_FRIEND.expr(), PROFILE_OWNER.notExpr());
    }

    @Override
    public BoolExpr visitPersonSendMessage() {
      return BoolExpr.and(LOGGED_IN.expr());
    }

    @Override
    public BoolExpr visitPersonAddContact() {
      // Adding a contact needs a logged-in user on someone else's profile, with no friendship and
      // no pending invitation, so a second request cannot be made while one is open.
      return BoolExpr
          .and(LOGGED_IN.expr(), PROFILE_OWNER.notExpr(), PERSON_FRIEND.notExpr(),
              PERSON_HAS_INVITED.notExpr());
    }

    @Override
    public BoolExpr visitPersonRemoveInvitation() {
      // Withdrawing an invitation is possible only while one is pending.
      return PERSON_HAS_INVITED.expr();
    }
  }

  /**
   * Survey rights read the survey's own settings while the expression is built, so expiry is
   * judged at build time, not when the expression is used.
   */
  private final class SurveyRightVisitor extends BaseRightVisitor {

    private final DBSurvey _survey;

    private SurveyRightVisitor(@Nonnull DBSurvey survey) {
      _survey = survey;
    }

    @Override
    public BoolExpr visitSurveyReadResult() {
      // With PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME, an expired survey returns TRUE and shows
      // results to everyone, while an open one shows them only to participants. ADMIN_ONLY and any
      // other value give FALSE here.
      switch (_survey.getResultVisibility()) {
        case ADMIN_ONLY:
          return BoolExpr.FALSE;
        case PARTICIPANT:
          return SURVEY_PARTICIPANT.expr();
        case PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME:
          return _surveyService.isExpired(_survey) ? BoolExpr.TRUE : SURVEY_PARTICIPANT.expr();
        default:
          return BoolExpr.FALSE;
      }
    }

    @Override
    public BoolExpr visitSurveyUpdateAnswer() {
      // Changing an answer needs both that the survey lets participants modify and that it has not
      // expired. Failing either, nobody gets the right, not even participants.
      return _survey.isParticipantMayModify() && !_surveyService.isExpired(_survey)
          ? SURVEY_PARTICIPANT.expr()
          : BoolExpr.FALSE;
    }
  }

  /**
   * Batch key carrying the whole entity, so fetchers can hand entities to the entity service. Only
   * the entity id is given to the superclass.
   */
  private static class EntityKey extends AbstractImmutableEqualsObject {

    /**
     * Unwraps the entity from a key. asMap uses it to index the keys of one batch by entity id.
     */
    public static final Function<EntityKey, DBEntity> TO_ENTITY =
        new NullPermeableFunction<EntityKey, DBEntity>() {
          @Override
          protected DBEntity applySafe(EntityKey input) {
            return input._entity;
          }
        };

    private final DBEntity _entity;

    EntityKey(@Nonnull DBEntity entity) {
      super(entity.getId());
      _entity = entity;
    }

    @Nonnull
    public static ImmutableMap<EntityId, DBEntity> asMap(@Nonnull Set<EntityKey> keys) {
      // Guava's uniqueIndex throws if two keys in the set carry entities with the same id.
      return Maps.uniqueIndex(Iterables.transform(keys, TO_ENTITY), DBEntity.TO_ENTITY_ID);
    }
  }

  /**
   * Entity rights mix predefined member-status roles, per-type entity configuration, global
   * settings and per-entity privacy data loaded in batches.
   */
  private final class EntityItemRightVisitor extends BaseRightVisitor {

    private final DBEntity _entity;
    private final ComponentType _childModuleType;
    private final EntityItem _entityItem;
    private final CalculationContext _calculationContext;

    private EntityItemRightVisitor(@Nonnull final CalculationContext calculationContext,
        @Nonnull final EntityItem entity, @Nullable ComponentType childModuleType) {
      _calculationContext = calculationContext;
      _entity = entity.getEntity();
      _entityItem = entity;
      _childModuleType = childModuleType;
    }

    @Override
    public BoolExpr visitEntityRead() {
      // Reading an entity is governed by its VISIBILITY privacy selection.
      return checkEntityPrivacySelection(DBPrivacyType.VISIBILITY);
    }

    /**
     * The options configured for the privacy type's right on this entity, granted when forced or
     * selected in the entity's stored privacy settings; the settings of all entities asked for in
     * one calculation are fetched in one batch.
     */
    @Nonnull
    private BoolExpr checkEntityPrivacySelection(@Nonnull final DBPrivacyType privacyType) {
      final Path path = Path.builder().add(_entityItem).add(privacyType.getRight()).build();
      // Rows for every privacy type of the entity are fetched and cached under the right's key.
      // The final function keeps only rows of the requested type before matching them against the
      // configured options.
      return _calculationContext.get(privacyType.getRight(), new EntityKey(_entity),
          new BatchFetcher<EntityKey, Iterable<DBPrivacySelection>>() {
            @Override
            public Map<EntityKey, Iterable<DBPrivacySelection>> fetch(Set<EntityKey> keys) {
              // One query covers the whole key set. An entity with no stored rows gets an empty
              // list from the multimap, which leaves only forced options in effect.
              final ImmutableListMultimap<EntityId, DBPrivacySelection> selections =
                  _entityService.getPrivacySelectedAuthoritiesFromDB(EntityKey.asMap(keys).keySet());
              // Maps.asMap gives a view over the key set whose values are computed on lookup from
              // the already-loaded multimap.
              return Maps.asMap(keys, key -> selections.get(key._entity.getId()));
            }
          }, selections -> checkOptionsFor(path, FluentIterable.from(selections)
              .filter(s -> privacyType == s.getPrivacyType())
              .transform(DBPrivacySelection.TO_NAME).toSet()));
    }

    @Override
    public BoolExpr visitEntityEdit() {
      // Editing uses the ENTITY_EDIT selection, checked the same way as reading.
      return checkEntityPrivacySelection(DBPrivacyType.ENTITY_EDIT);
    }

    /**
     * Writing goes into a component of the entity: the component's ENTITY_WRITE options, granted
     * when forced or among the roles the component is opened for. Without a component (or one the
     * entity does not have) there is nothing to write to.
     */
    @Override
    public BoolExpr visitEntityWrite() {
      final ComponentType componentType = _childModuleType;
      if (componentType == null) {
        return BoolExpr.FALSE;
      }
      // The component type is part of the path, so each component type can have its own configured
      // write options.
      final Path path = Path.builder().add(_entityItem).add(componentType)
          .add(StaticRight.ENTITY_WRITE).build();
      // The cached value is the entity's full component map, not a single component, so writes to
      // different component types on the same entity can share one fetch, and the type is picked
      // only afterwards.
      return _calculationContext.get(StaticRight.ENTITY_WRITE, new EntityKey(_entity),
          new BatchFetcher<EntityKey, Map<ComponentType, DBEntityComponent>>() {
            @Override
            public Map<EntityKey, Map<ComponentType, DBEntityComponent>> fetch(
                Set<EntityKey> keys) {
              // An entity with no components gets an empty row from the table, so its write check
              // ends in FALSE.
              final ImmutableTable<EntityId, ComponentType, DBEntityComponent> components =
                  _entityService.getComponentsByEntities(EntityKey.asMap(keys));
              return Maps.asMap(keys, key -> components.row(key._entity.getId()));
            }
          }, components -> {
            final DBEntityComponent component =
                components != null ? components.get(componentType) : null;
            return component != null ? checkOptionsFor(path, component.getOpenForAuthNames())
                : BoolExpr.FALSE;
          });
    }

    @Override
    public BoolExpr visitInvite() {
      // Inviting is governed by the INVITING privacy selection.
      return checkEntityPrivacySelection(DBPrivacyType.INVITING);
    }

    @Override
    public BoolExpr visitEntityModifyTitle() {
      // Changing the title uses the MODIFY_TITLE selection.
      return checkEntityPrivacySelection(DBPrivacyType.MODIFY_TITLE);
    }

    @Override
    public BoolExpr visitJoin() {
      // The member workflow configured for the entity's type decides the rule. Member workflows
      // need the JOINING selection plus no existing relationship, while event workflows need
      // JOINING plus no event status.
      return _entityConfig.getEntityMemberWorkflow(_entityItem.getEntity().getType())
          .accept(new EntityMemberWorkflow.Visitor<BoolExpr>() {
            @Override
            public BoolExpr visitMember() {
              return BoolExpr.and(checkEntityPrivacySelection(DBPrivacyType.JOINING),
                  mayJoinOrRequestMembershipCondition());
            }

            @Override
            public BoolExpr visitEvent() {
              return BoolExpr.and(checkEntityPrivacySelection(DBPrivacyType.JOINING),
                  EVENT_HAS_NO_STATUS.expr());
            }
          });
    }

    @Override
    public BoolExpr visitJoinRequest() {
      // A join request fits only when direct joining is not granted. For example, an entity whose
      // JOINING option does not match but whose JOIN_REQUEST option does lets unrelated users
      // request. Events never accept requests.
      return _entityConfig.getEntityMemberWorkflow(_entityItem.getEntity().getType())
          .accept(new EntityMemberWorkflow.Visitor<BoolExpr>() {
            @Override
            public BoolExpr visitMember() {
              return BoolExpr
                  .and(BoolExpr.not(checkEntityPrivacySelection(DBPrivacyType.JOINING)),
                      checkEntityPrivacySelection(DBPrivacyType.JOIN_REQUEST),
                      mayJoinOrRequestMembershipCondition());
            }

            @Override
            public BoolExpr visitEvent() {
              return BoolExpr.FALSE;
            }
          });
    }

    @Nonnull
    private BoolExpr mayJoinOrRequestMembershipCondition() {
      // The user must not already be invited, requesting, a member, undecided or rejected, so any
      // existing relationship blocks both joining and requesting.
      return BoolExpr.and(ENTITY_HAS_INVITATION.notExpr(), ENTITY_HAS_SEND_JOINREQUEST.notExpr(),
          ENTITY_MEMBER.notExpr(),
          ENTITY_UNDECIDED.notExpr(), ENTITY_HAS_REJECTED.notExpr());
    }

    @Override
    public BoolExpr visitRemoveJoinRequest() {
      // Only the user who has sent a join request can withdraw it.
      return ENTITY_HAS_SEND_JOINREQUEST.expr();
    }

    @Override
    public BoolExpr visitEntityAcceptInvite() {
      // Also granted to users who have rejected, so a rejection does not stop a later acceptance.
      return BoolExpr.or(ENTITY_HAS_INVITATION.expr(), ENTITY_HAS_REJECTED.expr());
    }

    @Override
    public BoolExpr visitEntityDelete() {
      // Exactly one of delete and delete-request is open to admins, depending on whether the
      // entity type allows deletion by admin. For example, with that flag false, admins get only
      // the request right.
      return _entityConfig.deleteByAdminActivated(_entity.getType()) ? ENTITY_ADMIN.expr()
          : BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visitEntityDeleteRequest() {
      return !_entityConfig.deleteByAdminActivated(_entity.getType()) ? ENTITY_ADMIN.expr()
          : BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visitEntityLeave() {
      // Admins can never leave. When the type allows leaving, invited users, members and undecided
      // users may; otherwise only users holding an invitation can.
      return BoolExpr.and(ENTITY_ADMIN.notExpr(),
          _entityConfig.leaveAllowed(_entity.getType())
              ? BoolExpr.or(ENTITY_HAS_INVITATION.expr(), ENTITY_MEMBER.expr(),
              ENTITY_UNDECIDED.expr())
              : ENTITY_HAS_INVITATION.expr());
    }

    @Override
    public BoolExpr visitEntitySendNewsletter() {
      return checkEntityPrivacySelection(DBPrivacyType.NEWSLETTER);
    }

    @Override
    public BoolExpr visitEntityWriteInviteOptions() {
      return ENTITY_CO_ADMIN.expr();
    }

    @Override
    public BoolExpr visitInviteEntityMembers() {
      // A global setting widens inviting from co-admins to members of the entity or of its parent
      // entity.
      return _settings.isOrdinaryUsersMayInviteMembers()
          ? BoolExpr.or(ENTITY_MEMBER.expr(), ENTITY_MEMBER_OF_PARENT.expr())
          : ENTITY_CO_ADMIN.expr();
    }

    @Override
    public BoolExpr visitEntityRecommendToMembers() {
      // The same setting pattern applies to recommending, through its own flag.
      return _settings.isOrdinaryUsersMayRecommendToMembers()
          ? BoolExpr.or(ENTITY_MEMBER.expr(), ENTITY_MEMBER_OF_PARENT.expr())
          : ENTITY_CO_ADMIN.expr();
    }

    @Override
    public BoolExpr visitEntityChangeParent(EntityType param) {
      // The right is built per target entity type, so each target type gets its own calculation
      // key and its own configuration path.
      DynamicRight entityChangeParent = Rights.entityChangeParent(param);
      return _calculationContext.get(entityChangeParent, new EntityKey(_entity),
          new BatchFetcher<EntityKey, Iterable<DBEntityLinkedEntityPrivacy>>() {
            @Override
            public Map<EntityKey, Iterable<DBEntityLinkedEntityPrivacy>> fetch(
                Set<EntityKey> keys) {
              // Linked-entity privacy rows for all keys come from a single service call.
              ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> linkedPrivacies =
                  _entityService.getEntityLinkedEntityPrivacies(EntityKey.asMap(keys));
              return Maps.asMap(keys,
                  new Function<EntityKey, Iterable<DBEntityLinkedEntityPrivacy>>() {

                    @Nullable
                    @Override
                    public Iterable<DBEntityLinkedEntityPrivacy> apply(@Nullable EntityKey input) {
                      return linkedPrivacies
                          .get(input != null ? input._entity.getId() : null);
                    }
                  });
            }
          }, new Function<Iterable<DBEntityLinkedEntityPrivacy>, BoolExpr>() {
        @Nullable
        @Override
        public BoolExpr apply(@Nullable Iterable<DBEntityLinkedEntityPrivacy> result) {
          // Only the first row whose entity type equals the requested type counts. For example,
          // with rows for two types, a request for the second type uses that row's selected
          // authorities.
          Path path = Path.builder().add(_entityItem).add(entityChangeParent).build();
          for (DBEntityLinkedEntityPrivacy l : result) {
            if (param.equals(l.getEntityType())) {
              return checkOptionsFor(path, l.getSelectedAuthorityNames());
            }
          }
          // With no matching row, no names are selected, so only forced options at the path can
          // grant the right.
          return checkOptionsFor(path, ImmutableSet.<String>of());
        }
      });
    }
  }

  /**
   * Item-level dispatch. Item kinds without an override get FALSE, and each supported kind hands
   * the right to its own visitor.
   */
  private final class HasRightVisitor extends ItemVisitor.DefaultItemVisitor<BoolExpr> {

    private final ComponentType _childModuleType;
    private final Right _right;
    private final ItemPathHelper _itemPathHelper;
    private final CalculationContext _calculationContext;

    private HasRightVisitor(@Nonnull final CalculationContext calculationContext,
        @Nullable ComponentType childModuleType,
        @Nonnull
        Right right, @Nonnull ItemPathHelper itemPathHelper) {
      _calculationContext = calculationContext;
      _childModuleType = childModuleType;
      _right = right;
      _itemPathHelper = itemPathHelper;
    }

    @Override
    public BoolExpr visit(final EntityItem item) {
      // Entity rights also need the calculation context for batching and the child module type for
      // writes.
      return _right.accept(new EntityItemRightVisitor(_calculationContext, item, _childModuleType));
    }

    @Override
    public BoolExpr visit(final ProfileItem item) {
      return _right.accept(new ProfileRightVisitor(item));
    }

    @Override
    public BoolExpr visit(final SurveyItem surveyItem) {
      return _right.accept(new SurveyRightVisitor(surveyItem.getSurvey()));
    }

    @Override
    public BoolExpr visit(final MultiWikiVersion multiWikiVersion) {
      // A multi-wiki version answers only the version-read right. Every other right falls through
      // to FALSE.
      return _right.accept(new BaseRightVisitor() {
        @Override
        public BoolExpr visitMultiWikiVersionRead() {
          // Keyed by multi-wiki version id, so reads of many versions in one calculation share the
          // lookups below.
          return _calculationContext.get(MULTI_WIKI_VERSION_READ,
              multiWikiVersion.getId(),
              new BatchFetcher<MultiWikiVersionId, List<EntityVersion>>() {
                @Override
                public Map<MultiWikiVersionId, List<EntityVersion>> fetch(
                    Set<MultiWikiVersionId> keys) {
                  // Two service calls per batch: first the links from multi-wiki versions to
                  // entity versions, then every linked entity version loaded at once.
                  ImmutableSetMultimap<MultiWikiVersionId, EntityVersionId> versionIds =
                      _entityVersionService
                          .getEntityVersionsForMultiWikiVersions(keys);
                  final ImmutableMap<EntityVersionId, EntityVersion> versions =
                      _entityVersionService
                          .getVersionsByIds(versionIds.inverse().keySet());
                  return Maps.asMap(keys, new Function<MultiWikiVersionId, List<EntityVersion>>() {

                    @Nullable
                    @Override
                    public List<EntityVersion> apply(@Nullable MultiWikiVersionId input) {
                      // Linked ids whose version was not returned are dropped, so the list holds
                      // only versions that actually loaded.
                      return FluentIterable.from(versionIds.get(input))
                          .transform(versions::get)
                          .filter(Objects::nonNull)
                          .toList();
                    }
                  });
                }
              }, new Function<List<EntityVersion>, BoolExpr>() {

                @Nullable
                @Override
                public BoolExpr apply(final List<EntityVersion> versions) {
                  // A version with no loadable entity version is logged and denied to everyone.
                  if (versions.isEmpty()) {
                    LOG.error(
                        "Cannot retrieve entity version for multi wiki version  " + multiWikiVersion);
                    return BoolExpr.FALSE;
                  } else {
                    ImmutableSet.Builder<BoolExpr> result = ImmutableSet.builder();
                    try {
                      // A published linked version makes the content readable to anyone with the
                      // wiki read right on the parent.
                      if (Iterables.any(versions, new Predicate<EntityVersion>() {
                        @Override
                        public boolean apply(@Nullable EntityVersion input) {
                          return input.getStatus().isPublished();
                        }
                      })) {
                        result.add(_itemPathHelper
                            .createExpression(multiWikiVersion.getParentId(), MULTI_WIKI_READ));
                      }
                      // An unpublished linked version also requires the private read right on its
                      // entity. Both branches can apply, and their expressions are ORed.
                      if (Iterables.any(versions, new Predicate<EntityVersion>() {
                        @Override
                        public boolean apply(@Nullable EntityVersion input) {
                          return !input.getStatus().isPublished();
                        }
                      })) {
                        // getOnlyElement throws if the unpublished versions span more than one
                        // entity id, or if the set is empty; here it is never empty because this
                        // branch only runs when some version is unpublished.
                        EntityId entityId = Iterables.getOnlyElement(
                            FluentIterable.from(versions)
                                .filter(v -> !v.getStatus().isPublished())
                                .transform(EntityVersion::getEntityId)
                                .toSet());
                        result.add(_itemPathHelper.createExpression(entityId, ENTITY_READ_PRIVATE));
                      }
                    } catch (InvalidIDException e) {
                      // If building a path fails, the error is logged and the OR covers only the
                      // expressions added before the failure, possibly none.
                      LOG.error(e.getMessage(), e);
                    }
                    return BoolExpr.or(result.build());
                  }
                }
              });
        }
      });
    }

    @Override
    public BoolExpr visit(final MultiWikiVersionSection multiWikiVersionSection) {
      return _right.accept(new BaseRightVisitor() {
        @Override
        public BoolExpr visitMultiWikiVersionSectionRead() {
          // The key keeps the whole section so the batch fetcher can pass the sections themselves
          // to the wiki service.
          MultiWikiVersionSectionKey key = new MultiWikiVersionSectionKey(multiWikiVersionSection);
          return _calculationContext
              .get(MULTI_WIKI_VERSION_SECTION_READ, key, new BatchFetcher<MultiWikiVersionSectionKey, Path>() {
                @Override
                public Map<MultiWikiVersionSectionKey, Path> fetch(
                    Set<MultiWikiVersionSectionKey> keys) {
                  // Sections of every key in the batch are indexed by id so their read paths are
                  // resolved in one call.
                  ImmutableMap.Builder<MultiWikiVersionSectionId, MultiWikiVersionSection> sections = ImmutableMap
                      .builder();
                  for (MultiWikiVersionSectionKey key : keys) {
                    sections.put(key._section.getId(), key._section);
                  }
                  final ImmutableMap<MultiWikiVersionSectionId, Path> paths = _multiWikiService
                      .getPathsForWikiSectionRead(sections.build());
                  return Maps.asMap(keys, new Function<MultiWikiVersionSectionKey, Path>() {
                    @Nullable
                    @Override
                    public Path apply(@Nullable MultiWikiVersionSectionKey input) {
                      // Each key's path is looked up by its section's id in the batch result.
                      return paths.get(input._section.getId());
                    }
                  });
                }
              }, new Function<Path, BoolExpr>() {
                @Nullable
                @Override
                public BoolExpr apply(@Nullable Path input) {
                  // The section's own selected roles are matched against the options configured at
                  // its resolved path.
                  return checkOptionsFor(
                      input,
                      multiWikiVersionSection.getSelectedRolesAllowedToRead());
                }
              });
        }
      });
    }

    @Override
    protected BoolExpr visitDefault(final Item<?> item) {
      // Any item kind not listed above grants no right.
      return BoolExpr.FALSE;
    }
  }

  /**
   * Batch key for section reads. It hands the section id to the superclass and keeps the section
   * for the fetcher.
   */
  private static final class MultiWikiVersionSectionKey
      extends AbstractImmutableEqualsObject {

    private final MultiWikiVersionSection _section;

    private MultiWikiVersionSectionKey(@Nonnull MultiWikiVersionSection section) {
      super(section.getId());
      _section = section;
    }
  }
}
