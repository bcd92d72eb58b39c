package de.braretix.onx.mail.business;

/**
 * Names of the values every mail template may use.
 */
public final class GlobalMailTemplateKeys {

    /** The sending person (DBPerson). */
    public static final String SENDER = "sender";
    /** The entity the mail is about (DBEntity). */
    public static final String ENTITY = "entity";
    /** The entity before a change. */
    public static final String ENTITY_OLD_DATA = "entityOldData";
    /** The entity after a change. */
    public static final String ENTITY_NEW_DATA = "entityNewData";
    /** Link to the entity. */
    public static final String ENTITY_URI = "entityUri";
    /** Link to the start page. */
    public static final String STARTPAGE_URI = "startpageUri";
    /** The message as text. */
    public static final String MESSAGE = "message";
    /** The message as HTML. */
    public static final String MESSAGE_HTML = "messageHtml";
    /** The subject of the mail. */
    public static final String SUBJECT = "subject";
    /** The recipient (DBPerson); set by the mail manager. */
    public static final String RECIPIENT = "recipient";

    private GlobalMailTemplateKeys() {
    }
}
