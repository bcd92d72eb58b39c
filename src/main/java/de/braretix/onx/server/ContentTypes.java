package de.braretix.onx.server;

/**
 * Holds only constants; the private constructor blocks instantiation.
 */
public final class ContentTypes
{
	private ContentTypes()
	{
		// hide public constructor for utility class
	}

	/**
	 * Content type for javascript files.
	 */
	public static final String TEXT_JAVASCRIPT = "text/javascript";
}
