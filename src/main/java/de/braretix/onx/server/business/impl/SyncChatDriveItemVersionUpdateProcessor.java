/*
 * A Spring service that runs the SYNC_CHAT_DRIVE_ITEMS version update step. preconditionsMet lets
 * the step run only while the chat service's internal connector reports itself available, and
 * process hands the whole drive chat item sync to that same connector.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SyncChatDriveItemVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final ChatServiceInternalApiConnector _chatServiceInternalApiConnector;

    @Autowired
    public SyncChatDriveItemVersionUpdateProcessor(ChatServiceInternalApiConnector chatServiceInternalApiConnector) {
        _chatServiceInternalApiConnector = chatServiceInternalApiConnector;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.SYNC_CHAT_DRIVE_ITEMS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // Passes this instance and the version string "24.12" to the update behaviour factory.
        // Unlike the people and profile processors, this class does not override
        // getProcessorVersion.
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.12");
    }

    @Override
    public boolean preconditionsMet() {
        // This is only an availability check. It does not compare versions, which the people and
        // profile processors do.
        return _chatServiceInternalApiConnector.isAvailable();
    }

    @Override
    public void process() {
        _chatServiceInternalApiConnector.syncDriveChatItems();
    }
}
