/*
 * Shows one role's members of an entity as a paged list inside a titled section, with per-row
 * action icons or dropdowns, a batch selection bar and an add menu in the legend; most roles also
 * get a search box. The pager asks EntityMemberPagingProvider for each page, which queries the
 * client service with the entity id, role and current search text. Each membership is rendered
 * either as a bare hidden-entry row or through handleCreateItemPublic. Which actions a row, the
 * batch dropdown and the add icon offer depends on _allowedActions, the list type, the member
 * workflow and the member's roles. setAllowedActions builds the batch bar and must run before page
 * data is set or a row is checked, because the page and checkbox handlers use the controls it
 * creates.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.NavList;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.OrderedCallbackFactory;
import de.braretix.onx.common.presentation.client.ui.AbstractActionCommand;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.presentation.client.ui.JCPopupPanel;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.TextBoxWithIcons;
import de.braretix.onx.common.presentation.client.ui.form.impl.Section;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.components.presentation.client.ui.ShowPopupUtils;
import de.braretix.onx.container.presentation.client.EntityDeletedOrMemberRoleChangedEvent;
import de.braretix.onx.container.presentation.shared.model.AddMemberOperation;
import de.braretix.onx.container.presentation.shared.model.entityedit.MemberEntityEditModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberPagerParams;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberVisitor;
import de.braretix.onx.container.shared.model.EntityMembership;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.PublicEntityMember;
import de.braretix.onx.container.shared.model.RoleOrInheritedRole;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Configure Menu, add Menu, Pager and all Actions on each Item
 */
@ParametersAreNonnullByDefault
public class EntityMemberConfiguratorPagingWidget extends Composite {

    /**
     * Supplies the pager with row widgets and page data; the constructor creates one instance for
     * this widget's pager.
     */
    private final class EntityMemberPagingProvider implements PanelPagingWidgetProvider<EntityMembership> {
        /**
         * The callback of every page request this provider makes is created from this single
         * factory.
         */
        private final OrderedCallbackFactory _orderedCallBackFactory = new OrderedCallbackFactory();

        @Override
        public Widget createItemWidget(final EntityMembership data, final int index, final boolean firstItemOfPage,
                final boolean lastItemOfPage) {
            // Dispatches on the membership's kind: the no-argument visit builds a row for an entry
            // without a public member, and a PublicEntityMember gets the full row from
            // handleCreateItemPublic.
            return data.accept(new EntityMemberVisitor<Widget>() {

                @Override
                public Widget visit() {
                    // This row gets only the localized secret-item label in the user-name style:
                    // no image, checkbox or actions, so it takes no part in batch selection.
                    final FlowPanel panel = new FlowPanel();
                    panel.addStyleName("memberRow");
                    final Label label = new Label(I18nMediator.BASIC_CONSTANTS.secretItem());
                    label.addStyleName(CSS_USER_NAME);
                    panel.add(label);
                    return panel;
                }

                @Override
                public Widget visit(final PublicEntityMember member) {
                    return handleCreateItemPublic(member);
                }
            });
        }

        @Override
        public void getListAndCount(final int offset, final int limit,
                final AsyncCallback<ListAndCount<EntityMembership>> callback) {
            // Requests one page filtered by this widget's entity, role and search text, with
            // offset and limit from the pager. The search text is read when the request is made,
            // so a fetch after typing uses the box's current contents. The inner callback relays
            // failure and success unchanged to the pager's callback.
            _clientFactory.entityMemberClientFactory().clientService().getEntityMembersByFilter(_entityId, _role,
                    getSearchText(), offset, limit,
                    _orderedCallBackFactory.createCallback(new AsyncCallback<ListAndCount<EntityMembership>>() {

                        @Override
                        public void onFailure(final Throwable caught) {
                            callback.onFailure(caught);
                        }

                        @Override
                        public void onSuccess(final ListAndCount<EntityMembership> result) {
                            callback.onSuccess(result);
                        }
                    }));
        }
    }

    /**
     * Chooses which per-row command set resolveCommands builds; it is fixed for the widget at
     * construction.
     */
    public enum EntityMemberConfiguratorListType {
        ADMINISTRATION_LIST, MEMBERSHIP_LIST, EVENT_LIST
    }

    /**
     * A label and the handler it runs. The add icon either calls the handler directly or shows the
     * label as a NavLink entry.
     */
    @ParametersAreNonnullByDefault
    private static final class MenuItem {
        private final String _text;
        private final ClickHandler _clickHandler;

        public MenuItem(final String text, final ClickHandler clickHandler) {
            _text = text;
            _clickHandler = clickHandler;
        }
    }

    /**
     * Yields the add-menu items for a concrete role. Roles without an override get an empty list,
     * which makes updateVisibility hide the add icon.
     */
    @ParametersAreNonnullByDefault
    private final class EntityMemberRoleActionProvider extends EntityMemberRole.DefaultVisitor<ImmutableList<MenuItem>> {

        @Override
        protected ImmutableList<MenuItem> getDefault() {
            return ImmutableList.of();
        }

