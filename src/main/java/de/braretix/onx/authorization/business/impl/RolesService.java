/*
 * Decides whether a person holds a static role on an item and returns the answer as a BoolExpr.
 * boolExpr settles the ALL role, and the logged-in role when there is no item, by itself. Every
 * other case goes through HasRoleVisitor, which picks a rule by item type and usually then by role
 * through a role visitor that returns FALSE for roles it does not handle. Checks that need stored
 * data go through the CalculationContext: each passes a role, a key for the current person, a
 * loader that takes a set of such keys, and a mapper from the loaded value to a BoolExpr. The
 * loaders call the permission connector, the like data, the entity member service or the version
 * reviewer service. The person, the role and the context are fixed per HasRoleVisitor and shared
 * by all of its nested role visitors.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.authorization.business.Roles;
import de.braretix.onx.authorization.business.StaticPermissionRole;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.TenantItem;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.EntityVersionItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.link.shared.server.model.LinkItem;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;
import de.braretix.onx.workstream.shared.server.model.FeedItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <tt>RolesService</tt> verifies that a Person has a certain role (roleType) on an entity. The checked role might be "admin", "coAdmin" etc.
 */
@Service("authorizationRolesService")
public class RolesService {

  /**
   * Used for the warning about unhandled drive document roles and for parent-entity lookup errors.
   */
  private static final Logger LOG = LoggerFactory.getLogger(RolesService.class);

  @Autowired
  private EntityMemberService _entityMemberService;

  @Autowired
  private EntityVersionService _entityVersionService;

  @Autowired
  private LikeReadDataService _likeReadDataService;

  @Autowired
  private FriendsService _friendsService;

  @Autowired
  private SurveyService _surveyService;

  @Autowired
  private PermissionRequestConnector _permissionRequestConnector;

  @Autowired
  private ItemService _itemService;

  @Autowired
  private PersonService _personService;

  /**
   * Dispatches on the role first and only then on the item. Example: ALL gives TRUE even with a
   * null item and a null person, while any role that is neither ALL nor logged-in gives FALSE when
   * the item is null.
   */
  @Nonnull
  public BoolExpr boolExpr(@Nonnull final CalculationContext context,
          @Nullable final Item<?> item,
          @Nullable final DBPerson person,
          @Nonnull final StaticRole role) {
    return role.accept(new Role.DefaultRoleVisitor<BoolExpr>() {

      // ALL is settled here, before any item visitor runs, which is why BaseRoleVisitor.visitAll
      // throws.
      @Override
      public BoolExpr visitAll(final StaticRole staticRole) {
        return BoolExpr.TRUE;
      }

      @Override
      public BoolExpr visitLoggedIn(final StaticRole staticRole) {
        // With an item, the logged-in role follows the item type's rules, such as tenant read
        // permission on an entity, instead of only checking the person.
        if (item != null) {
          return item.accept(new HasRoleVisitor(context, person, staticRole));
        } else {
          // Only a null person gives FALSE here; the deleted flag is checked only inside the item
          // visitors through isLoggedIn.
          return person != null ? BoolExpr.TRUE : BoolExpr.FALSE;
        }
      }

      @Override
      public BoolExpr visitDefault(final StaticRole staticRole) {
        if (item == null) {
          return BoolExpr.FALSE;
        } else {
          final BooleanItemVisitor proxy = new HasRoleVisitor(context, person, staticRole);
          return item.accept(proxy);
        }
      }
    });
  }

  /**
   * Short name for an item visitor whose result is a BoolExpr.
   */
  interface BooleanItemVisitor extends ItemVisitor<BoolExpr> {}

  /**
   * Holds the person, role and context for one check; each visit method chooses the rule for one
   * item type and most of them dispatch again on _staticRole.
   */
  @ParametersAreNonnullByDefault
  private final class HasRoleVisitor implements BooleanItemVisitor {

    private final DBPerson _person;
    private final StaticRole _staticRole;
    private final CalculationContext _calculationContext;

    private HasRoleVisitor(final CalculationContext calculationContext, @Nullable final DBPerson person,
            final StaticRole staticRole) {
      this._calculationContext = calculationContext;
      this._person = person;
      this._staticRole = staticRole;
    }

