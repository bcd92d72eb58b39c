/*
 * Builds the delete-account tab: the constructor puts its own tab view into the given container
 * and fills it with one expanded section whose content is a password view and whose save button
 * runs a DeletePersonClickHandler. initGUI adds the section before the loop over the sections, so
 * the expand and cancel handlers are only wired to sections that already exist. getSections
 * exposes the tab's sections so that AccountSettingsPresenter can look for unsaved changes before
 * it switches tabs.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsSection;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsTabViewImpl;
import de.braretix.onx.person.presentation.client.ui.DeleteAccountSettingsViewImpl;
import de.braretix.onx.person.presentation.client.ui.DeletePersonClickHandler;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A Class that crates a View for deleting Account for using it in "Edit Account Settings"
 * 
 */
public class DeleteAccountSettingsPresenter implements AccountSettingsPresenter.SettingsPresenter {

    /**
     * View for deleting Account
     * 
     */
    public interface DeleteAccountSettingsView extends IsWidget {
        /**
         * Read through the overridden getPassword of the delete click handler, so the value is
         * taken from the view at the moment the handler asks for it.
         */
        String getPassword();
    }

    private static final BasicConstants BASIC_CONSTANTS = I18nMediator.BASIC_CONSTANTS;

    /**
     * Each presenter owns its own tab view, created with the field and placed in the container by
     * the constructor.
     */
    private final AccountSettingsPresenter.AccountSettingsTabView _view =
            new AccountSettingsTabViewImpl();

    private final EventManager _eventManager;

    /**
     * @param container
     *            The View of "Edit Account Settings"
     * @param eventManager
     *            Event manager passed to the delete handler.
     */
    public DeleteAccountSettingsPresenter(final HasWidgets container,
            @Nonnull final EventManager eventManager) {
        this._eventManager = eventManager;
        // HasWidgets.add takes a Widget, so the tab view is cast before it is added.
        container.add((Widget) _view);
        initGUI();
    }

    private void initGUI() {
        // Empties the tab so that the section list holds only what the following lines add.
        _view.removeAllSections();
        addDeleteAccountSection();
        for (final AccountSettingsSection section : _view.getSections()) {
            // Each expand handler gets the whole section list of this tab as well as its own
            // section.
            section.addExpandClickHandler(new SectionExpandClickHandler(section, _view.getSections()));
            section.setCancelClickHandler(new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    // The argument is true here because the tab holds only the delete section (a
                    // size of 1 is at most 1).
                    section.expandAndReset(_view.getSections().size() <= 1);
                }
            });
        }
    }

    private void addDeleteAccountSection() {
        // A fill handler is passed instead of content, so the password view is only built when the
        // section is filled; the section is expanded right after it is added.
        _view.addSection(BASIC_CONSTANTS.deleteAccount(), new AccountSettingsSection.FillSectionHandler() {
            @Override
            public void fillSection(final AccountSettingsSection section) {
                fillDeleteAccountSection(section);
            }
        })
                .expand(true);
    }

    private void fillDeleteAccountSection(final AccountSettingsSection deleteAccountSection) {
        // A new password view is created on each fill, and the save handler below reads from this
        // instance.
        final DeleteAccountSettingsView view = new DeleteAccountSettingsViewImpl();

        deleteAccountSection.setButtonText(BASIC_CONSTANTS.deleteAccount());
        deleteAccountSection
                .setSaveClickHandler(new DeletePersonClickHandler(null, _eventManager, I18nMediator.PROFILE) {
                    @Override
                    protected String getPassword() {
                        return view.getPassword();
                    }
                });
        deleteAccountSection.setContent(view);
    }

    @Override
    public List<AccountSettingsSection> getSections() {
        // Returns the tab view's list, which AccountSettingsPresenter scans for unsaved changes
        // before a tab switch.
        return _view.getSections();
    }
}