        /**
         * Attending lists offer adding and, when permitted, inviting. The null from
         * createInviteButton is filtered out, so without ENTITY_INVITE the list holds one item and
         * the add icon runs it directly.
         */
        @Override
        public ImmutableList<MenuItem> visitIsAttendingTheEvent() {
            return FluentIterable.from(
                    Lists.newArrayList(createAddLink(AddMemberOperation.ATTENDING), createInviteButton()))
                    .filter(Predicates.notNull()).toList();
        }

        /**
         * The maybe, not-attending and waiting-list roles each offer only the add operation that
         * matches their list.
         */
        @Override
        public ImmutableList<MenuItem> visitIsMaybeAttendingTheEvent() {
            return ImmutableList.of(createAddLink(AddMemberOperation.MAYBE_ATTENDING));
        }

        @Override
        public ImmutableList<MenuItem> visitIsNotAttendingTheEvent() {
            return ImmutableList.of(createAddLink(AddMemberOperation.NOT_ATTENDING));
        }

        @Override
        public ImmutableList<MenuItem> visitIsOnWaitinglistForEvent() {
            return ImmutableList.of(createAddLink(AddMemberOperation.WAITING_LIST));
        }

        /**
         * Member lists work like the attending list: add as MEMBER, plus invite when allowed.
         */
        @Override
        public ImmutableList<MenuItem> visitMember() {
            return FluentIterable
                    .from(Lists.newArrayList(createAddLink(AddMemberOperation.MEMBER), createInviteButton()))
                    .filter(Predicates.notNull()).toList();
        }

        /**
         * Every operation uses the entity type's addToEntity text. The presenter is shown with an
         * empty set, and its completion callback posts an EntityDeletedOrMemberRoleChangedEvent
         * for this entity through the client factory's event manager.
         */
        @Nonnull
        private MenuItem createAddLink(final AddMemberOperation operation) {
            return new MenuItem(
                    I18nMediator.getEntityConstantsByEntityType(_entityEditModel.getEntityType()).addToEntity(),
                    event -> _clientFactory.entityRecommendationClientFactory()
                            .createAddMemberPresenter(operation, _entityEditModel.getEntityInfo(), () -> _clientFactory
                                    .eventManager()
                                    .handleEvent(new EntityDeletedOrMemberRoleChangedEvent(_entityId,
                                            _entityEditModel.getEntityType(), false)))
                            .show(ImmutableSet.of()));
        }

        /**
         * Returns null unless _allowedActions holds ENTITY_INVITE, and callers drop that null. The
         * invite presenter is created from the entity info with two null arguments.
         */
        @CheckForNull
        private MenuItem createInviteButton() {
            if (_allowedActions.contains(StaticEntityAction.ENTITY_INVITE)) {
                final String text = I18nMediator.getEntityConstantsByEntityType(_entityEditModel.getEntityType())
                        .inviteToEntity();
                return new MenuItem(text, event -> _clientFactory.entityRecommendationClientFactory()
                        .createEntityInvitePresenter(_entityEditModel.getEntityInfo(), null, null)
                        .show(ImmutableSet.of()));
            } else {
                return null;
            }
        }
    }

    /**
     * Entry point for add actions. Inherited roles get no add items, and concrete roles go to a
     * fresh EntityMemberRoleActionProvider, which reads _allowedActions at call time.
     */
    @ParametersAreNonnullByDefault
    private final class MemberRoleActionProvider implements RoleOrInheritedRole.Visitor<ImmutableList<MenuItem>> {

        @Override
        public ImmutableList<MenuItem> visit(final InheritsRole role) {
            return ImmutableList.of();
        }

        @Override
        public ImmutableList<MenuItem> visit(final EntityMemberRole role) {
            return role.accept(new EntityMemberRoleActionProvider());
        }

    }

    /**
     * Holds the search slider, its text box and the legend icon that toggles it. It is created
     * only for roles outside NOT_SEARCHABLE_ROLES. Field initializers run before the constructor
     * body, so _searchBox already exists when the slider wraps it.
     */
    private final class SearchComponents {
        private final FlowPanel _searchSlider;
        private final TextBoxWithIcons _searchBox = setupSearchbox();
        /**
         * setupSearchIcon reads the outer _entityEditModel, so SearchComponents must be built
         * after that field is assigned, as the outer constructor does.
         */
        private final JCIconOnlyAnchor _searchIcon = setupSearchIcon();

        SearchComponents() {
            _searchSlider = WidgetUtil.flowPanel(_searchBox);
            _searchSlider.addStyleName("search-slider");
        }

        @Nonnull
        private TextBoxWithIcons setupSearchbox() {
            // The left icon is the search glyph and the right icon is the clear button, which
            // stays hidden until the box holds text.
            final TextBoxWithIcons searchBox = new TextBoxWithIcons(IconType.SEARCH, IconType.REMOVE);
            searchBox.setLeftIconSize(IconSize.LARGE);
            searchBox.setRightIconSize(IconSize.LARGE);
            searchBox.setRightIconVisible(false);
            // Every key release re-runs the search from page 1, even for keys that do not change
            // the text.
            searchBox.addKeyUpHandler(event -> onSearchBoxChanged());
            // Emptying the box also hides this icon and resets the pager; focus then returns to
            // the box so typing can go on.
            searchBox.addRightIconClickHandler(event -> {
                clearSearchBox();
                searchBox.setFocus(true);
            });
            return searchBox;
        }

