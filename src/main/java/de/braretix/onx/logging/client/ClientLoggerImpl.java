/*
 * Singleton enum implementation of the client logger that passes each call, with its caller,
 * message and any throwable, straight to the matching LoggingUtil method without changing
 * anything.
 */
package de.braretix.onx.logging.client;

import com.ellebex.toro.util.client.LoggingUtil;

@SuppressWarnings("PMD.TestClassWithoutTestCases")
public enum ClientLoggerImpl implements ClientLogger
{
	INSTANCE;

	@Override
	public void error(final Object caller, final String message)
	{
		LoggingUtil.error(caller, message);
	}

	@Override
	public void error(final Object caller, final String message, final Throwable e)
	{

		LoggingUtil.error(caller, message, e);
	}

	@Override
	public void info(final Object caller, final String message)
	{
		LoggingUtil.info(caller, message);

	}
}
