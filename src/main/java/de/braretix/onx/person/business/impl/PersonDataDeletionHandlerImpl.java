/*
 * Removes the person settings and profile attributes that belong to profiles caught up in a
 * cascade delete. Only the ProfileId entries among the parent ids are used. They are mapped to
 * person ids for the setting service and passed on unchanged to the profile write service, in that
 * order.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.PersonDataDeletionHandler;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.workstream.business.WorkstreamDataService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link PersonDataDeletionHandler}
 */
@Service
public class PersonDataDeletionHandlerImpl implements PersonDataDeletionHandler {

  @Autowired private PersonSettingService _personSettingService;

  @Autowired private ProfileWriteDataService _profileWriteDataService;

  @SuppressWarnings("unused")
  @Autowired private WorkstreamDataService _workstreamDataService;

  @Override
  public void handleCascadeDelete(
      final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
    // Iterables.filter returns a lazy view, so every later use of profileIds filters parentIds
    // again.
    final Iterable<ProfileId> profileIds = Iterables.filter(parentIds, ProfileId.class);

    // When no parent is a profile, for example a set holding only tenant ids, neither service is
    // called.
    if (CollectionUtil.isEmpty(profileIds)) {
      return;
    }

    // Copying into an ImmutableSet collapses duplicate person ids into one entry.
    ImmutableSet<PersonId> personIds =
        ImmutableSet.copyOf(Iterables.transform(profileIds, ProfileId.TO_PERSON_ID));

    _personSettingService.deleteDependentSettings(personIds);

    // The lazy view is copied into an immutable set here, which runs the ProfileId filter over
    // parentIds a second time.
    _profileWriteDataService.deleteProfileAttributesByProfileIds(ImmutableSet.copyOf(profileIds));
  }
}
