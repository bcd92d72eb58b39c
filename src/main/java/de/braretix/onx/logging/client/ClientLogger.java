/*
 * Logging contract for info and error messages, each tagged with its caller object and optionally
 * a throwable.
 */
package de.braretix.onx.logging.client;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ClientLogger
{
	void info(Object caller, String message);

	void error(Object caller, String message);

	void error(Object caller, String message, Throwable e);
}
