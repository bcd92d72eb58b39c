/*
 * Combines configured person roles with static roles, hides the roles the configuration marks as
 * hidden from callers who lack the matching permission, and stores role changes for a person. The
 * authorization-aware save compares the roles the caller can see with the requested ones and
 * checks one modify action per changed role before delegating to the unchecked save. That
 * unchecked save reads the stored roles, writes through the person data service only when the
 * resulting set differs, and reports the change as two events to the given collector. The
 * configuration is re-read on each call, so no role state is kept here.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticRoles;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.events.PersonRolesChangedEvent;
import de.braretix.onx.events.ProfileVisibilitiesChangedEvent;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonRoleService;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonRoleServiceImpl implements PersonRoleService {

  private final ConfigFileService      _configFileService;
  private final JCEventBus             _eventBus;
  private final PersonReadWriteDataService _personReadWriteDataService;
  
  @Autowired
  @ParametersAreNonnullByDefault
  public PersonRoleServiceImpl( ConfigFileService configFileService, JCEventBus eventBus, PersonReadWriteDataService personReadWriteDataService ) {
    _configFileService = configFileService;
    _eventBus = eventBus;
    _personReadWriteDataService = personReadWriteDataService;
  }

  /**
   * Static roles are added first, then configured roles keyed by name; both Maps.uniqueIndex and
   * the builder throw IllegalArgumentException on a repeated name, so a configured role named like
   * a static role makes this call fail.
   */
  @Override
  public ImmutableMap<String, Role> getAllPersonAndStaticRoles( ) {
    return ImmutableMap.<String, Role> builder( ) //
        .putAll( StaticRoles.NAME_MAP ) //
        .putAll( Maps.uniqueIndex( _configFileService.getConfigFile( ).getAllPersonRoles( ), Role.TO_NAME ) ) //
        .build( );
  }
  
  @Override
  public ImmutableList<String> getVisibleRoleNames() {
    return AuthorityUtil.names(getAllNonHiddenPersonRoles()).asList();
  }
  
  /**
   * Returns a live Sets.difference view over the two sets of the configuration file read at call
   * time, so later configuration changes are not reflected in a result already handed out.
   */
  @Override
  public Set<PersonRole> getAllNonHiddenPersonRoles( ) {
    ConfFile configFile = _configFileService.getConfigFile( );
    return Sets.difference(configFile.getAllPersonRoles(), configFile.getHiddenPersonRoles());
  }
  
  /**
   * Partitions the input by visibility: visible roles under TRUE, hidden ones under FALSE. For
   * example, roles {A, B} with B hidden and no SEE_HIDDEN_ROLES permission give TRUE→{A},
   * FALSE→{B}; with the permission both land under TRUE and FALSE has no entries.
   */
  @Override
  public ImmutableSetMultimap<Boolean, PersonRole> filterVisibleRoles( Iterable<PersonRole> roles, AuthorizationCheckContext authCtx ) {
    final Predicate<PersonRole> p;
    if (authCtx.may(StaticAction.SEE_HIDDEN_ROLES)) {
      p = r -> true;
    } else {
      final ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();
      final Predicate<PersonRole> in = hiddenRoles::contains;
      p = in.negate();
    }
    // Asking the multimap for a key with no entries yields an empty set, which callers rely on
    // when they call get(Boolean.FALSE) or get(Boolean.TRUE).
    return Streams.stream(roles).collect(ImmutableSetMultimap.toImmutableSetMultimap(p::test, Function.identity()));
  }
  
  @Override
  public ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(Set<PersonId> personIds) {
    return _personReadWriteDataService.getPersonRoles(personIds);
  }

  /**
   * Unlike filterVisibleRoles, the permission to see hidden roles is decided per person's profile,
   * not once for the caller; persons without any stored role have no key in the result.
   */
  @Override
  public ImmutableSetMultimap<PersonId, PersonRole> getVisibleRolesFor(Set<PersonId> personIds, AuthorizationCheckContext authorizationContext) {
    final ImmutableSetMultimap<PersonId, PersonRole> unfilteredResult = getPersonRoles(personIds);
    final ImmutableSet<ProfileId> seeHiddenRoles = authorizationContext.filterAllowedIds(Iterables.transform(unfilteredResult.keySet(), PersonId.AS_PROFILE_ID), StaticAction.SEE_HIDDEN_ROLES);
    final ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();
    // An entry survives if its person's profile is among the allowed ones or the role is not
    // hidden.
    return unfilteredResult.entries().stream()
        .filter(e -> seeHiddenRoles.contains(e.getKey().asProfileId()) || !hiddenRoles.contains(e.getValue()))
        .collect(ImmutableSetMultimap.toImmutableSetMultimap(Map.Entry::getKey, Map.Entry::getValue));
  }
  
  @Override
  public void addPersonRoles(PersonId personToChange, Set<PersonRole> newRoles, AuthorizationCheckContext authCtx) {
    ImmutableSet<PersonRole> oldRoles = getPersonRoles(personToChange);
    // The union keeps every existing role the caller can see, and savePersonRoles keeps the hidden
    // ones, so this only adds roles; removal needs savePersonRoles with the reduced set.
    savePersonRoles(personToChange, Sets.union(newRoles, filterVisibleRoles(oldRoles, authCtx).get(Boolean.TRUE)), authCtx);
  }
  
  /**
   * Example: visible old roles {A, B} and new roles {B, C} give changed roles {A, C}, so two
   * modify actions are checked against the person's profile before anything is written.
   */
  @Override
  public void savePersonRoles(PersonId personIdToChange, Set<PersonRole> newRoles, AuthorizationCheckContext authCtx) {
    ImmutableSetMultimap<Boolean,PersonRole> oldRoles = filterVisibleRoles(getPersonRoles(personIdToChange), authCtx);
    // ACL check
    final Sets.SetView<PersonRole> changedRoles = Sets.symmetricDifference(oldRoles.get(Boolean.TRUE), newRoles);
    final ImmutableSet<DynamicAction> modifyActions = FluentIterable.from(changedRoles)
        .transform(PersonRole::getName)
        .transform(DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction())
        .toSet();
    authCtx.check(ProfileId.valueOf(personIdToChange), modifyActions);
    // the old roles hidden from the caller are kept besides the new roles
    final Set<PersonRole> allNewRoles = Sets.union(newRoles, oldRoles.get(Boolean.FALSE));
    savePersonRoles(personIdToChange, allNewRoles, true, new ImmediatelyFiringServerEventCollector(_eventBus));
  }
  
  /**
   * With override the given roles replace the stored ones; without it they are added to them.
   */
  @Override
  public void savePersonRoles( PersonId personToChangeRolesFor, Set<PersonRole> roleNames, boolean override, ServerEventCollector serverEventCollector ) {
    final ImmutableSet<PersonRole> currentRoles = ImmutableSet.copyOf(getPersonRoles(personToChangeRolesFor));
    final FluentIterable<PersonRole> newRolesBuilder = FluentIterable.from( roleNames );
    // The comparison set is built here, but the data service still receives the raw roleNames and
    // override flag and applies the merge itself.
    final ImmutableSet<PersonRole> newRoles = override ? newRolesBuilder.toSet( ) : newRolesBuilder.append(currentRoles).toSet();
    // Saving the same roles again writes nothing and adds no events.
    if (!currentRoles.equals(newRoles)) {
      _personReadWriteDataService.savePersonRoles(personToChangeRolesFor, roleNames, override);
      serverEventCollector.add( new ProfileVisibilitiesChangedEvent( personToChangeRolesFor.asProfileId( ) ) );
      serverEventCollector.add( new PersonRolesChangedEvent( personToChangeRolesFor, currentRoles, newRoles) );
    }
  }

}
