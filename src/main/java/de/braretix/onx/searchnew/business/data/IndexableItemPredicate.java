package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Predicate;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import javax.annotation.Nullable;

/**
 * True for the items that belong into the index: every loaded item except the profiles of deleted persons.
 */
enum IndexableItemPredicate implements Predicate<Item<?>> {

  INSTANCE;

  @Override
  public boolean apply(@Nullable final Item<?> input) {
    // A missing item is never indexed.
    if (input == null) {
      return false;
    }
    if (input instanceof ProfileItem) {
      final ProfileItem profile = (ProfileItem) input;
      // Profiles without a person are excluded along with the profiles of deleted persons.
      return profile.getPerson() != null && !profile.getPerson().isDeleted();
    }
    return true;
  }
}