        @Nonnull
        private JCIconOnlyAnchor setupSearchIcon() {
            final EntityConstants entityConstants = I18nMediator
                    .getEntityConstantsByEntityType(_entityEditModel.getEntityType());
            final JCIconOnlyAnchor searchIcon = new JCIconOnlyAnchor(IconType.SEARCH, event -> toggleSearch());
            searchIcon.setTitle(entityConstants.showMemberSearch());
            return searchIcon;
        }

        /**
         * Setting text in code fires no key-up event, so onSearchBoxChanged is called explicitly.
         */
        private void clearSearchBox() {
            _searchBox.setText("");
            onSearchBoxChanged();
        }

        /**
         * The CSS_VISIBLE class on the slider is the only record of whether search is open.
         * Closing clears the text, so a hidden box never filters the list, and the icon title
         * switches between the show and hide texts.
         */
        private void toggleSearch() {
            final EntityConstants entityConstants = I18nMediator
                    .getEntityConstantsByEntityType(_entityEditModel.getEntityType());
            if (_searchSlider.getElement().hasClassName(CSS_VISIBLE)) {
                _searchSlider.removeStyleName(CSS_VISIBLE);
                clearSearchBox();
                _searchIcon.setTitle(entityConstants.showMemberSearch());
            } else {
                _searchSlider.addStyleName(CSS_VISIBLE);
                _searchBox.setFocus(true);
                _searchIcon.setTitle(entityConstants.hideMemberSearch());
            }
        }

        /**
         * Shows the clear icon only for non-empty text and moves the pager to page 1;
         * getListAndCount reads the new text when the pager next fetches.
         */
        private void onSearchBoxChanged() {
            _searchBox.setRightIconVisible(!StringUtil.isEmpty(_searchBox.getText()));
            _pager.setCurrentPage(1);
        }
    }

    public interface UpdateParentHandler {
        void updateParent();
    }

    /**
     * Page size handed to the pager; getFilter reports it back through _pager.getItemPerPage().
     */
    private static final int ITEM_PER_PAGE = 10;
    /**
     * Roles whose list has no search. For the ADMIN list no SearchComponents are built, and
     * getSearchText returns an empty string.
     */
    private static final ImmutableSet<RoleOrInheritedRole> NOT_SEARCHABLE_ROLES = ImmutableSet.<RoleOrInheritedRole> of(EntityMemberRole.ADMIN);

    private static final String CSS_USER_NAME = "user-name";

    private static final String CSS_ACTION_ICON = "action-icon";

    private static final String CSS_BATCH_EDIT = "batch-edit";

    /**
     * Added to the search slider to show it; toggleSearch also tests for it to decide whether to
     * open or close.
     */
    private static final String CSS_VISIBLE = "visible";
    /**
     * Target role of each event move command; addMoveToSpecificEventList skips a command when the
     * member already holds its role. Iteration follows insertion order, so the moves appear as
     * participant, waiting list, not attending, undecided.
     */
    private static final ImmutableMap<EntityMemberActionCommand, EntityMemberRole> EVENT_ACTION_ROLE_MAP;

    static {
        final ImmutableMap.Builder<EntityMemberActionCommand, EntityMemberRole> values = ImmutableMap.builder();
        values.put(EntityMemberActionCommand.MOVE_TO_EVENT_PARTICIPANT_LIST, EntityMemberRole.EVENT_IS_ATTENDING);
        values.put(EntityMemberActionCommand.MOVE_TO_EVENT_WAITINGLIST, EntityMemberRole.EVENT_IS_ON_WAITINGLIST);
        values.put(EntityMemberActionCommand.MOVE_TO_EVENT_NOT_ATTENDING_LIST, EntityMemberRole.EVENT_IS_NOT_ATTENDING);
        values.put(EntityMemberActionCommand.MOVE_TO_EVENT_UNDECIDED_LIST, EntityMemberRole.EVENT_IS_MAYBE_ATTENDING);
        EVENT_ACTION_ROLE_MAP = values.build();
    }

    private final EntityMemberConfiguratorListType _listType;

    /**
     * The role this list shows. It filters the server query and decides the add actions, the batch
     * commands and whether event removal is offered.
     */
    private final RoleOrInheritedRole _role;

    private final JCIconOnlyAnchor _addIcon;

    /**
     * Created in the constructor with an override that resets the per-page checkbox state before
     * rows are rendered.
     */
    private final PanelPagingWidget<EntityMembership> _pager;

    private final ClientFactory _clientFactory;

    /**
     * Ids of people checked for batch actions. The set survives page changes, so rows on a
     * revisited page are re-checked in addBatchSelectBox.
     */
    private final Set<PersonId> _batchSelectedUsers = new HashSet<PersonId>();

    private final MemberRoleActionProvider _memberStatusActionProvider = new MemberRoleActionProvider();

    /**
     * Empty until setAllowedActions runs, so until then every permission-gated command and the
     * invite item are absent.
     */
    private ImmutableSet<Action> _allowedActions = ImmutableSet.of();

    private final EntityId _entityId;
    private final MemberEntityEditModel _entityEditModel;
    private final FlowPanel _content;
    private final FlowPanel _batchActions;
    /**
     * Checkboxes of the rows now rendered. The list is emptied when a new page renders, so
     * mark-all and deselect-all act only on visible rows.
     */
    private final List<CheckBox> _batchEditCheckBoxes = new ArrayList<CheckBox>();

