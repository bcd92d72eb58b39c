/*
 * A GWT overlay type over a plain JavaScript object that holds a selected tab type, a widget type
 * and optional widget parameters. The create methods build an empty JS object, cast it to this
 * type and set the three properties through the native setters. equal treats two tabs as equal
 * when all three values match.
 */
package de.braretix.onx.container.presentation.client.ui.model;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SelectedTab extends JavaScriptObject {
	/**
	 * GWT requires a protected no-argument constructor on JavaScriptObject subclasses; instances
	 * come from casting a created JS object.
	 */
	protected SelectedTab() {
		// keine Instantiierung
	}

	public final native void setSelectedTabType(String selectedTabType)/*-{
		this.selectedTabType = selectedTabType;
	}-*/;

	public final native void setWidgetType(String widgetType)/*-{
		this.widgetType = widgetType;
	}-*/;

	public final native void setWidgetParams(@Nullable String[] widgetParams)/*-{
		this.widgetParams = widgetParams;
	}-*/;

	@Nonnull
	public final native String getSelectedTabType()/*-{
		return this.selectedTabType;
	}-*/;

	@Nonnull
	public final native String getWidgetType()/*-{
		return this.widgetType;
	}-*/;

	@CheckForNull
	public final native String[] getWidgetParams()/*-{
		return this.widgetParams;
	}-*/;

	@Nonnull
	public static SelectedTab create(final String selectedTabType) {
		// Passes null as the varargs array, so the parameters property is null. For example,
		// create("x") gives tab type "x", widget type "x" and no parameters.
		return create(selectedTabType, selectedTabType, null);
	}

	@Nonnull
	public static SelectedTab create(final String selectedTabType, final String widgetType,
			@Nullable final String... widgetParams) {
		final SelectedTab result = JavaScriptObject.createObject().cast();
		result.setSelectedTabType(selectedTabType);
		result.setWidgetType(widgetType);
		result.setWidgetParams(widgetParams);
		return result;
	}

	/**
	 * Two nulls are equal and exactly one null is unequal. Otherwise tab type, widget type and
	 * parameters are compared in that order via Arrays.equals over getHashObjects.
	 */
	public static boolean equal(final @Nullable SelectedTab tab, final @Nullable SelectedTab otherTab) {
		if (tab == null && otherTab == null) {
			return true;
		} else if (tab == null || otherTab == null) {
			return false;
		} else {
			return Arrays.equals(getHashObjects(tab), getHashObjects(otherTab));
		}
	}

	@Nonnull
	private static Object[] getHashObjects(final SelectedTab tab) {
		return new Object[] { tab.getSelectedTabType(), tab.getWidgetType(), tab.getWidgetParams() };
	}
}
