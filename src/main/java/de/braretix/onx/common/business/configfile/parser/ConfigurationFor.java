/*
 * Collects the options of one configuration block that is addressed by a path. The block is
 * created with its path, and each key/value pair is passed through addOption. Unknown keys are
 * logged and skipped, and known keys are converted by their option's type and stored once per
 * block. addTo hands the block to a ConfFileNode as a facility, and readers then fetch values by
 * OptionName or through a read-only view of the map.
 */
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.container.business.OptionName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facility specific configuration block of a config file, holding its path and its options.
 */
public class ConfigurationFor extends ConfStatement
{
	private static final Logger LOG = LoggerFactory.getLogger(ConfigurationFor.class);
	
	private final List<ConfPathElement> _path;
	
	/**
	 * Values are whatever the option type's convert produced, so each value's runtime type is tied
	 * to its OptionName key.
	 */
	private final Map<OptionName<?>, Object> _options = new HashMap<>();
	
	public ConfigurationFor(@Nullable final ConfFilePosition pos, @Nonnull final List<ConfPathElement> path)
	{
		super(pos);
		_path = path;
	}
	
	@Nonnull
	public List<ConfPathElement> getPath()
	{
		return _path;
	}
	
	@Override
	public void addTo(final ConfFileNode n)
	{
		n.addFacilities(this);
	}
	
	@CheckForNull
	private OptionName<?> getOptionName(@Nonnull final String key)
	{
		final OptionName<?> facilityName = OptionName.optionNameForString(key);
		// A null result means the key names no known option; the caller treats this as "skip", not
		// as an error.
		if (facilityName == null)
		{
			LOG.info("The option name \"" + key
				+ "\" is unknown and will be ignored. Please remove this value from configuration.");
			return null;
		}
		return facilityName;
	}
	
	public void addOption(@Nonnull final String key, @Nonnull final ConfJsonNode value,
		@Nonnull final ConfFilePosition pos)
	{
		final OptionName<?> optionName = getOptionName(key);
		if (optionName == null)
		{
			return;
		}
		// put returns the previous value, so a non-null result means the same key appeared earlier
		// in this block; for example, a second "x" raises the exception below after its value has
		// already replaced the first.
		final Object oldVal = _options.put(optionName, optionName.getOptionType().convert(value));
		if (oldVal != null)
		{
			throw new LoadConfigFileException(pos, String.format("The setting '%s' is already set in this block", key));
		}
	}
	
	@CheckForNull
	public <T> T getOption(@Nonnull final OptionName<T> optionName)
	{
		// The cast is unchecked; it holds because addOption stored the value via this option's own
		// type. An option never added yields null.
		@SuppressWarnings("unchecked")
		final T result = (T)_options.get(optionName);
		return result;
	}
	
	@Nonnull
	public Map<OptionName<?>, Object> getOptions()
	{
		// Read-only view over the live map, so options added later are visible through it.
		return Collections.unmodifiableMap(_options);
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("ConfigurationFor(")
			.append(getPos())
			.append(",")
			.append(_path)
			.append(") = \n")
			.append(_options)
			.toString();
	}
}
