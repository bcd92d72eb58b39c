/*
 * Maps a JucoIconType onto the bootstrap IconType with the matching constant name, or onto a
 * fallback.
 */
package de.braretix.gwt.user.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Enums;

import de.braretix.onx.common.shared.model.JucoIconType;

import javax.annotation.Nonnull;

public enum JucoIconTypeMapper {
	INSTANCE;
	
	@Nonnull
	public static IconType toIconType(@Nonnull final JucoIconType actionIcon, @Nonnull final IconType fallback) {
		// Upper-cases the type and turns hyphens into underscores, so "arrow-left" looks up
		// ARROW_LEFT; if no constant has that name, the fallback is returned.
		return Enums.getIfPresent(IconType.class, actionIcon.getType().toUpperCase().replaceAll("-", "_")).or(fallback);
	}
}
