/*
 * Builds a super-admin panel of maintenance buttons for imports, exports, synchronisation, search
 * reindexing, member migration and cache and config reloads, and shows only those whose Action is
 * in the allowed set. The constructor calls each add…Controls method in a fixed order. Each method
 * creates a SuperAdminControlGroup, which attaches its labelled section to the shared root panel
 * only when the first widget is added, so a section with no permitted buttons never appears. Most
 * buttons pass a callback to a mediator singleton and show a popup when the call finishes. File
 * downloads submit a temporary POST form that carries the page's CSRF token. CSV upload first
 * posts to a token endpoint, then opens an upload dialog and parses its JSON reply into an
 * ImportResult.
 */
package com.ellebex.toro.account.presentation.ui;

import com.ellebex.toro.admin.presentation.ui.AdminMediator;
import com.ellebex.toro.admin.presentation.ui.LicenseInfoPopup;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.HorizontalRule;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.ControlGroup;
import com.github.gwtbootstrap.client.ui.ControlLabel;
import com.github.gwtbootstrap.client.ui.Controls;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.Response;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;

import de.braretix.gwt.user.client.ui.JucoTooltip;
import de.braretix.onx.administration.presentation.client.ui.ImportResultWidget;
import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.upload.AbstractOnUploadHandler;
import de.braretix.onx.common.presentation.client.ui.upload.OnUploadHandler;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.presentation.shared.MemberWorkflowMigrationOption;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.document.presentation.client.ui.HtmlDocumentUploadWidget;
import de.braretix.onx.license.shared.model.LicenseInfo;
import de.braretix.onx.migration.presentation.client.ExportMediator;
import de.braretix.onx.migration.presentation.client.ImportMediator;
import de.braretix.onx.migration.shared.model.ImportResult;
import de.braretix.onx.person.shared.model.PersonType;
import de.braretix.onx.searchnew.shared.model.SearchIndexType;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SuperAdminFunctionsWidget extends Composite {

    /**
     * Root widget of the composite. Every control group appends its section here when it first
     * gets a widget, so sections appear in the order they first receive content.
     */
    private final FlowPanel _panel = new FlowPanel();
    /**
     * Supplies localized messages, the popup helper, the client logger, host properties and
     * per-module services to every section and callback in this widget.
     */
    private final ClientFactory _clientFactory;

    /**
     * The panel must be wrapped by initWidget before any section is built, because the sections
     * add themselves to _panel as soon as they receive their first button.
     */
    public SuperAdminFunctionsWidget(final ClientFactory clientFactory, final ImmutableSet<Action> allowedActions) {
        _clientFactory = clientFactory;
        initWidget(_panel);
        addStyleName("superadmin-panel");

        // The order of these calls fixes the on-screen order of the sections. Each call checks the
        // allowed actions on its own, so a user with few permissions sees only a few sections.
        addMainControls(allowedActions);
        addSyncControls(allowedActions);
        addImportControls(allowedActions);
        addSearchControls(allowedActions);
        addSearchLTRControls(allowedActions);
        addEntityWorkflowControls(allowedActions);
        addMiscControls(allowedActions);
    }

    @Nonnull
    private LocalizedMessages localizedMessages() {
        return _clientFactory.localizedMessages();
    }

    @Nonnull
    private AdministrationMessages administrationMessages() {
        return localizedMessages().administration();
    }

    /**
     * The whole import/export section is gated per button group. It yields no section at all
     * unless at least one of the three checked actions is allowed.
     */
    private void addImportControls(final ImmutableSet<Action> allowedActions) {
        final SuperAdminControlGroup controls = new SuperAdminControlGroup(administrationMessages().importExportHeader());
        {
            // This single action unlocks five controls: the user import, the CSV upload, both CSV
            // downloads and the external user-group import.
            if (allowedActions.contains(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS)) {
                final JCButton importBtn = new JCButton(administrationMessages().importUsers());
                importBtn.addClickHandler(clickEvent -> {
                    final JCDialogBox popup = WidgetUtil.showPopUp(3, administrationMessages().importStarted());
                    ImportMediator.getInstance().importExternalPersons(new ImportFinishedCallback(popup));
                });
                controls.add(importBtn);
                // The upload restricts the chooser to ".csv" and passes false so the upload widget
                // does not show its own message popup. The parsed import result popup in
                // newUploadDialog replaces it.
                controls.add(new JCButton(administrationMessages().uploadCSVImportFile(),
                        clickEvent -> showUploadDialog("/toro/import/csv-upload",
                                administrationMessages().uploadCSVImportFile(), ImmutableList.of(".csv"), false)));
                // Downloads go through downloadFile, so the request is a form POST that carries
                // the CSRF token rather than a plain link.
                final JCButton exportCsvBtn = new JCButton(administrationMessages().downloadCSVImportFile(),
                        clickEvent -> downloadFile("/toro/import/csv-download"));
                controls.add(exportCsvBtn);
                final JCButton exportCsvAccountsBtn = new JCButton(administrationMessages().downloadCSVAccountsFile(),
                        clickEvent -> downloadFile("/toro/import/csv-accounts-download"));
                controls.add(exportCsvAccountsBtn);


                // This follows the same pattern as the user import. An "import started" popup is
                // shown at once, and ImportFinishedCallback hides it again when the server
                // answers.
                final JCButton importExternalUserGroups = new JCButton(administrationMessages().importExternalUserGroups());
                importExternalUserGroups.addClickHandler(clickEvent -> {
                    final JCDialogBox popup = WidgetUtil.showPopUp(3, administrationMessages().importStarted());
                    ImportMediator.getInstance().importExternalUserGroups(new ImportFinishedCallback(popup));
                });
                controls.add(importExternalUserGroups);
            }

            // Entity import and the obsolete-entity and membership jobs need system administration
            // rather than the person-import action. The latter two use debounced buttons, so they
            // cannot be fired twice while a call is pending.
            if (allowedActions.contains(StaticAction.ADMIN_SYSTEM_ADMINISTRATION)) {
                final JCButton importBtn = new JCButton(administrationMessages().importEntities());
                importBtn.addClickHandler(clickEvent -> {
                    final JCDialogBox popup = WidgetUtil.showPopUp(3, administrationMessages().importStarted());
                    ImportMediator.getInstance().importExternalEntities(new ImportFinishedCallback(popup));
                });
                controls.add(importBtn);
                controls.addDebouncedButton(administrationMessages().removeObsoletEntities(),
                        administrationMessages().removeObsoletEntitiesDone(),
                        ImportMediator.getInstance()::removeObsoleteEntities
                );
                controls.addDebouncedButton(administrationMessages().importMemberships(),
                        administrationMessages().importDone(),
                        ImportMediator.getInstance()::importExternalMemberships
                );
            }

            // This is placed in the import/export section even though it calls the export
            // mediator.
            if (allowedActions.contains(StaticAction.ADMIN_EXPORT_MEMBER_GROUPS)) {
                controls.addDebouncedButton(administrationMessages().exportMemberGroups(),
                        administrationMessages().exportMemberGroupsDone(),
                        ExportMediator.getInstance()::exportMemberGroups
                );
            }

        }
    }

    /**
     * Completion callback for the long-running imports. It closes the "import started" popup
     * passed in, then shows either an ImportResultWidget or the standard error handling. A null
     * popup is allowed, and then nothing is hidden.
     */
    @ParametersAreNonnullByDefault
    private class ImportFinishedCallback extends ErrorHandlingAsyncCallback<ImportResult> {

        private final JCDialogBox _importTriggeredPopup;

        ImportFinishedCallback(@Nullable final JCDialogBox importTriggeredPopup) {
            // The inherited error handling uses the factory's popup helper and logger. This is why
            // the class is an inner class and reads _clientFactory from the enclosing widget.
            super(_clientFactory.popupHelper(), _clientFactory.clientLogger());
            _importTriggeredPopup = importTriggeredPopup;
        }

        /**
         * Hiding comes first so the progress popup and the result popup are never shown together.
         */
        @Override
        public void handleSuccess(final ImportResult result) {
            hidePopup();
            WidgetUtil.showPopUp(2, new ImportResultWidget(result, _clientFactory));
        }

        /**
         * The popup may already have been closed, so it is hidden only while isShown reports it
         * visible.
         */
        private void hidePopup() {
            if (_importTriggeredPopup != null && _importTriggeredPopup.isShown()) {
                _importTriggeredPopup.hide();
            }
        }

        /**
         * Clears the progress popup before delegating, so the superclass's failure display is not
         * stacked on top of it.
         */
        @Override
        public void handleFailure(final Throwable cause) {
            hidePopup();
            super.handleFailure(cause);
        }
    }

    /**
     * Lazily materialised labelled section of the panel. Nothing is attached to _panel until add
     * receives a non-null widget, so building a group and then adding nothing leaves no trace in
     * the UI.
     */
    class SuperAdminControlGroup {
        private final String _name;
        /**
         * This stays null until the first widget arrives. Its being non-null marks that the
         * ControlGroup with its label has already been added to _panel.
         */
        private Controls _controls = null;

        SuperAdminControlGroup(final String name) {
            _name = name;
        }


        /**
         * Null widgets are ignored. On the first real widget this builds the label and the
         * Controls container and appends the group to the panel, and later calls only append to
         * the existing container.
         */
        void add(@Nullable final IsWidget w) {
            if (w == null) {
                return;
            }
            // The label text is set once from the name given to the constructor. Later calls reuse
            // this container, so a section's widgets stay together even when other sections are
            // built in between.
            if (_controls == null) {
                final ControlGroup group = new ControlGroup();
                final ControlLabel controlLabel = new ControlLabel();
                controlLabel.getElement().setInnerText(_name);
                group.add(controlLabel);
                _controls = new Controls();
                group.add(_controls);
                _panel.add(group);
            }
            _controls.add(w);
        }

        /**
         * Adds a debounced button followed by an info icon whose tooltip, shown above the icon,
         * carries the help text. Both go into the same Controls container, so the icon sits right
         * after its button.
         */
        void addDebouncedButtonWithHelp(final String buttonText, final String successText, final String helpText, final Consumer<AsyncCallback<Void>> onClickConsumer) {
            addDebouncedButton(buttonText, onClickConsumer, anyVoid -> successText);
            JucoTooltip tooltip = new JucoTooltip(helpText);
            tooltip.setDirection(JucoTooltip.Direction.TOP);
            tooltip.add(new Icon(IconType.INFO_SIGN));
            add(tooltip);

        }

        /**
         * Convenience for Void operations: the message converter ignores the result and always
         * returns the fixed success text.
         */
        void addDebouncedButton(final String buttonText, final String successText, final Consumer<AsyncCallback<Void>> onClickConsumer) {
            addDebouncedButton(buttonText, onClickConsumer, anyVoid -> successText);
        }

        <T> void addDebouncedButton(final String buttonText, final Consumer<AsyncCallback<T>> onClickConsumer, final Function<T, String> messageConverter) {
            // General debounced button. On click it disables itself, hands a fresh callback to
            // onClickConsumer, and re-enables when that callback reports success or failure. On
            // success, messageConverter turns the typed result into the popup text.
            final JCButton button = new JCButton(buttonText);
            button.addClickHandler(clickEvent -> {
                // Disabling before the request starts keeps a double click from launching the same
                // server job twice. If the consumer never invokes the callback, the button stays
                // disabled.
                button.setEnabled(false);
                // A new callback is created per click, so each request re-enables exactly the
                // button that started it.
                final ErrorHandlingAsyncCallback<T> errorHandlingCallback = new ErrorHandlingAsyncCallback<T>(null, null) {
                    @Override
                    public void handleSuccess(final T result) {
                        button.setEnabled(true);
                        WidgetUtil.showPopUp(3, messageConverter.apply(result));
                    }

                    @Override
                    public void handleFailure(final Throwable cause) {
                        button.setEnabled(true);
                        // The button is re-enabled before the inherited failure handling runs, so
                        // the user can retry once the error has been shown.
                        super.handleFailure(cause);
                    }
                };

                onClickConsumer.accept(errorHandlingCallback);
            });
            add(button);
        }

        /**
         * The action runs only after the user accepts the confirmation popup. Unlike the debounced
         * buttons, this one is never disabled, so repeated confirmations can start the action
         * several times.
         */
        void addConfirmButton(final String buttonText, final String confirmQuestion, final String successText, final Consumer<AsyncCallback<Void>> action) {
            add(new JCButton(buttonText, clickEvent -> ConfirmPopup.makeConfirmPopup(confirmQuestion, clickConfirmEvent -> {
                action.accept(new ErrorHandlingAsyncCallback<Void>() {
                    @Override
                    public void handleSuccess(final Void result) {
                        WidgetUtil.showPopUp(3, successText);
                    }
                });
            }).show()));
        }
    }

    /**
     * Continuation invoked once the CSRF token request has received a response. It lets
     * showUploadDialog defer opening the dialog until then.
     */
    private interface LoadCSRFSuccessCallback {

        void onCSRFTokenLoaded();
    }


    /**
     * Every section is created through this method. The group itself decides lazily whether it
     * ever reaches the panel.
     */
    private SuperAdminControlGroup createControlGroup(final String name) {
        return new SuperAdminControlGroup(name);
    }

    /**
     * All five sync buttons share one action and the same "done" message, and each carries its own
     * help tooltip.
     */
    private void addSyncControls(final ImmutableSet<Action> allowedActions) {
        final SuperAdminControlGroup controls = createControlGroup(administrationMessages().syncHeader());

        if (allowedActions.contains(StaticAction.ADMIN_KAFKA_ADMIN)) {
            controls.addDebouncedButtonWithHelp(administrationMessages().syncPermissions(),
                    administrationMessages().done(), administrationMessages().syncPermissionsHelp(),
                    AdminMediator.getInstance()::syncAllPermissions
            );

            controls.addDebouncedButtonWithHelp(administrationMessages().syncJustPeople(),
                    administrationMessages().done(), administrationMessages().syncJustPeopleHelp(),
                    AdminMediator.getInstance()::syncJustPeople
            );

            controls.addDebouncedButtonWithHelp(administrationMessages().syncJustDrive(),
                    administrationMessages().done(), administrationMessages().syncJustDriveHelp(),
                    AdminMediator.getInstance()::syncJustDrive
            );

            controls.addDebouncedButtonWithHelp(administrationMessages().syncConversationNodes(),
                    administrationMessages().done(), administrationMessages().syncConversationNodesHelp(),
                    AdminMediator.getInstance()::syncConversationNodes
            );

            controls.addDebouncedButtonWithHelp(administrationMessages().syncChatPermissions(),
                    administrationMessages().done(), administrationMessages().syncChatPermissionsHelp(),
                    AdminMediator.getInstance()::syncChatPermissions
            );
        }
    }

    /**
     * Each button here is checked against its own action. Two separate checks use
     * ADMIN_SYSTEM_ADMINISTRATION, so the entity-status and drive-compaction buttons appear
     * together whenever that action is allowed.
     */
    private void addMiscControls(final ImmutableSet<Action> allowedActions) {
        final SuperAdminControlGroup controls = createControlGroup(administrationMessages().miscHeader());

        if (allowedActions.contains(StaticAction.ADMIN_VISIBILITY_REINDEX)) {
            // The method reference is bound when the panel is built, so the visibility controller
            // is looked up once and not per click.
            controls.addDebouncedButton(administrationMessages().updateVisibilities(),
                    administrationMessages().updateVisibilitiesStarted(),
                    _clientFactory.visibilityClientFactory().controller()::updateAll
            );
        }

        if (allowedActions.contains(StaticAction.ADMIN_SYSTEM_ADMINISTRATION)) {
            controls.addDebouncedButton(administrationMessages().adjustEntityStatus(),
                    administrationMessages().adjustEntityStatusDone(),
                    AdminMediator.getInstance()::adjustEntityStatus
            );
        }

        if (allowedActions.contains(StaticAction.ADMIN_SYSTEM_ADMINISTRATION)) {
            controls.addDebouncedButton(administrationMessages().runDriveHistoryCompactionJob(),
                    administrationMessages().driveHistoryCompactionJobStarted(),
                    AdminMediator.getInstance()::runDriveHistoryCompactionJob
            );
        }

        if (allowedActions.contains(StaticAction.ADMIN_MIGRATE_NOTIFICATIONS)) {
            controls.addDebouncedButton(administrationMessages().runNotificationMigrationJob(),
                    administrationMessages().runNotificationMigrationJobStarted(),
                    AdminMediator.getInstance()::runMigrateNotificationJob
            );
        }



        if (allowedActions.contains(StaticAction.ADMIN_KAFKA_ADMIN)) {
            controls.addDebouncedButton(administrationMessages().indexEntityAnchors(),
                    administrationMessages().indexEntityAnchorsStarted(),
                    AdminMediator.getInstance()::indexEntityAnchors
            );
        }
    }

    /**
     * When the next-search host property is on, the existing buttons are labelled as the old
     * search and a second section with the new reindex operations is added below. Otherwise only
     * one section appears, under the plain search header.
     */
    private void addSearchControls(final ImmutableSet<Action> allowedActions) {
        if (allowedActions.contains(StaticAction.ADMIN_SEARCH_REINDEX)) {

            final boolean nextSearchEnabled = _clientFactory.getHostPropertiesBean().isNextSearchEnabled();
            final SuperAdminControlGroup oldSearchControls = createControlGroup(
                    nextSearchEnabled ? administrationMessages().oldSearchHeader() : administrationMessages().searchHeader());
            final ImmutableSet<EntityType> activeOrderedEntityTypes = _clientFactory.getHostPropertiesBean().getActiveOrderedEntityTypes();
            // The cast picks the set overload of the ReindexClickHandler constructor, since a bare
            // null would fit both overloads. A null set with true is what the "reindex everything"
            // button sends.
            oldSearchControls.add(new JCButton(administrationMessages().reindexEverything(),
                    new ReindexClickHandler((ImmutableSet<Type>)null, true)));
            oldSearchControls.add(new JCButton(administrationMessages().reindexPersons(),
                    new ReindexClickHandler(PersonType.PERSON, false)));
            oldSearchControls.add(new JCButton(administrationMessages().reindexAllEntities(),
                    new ReindexClickHandler(activeOrderedEntityTypes, false)));
            oldSearchControls.add(new JCButton(administrationMessages().reindexMicroblogs(),
                    new ReindexClickHandler(StaticComponentType.WORKSTREAM, false)));
            oldSearchControls.addDebouncedButton(administrationMessages().reindexChats(),
                    administrationMessages().searchIndexingSuccessfullyTriggered(),
                    AdminMediator.getInstance()::reindexChatsInCommonCore
            );
            // Adds one button per active entity type, in the set's iteration order, after the
            // aggregate "all entities" button that passes the whole set at once.
            for (final EntityType entityType : activeOrderedEntityTypes) {
                oldSearchControls.add(new JCButton(administrationMessages().reindexEntity(entityType),
                        new ReindexClickHandler(entityType, false)));
            }
            oldSearchControls.addDebouncedButton(administrationMessages().reindexWiki(),
                    administrationMessages().reindexWikiStarted(),
                    AdminMediator.getInstance()::reindexWiki
            );
            oldSearchControls.addDebouncedButton(administrationMessages().reindexWikiContainers(),
                    administrationMessages().reindexWikiContainersStarted(),
                    AdminMediator.getInstance()::reindexWikiContainers
            );
            oldSearchControls.addDebouncedButton(administrationMessages().reindexWikiChapters(),
                    administrationMessages().reindexWikiChaptersStarted(),
                    AdminMediator.getInstance()::reindexWikiChapters
            );
            oldSearchControls.addDebouncedButton(administrationMessages().reindexWikiArticles(),
                    administrationMessages().reindexWikiArticlesStarted(),
                    AdminMediator.getInstance()::reindexWikiArticles
            );
            // Visually separates the wiki buttons from the people-user-group and chat-core reindex
            // buttons in the same section.
            oldSearchControls.add(new HorizontalRule());
            oldSearchControls.addDebouncedButton(administrationMessages().reindexPeopleUserGroups(),
                    administrationMessages().reindexPeopleUserGroupsStarted(),
                    AdminMediator.getInstance()::reindexPeopleUserGroups
            );
            oldSearchControls.addDebouncedButton(administrationMessages().reindexChatCore(),
                    administrationMessages().searchIndexingSuccessfullyTriggered(),
                    AdminMediator.getInstance()::reindexChatCore
            );

            if (nextSearchEnabled) {
                final SuperAdminControlGroup searchControls = createControlGroup(administrationMessages().searchHeader());
                // The "everything" button passes a null index type, while each button below names
                // one SearchIndexType.
                searchControls.addDebouncedButton(administrationMessages().reindexEverything(),
                        administrationMessages().searchIndexingSuccessfullyTriggered(),
                        reindexSolrJustSocialCore(null)
                );
                searchControls.addDebouncedButton(administrationMessages().reindexPeople(),
                        administrationMessages().searchIndexingSuccessfullyTriggered(),
                        reindexSolrJustSocialCore(SearchIndexType.PEOPLE)
                );
                searchControls.addDebouncedButton(administrationMessages().reindexNews(),
                        administrationMessages().searchIndexingSuccessfullyTriggered(),
                        reindexSolrJustSocialCore(SearchIndexType.NEWS)
                );
                searchControls.addDebouncedButton(administrationMessages().reindexWiki(),
                        administrationMessages().searchIndexingSuccessfullyTriggered(),
                        reindexSolrJustSocialCore(SearchIndexType.WIKI)
                );
                searchControls.addDebouncedButton(administrationMessages().reindexChats(),
                        administrationMessages().searchIndexingSuccessfullyTriggered(),
                        reindexSolrJustSocialCore(SearchIndexType.CHAT)
                );
                searchControls.addDebouncedButton(administrationMessages().reindexDrive(),
                        administrationMessages().searchIndexingSuccessfullyTriggered(),
                        reindexSolrJustSocialCore(SearchIndexType.DRIVE)
                );
                // Drive metadata reindexing uses its own mediator call rather than
                // reindexSolrJustSocialCore, but otherwise behaves like the other debounced
                // buttons in this section.
                searchControls.addDebouncedButton(administrationMessages().reindexDriveMetadata(),
                        administrationMessages().searchIndexingSuccessfullyTriggered(),
                        AdminMediator.getInstance()::reindexDriveMetadata
                );

            }
        }
    }

    /**
     * Adapts the two-argument mediator call into the Consumer shape that addDebouncedButton
     * expects. The index type is captured now and the callback is supplied on click.
     */
    private static Consumer<AsyncCallback<Void>> reindexSolrJustSocialCore(@Nullable final SearchIndexType searchIndexType) {
        return callback -> AdminMediator.getInstance().reindexSolrJustSocialCore(searchIndexType, callback);
    }

    /**
     * Skips the section entirely without the LTR action. Each of the three buttons is typed by its
     * mediator result, and its popup text depends on that result.
     */
    private void addSearchLTRControls(final ImmutableSet<Action> allowedActions) {
        if (!allowedActions.contains(StaticAction.ADMIN_SEARCH_LTR_ADMIN)) {
            return;
        }

        final SuperAdminControlGroup controls = createControlGroup(administrationMessages().searchLTRHeader());
        {
            final String trainLabel = administrationMessages().searchLTRTrain();
            // A successful call can still produce a failure message. The converter checks
            // result.isSuccessful and, when that is false, shows the server's message together
            // with the button label.
            controls.addDebouncedButton(trainLabel, AdminMediator.getInstance()::searchLTRTrain,
                    result -> {
                        if (result.isSuccessful()) {
                            return administrationMessages().searchLTRSucessfullyTriggered(trainLabel);
                        }
                        return administrationMessages().searchLTRFailed(trainLabel, result.getMessage());
            }
            );
        }

        {
            final String updateUpcomingLabel = administrationMessages().searchLTRUpdateUpcomingFeatures();
            controls.addDebouncedButton(updateUpcomingLabel,
                    AdminMediator.getInstance()::searchLTRUpdateUpcomingFeatures,
                    result -> {
                        if (result.isSuccessful()) {
                            return administrationMessages().searchLTRSucessfullyTriggered(updateUpcomingLabel);
                        }
                        return administrationMessages().searchLTRFailed(updateUpcomingLabel, result.getMessage());
                    }
            );
        }

        {
            final String resetLabel = administrationMessages().searchLTRReset();
            controls.addDebouncedButton(resetLabel, AdminMediator.getInstance()::searchLTRReset,
                    result -> {
                        if (result.isSuccessful()) {
                            return administrationMessages().searchLTRSucessfullyTriggered(resetLabel);
                        }
                        return administrationMessages().searchLTRFailed(resetLabel, result.getMessage());
                    }
            );
        }
    }

    /**
     * Adds one "all types" button followed by one button per active entity type. Each opens a
     * dialog to choose how members are migrated.
     */
    private void addEntityWorkflowControls(final Set<? extends Action> allowedActions) {
        if (allowedActions.contains(StaticAction.ADMIN_SYSTEM_ADMINISTRATION)) {
            final SuperAdminControlGroup controls = createControlGroup(administrationMessages().memberMigrationWorkflowHeader());
            // The entity types here come from HostPropertiesMediator's static bean, whereas
            // addSearchControls reads them through _clientFactory.
            final ImmutableSet<EntityType> activeOrderedEntityTypes = HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes();
            controls.add(new JCButton(administrationMessages().memberMigrationAllEntityTypes(),
                    new MigrateEntityWorkflowMemberRolesClickHandler(activeOrderedEntityTypes)));
            for (final EntityType entityType : activeOrderedEntityTypes) {
                controls.add(new JCButton(administrationMessages().memberMigrationOf(entityType),
                        new MigrateEntityWorkflowMemberRolesClickHandler(entityType)));
            }

        }
    }

    /**
     * Main section: cache flush, which needs confirmation, config reload, platform member CSV
     * export and license information. Each is gated by its own action.
     */
    private void addMainControls(final ImmutableSet<Action> allowedActions) {
        final SuperAdminControlGroup controls = createControlGroup(administrationMessages().mainHeader());
        // The same action enables both the confirmed cache flush and the debounced reload button
        // beside it.
        if (allowedActions.contains(StaticAction.ADMIN_FLUSH_CACHE)) {
            controls.addConfirmButton(administrationMessages().flushCaches(),
                    administrationMessages().flushCachesQuestion(),
                    administrationMessages().flushCachesDone(),
                    AdminMediator.getInstance()::flushCache
                    );
            controls.addDebouncedButton(administrationMessages().reloadOverrideLess(),
                    administrationMessages().done(),
                    AdminMediator.getInstance()::reloadOverrideLess
            );
        }

        // This uses a plain AsyncCallback, so failures bypass ErrorHandlingAsyncCallback and show
        // only the exception message in a popup.
        if (allowedActions.contains(StaticAction.ADMIN_RELOAD_CONFIG)) {
            controls.add(new JCButton(administrationMessages().reloadConfigFile(),
                    clickEvent -> AdminMediator.getInstance().reloadConfigFile(new AsyncCallback<Void>() {

                @Override
                public void onSuccess(final Void v) {
                    WidgetUtil.showPopUp(3, administrationMessages().reloadConfigFileDone());
                }

                @Override
                public void onFailure(final Throwable e) {
                    WidgetUtil.showPopUp(1, e.getMessage());
                }
            })));
        }

        if (allowedActions.contains(StaticAction.ADMIN_CSV_EXPORT)) {
            final JCButton exportBtn = new JCButton(administrationMessages().exportPlatformMembersCsv(),
                    clickEvent -> downloadFile("/toro/export/platformMembers"));
            controls.add(exportBtn);
        }

        // License information is gated by the person-import action, not by a dedicated one.
        if (allowedActions.contains(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS)) {
            controls.add(new JCButton(administrationMessages().licenseInformation(),
                    clickEvent -> AdminMediator.getInstance().getLicenseInfo(new AsyncCallback<LicenseInfo>() {

                        @Override
                        public void onSuccess(final LicenseInfo licenseInfo) {
                            new LicenseInfoPopup(licenseInfo, _clientFactory).show();
                        }

                        @Override
                        public void onFailure(final Throwable e) {
                            WidgetUtil.showPopUp(1, e.getMessage());
                        }
                    })));
        }
    }

    /**
     * Opening the upload dialog is deferred until the token endpoint has answered. The parameters
     * are captured unchanged for newUploadDialog.
     */
    private void showUploadDialog(@Nonnull final String uploadURL, @Nonnull final String dialogHeader,
            @Nonnull final Iterable<String> fileTypes, final boolean showMessagePopupAfterUploadComplete) {
        final LoadCSRFSuccessCallback onCsrfLoaded = () -> newUploadDialog(uploadURL, dialogHeader, fileTypes,
                showMessagePopupAfterUploadComplete);
        loadCSRFTokenAsync(onCsrfLoaded);
    }

    /**
     * Starts a search reindex for a fixed set of types and then shows the "indexing triggered"
     * popup. The set may be null, which the "reindex everything" button relies on.
     */
    private final class ReindexClickHandler implements ClickHandler {
        private final ImmutableSet<? extends Type> _searchTypes;
        private final boolean _reindexAppSpecificSearches;

        /**
         * A single type is wrapped into a one-element immutable set, so the mediator always
         * receives a set or null.
         */
        ReindexClickHandler(@Nonnull final Type searchType, final boolean reindexAppSpecificSearches) {
            this(ImmutableSet.of(searchType), reindexAppSpecificSearches);
        }

        ReindexClickHandler(@Nullable final ImmutableSet<? extends Type> searchTypes, final boolean reindexAppSpecificSearches) {
            _searchTypes = searchTypes;
            _reindexAppSpecificSearches = reindexAppSpecificSearches;
        }

        @Override
        public void onClick(final ClickEvent clickEvent) {
            AdminMediator.getInstance().reindex(_searchTypes, _reindexAppSpecificSearches,
                    new ErrorHandlingAsyncCallback<Void>() {

                        @Override
                        public void handleSuccess(final Void result) {
                            WidgetUtil.showPopUp(3, administrationMessages().searchIndexingSuccessfullyTriggered());
                        }
                    });
        }
    }

    /**
     * Opens the migration choice dialog for the given entity types. Its constructors mirror those
     * of ReindexClickHandler, but here null is not accepted.
     */
    private final class MigrateEntityWorkflowMemberRolesClickHandler implements ClickHandler {

        private final ImmutableSet<EntityType> _entityTypes;

        MigrateEntityWorkflowMemberRolesClickHandler(@Nonnull final EntityType entityType) {
            this(ImmutableSet.of(entityType));
        }

        MigrateEntityWorkflowMemberRolesClickHandler(@Nonnull final ImmutableSet<EntityType> entityTypes) {
            _entityTypes = entityTypes;
        }

        @Override
        public void onClick(final ClickEvent ce) {
            // A new dialog is built and centred on each click, so no state carries over between
            // migrations.
            new MigrateEntityWorkflowMemberRolesDialog(_entityTypes).center();
        }
    }

    /**
     * Modal-style dialog with two migration options and a cancel button. The chosen option is sent
     * together with the entity types given to the constructor.
     */
    private final class MigrateEntityWorkflowMemberRolesDialog extends JCDialogBox {
        MigrateEntityWorkflowMemberRolesDialog(@Nonnull final ImmutableSet<EntityType> entityTypes) {
            super(false, true);

            final FlowPanel btnPanel = new FlowPanel();
            btnPanel.setStyleName("buttonPanel");

            // The two buttons differ only in the MemberWorkflowMigrationOption they pass, which
            // decides whether members become attendees or undecided.
            btnPanel.add(new JCButton(administrationMessages().memberMigrationToAttending(),
                    clickEvent -> proceedWithMemberOnEventAs(entityTypes, MemberWorkflowMigrationOption.MEMBER_TO_ATTENDEE)));
            btnPanel.add(new JCButton(administrationMessages().memberMigrationToUndecided(),
                    clickEvent -> proceedWithMemberOnEventAs(entityTypes, MemberWorkflowMigrationOption.MEMBER_TO_UNDECIDED)));

            final JCButton cancelBtn = new JCButton(localizedMessages().basicConstants().cancel(),
                    clickEvent -> hideWithoutAction());
            cancelBtn.addStyleDependentName("last");
            btnPanel.add(cancelBtn);

            final FlowPanel contentPanel = new FlowPanel();
            final Label label = new Label(administrationMessages().memberMigrationInfo());
            // PRE_WRAP keeps the line breaks in the info message while still wrapping long lines.
            label.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.PRE_WRAP);
            contentPanel.add(label);
            contentPanel.add(btnPanel);

            setContent(contentPanel);
        }

        /**
         * Sends the migration request through the entity-member client service. The dialog closes
         * only after success, so after a failure it stays open for another choice or for cancel.
         */
        void proceedWithMemberOnEventAs(@Nonnull final ImmutableSet<EntityType> entityTypes, @Nonnull final MemberWorkflowMigrationOption memberPendantForEvents) {
            _clientFactory
                    .entityMemberClientFactory()
                    .clientService()
                    .migrateEntityWorkflowMemberRolesFor(entityTypes, memberPendantForEvents, new ErrorHandlingAsyncCallback<Void>() {
                        @Override public void handleSuccess(final Void result) {
                            WidgetUtil.showPopUp(3, administrationMessages().memberMigrationSuccessfullyTriggered());
                            MigrateEntityWorkflowMemberRolesDialog.this.hideWithoutAction();
                        }
                    });
        }
    }


    /**
     * Reads the CSRF token from a handler object on the host page's window. The result is marked
     * as possibly null, and callers must handle a missing or empty token.
     */
    @CheckForNull
    public native static String getJustToken()/*-{
        return $wnd.JustSocialCSRFHandler.getToken();
    }-*/;

    /**
     * Triggers a file download by building a hidden form that POSTs to the link in a new tab and
     * carries the CSRF token as a hidden field. The form is attached only long enough to submit
     * it.
     */
    public native static void downloadFile(String link) /*-{


        var form = $doc.createElement('form');
        form.action = link;
        form.method = 'POST';
        form.target = '_blank';

        // Sends the CSRF token along with the form post.

        var field = $doc.createElement('input');
        field.type = 'hidden';
        field.name = 'just-token';
        field.value = @com.ellebex.toro.account.presentation.ui.SuperAdminFunctionsWidget::getJustToken()();
        form.appendChild(field);

        $doc.body.appendChild(form);

        form.submit();

        $doc.body.removeChild(form);
    }-*/;


    /**
     * Posts an empty request to the token endpoint, attaching the current token as a header when
     * one exists, and runs the continuation once any response arrives.
     */
    private void loadCSRFTokenAsync(final LoadCSRFSuccessCallback successCallback) {
        final com.google.gwt.http.client.RequestBuilder rb = new com.google.gwt.http.client.RequestBuilder(
                com.google.gwt.http.client.RequestBuilder.POST,
                com.google.gwt.http.client.URL.encode("/toro/upload/csrftoken")
        );
        final String token = getJustToken();
        // An empty or null token sends no header at all rather than an empty header value.
        if (!Strings.isNullOrEmpty(token)) {
            rb.setHeader("just-token", token);
        }

        try {
            // GWT calls onResponseReceived for every HTTP status, so the continuation runs even
            // when the server answers with an error code. Only transport errors reach onError.
            rb.sendRequest(null, new RequestCallback() {
                public void onResponseReceived(final Request request, final Response response) {
                    successCallback.onCSRFTokenLoaded();
                }

                public void onError(final Request request, final Throwable exception) {
                    LoggingUtil.error(SuperAdminFunctionsWidget.class, exception.getMessage(), exception);
                    WidgetUtil.showPopUp(1, exception.getMessage());
                }
            });
        } catch (final com.google.gwt.http.client.RequestException e) {
            // sendRequest can throw synchronously, for example when a request cannot be started.
            // That case is shown in a popup and the dialog never opens.
            WidgetUtil.showPopUp(1, e.getMessage());
        }
    }

    /**
     * Builds the upload dialog around an HtmlDocumentUploadWidget. Its upload handler closes the
     * dialog and turns the server's JSON reply into an ImportResult popup, or into an error popup
     * at the first missing piece.
     */
    private void newUploadDialog(@Nonnull final String uploadURL, @Nonnull final String dialogHeader,
            @Nonnull final Iterable<String> fileTypes, final boolean showMessagePopupAfterUploadComplete) {
        final JCDialogBox dialogBox = new JCDialogBox(false, true);
        dialogBox.setText(dialogHeader);
        final HtmlDocumentUploadWidget documentUploadWidget = new HtmlDocumentUploadWidget(uploadURL);
        documentUploadWidget.setAcceptedFileTypes(fileTypes);

        final OnUploadHandler onUploadHandler = new AbstractOnUploadHandler() {
            @Override
            public void onUpload(final boolean success, final List<JSONObject> serverData) {
                // The dialog is hidden before any outcome is shown, so success, failure and parse
                // errors all replace it.
                dialogBox.hide();
                if (!success) {
                    WidgetUtil.showPopUp(1, I18nMediator.EXCEPTION.serviceException());
                    return;
                }

                // Only the first JSON object in the server data is used. An empty list gives null
                // and leads to the import-result error.
                final JSONObject resultData = Iterables.getFirst(serverData, null);
                if (resultData == null) {
                    showImportResultError();
                    return;
                }

                // The reply must contain an "importResult" entry. Without it the same error popup
                // is shown as for a malformed result.
                final JSONValue value = resultData.get("importResult");
                if (value == null) {
                    showImportResultError();
                    return;
                }
                final ImportResult result = parseImportResultFromJSON(value);
                if (result == null) {
                    showImportResultError();
                    return;
                }
                final ImportResultWidget resultWidget = new ImportResultWidget(result, _clientFactory);
                WidgetUtil.showPopUp(3, resultWidget);
            }
        };
        documentUploadWidget.setOnUploadHandler(onUploadHandler);

        documentUploadWidget.setShowMessagePopUpAfterUploadComplete(showMessagePopupAfterUploadComplete);
        documentUploadWidget.setWidth("350px");
        // Cancel only hides the dialog. Nothing is sent to the server.
        documentUploadWidget.addCancelClickHandler(I18nMediator.BASIC_CONSTANTS.cancel(), clickEvent -> dialogBox.hide());


        dialogBox.setContent(documentUploadWidget);
        dialogBox.center();
    }

    /**
     * Single error path shared by the three parse failures in newUploadDialog.
     */
    private void showImportResultError() {
        WidgetUtil.showPopUp(0, I18nMediator.IMPORT.errorCreatingImportResult());
    }

    /**
     * Lenient JSON number reader. Null or non-number values give 0, and fractions are cut off, so
     * 12.9 becomes 12.
     */
    private static int getIntValue(@Nullable final JSONValue json) {
        if (json == null) {
            return 0;
        }
        final JSONNumber number = json.isNumber();
        try {
            return number != null ? (int)number.doubleValue() : 0;
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Date counterpart of getIntValue. A number is truncated to a long and wrapped in a
     * DateWithoutTimezone, while null or non-number input yields a default-constructed
     * DateWithoutTimezone instead of null.
     */
    @Nonnull
    private static DateWithoutTimezone getDateValue(@Nullable final JSONValue json) {
        if (json == null) {
            return new DateWithoutTimezone();
        }
        final JSONNumber number = json.isNumber();
        try {
            return number != null ? new DateWithoutTimezone((long)number.doubleValue()) : new DateWithoutTimezone();
        } catch (final NumberFormatException e) {
            return new DateWithoutTimezone();
        }
    }

    /**
     * Returns null only when the value is not a JSON object. A missing or non-numeric field inside
     * the object does not fail the parse; it becomes 0 or a default date.
     */
    @CheckForNull
    private ImportResult parseImportResultFromJSON(final JSONValue json) {
        final JSONObject object = json.isObject();
        if (object == null) {
            return null;
        }
        // The keys must match the names the upload endpoint writes. A misspelt key silently reads
        // as 0, not as an error.
        final int processedCount = getIntValue(object.get("processedCount"));
        final int insertedCount = getIntValue(object.get("insertedCount"));
        final int updatedCount = getIntValue(object.get("updatedCount"));
        final int failedCount = getIntValue(object.get("failedCount"));
        final int skippedCount = getIntValue(object.get("skippedCount"));
        final int successfulImports = getIntValue(object.get("successfulImports"));
        final int failedImports = getIntValue(object.get("failedImports"));

        final DateWithoutTimezone startDate = getDateValue(object.get("startDate"));
        final DateWithoutTimezone endDate = getDateValue(object.get("endDate"));
        // The constructor's argument order differs from the read order: both dates come before
        // successfulImports and failedImports. Changes must keep this order, because the int
        // arguments cannot be told apart by type.
        return new ImportResult(processedCount, insertedCount, updatedCount, failedCount, skippedCount, startDate, endDate,
                successfulImports, failedImports);
    }

}
