/*
 * Subscribes to four Guava EventBus entity events and turns each into a producer call with the
 * entity id: created, renamed and published entities get UPDATE, while archived ones get ARCHIVE.
 * The handlers keep no state besides the producer. AllowConcurrentEvents lets the bus call them
 * from several threads at once, so MemberGroupExportUpdateProducer.publish has to cope with
 * concurrent calls, and the calls arrive in whatever order the bus delivers the events.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityNameUpdatedEvent;
import de.braretix.onx.container.business.events.EntityVersionArchivedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateAction;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Publishes the entity changes that concern the exported member groups: a new, renamed or
 * (re)published entity updates its groups, an archived one archives them.
 */
@ParametersAreNonnullByDefault
public class MemberGroupExportEventProcessor implements ServerEventHandler {

    private final MemberGroupExportUpdateProducer _producer;

    public MemberGroupExportEventProcessor(final MemberGroupExportUpdateProducer producer) {
        _producer = producer;
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityCreated(final EntityCreatedEvent event) {
        _producer.publish(event.getEntityId(), MemberGroupUpdateAction.UPDATE);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityNameUpdated(final EntityNameUpdatedEvent event) {
        _producer.publish(event.getEntityId(), MemberGroupUpdateAction.UPDATE);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionPublished(final EntityVersionPublishedEvent event) {
        // Version events carry a version rather than an entity id, so the id is read through
        // getVersion().
        _producer.publish(event.getVersion().getEntityId(), MemberGroupUpdateAction.UPDATE);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionArchived(final EntityVersionArchivedEvent event) {
        // The only handler that sends ARCHIVE; every other event here leads to UPDATE for the same
        // entity.
        _producer.publish(event.getVersion().getEntityId(), MemberGroupUpdateAction.ARCHIVE);
    }
}
