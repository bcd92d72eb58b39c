/*
 * Shows a hierarchy module as an info box with a title, an action for creating child entities and
 * a tree of the entity's children. If the module data has no child tree, the widget hides itself
 * and builds nothing else. Otherwise a DynamicEntityTreeWidget fills the nav list from the
 * template, and nothing is selected in it.
 */
package de.braretix.onx.hierarchy.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.NavList;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.components.presentation.client.ui.WidgetList;
import de.braretix.onx.container.presentation.client.ui.CreateEntityChildrenMenuReactComponent;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.hierarchy.shared.model.EntityTreeData;
import de.braretix.onx.hierarchy.shared.model.HierarchyModuleData;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the children tree of a hierarchy module in relation to the entity.
 */
@ParametersAreNonnullByDefault
public class HierarchyModuleWidget extends Composite {

    private static final HierarchyModuleWidgetUIBinder UI_BINDER = GWT.create(HierarchyModuleWidgetUIBinder.class);

    @UiField
    InfoBoxWidget _infoBoxWidget;
    @UiField
    NavList _treeNavList;
    private final EntityType _entityDetailsType;

    public HierarchyModuleWidget(final String title, final HierarchyModuleData hierarchyModuleData, final EntityType entityDetailsType, final EntityId entityId) {
        // Assigned before binding because the binder may call getEntityConstants while creating
        // the template.
        _entityDetailsType = entityDetailsType;
        initWidget(UI_BINDER.createAndBindUi(this));
        final EntityTreeData entityTreeData = hierarchyModuleData.getEntityTreeData();
        // An empty child tree hides the whole widget; the early return skips the title, the action
        // and the tree.
        boolean treeVisible = !entityTreeData.getChildTree().isEmpty();
        if (!treeVisible) {
            setVisible(false);
            return;
        }

        _infoBoxWidget.setLabel(title);
        _infoBoxWidget.setAction(new CreateEntityChildrenMenuReactComponent(entityId, hierarchyModuleData.getCreatePermissions(), true, "entity_hierarchy_module"));

        // The tree widget fills _treeNavList itself, so no reference to it is kept.
        final DynamicEntityTreeWidget tree = new DynamicEntityTreeWidget(entityTreeData, new WidgetList(_treeNavList));

        // no entity is selected in this widget
        tree.selectEntityId(null);

    }

    /**
     * Used by the binder to create EntityConstants for the template, based on the detail entity
     * type.
     */
    @UiFactory
    @Nonnull
    public EntityConstants getEntityConstants() {
        return I18nMediator.getEntityConstantsByEntityType(_entityDetailsType);
    }

    @UiTemplate("templates/HierarchyModuleWidget.ui.xml")
    interface HierarchyModuleWidgetUIBinder extends UiBinder<Widget, HierarchyModuleWidget> {
    }

}
