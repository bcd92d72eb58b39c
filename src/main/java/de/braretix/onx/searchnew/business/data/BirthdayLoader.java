/*
 * Passes a profile's birthday into the birthday field as an Optional, read straight from the
 * item's person without any preloaded data.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import java.util.Date;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

/**
 * Fills the birthday of profiles.
 */
final class BirthdayLoader extends AbstractItemBasedSolrDataLoader<Optional<Date>> {

  static final BirthdayLoader INSTANCE = new BirthdayLoader();

  private BirthdayLoader() {}

  @Override
  protected Optional<Date> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final ProfileItem item) {
    // fromNullable turns a missing birthday into absent, the same value non-profile items get from
    // visitDefault, so set never receives null.
    return Optional.<Date>fromNullable(item.getPerson().getBirthday());
  }

  @Override
  protected Optional<Date> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return Optional.absent();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final Optional<Date> value) {
    // The Optional itself goes to addField; absent covers both a profile without a birthday and
    // any item that is not a profile.
    doc.addField(CommonSearchFields.BIRTHDAY, value);
  }
}
