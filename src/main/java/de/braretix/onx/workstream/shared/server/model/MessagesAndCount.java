package de.braretix.onx.workstream.shared.server.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import javax.annotation.Nonnull;

/**
 * Messages read from a workstream, with the number of rows the database returned for them (messages
 * that could not be created are not in the list but are counted).
 */
public class MessagesAndCount {

    private final ImmutableList<WorkstreamMessage> _messages;

    /**
     * This can be larger than getMessages().size(), because rows whose message could not be
     * created are counted too. The two numbers are not interchangeable.
     */
    private final int _dbCount;

    /**
     * The list is kept as given, not copied.
     */
    public MessagesAndCount(@Nonnull final ImmutableList<WorkstreamMessage> messages, final int dbCount) {
        _messages = messages;
        _dbCount = dbCount;
    }

    @Nonnull
    public ImmutableList<WorkstreamMessage> getMessages() {
        return _messages;
    }

    public int getDbCount() {
        return _dbCount;
    }
}
