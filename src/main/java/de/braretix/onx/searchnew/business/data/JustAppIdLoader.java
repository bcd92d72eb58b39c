/*
 * Only visitDefault is overridden, and it returns the name of JustSearchApp.CONNECT whatever the
 * item is. set writes that string into the app id field.
 */
package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.JustSearchApp;

/**
 * Marks every document written by this application with the app id CONNECT.
 */
final class JustAppIdLoader extends AbstractItemBasedSolrDataLoader<String> {

  static final JustAppIdLoader INSTANCE = new JustAppIdLoader();

  private JustAppIdLoader() {}

  @Override
  protected String visitDefault(final SearchDataServiceImpl.SearchPreloadedData preloadedData, final Item<?> item) {
    // name() yields the enum constant's name, so renaming the constant changes the value stored in
    // the index.
    return JustSearchApp.CONNECT.name();
  }

  @Override
  protected void set(final JucoSolrInputDocument doc, final String value) {
    doc.addField(CommonSearchFields.JUST_APP_ID, value);
  }
}