    /**
     * _markAllCheckbox, _nameLabel, _nameLabelContainer and _deselectAllLink are created only by
     * setAllowedActions. The page and checkbox handlers dereference them, so that method must run
     * before page data is set.
     */
    private CheckBox _markAllCheckbox;

    private Label _nameLabel;

    private FlowPanel _nameLabelContainer;

    private Anchor _deselectAllLink;

    private final SearchComponents _searchComponents;

    public EntityMemberConfiguratorPagingWidget(final ClientFactory clientFactory, final EntityId entityId,
            final MemberEntityEditModel entityEditModel, final RoleOrInheritedRole role, final String title,
            final String tooltipText, final EntityMemberConfiguratorListType listType) {
        _clientFactory = clientFactory;
        _entityId = entityId;
        _entityEditModel = entityEditModel;
        _role = role;
        _listType = listType;
        final FlowPanel actionLinksPanel = new FlowPanel();
        actionLinksPanel.addStyleName("membershipActionLinks");

        _pager = new PanelPagingWidget<EntityMembership>(ITEM_PER_PAGE, new FlowPanel(),
                new EntityMemberPagingProvider()) {
            @Override
            public void setCurrentPageData(final int offsetOfListAndCountData, final int limitOfListAndCountData,
                    final ListAndCount<EntityMembership> currentPageData) {
                // Clear all previous members to ensure, that no wrong members
                // will be added to any action-popup
                _batchEditCheckBoxes.clear();
                // The list was emptied first, so this event-firing reset reaches no checkbox.
                // Firing it earlier would uncheck the previous page's rows, and their handlers
                // would drop those people from _batchSelectedUsers.
                _markAllCheckbox.setValue(false, true);
                super.setCurrentPageData(offsetOfListAndCountData, limitOfListAndCountData, currentPageData);
                // Runs after the new data is stored, so visibility uses the fresh total count.
                updateVisibility();
            };
        };
        _pager.setShowBottomPager(true);
        _pager.setShowTopPager(false);
        // An empty InlineLabel is shown when a page has no entries, so no text appears.
        _pager.setNoDataWidget(new InlineLabel());

        _content = new FlowPanel();

        _batchActions = new FlowPanel();
        _batchActions.addStyleName("batch-actions");
        // Admin lists get no search components, and every later use checks for null.
        _searchComponents = NOT_SEARCHABLE_ROLES.contains(_role) ? null : new SearchComponents();

        final FlowPanel clearfix = new FlowPanel();
        clearfix.addStyleName("clearfix");

        // Content order: clearfix, then the search slider if there is one, then the batch bar,
        // then the pager.
        _content.add(clearfix);
        if (_searchComponents != null) {
            _content.add(_searchComponents._searchSlider);
        }
        _content.add(_batchActions);
        _content.add(_pager);

        final Section section = new Section();
        section.addControlGroupContainer(_content);
        section.insertIntoLegend(actionLinksPanel);
        section.setHeader(title);
        section.setTooltip(tooltipText);

        // The add icon works out its items from _role on each click, so no add items are fixed
        // here.
        _addIcon = setupAddIcon();

        if (_searchComponents != null) {
            _searchComponents._searchIcon.addStyleName("app-hover-color");
            actionLinksPanel.add(_searchComponents._searchIcon);
        }
        _addIcon.addStyleName("app-hover-color");
        actionLinksPanel.add(_addIcon);

        initWidget(section);
    }

    /**
     * Commands for the batch dropdown. A concrete role goes to
     * EntityMemberBatchActionCommandSelector with the flag false. An inherited role uses the flag
     * true and is mapped by workflow to EVENT_IS_INVITED or HAS_INVITATION, and any other workflow
     * gets no batch commands.
     */
    @Nonnull
    private ImmutableSet<EntityMemberActionCommand> collectActionCommands() {
        return _role.accept(new RoleOrInheritedRole.Visitor<ImmutableSet<EntityMemberActionCommand>>() {

            @Override
            public ImmutableSet<EntityMemberActionCommand> visit(final InheritsRole role) {
                final EntityMemberBatchActionCommandSelector visitor = new EntityMemberBatchActionCommandSelector(
                        _entityEditModel.getMemberWorkflow(), _allowedActions, true);
                switch (_entityEditModel.getMemberWorkflow()) {
                case EVENT:
                    return EntityMemberRole.EVENT_IS_INVITED.accept(visitor);
                case MEMBER:
                    return EntityMemberRole.HAS_INVITATION.accept(visitor);
                default:
                    return ImmutableSet.of();
                }
            }

            @Override
            public ImmutableSet<EntityMemberActionCommand> visit(final EntityMemberRole role) {
                return role.accept(
                        new EntityMemberBatchActionCommandSelector(_entityEditModel.getMemberWorkflow(), _allowedActions,
                                false));
            }
        });
    }

