package de.braretix.onx.export.csv.server.i18n;

import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Texts of the CSV exports.
 */
@Properties.KeyPrefix("CsvExport/Constants/")
public interface CsvExportConstants extends DynamicPropertyMessages {

    /**
     * Value of the "active" column of an active profile.
     */
    @Nonnull
    @Properties.DefaultValue("yes")
    String profileActiveYes();

    /**
     * Value of the "active" column of an inactive profile.
     */
    @Nonnull
    @Properties.DefaultValue("no")
    String profileActiveNo();
}
