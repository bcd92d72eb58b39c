/*
 * Compact entity view that adds a time span, location, member workflow, icon and link URL to
 * BasicTeaser. Entity builds on it for the full view. The id, type, name, logo URLs and app id are
 * passed up to BasicTeaser. The two dates pass through Dates.clone both when stored and when
 * returned, while the other fields are kept and returned as given.
 */
package de.braretix.connect.api.entity.model;

import de.braretix.connect.api.common.model.BasicTeaser;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The EntityTeaser representing the available data about an entity temporary used as teaser
 */
@ParametersAreNonnullByDefault
public class EntityTeaser
        extends BasicTeaser<EntityId> {

    /**
     * Fixed serialization id; subclasses such as Entity declare their own.
     */
    private static final long serialVersionUID = 1L;

    private final Date _startAt;
    private final Date _endAt;
    private final String _location;

    /**
     * Returned by getMemberWorkflow.
     */
    private final EntityMemberWorkflow _workflow;
    private final String _icon;
    private final String _entityUrl;

    public EntityTeaser(final EntityId id,
                        final String type,
                        final String name,
                        @Nullable final String logoUrl,
                        @Nullable final String logoUrlPattern,
                        final AppId appId,
                        @Nullable final Date startAt,
                        @Nullable final Date endAt,
                        @Nullable final String location,
                        final EntityMemberWorkflow workflow,
                        final String icon,
                        @Nullable final String entityUrl) {
        // Entity passes its imageUrl and imageUrlPattern as these logo parameters.
        super(id, type, name, logoUrl, logoUrlPattern, appId);
        // Dates.clone is applied on the way in here and again in getStartAt and getEndAt on the
        // way out; keep these calls paired if more date fields are added.
        _startAt = Dates.clone(startAt);
        _endAt = Dates.clone(endAt);
        _location = location;
        _workflow = workflow;
        _icon = icon;
        _entityUrl = entityUrl;
    }

    @CheckForNull
    public Date getStartAt() {
        return Dates.clone(_startAt);
    }

    @CheckForNull
    public Date getEndAt() {
        return Dates.clone(_endAt);
    }

    @CheckForNull
    public String getLocation() {
        return _location;
    }

    @Nonnull
    public EntityMemberWorkflow getMemberWorkflow() {
        return _workflow;
    }

    @Nonnull
    public String getIcon() {
        return _icon;
    }

    @CheckForNull
    public String getEntityUrl() {
        return _entityUrl;
    }

}