    /**
     * Turns a permission action into a request keyed by the current person's profile role. The
     * loader copies the collected keys into a multimap, sends them to filterRoles on the
     * permission connector and returns the entries it gives back, and BoolExpr::valueOf maps the
     * value found for this key. A logged-out or deleted person gets FALSE without any request.
     */
    @Nonnull
    private BoolExpr resolvePermission(final Authority role,
            final de.braretix.permission.client.model.Role permissionAction) {
      if (!isLoggedIn()) {
        return BoolExpr.FALSE;
      }
      // Build profileRole from _person
      return this._calculationContext.filter(role, Maps.immutableEntry(de.braretix.permission.client.model.Role
        .profileRole(this._person.getId().getId()), permissionAction), keys -> RolesService.this._permissionRequestConnector
        .filterRoles(ImmutableSetMultimap.copyOf(keys)).entries(), BoolExpr::valueOf);
    }

    /**
     * Every path that reads _person.getId() checks this first or short-circuits on it, because
     * _person may be null.
     */
    private boolean isLoggedIn() {
      return this._person != null && !this._person.isDeleted();
    }

    /**
     * Album, album image, comment, wiki backup, wiki version and workstream items all use the
     * stored owner or author id, so coAdmin and the matching owner role hold only for that person.
     */
    @Override
    public BoolExpr visit(final AlbumItem item) {
      return isCoAdminForItemPersonId(item.getAlbum().getOwnerId(), item, StaticPredefinedRole.ALBUM_OWNER);
    }

    @Override
    public BoolExpr visit(final AlbumImageItem item) {
      return isCoAdminForItemPersonId(item.getAlbumImage().getOwnerId(), item, StaticPredefinedRole.ALBUM_IMAGE_OWNER);
    }

    @Override
    public BoolExpr visit(final CommentItem item) {
      return isCoAdminForItemPersonId(item.getAuthorId(), item, StaticPredefinedRole.COMMENT_AUTHOR);
    }

    /**
     * Resolves the read permission on the tenant of the given entity.
     */
    @Nonnull
    private BoolExpr resolveLoggedInForEntity(@Nonnull final StaticRole staticRole, @Nonnull final DBEntity entity) {
      // The logged-in role on an entity becomes read permission on the entity's tenant, requested
      // through resolvePermission, so logged-out persons get FALSE.
      return resolvePermission(staticRole, de.braretix.permission.client.model.Role.tenantRead(entity.getTenantId()
        .getId()));
    }

    @Override
    public BoolExpr visit(final EntityItem item) {
      // Entities are checked through their membership data; see EntityRoleVisitor.
      return this._staticRole.accept(new EntityRoleVisitor(item));
    }

