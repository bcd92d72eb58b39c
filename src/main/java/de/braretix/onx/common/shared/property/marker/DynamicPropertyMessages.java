package de.braretix.onx.common.shared.property.marker;

/**
 * Marks a {@link DynamicProperty} interface of translated texts; the client creates it with
 * GWT.create and reads the texts from the dictionary of the host page, the server creates it with
 * I18nService#createProxy for a locale. "{0}", "{1}", ... in a text are replaced by the arguments.
 */
public interface DynamicPropertyMessages extends DynamicProperty {
}
