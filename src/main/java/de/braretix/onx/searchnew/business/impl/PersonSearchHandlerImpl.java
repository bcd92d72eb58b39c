/*
 * Builds person badges and suggestions for search results from the persons stored in the database.
 * loadSuggestData loads the persons and the profile fields the user may see, and loadBadgeData
 * adds the visible roles and, for a context entity, its info and the found persons' memberships
 * there. Both public methods look each result up by its compound id in the loaded persons and skip
 * results with no stored person. Badges also get "found in" entries built from highlighted profile
 * attributes and tags.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.searchnew.business.AdditionalData;
import de.braretix.onx.searchnew.business.AdditionalSuggestData;
import de.braretix.onx.searchnew.business.PersonSearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultEntityMemberInformation;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds badges and suggestions of persons found by the search from the stored persons: name, picture and
 * state, the roles and profile fields the user may see and, in an entity context, the person's roles in
 * that entity.
 */
@Service
public class PersonSearchHandlerImpl extends AbstractSearchHandler<PersonId, ItemType> implements PersonSearchHandler {

  private static final Logger LOG = LoggerFactory.getLogger(PersonSearchHandlerImpl.class);

  /**
   * Joins several highlight snippets of one field into a single found-in text.
   */
  private static final String FOUND_IN_DELIMITER = "... ";

  private final PersonReadDataService _personReadDataService;

  private final PersonRoleService _personRoleService;

  private final ProfileTeaserService _profileTeaserService;

  private final EntityMemberService _entityMemberService;

  private final EntityService _entityService;

  @Autowired
  public PersonSearchHandlerImpl(@Nonnull final PersonReadDataService personReadDataService,
      @Nonnull final PersonRoleService personRoleService, @Nonnull final ProfileTeaserService profileTeaserService,
      @Nonnull final EntityMemberService entityMemberService, @Nonnull final EntityService entityService) {
    _personReadDataService = personReadDataService;
    _personRoleService = personRoleService;
    _profileTeaserService = profileTeaserService;
    _entityMemberService = entityMemberService;
    _entityService = entityService;
  }

  @Override
  protected PersonId createId(final String stringId) {
    // Person ids are numeric, so the compound id string is parsed to a long.
    return new PersonId(CompoundId.parseLongId(stringId));
  }

  @Override
  protected boolean canHandle(final Type type) {
    // Only profile results are handled by this class.
    return ItemType.PROFILE.equals(type);
  }

