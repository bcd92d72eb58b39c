/*
 * Holds the parts of a mailto link as a mutable bean; the recipient list is kept as an immutable
 * copy that is never null.
 */
package de.braretix.onx.container.shared.model.db;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The data of a mailto link: recipients, subject and body.
 */
public class EmailModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so getParticipants never returns null, even before any setter runs.
     */
    private ImmutableList<String> _participants = ImmutableList.of();
    private String _subject;
    private String _body;

    public EmailModel() {
        // filled by the setters
    }

    /**
     * @return the mail addresses of the recipients
     */
    public ImmutableList<String> getParticipants() {
        return _participants;
    }

    public void setParticiants(@Nullable final List<String> participants) {
        // Null becomes an empty list. Otherwise the list is copied, so later changes to the
        // caller's list do not show here; Guava's copyOf throws on null elements.
        _participants = participants != null ? ImmutableList.copyOf(participants) : ImmutableList.<String>of();
    }

    public String getSubject() {
        return _subject;
    }

    public void setSubject(final String subject) {
        _subject = subject;
    }

    public String getBody() {
        return _body;
    }

    public void setBody(final String body) {
        _body = body;
    }
}
