/*
 * Holds one workstream message as stored: its id, type, author, origin and subject item ids,
 * create, modify and publish dates, a publish flag and a free-form string attribute map. Plain
 * getters and setters carry the state. Date accessors pass values through Dates.clone on both read
 * and write, and the create and modify getters throw rather than return null. The static GET_*
 * constants and getAttributeFunction expose single fields as Guava Functions, so collections of
 * messages can be mapped to authors, types, ids or attribute values.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBWorkstreamMessage implements Serializable, Identifiable<WorkstreamMessageId> {

    private static final long serialVersionUID = 1L;

    /**
     * Maps a message to its author as a PersonId by converting the stored ProfileId with
     * asPersonId. A message whose author id is null fails with NullPointerException at that call.
     */
    public static final Function<DBWorkstreamMessage, PersonId> GET_AUTHOR_ID = new NullPermeableFunction<DBWorkstreamMessage, PersonId>() {

        @Override
        protected PersonId applySafe(DBWorkstreamMessage input) {
            return input.getAuthorId().asPersonId();
        }
    };

    public static final Function<DBWorkstreamMessage, WorkstreamMessageType> GET_TYPE = new NullPermeableFunction<DBWorkstreamMessage, WorkstreamMessageType>() {

        @Override
        protected WorkstreamMessageType applySafe(DBWorkstreamMessage input) {
            return input.getType();
        }
    };

    public static final Function<DBWorkstreamMessage, WorkstreamMessageId> GET_ID = new NullPermeableFunction<DBWorkstreamMessage, WorkstreamMessageId>() {

        @Override
        protected WorkstreamMessageId applySafe(DBWorkstreamMessage input) {
            return input.getId();
        }
    };

    public static final Function<DBWorkstreamMessage, ItemId> GET_ORIGIN_ITEM_ID = new NullPermeableFunction<DBWorkstreamMessage, ItemId>() {

        @Override
        protected ItemId applySafe(DBWorkstreamMessage input) {
            return input.getOriginItemId();
        }
    };

    /**
     * Starts as an empty HashMap so that getAttribute and setAttribute work on a new message.
     * setAttributes may replace it with a caller's map.
     */
    private Map<String, String> _attributes = new HashMap<String, String>();

    private WorkstreamMessageId _id;

    private WorkstreamMessageType _type;

    private ProfileId _authorId;

    private ItemId _originItemId;

    private ItemId _subjectItemId;

    private Date _createDate;

    private Date _modifyDate;

    private Date _publishDate;

    /**
     * Stored separately from _publishDate, and no method here keeps the flag and the date in step.
     */
    private boolean _published;

    public DBWorkstreamMessage() {
    }
    
    @CheckForNull
    public Date getPublishDate() {
        return Dates.clone(_publishDate);
    }

    public boolean isPublished() {
        return _published;
    }

    public void setPublishDate(@Nullable Date publishDate) {
        _publishDate = Dates.clone(publishDate);
    }
    
    public void setPublished(boolean published) {
        _published = published;
    }

    /**
     * Returns the backing map itself, so changes made through the returned map alter this
     * message's attributes.
     */
    @Nonnull
    public Map<String, String> getAttributes() {
        return _attributes;
    }
    
    @CheckForNull
    public String getAttribute(@Nonnull final String key) {
        return _attributes.get(key);
    }
    
    /**
     * Builds a new Function on every call that captures key and reads that attribute from each
     * message, yielding null for a message without that key.
     */
    @Nonnull
    public static Function<DBWorkstreamMessage, String> getAttributeFunction(@Nonnull final String key) {
        return new NullPermeableFunction<DBWorkstreamMessage, String>() {
            @Override
            protected String applySafe(DBWorkstreamMessage input) {
                return input.getAttribute(key);
            }
        };
    }

    /**
     * Falls back to def when the key is absent or mapped to null. For example, with no "lang"
     * entry, getAttribute("lang", "en") returns "en".
     */
    @CheckForNull
    public String getAttribute(@Nonnull final String key, @Nullable final String def) {
        String s = _attributes.get(key);
        return s == null ? def : s;
    }

    /**
     * A null value deletes the key instead of storing null, so this setter never leaves a key
     * mapped to null.
     */
    public void setAttribute(@Nonnull final String key, @Nullable final String value) {
        if (value == null) {
            _attributes.remove(key);
        } else {
            _attributes.put(key, value);
        }
    }

    /**
     * Keeps the given map as the backing store, so later changes the caller makes to it show up
     * here. A null argument resets the attributes to a fresh empty map.
     */
    public void setAttributes(@Nullable Map<String, String> attributes) {
        if (attributes == null) {
            _attributes = new HashMap<String, String>();
        } else {
            _attributes = attributes;
        }
    }

    @Override
    public WorkstreamMessageId getId() {
        return _id;
    }

    public void setId(@Nullable WorkstreamMessageId id) {
        _id = id;
    }

    @Nonnull
    public WorkstreamMessageType getType() {
        return _type;
    }

    public void setType(@Nonnull WorkstreamMessageType type) {
        _type = type;
    }

    @Nonnull
    public ProfileId getAuthorId() {
        return _authorId;
    }

    public void setAuthorId(@Nonnull ProfileId authorId) {
        _authorId = authorId;
    }

    public void setOriginItemId(@Nonnull ItemId originItemId) {
        _originItemId = originItemId;
    }

    @Nonnull
    public ItemId getOriginItemId() {
        return _originItemId;
    }

    public ItemId getSubjectItemId() {
        return _subjectItemId;
    }

    public void setSubjectItemId(@Nonnull ItemId subjectItemId) {
        _subjectItemId = subjectItemId;
    }

    @Nonnull
    public Date getCreateDate() {
        // Preconditions.checkNotNull throws NullPointerException whenever Dates.clone yields null,
        // so callers never receive a null create date.
        return Preconditions.checkNotNull(Dates.clone(_createDate));
    }

    public void setCreateDate(@Nonnull Date createDate) {
        _createDate = Dates.clone(createDate);
    }

    @Nonnull
    public Date getModifyDate() {
        // Same rule as getCreateDate: a null from Dates.clone becomes a NullPointerException.
        return Preconditions.checkNotNull(Dates.clone(_modifyDate));
    }

    public void setModifyDate(@Nonnull Date modifyDate) {
        _modifyDate = Dates.clone(modifyDate);
    }

    @Override
    public String toString() {
        // Prints the raw fields, including the whole attribute map, rather than going through the
        // getters.
        return MoreObjects.toStringHelper(this).
                add("attributes", _attributes).
                add("id", _id).
                add("type", _type).
                add("authorId", _authorId).
                add("originItemId", _originItemId).
                add("subjectItemId", _subjectItemId).
                add("createDate", _createDate).
                add("modifyDate", _modifyDate).
                add("publishDate", _publishDate).
                add("published", _published).
                toString();
    }

}
