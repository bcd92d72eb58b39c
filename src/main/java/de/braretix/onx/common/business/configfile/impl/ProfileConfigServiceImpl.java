/*
 * Answers per-person profile options by reading the current configuration file on every call. The
 * two e-mail notification options come from the block whose path is built from the person's roles.
 * The default person roles and the image presentation type come from the global settings. Nothing
 * is cached, so a reload of the file takes effect on the next call.
 */
package de.braretix.onx.common.business.configfile.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ProfileConfigService;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the profile settings from the configuration block of the profile place (selected by the
 * person's roles) and from the GLOBAL_SETTINGS block.
 */
@Service("profileConfigService")
public class ProfileConfigServiceImpl implements ProfileConfigService {

    private final ConfigFileService _configFileService;

    @Autowired
    public ProfileConfigServiceImpl(@Nonnull final ConfigFileService configFileService) {
        _configFileService = configFileService;
    }

    @Override
    public boolean emailNotificationConcernMeDefault(@Nonnull final Set<PersonRole> roles) {
        // The result depends on the roles passed in, so different persons may get different
        // defaults.
        return forProfile(roles, OptionName.EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT).booleanValue();
    }

    @Override
    public boolean emailNotificationConcernMeVisible(@Nonnull final Set<PersonRole> roles) {
        return forProfile(roles, OptionName.EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE).booleanValue();
    }

    @Nonnull
    @Override
    public ImmutableSet<PersonRole> getDefaultPersonRoles() {
        return _configFileService.getConfigFile().getConfigurationFor(Path.GLOBAL_SETTINGS, OptionName.DEFAULT_PERSON_ROLES);
    }

    @Nonnull
    @Override
    public WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType() {
        return _configFileService.getConfigFile().getConfigurationFor(Path.GLOBAL_SETTINGS,
                OptionName.WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE);
    }

    /**
     * Builds a profile path from the given roles and looks the option up for it in the file
     * current at call time; both role-dependent options use it.
     */
    @Nonnull
    private <T> T forProfile(@Nonnull final Set<PersonRole> roles, @Nonnull final OptionName<T> optionName) {
        return _configFileService.getConfigFile().getConfigurationFor(Path.builder().addProfile(roles).build(), optionName);
    }
}
