/*
 * Turns a global design image into the theme attribute type it is stored under, by acting as the
 * visitor the image dispatches to. Both image kinds handled here yield a present Optional holding
 * their matching attribute.
 */
package de.braretix.onx.server.upload;

import com.google.common.base.Optional;

import de.braretix.onx.container.shared.model.GlobalDesignImage;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

public class GlobalImageToThemeAttributeVisitor
		implements GlobalDesignImage.GlobalDesignImagesVisitor<Optional<ThemeAttributeType>>
{
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.braretix.onx.container.shared.model.GlobalDesignImage.
	 * GlobalDesignImagesVisitor#visitNgLoginPageLogo()
	 */
	@Override
	public Optional<ThemeAttributeType> visitNgLoginPageLogo()
	{
		// Maps one to one; absent is never returned here.
		return Optional.of(ThemeAttributeType.NG_LOGIN_PAGE_LOGO);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.braretix.onx.container.shared.model.GlobalDesignImage.
	 * GlobalDesignImagesVisitor#visitEmailHeaderLogo()
	 */
	@Override
	public Optional<ThemeAttributeType> visitEmailHeaderLogo()
	{
		return Optional.of(ThemeAttributeType.EMAIL_HEADER_LOGO);
	}
}