    /**
     * Builds the legend's plus icon. Every click shares the popup and NavList, and each click
     * works out the add items again from _role, so they reflect the current _allowedActions.
     */
    @Nonnull
    private JCIconOnlyAnchor setupAddIcon() {
        final JCPopupPanel popup = new JCPopupPanel(true);
        final NavList panel = new NavList();
        final ClickHandler closeHandler = event -> popup.hide();
        final JCIconOnlyAnchor addIcon = new JCIconOnlyAnchor(IconType.PLUS);
        addIcon.addClickHandler(event -> {
            final ImmutableList<MenuItem> addActions = _role.accept(_memberStatusActionProvider);
            // With exactly one item its handler runs at once with a null event; the handlers from
            // createAddLink and createInviteButton do not read the event. With zero items the
            // popup would be empty, but updateVisibility hides the icon in that case.
            if (addActions.size() == 1) {
                addActions.get(0)._clickHandler.onClick(null);
            } else {
                panel.clear();
                for (final MenuItem m : addActions) {
                    final NavLink navLink = new NavLink(m._text);
                    // Each link both hides the popup and runs its item's handler.
                    navLink.addClickHandler(closeHandler);
                    navLink.addClickHandler(m._clickHandler);
                    panel.add(navLink);
                }
                ShowPopupUtils.toggleRelativeTo(popup, panel, addIcon);
            }
        });

        // Making the icon an auto-hide partner keeps a click on it from counting as an outside
        // click that auto-hides the popup.
        popup.addAutoHidePartner(addIcon.getElement());
        return addIcon;
    }

    /**
     * The whole widget stays visible if the current page reports at least one member, if an add
     * action exists, or if search text is entered. The last case keeps the search box reachable
     * when a search finds nothing. Example: an inherited role with no search text and maxCount 0
     * has no add items, so the widget hides.
     */
    private void updateVisibility() {
        final ListAndCount<EntityMembership> pageData = _pager.getCurrentPageData();

        final ImmutableList<MenuItem> addActions = _role.accept(_memberStatusActionProvider);
        final boolean addIconVisible = addActions.size() > 0;
        _addIcon.setVisible(addIconVisible);
        // With two or more actions the previous title is kept.
        if (addActions.size() == 1) { // if there is only one action, we can
            // have a fitting tooltip
            _addIcon.setTitle(addActions.get(0)._text);
        }
        setVisible(
                (pageData != null && pageData.getMaxCount() > 0) || addIconVisible || !StringUtil.isEmpty(getSearchText()));
    }

    /**
     * Never null: null box text and lists without search both give an empty string, so the service
     * always receives a string.
     */
    @Nonnull
    private String getSearchText() {
        return _searchComponents != null ? Strings.nullToEmpty(_searchComponents._searchBox.getText()) : "";
    }

    /**
     * Row layout: the image container (with the batch checkbox unless this is the ADMIN list),
     * then the name link without a popup, then no action, one action icon or an action menu,
     * depending on resolveCommands.
     */
    @Nonnull
    private Widget handleCreateItemPublic(final PublicEntityMember member) {
        final PersonTeaserModel person = member.getPerson();

        final FlowPanel container = new FlowPanel();
        container.addStyleName("memberRow");

        final FlowPanel profileImageContainer = new FlowPanel();
        profileImageContainer.addStyleName("user-image-container");

        final Widget profileImage = PersonUtil.createImage(person, ImageSize.SMALL);
        profileImage.addStyleName("user-image");

        profileImageContainer.add(profileImage);

        container.add(profileImageContainer);

        // Admin-list rows get no batch checkbox, so they never enter _batchSelectedUsers.
        if (!EntityMemberRole.ADMIN.equals(_role)) {
            addBatchSelectBox(member, profileImageContainer, container);
        }

        final FlowPanel namePanel = new FlowPanel();
        namePanel.addStyleName(CSS_USER_NAME);
        namePanel.add(PersonUtil.profileInlineLink(person, _clientFactory, PersonUtil.PopupOption.WITHOUT_POPUP));
        container.add(namePanel);

        final ImmutableSet<EntityMemberActionCommand> commands = resolveCommands(member);
        switch (commands.size()) {
        // Member without Actions
        case 0:
            return container;
        // With only one action draw an icon
        case 1:
            // A single command becomes a direct icon, built by makeSingleActionCommand for this
            // member.
            final AbstractActionCommand<PublicEntityMember, Void> icon = Iterables.getOnlyElement(commands)
                    .makeSingleActionCommand(member, _entityEditModel.getEntityType(), _entityId);
            icon.addStyleName(CSS_ACTION_ICON);
            icon.addStyleName("app-hover-color");
            container.add(icon);
            return container;
        // Multiple actions? Then add a dropdown!
        default:
            container.add(createActionDropdown(member, commands));
            return container;
        }
    }

