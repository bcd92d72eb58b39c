package de.braretix.onx.drive.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Optional;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Table;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.integration.persistence.DriveDocumentItemDAO;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the index of the drive documents (what {@link DriveDocumentItemDAO} stores) up to date from
 * the documents the drive service publishes, on every change and when asked to re-send all of
 * them ({@link de.braretix.onx.drive.business.DriveInternalApiConnector#publishAllDocuments()}).
 * A record is keyed by the document id and holds the document with the publicities it is in,
 * e.g. {@code {"id": "<uuid>", "parentId": "ENTITY,5", "name": "a.png", "fileSize": 12,
 * "mimeType": "image/png", "changeDate": "2020-01-01T10:00:00.000Z", "publicities": ["CURRENT",
 * "PUBLIC"]}}; the document is removed from every publicity it is not listed in, and from all of
 * them when the record has no value.
 */
@Service
@ParametersAreNonnullByDefault
public class DriveDocumentItemConsumer extends AbstractKafkaConsumer<String, String> {

    /**
     * The drive service publishes the documents on this topic. Each record is keyed by the
     * document id.
     */
    static final String TOPIC = "just.drive.documents";

    private static final Logger LOGGER = LoggerFactory.getLogger(DriveDocumentItemConsumer.class);

    private static final int MAX_CHUNK_SIZE = 100;

    private final DriveDocumentItemDAO _driveDocumentItemDAO;

    @Autowired
    public DriveDocumentItemConsumer(final TransactionHelper transactionHelper,
            final KafkaConfigurationProvider kafkaConfigurationProvider,
            final DriveDocumentItemDAO driveDocumentItemDAO) {
        super(kafkaConfigurationProvider.stringConsumer("just.toro.DriveDocumentItemConsumer", MAX_CHUNK_SIZE),
                transactionHelper, TOPIC);
        _driveDocumentItemDAO = driveDocumentItemDAO;
    }

    @Override
    protected Logger getLog() {
        return LOGGER;
    }

    @Override
    protected void process(final ConsumerRecords<String, String> records, final KafkaConsumerContext context) {
        // a later record of the same document replaces what an earlier one of the batch said
        final Table<DriveDocumentPublicity, DriveDocumentId, DriveDocumentItem> itemsToUpdate = HashBasedTable.create();
        final SetMultimap<DriveDocumentPublicity, DriveDocumentId> itemsToDelete = HashMultimap.create();
        for (final ConsumerRecord<String, String> record : records) {
            // Without a key the document cannot be addressed, so the record is skipped and the
            // rest of the batch is still processed.
            if (record.key() == null) {
                LOGGER.warn("drive document without a key: {}", record.value());
                continue;
            }
            final DriveDocumentId id = new DriveDocumentId(record.key());
            final JsonNode json = record.value() != null ? parseJson(record.value()) : null;
            // A missing value, JSON that gives no node, or a missing name all leave the item null.
            // The document is then removed from every publicity.
            final DriveDocumentItem item = json != null ? toItem(id, json) : null;
            // Publicities are read only for a usable item. A missing "publicities" field gives
            // none, so the document is removed everywhere.
            final Set<DriveDocumentPublicity> publicities = item != null ? parsePublicities(json)
                    : EnumSet.noneOf(DriveDocumentPublicity.class);
            // Every publicity is visited, so a record both adds the document where it is listed
            // and removes it where it is not.
            for (final DriveDocumentPublicity publicity : DriveDocumentPublicity.values()) {
                if (publicities.contains(publicity)) {
                    itemsToUpdate.put(publicity, id, item);
                    itemsToDelete.remove(publicity, id);
                } else {
                    itemsToUpdate.remove(publicity, id);
                    itemsToDelete.put(publicity, id);
                }
            }
        }
        // The whole batch is written in one call, after all records were folded together.
        _driveDocumentItemDAO.storeItems(itemsToUpdate, itemsToDelete);
    }

    @CheckForNull
    private DriveDocumentItem toItem(final DriveDocumentId id, final JsonNode json) {
        // The name is the only required field. The parent falls back to null, the size to 0 and
        // the change date to now.
        final Optional<String> name = parseString(json, "name");
        if (!name.isPresent()) {
            LOGGER.warn("drive document without a name: {}", json);
            return null;
        }
        final ItemId parentId = ItemId.parseSafe(parseString(json, "parentId").orNull());
        // A missing change date becomes the time of consumption, so it can differ each time the
        // document is re-sent.
        final DateTime changeDate = parseDate(json, "changeDate").or(DateTime::now);
        return new DriveDocumentItem(id, parentId, name.get(), parseLong(json, "fileSize", 0L),
                parseString(json, "mimeType").orNull(), changeDate);
    }

    /**
     * Unknown names are logged and skipped, and the known ones of the same record still count. For
     * example, ["CURRENT", "DRAFT"] gives {CURRENT}.
     */
    private static Set<DriveDocumentPublicity> parsePublicities(final JsonNode json) {
        final Set<DriveDocumentPublicity> result = EnumSet.noneOf(DriveDocumentPublicity.class);
        for (final JsonNode publicity : json.path("publicities")) {
            try {
                result.add(DriveDocumentPublicity.valueOf(publicity.asText()));
            } catch (final IllegalArgumentException e) {
                LOGGER.warn("unknown publicity of a drive document: {}", json);
            }
        }
        return result;
    }
}
