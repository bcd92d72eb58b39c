/*
 * Search-result teaser for a chat. It adds a chat type to the common teaser data. The owning app
 * is fixed to the conversations core app rather than taken from the caller.
 */
package de.braretix.connect.api.search.model;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.chat.shared.model.ChatType;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChatSearchTeaser extends SearchTeaser {

    private static final long serialVersionUID = 1L;

    private final ChatType _chatType;

    public ChatSearchTeaser(
        final ItemId id,
        final String type,
        final String name,
        final @Nullable String imageUrl,
        final @Nullable String imageUrlPattern,
        final @Nullable Date modifyDate,
        final ChatType chatType) {
        // The app id always comes from CoreApp.CONVERSATIONS, so every instance reports the same
        // app whatever type string is passed.
        super(id, type, name, imageUrl, imageUrlPattern, modifyDate,
            CoreApp.CONVERSATIONS.getAppId());
        // No null check is made; getChatType's Nonnull promise holds only because parameters are
        // non-null by default.
        _chatType = chatType;
    }

    @Nonnull
    public ChatType getChatType() {
        return _chatType;
    }
}
