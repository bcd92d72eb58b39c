/*
 * Appends the accounts of imported persons to a CSV file. Only persons with a non-blank plain
 * password are written. init opens the output in append mode after checking that an existing
 * file's header fits the configured columns; if it does not, the old file is moved to a
 * timestamped backup and a header is written again. process writes the header once on the first
 * non-empty batch, then one row per qualifying person. shutdown flushes and closes. The import
 * service calls init before the first batch and shutdown at the end. When identifiedByEmail is
 * true the email column is left out of both header and rows.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.business.CSVExportGeneratedAccountsImportPostProcessorConfiguration;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A PostProcessor for an ImportService, which exports the generated accounts of an import to a CSV-file.
 */
@ParametersAreNonnullByDefault
public class CSVExportGeneratedAccountsImportPostProcessor implements
        ImportPostProcessor<PersonImportModel<?>>,
        CSVExportGeneratedAccountsImportPostProcessorConfiguration {

    /**
     * Used only to build log messages; null entries appear as the text "null".
     */
    private static final Joiner ERROR_JOINER = Joiner.on(';').useForNull("null");

    private final Clock _clock;

    private String _outputFilename = "/home/importer/generated-accounts.csv";

    /**
     * When true, the email column is omitted from both getHeaders and getValues, so the two lists
     * stay aligned.
     */
    private boolean _identifiedByEmail = false;
    private String _idColumnName = "id";
    private String _givenNameColumnName = "given name";
    private String _surnameColumnName = "surname";
    private String _emailColumnName = "email";
    private String _passwordColumnName = "password";
    private String _dateColumnName = "import date";
    /**
     * Set when the output file is new or has been replaced by a backup; process writes the header
     * once and then clears it.
     */
    private boolean _printHeadline;

    /**
     * Stays null if init failed; process and shutdown then do nothing.
     */
    private CSVPrinter _csvPrinter;

    @Autowired
    public CSVExportGeneratedAccountsImportPostProcessor(Clock clock) {
        _clock = clock;
    }

    @Override
    public boolean getIdentifiedByEmail() {
        return _identifiedByEmail;
    }

    public void setIdentifiedByEmail(boolean identifiedByEmail) {
        this._identifiedByEmail = identifiedByEmail;
    }

    @Override
    public String getIdColumnName() {
        return _idColumnName;
    }

    public void setIdColumnName(String idColumnName) {
        this._idColumnName = idColumnName;
    }

    @Override
    public String getGivenNameColumnName() {
        return _givenNameColumnName;
    }

    public void setGivenNameColumnName(String givenNameColumnName) {
        this._givenNameColumnName = givenNameColumnName;
    }

    @Override
    public String getSurnameColumnName() {
        return _surnameColumnName;
    }

    public void setSurnameColumnName(String surnameColumnName) {
        this._surnameColumnName = surnameColumnName;
    }

    @Override
    public String getEmailColumnName() {
        return _emailColumnName;
    }

    public void setEmailColumnName(String emailColumnName) {
        this._emailColumnName = emailColumnName;
    }

    @Override
    public String getPasswordColumnName() {
        return _passwordColumnName;
    }

    public void setPasswordColumnName(String passwordColumnName) {
        this._passwordColumnName = passwordColumnName;
    }

    @Override
    public String getDateColumnName() {
        return _dateColumnName;
    }

    public void setDateColumnName(String dateColumnName) {
        this._dateColumnName = dateColumnName;
    }

    @Override
    public String getOutputFilename() {
        return _outputFilename;
    }

    public void setOutputFilename(String outputFilename) {
        this._outputFilename = outputFilename;
    }

    @Override
    public void init() {
        try {
            // An IOException is only logged, which leaves the processor inactive for the whole
            // import instead of failing it.
            _csvPrinter = new CSVPrinter(getFileWriter(), FORMAT);
        } catch (IOException e) {
            PersonImportService.IMPORT_LOG.error("can't init postprocessor", e);
        }
    }

    @Nonnull
    private Appendable getFileWriter() throws IOException {
        String outputFilename = getOutputFilename();
        File file = new File(outputFilename);

        if (!file.exists()) {
            // file does not exist, so create it

            File directory = file.getParentFile();
            // getParentFile is null for a bare file name, which means the current directory and
            // needs no creation.
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("output folder doesn't exist and can't be created! - "
                        + directory.getAbsolutePath());
            }
            _printHeadline = true;
        }

        // For a file that does not exist yet, parsing fails, so this returns false. backupFile
        // then finds nothing to move, and the header flag is simply set again.
        if (!headerMatches(file)) {
            PersonImportService.IMPORT_LOG.info("found non matching headers in output file -> backup file and start new one....");
            backupFile();
            _printHeadline = true;
        }

        // Append mode (true) keeps rows of earlier runs, which is why the header check above is
        // needed.
        return new OutputStreamWriter(new FileOutputStream(outputFilename, true),
                Charsets.UTF_8);
    }

    private void backupFile() throws IOException {
        String outputFilename = getOutputFilename();
        File file = new File(outputFilename);
        if (file.exists()) {
            // The backup keeps the old name with a timestamp suffix, e.g. "accounts.csv." followed
            // by the formatted current time.
            File backupFile = new File(outputFilename + "." + BACKUP_FORMAT.print(_clock.now()));
            FileUtils.moveFile(file, backupFile);
        }

    }

    private boolean headerMatches(File file) {
        CSVParser parser = null;
        try {
            ImmutableList<String> header = getHeaders();
            // The first record of the existing file is read as its header.
            parser = CSVParser.parse(file, CHARSET, FORMAT.withFirstRecordAsHeader());

            Map<String, Integer> headerMap = parser.getHeaderMap();
            if (headerMap == null) {
                return false;
            }

            // Each header name must sit at the same index as in the configured list, compared
            // case-insensitively. For example, with identifiedByEmail true the configured list has
            // 5 names, so an old 6-column file has index 5, which is at least 5, and fails. Only
            // columns present in the file are checked.
            for (Map.Entry<String, Integer> entry : headerMap.entrySet()) {
                if ((entry.getKey() == null) || (entry.getValue() == null)) {
                    return false;
                }
                int columnIndex = entry.getValue().intValue();

                if (columnIndex >= header.size()) {
                    return false;
                }

                if (!entry.getKey().equalsIgnoreCase(header.get(columnIndex))) {
                    return false;
                }
            }
            return true;
        } catch (NullPointerException | IOException e) {
            PersonImportService.IMPORT_LOG.info("can't parse formerly written outputfile ...", e);
            return false;
        } finally {
            if (parser != null) {
                IOUtils.closeQuietly(parser);
            }
        }
    }

    @Override
    public void shutdown() {
        if (_csvPrinter == null) {
            return;
        }
        try {
            _csvPrinter.flush();
        } catch (IOException e) {
            PersonImportService.IMPORT_LOG.error("error while flushing output to file!", e);
        } finally {
            // Closing also happens when the flush fails.
            IOUtils.closeQuietly(_csvPrinter);
        }

    }

    @Override
    public void process(List<? extends PersonImportModel<?>> models, ImportUpdateEventCollector events) {

        // Empty batches return before the header, so a run with no imported persons adds nothing
        // to the file.
        if (_csvPrinter == null || models.isEmpty()) {
            return;
        }

        if (_printHeadline) {
            ImmutableList<String> headers = getHeaders();
            try {
                _csvPrinter.printRecord(headers);
            } catch (IOException e) {
                PersonImportService.IMPORT_LOG.error("error writing header to file: " + ERROR_JOINER.join(headers));
            }
            // Cleared even when writing the header failed, so the header is tried only once per
            // run.
            _printHeadline = false;
        }

        for (PersonImportModel<?> model : models) {
            // Persons without a plain password are skipped entirely.
            if (!StringUtil.isBlank(model.getPlainPassword())) {
                try {
                    _csvPrinter.printRecord(getValues(model, false));
                } catch (IOException e) {
                    // getValues is called with forLogging true, so the log shows asterisks instead
                    // of the password.
                    PersonImportService.IMPORT_LOG.error("error writing import model to file: "
                            + ERROR_JOINER.join(getValues(model, true)));
                }
            }
        }

    }

    @Nonnull
    private ImmutableList<String> getHeaders() {
        // Column order here must match the value order in getValues.
        ImmutableList.Builder<String> builder = ImmutableList.builder();

        builder.addAll(ImmutableList.of(
                getIdColumnName(), getGivenNameColumnName(), getSurnameColumnName()));
        if (!_identifiedByEmail) {
            builder.add(getEmailColumnName());
        }
        builder.addAll(
                ImmutableList.of(getPasswordColumnName(), getDateColumnName()));
        return builder.build();
    }

    @Nonnull
    private ImmutableList<Object> getValues(PersonImportModel<?> model, boolean forLogging) {
        // The date is taken when the row is written, not when the import started.
        String currentDate = DATE_FORMAT.print(_clock.now());

        ImmutableList.Builder<Object> builder = ImmutableList.builder();
        // Null fields become empty strings, so every row has the full number of columns.
        builder.addAll(ImmutableList.of(Objects.toString(model.getExternalId(), ""),
                Objects.toString(model.getPerson().getFirstName(), ""),
                Objects.toString(model.getPerson().getLastName(), "")));
        if (!_identifiedByEmail) {
            builder.add(Objects.toString(model.getImportedEmail(), ""));
        }
        builder.addAll(ImmutableList.of(
                forLogging ? "********" : model.getPlainPassword(),
                currentDate));
        return builder.build();
    }

}
