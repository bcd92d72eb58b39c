/*
 * Spring configuration that scans the packages of the listed marker classes for MyBatis mapper
 * interfaces and wires them to the session factory bean registered under
 * SqlSessionFactoryBean.SQL_SESSION_FACTORY. It also supplies a DAOSupport bound to the database
 * driver named by the JDBC URL.
 */
package de.braretix.onx.mybatis;

import com.ellebex.toro.mybatis.toolbox.DAOSupport;
import com.ellebex.toro.mybatis.toolbox.SupportedJdbcDriver;
import com.ellebex.toro.mybatis.toolbox.result.DAOSupportImpl;

import de.braretix.onx.ada.integration.persistence.AdaAppConfigPersistenceScanMarker;
import de.braretix.onx.scim.persistence.ScimFieldMappingMapper;
import de.braretix.onx.security.trusteddevice.integration.persistence.mapper.TrustedDevicePersistenceScanMarker;
import de.braretix.onx.tenantdesign.persistence.TenantThemePersistenceScanMarker;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationPersistenceScanMarker;
import de.braretix.onx.tracking.persistence.TrackingSettingsPersistenceScanMarker;
import de.braretix.onx.usergroup.integration.persistence.UserGroupPersistenceScanMarker;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * contains mybatis config glue code needed for mybatis persistence.
 */
@Configuration
@MapperScan(
    basePackageClasses = {
        AdaAppConfigPersistenceScanMarker.class, TrustedDevicePersistenceScanMarker.class, TenantThemePersistenceScanMarker.class,
        TenantInvitationPersistenceScanMarker.class, UserGroupPersistenceScanMarker.class, TrackingSettingsPersistenceScanMarker.class,
        ScimFieldMappingMapper.class
    },
    sqlSessionFactoryRef = SqlSessionFactoryBean.SQL_SESSION_FACTORY
)
@ParametersAreNonnullByDefault
public class MybatisPersistenceConfiguration {
    @Bean
    @Nonnull
    public DAOSupport daoSupport(@Value("${JDBC.ConnectionURL}") final String connectionUrl) {
        // The driver is worked out once from the JDBC.ConnectionURL property, the same property
        // SqlSessionFactoryBean reads, so both derive it from one value.
        final SupportedJdbcDriver supportedJdbcDriver = SupportedJdbcDriver.driverFromUrl(connectionUrl);
        // The supplier lambda captures that value, so every call on it returns the same driver.
        return new DAOSupportImpl(() -> supportedJdbcDriver);
    }
}
