/*
 * Renders an entity's privacy settings as selectable authority lists and saves them. The
 * constructor binds the template and builds one AuthorityListPresenter each for the inviting and
 * newsletter rules. It builds one more for each linked entity type that has visible authorities,
 * and adds a drop-up menu listing the other visible edit tabs. The finish button and every menu
 * entry both call save, which disables submitting and sends the presenters' current selections
 * through EntityMediator. The async callback turns submitting back on and, on success, passes the
 * chosen next tab (null for finish) to the submit callback.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.ButtonGroup;
import com.github.gwtbootstrap.client.ui.NavHeader;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.gwt.user.client.ui.JucoDropdownButton;
import de.braretix.onx.administration.presentation.client.AdministrationClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.PersonRoleListItem;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.common.presentation.client.ui.components.AuthorityListPresenter;
import de.braretix.onx.common.presentation.client.ui.form.impl.Section;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.presenter.EditEntityLinkCreator;
import de.braretix.onx.container.presentation.shared.model.entityedit.PrivacyEntityEditModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityExtendedData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.design.client.util.CssClassUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public class EntityPrivacyConfiguratorWidget extends Composite implements EntityEditView {

    /**
     * GWT.create produces the binder implementation through deferred binding, so one static
     * instance serves every widget.
     */
    private static final EntityPrivacyConfiguratorWidgetUIBinder UI_BINDER = GWT.create(EntityPrivacyConfiguratorWidgetUIBinder.class);

    @UiField
    Section _invitingRuleSection;

    @UiField
    Section _newsletterRuleSection;

    @UiField
    Section _subordinationSection;

    @UiField
    FlowPanel _invitingRulePanel;

    @UiField
    FlowPanel _newsletterRulePanel;

    @UiField
    JCButton _finishButton;

    @UiField
    ButtonGroup _submitButtons;

    @UiField
    JCButton _cancelLink;

    @UiField
    FlowPanel _linkedEntityPrivacySettingsPanel;

    @UiField
    WaitSpinner _waitIcon;

    @UiField
    InlineFeedbackWidget _feedbackWidget;

    private final EntityId _entityId;

    private final PrivacyEntityEditModel _entityEditModel;

    private final EntityConstants _entityConstants;

    private final ClientEntityConfig _entityTypeConfig;

    private final ClientFactory _clientFactory;

    private final AdministrationClientFactory _administrationClientFactory;

    private final Callback<EditEntityHistoryTokenTabName> _submitCallback;

    private final Callback<String> _cancelCallback;
    
    /**
     * Created eagerly so enableSubmit can always toggle it, even when it is never placed into
     * _submitButtons.
     */
    private final JucoDropdownButton _continueButton = new JucoDropdownButton();

    /**
     * Null until renderInvitingSection runs in the constructor; getSelectedUniqueKeys turns a null
     * presenter into a null list.
     */
    @CheckForNull
    private AuthorityListPresenter _inviting;

    @CheckForNull
    private AuthorityListPresenter _newsletter;

    /**
     * Replaced as a whole by initEntityLinkedEntityPrivacyOption and holds only the types whose
     * presenter has visible authorities, so save skips every other type.
     */
    private Map<EntityType, AuthorityListPresenter> _listItemPanelsForEntityLinking = Maps.newHashMap();

    @ParametersAreNonnullByDefault
    public EntityPrivacyConfiguratorWidget(final ClientFactory clientFactory, final EntityId entityId, final PrivacyEntityEditModel entityEditModel,
                                           final Callback<EditEntityHistoryTokenTabName> submitCallback,
                                           final Callback<String> cancelCallback) {
        _entityId = entityId;
        _entityEditModel = entityEditModel;
        _clientFactory = clientFactory;
        _administrationClientFactory = clientFactory.administrationClientFactory();
        _entityTypeConfig = HostPropertiesMediator.getClientEntityConfig(entityEditModel.getEntityType());
        _entityConstants = I18nMediator.getEntityConstantsByEntityType(entityEditModel.getEntityType());
        _submitCallback = submitCallback;
        _cancelCallback = cancelCallback;

        // Must come before everything below, because the @UiField fields stay null until
        // createAndBindUi fills them.
        initWidget(UI_BINDER.createAndBindUi(this));

        _cancelLink.addClickHandler(event -> _cancelCallback.call(null));
        initEntityPrivacyOption(_entityEditModel.getPrivacySelections());
        initEntityLinkedEntityPrivacyOption(_entityEditModel.getEntityLinkedPrivacies());
        configureContinueButton(entityEditModel);
    }

    private void configureContinueButton(final PrivacyEntityEditModel editModel) {
        _continueButton.setDropup(true);
        _continueButton.add(new NavHeader(_entityConstants.finishAndContinueTo()));
        // Maps each visible tab except PRIVACY, the tab shown here, to a handler that saves and
        // then moves to that tab; visible tabs A, PRIVACY, B give two entries, A then B, in that
        // order.
        final ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs =
                FluentIterable.from(editModel.getVisibleTabs()).filter(tab -> EditEntityHistoryTokenTabName.PRIVACY != tab)
                        .toMap(tab -> (ClickHandler)e -> save(tab));
        // With no other visible tab the drop-up is never added, so only the finish button remains.
        if (!visibleTabs.isEmpty()) {
            addSaveAndContinueButton(visibleTabs);
        }
    }

    @Override
    public void addSaveAndContinueButton(final ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs) {
        // Places the drop-up in the button group, then adds one link per tab in the map's
        // iteration order.
        _submitButtons.add(_continueButton);

        visibleTabs.forEach((tab, clickHandler) -> {
            _continueButton.add(EditEntityLinkCreator.createLink(tab, clickHandler, _entityConstants));
        });
    }

    /**
     * false while a save is running disables both submit controls and shows the spinner; true
     * reverses all three.
     */
    private void enableSubmit(final boolean enabled) {
        _finishButton.setEnabled(enabled);
        _continueButton.setEnabled(enabled);
        _waitIcon.setVisible(!enabled);
    }

    /**
     * Wraps a caption and the presenter's rendered list in a full-width control-group panel before
     * appending it to the parent.
     */
    private void addRow(@Nonnull final HasWidgets parentWidget, @Nonnull final String labelText, @Nonnull final AuthorityListPresenter presenter) {
        final FlowPanel wrapper = new FlowPanel();
        wrapper.addStyleName(CssClassUtil.asWellFormedAndNamespaced("control-group", "full-width"));
        wrapper.add(new Label(labelText));

        presenter.show(wrapper);

        parentWidget.add(wrapper);
    }

    private void initEntityLinkedEntityPrivacyOption(@Nonnull final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> entityLinkedPrivacies) {

        // Drops the whole subordination section when there is nothing to link; the panel is still
        // cleared and the map rebuilt, which leaves it empty.
        if (entityLinkedPrivacies.isEmpty()) {
            _subordinationSection.removeFromParent();
        }

        _linkedEntityPrivacySettingsPanel.clear();
        _listItemPanelsForEntityLinking = addOptionsToListItemPanelForEntityLinking(entityLinkedPrivacies);
    }

    @Nonnull
    private Map<EntityType, AuthorityListPresenter> addOptionsToListItemPanelForEntityLinking(@Nonnull final Map<EntityType, DBEntityLinkedEntityPrivacy> displayPrivacyData) {

        Map<EntityType, AuthorityListPresenter> listItemPanelsForEntityLinking = Maps.newHashMap();

        for (Map.Entry<EntityType, DBEntityLinkedEntityPrivacy> entry : displayPrivacyData.entrySet()) {
            DBEntityLinkedEntityPrivacy privacy = entry.getValue();
            EntityType type = entry.getKey();

            AuthorityListPresenter presenter = new AuthorityListPresenter(_administrationClientFactory, PersonRoleListItem
                    .fromAuthorityModelList(privacy.getAvailableAuthories()), privacy.getSelectedAuthorityNames());

            if (presenter.isContainsVisibleAuthorities()) {
                EntityConstants constantsByEntityType = I18nMediator.getEntityConstantsByEntityType(type);
                // The caption comes from the linked type's own constants, not from this widget's
                // entity type.
                addRow(_linkedEntityPrivacySettingsPanel, constantsByEntityType.entity(type), presenter);
                listItemPanelsForEntityLinking.put(type, presenter);
            }

        }
        return listItemPanelsForEntityLinking;
    }

    private void initEntityPrivacyOption(@Nonnull final ImmutableSetMultimap<DBPrivacyType, String> privacySelection) {
        renderInvitingSection(privacySelection);

        renderNewsletterSection(privacySelection);
    }

    private void renderInvitingSection(@Nonnull final ImmutableSetMultimap<DBPrivacyType, String> privacySelection) {
        // Options come from the host config's available rule authorities for INVITING, preselected
        // from the model's INVITING selections; show renders into the panel and section and
        // returns the presenter kept here.
        _inviting = new AuthorityListPresenter(_administrationClientFactory, PersonRoleListItem.fromAuthorityModelList(_entityTypeConfig
                .getAvailableRuleAuthNames().get(DBPrivacyType.INVITING)), privacySelection.get(DBPrivacyType.INVITING))
                .show(_invitingRulePanel, _invitingRuleSection);
    }

    private void renderNewsletterSection(@Nonnull final ImmutableSetMultimap<DBPrivacyType, String> privacySelection) {

        // Same as the inviting section, but keyed by NEWSLETTER and rendered into the newsletter
        // panel and section.
        _newsletter = new AuthorityListPresenter(_administrationClientFactory, PersonRoleListItem
                .fromAuthorityModelList(_entityTypeConfig.getAvailableRuleAuthNames().get(DBPrivacyType.NEWSLETTER)),
                privacySelection.get(DBPrivacyType.NEWSLETTER))
                .show(_newsletterRulePanel, _newsletterRuleSection);
    }

    /**
     * UiBinder calls this instead of creating an EntityConstants itself, so template text uses the
     * constants of this entity type.
     */
    @UiFactory
    public EntityConstants getEntityConstants() {
        return _entityConstants;
    }

    @UiHandler("_finishButton")
    void handleCreateAndFinishButton(final ClickEvent event) {
        // A null next tab tells the submit callback that the user finished without moving to
        // another tab.
        save(null);
    }

    private void save(@Nullable final EditEntityHistoryTokenTabName nextTab) {
        enableSubmit(false);
        final List<DBEntityLinkedEntityPrivacy> toSave = new ArrayList<>();

        // Walks the host's active ordered types, so the saved list follows that order; a linked
        // type that is not active is left out even if it has a presenter.
        for (final EntityType entityType : HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes()) {
            final AuthorityListPresenter presenter = _listItemPanelsForEntityLinking.get(entityType);
            if (presenter == null) {
                continue;
            }
            // Carries only the selected names, entity id and type, not the available authorities
            // the presenter was built from.
            final DBEntityLinkedEntityPrivacy privacy = new DBEntityLinkedEntityPrivacy();
            privacy.setSelectedAuthorityNames(presenter.getSelected());
            privacy.setEntityId(_entityId);
            privacy.setEntityType(entityType);
            toSave.add(privacy);
        }

        final EntityExtendedData settings =
                new EntityExtendedData(_entityId, toSave, getSelectedUniqueKeys(_inviting), getSelectedUniqueKeys(_newsletter));

        EntityMediator.getInstance().saveEntityPrivacy(settings, new ErrorHandlingAsyncCallback<Void>() {

            @Override
            public void handleSuccess(final Void result) {
                // Submitting is turned back on before the submit callback runs, whatever that
                // callback then does.
                enableSubmit(true);
                _feedbackWidget.setType(InlineFeedbackWidget.InlineType.SUCCESS);
                _feedbackWidget.showAndHideAfterDelay(I18nMediator.BASIC_CONSTANTS.saved());
                _submitCallback.call(nextTab);
            }

            @Override
            public void handleFailure(final Throwable cause) {
                enableSubmit(true);
                // The base callback reports the error; the submit callback is not called, so the
                // user stays on this view with the buttons usable again.
                super.handleFailure(cause);
            }
        });
    }

    @CheckForNull
    private static List<String> getSelectedUniqueKeys(@Nullable final AuthorityListPresenter presenter) {
        // A missing presenter yields null rather than an empty list.
        return presenter != null ? presenter.getSelected().asList() : null;
    }

    @UiTemplate("templates/EntityPrivacyConfiguratorWidgetUIBinder.ui.xml")
    interface EntityPrivacyConfiguratorWidgetUIBinder extends UiBinder<UIHtmlPanel, EntityPrivacyConfiguratorWidget> {
    }

}
