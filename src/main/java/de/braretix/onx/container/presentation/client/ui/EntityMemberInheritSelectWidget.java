/*
 * Shows one teaser row per selected parent entity and toggles two CSS style names that signal
 * whether any of those parents lets the child inherit admins or members. As a parent-change
 * callback, each reloadView rebuilds the rows in the order of the selected parents. Teaser widgets
 * are reused by parent id so their state survives a reload, and the cached map is replaced with
 * only the widgets shown this time.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableMap;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;

import de.braretix.onx.common.presentation.client.ui.teasers.EntityInheritMemberTeaserWidget;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Collection;

public class EntityMemberInheritSelectWidget extends Composite implements EntityParentSelectWidget.EntityParentChangeCallback {

    @UiTemplate("templates/EntityMemberInheritSelectWidget.ui.xml")
    interface EntityMemberInheritSelectWidgetUIBinder extends
            UiBinder<HTMLPanel, EntityMemberInheritSelectWidget> {
    }
    private static final EntityMemberInheritSelectWidgetUIBinder UI_BINDER = GWT.create(EntityMemberInheritSelectWidgetUIBinder.class);

    @UiField
    FlowPanel _entityRows;

    @UiField(provided = true)
    final EntityConstants _entityConstants;

    /**
     * Cache of the teasers from the last reload, keyed by parent id; a parent that is deselected
     * and then selected again gets a new widget.
     */
    private ImmutableMap<EntityId, EntityInheritMemberTeaserWidget> _widgets = ImmutableMap.of();

    public EntityMemberInheritSelectWidget(final EntityConstants entityConstants) {
        _entityConstants = entityConstants;

        initWidget(UI_BINDER.createAndBindUi(this));
    }

    @Override
    public void reloadView(final EntityType childType, final Collection<EntityParent> selectedParents, final boolean reloadState) {
        _entityRows.clear();
        boolean inheritAdminsActivated = false;
        boolean inheritMembersActivated = false;
        final ImmutableMap.Builder<EntityId, EntityInheritMemberTeaserWidget> widgets = ImmutableMap.builder();
        for (EntityParent entityParent : selectedParents) {
            final EntityInfo parentEntity = entityParent.getParentEntity();
            final EntityId entityId = parentEntity.getId();
            // Reuses the teaser from the previous reload when the same parent is still selected.
            final EntityInheritMemberTeaserWidget existing = _widgets.get(entityId);
            final EntityInheritMemberTeaserWidget widget = existing != null ? existing : new EntityInheritMemberTeaserWidget(entityParent.getParentEntity());
            // Each parent id may occur only once in selectedParents, since
            // ImmutableMap.Builder.build at the end rejects duplicate keys.
            widgets.put(entityId, widget);
            _entityRows.add(widget);
            final ParentEntityConfig config;
            // Without a child type no parent config is looked up, so both flags stay false and
            // both style names are removed.
            if (childType != null) {
                final ClientEntityConfig entityConfig = HostPropertiesMediator.getClientEntityConfig(childType);
                config = entityConfig.getParentEntityConfig(parentEntity.getType());
                // The flags are ORed across parents, so one parent enabling inheritance is enough.
                // A parent type with no config for this child type counts as disabled.
                inheritAdminsActivated = inheritAdminsActivated || (config != null && config.isInheritsAdminEnabled());
                inheritMembersActivated = inheritMembersActivated || (config != null && config.isInheritsMemberEnabled());
            }
            else {
                config = null;
            }
            widget.setEntityParent(entityParent, childType, reloadState, config);
        }
        // setStyleName with a boolean adds the name when the flag is true and removes it
        // otherwise.
        setStyleName("inheritAdminVisible", inheritAdminsActivated);
        setStyleName("inheritMemberVisible", inheritMembersActivated);
        _widgets = widgets.build();
    }
}
