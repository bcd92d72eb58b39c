package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

public interface InPlaceEditable
extends IsWidget {

    /**
     * @return true if switching to edit mode was successful.
     */
    boolean switchToEditMode();
    
    /**
     * Saves only while in edit mode; otherwise nothing happens.
     */
    void saveIfInEditMode();
    
    boolean isEditable();
}
