package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A message in a workstream. A new message carries its author, origin and dates; a message read
 * from the database also carries its id, the author's teaser, the user's permissions and data about
 * its origin.
 */
public abstract class WorkstreamMessage implements Serializable, Identifiable<WorkstreamMessageId> {

    private static final long serialVersionUID = 1L;

    /**
     * This is null for a message not yet read from the database. Only the stored-form constructor
     * sets it.
     */
    private WorkstreamMessageId _id;

    private WorkstreamMessageType _type;

    private PersonId _authorId;

    private PersonTeaserModel _author;

    private ItemId _originId;

    private String _originName;

    private EntityType _originEntityType;

    private String _originImageUrl;

    private Date _createdAt;

    private Date _modifiedAt;

    private Date _publishedAt;

    private ImmutableSet<Action> _may;

    /**
     * No constructor sets this, so it stays null ("not known") until setPubliclyVisible is called.
     */
    private Boolean _publiclyVisible;

    /**
     * Infrastructure constructor.
     */
    protected WorkstreamMessage() {
    }

    /**
     * Creates a new message, published at the given date.
     */
    protected WorkstreamMessage(@Nonnull final WorkstreamMessageType type, @Nonnull final PersonId authorId,
            @Nonnull final ItemId originId, @Nonnull final Date date) {
        _type = type;
        _authorId = authorId;
        _originId = originId;
        // Each date gets its own copy, because Date is mutable. Otherwise a later change to the
        // caller's date, or to one returned date, would also move the other two.
        _createdAt = new Date(date.getTime());
        _modifiedAt = new Date(date.getTime());
        _publishedAt = new Date(date.getTime());
    }

    /**
     * Creates a message from its stored form.
     *
     * @param author
     *          the teaser of the author
     * @param may
     *          the actions the current user may do on the message
     */
    protected WorkstreamMessage(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        _id = message.getId();
        _type = message.getType();
        _authorId = message.getAuthorId().asPersonId();
        _author = author;
        _originId = message.getOriginItemId();
        _createdAt = message.getCreateDate();
        _modifiedAt = message.getModifyDate();
        // An unpublished message always gets a null publication date, even if the stored form
        // holds one.
        _publishedAt = message.isPublished() ? message.getPublishDate() : null;
        // This may also be null here, not only for new messages.
        _may = may;
    }

    /**
     * The Visitor design pattern.
     */
    public abstract <T> T accept(@Nonnull MessageVisitor<T> visitor);

    @Override
    @CheckForNull
    public WorkstreamMessageId getId() {
        // Null for new messages, so callers must not use the id before the message is stored.
        return _id;
    }

    @Nonnull
    public WorkstreamMessageType getType() {
        return _type;
    }

    @Nonnull
    public PersonId getAuthorId() {
        return _authorId;
    }

    @CheckForNull
    public PersonTeaserModel getAuthor() {
        return _author;
    }

    @CheckForNull
    public String getAuthorName() {
        // Null whenever no teaser was passed, which is always the case for a new message.
        return _author != null ? _author.getFullName() : null;
    }

    @Nonnull
    public ItemId getOriginId() {
        return _originId;
    }

    @CheckForNull
    public String getOriginName() {
        return _originName;
    }

    public void setOriginName(@Nullable final String originName) {
        _originName = originName;
    }

    @CheckForNull
    public EntityType getOriginEntityType() {
        return _originEntityType;
    }

    public void setOriginEntityType(@Nullable final EntityType originEntityType) {
        _originEntityType = originEntityType;
    }

    @CheckForNull
    public String getOriginImageUrl() {
        return _originImageUrl;
    }

    public void setOriginImageUrl(@Nullable final String originImageUrl) {
        _originImageUrl = originImageUrl;
    }

    public Date getCreatedAt() {
        return _createdAt;
    }

    public Date getModifiedAt() {
        return _modifiedAt;
    }

    /**
     * @return the date of publication, null if the message is not published
     */
    @CheckForNull
    public Date getPublishedAt() {
        return _publishedAt;
    }

    /**
     * @return the actions the current user may do on the message, null for new messages
     */
    @CheckForNull
    public ImmutableSet<Action> getMay() {
        return _may;
    }

    /**
     * @return whether the origin is visible for the public roles, null if this is not known
     */
    @CheckForNull
    public Boolean isPubliclyVisible() {
        return _publiclyVisible;
    }

    public void setPubliclyVisible(@Nullable final Boolean publiclyVisible) {
        _publiclyVisible = publiclyVisible;
    }

    /**
     * @return the attachments of the message; only postings have attachments
     */
    @Nonnull
    public ImmutableList<? extends Attachment> getAttachments() {
        // Every subclass without attachments gets this shared empty list. Message types that do
        // carry attachments override this method.
        return ImmutableList.of();
    }

    @Override
    public String toString() {
        // Only ids and the type are printed, so dates, names and permissions never end up in log
        // lines through this.
        return getClass().getName() + "[id=" + _id + ", type=" + _type + ", authorId=" + _authorId + ", originId="
                + _originId + "]";
    }
}
