/*
 * Builds the sort key stored in NAME_SORT. It mirrors NameLoader, with two differences: profiles
 * are keyed by last name, a space and then first name, and workstream text is cut to 15 characters
 * instead of 50. Entities use the entity name, and all other items use an empty string. set adds
 * the key to the document.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Strings;

import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import org.apache.commons.lang.StringUtils;

final class NameSortLoader extends AbstractItemBasedSolrDataLoader<String> {

    /**
     * The constructor is private, so this shared instance is the only one.
     */
    static final NameSortLoader INSTANCE = new NameSortLoader();

    private NameSortLoader() {}

    @Override
    protected String visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, EntityItem item) {
        return item.getEntity().getName();
    }

    @Override
    protected String visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, ProfileItem item) {
        DBPerson person = item.getPerson();
        // Putting the surname first makes profiles sort by last name. First name "Ann" and last
        // name "Berg" give "Berg Ann".
        return person.getLastName() + " " + person.getFirstName();
    }

    @Override
    protected String visit(SearchDataServiceImpl.SearchPreloadedData preloadedData, WorkstreamItem item) {
        String text = item.getMessage().getAttribute("text");
        // A null text becomes "" first. Text longer than 15 characters keeps its first 15, and
        // shorter text is kept whole.
        return StringUtils.substring(Strings.nullToEmpty(text), 0, 15);
    }

    @Override
    protected String visitDefault(SearchDataServiceImpl.SearchPreloadedData preloadedData, Item<?> item) {
        // Item types without a sort rule get "" instead of null.
        return "";
    }

    @Override
    protected void set(JucoSolrInputDocument doc, String value) {
        doc.addField(CommonSearchFields.NAME_SORT, value);
    }
}
