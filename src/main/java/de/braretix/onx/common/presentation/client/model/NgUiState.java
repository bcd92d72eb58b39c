/*
 * Wraps a native JavaScript object that holds a UI state name and an optional parameter string;
 * create builds it with a fixed state marker of 1, the getters read the fields back, and toJSON
 * serializes the whole object.
 */
package de.braretix.onx.common.presentation.client.model;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONObject;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@SuppressWarnings({ "nls" })
@ParametersAreNonnullByDefault
public class NgUiState extends JavaScriptObject {

    // GWT requires this protected constructor for JavaScriptObject subclasses, so instances are
    // obtained only through create.
    protected NgUiState() {
        super();
    }

    // A null paramString is stored as given, so getStateParamString can return null.
    @Nonnull
    public static native NgUiState create(final String name, @Nullable final String paramString) /*-{
        var obj = {};
        obj.state = 1;
        obj.stateName = name;
        obj.stateParamString = paramString;
        return obj;
    }-*/;

    public final native String getStateName() /*-{
        return this.stateName;
    }-*/;

    @CheckForNull
    public final native String getStateParamString() /*-{
        return this.stateParamString;
    }-*/;

    @Nonnull
    public final String toJSON() {
        // Serializes all fields of this object, including state.
        final JSONObject json = new JSONObject(this);
        return json.toString();
    }

}
