/*
 * Java binding for the native JavaScript StreamApp in the just.archivednews namespace. Both render
 * and remove run in JavaScript, not in Java.
 */
package de.braretix.onx.workstream.presentation.client.ui;

import com.google.gwt.dom.client.Element;

import de.braretix.onx.common.presentation.client.ui.JustNativeApp;

import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsType;

@ParametersAreNonnullByDefault
@JsType(isNative = true, namespace = "just.archivednews", name = "StreamApp")
public class StreamComponent implements JustNativeApp {
    public native void render(Element node, JustAppProps props);

  public native void remove();

}
