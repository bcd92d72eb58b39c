/*
 * Version-update step that republishes the privacy settings of every entity by calling
 * EntityPrivacySettingsPublisher.republishAllEntities. The update framework identifies it by the
 * PUBLISH_PRIVACY_SETTINGS process type and reports a processor version of 3. When it runs is
 * decided by UpdateBehaviour.onceOnPrimaryForVersion, given this processor and a version string.
 */
package de.braretix.onx.container.business.impl;

import de.braretix.onx.container.business.EntityPrivacySettingsPublisher;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Initially publishes the privacy settings of all entities.
 */
@Service
@ParametersAreNonnullByDefault
public class PrivacySettingsInitialPublisherImpl implements JucoServerVersionUpdateProcessor {

    private final EntityPrivacySettingsPublisher _entityPrivacySettingsPublisher;

    @Autowired
    public PrivacySettingsInitialPublisherImpl(final EntityPrivacySettingsPublisher entityPrivacySettingsPublisher) {
        _entityPrivacySettingsPublisher = entityPrivacySettingsPublisher;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.PUBLISH_PRIVACY_SETTINGS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "10.0.0-104");
    }

    @Override
    public int getProcessorVersion() {
        return 3;
    }


    @Override
    public void process() {
        // All work and state live in the publisher; this step only triggers it.
        _entityPrivacySettingsPublisher.republishAllEntities();
    }

}
