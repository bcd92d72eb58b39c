/*
 * Holds the fields that are common to a converted workstream message: its id, origin, dates,
 * author, allowed actions and visibility. Every field is final and set once by a package-private
 * constructor, so only code in this package can create one. Because of the class-level default,
 * parameters are non-null unless marked otherwise. Only the origin name and the published date may
 * be null, so callers must check those two getters.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.connect.api.common.model.Action;
import de.braretix.connect.api.person.model.Person;
import de.braretix.connect.api.workstream.model.WorkstreamMessageVisibility;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class WorkstreamMessageCommonData {
    private final WorkstreamMessageId _id;
    private final ItemId _originId;
    /**
     * This may be null; getOriginName reports it as such.
     */
    @Nullable
    private final String _originName;
    /**
     * The published date can be absent, unlike the modify date, which the class expects to be set.
     */
    @Nullable
    private final DateTime _publishedDate;
    private final DateTime _modifyDate;
    private final Person _author;
    /**
     * The set is stored exactly as passed, with no defensive copy.
     */
    private final Set<Action> _may;
    private final WorkstreamMessageVisibility _visibility;

    /**
     * This is package-private, so instances come only from code in the converter package.
     * Arguments are not checked for null here.
     */
    WorkstreamMessageCommonData(
        final WorkstreamMessageId id, final ItemId originId, @Nullable final String originName,
        @Nullable final DateTime publishedDate, final DateTime modifyDate, final Person author, final Set<Action> may,
        final WorkstreamMessageVisibility visibility) {
        _id = id;
        _originId = originId;
        _originName = originName;
        _publishedDate = publishedDate;
        _modifyDate = modifyDate;
        _author = author;
        _may = may;
        _visibility = visibility;
    }

    public WorkstreamMessageId getId() {
        return _id;
    }

    public ItemId getOriginId() {
        return _originId;
    }

    @CheckForNull
    public String getOriginName() {
        return _originName;
    }

    @CheckForNull
    public DateTime getPublishedDate() {
        return _publishedDate;
    }

    @Nonnull
    public DateTime getModifyDate() {
        return _modifyDate;
    }

    @Nonnull
    public Person getAuthor() {
        return _author;
    }

    /**
     * This returns the same set the constructor received, so changes made through it or through
     * the caller's original set are visible in both.
     */
    @Nonnull
    public Set<Action> getMay() {
        return _may;
    }

    @Nonnull
    public WorkstreamMessageVisibility getVisibility() {
        return _visibility;
    }
}