    /**
     * container is the image container that holds the checkbox; memberRow receives the checked
     * style.
     */
    private void addBatchSelectBox(final PublicEntityMember member, final FlowPanel container,
            final FlowPanel memberRow) {
        // Marks the content as supporting batch editing once any row has a checkbox.
        _content.addStyleName("batch-editing-on");
        final CheckBox batchSelectBox = new CheckBox();
        container.add(batchSelectBox);
        _batchEditCheckBoxes.add(batchSelectBox);
        // Checking adds the person and sets mark-all without firing, so the other rows stay as
        // they are. Unchecking clears mark-all only when no visible box is still checked, then
        // removes the person. Example: with two of three rows checked, unchecking one leaves one
        // checked, so mark-all stays checked.
        batchSelectBox.addValueChangeHandler(event -> {
            memberRow.setStyleName("checked", event.getValue());
            if (event.getValue()) {
                _batchSelectedUsers.add(member.getPerson().getId());
                _markAllCheckbox.setValue(true, false);
                _markAllCheckbox.setTitle(I18nMediator.BASIC_CONSTANTS.unmarkAllEntries());
            } else {
                final ImmutableList<CheckBox> checkedBoxes = ImmutableList
                        .copyOf(Iterables.filter(_batchEditCheckBoxes, checkBox -> checkBox.getValue()));
                if (checkedBoxes.size() == 0) {
                    _markAllCheckbox.setValue(false, false);
                    _markAllCheckbox.setTitle(I18nMediator.BASIC_CONSTANTS.markAllEntries());
                }
                _batchSelectedUsers.remove(member.getPerson().getId());
            }
            updateBatchSelectState();
        });
        // A person selected on an earlier visit is re-checked with events. The handler re-adds the
        // id (no change to the set), sets mark-all and refreshes the count label.
        if (_batchSelectedUsers.contains(member.getPerson().getId())) {
            batchSelectBox.setValue(true, true);
            _content.setStyleName(CSS_BATCH_EDIT, true);
        }
    }

    /**
     * The batch-edit style, the selection label and the deselect link all follow the size of
     * _batchSelectedUsers, which can include people from other pages. Example: 3 selected gives
     * xUsersSelected(3) and a visible deselect link, while 0 restores the plain name header.
     */
    private void updateBatchSelectState() {
        final int selectedUsers = _batchSelectedUsers.size();
        _content.setStyleName(CSS_BATCH_EDIT, selectedUsers > 0);

        if (selectedUsers > 0) {
            _nameLabel.setText(selectedUsers == 1 ? I18nMediator.PROFILE_MSG.oneUserSelected()
                    : I18nMediator.PROFILE_MSG.xUsersSelected(selectedUsers));
        } else {
            _nameLabel.setText(I18nMediator.PROFILE.name());
        }
        _deselectAllLink.setVisible(selectedUsers > 0);
    }

    /**
     * A null member builds the batch dropdown, whose commands act on a copy of _batchSelectedUsers
     * taken each time the menu is rebuilt on a click. A non-null member builds the row dropdown,
     * whose commands act on that member.
     */
    @Nonnull
    private JCIconOnlyAnchor createActionDropdown(@Nullable final PublicEntityMember member,
            final ImmutableSet<EntityMemberActionCommand> commands) {

        final JCIconOnlyAnchor actionAnchor = new JCIconOnlyAnchor();
        actionAnchor.addStyleName(CSS_ACTION_ICON);
        actionAnchor.addStyleName("app-hover-color");
        actionAnchor.setIcon(IconType.ELLIPSIS_VERTICAL);
        actionAnchor.setTitle(I18nMediator.BASIC_CONSTANTS.editThisEntry());
        actionAnchor.setIconSize(IconSize.LARGE);
        actionAnchor.addClickHandler(new ClickHandler() {
            // Popup state created on first use, one pair per anchor.
            private JCPopupPanel _popup = null;
            private NavList _panel = null;

            @Override
            public void onClick(final ClickEvent event) {
                // The popup and its menu are built on the first click and then reused. The batch
                // dropdown's menu is rebuilt on every click, so it acts on the current selection.
                if (_popup == null) {
                    _popup = new JCPopupPanel(true);
                    _popup.addAutoHidePartner(actionAnchor.getElement());
                }
                if (_panel == null || member == null) {
                    if (_panel == null) {
                        _panel = new NavList();
                    }
                    _panel.clear();
                    for (final EntityMemberActionCommand command : commands) {
                        if (member == null) {
                            final AbstractActionCommand<ImmutableSet<PersonId>, Void> actionCommand = command
                                    .makeActionCommand(ImmutableSet.copyOf(_batchSelectedUsers),
                                            _entityEditModel.getEntityType(), _entityId);
                            // On success the popup closes. Later opens rebuild the command widgets.
                            actionCommand.addSuccessHandler((dataObject, returnVal) -> _popup.hide());
                            _panel.add(actionCommand);
                        } else {
                            final AbstractActionCommand<PublicEntityMember, Void> actionCommand = command
                                    .makeActionCommand(member, _entityEditModel.getEntityType(), _entityId);
                            actionCommand.addSuccessHandler((dataObject, returnVal) -> _popup.hide());
                            _panel.add(actionCommand);
                        }
                    }
                }
                ShowPopupUtils.toggleRelativeTo(_popup, _panel, actionAnchor);
            }
        });
        return actionAnchor;
    }

