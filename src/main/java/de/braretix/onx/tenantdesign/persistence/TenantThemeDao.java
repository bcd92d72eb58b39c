package de.braretix.onx.tenantdesign.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantdesign.model.TenantThemeAttribute;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

/**
 * The stored theme values of the tenants.
 */
@Service
@ParametersAreNonnullByDefault
public class TenantThemeDao {

    private final TenantThemeMapper _tenantThemeMapper;

    public TenantThemeDao(final TenantThemeMapper tenantThemeMapper) {
        _tenantThemeMapper = tenantThemeMapper;
    }

    /**
     * @return the values of the tenant, empty when it has none
     */
    @Nonnull
    public List<TenantThemeAttribute> getTenantThemeAttributes(final TenantId tenantId) {
        // Each element holds only attribute name and value, not the tenant.
        return _tenantThemeMapper.getTenantThemeAttributes(tenantId);
    }

    /**
     * Inserts the value or overwrites the stored value of this attribute.
     */
    public void upsertTenantThemeAttribute(final TenantId tenantId, final String themeAttribute,
            final String themeValue) {
        // A second call with the same tenant and attribute replaces the value, so one value per
        // tenant and attribute remains.
        _tenantThemeMapper.upsertTenantThemeAttribute(tenantId, themeAttribute, themeValue);
    }
}