    @Override
    public BoolExpr visit(final DriveShareItem driveShareItem) {
      // A permission role becomes an item role named after the static role and scoped to the
      // share's id string. Any other role falls back to BaseRoleVisitor: unsubscriber, logged-in
      // through the parent entity, otherwise FALSE.
      return this._staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, driveShareItem) {

        @Override
        public BoolExpr visitPermissionRole(final StaticPermissionRole role) {
          return resolvePermission(role, de.braretix.permission.client.model.Role
            .itemRole(role.getName(), driveShareItem.getId().asString()));
        }
      });
    }

    @Override
    public BoolExpr visit(final DriveTempItem driveTempItem) {
      // Temporary drive items get only the BaseRoleVisitor rules.
      return this._staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, driveTempItem));
    }

    @Override
    public BoolExpr visit(final DriveDocumentItem item) {
      // coAdmin is rejected with a warning; other roles follow BaseRoleVisitor.
      return this._staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, item) {
        @Override
        public BoolExpr visitCoAdmin(final StaticRole staticRole) {
          return logUnhandled(staticRole);
        }

        @Nonnull
        private BoolExpr logUnhandled(@Nonnull final StaticRole role) {
          LOG.warn(role + " is not handled for drive documents, remove it from authorization.cfg!");
          return BoolExpr.FALSE;
        }
      });
    }

    @Override
    public BoolExpr visit(final ProfileItem profileItem) {
      return this._staticRole.accept(new DefaultProfileRoleVisitor(profileItem));
    }

    @Override
    public BoolExpr visit(final StartpageItem startPageItem) {
      // The start page's owner id is read once and captured by the anonymous role visitor below.
      final PersonId personId = startPageItem.getPerson().getId();
      return this._staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, startPageItem) {

        @Override
        public BoolExpr visitAdmin(final StaticRole staticRole) {
          // On a start page, admin means exactly profile owner.
          return visitProfileOwner(StaticPredefinedRole.PROFILE_OWNER);
        }

        @Override
        public BoolExpr visitProfileOwner(final StaticRole staticRole) {
          // isLoggedIn is evaluated first, so _person is known to be non-null when its id is
          // compared.
          return BoolExpr.valueOf(isLoggedIn() && personId.equals(HasRoleVisitor.this._person.getId()));
        }

        @Override
        public BoolExpr visitPersonFriend(final StaticRole staticRole) {
          // Asks whether the current person is a friend of the start page's owner, in that
          // argument order; unlike profiles, the owner is not counted here on their own.
          return BoolExpr.valueOf(isLoggedIn() && RolesService.this._friendsService
            .isFriendOf(HasRoleVisitor.this._person.getId(), personId));
        }
      });
    }

    @Override
    public BoolExpr visit(final FeedItem item) {
      // Any role other than ALL reaching a feed item is granted to every logged-in, non-deleted
      // person; the role itself is not inspected.
      return BoolExpr.valueOf(isLoggedIn());
    }

    @Override
    public BoolExpr visit(final RawEditorItem item) {
      // Raw editor items grant no role here, so only ALL, handled in boolExpr, can be TRUE for
      // them.
      return BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visit(final SurveyItem item) {
      // The survey is read once and shared by the three role methods below.
      final DBSurvey survey = item.getSurvey();
      return this._staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, item) {
        @Override
        public BoolExpr visitCoAdmin(final StaticRole staticRole) {
          // coAdmin on a survey is the same check as survey owner.
          return visitSurveyOwner(StaticPredefinedRole.SURVEY_OWNER);
        }

        @Override
        public BoolExpr visitSurveyOwner(final StaticRole staticRole) {
          return BoolExpr.valueOf(isLoggedIn() && survey.getOwnerId().equals(HasRoleVisitor.this._person.getId()));
        }

        @Override
        public BoolExpr visitSurveyParticipant(final StaticRole staticRole) {
          // The owner counts as a participant without calling the survey service; other persons
          // need a recorded participation.
          return BoolExpr.valueOf(isLoggedIn() && (survey.getOwnerId().equals(HasRoleVisitor.this._person.getId())
            || RolesService.this._surveyService.hasParticipateSurvey(HasRoleVisitor.this._person.getId(), survey
              .getId())));
        }
      });
    }

    @Override
    public BoolExpr visit(final WikiBackupItem item) {
      return isCoAdminForItemPersonId(item.getBackup().getAuthorId(), item, StaticPredefinedRole.WIKI_BACKUP_AUTHOR);
    }

    @Override
    public BoolExpr visit(final WikiEditorItem item) {
      // Wiki editor items grant no role here.
      return BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visit(final WikiVersionItem item) {
      return isCoAdminForItemPersonId(item.getVersion().getAuthorId(), item, StaticPredefinedRole.WIKI_VERSION_AUTHOR);
    }

    @Override
    public BoolExpr visit(final WorkstreamItem item) {
      return isCoAdminForItemPersonId(
              item.getMessage().getAuthorId().asPersonId(),
              item,
              StaticPredefinedRole.WORKSTREAM_MESSAGE_AUTHOR);
    }

    /**
     * @param relevantPersonId
     *            The Person's id which will be compared with current logged in Person to determine whether the role
     *            applies
     * @param ownerRole
     *            The role that, like coAdmin, is granted to the owner
     */
    @Nonnull
    private BoolExpr isCoAdminForItemPersonId(final PersonId relevantPersonId, final Item item,
            final StaticRole ownerRole) {
      // coAdmin and the given ownerRole both reduce to isOwner; any other role goes to
      // BaseRoleVisitor. A null relevantPersonId makes isOwner FALSE even for a logged-in person.
      return this._staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, item) {

        @Nonnull
        private BoolExpr isOwner() {
          return BoolExpr.valueOf(
                  isLoggedIn()
                  && relevantPersonId != null
                  && relevantPersonId.equals(HasRoleVisitor.this._person.getId()));
        }

        @Override
        public BoolExpr visitCoAdmin(final StaticRole staticRole) {
          return isOwner();
        }

        @Override
        public BoolExpr visitDefault(final StaticRole staticRole) {
          // Roles are compared by reference, so only the very ownerRole instance passed in takes
          // the owner path.
          if (staticRole == ownerRole) {
            return isOwner();
          } else {
            return super.visitDefault(staticRole);
          }
        }
      });
    }

    /**
     * The multi-wiki, entity version, link, wiki, chapter, article and news channel visitors below
     * also grant nothing, leaving ALL as the only way to TRUE.
     */
    @Override
    public BoolExpr visit(final MultiWiki multiWiki) {
      return BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visit(final MultiWikiVersion multiWikiVersion) {
      return BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visit(final MultiWikiVersionSection multiWikiSegment) {
      return BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visit(final EntityVersionItem entityVersionItem) {
      return BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visit(final LinkItem link) {
      return BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visit(final ChatItem chatItem) {
      // Chat items use the same item-role permission request as drive shares, scoped to the chat's
      // id string.
      return this._staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, chatItem) {

        @Override
        public BoolExpr visitPermissionRole(final StaticPermissionRole role) {
          return resolvePermission(role,
                  de.braretix.permission.client.model.Role.itemRole(role.getName(), chatItem.getId().asString()));
        }

      });
    }

    @Override
    public BoolExpr visit(final WikiItem wiki) {
      return BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visit(final ChapterItem chapter) {
      return BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visit(final ArticleItem article) {
      return BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visit(final NewsPostItem newsPostItem) {
      // News posts are checked the same way, scoped to the post's id string.
      return this._staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, newsPostItem) {

        @Override
        public BoolExpr visitPermissionRole(final StaticPermissionRole role) {
          return resolvePermission(role, de.braretix.permission.client.model.Role.itemRole(role.getName(),
            newsPostItem.getId().asString()));
        }
      });
    }

    @Override
    public BoolExpr visit(final NewsChannelItem newsChannelItem) {
      return BoolExpr.FALSE;
    }

    @Override
    public BoolExpr visit(final PseudoEntityItem entityItem) {
      return this._staticRole.accept(new PseudoEntityRoleVisitor(entityItem));
    }

    @Override
    public BoolExpr visit(final TenantItem tenantItem) {
      // The login check comes before any role dispatch, so even unsubscriber and logged-in give
      // FALSE for an anonymous or deleted person on a tenant.
      if (!isLoggedIn()) {
        return BoolExpr.FALSE;
      }
      final TenantId tenantId = tenantItem.getId();
      return this._staticRole.accept(new BaseRoleVisitor(BoolExpr.FALSE, tenantItem) {

        @Override
        public BoolExpr visitPermissionRole(final StaticPermissionRole role) {
          // The tenant's own id string is used as the item in the permission request.
          return resolvePermission(role, de.braretix.permission.client.model.Role
            .itemRole(role.getName(), tenantId.asString()));
        }
      });
    }

    /**
     * Shared fallback for role visitors: unhandled roles return _defaultValue, and unsubscriber
     * and logged-in have common rules that subclasses may override.
     */
    private class BaseRoleVisitor extends Role.DefaultRoleVisitor<BoolExpr> {

      private final Item _item;
      private final BoolExpr _defaultValue;

      public BaseRoleVisitor(@Nonnull final BoolExpr defaultValue, @Nonnull final Item item) {
        this._defaultValue = defaultValue;
        this._item = item;
      }

      @Override
      public BoolExpr visitUnsubscriber(final StaticRole staticRole) {
        if (!isLoggedIn()) {
          return BoolExpr.FALSE;
        } else {
          final CalculationContext context = HasRoleVisitor.this._calculationContext;
          // The key pairs the item id with the person id, and the loader asks the like data
          // service for passive subscriptions on all collected keys at once. The mapper inverts
          // the answer: TRUE gives FALSE, while FALSE or a null result gives TRUE, so a person
          // with no passive subscription counts as an unsubscriber.
          return context.filter(staticRole, Maps.immutableEntry(this._item
            .getId(), HasRoleVisitor.this._person.getId()), keys -> RolesService.this._likeReadDataService
              .hasPassiveSubscriptions(ImmutableSetMultimap.copyOf(keys)).entries(), r -> BoolExpr
                .valueOf(!Boolean.TRUE.equals(r)));
        }
      }

      @Override
      public BoolExpr visitDefault(final StaticRole staticRole) {
        return this._defaultValue;
      }

      @Override
      public final BoolExpr visitAll(final StaticRole staticRole) {
        // Reaching this means a caller skipped boolExpr, which handles ALL before visiting the
        // item.
        throw new IllegalStateException("Role \"" + staticRole + "\" already handled in has role!");
      }

      @Override
      public BoolExpr visitLoggedIn(final StaticRole staticRole) {
        try {
          // Logged-in on a non-entity item is resolved against the tenant of its parent entity.
          // Without a parent the default value is returned, and an invalid id is logged and gives
          // FALSE.
          final DBEntity parentEntity = RolesService.this._itemService.getParentEntity(this._item);
          if (parentEntity != null) {
            return resolveLoggedInForEntity(staticRole, parentEntity);
          } else {
            return this._defaultValue;
          }
        }
        catch (final InvalidIDException e) {
          LOG.error(e.getMessage(), e);
          return BoolExpr.FALSE;
        }
      }
    }

    @ParametersAreNonnullByDefault
    private final class EntityRoleVisitor extends BaseRoleVisitor {

      private final DBEntity _entity;

      EntityRoleVisitor(final EntityItem entity) {
        super(BoolExpr.FALSE, entity);
        this._entity = entity.getEntity();
      }

      @Override
      public BoolExpr visitLoggedIn(final StaticRole staticRole) {
        // An entity is checked against its own tenant instead of looking up a parent.
        return resolveLoggedInForEntity(staticRole, this._entity);
      }

      @Nonnull
      private BoolExpr hasMemberRole(final StaticRole staticRole) {
        // Roles.STATIC_ROLE_MAPPING gives the member roles that satisfy the static role; holding
        // any one of them is enough.
        return hasAnyMemberRoleOf(staticRole, Roles.STATIC_ROLE_MAPPING.get(staticRole));
      }

      @Nonnull
      private BoolExpr hasAnyMemberRoleOf(final StaticRole staticRole, final Set<EntityMemberRole> roles) {
        // An empty mapping means no member role can satisfy the role, so FALSE is returned without
        // loading members.
        if (roles.isEmpty()) {
          return BoolExpr.FALSE;
        }
        return hasMemberRoleByFilter(staticRole, EntityMemberRoles.hasAnyRolePredicate(roles));
      }

      @Nonnull
      private ImmutableSetMultimap<Map.Entry<EntityId, PersonId>, EntityMemberRole> loadMembersByKeys(final Set<Map.Entry<EntityId, PersonId>> keys) {
        final ImmutableSetMultimap<EntityId, PersonId> entitiesAndPersons = ImmutableSetMultimap.copyOf(keys);

        /*
         * choose between loading (1) members with same entity ids and a different person id or loading
         * (2) members with same person id and a different entity id, depending on which id set is smaller.
         */
        final ImmutableSet<PersonId> personIds = entitiesAndPersons.inverse().keySet();
        final ImmutableSet<EntityId> entityIds = entitiesAndPersons.keySet();
        final ImmutableListMultimap<?, ? extends EntityMember> members =
                personIds.size() < entityIds.size() ?
                        RolesService.this._entityMemberService.getEntityMembersByPersonIds(personIds) :
                        RolesService.this._entityMemberService.getEntityMembersByEntityIds(entityIds);

        final ImmutableSetMultimap.Builder<Map.Entry<EntityId, PersonId>, EntityMemberRole> result = ImmutableSetMultimap.builder();
        // Filtering is required because loading by person also returns memberships in other
        // entities, and loading by entity also returns other persons. Pairs with no membership get
        // no entry in the result.
        members.values().forEach(member -> {
          final Map.Entry<EntityId, PersonId> key = Maps.immutableEntry(member.getEntityId(), member.getPersonId());
          if (keys.contains(key)) {
            result.putAll(key, member.getRoles());
          }
        });

        return result.build();
      }

      @Nonnull
      private BoolExpr hasMemberRoleByFilter(final StaticRole staticRole, final Predicate<Collection<? extends EntityMemberRole>> roleFilter) {
        if (!isLoggedIn()) {
          return BoolExpr.FALSE;
        }
        // Maps.asMap over ImmutableSetMultimap.get gives each requested key a set, which is empty
        // when the pair has no membership, so roleFilter always receives a non-null collection.
        final Function<Set<Map.Entry<EntityId, PersonId>>,
                Map<Map.Entry<EntityId, PersonId>, ImmutableSet<EntityMemberRole>>> load =
              keys -> Maps.asMap(keys, loadMembersByKeys(keys)::get);
        return HasRoleVisitor.this._calculationContext.get(staticRole, Maps.immutableEntry(this._entity.getId(), HasRoleVisitor.this._person.getId()),
                load, member -> BoolExpr.valueOf(roleFilter.apply(member)));
      }

      @Override
      public BoolExpr visitEntityMember(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitEntityMemberOfParent(final StaticRole staticRole) {
        if (!isLoggedIn()) {
          return BoolExpr.FALSE;
        }
        // Checks whether the current person is among the members the entity inherits under
        // INHERIT_MEMBERS; the loader resolves all collected entity ids in one service call.
        return HasRoleVisitor.this._calculationContext.get(staticRole, this._entity.getId(),
                keys -> Maps.asMap(keys, RolesService.this._entityMemberService.getInheritedMembers(InheritsRole.INHERIT_MEMBERS, keys)::get),
                result -> BoolExpr.valueOf(result.contains(HasRoleVisitor.this._person.getId())));
      }

      @Override
      public BoolExpr visitEntityHasRejected(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitEntityHasSentJoinRequest(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitEntityUndecided(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitEntityHasInvitation(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitCoAdmin(final StaticRole staticRole) {
        // coAdmin is redirected to ENTITY_CO_ADMIN so that the member roles mapped for that role
        // are used instead of those for the generic one.
        return visitEntityCoAdmin(StaticPredefinedRole.ENTITY_CO_ADMIN);
      }

      @Override
      public BoolExpr visitEntityCoAdmin(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitEntityAdminOfParent(final StaticRole staticRole) {
        if (!isLoggedIn()) {
          return BoolExpr.FALSE;
        }

        // Same as the inherited members check, but with INHERIT_ADMINS.
        return HasRoleVisitor.this._calculationContext.get(staticRole, this._entity.getId(),
                keys -> Maps.asMap(keys, RolesService.this._entityMemberService.getInheritedMembers(InheritsRole.INHERIT_ADMINS, keys)::get),
                result -> BoolExpr.valueOf(result.contains(HasRoleVisitor.this._person.getId())));
      }

      @Override
      public BoolExpr visitAdmin(final StaticRole staticRole) {
        // admin is redirected to ENTITY_ADMIN for the same reason coAdmin is redirected above.
        return visitEntityAdmin(StaticPredefinedRole.ENTITY_ADMIN);
      }

      @Override
      public BoolExpr visitEntityAdmin(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitEntityVersionReviewer(final StaticRole staticRole) {
        if (!isLoggedIn()) {
          return BoolExpr.FALSE;
        }
        // TRUE when the current person is among the version reviewers the service returns for this
        // entity id.
        return HasRoleVisitor.this._calculationContext.get(staticRole, this._entity.getId(),
                keys -> Maps.asMap(keys, RolesService.this._entityVersionService.getEntityVersionReviewer(keys)::get),
                result -> BoolExpr.valueOf(result.contains(HasRoleVisitor.this._person.getId())));
      }

      @Override
      public BoolExpr visitHasNoEventStatus(final StaticRole staticRole) {
        // Negates hasAnyRolePredicate over ALL_EVENT_STATUS, so the result is TRUE exactly when
        // that predicate rejects the person's role set; a non-member is tested with an empty set.
        return hasMemberRoleByFilter(staticRole, Predicates.not(EntityMemberRoles.hasAnyRolePredicate(EntityMemberRoles.ALL_EVENT_STATUS)));
      }

      @Override
      public BoolExpr visitIsAttendingTheEvent(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitIsNotAttendingTheEvent(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitIsMaybeAttendingTheEvent(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitIsOnWaitinglistForEvent(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitIsInvitedToEvent(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitHasRejectedTheEventInvitation(final StaticRole staticRole) {
        return hasMemberRole(staticRole);
      }

      @Override
      public BoolExpr visitEntityAssignee(final StaticRole staticRole) {
        // Compares against the assignee stored on the entity itself, with no service call.
        if (isLoggedIn() && HasRoleVisitor.this._person.getId().equals(this._entity.getAssignee())) {
          return BoolExpr.TRUE;
        } else {
          return BoolExpr.FALSE;
        }
      }
    }

    /**
     * Profile roles compare the current person with the person whose profile it is, taken from the
     * profile item's id.
     */
    private final class DefaultProfileRoleVisitor extends BaseRoleVisitor {

      private final PersonId _profileId;

      private DefaultProfileRoleVisitor(final @Nonnull ProfileItem profileItem) {
        super(BoolExpr.FALSE, profileItem);
        this._profileId = profileItem.getId().asPersonId();
      }

      @Override
      public BoolExpr visitAdmin(final StaticRole staticRole) {
        // On a profile, admin means exactly profile owner.
        return visitProfileOwner(StaticPredefinedRole.PROFILE_OWNER);
      }

      @Override
      public BoolExpr visitProfileOwner(final StaticRole staticRole) {
        return BoolExpr.valueOf(isLoggedIn() && isOwner());
      }

      @Override
      public BoolExpr visitPersonFriend(final StaticRole staticRole) {
        // The profile's owner always counts as a friend, even without a friendship entry.
        return BoolExpr.valueOf(isLoggedIn() && (isOwner() || RolesService.this._friendsService.isFriendOf(HasRoleVisitor.this._person.getId(), this._profileId)));
      }

      @Override
      public BoolExpr visitPersonHasInvited(final StaticRole staticRole) {
        // The current person has invited the profile's person; the next method checks the reverse
        // argument order.
        return BoolExpr.valueOf(isLoggedIn() && RolesService.this._friendsService.hasInvited(HasRoleVisitor.this._person.getId(), this._profileId));
      }

      @Override
      public BoolExpr visitPersonHasInvitation(final StaticRole staticRole) {
        return BoolExpr.valueOf(isLoggedIn() && RolesService.this._friendsService.hasInvited(this._profileId, HasRoleVisitor.this._person.getId()));
      }

      @Override
      public BoolExpr visitPersonMemberOfSameEntity(final StaticRole staticRole) {
        return BoolExpr.valueOf(isLoggedIn() && RolesService.this._entityMemberService.isMemberOfSameEntity(HasRoleVisitor.this._person.getId(), this._profileId));
      }

      @Override
      public BoolExpr visitLoggedIn(final StaticRole staticRole) {
        // Logged-in on a profile needs only a logged-in, non-deleted person and skips the parent
        // entity lookup.
        return BoolExpr.valueOf(isLoggedIn());
      }

      /**
       * Does not check the deleted flag; callers combine it with isLoggedIn.
       */
      public boolean isOwner() {
        return HasRoleVisitor.this._person != null && this._profileId != null && this._profileId.equals(HasRoleVisitor.this._person.getId());
      }

      @Override
      public BoolExpr visitPermissionRole(final StaticPermissionRole role) {
        // READ asks for read permission on the profile id. MANAGE asks for manage permission on
        // the tenant of the profile's person, which is loaded before resolvePermission checks the
        // login. A person without a tenant and any other constant give FALSE.
        switch (role) {
          case READ:
            return resolvePermission(role, de.braretix.permission.client.model.Role
                    .read(this._profileId.asProfileId().asString()));
          case MANAGE:
            final DBPerson person = RolesService.this._personService.getPersonByIdNotNull(this._profileId);
            if (person.getTenantId() != null) {
              return resolvePermission(role, de.braretix.permission.client.model.Role.manage(person.getTenantId().asString()));
            } else {
              return BoolExpr.FALSE;
            }
        }
        return BoolExpr.FALSE;
      }
    }

    @ParametersAreNonnullByDefault
    private class PseudoEntityRoleVisitor extends BaseRoleVisitor {

      public PseudoEntityRoleVisitor(final PseudoEntityItem entityItem) {
        super(BoolExpr.FALSE, entityItem);
      }

      @Override
      public BoolExpr visitAdmin(final StaticRole staticRole) {
        return BoolExpr.valueOf(isLoggedIn());
      }

      @Override
      public BoolExpr visitCoAdmin(final StaticRole staticRole) {
        return BoolExpr.valueOf(isLoggedIn());
      }

      @Override
      public BoolExpr visitEntityAdmin(final StaticRole staticRole) {
        return BoolExpr.valueOf(isLoggedIn());
      }

      @Override
      public BoolExpr visitEntityCoAdmin(final StaticRole staticRole) {
        return BoolExpr.valueOf(isLoggedIn());
      }
    }
  }
}
