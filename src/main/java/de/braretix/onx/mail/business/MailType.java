package de.braretix.onx.mail.business;

import javax.annotation.Nonnull;

/**
 * The kinds of template mails; each names its FreeMarker template below {@code /mail/} on the class
 * path ("&lt;template&gt;_&lt;entity type&gt;.ftl" is preferred to "&lt;template&gt;.ftl" for an
 * entity type; a locale suffix like "_de" is resolved by FreeMarker).
 */
public enum MailType {
    /** A message to the members of an entity (text). */
    MESSAGE_ENTITY("message_entity"),
    /** A message to the members of an entity (HTML). */
    MESSAGE_ENTITY_HTML("message_entity_html"),
    /** The data of an entity changed. */
    ENTITY_DATA_CHANGED("entity_data_changed"),
    /** Greeting of an imported user; the text is rendered by the caller. */
    IMPORTED_USER_GREETING("imported_user_greeting");

    private final String _templateName;

    MailType(final String templateName) {
        _templateName = templateName;
    }

    @Nonnull
    public String getTemplateName() {
        return _templateName;
    }
}
