package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Utility to work with person roles.
 */
@ParametersAreNonnullByDefault
public final class PersonRoleUtil {

    /**
     * Despite the name, this joins with commas, as the RoleNamesAndTitle documentation describes.
     */
    private static final Joiner SEMICOLON = Joiner.on(',');

    /**
     * The role names and title for a list of roles as String.
     */
    public static final class RoleNamesAndTitle {
        private final String _roleNames;
        private final String _title;

        /**
         * Create a new instance.
         * @param roleNames list of roles as comma separated string
         * @param title title for fieldset
         */
        public RoleNamesAndTitle(final String roleNames, final String title) {
            _roleNames = roleNames;
            _title = title;
        }

        /**
         * The role names list as String list.
         * @return list of roles, separated by comma
         */
        public String getRoleNames() {
            return _roleNames;
        }

        /**
         * The title to show in front of list.
         * @return fieldset title
         */
        @Nonnull
        public String getTitle() {
            return _title;
        }
    }

    /**
     * Create role names and title for a list of roles.
     * @param roleNames role list, may not be <code>null</code>
     * @return the description for the roles
     */
    @Nonnull
    public static RoleNamesAndTitle getRoles(final Set<String> roleNames) {
        final PersonRolesClientTranslation personRolesTranslation = HostPropertiesMediator.getHostPropertiesBean()
            .getPersonRolesTranslation();
        // Translations that come back null are skipped rather than printed. The title is still
        // chosen from the size of the input set, so a single untranslated role yields an empty
        // list under the singular title.
        final String roles = SEMICOLON.skipNulls().join(Iterables.transform(roleNames, personRolesTranslation.translate()));
        // Only exactly one role gets the singular title; an empty set gets the plural one.
        return new RoleNamesAndTitle(roles,
            roleNames.size() == 1 ? I18nMediator.BASIC_CONSTANTS.roleTitleSingular() : I18nMediator.BASIC_CONSTANTS.roleTitlePlural());
    }

}
