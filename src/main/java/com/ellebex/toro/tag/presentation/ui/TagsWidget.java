/*
 * Shows a comma-separated tag string as a row of hyperlinks, each leading to a platform-wide
 * search filtered by that tag under the current filter type. setTags trims each entry and rebuilds
 * the panel at once. So the filter type and letter limit must be set before setTags to affect the
 * links. The default constructor leaves the panel empty until setTags is called.
 */
package com.ellebex.toro.tag.presentation.ui;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;

import de.braretix.onx.searchnew.presentation.client.ClientSearchConfigurationProvider;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.TagSubFilter;

public class TagsWidget extends FlowPanel {
	private FilterType _filterType = null;

	private int _maxLetterCountPerLine = 35;

	private String[] _tags = new String[] {};

	public TagsWidget() {
		super();

	}

	public TagsWidget(final String tags, final FilterType filterType) {
		super();
		setFilterType(filterType);
		setTags(tags);
	}

	protected void initGUI() {
		addStyleName("tags");
		clear();
		Panel wrapper;

		if ((_tags != null) && (_tags.length > 0)) {
			for (int i = 0; i < _tags.length; i++) {
				wrapper = new FlowPanel();
				wrapper.addStyleName("wrapper");
				wrapper.add(getTagLink(_tags[i].trim()));
				// The comma is skipped when the next entry is blank. For "a,,b" the link for a
				// gets no comma, while the blank entry still gets its own wrapper.
				if ((i + 1 < _tags.length) && (ClientStringUtil.hasText(_tags[i + 1]))) {
					wrapper.add(new Label(", "));
				}
				add(wrapper);
			}
			setVisible(true);
		} else {
			setVisible(false);
		}
	}

	private Hyperlink getTagLink(final String tag) {
		// The link text keeps the tag's case, but the search token filters on its lower-case form.
		Hyperlink tagLink = new Hyperlink(
				tag,
				SearchHandler.tokenFor(SearchHandler.parameters(_filterType, SearchContext.ENTIRE_PLATFORM)
						.withDefaultSortTypeAndSubfilter(ClientSearchConfigurationProvider.INSTANCE)
						.withAdditionalSubfilter(new TagSubFilter(tag.toLowerCase()))));
		tagLink = WidgetUtil.trimLongHyperlinks(tagLink, _maxLetterCountPerLine);
		return tagLink;
	}

	public int getMaxTagsLetterCount() {
		return _maxLetterCountPerLine;
	}

	public void setMaxTagsLetterCount(final int maxTagsLetterCount) {
		_maxLetterCountPerLine = maxTagsLetterCount;
	}

	public FilterType getFilterType() {
		return _filterType;
	}

	public void setFilterType(final FilterType filterType) {
		_filterType = filterType;
	}

	public void setTags(final String[] tags) {
		_tags = new String[tags.length];
		for (int i = 0; i < tags.length; i++) {
			_tags[i] = tags[i].trim();
		}
		initGUI();
	}

	public void setTags(final String tags) {
		// Input without text yields an empty array, which hides the widget. Otherwise "a, b"
		// splits into "a" and " b", and setTags trims both.
		setTags(ClientStringUtil.hasText(tags) ? tags.split(",") : new String[0]);
	}
}
