/*
 * Pairs a role name with its modifier for display in a role list, and resolves the display name
 * once at construction from the host's person-role translation. Static Guava functions filter
 * items by visibility, key them by role name and convert authority models into items. Callers can
 * therefore build an immutable list and then filter or index it.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.AuthorityModel.Modifier;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonRoleListItem {

    /**
     * Keeps only items whose modifier reports itself visible. It is meant for Guava filtering such
     * as FluentIterable.filter.
     */
    public static final Predicate<PersonRoleListItem> IS_VISIBLE = new Predicate<PersonRoleListItem>() {

        @Override
        public boolean apply(final PersonRoleListItem authority) {
            return authority.getModifier().isVisible();
        }
    };

    /**
     * The key is the raw role name, not the translated one, so two roles that share a display name
     * still get distinct keys.
     */
    public static final Function<PersonRoleListItem, String> TO_UNIQUE_KEY = new Function<PersonRoleListItem, String>() {

        @Override
        public String apply(final PersonRoleListItem input) {
            return input.getUniqueKey();
        }
    };

    private static final Function<AuthorityModel, PersonRoleListItem> TO_LIST_ITEM =
        new Function<AuthorityModel, PersonRoleListItem>() {

            @Override
            public PersonRoleListItem apply(final AuthorityModel authorityModel) {
                return new PersonRoleListItem(authorityModel.getAuthority(), authorityModel.getModifier());
            }
        };


    private final String _rolename;

    private final String _i18nName;

    private final Modifier _modifier;

    public PersonRoleListItem(final String rolename, final Modifier modifier) {
        this._rolename = rolename;
        // The name is translated here, once; a later change to the translation does not update an
        // item that already exists.
        this._i18nName = HostPropertiesMediator.getHostPropertiesBean().getPersonRolesTranslation().getDisplayName(rolename);
        this._modifier = modifier;
    }

    @Nonnull
    public String getName() {
        return this._i18nName;
    }

    @Nonnull
    public String getUniqueKey() {
        return this._rolename;
    }
    
    @Nonnull
    public Modifier getModifier() {
        return this._modifier;
    }

    @Nonnull
    public static ImmutableList<PersonRoleListItem> fromAuthorityModelList(final Collection<? extends AuthorityModel> roles) {
        // Maps each authority model, in iteration order, to a new item and collects them into an
        // immutable list. An empty collection yields an empty list.
        return FluentIterable.from(roles).transform(TO_LIST_ITEM).toList();
    }
}
