package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Abstract base class to map external to local ids. This class takes the map
 * of string id values (read from the config file) and converts them into a
 * class of the respective type.
 *
 * @param <T> Type of ids mapped, i.e. corresponding DB id class
 */
public abstract class AbstractIdMapper<T> implements IdMapper<T>, InitializingBean
{
    private ImmutableSetMultimap<String, T> _idMap;

    /**
     * Sets the id mapping. The provided collection is converted into an
     * immutable set multimap by converting the key to lower case and converting
     * the values of the collection to the correct type.
     *
     * @param idMap map with external ids as keys and collection of local ids.
     */
    public void setIdMap(@Nonnull final Map<String, Collection<String>> idMap)
    {
        final ImmutableSetMultimap.Builder<String, T> mapBuilder = ImmutableSetMultimap.builder();
        for (final Map.Entry<String, Collection<String>> mapEntry : idMap.entrySet())
        {
            // Keys are lower-cased here so lookups in getIdsByExternalKeys can ignore case; two
            // keys differing only in case merge their values.
            mapBuilder.putAll(mapEntry.getKey().toLowerCase(), createValuesFromStrings(mapEntry.getValue()));
        }
        _idMap = mapBuilder.build();
    }

    @Override
    public void afterPropertiesSet()
        throws Exception
    {
        // Fails bean initialisation if setIdMap was never called, since lookups would otherwise
        // hit a null map.
        Assert.notNull(_idMap, "Property 'idMap' is required.");
    }

    /**
     * Rewrites a collection of strings into a collection of <T>.
     *
     * @param strings the strings of the collection.
     * @return a collection of T.
     */
    protected abstract Collection<T> createValuesFromStrings(Collection<String> strings);

    @Override
    public ImmutableSet<T> getIdsByExternalKeys(final String keys)
    {
        // Keys are lower-cased on both sides, so an exact lookup ignores case; a multimap get
        // returns an empty set, never null, for a missing key.
        ImmutableSet<T> result = _idMap.get(keys.toLowerCase());
        if (result == null || result.isEmpty())
        {
            // If no matching key is found, try to get values from multimap where keys are regular expressions
            for (final Map.Entry<String, Collection<T>> entries : _idMap.asMap().entrySet())
            {
                final String wildcardKey = entries.getKey();
                // Each stored key is used as a regular expression against the whole lower-cased
                // input, and the first matching entry in iteration order wins, so overlapping
                // patterns depend on map order.
                if (keys.toLowerCase().matches(wildcardKey))
                {
                    return ImmutableSet.copyOf(entries.getValue());
                }
            }
        }
        return result == null ? ImmutableSet.of() : result;
    }
}
