package de.braretix.onx.workstream.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A page of the messages of a workstream.
 */
public abstract class AbstractWorkstream implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null after the infrastructure constructor until the fields are filled, even though
     * getMessages is declared non-null.
     */
    private ImmutableList<WorkstreamMessage> _messages;

    /**
     * False marks the page holding the oldest messages.
     */
    private boolean _hasMore;

    /**
     * Infrastructure constructor.
     */
    protected AbstractWorkstream() {
    }

    protected AbstractWorkstream(@Nonnull final ImmutableList<WorkstreamMessage> messages, final boolean hasMore) {
        _messages = messages;
        _hasMore = hasMore;
    }

    @Nonnull
    public ImmutableList<WorkstreamMessage> getMessages() {
        return _messages;
    }

    /**
     * @return whether there are more (older) messages than those of this page
     */
    public boolean hasMore() {
        return _hasMore;
    }
}
