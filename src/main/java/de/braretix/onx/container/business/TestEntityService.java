package de.braretix.onx.container.business;

import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.container.business.events.DriveDocumentUpdatedEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.person.business.events.ProfileChangedEvent;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The {@link EntityService} together with the handlers and writers that tests call directly
 * instead of going through the event bus.
 */
public interface TestEntityService extends EntityService {

    /**
     * Replaces the stored privacy selections of the entity with the given ones.
     */
    void savePrivacySelectedAuthorities(@Nonnull EntityId id, @Nonnull List<DBPrivacySelection> authorities,
            @Nonnull ServerEventCollector eventCollector);

    /**
     * Updates the modify date of the entity that contains the updated drive document.
     */
    void onDocumentUpdated(@Nonnull DriveDocumentUpdatedEvent e);

    /**
     * Refreshes what depends on a changed profile (profile entities).
     */
    void onProfileChanged(@Nonnull ProfileChangedEvent e);
}