    /**
     * Collects the row's commands by list type. The builder drops duplicates and keeps the order
     * they were added in. Example: ADMINISTRATION_LIST with the EVENT workflow adds make-admin,
     * make-co-admin, the event moves, then delete-co-admin.
     */
    @Nonnull
    private ImmutableSet<EntityMemberActionCommand> resolveCommands(final PublicEntityMember member) {
        final ImmutableSet.Builder<EntityMemberActionCommand> commands = ImmutableSet
                .<EntityMemberActionCommand> builder();
        switch (_listType) {
        case ADMINISTRATION_LIST:
            addMakeAdminCommand(commands, member);
            addMakeCoAdminCommand(commands, member);
            switch (_entityEditModel.getMemberWorkflow()) {
            case EVENT:
                addMoveToSpecificEventList(commands, member);
                break;
            case MEMBER:
                addMakeMemberCommand(commands, member);
                break;
            default:
                break;
            }
            addDeleteCoAdmin(commands, member);
            break;
        case EVENT_LIST:
            addMakeAdminCommand(commands, member);
            addMakeCoAdminCommand(commands, member);
            addMoveToSpecificEventList(commands, member);
            break;
        case MEMBERSHIP_LIST:
            addMakeAdminCommand(commands, member);
            addMakeCoAdminCommand(commands, member);
            addMakeMemberCommand(commands, member);
            addDeleteMember(commands, member);
            break;
        }
        return commands.build();
    }

    /**
     * True for an admin member when the viewer may not make admins or when the member is the
     * logged-in person; it blocks the co-admin and membership commands for such admins. Example: a
     * viewer holding ENTITY_MAKE_ADMIN looking at another admin gets false.
     */
    private boolean canNotAlterAdmin(final PublicEntityMember member) {
        return member.getRoles().contains(EntityMemberRole.ADMIN)
                && (!_allowedActions.contains(StaticEntityAction.ENTITY_MAKE_ADMIN)
                        || member.getPerson().getId().equals(LoginManagerImpl.getInstance().getPersonId()));
    }

    /**
     * The visitor only dispatches on _role, and its return value is ignored. Inherited-role lists
     * never get REVOKE_MEMBERSHIP. Concrete ones get it with ENTITY_MANAGE_MEMBER and a member
     * role in MEMBERSTATUS_EXCEPT_HAS_REJECTED.
     */
    private void addDeleteMember(final ImmutableSet.Builder<EntityMemberActionCommand> commands,
            final PublicEntityMember member) {
        _role.accept(new RoleOrInheritedRole.Visitor<RoleOrInheritedRole>() {

            @Override
            public RoleOrInheritedRole visit(final InheritsRole role) {
                return role;
            }

            @Override
            public RoleOrInheritedRole visit(final EntityMemberRole role) {
                if (_allowedActions.contains(StaticEntityAction.ENTITY_MANAGE_MEMBER)
                        && EntityMemberRoles.hasAnyRoleOf(EntityMemberRoles.MEMBERSTATUS_EXCEPT_HAS_REJECTED,
                                member.getRoles())) {
                    commands.add(EntityMemberActionCommand.REVOKE_MEMBERSHIP);
                }
                return role;
            }
        });
    }

    /**
     * Same dispatch pattern. For a concrete role, a co-admin member can be removed by a viewer
     * holding ENTITY_DELETE_COADMIN or by that member themselves.
     */
    private void addDeleteCoAdmin(final ImmutableSet.Builder<EntityMemberActionCommand> commands,
            final PublicEntityMember member) {
        _role.accept(new RoleOrInheritedRole.Visitor<RoleOrInheritedRole>() {

            @Override
            public RoleOrInheritedRole visit(final InheritsRole role) {
                return role;
            }

            @Override
            public RoleOrInheritedRole visit(final EntityMemberRole role) {
                if ((_allowedActions.contains(StaticEntityAction.ENTITY_DELETE_COADMIN)
                        || LoginManagerImpl.getInstance().getPersonId().equals(member.getPerson().getId()))
                        && EntityMemberRoles.isCoAdmin(member.getRoles())) {
                    commands.add(EntityMemberActionCommand.DELETE_COADMIN);
                }
                return role;
            }
        });
    }

    /**
     * Nothing is added without ENTITY_MANAGE_MEMBER. Example: a member holding EVENT_IS_ATTENDING
     * gets moves to the waiting list, not attending and undecided. REMOVE_FROM_EVENT is added only
     * when this list's role is one of ALL_EVENT_STATUS.
     */
    private void addMoveToSpecificEventList(final ImmutableSet.Builder<EntityMemberActionCommand> commands,
            final PublicEntityMember member) {
        if (_allowedActions.contains(StaticEntityAction.ENTITY_MANAGE_MEMBER)) {
            for (final EntityMemberActionCommand emac : EVENT_ACTION_ROLE_MAP.keySet()) {
                if (!member.getRoles().contains(EVENT_ACTION_ROLE_MAP.get(emac))) {
                    commands.add(emac);
                }
            }
            if (EntityMemberRoles.ALL_EVENT_STATUS.contains(_role)) {
                commands.add(EntityMemberActionCommand.REMOVE_FROM_EVENT);
            }
        }
    }

    /**
     * Offered to non-members when members may be managed, unless canNotAlterAdmin protects this
     * admin.
     */
    private void addMakeMemberCommand(final ImmutableSet.Builder<EntityMemberActionCommand> commands,
            final PublicEntityMember member) {
        if (canNotAlterAdmin(member)) {
            return;
        }
        if (_allowedActions.contains(StaticEntityAction.ENTITY_MANAGE_MEMBER)
                && !EntityMemberRoles.isMember(member.getRoles())) {
            commands.add(EntityMemberActionCommand.ASSIGN_MEMBERSHIP);
        }
    }

