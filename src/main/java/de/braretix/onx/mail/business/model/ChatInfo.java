package de.braretix.onx.mail.business.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A chat with unread messages, as the chat service reports it for the chat mail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatInfo {

    private final String _chatId;
    private final String _title;
    private final int _unreadMessageCount;
    private final String _lastMessageAuthor;
    private final String _lastMessageText;

    /**
     * Unknown JSON properties are ignored, so fields added by the chat service do not break
     * parsing. Every string may be null, and a missing unreadMessageCount becomes 0, Jackson's
     * default for a primitive.
     */
    @JsonCreator
    public ChatInfo(@JsonProperty("chatId") @Nullable final String chatId,
            @JsonProperty("title") @Nullable final String title,
            @JsonProperty("unreadMessageCount") final int unreadMessageCount,
            @JsonProperty("lastMessageAuthor") @Nullable final String lastMessageAuthor,
            @JsonProperty("lastMessageText") @Nullable final String lastMessageText) {
        _chatId = chatId;
        _title = title;
        _unreadMessageCount = unreadMessageCount;
        _lastMessageAuthor = lastMessageAuthor;
        _lastMessageText = lastMessageText;
    }

    @CheckForNull
    public String getChatId() {
        return _chatId;
    }

    @CheckForNull
    public String getTitle() {
        return _title;
    }

    public int getUnreadMessageCount() {
        return _unreadMessageCount;
    }

    @CheckForNull
    public String getLastMessageAuthor() {
        return _lastMessageAuthor;
    }

    @CheckForNull
    public String getLastMessageText() {
        return _lastMessageText;
    }

    @Override
    public String toString() {
        // Leaves out the author and message text, so logging a ChatInfo writes no message content.
        return MoreObjects.toStringHelper(this).add("chatId", _chatId).add("title", _title)
                .add("unreadMessageCount", _unreadMessageCount).toString();
    }
}
