/*
 * A mutable, serializable EntityInfo. It is created empty and then filled value by value through
 * the EntityInfoSetters methods. Each setter stores its value as given, without checks. Its
 * visibility is fixed to true, so an instance never stands for a placeholder.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.TimeZone;

/**
 * The plain {@link EntityInfo} of an entity the user may see.
 */
public class EntityInfoBean implements EntityInfo, EntityInfoSetters {

    private static final long serialVersionUID = 1L;

    /**
     * Every field stays null until its setter runs. EntityInfo marks getMemberWorkflow as
     * non-null, which holds here only after setMemberWorkflow has been given a value.
     */
    private EntityId _id;
    private EntityType _type;
    private String _name;
    private String _logo;
    private String _icon;
    private String _slideshowImage;
    private DateWithoutTimezone _startAt;
    private DateWithoutTimezone _endAt;
    private TimeZone _timeZone;
    private String _location;
    private EntityMemberWorkflow _memberWorkflow;
    private CoreApp _app;
    private TenantId _tenantId;

    public EntityInfoBean() {
        // for serialization and the setters
    }

    @Override
    public EntityId getId() {
        return _id;
    }

    @Override
    public void setId(final EntityId id) {
        // Stores null or a replacement id as given, without checks.
        _id = id;
    }

    @Override
    public EntityType getType() {
        return _type;
    }

    @Override
    public void setType(final EntityType type) {
        _type = type;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setName(final String name) {
        _name = name;
    }

    @Override
    public boolean isVisible() {
        // Always true, so EntityInfo.IS_VISIBLE accepts every instance of this class.
        return true;
    }

    @Override
    public String getLogo() {
        return _logo;
    }

    @Override
    public void setLogo(final String logo) {
        _logo = logo;
    }

    @Override
    public String getIcon() {
        return _icon;
    }

    @Override
    public void setIcon(final String icon) {
        _icon = icon;
    }

    @Override
    public String getSlideshowImage() {
        return _slideshowImage;
    }

    @Override
    public void setSlideshowImage(final String slideshowImage) {
        _slideshowImage = slideshowImage;
    }

    @Override
    public DateWithoutTimezone getStartAt() {
        return _startAt;
    }

    @Override
    public void setStartAt(final DateWithoutTimezone startAt) {
        _startAt = startAt;
    }

    @Override
    public DateWithoutTimezone getEndAt() {
        return _endAt;
    }

    @Override
    public void setEndAt(final DateWithoutTimezone endAt) {
        _endAt = endAt;
    }

    @Override
    public TimeZone getTimeZone() {
        return _timeZone;
    }

    @Override
    public void setTimeZone(final TimeZone timeZone) {
        _timeZone = timeZone;
    }

    @Override
    public String getLocation() {
        return _location;
    }

    @Override
    public void setLocation(final String location) {
        _location = location;
    }

    @Override
    public EntityMemberWorkflow getMemberWorkflow() {
        return _memberWorkflow;
    }

    @Override
    public void setMemberWorkflow(final EntityMemberWorkflow memberWorkflow) {
        _memberWorkflow = memberWorkflow;
    }

    @Override
    public CoreApp getApp() {
        return _app;
    }

    @Override
    public void setApp(final CoreApp app) {
        _app = app;
    }

    @Override
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Override
    public void setTenantId(final TenantId tenantId) {
        _tenantId = tenantId;
    }

    @Override
    public String toString() {
        // Prints only the class name, id, type and name, as the class name followed by "[id, type,
        // name]"; images, dates and place are left out.
        return getClass().getName() + "[" + _id + ", " + _type + ", " + _name + "]";
    }
}