  @Override
  public ImmutableMap<CompoundId, PersonSearchResultBadgeModel> createSearchResultBadgeModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, @Nullable final SearchContextModel searchContextModel,
      final SearchAuthorizationCheckContext authorizationContext) {
    // An empty result list returns at once, so none of the services are called.
    if (Iterables.isEmpty(searchResultModel)) {
      return ImmutableMap.of();
    }
    final AdditionalData.PersonAdditionalData additionalData =
        loadBadgeData(searchResultModel, searchContextModel != null ? searchContextModel.getContextEntityId() : null, authorizationContext);
    final ImmutableMap.Builder<CompoundId, PersonSearchResultBadgeModel> result = ImmutableMap.builder();
    for (final CommonSearchResultModel model : searchResultModel) {
      final DBPerson person = additionalData.getDBBeans().get(CompoundId.of(model));
      // Results whose person was not loaded are logged and left out of the map.
      if (person == null) {
        LOG.warn("No db data found for " + model.getId() + ". Skip it!");
        continue;
      }
      result.put(CompoundId.of(model), createBadge(model, person, additionalData));
    }
    // If a person appears twice in the results, the later badge replaces the earlier one instead
    // of the build failing on a duplicate key.
    return result.buildKeepingLast();
  }

  @Nonnull
  private PersonSearchResultBadgeModel createBadge(@Nonnull final CommonSearchResultModel model, @Nonnull final DBPerson person,
      @Nonnull final AdditionalData.PersonAdditionalData additionalData) {
    final PersonId personId = person.getId();
    final PersonSearchResultBadgeModel badge = new PersonSearchResultBadgeModel();
    badge.setId(personId);
    badge.setType(ItemType.PROFILE);
    badge.setName(person.getFullName());
    badge.setFirstname(person.getFirstName());
    badge.setLastname(person.getLastName());
    badge.setShortName(person.getShortName());
    badge.setLanguageId(person.getLanguageId());
    badge.setLogo(person.getImage());
    badge.setBlocked(person.isBlocked());
    badge.setDeleted(person.isDeleted());
    badge.setActive(DBPerson.IS_ACTIVE.apply(person));
    badge.setCommonFields(model);
    badge.setModifyDate(person.getModifyDate());
    // Only the roles that the authorization context allows the user to see are named.
    badge.setRoleNames(AuthorityUtil.names(additionalData.getVisibleRoles().get(personId)));
    badge.setVisibleFields(additionalData.getVisibleProfileBadgeFields().get(personId));
    final EntityInfo contextEntity = additionalData.getSearchContextEntity();
    final EntityMemberWithPerson membership = additionalData.getEntityMembers().get(personId);
    // Membership information needs both the context entity and a membership of this person in it;
    // otherwise the badge has none.
    if (contextEntity != null && membership != null) {
      badge.setEntityMemberInformation(new PersonSearchResultEntityMemberInformation(contextEntity.getType(), membership.getRoles()));
    }
    addFoundInData(badge, model);
    return badge;
  }

  /**
   * The profile attributes and tags the search text was found in, named after the attribute.
   */
  private static void addFoundInData(@Nonnull final PersonSearchResultBadgeModel badge, @Nonnull final CommonSearchResultModel model) {
    final Map<String, List<String>> highlightedFields = model.getHighlightedFields();
    if (highlightedFields == null) {
      return;
    }
    for (final Map.Entry<String, List<String>> field : highlightedFields.entrySet()) {
      // Dynamic profile attributes are stored under a prefixed field name. The prefix is cut off,
      // so a highlight on the prefix plus "city" is shown under "city", and snippets a and b
      // become "a... b".
      if (field.getKey().startsWith(CommonSearchModel.PROFILE_DYNAMIC_PREFIX)) {
        addFoundInField(field.getKey().substring(CommonSearchModel.PROFILE_DYNAMIC_PREFIX.length()),
            String.join(FOUND_IN_DELIMITER, field.getValue()), badge, false);
      }
    }
    // Tags are added last, through the inherited found-in helper, with the same delimiter.
    addFoundInField(CommonSearchModel.TAGS, badge, model, FOUND_IN_DELIMITER);
  }

  @Nonnull
  private AdditionalData.PersonAdditionalData loadBadgeData(@Nonnull final Iterable<? extends CommonSearchResultModel> searchResultModel,
      @Nullable final EntityId contextEntityId, @Nonnull final SearchAuthorizationCheckContext authorizationContext) {
    // The badge data builds on the suggest data, so persons and visible fields are loaded only
    // once per call.
    final AdditionalSuggestData.PersonAdditionalSuggestData suggestData = loadSuggestData(searchResultModel, authorizationContext);
    if (suggestData.getDBBeans().isEmpty()) {
      // If no person was found, EMPTY is returned and the role, entity and member services are
      // skipped.
      return AdditionalData.PersonAdditionalData.EMPTY;
    }
    // The ids come from the persons actually loaded, not from the results, so missing persons are
    // not queried further.
    final ImmutableSet<PersonId> personIds = personIds(suggestData);
    final ImmutableSetMultimap<PersonId, de.braretix.onx.authorization.business.PersonRole> visibleRoles =
        _personRoleService.getVisibleRolesFor(personIds, authorizationContext);
    EntityInfo contextEntity = null;
    final Map<PersonId, EntityMemberWithPerson> members = Maps.newHashMap();
    if (contextEntityId != null) {
      // The context entity is read with the user's authorization context; if it is not returned,
      // contextEntity stays null and badges get no membership information.
      contextEntity = _entityService.getInfoMapByIds(ImmutableSet.of(contextEntityId), authorizationContext).get(contextEntityId);
      for (final EntityMemberWithPerson member : _entityMemberService.getEntityMembersByEntityIds(ImmutableSet.of(contextEntityId))
          .get(contextEntityId)) {
        // Members of the context entity who are not among the found persons are dropped.
        if (personIds.contains(member.getPersonId())) {
          members.put(member.getPersonId(), member);
        }
      }
    }
    return new AdditionalData.PersonAdditionalData(suggestData, visibleRoles, suggestData.getVisibleFields(), members, contextEntity);
  }

  @Override
  public ImmutableMap<CompoundId, PersonSuggest> createSearchResultSuggestModel(
      final Iterable<? extends CommonSearchResultModel> searchResultModel, final AuthorizationCheckContextWithUserId authorizationContext) {
    if (Iterables.isEmpty(searchResultModel)) {
      return ImmutableMap.of();
    }
    final AdditionalSuggestData.PersonAdditionalSuggestData additionalData = loadSuggestData(searchResultModel, authorizationContext);
    final ImmutableMap.Builder<CompoundId, PersonSuggest> result = ImmutableMap.builder();
    for (final CommonSearchResultModel model : searchResultModel) {
      final PersonSuggest suggest = createSuggest(model, additionalData);
      // A null suggest means no stored person was found, so the result is skipped.
      if (suggest != null) {
        result.put(CompoundId.of(model), suggest);
      }
    }
    return result.buildKeepingLast();
  }

  @CheckForNull
  private PersonSuggest createSuggest(@Nonnull final CommonSearchResultModel model,
      @Nonnull final AdditionalSuggestData.PersonAdditionalSuggestData additionalData) {
    final DBPerson person = additionalData.getDBBeans().get(CompoundId.of(model));
    if (person == null) {
      LOG.warn("No db data found for " + model.getId() + ". Skip it!");
      return null;
    }
    final PersonSuggest suggest = new PersonSuggest();
    applySearchData(model, ItemType.PROFILE, suggest);
    suggest.setName(person.getFullName());
    suggest.setLogo(person.getImage());
    suggest.setBlocked(person.isBlocked());
    suggest.setActive(DBPerson.IS_ACTIVE.apply(person));
    suggest.setVisibleFields(additionalData.getVisibleFields().get(person.getId()));
    return suggest;
  }

  @Nonnull
  private AdditionalSuggestData.PersonAdditionalSuggestData loadSuggestData(
      @Nonnull final Iterable<? extends CommonSearchResultModel> searchResultModel,
      @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {
    // The result ids are turned into person ids; duplicates collapse in the set, and an empty set
    // skips the database.
    final ImmutableSet<PersonId> ids = FluentIterable.from(searchResultModel).transform(_getId).toSet();
    if (ids.isEmpty()) {
      return AdditionalSuggestData.PersonAdditionalSuggestData.EMPTY;
    }
    final ImmutableMap<PersonId, DBPerson> persons = _personReadDataService.getPersonsByIds(ids);
    if (persons.isEmpty()) {
      return AdditionalSuggestData.PersonAdditionalSuggestData.EMPTY;
    }
    // The persons are keyed by the compound id of their person id, which must equal the compound
    // id of the result for the lookups in createBadge and createSuggest to succeed.
    final Map<CompoundId, DBPerson> dbBeans = Maps.newHashMap();
    for (final DBPerson person : persons.values()) {
      dbBeans.put(CompoundId.of(person.getId()), person);
    }
    // Visible badge fields are requested only for persons that were found.
    final ImmutableListMultimap<PersonId, BadgeField> visibleFields =
        _profileTeaserService.getVisibleProfileBadgeFields(persons.keySet(), authorizationContext);
    return new AdditionalSuggestData.PersonAdditionalSuggestData(dbBeans, visibleFields);
  }

  @Nonnull
  private static ImmutableSet<PersonId> personIds(@Nonnull final AdditionalSuggestData.PersonAdditionalSuggestData suggestData) {
    final ImmutableSet.Builder<PersonId> result = ImmutableSet.builder();
    // Collects the ids of the loaded persons, in the order of the loaded map's values.
    for (final DBPerson person : suggestData.getDBBeans().values()) {
      result.add(person.getId());
    }
    return result.build();
  }
}
