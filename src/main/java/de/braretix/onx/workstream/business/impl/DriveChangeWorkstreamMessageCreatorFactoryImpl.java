/*
 * Spring service that builds a new DriveChangeWorkstreamMessageCreator on each call. It passes the
 * caller's trigger data, optional owner, date and purpose, and Kafka context to the creator,
 * together with four services injected here. The creator is returned as a DefaultItemIdVisitor, so
 * callers apply it to item ids. The factory keeps no per-call state, and every creator shares the
 * same injected services.
 */
package de.braretix.onx.workstream.business.impl;

import com.fasterxml.jackson.databind.node.ArrayNode;

import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.workstream.business.DriveChangeWorkstreamMessageCreatorFactory;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamService;

import java.util.Optional;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link DriveChangeWorkstreamMessageCreatorFactory}: makes
 * {@link DriveChangeWorkstreamMessageCreator}s with the services they need.
 */
@Service
public class DriveChangeWorkstreamMessageCreatorFactoryImpl implements DriveChangeWorkstreamMessageCreatorFactory {

    @Autowired
    @Lazy
    private WorkstreamService _workstreamService;

    @Autowired
    private WorkstreamDataService _workstreamDataService;

    @Autowired
    private EntityConfigService _entityConfigService;

    @Autowired
    @Lazy
    private EntityService _entityService;

    @Override
    public DefaultItemIdVisitor<Object> makeMessageCreator(final ArrayNode triggers, final Optional<PersonId> ownerId,
            final Optional<DateTime> changeDate, final Optional<DriveChangePurpose> purpose,
            final KafkaConsumerContext kafkaConsumerContext) {
        // Each call creates a fresh creator; the Optionals, including empty ones, are passed
        // through unchanged.
        return new DriveChangeWorkstreamMessageCreator(triggers, ownerId, changeDate, purpose, _workstreamService,
                _workstreamDataService, _entityConfigService, _entityService, kafkaConsumerContext);
    }
}
