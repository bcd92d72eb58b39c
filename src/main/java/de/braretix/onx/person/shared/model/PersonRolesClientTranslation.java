package de.braretix.onx.person.shared.model;

import com.google.common.base.Function;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The display names of the person roles in one language, for the client.
 */
public class PersonRolesClientTranslation implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, String> _displayNames;

    protected PersonRolesClientTranslation() {
        // for serialization
    }

    /**
     * @param displayNames the display name per role name
     */
    public PersonRolesClientTranslation(final Map<String, String> displayNames) {
        // Copies into a HashMap, so later changes to the caller's map do not show here and the
        // field has a concrete serializable type.
        _displayNames = new HashMap<>(displayNames);
    }

    /**
     * @return the display name of the role; the role name itself if it has no translation
     */
    public String getDisplayName(@Nullable final String roleName) {
        final String displayName = _displayNames.get(roleName);
        // An empty translation counts as none, e.g. "admin" mapped to "" gives "admin". An unknown
        // or null role name is returned unchanged, so null gives null.
        return displayName != null && !displayName.isEmpty() ? displayName : roleName;
    }

    /**
     * @return a function from role name to display name
     */
    public Function<String, String> translate() {
        return new Function<String, String>() {
            @Override
            public String apply(@Nullable final String input) {
                return getDisplayName(input);
            }
        };
    }
}
