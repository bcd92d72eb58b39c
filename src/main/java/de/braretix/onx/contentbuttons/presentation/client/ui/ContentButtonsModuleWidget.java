/*
 * Shows up to two links on an entity page, one to its documents tab and one to its subpages tab.
 * The constructor adds the documents link first and then the subpages link if the module data asks
 * for subpages. Each link appears only when there is something to show or the user may create such
 * content, and its label switches between the singular and plural message. Clicking a link adds a
 * history token, which navigates to the matching tab.
 */
package de.braretix.onx.contentbuttons.presentation.client.ui;

import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.common.shared.model.OptionsItem;
import de.braretix.onx.common.shared.model.component.DefaultComponentTypeVisitor;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.contentbuttons.shared.model.ContentButtonsModuleData;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;

import java.util.Optional;

public class ContentButtonsModuleWidget extends Composite {

    private final FlowPanel _content = new FlowPanel();
    private final EntityMessages _entityMessages;

    public ContentButtonsModuleWidget(final EntityDetails entityDetails, final ContentButtonsModuleData moduleData, final EntityMessages entityMessages) {
        _entityMessages = entityMessages;
        // Composite requires initWidget before the widget is used, and buttons are then appended
        // to the wrapped panel in call order.
        initWidget(_content);
        addDocumentsContentButton(entityDetails.getId(), entityDetails.getOptionsItems());
        if (moduleData.showSubpages()) {
            addSubpagesContentButton(entityDetails.getId(), entityDetails.getVisibleHierarchyChildrenCount(), entityDetails.getOptionsItems());
        }
    }

    private void addDocumentsContentButton(final EntityId entityId, final ImmutableList<OptionsItem> optionItems) {
        // Only the first option item with the DOCUMENT component type counts, so any later ones
        // are ignored.
        Optional<OptionsItem> optionsItem = optionItems.stream()
            .filter(o -> o.getComponentType().equals(StaticComponentType.DOCUMENT))
            .findFirst();

        // With no document option item there is no button at all, even if documents exist.
        if (optionsItem.isPresent()) {
            String token = EntityOverviewHandler.token(entityId, StaticEntityTab.DOCUMENTS);
            int count = optionsItem.get().getCount(FilterTypeCountType.STANDARD);
            // A count of 0 with create permission still shows a button, labelled with the plural
            // message for 0. A count of 1 uses the singular message, and 3 uses the plural message
            // for 3.
            if (count > 0 || optionsItem.get().isMayCreate()) {
                addContentButton(
                    count == 1 ?
                        _entityMessages.contentButtonsDocumentsSingular() :
                        _entityMessages.contentButtonsDocumentsPlural(count),
                    token, "DOCUMENTS");
            }
        }
    }

    private void addSubpagesContentButton(final EntityId entityId, final int visibleHierarchyChildrenCount, final ImmutableList<OptionsItem> optionItems) {
        String token = EntityOverviewHandler.token(entityId, StaticEntityTab.HIERARCHY);
        // The subpage count comes from the entity details rather than an option item. For example,
        // 0 children and no child-entities item with create permission gives no button.
        if (visibleHierarchyChildrenCount > 0 || userMayCreateSubpages(optionItems)) {
            addContentButton(
                visibleHierarchyChildrenCount == 1 ?
                    _entityMessages.contentButtonsSubpagesSingular() :
                    _entityMessages.contentButtonsSubpagesPlural(visibleHierarchyChildrenCount),
                token, "SUBPAGES");
        }
    }

    /**
     * True if any option item of the child-entities component type allows creation; every other
     * component type counts as false.
     */
    private boolean userMayCreateSubpages(final ImmutableList<OptionsItem> optionItems) {
        return optionItems.stream()
            .anyMatch(o -> o.getComponentType().accept(new DefaultComponentTypeVisitor<Boolean>() {

                @Override
                protected Boolean visitDefault() {
                    return Boolean.FALSE;
                }

                @Override
                public Boolean visitChildEntities(final EntityType entityType) {
                    // The entity type passed in is ignored, so permission to create children of
                    // any type is enough.
                    return o.isMayCreate();
                }

            })
        );
    }

    /**
     * Each call appends one anchor to the panel. Clicking it calls History.newItem, which records
     * the token and fires GWT's history change handling, so navigation happens without a page
     * reload.
     */
    private void addContentButton(final String buttonTitle, final String historyToken, final String trackButtonName) {
        Anchor button = new Anchor(buttonTitle);
        button.addClickHandler(e -> {
            History.newItem(historyToken);

        });
        _content.add(button);
    }

}
