/*
 * Builds the member-administration tab for one entity: a form holding one paging list per role, a
 * Finish button and, when other edit tabs are visible, a drop-up that finishes and jumps to one of
 * them. The constructor always creates the three admin lists, then appends either the membership
 * lists or the event lists, depending on the entity type's member workflow. Each refresh collects
 * every list's role and paging filter into one map and makes a single service call. The reply's
 * page data and allowed actions go back into each list, and the same reply decides whether the CSV
 * export link is shown. A refresh runs on construction, on a new edit model, and on a role-change
 * event for this entity while the widget is attached.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.SuperAdminFunctionsWidget;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.ButtonGroup;
import com.github.gwtbootstrap.client.ui.Form;
import com.github.gwtbootstrap.client.ui.NavHeader;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.gwt.user.client.ui.JucoDropdownButton;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.presentation.client.EntityDeletedOrMemberRoleChangedEvent;
import de.braretix.onx.container.presentation.client.presenter.EditEntityLinkCreator;
import de.braretix.onx.container.presentation.client.ui.EntityMemberConfiguratorPagingWidget.EntityMemberConfiguratorListType;
import de.braretix.onx.container.presentation.shared.model.entityedit.MemberEntityEditModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberConfiguratorInfo;
import de.braretix.onx.container.shared.model.EntityMemberPagerParams;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityMembership;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.RoleOrInheritedRole;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class EntityMemberConfiguratorWidget extends Composite implements EntityEditView {

    private final EntityId _entityId;

    private final EntityConstants _entityConstants;

    private final ClientEntityConfig _currentEntityTypeConfig;

    private final ClientFactory _clientFactory;

    private final EventManager.EventManagerHelper _eventManagerHelper;

    /**
     * Lists in creation order, which is both the order they appear in the form and the order used
     * to build filters and distribute page data; it must be complete before createContent runs,
     * because that method adds only what is in here at that moment.
     */
    private final List<EntityMemberConfiguratorPagingWidget> _memberConfiguratorWidgets = Lists.newArrayList();

    private final Callback<EditEntityHistoryTokenTabName> _submitCallback;

    private final Callback<String> _cancelCallback;

    private final FlowPanel _bottomPanel = new FlowPanel();

    private final ButtonGroup _submitButtons = new ButtonGroup();

    /**
     * Created on the first reply that allows exporting and then kept, so a later reply without
     * that permission can remove this same instance from the bottom panel.
     */
    private IconAnchor _exportLink = null;

    /**
     * Replaced by setEntityEditModel, but the paging lists keep the model they were given at
     * construction, and the Finish and continue buttons are built once from the constructor's
     * model.
     */
    private MemberEntityEditModel _entityEditModel;

    public EntityMemberConfiguratorWidget(@Nonnull final EntityId entityId,
                                          @Nonnull final MemberEntityEditModel entityEditModel,
                                          @Nonnull final ClientFactory clientFactory,
                                          @Nonnull final Callback<EditEntityHistoryTokenTabName> submitCallback,
                                          @Nonnull final Callback<String> cancelCallback) {

        _entityId = entityId;
        _entityEditModel = entityEditModel;
        _clientFactory = clientFactory;
        _submitCallback = submitCallback;
        _cancelCallback = cancelCallback;

        _eventManagerHelper = new EventManager.EventManagerHelper(_clientFactory.eventManager());

        _entityConstants = I18nMediator.getEntityConstantsByEntityType(entityEditModel.getEntityType());

        _currentEntityTypeConfig = HostPropertiesMediator.getClientEntityConfig(entityEditModel.getEntityType());

        // create lists and move current members in there:
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.ADMIN,
                _entityConstants.admin(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.ADMINISTRATION_LIST
        );
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.CO_ADMIN,
                _entityConstants.coAdmins(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.ADMINISTRATION_LIST
        );
        // The inherited-admins list is the only admin list that carries a tooltip; the three admin
        // lists come first for every workflow.
        createEntityMemberConfiguratorPagingWidget(
                InheritsRole.INHERIT_ADMINS,
                _entityConstants.inheritedAdmins(),
                _entityConstants.inheritedAdminsTooltip(),
                EntityMemberConfiguratorListType.ADMINISTRATION_LIST
        );
        // The visitor appends the workflow-specific lists to _memberConfiguratorWidgets; the
        // returned widget is ignored. Its only purpose is to pick the right creator.
        _currentEntityTypeConfig.getEntityMemberWorkflow()
                                .accept(new EntityMemberWorkflow.Visitor<EntityMemberConfiguratorWidget>() {
                                            @Override
                                            public EntityMemberConfiguratorWidget visitMember() {
                                                return createMemberLists();
                                            }

                                            @Override
                                            public EntityMemberConfiguratorWidget visitEvent() {
                                                return createEventLists();
                                            }
                                        }
                                );

        FlowPanel panel = new FlowPanel();
        Form form = createContent();
        panel.add(form);
        // The buttons are built after the lists but sit in _bottomPanel, which is added to the
        // form last, so they render below every list.
        createFinishButtons();
        _bottomPanel.addStyleName("form-actions");
        _bottomPanel.add(_submitButtons);
        form.add(_bottomPanel);

        initWidget(panel);
        // Starts the first asynchronous load; the lists stay empty until the reply arrives.
        updateInternal();
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        // The helper tracks this listener so onUnload can remove it, and a detached widget then
        // stops refreshing. Events for other entities and deletion events are ignored, so only a
        // role change on this entity triggers a reload.
        _eventManagerHelper.registerListener(EntityDeletedOrMemberRoleChangedEvent.class, event -> {
            if (event.getEntityId().equals(_entityId) && !event.isEntityDeleted()) {
                updateInternal();
            }
        });
    }

    @Override
    protected void onUnload() {
        _eventManagerHelper.onUnloadRemoveHandlersFromManager();
        super.onUnload();
    }

    /**
     * Stores the new model and reloads all lists from the server; the lists and buttons themselves
     * are not rebuilt.
     */
    public void setEntityEditModel(MemberEntityEditModel entityEditModel) {
        _entityEditModel = entityEditModel;
        updateInternal();
    }

    @Nonnull
    private IconAnchor getOrCreateExportLink() {
        // Lazy creation keeps a single export link across refreshes.
        if (_exportLink == null) {
            _exportLink = new IconAnchor();
            _exportLink.setText(_entityConstants.exportEntityMemberToCSV());
            _exportLink.setIcon(IconType.TABLE);
            _exportLink.addStyleName("btn btn-link");
            // The download path carries the entity id as a query parameter, e.g. an entity with id
            // 42 requests /toro/export/entity/members?entityId=42.
            _exportLink.addClickHandler(clickEvent ->
                                            SuperAdminFunctionsWidget.downloadFile(
                                                    "/toro/export/entity/members?entityId=" + _entityId.getId())
            );
        }
        return _exportLink;
    }

    @ParametersAreNonnullByDefault
    private void createEntityMemberConfiguratorPagingWidget(RoleOrInheritedRole role,
                                                            String title,
                                                            String tooltipText,
                                                            EntityMemberConfiguratorListType listType) {
        // Each list gets the current _entityEditModel, which during construction is the model
        // passed to the constructor. Within either workflow every role is used by only one list,
        // and updateInternal relies on this because ImmutableMap.Builder.build rejects duplicate
        // keys.
        _memberConfiguratorWidgets.add(
                new EntityMemberConfiguratorPagingWidget(
                        _clientFactory,
                        _entityId,
                        _entityEditModel,
                        role,
                        title,
                        tooltipText,
                        listType)
        );
    }

    @Nonnull
    private EntityMemberConfiguratorWidget createMemberLists() {
        // Membership workflow: five lists, covering members, inherited members, join requests,
        // invitations and rejections, all of the membership list type.
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.MEMBER,
                _entityConstants.members(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.MEMBERSHIP_LIST
        );
        createEntityMemberConfiguratorPagingWidget(
                InheritsRole.INHERIT_MEMBERS,
                _entityConstants.inheritedMembers(),
                _entityConstants.inheritedMembersTooltip(),
                EntityMemberConfiguratorListType.MEMBERSHIP_LIST
        );
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.HAS_SENT_JOINREQUEST,
                _entityConstants.requests(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.MEMBERSHIP_LIST
        );
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.HAS_INVITATION,
                _entityConstants.invited(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.MEMBERSHIP_LIST
        );
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.HAS_REJECTED,
                _entityConstants.rejection(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.MEMBERSHIP_LIST
        );
        return this;
    }

    @Nonnull
    private EntityMemberConfiguratorWidget createEventLists() {
        // Event workflow: seven lists of the event list type. Inherited members reuses the same
        // role as in the membership workflow, so only one of the two workflows can run for a
        // widget.
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.EVENT_IS_ATTENDING,
                _entityConstants.attending(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.EVENT_LIST
        );
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.EVENT_IS_MAYBE_ATTENDING,
                _entityConstants.maybeAttendEvent(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.EVENT_LIST
        );
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.EVENT_IS_NOT_ATTENDING,
                _entityConstants.notAttending(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.EVENT_LIST
        );
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.EVENT_IS_ON_WAITINGLIST,
                _entityConstants.onWaitinglistOfEvent(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.EVENT_LIST
        );
        createEntityMemberConfiguratorPagingWidget(
                InheritsRole.INHERIT_MEMBERS,
                _entityConstants.inheritedMembers(),
                _entityConstants.inheritedMembersTooltip(),
                EntityMemberConfiguratorListType.EVENT_LIST
        );
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.EVENT_IS_INVITED,
                _entityConstants.invited(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.EVENT_LIST
        );
        createEntityMemberConfiguratorPagingWidget(
                EntityMemberRole.EVENT_HAS_REJECTED_INVITATION,
                _entityConstants.rejectedEventInvitation(),
                "", //no tooltip here
                EntityMemberConfiguratorListType.EVENT_LIST
        );
        return this;
    }

    @Nonnull
    private Form createContent() {
        Form result = new Form();
        // This style name is the hook for styling the whole member form.
        result.addStyleName("administrateMembers");

        // Adds the lists in creation order, so the admin lists come before the workflow lists.
        for (EntityMemberConfiguratorPagingWidget widget : _memberConfiguratorWidgets) {
            result.add(widget);
        }

        return result;
    }

    private void createFinishButtons() {
        JCButton finishButton = new JCButton(_entityConstants.finish());
        finishButton.setIcon(IconType.OK);
        // Finish submits with a null tab, while the drop-up entries below submit with the tab they
        // were chosen for.
        finishButton.addClickHandler(event -> _submitCallback.call(null));
        _submitButtons.add(finishButton);

        // Maps each visible tab except MEMBERS, the tab being shown, to a handler that submits
        // with that tab. For example, with MEMBERS and one other tab visible, the map holds only
        // the other tab and the drop-up gets one link.
        ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs =
                FluentIterable.from(_entityEditModel.getVisibleTabs())
                              .filter(tab -> EditEntityHistoryTokenTabName.MEMBERS != tab)
                              .toMap(tab -> e -> _submitCallback.call(tab));

        // If MEMBERS is the only visible tab, the map is empty and only Finish is shown.
        if (!visibleTabs.isEmpty()) {
            addSaveAndContinueButton(visibleTabs);
        }
    }

    @Override
    public void addSaveAndContinueButton(ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs) {
        JucoDropdownButton continueButton = new JucoDropdownButton();

        // Opens upward because the button sits in the form's bottom action bar.
        continueButton.setDropup(true);
        continueButton.add(new NavHeader(_entityConstants.finishAndContinueTo()));

        // ImmutableMap keeps insertion order, so the links follow the order of the model's visible
        // tabs.
        visibleTabs.forEach((tab, clickHandler) ->
                                    continueButton.add(
                                            EditEntityLinkCreator.createLink(tab, clickHandler, _entityConstants)
                                    )
        );

        _submitButtons.add(continueButton);
    }

    private void updateInternal() {
        // One entry per list, keyed by role, so the server can page each role separately in a
        // single request.
        ImmutableMap.Builder<RoleOrInheritedRole, EntityMemberPagerParams> filters = ImmutableMap.builder();
        for (EntityMemberConfiguratorPagingWidget w : _memberConfiguratorWidgets) {
            collectParams(filters, w);
        }
        _clientFactory.entityMemberClientFactory()
                      .clientService()
                      .getEntityMemberConfiguratorInfo(
                              _entityId,
                              filters.build(),
                              new ErrorHandlingAsyncCallback<EntityMemberConfiguratorInfo>() {
                                  @Override
                                  public void handleSuccess(final EntityMemberConfiguratorInfo result) {
                                      // The lists are updated before the export link is handled,
                                      // so the link state cannot delay the list data.
                                      setPageDataInAllLists(result);

                                      // Re-adding the cached link on a later allowed reply moves
                                      // it rather than duplicating it, because a GWT widget has a
                                      // single parent.
                                      if (result.getMay().contains(StaticEntityAction.ENTITY_EXPORT_MEMBERS)) {
                                          _bottomPanel.add(getOrCreateExportLink());
                                      }
                                      else if (_exportLink != null) {
                                          _bottomPanel.remove(_exportLink);
                                      }
                                  }

                                  @Override
                                  public void handleFailure(final Throwable cause) {
                                      // A permission denial leaves the tab through the cancel
                                      // callback; any other failure goes to the default error
                                      // handling of ErrorHandlingAsyncCallback.
                                      if (cause instanceof PermissionDeniedException) {
                                          _cancelCallback.call(null);
                                      }
                                      else {
                                          super.handleFailure(cause);
                                      }
                                  }
                              }
                      );
    }

    private static void collectParams(
            @Nonnull final ImmutableMap.Builder<RoleOrInheritedRole, EntityMemberPagerParams> filters,
            @Nonnull final EntityMemberConfiguratorPagingWidget pager
    ) {
        // The role is the key both here and in the reply lookup in setCurrentPageData, which ties
        // each list to its own page of results.
        filters.put(pager.getRole(), pager.getFilter());
    }


    private void setCurrentPageData(EntityMemberConfiguratorPagingWidget pagingWidget,
                                    EntityMemberConfiguratorInfo data) {
        // Looks up this list's page by its role. Offset and limit are read from the widget's
        // filter as it stands when the reply arrives, and the allowed actions are set before the
        // page data.
        ListAndCount<EntityMembership> listAndCount = data.getEntityMembers().get(pagingWidget.getRole());
        pagingWidget.setAllowedActions(data.getMay());
        pagingWidget.setCurrentPageData(
                pagingWidget.getFilter().getOffset(),
                pagingWidget.getFilter().getLimit(),
                listAndCount);
    }

    private void setPageDataInAllLists(EntityMemberConfiguratorInfo result) {
        // Every list receives the same reply object and takes only the entry for its own role.
        for (EntityMemberConfiguratorPagingWidget w : _memberConfiguratorWidgets) {
            setCurrentPageData(w, result);
        }
    }
}
