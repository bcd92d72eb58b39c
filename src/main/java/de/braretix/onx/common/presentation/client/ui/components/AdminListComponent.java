/*
 * Entity component handler, held as a single-instance enum, that shows an entity's administrators
 * as a paged list of person teasers inside an info box, and supplies its configurator widget
 * without role settings. getEntityComponentWidget puts a shared AdminListComponentWidget into the
 * placeholder. The widget's pager loads pages of admins for the current entity from the entity
 * member client service. An optional bottom action toggles an overlay of inherited admins. Because
 * the widget is cached in a static field, each request rebinds that one widget to the new entity
 * instead of building a new one.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.AbstractPagingWidget;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.JucoIconTypes;
import de.braretix.onx.common.presentation.client.ui.PagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.PersonTeaserCollectionWidget;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.presentation.client.presenter.InheritsPersonListOverlayPresenter;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

public enum AdminListComponent implements EntityComponentHandler {

    INSTANCE;

    @Override
    public ComponentConfiguratorWidget getEntityComponentConfigWidget(final ComponentPositionConfig component,
            final EntityId entityId,
            final ComponentConfigurationEntityEditModel entityEditModel) {
        // Texts are looked up per entity type, so the configurator title depends on the type of
        // the entity being edited.
        final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(entityEditModel.getEntityType());
        return ComponentConfiguratorWidget.withoutRoleConfig(entityConstants.adminListComponent(), component, entityEditModel,
                                                             false);
    }

    private static class AdminListComponentWidget extends InfoBoxWidget {

        /**
         * Used as the pager's page size; for example, seven admins are shown as pages of 3, 3 and
         * 1.
         */
        private static final int ITEMS_PER_PAGE = 3;

        /**
         * Created by the first call to create and reused afterwards, so later entities share its
         * pager, overlay presenter and anchor.
         */
        private static AdminListComponentWidget _instance = null;

        /**
         * Read by the page provider only when a page is fetched, so replacing it before
         * _pager.update() makes the next fetch use the new entity's id.
         */
        private EntityDetails _entity;

        private final InheritsPersonListOverlayPresenter _inheritsPersonListOverlayPresenter = new InheritsPersonListOverlayPresenter();

        private final IconAnchor _showInheritAdminsAnchor = new IconAnchor();
        /**
         * Kept so the previous entity's click handler can be removed. Otherwise each setEntity
         * would add another handler, and one click would toggle overlays for several entities.
         */
        private HandlerRegistration _inheritClickHandlerRegistration;

        private final PersonTeaserCollectionWidget _personTeaserCollectionWidget = new PersonTeaserCollectionWidget();
        /**
         * The overriding methods fill the content area by adding one teaser per person and clear
         * it before the next page is drawn.
         */
        private final AbstractPagingWidget<PersonTeaserModel, PersonTeaserCollectionWidget> _pager = new AbstractPagingWidget<PersonTeaserModel, PersonTeaserCollectionWidget>(
            ITEMS_PER_PAGE, _personTeaserCollectionWidget, new PersonTeaserCollectionWidget(),
            new PagingWidgetProvider<PersonTeaserModel>() {

                @Override
                public void getListAndCount(final int offset, final int limit,
                                            final AsyncCallback<ListAndCount<PersonTeaserModel>> callback) {
                    // Uses the offset and limit chosen by the pager together with the entity
                    // current at fetch time, not the one current when the pager was built.
                    ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService()
                    .getAdminsByEntityId(_entity.getId(),
                            offset, limit, callback);
                }
            }) {

                @Override
                protected void createItem(final PersonTeaserCollectionWidget contentArea, final PersonTeaserModel data,
                                          final int index, final boolean firstItemOfPage, final boolean lastItemOfPage) {
                    contentArea.addPerson(data);
                }

                @Override
                protected void createNoDataView(final PersonTeaserCollectionWidget contentArea) {
                    //Let the lists collapse instead of displaying none label.
                }

                @Override
                protected void clearContentArea(final PersonTeaserCollectionWidget contentArea) {
                    contentArea.clearPersons();
                }
            };


        public AdminListComponentWidget(final EntityDetails entity) {
            // Only the bottom pager is shown, in its simple form, so the inherited-admins anchor
            // sits with the bottom actions.
            _pager.setShowTopPager(false);
            _pager.setSimplePager(true);
            _showInheritAdminsAnchor.setVisible(false);
            _showInheritAdminsAnchor.setIcon(JucoIconTypes.ALL);
            _showInheritAdminsAnchor.addStyleName("inherit-member-trigger");
            _pager.addPagerBottomActions(_showInheritAdminsAnchor);

            setContent(_pager);
            // Runs last, so the pager and anchor are fully configured before the first update
            // fetches data.
            setEntity(entity);
        }

        /**
         * The first call's entity goes to the constructor; later calls rebind through setEntity,
         * which also reloads the list.
         */
        public static AdminListComponentWidget create(final EntityDetails entity) {
            if(_instance == null) {
                _instance = new AdminListComponentWidget(entity);
            }
            else {
                _instance.setEntity(entity);
            }
            return _instance;
        }

        @SuppressWarnings("boxing") //Suppress autoboxing warnings on showInheritAdmins
        public void setEntity(final EntityDetails entity) {
            _entity = entity;
            final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(entity.getType());
            setLabel(entityConstants.adminListComponent());

            // Removing the old registration first ensures that the anchor has at most one click
            // handler at any time.
            if(_inheritClickHandlerRegistration != null) {
                _inheritClickHandlerRegistration.removeHandler();
                _inheritClickHandlerRegistration = null;
            }

            if(entity.isShowInheritedAdmins()) {
                _showInheritAdminsAnchor.setText(entityConstants.inheritedAdmins());
                _showInheritAdminsAnchor.setTitle(entityConstants.inheritedAdmins());
                _showInheritAdminsAnchor.setVisible(true);

                _inheritClickHandlerRegistration = _showInheritAdminsAnchor.addClickHandler(new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        // Uses the method's entity parameter; since the handler is registered
                        // again on every setEntity, it always refers to the entity currently
                        // shown.
                        _inheritsPersonListOverlayPresenter.togglePopup(entity.getId(), InheritsRole.INHERIT_ADMINS, true,
                                _showInheritAdminsAnchor);
                    }
                });
            }
            else {
                // With the handler removed above, the anchor is both hidden and inert for entities
                // that do not show inherited admins.
                _showInheritAdminsAnchor.setVisible(false);
            }

            // Reloads the pages for the entity just set; this runs on every create call, so
            // showing the same entity again refetches too.
            _pager.update();
        }

    }

    @Override
    public void getEntityComponentWidget(final ClientFactory clientFactory, final PlaceHolder placeHolder,
                                         final ComponentModel component, final EntityDetails entity) {
        // The placeholder always receives the same cached widget instance, already rebound to this
        // entity.
        placeHolder.replace(AdminListComponentWidget.create(entity));
    }

}
