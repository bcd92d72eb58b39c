/*
 * Read-only summary of an entity for preview displays. It holds the identity, type, app, icon,
 * URL, option settings, linked entity teasers and dynamic attributes, plus an optional time span
 * and location. An admin, visibility data, tags, version info and an assignee are optional as
 * well. The shorter constructor delegates to the full one, so every instance is initialized in one
 * place, and each getter returns its stored reference unchanged.
 */
package de.braretix.connect.api.entity.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.module.model.DynamicEntityAttribute;
import de.braretix.connect.api.person.model.PersonTeaser;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class EntityPreview {

    private final EntityId _id;
    private final String _name;
    private final String _type;
    private final String _app;
    private final String _icon;
    private final String _entityUrl;
    /**
     * Joda DateTime is immutable, so the times are stored and returned without copies, unlike the
     * java.util.Date values in EntityTeaser.
     */
    private final DateTime _startTime;
    private final DateTime _endTime;
    private final String _location;
    private final PersonTeaser _admin;
    /**
     * One entry per adjustable setting, each with its current and possible states.
     */
    private final ImmutableList<EntityOption> _options;
    /**
     * Teasers of other entities shown together with this one.
     */
    private final ImmutableList<EntityTeaser> _linkedEntities;
    private final ImmutableList<DynamicEntityAttribute> _attributes;

    /**
     * Role names taken as given; the set cannot be changed once built.
     */
    private final ImmutableSet<String> _visibleByRoles;
    /**
     * One of NONE, OPEN or CLOSED when set.
     */
    private final VisibilityRestriction _visibilityRestriction;

    /**
     * Tags come as one String rather than a collection, so splitting them is left to the code that
     * reads them.
     */
    private final String _tags;
    /**
     * Version details such as publication and archive flags, or null when none are given.
     */
    private final EntityVersionInfo _entityVersionInfo;
    private final PersonTeaser _assignee;

    /**
     * These constants carry no behavior here; their meaning lies with the code that reads
     * _visibilityRestriction.
     */
    public enum VisibilityRestriction {
        NONE, OPEN, CLOSED
    }

    /**
     * Short form for previews that have no admin, visibility data, tags, version info or assignee.
     */
    public EntityPreview(final EntityId id, final String name, final String type, final String app,
                         final String icon, final ImmutableList<EntityOption> options,
                         final String entityUrl, final ImmutableList<EntityTeaser> linkedEntities,
                         @Nullable final DateTime startTime, @Nullable final DateTime endTime,
                         @Nullable final String location, final ImmutableList<DynamicEntityAttribute> attributes) {
        // The six trailing nulls fill admin, visibleByRoles, visibilityRestriction, tags,
        // entityVersionInfo and assignee, in that order; a parameter added to the full constructor
        // needs a matching value here.
        this(id, name, type, app, icon, options, entityUrl, linkedEntities, startTime, endTime, location,
                attributes, null, null, null, null, null, null);
    }



    /**
     * Stores every argument exactly as given, with no copies and no validation.
     */
    public EntityPreview(final EntityId id, final String name, final String type, final String app,
                         final String icon, final ImmutableList<EntityOption> options,
                         final String entityUrl, final ImmutableList<EntityTeaser> linkedEntities,
                         @Nullable final DateTime startTime, @Nullable final DateTime endTime,
                         @Nullable final String location, final ImmutableList<DynamicEntityAttribute> attributes,
                         @Nullable final PersonTeaser admin, @Nullable final ImmutableSet<String> visibleByRoles,
                         @Nullable final VisibilityRestriction visibilityRestriction, @Nullable final String tags,
                         @Nullable final EntityVersionInfo entityVersionInfo, @Nullable final PersonTeaser assignee) {
        _id = id;
        _name = name;
        _type = type;
        _app = app;
        _icon = icon;
        _entityUrl = entityUrl;
        _options = options;
        _admin = admin;
        _linkedEntities = linkedEntities;
        _startTime = startTime;
        _endTime = endTime;
        _location = location;
        _attributes = attributes;
        _visibleByRoles = visibleByRoles;
        _visibilityRestriction = visibilityRestriction;

        _tags = tags;

        _entityVersionInfo = entityVersionInfo;
        _assignee = assignee;
    }

    @Nonnull
    public EntityId getId() {
        return _id;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getType() {
        return _type;
    }

    @Nonnull
    public String getApp() {
        return _app;
    }

    @Nonnull
    public String getIcon() {
        return _icon;
    }

    @Nonnull
    public String getEntityUrl() {
        return _entityUrl;
    }

    @Nonnull
    public ImmutableList<EntityOption> getOptions() {
        return _options;
    }

    @CheckForNull
    public PersonTeaser getAdmin() {
        return _admin;
    }

    @Nonnull
    public ImmutableList<EntityTeaser> getLinkedEntities() {
        return _linkedEntities;
    }

    @CheckForNull
    public DateTime getEndTime() {
        return _endTime;
    }

    @CheckForNull
    public DateTime getStartTime() {
        return _startTime;
    }

    @CheckForNull
    public String getLocation() {
        return _location;
    }

    @Nonnull
    public ImmutableList<DynamicEntityAttribute> getAttributes() {
        return _attributes;
    }

    @Nonnull
    public ImmutableSet<String> getVisibleByRoles() {
        return _visibleByRoles;
    }

    @Nonnull
    public VisibilityRestriction getVisibilityRestriction() {
        return _visibilityRestriction;
    }

    @CheckForNull
    public String getTags() {
        return _tags;
    }

    @CheckForNull
    public EntityVersionInfo getEntityVersionInfo() {
        return _entityVersionInfo;
    }

    @CheckForNull
    public PersonTeaser getAssignee() {
        return _assignee;
    }
}
