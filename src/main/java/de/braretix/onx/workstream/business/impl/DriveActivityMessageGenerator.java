/*
 * Consumes drive change events from a Kafka topic as JSON strings and turns each one into
 * workstream messages. The base consumer hands over batches of records, with a chunk size of ten
 * passed to the consumer configuration, plus a context; each record is handled on its own. Records
 * with no value, unparsable JSON, a missing or bad item id, or a non-array triggers field are
 * skipped without stopping the batch, and all but the first case are logged as warnings. For a
 * valid record the item id accepts a creator built by the factory from the triggers, owner, change
 * date, purpose and consumer context, so the id's type decides which creator callback runs.
 */
package de.braretix.onx.workstream.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.workstream.business.DriveChangeWorkstreamMessageCreatorFactory;

import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class DriveActivityMessageGenerator extends AbstractKafkaConsumer<String, String>
{
	private static final String TOPIC = "just.drive.changes";
	private static final Logger LOGGER = LoggerFactory.getLogger(DriveActivityMessageGenerator.class);
	private static final int MAX_CHUNK_SIZE = 10;
	private final DriveChangeWorkstreamMessageCreatorFactory _messageCreatorFactory;

	@Autowired
	public DriveActivityMessageGenerator(
			final TransactionHelper transactionHelper,
			final KafkaConfigurationProvider kafkaConfigurationProvider,
			final DriveChangeWorkstreamMessageCreatorFactory messageCreatorFactory)
	{
		// The transaction helper and topic are handed to the base consumer together with the
		// configured string consumer.
		super(kafkaConfigurationProvider.stringConsumer("just.toro.DriveActivityGenerator", MAX_CHUNK_SIZE), transactionHelper, TOPIC);
		_messageCreatorFactory = messageCreatorFactory;
	}

	@Override
	protected Logger getLog()
	{
		return LOGGER;
	}

	@Override
	protected void process(final ConsumerRecords<String, String> records, KafkaConsumerContext kafkaConsumerContext)
	{
		for (ConsumerRecord<String, String> record : records)
		{
			// Records are processed in batch order; a skipped record does not affect the rest of
			// the batch.
			process(record.key(), record.value(), kafkaConsumerContext);
		}
	}

	private void process(String key, String simplifiedJsonData, KafkaConsumerContext kafkaConsumerContext)
	{
		// Logs the full raw payload at debug level before any validation.
		LOGGER.debug(key + ": " + simplifiedJsonData);

		if (simplifiedJsonData == null)
		{
			// records without a value are ignored
			return;
		}
		// A null result means the payload could not be parsed and the record is dropped below.
		final JsonNode json = parseJson(simplifiedJsonData);
		if (json == null)
		{
			LOGGER.warn("unable to parse json: {}", simplifiedJsonData);
			return;
		}

		// An absent ownerId gives an empty Optional; PersonId.parse runs only when a value is
		// present.
		final Optional<PersonId> ownerId = parseString(json, "ownerId").toJavaUtil().map(PersonId::parse);

		// -------------------------------- PARSE JSON --------------------------------
		final ItemId itemId;
		// parseSafe can both throw and return null; both outcomes are handled the same way, by
		// logging and skipping the record.
		try
		{
			itemId = ItemId.parseSafe(parseString(json, "itemId").orNull());
		}
		catch (IdParseException e)
		{
			LOGGER.warn("Missing itemId: {}", json);
			return;
		}
		if (itemId == null)
		{
			LOGGER.warn("Missing itemId: {}", json);
			return;
		}
		// An absent changeDate is passed on to the factory as an empty Optional.
		final com.google.common.base.Optional<DateTime> changeDate = parseDate(json, "changeDate");

		// path() returns a missing node rather than null, so an absent triggers field fails the
		// isArray check and the record is skipped.
		final JsonNode triggerNode = json.path("triggers");
		if (!triggerNode.isArray())
		{
			LOGGER.warn("Got change with invalid/missing triggers: {}", json);
			return;
		}

		final com.google.common.base.Optional<DriveChangePurpose> purpose = parseChangePurpose(json, "purpose");

		// -------------------------------- JSON PARSED -------------------------------

		itemId.accept(_messageCreatorFactory.makeMessageCreator(
				(ArrayNode)triggerNode,
				ownerId,
				changeDate.toJavaUtil(),
				purpose.toJavaUtil(),
				kafkaConsumerContext));

	}
}
