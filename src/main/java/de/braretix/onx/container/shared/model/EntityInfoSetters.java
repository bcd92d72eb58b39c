/*
 * Lists a setter for each EntityInfo value, so code that fills an info can write to any
 * implementing class, such as EntityInfoBean, through this one interface.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.TimeZone;

import javax.annotation.Nullable;

/**
 * The setters of the {@link EntityInfo} data, so one copy routine can fill infos, badges and
 * details alike.
 */
public interface EntityInfoSetters {

    void setId(EntityId id);

    void setType(EntityType type);

    void setName(@Nullable String name);

    void setLogo(@Nullable String logo);

    void setIcon(@Nullable String icon);

    void setSlideshowImage(@Nullable String slideshowImage);

    void setStartAt(@Nullable DateWithoutTimezone startAt);

    void setEndAt(@Nullable DateWithoutTimezone endAt);

    void setTimeZone(@Nullable TimeZone timeZone);

    void setLocation(@Nullable String location);

    void setMemberWorkflow(EntityMemberWorkflow memberWorkflow);

    void setApp(@Nullable CoreApp app);

    void setTenantId(@Nullable TenantId tenantId);
}
