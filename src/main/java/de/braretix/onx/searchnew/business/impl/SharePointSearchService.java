/*
 * Turns OpenSearch feed entries into federated search results and rewrites their links and
 * descriptions with configured regular-expression replacements. An entry that is null or lacks a
 * title or link maps to null and is filtered out. The replacement map is empty until
 * setReplacements is called.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rometools.rome.feed.synd.SyndEntry;

import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Specific SharePoint search service class.
 */
public class SharePointSearchService extends OpenSearchSearchService
{
	
	private Map<String, String> _replacements = Maps.newHashMap();

	private final Function<SyndEntry, FederatedSearchResultEntry> _sharepointToResultEntryFunction =
		new Function<SyndEntry, FederatedSearchResultEntry>()
	{
		
		@Override
		public FederatedSearchResultEntry apply(final SyndEntry input)
		{
			if (input == null)
			{
				return null;
			}
			String title = input.getTitle();
			String link = input.getLink();
			if (title == null || link == null)
			{
				return null;
			}
			
			// Only the link and description are rewritten; the title is used as it is.
			link = applyReplacements(link);
			
			String description = "";
			if (input.getDescription() != null)
			{
				description = applyReplacements(input.getDescription().getValue());
			}

			return createResult(title, link, description);
		}

		@Nonnull
		private final String applyReplacements(@Nonnull final String original)
		{
			String toReplace = original;
			for (Map.Entry<String, String> entry : _replacements.entrySet())
			{
				// Each key is treated as a regex and each value as a replacement string that may
				// contain group references. They are applied in the map's iteration order, each
				// one to the result of the previous.
				toReplace = toReplace.replaceAll(entry.getKey(), entry.getValue());
			}
			return toReplace;
		}
	};
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ImmutableList<FederatedSearchResultEntry> transformResults(
		final int offset, final List<SyndEntry> entries)
	{
		// Lists.transform is a lazy view, so copyOf runs the function once per entry and keeps
		// only the non-null results, preserving their order.
		return ImmutableList.copyOf(Iterables.filter(
			Lists.transform(entries, _sharepointToResultEntryFunction),
			Predicates.notNull()));
	}

	/**
	 * Set string replacements that must be performed on links and descriptions.
	 * 
	 * @param replacements regular expressions mapped to their replacements
	 */
	public void setReplacements(
		@Nonnull final Map<String, String> replacements)
	{
		// Stores the given map itself, so later changes the caller makes to it affect subsequent
		// transformations.
		_replacements = replacements;
	}
}
