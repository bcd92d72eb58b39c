/*
 * Renders and configures the child-entity list component on an entity page for one child entity
 * type, held in _entityType. getEntityComponentWidget picks a teaser type from the host's client
 * entity config according to the component's position. It reads the teaser count and sort order
 * from the component's module data and checks whether the user may add a child under the given
 * parent. EntityChildListFactory then builds the list widget from these values, and that widget
 * replaces the placeholder. getEntityComponentConfigWidget supplies the editor for the component's
 * configuration, labeled with the localized child-entity name.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ChildEntitiesTeaserModuleData;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ChildEntitiesComponent implements EntityComponentHandler {

    private final ClientFactory _clientFactory;
    /**
     * Type of the child entities that are listed, not the type of the page's entity; mayAdd and
     * the teaser config are both keyed on it.
     */
    private final EntityType _entityType;

    public ChildEntitiesComponent(final ClientFactory clientFactory, final EntityType entityType) {
        _clientFactory = clientFactory;
        _entityType = entityType;
    }

    @Override
    public ComponentConfiguratorWidget getEntityComponentConfigWidget(
        final ComponentPositionConfig component,
        final EntityId entityId,
        final ComponentConfigurationEntityEditModel entityEditModel) {
        // The editor has no role configuration and is titled with the same localized child-entity
        // text the list uses as its default label.
        return ComponentConfiguratorWidget
            .withoutRoleConfig(I18nMediator.getEntityConstantsByEntityType(_entityType).childEntities(_entityType), component,
                entityEditModel, true);
    }

    @Nonnull
    private Widget getEntityChildComponentWidget(final EntityDetails entity, final ComponentModel componentModel,
        final TeaserType teaserType, final boolean simplePager) {

        // Only ChildEntitiesTeaserModuleData carries a count and a sort order; any other module
        // data, including null, falls back to 0 teasers and DEFAULT order.
        final ModuleData moduleData = componentModel.getModuleData();
        final int numberOfTeasers;
        final ChildEntityTeaserSortType childEntityTeaserSortOrder;
        if (moduleData instanceof ChildEntitiesTeaserModuleData) {
            final ChildEntitiesTeaserModuleData childEntitiesTeaserModuleData = (ChildEntitiesTeaserModuleData) moduleData;
            numberOfTeasers = childEntitiesTeaserModuleData.getNumberOfTeasers();
            childEntityTeaserSortOrder = childEntitiesTeaserModuleData.getSortOrder();
        } else {
            numberOfTeasers = 0;
            childEntityTeaserSortOrder = ChildEntityTeaserSortType.DEFAULT;
        }

        // The entity passed in is the parent, so its id becomes the parent id of the listed
        // children.
        return EntityChildListFactory.createEntityChildListWidget(_clientFactory, entity.getId(), mayAdd(entity, _entityType),
            _entityType, simplePager, teaserType, numberOfTeasers, childEntityTeaserSortOrder,
            componentModel.getPositionConfig().getCustomizedTitle());
    }

    /**
     * Both checks must pass: the user's global right to create childType, and the parent's own
     * may-set allowing it to be chosen as parent of childType. For example, a user who may create
     * the type still gets no add link under a parent whose may-set lacks that action.
     */
    private boolean mayAdd(final EntityDetails parentEntity, final EntityType childType) {
        final boolean creatingAllowed = LoginManagerImpl.getInstance().may(Actions.entityCreate(childType));
        return creatingAllowed && parentEntity.getMay().contains(Actions.entitySelectParent(childType));
    }

    @Override
    public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder,
        final ComponentModel component, final EntityDetails entity) {
        final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(_entityType);
        // Left positions show the left teaser with the full pager, right positions show the right
        // teaser with the simple pager, and center shows the center teaser with the full pager.
        // Any other position leaves the placeholder untouched.
        switch (component.getPositionConfig().getPosition()) {

            case TOP_LEFT:
            case BOTTOM_LEFT:
                placeHolder.replace(getEntityChildComponentWidget(entity, component, config.getTeaserLeft(), false));
                break;

            case TOP_RIGHT:
            case BOTTOM_RIGHT:
                placeHolder.replace(getEntityChildComponentWidget(entity, component, config.getTeaserRight(), true));
                break;

            case CENTER:
                placeHolder.replace(getEntityChildComponentWidget(entity, component, config.getTeaserCenter(), false));
                break;

            default:
                break;
        }
    }
}
