package de.braretix.onx.workstream.business;

import com.fasterxml.jackson.databind.node.ArrayNode;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.kafka.KafkaConsumerContext;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Makes the visitors that turn the triggers of a change in the drive into workstream messages for
 * the item the change was made in.
 */
public interface DriveChangeWorkstreamMessageCreatorFactory {

    /**
     * @param triggers
     *          the triggers of the change, e.g. new files
     * @param ownerId
     *          who made the change, if known
     * @param changeDate
     *          when the change was made, if known
     * @param purpose
     *          why the change was made, if known
     */
    @Nonnull
    DefaultItemIdVisitor<Object> makeMessageCreator(@Nonnull ArrayNode triggers, @Nonnull Optional<PersonId> ownerId,
            @Nonnull Optional<DateTime> changeDate, @Nonnull Optional<DriveChangePurpose> purpose,
            @Nonnull KafkaConsumerContext kafkaConsumerContext);
}
