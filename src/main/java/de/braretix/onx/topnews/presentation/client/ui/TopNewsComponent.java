package de.braretix.onx.topnews.presentation.client.ui;

import com.google.gwt.dom.client.Element;

import de.braretix.onx.common.presentation.client.ui.JustNativeApp;

import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsType;

/**
 * Native binding to the TopNewsApp class in the just.archivednews JavaScript namespace. That
 * script has to be loaded before render is called.
 */
@ParametersAreNonnullByDefault
@JsType(
	isNative = true,
	namespace = "just.archivednews",
	name = "TopNewsApp")
public class TopNewsComponent implements JustNativeApp {

	/**
	 * renders the topnews app in {@code root}.
	 *
	 * @param root
	 *            the element to render the topnews app in
	 * @param props
	 *            the properties to configure the topnews app
	 */
	@Override
	public native void render(Element root, JustNativeApp.JustAppProps props);

	/**
	 * removes the topnews app from the page.
	 */
	@Override
	public native void remove();
}
