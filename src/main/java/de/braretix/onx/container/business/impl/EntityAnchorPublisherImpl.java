/*
 * Turns entity changes into Kafka records on the topic "just.entity.anchor", one record per
 * affected entity component, each keyed "<entity id> <component name>" with the fixed value "N/A".
 * Event-bus subscriber methods map each incoming event to an entity id and one or more components,
 * and all of them send through produce. The same class is also a server version-update processor
 * whose process step republishes every component of every entity the DAO lists. When no producer
 * bean is injected, no record is sent, and the update process reports its preconditions as unmet.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.EntityAnchorPublisher;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityDescriptionUpdatedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.events.RawEditorVersionCreatedEvent;
import de.braretix.onx.multiwiki.business.events.MultiWikiVersionCreatedEvent;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.wikieditor.business.events.NewWikiVersionEvent;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Produces Entity Anchor messages.
 */
@ParametersAreNonnullByDefault
@Service
@Lazy(false)
public class EntityAnchorPublisherImpl implements EntityAnchorPublisher, ServerEventHandler, JucoServerVersionUpdateProcessor {

    /**
     * May be null when no producer bean is supplied. produce and preconditionsMet both check it
     * before use.
     */
    private final @Nullable Producer<String, String> _producer;

    private final EntityDAO _entityDAO;

    @Autowired
    public EntityAnchorPublisherImpl(@Nullable @Qualifier("KAFKA_STRING_PRODUCER") final Producer<String, String> producer, final EntityDAO entityDAO) {
        _producer = producer;
        _entityDAO = entityDAO;
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityDescriptionUpdated(EntityDescriptionUpdatedEvent e) {
        produce(e.getEntity().getId(), EntityAnchorComponent.DESCRIPTION);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityCreated(EntityCreatedEvent e) {
        // A newly created entity announces all of its anchor components at once.
        produce(e.getEntityId(), EntityAnchorComponent.values());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onRawEditorVersionCreated(RawEditorVersionCreatedEvent e) {
        // The parent id is cast to EntityId, so a parent id of another runtime type fails here
        // with a ClassCastException. The editor type picks the single component to announce.
        produce((EntityId) e.getParentId(), EntityAnchorComponent.fromComponentType(e.getEditorType()).get());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onNewWikiVersion(NewWikiVersionEvent e) {
        produce(e.getParentEntityId(), EntityAnchorComponent.WIKI_EDITOR);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onMultiWikiVersionCreated(MultiWikiVersionCreatedEvent e) {
        produce(e.getEntityId(), EntityAnchorComponent.MULTI_WIKI);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionPublished(EntityVersionPublishedEvent e) {
        // A published entity version is signalled on the MULTI_WIKI component, the same component
        // used when a multi-wiki version is created.
        produce(e.getVersion().getEntityId(), EntityAnchorComponent.MULTI_WIKI);
    }

    @VisibleForTesting
    void produce(EntityId entityId, EntityAnchorComponent... components) {
        if (_producer != null) {
            for (EntityAnchorComponent component : components) {
                String key = entityId.getId() + " " + component.name();
                _producer.send(new ProducerRecord<>("just.entity.anchor", key, "N/A"));
            }
        }
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.PUBLISH_ENTITY_ANCHORS;

    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "9.5.0");
    }

    @Override
    public boolean preconditionsMet() {
        // Without a producer, produce would drop every record, so the update is reported as not
        // runnable.
        return _producer != null;
    }

    @Override
    public void publishAllEntities() {
        // Streams every entity id from the DAO and sends all components for each, so the record
        // count is the number of entities times the number of components.
        _entityDAO.forAllEntityIds(entityId -> produce(entityId, EntityAnchorComponent.values()));
    }

    @Override
    public void process() {
        // The update step and direct callers share the same full republish.
        publishAllEntities();
    }
}
