/*
 * Wraps a plain JavaScript object as a fluent key-value builder for GWT. Each native set writes
 * the value under the key on the same object and returns that object as T, so calls chain. The
 * Enum and ItemId overloads turn their value into a string and delegate to the String setter.
 * create makes a new empty object to start a chain.
 */
package de.braretix.onx.common.presentation.client.model;

import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings({ "nls", "unchecked" })
public class JsDataObject<T extends JavaScriptObject> extends JavaScriptObject {

    protected JsDataObject() {
        super();
    }

    // Setting the same key again overwrites the earlier value; a null value stores JavaScript null
    // under the key and does not remove it.
    @Nonnull
    public final native T set(final String key, @Nullable final String value) /*-{
        this[key] = value;
        return this;
    }-*/;

    @Nonnull
    public final native T set(final String key, @Nullable final String[] value) /*-{
        this[key] = value;
        return this;
    }-*/;

    @Nonnull
    public final native T set(final String key, final int value) /*-{
        this[key] = value;
        return this;
    }-*/;

    @Nonnull
    public final native T set(final String key, @Nullable final int[] value) /*-{
        this[key] = value;
        return this;
    }-*/;

    @Nonnull
    public final native T set(final String key, final boolean value) /*-{
        this[key] = value;
        return this;
    }-*/;

    @Nonnull
    public final native T set(final String key, @Nullable final boolean[] value) /*-{
        this[key] = value;
        return this;
    }-*/;

    @Nonnull
    public final native T set(final String key, @Nullable final JsDataObject<?> value) /*-{
        this[key] = value;
        return this;
    }-*/;

    @Nonnull
    public final native T set(final String key, @Nullable final JsDataObject<?>[] value) /*-{
        this[key] = value;
        return this;
    }-*/;

    @Nonnull
    public final T set(final String name, @Nullable final Enum<?> value) {
        // A null enum stores null; otherwise its constant name is stored, so a constant RED is
        // stored as the string "RED".
        return set(name, value != null ? value.name() : null);
    }

    @Nonnull
    public final T set(final String name, @Nullable final ItemId value) {
        return set(name, value != null ? value.asString() : null);
    }

    @Nonnull
    public static <T extends JavaScriptObject> T create() {
        // The cast is unchecked, so T is whatever type the caller expects, and nothing checks it
        // at runtime.
        return (T) JavaScriptObject.createObject().cast();
    }

}
