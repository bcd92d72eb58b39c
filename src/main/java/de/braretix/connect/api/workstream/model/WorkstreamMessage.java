/*
 * Abstract base for workstream entries that holds the attributes every entry shares: ids, origin,
 * dates, author, a set of actions and a visibility. The constructor takes them all from a
 * WorkstreamMessageCommonData in one pass, and the final fields never change afterwards.
 * Subclasses call this constructor with their common data, add their own payload and name their
 * kind through getMessageType.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.common.model.Action;
import de.braretix.connect.api.person.model.Person;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * A workstream item.
 * 
 * @see WorkstreamMicroblogMessage
 */
@ParametersAreNonnullByDefault
public abstract class WorkstreamMessage
{
    private final WorkstreamMessageId _id;

    private final ItemId _originId;

    private final String _originName;

    private final DateTime _publishedDate;

    private final DateTime _modifyDate;

    private final Person _author;

    private final Set<Action> _may;

    private final WorkstreamMessageVisibility _visibility;

    /**
     * Each field is assigned the exact reference that the matching getter of data returns. Nothing
     * is copied or checked here, so null handling rests with whoever builds the common data.
     */
    public WorkstreamMessage(final WorkstreamMessageCommonData data)
    {
        _id = data.getId();
        _originId = data.getOriginId();
        _originName = data.getOriginName();
        _publishedDate = data.getPublishedDate();
        _modifyDate = data.getModifyDate();
        _author = data.getAuthor();
        _may = data.getMay();
        _visibility = data.getVisibility();
    }

    public WorkstreamMessageId getId()
    {

        return _id;

    }

    public ItemId getOriginId()
    {
        return _originId;
    }

    public String getOriginName()
    {
        return _originName;
    }

    public DateTime getPublishedDate()
    {
        return _publishedDate;
    }

    public DateTime getModifyDate()
    {
        return _modifyDate;
    }

    public Person getAuthor()
    {
        return _author;
    }

    public Set<Action> getMay()
    {
        return _may;
    }

    public WorkstreamMessageVisibility getVisibility()

    {
        return _visibility;
    }

    /**
     * Each subclass returns a fixed constant, for example MICROBLOG_POSTING in
     * WorkstreamMicroblogMessage and SURVEY_PUBLISHED in WorkstreamSurveyPublished, so callers can
     * branch on the kind without instanceof.
     */
    @Nonnull
    public abstract WorkstreamMessageType getMessageType();

}
