/*
 * Shows the outcome of an import by binding a UiBinder template and filling its labels from an
 * ImportResult. Without an end date only a generic finished message appears. Otherwise the message
 * carries the formatted end date and the run time. The counters are written as plain decimal text.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.migration.shared.model.ImportResult;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Widget that displays the result of an import.
 * 
 */
@ParametersAreNonnullByDefault
public class ImportResultWidget extends Composite
{

  private static final ImportResultWidgetUIBinder UI_BINDER = GWT
      .create(ImportResultWidgetUIBinder.class);

  @UiField
  Label _successMessage;

  @UiField
  Label _processedCount;

  @UiField
  Label _insertedCount;

  @UiField
  Label _updatedCount;

  @UiField
  Label _skippedCount;

  @UiField
  Label _failedCount;

  @UiField
  Label _successfulImportsCount;

  @UiField
  Label _failedImportsCount;

  private final ImportMessages _importMessages = I18nMediator.IMPORT;

  public ImportResultWidget(
      final ImportResult importResult, final ClientFactory clientFactory)
  {
    // Must run first, because the labels below stay null until the template is bound.
    initWidget(UI_BINDER.createAndBindUi(this));
    final DateWithoutTimezone startDate = importResult.getStartDate();
    final DateWithoutTimezone endDate = importResult.getEndDate();

    // A missing end date selects the plain message; the start date is used only on the other
    // branch.
    if(endDate == null)
    {
      _successMessage.setText(_importMessages.importFinished());
    }
    else
    {
      final String endDateFormatted =
          clientFactory.dateFormatter().formatDateTime(endDate);
      // Difference of the two getTime values, e.g. 5000 and 65000 give 60000, passed to the
      // message as the duration.
      final long duration = endDate.getTime() - startDate.getTime();

      _successMessage.setText(_importMessages.statisticsSuccessMessage(
          endDateFormatted, duration));
    }

    // Appending "" turns each count into its decimal string, e.g. 42 becomes "42".
    _processedCount.setText(importResult.getProcessedCount() + "");
    _insertedCount.setText(importResult.getInsertedCount() + "");
    _updatedCount.setText(importResult.getUpdatedCount() + "");
    _skippedCount.setText(importResult.getSkippedCount() + "");
    _failedCount.setText(importResult.getFailedCount() + "");
    _successfulImportsCount.setText("" + importResult.getSuccessfulImports());
    _failedImportsCount.setText("" + importResult.getFailedImports());
  }

  /**
   * The template path is relative to this class's package, and the template's root must be a
   * UIHtmlPanel.
   */
  @UiTemplate("templates/ImportResultWidget.ui.xml")
  interface ImportResultWidgetUIBinder extends
      UiBinder<UIHtmlPanel, ImportResultWidget>
  {
  }
}
