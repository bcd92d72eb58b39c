/*
 * Declares the translatable texts of the chat module; each method is one text whose key carries
 * the "Chat/Constants/" prefix and whose default applies when no translation exists.
 */
package de.braretix.onx.chat.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("Chat/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("ChatConstants")
public interface ChatConstants extends DynamicPropertyMessages {

    @Nonnull
    @Properties.DefaultValue("All chats")
    String allChats();

    @Nonnull
    @Properties.DefaultValue("Chat")
    String chat();

    /**
     * Has the same default as chat() but its own key, so the two can be translated differently.
     */
    @Nonnull
    @Properties.DefaultValue("Chat")
    String filterTypeLabelChat();

    @Nonnull
    @Properties.DefaultValue("Chats")
    String filterTypeLabelChats();
}
