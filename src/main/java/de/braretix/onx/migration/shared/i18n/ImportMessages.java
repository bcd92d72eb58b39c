/*
 * Declares the user-facing texts of the person import as an interface of accessor methods, each
 * carrying its default English text in a DefaultValue annotation. The KeyPrefix and
 * DynamicI18nDictionaryName annotations on the interface group all these keys under one prefix and
 * one dictionary name. Most methods take no arguments and return a fixed sentence. The few with
 * parameters fill numbered placeholders in declaration order. Every accessor is marked Nonnull, so
 * callers can use the result without a null check.
 */
package de.braretix.onx.migration.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The prefix applies to every method below, so renaming a method changes its key under
 * "Import/Messages/" and can detach it from existing translations.
 */
@KeyPrefix("Import/Messages/")
@DynamicI18nDictionaryName("ImportMessages")
@ParametersAreNonnullByDefault
public interface ImportMessages extends DynamicPropertyMessages {

  @Nonnull
  @DefaultValue("The uploaded file must be a .csv file.")
  String fileMustBeCSV();

  @Nonnull
  @DefaultValue("The uploaded file must be encoded with UTF-8. You can find more information on this at support.example.")
  String fileMustBeUTF8Encoded();

  @Nonnull
  @DefaultValue("Not a Multipart Http Request! No files to upload!")
  String notAMultipartRequest();

  @Nonnull
  @DefaultValue("PersonImportService is not configured correctly")
  String personImportServiceNotConfigured();

  @Nonnull
  @DefaultValue("Person import is not enabled.")
  String personImportServiceNotEnabled();

  @Nonnull
  @DefaultValue("CSVPersonImportDataProvider is not configured correctly.")
  String csvDataProviderNotConfigured();

  @Nonnull
  @DefaultValue("No account creation log is configured.")
  String csvAccountExportNotConfigured();

  @Nonnull
  @DefaultValue("You do not have permission to upload an import file!")
  String noPermissionToUploadImportFile();

  @DefaultValue("You do not have permission to download the import file!")
  @Nonnull
  String noPermissionToDownloadImportFile();

  @DefaultValue("You do not have the permission to download the created accounts file!")
  @Nonnull
  String noPermissionToDownloadAccountExportFile();

  @Nonnull
  @DefaultValue("Could not save the uploaded file.")
  String couldNotSaveFile();

  @Nonnull
  @DefaultValue("There is no previously uploaded import file.")
  String noUploadedFile();

  /**
   * The statistics labels end in a colon and a space so a count can follow directly, for example
   * the label plus 12 reads "Entries processed: 12".
   */
  @Nonnull
  @DefaultValue("Entries processed: ")
  String statisticsProcessedCount();

  @Nonnull
  @DefaultValue("Entries inserted: ")
  String statisticsInsertedCount();

  @Nonnull
  @DefaultValue("Entries updated: ")
  String statisticsUpdatedCount();

  @Nonnull
  @DefaultValue("Entries skipped: ")
  String statisticsSkippedCount();

  @Nonnull
  @DefaultValue("Entries failed: ")
  String statisticsFailedCount();

  /**
   * Same label style as the statistics counts, with the trailing space kept so the number is not
   * glued to the colon.
   */
  @Nonnull
  @DefaultValue("Successful imports: ")
  String successfulImportsCount();

  @Nonnull
  @DefaultValue("Failed imports: ")
  String failedImportsCount();

  /**
   * {0} is filled from finishedAt as given and {1} from durationInMillis, so a duration of 350
   * yields "... in 350 ms."
   */
  @Nonnull
  @DefaultValue("Import finished at {0} in {1} ms.")
  String statisticsSuccessMessage(String finishedAt, long durationInMillis);

  @Nonnull
  @DefaultValue("Import finished.")
  String importFinished();

  @Nonnull
  @DefaultValue("Import failed.")
  String importFailed();

  /**
   * The single placeholder {0} takes failedAt, unlike importFailed which has no time in it.
   */
  @Nonnull
  @DefaultValue("Import failed at {0}.")
  String importFailedAt(String failedAt);

  /**
   * The importError texts are headings that end before the affected persons are listed, so they
   * introduce a list rather than stand alone.
   */
  @Nonnull
  @DefaultValue("The import of the following persons failed because they have invalid internal ids assigned.")
  String importErrorInvalidInternalId();

  @Nonnull
  @DefaultValue("Skipped these persons because they are deleted in Acme:")
  String importErrorDeletedInJust();

  @Nonnull
  @DefaultValue("The import of the following persons failed because of an exception. See the error log for details.")
  String importErrorException();

  @Nonnull
  @DefaultValue("The import of the following persons failed because they don't have an email address.")
  String importErrorMissingEmail();

  @Nonnull
  @DefaultValue("The import of the following persons failed because they don't have an external id.")
  String importErrorMissingExternalId();

  @Nonnull
  @DefaultValue("The import of the following persons failed because they don't have a firstname.")
  String importErrorMissingFirstname();

  @Nonnull
  @DefaultValue("The import of the following persons failed because they don't have a lastname.")
  String importErrorMissingLastname();

  @Nonnull
  @DefaultValue("See error log for details.")
  String seeErrorLogForDetails();

  @Nonnull
  @DefaultValue("An error occurred creating the import result summary. Please see the import log for details.")
  String errorCreatingImportResult();

  /**
   * The two literals are joined into one default text; the space before "The tenant id" keeps the
   * two sentences apart.
   */
  @Nonnull
  @DefaultValue("The import of the following persons failed because an invalid tenant id was supplied. " +
      "The tenant id of an existing profile can not be changed.")
  String importErrorInvalidTenantId();
}
