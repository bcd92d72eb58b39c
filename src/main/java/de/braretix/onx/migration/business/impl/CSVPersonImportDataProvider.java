/*
 * Reads a CSV file of persons and turns each usable row into a CSVPersonImportModel for the
 * mapping-based person import. getImportModels passes the configured filename to
 * getImportModelsFromFile. That method detects the charset, takes the configured delimiter or
 * guesses one from the first non-blank line, and parses the file with its first record as header.
 * Each record goes through mapToImportModel, which skips blank rows and rows without an external
 * id, copies the header-keyed values into the model and applies the field mapping. All models of
 * the file are returned as a single batch.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Streams;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.business.CSVImportDataProvider;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang.StringUtils;
import org.mozilla.universalchardet.UniversalDetector;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.util.ResourceUtils;

/**
 * CSV person import data provider implementation.
 *
 * The external id of a person is read from the configured external id column
 * and passed through the configured {@link ExternalIdResolver}.
 */
@ParametersAreNonnullByDefault
public class CSVPersonImportDataProvider extends MappingBasedPersonImportDataProvider<CSVPersonImportModel> implements
        CSVImportDataProvider, InitializingBean {

    /**
     * Location resolved through Spring ResourceUtils. Charset detection, delimiter guessing and
     * parsing each open it separately.
     */
    private String _csvFilename;

    /**
     * Header name of the column whose value, after passing through the external id resolver,
     * becomes the person's external id. Rows whose resolved value is blank are skipped.
     */
    private String _externalIdColName;

    /**
     * Empty means the delimiter is guessed from the file; setDelimiter fills it.
     */
    private Optional<Character> _delimiter = Optional.empty();

    /**
     * Defaults to the pass-through resolver, so without configuration the raw column value is the
     * external id.
     */
    private ExternalIdResolver _externalIdResolver = DefaultExternalIdResolver.INSTANCE;

    public CSVPersonImportDataProvider() throws ImportException {
        // nothing to do here
    }

    /**
     * The charset is detected automatically; this setting has no effect.
     *
     * @param charset ignored
     */
    @Deprecated
    public void setCharset(String charset) {
        // Only logs a warning; getImportModelsFromFile always takes the charset from
        // detectCharset.
        PersonImportService.IMPORT_LOG.warn("Setting the charset manually is deprecated. Remove the call from the application-context. The setting has no effect and the charset will be automatically detected.");
    }

    @Override
    public String getCsvFilename() {
        return _csvFilename;
    }

    /**
     * Sets the filename of the import file.
     *
     * @see org.springframework.util.ResourceUtils#getFile(String)
     *      Example: classpath:/ldap-import.csv
     */
    public void setCsvFilename(String fileName) {
        _csvFilename = fileName;
    }

    public void setExternalIdColName(String externalIdColName) {
        _externalIdColName = externalIdColName;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // These checks run when Spring finishes setting properties, so a missing filename or id
        // column fails at startup rather than during an import.
        Assert.notNull(_csvFilename, "Property '_csvFilename' is required");
        Assert.notNull(_externalIdColName, "Property '_externalIdColName' is required");
    }

    /**
     * Set the column delimiter that is used in the CSV file. If this
     * property is not specified the import tries to detect the correct
     * delimiter automatically.
     */
    public void setDelimiter(char delimiter) {
        _delimiter = Optional.of(Character.valueOf(delimiter));
    }

    public void setExternalIdResolver(ExternalIdResolver externalIdResolver) {
        _externalIdResolver = externalIdResolver;
    }

    @Override
    public Iterable<List<CSVPersonImportModel>> getImportModels(ImportStatistics statistics) throws ImportException {
        return getImportModelsFromFile(_csvFilename, statistics);
    }

    /**
     * Detect the charset of the CSV file.
     */
    private Optional<Charset> detectCharset(final String pathToFile) throws IOException {
        final File importFile = ResourceUtils.getFile(pathToFile);
        // The detector returns null when it cannot decide, and ASCII is then assumed. A detected
        // name the JVM does not support gives an empty result, and the import then reads nothing.
        final String detectCharset = UniversalDetector.detectCharset(importFile);
        if (detectCharset == null) {
            PersonImportService.IMPORT_LOG.warn("Couldn't detect the encoding for the import file. Assume ASCII.");
            return Optional.of(Charsets.US_ASCII);
        }

        if (!Charset.isSupported(detectCharset)) {
            PersonImportService.IMPORT_LOG.error("The detected encoding '{}' is not supported by this JVM.", detectCharset);
            return Optional.empty();
        }

        final Charset detectedCharset = Charset.forName(detectCharset);
        return Optional.of(detectedCharset);
    }

    private BOMInputStream getInputStreamWithoutBOM(InputStream stream) throws FileNotFoundException {
        // Skips a leading UTF-8, UTF-16 or UTF-32 byte order mark. Otherwise its characters would
        // end up in the first header name and in the line used to guess the delimiter.
        return new BOMInputStream(stream, ByteOrderMark.UTF_8,
                ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE,
                ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE);
    }

    @SuppressFBWarnings(value = "OBL_UNSATISFIED_OBLIGATION_EXCEPTION_EDGE", justification = "Auto-Closeable and try-with-resource is no problem.")
    private char guessDelimiter(final String path, final Charset charset) throws IOException {
        // Leading blank lines are passed over and the first non-blank line decides. A semicolon
        // anywhere in it yields ';', otherwise ','. For "name;email" the result is ';', for
        // "name,email" it is ',', and for "a,b;c" it is ';'.
        try (BOMInputStream importFile = getInputStreamWithoutBOM(new FileInputStream(ResourceUtils.getFile(path)))) {
            final LineIterator lineIterator = IOUtils.lineIterator(importFile, charset);
            while (lineIterator.hasNext()) {
                final String currentLine = lineIterator.nextLine();
                // we try to check the next line, if the current line is empty.
                if (currentLine.trim().isEmpty()) {
                    continue;
                }
                if (currentLine.contains(";")) {
                    return ';';
                }
                return ',';
            }
        }
        // Reached only when the file has no non-blank line; getImportModelsFromFile wraps this
        // IOException into an ImportException.
        throw new EOFException("File '" + path
                + "' appears to be empty or only contain empty lines. Expected at least a header line.");
    }

    @Nonnull
    protected Iterable<List<CSVPersonImportModel>> getImportModelsFromFile(final String csvFilename,
            final ImportStatistics statistics) throws ImportException {
        PersonImportService.IMPORT_LOG.info("* Starting persons import from import file " + csvFilename);

        final Optional<Charset> charset;
        final char delimiter;
        try {
            // Charset detection and delimiter guessing read the file apart from the parser below;
            // an IOException from either becomes an ImportException.
            charset = detectCharset(csvFilename);
            if (!charset.isPresent()) {
                // no charset? Well, then we can't read the file.
                return Collections.emptyList();
            }
            // A configured delimiter takes precedence over the guessed one.
            delimiter = _delimiter.orElse(guessDelimiter(csvFilename, charset.get())).charValue();
        } catch (final IOException e) {
            throw new ImportException("Error occurred while opening " + csvFilename, e);
        }
        PersonImportService.IMPORT_LOG.info("Using delimiter '{}' and charset '{}'.", delimiter, charset.get().displayName(Locale.ENGLISH));

        // withHeader() without names makes the parser take the first record as the header. The
        // header map used below comes from the file, and that record is not passed to
        // mapToImportModel.
        final org.apache.commons.csv.CSVFormat strategy = CSVFormat.DEFAULT.withDelimiter(delimiter).withHeader();

        // Reopens the location as a URL stream, strips a byte order mark and decodes with the
        // detected charset; all three resources close when the block ends.
        try (final InputStream fileInput = getInputStreamWithoutBOM(ResourceUtils.getURL(csvFilename).openStream());
                final InputStreamReader input = new InputStreamReader(fileInput, charset.get());
                final CSVParser parser = new CSVParser(input, strategy)) {
            final FieldMapping fieldMapping = getFieldMapping();

            final List<CSVPersonImportModel> importModels = Lists.newArrayList();
            final Consumer<CSVPersonImportModel> consumer = importModels::add;

            for (org.apache.commons.csv.CSVRecord rowArray : parser) {
                // Every record is mapped with the same header map and field mapping. Accepted
                // models are appended to importModels through the consumer; skipped records add
                // nothing.
                mapToImportModel(consumer, statistics, rowArray, parser.getHeaderMap(), fieldMapping);
            }
            // Wraps the whole file into a one-element iterable, so callers receive every model of
            // the file as one batch.
            return ImmutableList.of(importModels);
        } catch (final IOException e) {
            throw new ImportException("Error occurred while opening " + csvFilename, e);
        }
    }

    /**
     * Maps one record and hands the resulting model to the consumer. It returns without a model
     * when the record is null, all blank, or lacks an external id.
     */
    private void mapToImportModel(
            Consumer<CSVPersonImportModel> consumer,
            ImportStatistics statistics,
            @Nullable CSVRecord csvRow, Map<String, Integer> headerMap, FieldMapping fieldMapping) {
        if (csvRow == null) {
            return;
        }
        // A row is empty when every cell is blank, e.g. ";;" with a semicolon delimiter. Such rows
        // count neither as processed nor as skipped.
        final boolean empty = Streams.stream(csvRow.iterator()).allMatch(StringUtils::isBlank);
        if (empty) {
            // empty rows can happen.
            // we allow that and continue.
            return;
        }

        // LinkedHashMap keeps the header column order. isSet leaves out header columns the record
        // does not reach, so a short row gives a map without its trailing columns rather than an
        // error.
        final Map<String, String> row = new LinkedHashMap<>();

        for (String headerKey : headerMap.keySet()) {
            if (csvRow.isSet(headerKey)) {
                row.put(headerKey, csvRow.get(headerKey));
            }
        }

        // Counted before the external id check, so rows skipped for a missing id also count as
        // processed.
        statistics.incProcessed(1);

        // row.get yields null when the id column is missing from the header or the row, and the
        // resolver receives that null.
        final String externalId = _externalIdResolver.resolveExternalId(row.get(_externalIdColName));
        if (StringUtil.isBlank(externalId)) {
            String emailField = fieldMapping.getSourceAttributeNameByJucoField("person.email");
            String email = row.get(emailField);
            String identifier = "Record " + csvRow.getRecordNumber();
            if (email != null) {
                identifier += ": " + email;
            }

            statistics.incSkipped(
                    ImportStatistics.ImportErrorType.MISSING_EXTERNAL_ID,
                    identifier);
            PersonImportService.IMPORT_LOG.warn("No external id specified. Skipping this person.");
            return;
        }

        final CSVPersonImportModel person = new CSVPersonImportModel(new DBPerson(), externalId);
        // The role and subscription providers later read this same row map through getRow.
        person.setRow(row);

        for (final String attributeName : fieldMapping.getSourceAttributeNames()) {
            try {
                // Surrounding whitespace is removed and blank text becomes null, so "  " and a
                // missing column both import as null.
                String value = StringUtils.stripToNull(person.getRow().get(attributeName));

                // One source column may feed several target fields; each receives the same value
                // and the column's parameters.
                for (final String juCoFieldName : fieldMapping.getJuCoField(attributeName)) {

                    // Add attribute to import model
                    person.getImportedValues().put(juCoFieldName, value);
                    person.addFieldParameters(juCoFieldName,
                            fieldMapping.getAttributeParameters(attributeName));
                    // A value mapped to person.password is also kept as the plain password.
                    if (juCoFieldName.equals("person.password")) {
                        person.setPlainPassword(value);
                    }
                }
            } catch (final RuntimeException e) {
                // A failing attribute is only logged; the remaining attributes are still mapped
                // and the person is still passed on.
                PersonImportService.IMPORT_LOG.error("Could not get attribute with name " + attributeName
                        + ". Skipping this attribute.", e);
            }
        }
        consumer.accept(person);
    }

    /**
     * Pass-through resolver used when none is configured. A null column value stays null, and the
     * row is then skipped.
     */
    enum DefaultExternalIdResolver implements ExternalIdResolver {
        INSTANCE;

        @Override
        public String resolveExternalId(String csvExternalId) {
            return csvExternalId;
        }

    }
}
