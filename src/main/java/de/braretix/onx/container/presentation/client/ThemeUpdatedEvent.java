/*
 * Client event carrying a theme id, set once at construction and returned by getThemeId.
 * Parameters are non-null by default, so the id is expected to be present.
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ThemeUpdatedEvent implements ClientEvent {
	private final ThemeId _themeId;

	public ThemeUpdatedEvent(final ThemeId themeId) {
		this._themeId = themeId;
	}

	@Nonnull
	public ThemeId getThemeId() {
		return this._themeId;
	}

}
