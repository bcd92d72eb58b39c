/*
 * Count holder that is set as a primitive long and read back as a non-null Long.
 */
package de.braretix.onx.common.presentation.client.ui;

import javax.annotation.Nonnull;

public interface HasCount {
	void setCount(long count);

	@Nonnull
	Long getCount();
}
