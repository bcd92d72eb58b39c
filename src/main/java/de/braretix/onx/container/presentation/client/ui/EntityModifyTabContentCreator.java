/*
 * Visitor over the entity edit-model variants that builds the widget for each edit tab, giving
 * each one the same client factory, entity id and callbacks. The base-data variant runs a
 * presenter inside an empty panel and returns that panel; the other variants construct their
 * widget directly.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.presenter.EntityEditBaseDataPresenter;
import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.BaseEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.ImageEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.MemberEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.PrivacyEntityEditModel;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityModifyTabContentCreator implements AbstractEntityEditModel.Visitor<Widget> {

    private final ClientFactory _clientFactory;

    private final EntityId _entityId;

    private final Callback<EditEntityHistoryTokenTabName> _submitCallback;

    private final Callback<String> _cancelCallback;

    EntityModifyTabContentCreator(
            final ClientFactory clientFactory,
            final EntityId entityId,
            final Callback<EditEntityHistoryTokenTabName> submitCallback,
            final Callback<String> cancelCallback
                                 ) {
        _clientFactory = clientFactory;
        _entityId = entityId;
        _submitCallback = submitCallback;
        _cancelCallback = cancelCallback;
    }

    @Override
    public Widget visit(final BaseEntityEditModel entityEditModel) {
        SimplePanel panel = new SimplePanel();
        new EntityEditBaseDataPresenter(
                _entityId,
                entityEditModel,
                _clientFactory,
                (entityId, tabName) -> _submitCallback
                        .call(tabName),
                _cancelCallback
        ).start(panel);
        return panel;
    }

    @Override
    public Widget visit(final ComponentConfigurationEntityEditModel entityEditModel) {
        // Component configuration and image editing get only the submit callback, not the cancel
        // callback.
        return new EntityCreateOrEditComponentConfiguratorWidget(
                _clientFactory,
                _entityId,
                entityEditModel,
                _submitCallback);
    }

    @Override
    public Widget visit(final ImageEntityEditModel entityEditModel) {
        return new EntityEditImageWidget(_clientFactory, entityEditModel, _submitCallback);
    }

    @Override
    public Widget visit(final MemberEntityEditModel entityEditModel) {
        // The member tab's widget loads its own data from the server as soon as it is constructed.
        return new EntityMemberConfiguratorWidget(
                _entityId,
                entityEditModel,
                _clientFactory,
                _submitCallback,
                _cancelCallback
        );
    }

    @Override
    public Widget visit(final PrivacyEntityEditModel entityEditModel) {
        return new EntityPrivacyConfiguratorWidget(
                _clientFactory,
                _entityId,
                entityEditModel,
                _submitCallback,
                _cancelCallback
        );
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }
}
