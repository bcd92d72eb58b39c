/*
 * Presenter contract: it renders itself into the container it is given.
 */
package de.braretix.onx.common.presentation.client;

import com.google.gwt.user.client.ui.HasWidgets;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface Presenter {
    void show(HasWidgets container);
}
