/*
 * Builds a role picker: a dropdown with one entry per given role, followed by a divider and an
 * entry for no role. When the view is disabled, a plain label is shown in place of the dropdown.
 * Choosing an entry first sets the label text and the dropdown text and title to the entry's
 * display name, then passes the raw role, or null, to the presenter. Display names come from the
 * host properties' person-role translation, and the no-role entry uses a localized message. A save
 * link and a "default" label are always shown one at a time, and the save link forwards to the
 * presenter.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.views;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.Divider;
import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;

import de.braretix.gwt.user.client.ui.JucoDropdown;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Default implementation.
 */
@ParametersAreNonnullByDefault
public class MultiWikiViewAsRoleViewImpl extends Composite implements MultiWikiViewAsRoleView {

    @UiTemplate("templates/MultiWikiViewAsRoleViewImpl.ui.xml")
    interface MultiWikiViewAsRoleViewUiBinder extends UiBinder<Panel, MultiWikiViewAsRoleViewImpl> {
    }

    private static final MultiWikiViewAsRoleViewUiBinder BINDER = GWT.create(MultiWikiViewAsRoleViewUiBinder.class);

    @UiField
    JucoDropdown _rolesDropDownMenu;

    @UiField
    Label _rolesLabel;

    @UiField
    IconAnchor _saveDefaultViewLink;

    @UiField
    InlineLabel _isDefaultRoleLabel;

    private final Presenter _presenter;

    public MultiWikiViewAsRoleViewImpl(final Presenter presenter) {
        _presenter = presenter;
        initWidget(BINDER.createAndBindUi(this));
    }

    @Override
    public void init(final ImmutableSet<String> availableRoles) {
        // init always leaves the dropdown shown and the label hidden.
        setEnabled(true);

        // Old entries are removed so that calling init again does not duplicate roles.
        _rolesDropDownMenu.clear();

        for (final String role : availableRoles) {
            addRole(_presenter, role);
        }

        // without roles
        _rolesDropDownMenu.add(new Divider());
        // The no-role entry is always last, after the divider and all named roles.
        addRole(_presenter, null);
    }

    /**
     * Label and dropdown show the same text, because setEnabled decides which of the two is
     * visible.
     */
    private void setTextAndTitle(final String s) {
        _rolesLabel.setText(s);
        _rolesDropDownMenu.setText(s);
        _rolesDropDownMenu.setTitle(s);
    }

    private void addRole(final Presenter presenter, @Nullable final String role) {
        final String text = getRoleScreenName(role);
        final NavLink navLink = new NavLink(text);
        navLink.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                // The text was worked out when the entry was added, and the view is updated before
                // the presenter is notified.
                setTextAndTitle(text);
                presenter.onRoleSelected(role);
            }
        });
        _rolesDropDownMenu.add(navLink);
    }

    @Nonnull
    private static String getRoleScreenName(@Nullable final String role) {
        // A null role gets the localized no-role name, and any other role gets its translated
        // display name.
        return role == null ? I18nMediator.MULTI_WIKI.myself() : HostPropertiesMediator.getHostPropertiesBean()
                .getPersonRolesTranslation().getDisplayName(role);
    }

    @Override
    public void showIsDefaultRole(final boolean isDefault) {
        // Exactly one of the save link and the default label is visible.
        _saveDefaultViewLink.setVisible(!isDefault);
        _isDefaultRoleLabel.setVisible(isDefault);
    }

    @Override
    public void showRolesSelectable(final boolean rolesSelectable) {
        // Hides the whole composite, independently of setEnabled, which only switches between
        // dropdown and label.
        this.setVisible(rolesSelectable);
    }

    @Override
    public void showSelectedRole(final String role) {
        // Only the displayed text changes here: unlike a click, the presenter is not notified.
        setTextAndTitle(getRoleScreenName(role));
    }

    @Override
    public void setEnabled(final boolean enabled) {
        _rolesDropDownMenu.setVisible(enabled);
        // Dropdown and label are always switched in opposite directions.
        _rolesLabel.setVisible(!enabled);
    }

    @UiHandler("_saveDefaultViewLink")
    void saveDefaultRole(final ClickEvent ev) {
        // The click is forwarded as is, with no change to the view.
        _presenter.saveCurrentRoleAsDefault();
    }
}
