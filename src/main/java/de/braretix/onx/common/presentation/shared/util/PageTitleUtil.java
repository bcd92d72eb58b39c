/*
 * Static helper that appends a suffix to a page title.
 */
package de.braretix.onx.common.presentation.shared.util;

import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class PageTitleUtil {
	
	private PageTitleUtil() {
		// hidden
	}

	@Nonnull
	public static String appendPageTitleSuffix(final @Nonnull String title, final @Nullable String suffix) {
		// A suffix StringUtil treats as blank leaves the title unchanged; otherwise "News" with
		// suffix "Club" gives "News | Club".
		return StringUtil.isBlank(suffix) ? title : title + " | " + suffix;
	}
}