    /**
     * Offered to members who are not yet co-admins when ENTITY_MAKE_COADMIN is allowed, under the
     * same admin protection.
     */
    private void addMakeCoAdminCommand(final ImmutableSet.Builder<EntityMemberActionCommand> commands,
            final PublicEntityMember member) {
        if (canNotAlterAdmin(member)) {
            return;
        }
        if (_allowedActions.contains(StaticEntityAction.ENTITY_MAKE_COADMIN)
                && !EntityMemberRoles.isCoAdmin(member.getRoles())) {
            commands.add(EntityMemberActionCommand.MAKE_COADMIN);
        }
    }

    /**
     * Without a member, MAKE_ADMIN is added whenever ENTITY_MAKE_ADMIN is allowed; with one, only
     * if they are not already admin.
     */
    private void addMakeAdminCommand(final ImmutableSet.Builder<EntityMemberActionCommand> commands,
            @Nullable final PublicEntityMember member) {
        if (_allowedActions.contains(StaticEntityAction.ENTITY_MAKE_ADMIN)
                && (member == null || !EntityMemberRoles.isAdmin(member.getRoles()))) {
            commands.add(EntityMemberActionCommand.MAKE_ADMIN);
        }
    }

    /**
     * The total count the server reports for the current filter, not the page size; 0 before any
     * data arrives.
     */
    public int getDataCount() {
        final ListAndCount<EntityMembership> currentPageData = _pager.getCurrentPageData();
        if (currentPageData != null) {
            return currentPageData.getMaxCount();
        } else {
            return 0;
        }
    }

    /**
     * Only the pager position and page size; the role and search text are not part of it.
     */
    @Nonnull
    public EntityMemberPagerParams getFilter() {
        return new EntityMemberPagerParams(_pager.getOffset(), _pager.getItemPerPage());
    }

    @Nonnull
    public RoleOrInheritedRole getRole() {
        return _role;
    }

    /**
     * Resets the selection before handing data on: empties _batchSelectedUsers, unchecks mark-all
     * without events and refreshes the label. The pager override then renders the rows and works
     * out visibility again.
     */
    public void setCurrentPageData(final int offset, final int limit,
            final ListAndCount<EntityMembership> listAndCount) {
        updateVisibility();
        _batchSelectedUsers.clear();
        _markAllCheckbox.setValue(false, false);
        updateBatchSelectState();
        _pager.setCurrentPageData(offset, limit, listAndCount);
    }

    /**
     * Update the UI with the specified set of allowed actions.
     *
     * @param may
     *            the allowed actions
     */
    public void setAllowedActions(final ImmutableSet<Action> may) {
        // Stored first, because collectActionCommands below and all later row, add and batch
        // decisions read it.
        _allowedActions = may;

        // Each call rebuilds the batch bar, replacing the previous mark-all checkbox, label, link
        // and dropdown.
        _batchActions.clear();
        final JCIconOnlyAnchor actionAnchor = createActionDropdown(null, collectActionCommands());
        actionAnchor.addStyleName(CSS_ACTION_ICON);
        actionAnchor.addStyleName("app-hover-color");
        actionAnchor.setIcon(IconType.ELLIPSIS_VERTICAL);
        actionAnchor.setIconSize(IconSize.LARGE);
        actionAnchor.setTitle(I18nMediator.BASIC_CONSTANTS.editAllMarkedEntries());

        _markAllCheckbox = new CheckBox();
        _markAllCheckbox.setTitle(I18nMediator.BASIC_CONSTANTS.markAllEntries());
        // Setting each visible box with events runs its handler, which adds or removes that person
        // and refreshes the counter; rows on other pages are untouched.
        _markAllCheckbox.addValueChangeHandler(event -> {
            final Boolean value = event.getValue();
            _markAllCheckbox
                    .setTitle(value ? I18nMediator.BASIC_CONSTANTS.unmarkAllEntries()
                            : I18nMediator.BASIC_CONSTANTS.markAllEntries());
            for (final CheckBox cb : _batchEditCheckBoxes) {
                cb.setValue(value, true);
            }
        });
        _batchActions.add(_markAllCheckbox);

        _nameLabelContainer = new FlowPanel();
        _nameLabelContainer.addStyleName("name-label");
        _nameLabel = new InlineLabel(I18nMediator.PROFILE.name());
        _deselectAllLink = new Anchor();
        _deselectAllLink.setVisible(false);
        _deselectAllLink.setText(I18nMediator.BASIC_CONSTANTS.deselectAll());
        // Empties the whole selection, including people on other pages, then unchecks the visible
        // rows, whose handlers then find nothing left to remove.
        _deselectAllLink.addClickHandler(event -> {
            _batchSelectedUsers.clear();
            updateBatchSelectState();
            for (final CheckBox cb : _batchEditCheckBoxes) {
                cb.setValue(false, true);
            }
        });
        _nameLabelContainer.add(_nameLabel);
        _nameLabelContainer.add(_deselectAllLink);
        _batchActions.add(_nameLabelContainer);

        // The batch dropdown comes last, after the checkbox and the selection label.
        _batchActions.add(actionAnchor);
    }

}
