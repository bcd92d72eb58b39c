/*
 * Java binding for the native JavaScript PostDetailsApp. WorkstreamMessageHandler wraps it in a
 * JustNativeAppWidget to show a single workstream message.
 */
package de.braretix.onx.workstream.presentation.client.ui;

import com.google.gwt.dom.client.Element;

import de.braretix.onx.common.presentation.client.ui.JustNativeApp;

import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsType;

@ParametersAreNonnullByDefault
@JsType(isNative = true, namespace = "just.archivednews", name = "PostDetailsApp")
public class WorkstreamMessageDetailsComponent implements JustNativeApp {

  @Override
  public native void remove();

  @Override
  public native void render(Element element, JustAppProps props);

}
