/*
 * Declares the wiki editor's texts that take arguments, as an interface whose methods each return
 * one translatable text. Placeholders {0}, {1} and so on are filled from the method's arguments in
 * order. The @Properties annotations give the key prefix and the default texts.
 */
package de.braretix.onx.wikieditor.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("WikiEditor/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("WikiEditorMessages")
public interface WikiEditorMessages extends DynamicPropertyMessages {

    @Nonnull
    @Properties.DefaultValue("There is a backup of {0} ({1}).")
    String backupRestoreMessage(String arg0, String arg1);

    /**
     * Takes an int, the maximum number of characters. For example, 500 gives "The text is too
     * long, it may have at most 500 characters." with the default text.
     */
    @Nonnull
    @Properties.DefaultValue("The text is too long, it may have at most {0} characters.")
    String htmlTooLong(int arg0);

    @Nonnull
    @Properties.DefaultValue("Last saved by {0} at {1}")
    String lastSavedByAt(String arg0, String arg1);

    /** {1} is a relative time such as "5 min. ago". */
    @Nonnull
    @Properties.DefaultValue("Last saved by {0} {1}")
    String lastSavedByBefore(String arg0, String arg1);

    @Nonnull
    @Properties.DefaultValue("Link to mail: {0}")
    String linkToMail(String arg0);

    @Nonnull
    @Properties.DefaultValue("Attention: {0}")
    String lockWarning(String arg0);

    /**
     * Example with the default text: reallyDelete("3") gives "Do you really want to delete version
     * 3?".
     */
    @Nonnull
    @Properties.DefaultValue("Do you really want to delete version {0}?")
    String reallyDelete(String arg0);

    @Nonnull
    @Properties.DefaultValue("Do you really want to restore version {0}?")
    String reallyRestore(String arg0);

    @Nonnull
    @Properties.DefaultValue("Version {0}")
    String version(int arg0);

    /**
     * Eight arguments fill {0} to {7} in order; the default text puts them after "Comparison:",
     * separated by single spaces.
     */
    @Nonnull
    @Properties.DefaultValue("Comparison: {0} {1} {2} {3} {4} {5} {6} {7}")
    String viewDiffHeadline(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7);

    @Nonnull
    @Properties.DefaultValue("Version: {0} {1} {2} {3}")
    String viewVersionHeadline(String arg0, String arg1, String arg2, String arg3);

    @Nonnull
    @Properties.DefaultValue("The wiki is being edited by {0}.")
    String wikiIsLocked(String arg0);
}
