/*
 * Full entity view sent to clients. It extends the teaser data with the names of the active
 * modules, the entity tabs and the caller's member status. The @JsonProperty names map payload
 * keys onto constructor parameters, so "modules" fills _activeModuleNames and "entityTabs" fills
 * _entityTabNames. Every field shared with a teaser is handed to EntityTeaser, and only the three
 * extra values are stored in this class.
 */
package de.braretix.connect.api.entity.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The entry point of each apps. You can see the entity as the "main action" of the app.
 */
@ParametersAreNonnullByDefault
public class Entity
        extends EntityTeaser {
    /**
     * Fixed serialization id, kept so that serialized instances stay readable while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set from the "modules" key and returned by getModules; as an ImmutableList it cannot be
     * altered by callers.
     */
    private final ImmutableList<String> _activeModuleNames;

    /**
     * Set from the "entityTabs" key and returned by getEntityTabs.
     */
    private final ImmutableList<String> _entityTabNames;

    /**
     * Holds the caller's per-entity state together with the actions allowed in that state.
     */
    private final EntityMemberStatus _memberStatus;

    public Entity(@JsonProperty("id") final EntityId id,
                  @JsonProperty("type") final String type,
                  @JsonProperty("name") final String name,
                  @JsonProperty("modules") final ImmutableList<String> activeModuleNames,
                  @JsonProperty("entityTabs") final ImmutableList<String> entityTabNames,
                  @Nullable @JsonProperty("imageUrl") final String imageUrl,
                  @Nullable @JsonProperty("imageUrlPattern") final String imageUrlPattern,
                  @Nullable @JsonProperty("startAt") final Date startAt,
                  @Nullable @JsonProperty("endAt") final Date endAt,
                  @Nullable @JsonProperty("location") final String location,
                  @JsonProperty("memberStatus") final EntityMemberStatus memberStatus,
                  @JsonProperty("memberWorkflow") final EntityMemberWorkflow memberWorkflow,
                  @JsonProperty("icon") final String icon,
                  @Nullable @JsonProperty("entityUrl") final String entityUrl,
                  @Nonnull @JsonProperty("appId") final AppId appId) {
        // The argument order differs from this constructor's: imageUrl and imageUrlPattern become
        // the teaser's logoUrl and logoUrlPattern, and appId moves ahead of startAt. Swapping two
        // String arguments here would still compile but would mix up values.
        super(id,
                type,
                name,
                imageUrl,
                imageUrlPattern,
                appId,
                startAt,
                endAt,
                location,
                memberWorkflow,
                icon,
                entityUrl);

        // The lists are stored as passed, with no defensive copy, since Guava ImmutableList
        // instances cannot be modified after they are built.
        _activeModuleNames = activeModuleNames;
        _entityTabNames = entityTabNames;
        _memberStatus = memberStatus;
    }

    /**
     * The getter name follows the "modules" JSON key rather than the field name, and it returns
     * the stored list itself.
     */
    @Nonnull
    public ImmutableList<String> getModules() {
        return _activeModuleNames;
    }

    @Nonnull
    public ImmutableList<String> getEntityTabs() {
        return _entityTabNames;
    }

    @Nonnull
    public EntityMemberStatus getMemberStatus() {
        return _memberStatus;
    }
}
