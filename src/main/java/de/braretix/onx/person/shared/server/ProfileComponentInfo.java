package de.braretix.onx.person.shared.server;

import com.google.common.base.Function;

import de.braretix.onx.person.shared.model.DBProfileComponent;

import javax.annotation.Nullable;

/**
 * A component configured for a person's profile, with its stored data.
 */
public class ProfileComponentInfo {

    /**
     * Gives the name of the component type of a visible component, null for a hidden one.
     */
    public static final Function<ProfileComponentInfo, String> TO_NAME_IF_VISIBLE = new Function<ProfileComponentInfo, String>() {
        @Override
        public String apply(@Nullable final ProfileComponentInfo input) {
            // A null input, missing data and a hidden component all give null, so a transform over
            // a list yields null entries for them, which a caller may need to filter out.
            if (input == null || input.getComponentData() == null || !input.getComponentData().isVisible()) {
                return null;
            }
            return input.getComponentData().getComponentType().getName();
        }
    };

    private DBProfileComponent _componentData;

    public DBProfileComponent getComponentData() {
        return _componentData;
    }

    public void setComponentData(final DBProfileComponent componentData) {
        _componentData = componentData;
    }
}
