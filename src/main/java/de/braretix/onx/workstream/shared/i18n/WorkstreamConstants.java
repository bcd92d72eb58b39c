/*
 * Declares the translatable labels of the workstream as no-argument methods, so none of these
 * texts takes a placeholder. Each key falls under the prefix "Workstream/Constants/" in the
 * "WorkstreamConstants" dictionary. The DefaultValue annotation on each method gives the text
 * shown while no translation is stored, and the Nonnull marks promise callers a string in every
 * case.
 */
package de.braretix.onx.workstream.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("Workstream/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("WorkstreamConstants")
public interface WorkstreamConstants extends DynamicPropertyMessages {

    @Nonnull
    @Properties.DefaultValue("Activity message")
    String activityMessage();

    @Nonnull
    @Properties.DefaultValue("Attachments")
    String attachments();

    @Nonnull
    @Properties.DefaultValue("Author")
    String author();

    @Nonnull
    @Properties.DefaultValue("Collapse message")
    String collapseMessage();

    @Nonnull
    @Properties.DefaultValue("Microblog posting")
    String microblogPosting();

    @Nonnull
    @Properties.DefaultValue("Show entire message")
    String showEntireMessage();

    @Nonnull
    @Properties.DefaultValue("Unknown author")
    String unknownAuthor();

    @Nonnull
    @Properties.DefaultValue("Url")
    String url();
}
