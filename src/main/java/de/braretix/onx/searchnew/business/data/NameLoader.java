/*
 * Computes the display name stored in the NAME field of a search document. Entity items give the
 * entity name, profile items give the person's full name, workstream items give the first 50
 * characters of the message "text" attribute, and every other item gives an empty string. Each
 * visit override returns its value, and set writes that value into the document.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Strings;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import org.apache.commons.lang.StringUtils;

final class NameLoader extends AbstractItemBasedSolrDataLoader<String> {

    /**
     * The constructor is private, so this shared instance is the only one.
     */
    static final NameLoader INSTANCE = new NameLoader();

    private NameLoader() {}

    @Override
    protected String visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, EntityItem item) {
        return item.getEntity().getName();
    }

    @Override
    protected String visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, ProfileItem item) {
        return item.getPerson().getFullName();
    }

    @Override
    protected String visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, WorkstreamItem item) {
        String text = item.getMessage().getAttribute("text");
        // Strings.nullToEmpty turns a missing attribute into "", and StringUtils.substring cuts at
        // the text's own length. A 20-character text therefore stays whole, and a 120-character
        // text keeps its first 50 characters.
        return StringUtils.substring(Strings.nullToEmpty(text), 0, 50);
    }

    @Override
    protected String visitDefault(SearchDataServiceImpl.SearchPreloadedData preloadedData, Item<?> item) {
        // Item types without a name rule get "" instead of null.
        return "";
    }

    @Override
    protected void set(JucoSolrInputDocument doc, String value) {
        doc.addField(CommonSearchFields.NAME, value);
    }
}
