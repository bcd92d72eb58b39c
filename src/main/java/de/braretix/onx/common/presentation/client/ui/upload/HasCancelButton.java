package de.braretix.onx.common.presentation.client.ui.upload;

import com.google.gwt.event.dom.client.ClickHandler;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Das Widget hat einen abbrechen Button
 */
@ParametersAreNonnullByDefault
public interface HasCancelButton {

    /**
     * fügt einen Cancel Button mit den Text hinzu
     * 
     * @param text
     *            Der Text des Buttons
     * @param clickHandler
     *            Der Clickhandler
     */
    public void addCancelClickHandler(String text, ClickHandler clickHandler);

}
