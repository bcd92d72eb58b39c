/*
 * Declares a helper that calls a close handler on clicks. Elements can be set to be ignored or
 * considered, a mode chooses whether history changes count, and register and unregister switch it
 * on and off.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.dom.client.Element;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PopupCloseHelper {

    void ignoreElement(Element element);

    void considerElement(Element element);

    void setHandler(ClosePopupClickHandler handler);

    void setHistoryMode(HistoyMode mode);

    void registerHandler();

    void unregisterHandler();

    public interface ClosePopupClickHandler {
        void onClick();
    }

    public enum HistoyMode {
        IGNORE_HISTORY_CHANGE,

        CONSIDER_HISTORY_CHANGE;
    }
}
