package de.braretix.onx.export.csv.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.business.csvexport.EntityDataExportService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.export.EntityExportData;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the CSV downloads: one row per person (or entity), one column per key that any row has,
 * in the order the keys first appear; a row without a key gets an empty cell.
 */
@Service
@ParametersAreNonnullByDefault
public class CSVExportService {

    /**
     * Excel style with ';' as separator, as the CSV imports read it.
     */
    private static final CSVFormat FORMAT = CSVFormat.EXCEL.withDelimiter(';');

    /**
     * Entities created within this many days count as new.
     */
    private static final long NEW_ENTITY_DAYS = 30;

    /**
     * Shared by all calls; it is never reconfigured after creation.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final EntityDataExportService _entityDataExportService;

    @Autowired
    public CSVExportService(final EntityDataExportService entityDataExportService) {
        _entityDataExportService = entityDataExportService;
    }

    /**
     * All persons of the platform; needs {@link StaticAction#ADMIN_CSV_EXPORT}.
     */
    @Nonnull
    public String getPlatformMembersAsCSV(final AuthorizationContext authorizationContext) {
        // Checked before any member data is loaded.
        authorizationContext.check(StaticAction.ADMIN_CSV_EXPORT);
        return toCsv(_entityDataExportService.getPlatformMembersExportData(authorizationContext));
    }

    /**
     * The members of the entity, inherited ones included (the export service checks the
     * permission).
     */
    @Nonnull
    public String getEntityMembersAsCSV(final EntityId entityId, final AuthorizationContext authorizationContext) {
        return toCsv(_entityDataExportService.getEntityMemberExportData(entityId, authorizationContext));
    }

    /**
     * The entities created within the last 30 days; needs {@link StaticAction#ADMIN_CSV_EXPORT}.
     */
    @Nonnull
    public String getNewEntityAsCSV(final AuthorizationContext authorizationContext) {
        authorizationContext.check(StaticAction.ADMIN_CSV_EXPORT);
        final Date end = new Date();
        // A fixed span in milliseconds: 30 × 86,400,000 = 2,592,000,000 ms before now. Across a
        // daylight-saving change, the local start time shifts by an hour.
        final Date start = new Date(end.getTime() - TimeUnit.DAYS.toMillis(NEW_ENTITY_DAYS));
        final List<Map<String, String>> rows = new ArrayList<>();
        for (final EntityExportData data : _entityDataExportService.getEntityExportData(start, end)) {
            rows.add(toRow(data));
        }
        return toCsv(rows);
    }

    /**
     * The properties of the export bean as column values.
     */
    @Nonnull
    private static Map<String, String> toRow(final EntityExportData data) {
        // Column names are the bean's property names in Jackson's order. Nested values are written
        // in their String.valueOf form, and null stays null.
        final Map<?, ?> properties = OBJECT_MAPPER.convertValue(data, Map.class);
        final Map<String, String> row = new LinkedHashMap<>();
        properties.forEach((key, value) -> row.put(String.valueOf(key), value != null ? String.valueOf(value) : null));
        return row;
    }

    @Nonnull
    private static String toCsv(final Iterable<? extends Map<String, String>> rows) {
        // Rows are iterated twice, for the header and then for the records, so the argument must
        // be re-iterable. Column order follows the first appearance of each key.
        final Set<String> header = new LinkedHashSet<>();
        for (final Map<String, String> row : rows) {
            header.addAll(row.keySet());
        }
        final StringWriter out = new StringWriter();
        try (CSVPrinter printer = new CSVPrinter(out, FORMAT)) {
            // With no rows the header is empty, so the output is a single empty record.
            printer.printRecord(header);
            for (final Map<String, String> row : rows) {
                final List<String> values = new ArrayList<>(header.size());
                for (final String column : header) {
                    // A missing key or a null value gives null, which the printer writes as an
                    // empty cell.
                    values.add(row.get(column));
                }
                printer.printRecord(values);
            }
        } catch (final IOException e) {
            // StringWriter does not throw IOException here; the catch only satisfies CSVPrinter's
            // declared signature.
            throw new UncheckedIOException(e);
        }
        return out.toString();
    }
}
