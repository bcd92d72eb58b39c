/*
 * Entity page component that shows random members of an entity in an info box. The header links to
 * a profile search in the context of that entity, and an optional anchor toggles an overlay of
 * inherited members. One widget is kept in a static field; each placement retargets it through
 * setEntity. setEntity resets the actions, link, anchor and click handler, then loads random
 * members asynchronously and replaces the teasers on success.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.common.collect.ImmutableList;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Hyperlink;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.JucoIconTypes;
import de.braretix.onx.common.presentation.client.ui.PersonTeaserCollectionWidget;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.container.presentation.client.presenter.InheritsPersonListOverlayPresenter;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;

import javax.annotation.Nonnull;

public enum RandomEntityMembersComponent implements EntityComponentHandler {
    INSTANCE;

    @Override
    public ComponentConfiguratorWidget getEntityComponentConfigWidget(final ComponentPositionConfig component, final EntityId entityId, final ComponentConfigurationEntityEditModel entityEditModel) {
        final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(entityEditModel.getEntityType());
        // The config widget has no role configuration and is titled with the entity type's random
        // members text.
        return ComponentConfiguratorWidget.withoutRoleConfig(entityConstants.randomMembersComponent(), component, entityEditModel, false);
    }

    private static class RandomEntityMembersComponentWidget extends InfoBoxWidget {
        /**
         * Shared by every placement: after the first create, later calls return this same widget
         * retargeted to the new entity.
         */
        private static RandomEntityMembersComponentWidget _instance = null;
        private final PersonTeaserCollectionWidget _personTeaserCollectionWidget;
        private final InheritsPersonListOverlayPresenter _inheritsPersonListOverlayPresenter = new InheritsPersonListOverlayPresenter();
        private final IconAnchor _showInheritMemberAnchor = new IconAnchor();
        private HandlerRegistration _inheritClickHandlerRegistration;


        public RandomEntityMembersComponentWidget(final @Nonnull EntityDetails entity) {
            super();
            _personTeaserCollectionWidget = new PersonTeaserCollectionWidget();
            _showInheritMemberAnchor.setIcon(JucoIconTypes.ALL);
            _showInheritMemberAnchor.addStyleName("inherit-member-trigger");
            // The anchor is added once here; setEntity only changes its text, title, visibility
            // and click handler.
            _personTeaserCollectionWidget.add(_showInheritMemberAnchor);
            setContent(_personTeaserCollectionWidget);
            setEntity(entity);
        }

        public static @Nonnull
        RandomEntityMembersComponentWidget create(final @Nonnull EntityDetails entity) {
            if (_instance == null) {
                _instance = new RandomEntityMembersComponentWidget(entity);
            } else {
                _instance.setEntity(entity);
            }
            return _instance;
        }

        public void setEntity(final @Nonnull EntityDetails entity) {
            // Clears the previous entity's actions before the widget is retargeted.
            clearActions();
            // The token opens a profile search limited to this entity, so the header link shows
            // all members, not only the random ones.
            final String allToken = SearchHandler.tokenFor(SearchHandler.parameters(StaticFilterType.PROFILES, SearchContext.ENTITY, (Identifiable) entity));
            final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(entity.getType());
            setLabel(new Hyperlink(entityConstants.members(), allToken));
            // The widget is reused, so the old registration is removed first; otherwise one click
            // would also toggle overlays for earlier entities.
            if (_inheritClickHandlerRegistration != null) {
                _inheritClickHandlerRegistration.removeHandler();
                _inheritClickHandlerRegistration = null;
            }
            if (entity.isShowInheritedMembers()) {
                _showInheritMemberAnchor.setText(entityConstants.inheritedMembers());
                _showInheritMemberAnchor.setTitle(entityConstants.inheritedMembers());
                _showInheritMemberAnchor.setVisible(true);

                // The handler captures this call's entity, so the overlay opens inherited members
                // of the entity set last.
                _inheritClickHandlerRegistration = _showInheritMemberAnchor.addClickHandler(new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        _inheritsPersonListOverlayPresenter.togglePopup(entity.getId(), InheritsRole.INHERIT_MEMBERS, true, _showInheritMemberAnchor);
                    }
                });


            } else {
                _showInheritMemberAnchor.setVisible(false);
            }
            // On success the teasers are cleared and refilled, so those of a previous entity are
            // replaced; on failure the previous teasers stay.
            ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService().getRandomMembers(entity.getId(), new ErrorHandlingAsyncCallback<ImmutableList<PersonTeaserModel>>() {
                @Override
                public void handleSuccess(final ImmutableList<PersonTeaserModel> result) {
                    _personTeaserCollectionWidget.clearPersons();
                    _personTeaserCollectionWidget.addPersons(result);
                }
            });
        }
    }

    @Override
    public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder, final ComponentModel componentModel, final EntityDetails entity) {
        // Reuses the shared widget rather than building a new one per placement.
        placeHolder.replace(RandomEntityMembersComponentWidget.create(entity));
    }
}
