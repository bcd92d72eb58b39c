/*
 * Indexes the person's last name for profile items and null for any other item kind. set writes
 * the value into the last name field.
 */
package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

/**
 * Fills the last name of profiles.
 */
final class LastnameLoader extends AbstractItemBasedSolrDataLoader<String> {

  static final LastnameLoader INSTANCE = new LastnameLoader();

  private LastnameLoader() {}

  @Override
  protected String visit(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final ProfileItem item) {
    // getPerson() is dereferenced without a check, so a profile reaching this visit must carry its
    // person.
    return item.getPerson().getLastName();
  }

  @Override
  protected String visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    return null;
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final String value) {
    doc.addField(CommonSearchFields.LASTNAME, value);
  }
}
