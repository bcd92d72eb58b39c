/*
 * Native JavaScript type with render and remove calls, and a props class mapped to the plain
 * global Object.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.dom.client.Element;

import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsType;

@JsType(isNative = true)
@ParametersAreNonnullByDefault
public interface JustNativeApp {

	void remove();

	void render(Element parent, JustAppProps app);

	@JsType(isNative = true, namespace = "<global>", name = "Object")
	@ParametersAreNonnullByDefault
	public static class JustAppProps {

	}

}
