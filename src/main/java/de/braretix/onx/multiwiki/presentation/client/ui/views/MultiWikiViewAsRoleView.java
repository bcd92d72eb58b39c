package de.braretix.onx.multiwiki.presentation.client.ui.views;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A view as role view which allows to switch between available views on the wiki depending on the assigned roles of a
 * user.
 */
@ParametersAreNonnullByDefault
public interface MultiWikiViewAsRoleView extends IsWidget {

    /**
     * Receives role choices from the dropdown; a null role means viewing without any role.
     */
    interface Presenter {

        /**
         * Invoked when a user selects a given role.
         *
         * @param role
         *            the role, <code>null</code> here signalizes the _neutral_ role, i.e. a view without roles
         */
        void onRoleSelected(@Nullable String role);

        void saveCurrentRoleAsDefault();

    }

    /**
     * Indicates if the current role will be used as a default role for the given user.
     */
    void showIsDefaultRole(boolean isDefault);

    /**
     * Fills the role choices from the set, in its iteration order, followed by a divider and the
     * no-role entry.
     */
    void init(ImmutableSet<String> availableRoles);

    /**
     * Hinters if the view as role should enable the dropdown menu that allows selecting the roles.
     */
    void showRolesSelectable(boolean rolesSelectable);

    /**
     * Shows that a role has been selected.
     *
     * @param role
     *            <code>null</code> denotes the true, without role, view
     */
    void showSelectedRole(@Nullable String role);

    /**
     * Enables the roles drop down, e.g. the view should be enabled only if a role selector has been added, for others a
     * label will be shown.
     */
    void setEnabled(boolean enabled);

}
