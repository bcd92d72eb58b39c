/*
 * Writes the blocked flag of a profile's person, read directly from the item, as an Optional into
 * the blocked field.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

/**
 * Fills whether a profile is blocked.
 */
final class BlockedLoader extends AbstractItemBasedSolrDataLoader<Optional<Boolean>> {

  static final BlockedLoader INSTANCE = new BlockedLoader();

  private BlockedLoader() {}

  @Override
  protected Optional<Boolean> visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final ProfileItem item) {
    // Profiles always get a present value, true or false, so absent marks only items that are not
    // profiles.
    return Optional.of(Boolean.valueOf(item.getPerson().isBlocked()));
  }

  @Override
  protected Optional<Boolean> visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    // Used for every item that is not a profile; neither case reads preloaded data.
    return Optional.absent();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final Optional<Boolean> value) {
    doc.addField(CommonSearchFields.BLOCKED, value);
  }
}
