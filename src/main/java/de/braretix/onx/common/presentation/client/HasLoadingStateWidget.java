package de.braretix.onx.common.presentation.client;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * An Interface for Views that support Loading State, that is they can be put into a "Bogusclock" state for a certain time
 */
public interface HasLoadingStateWidget extends IsWidget {

    /**
     * Duration is an int; its unit is defined by implementations.
     */
    void setLoading(final boolean isLoading, final int duration);

    void setLoading(final boolean isLoading);
}
