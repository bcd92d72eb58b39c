package de.braretix.onx.container.presentation.client.ui;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * View that allows the user to edit the basic entity data which consists of "Name", "Parent Selection",
 * "Tags", "Closing Date", "Location", and "Duration".
 *
 */
@ParametersAreNonnullByDefault
public interface EntityCreateBaseDataView extends EntityCreateOrEditBaseDataView {

}
