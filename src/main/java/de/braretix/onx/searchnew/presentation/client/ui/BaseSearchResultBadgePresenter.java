/*
 * Base presenter shared by search-result badges. It holds the badge view obtained from the search
 * factory and helpers that subclasses call to fill it. These build parent links with a plain-text
 * tooltip, relative change dates, optional publication details and a name-keyed index of badge
 * fields. When a user opens a result it sends learn-to-rank feedback, but only under the
 * conditions checked in track.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientRelativeDateUtil;
import de.braretix.onx.common.presentation.client.IgnoreResultAsyncCallback;
import de.braretix.onx.common.presentation.client.ui.JucoSafeHtmlTemplates;
import de.braretix.onx.common.presentation.client.ui.RelativeDateLabel;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.Teaser;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class BaseSearchResultBadgePresenter implements SearchResultBadgeView.Presenter
{
	protected static final String NEWS_POSTS = "/news/posts/";
	protected static final String NEWS_CHANNEL = "/news/channel/";

	protected final SearchResultBadgeView _view;
	protected final ClientFactory _clientFactory;
	protected final SearchTrackingInfo _searchTrackingInfo;
	protected final SearchableId _searchResultId;

	public BaseSearchResultBadgePresenter(final ClientFactory clientFactory
										, final boolean withContextSwitch
										, final SearchableId searchResultId
										, @Nullable final SearchTrackingInfo searchTrackingInfo
										, @Nullable final String additionalOverlayStyleName)
	{
		_clientFactory = clientFactory;
		_searchTrackingInfo = searchTrackingInfo;
		_searchResultId = searchResultId;
		// The view is created last and receives this presenter, after every field it might read
		// has been assigned.
		_view = _clientFactory.searchFactory()
			.getSearchResultBadgeView(this, withContextSwitch, additionalOverlayStyleName);
	}

	@Override
	public SearchResultBadgeView getView()
	{
		return _view;
	}

	@Nonnull
	protected static List<String> getParentsHtmlLinks(@Nullable final PersonTeaserModel linkedProfile,
			@Nullable final List<EntityInfo> linkedEntities)
	{
		final ImmutableList.Builder<SafeHtml> parentsLinks = ImmutableList.builder();
		// Entity links come first and the profile link last; getParentsNames uses the opposite
		// order.
		parentsLinks.addAll(EntityUtils.createEntityNamesOrLabelsHtml(linkedEntities));

		if(linkedProfile != null)
		{
			parentsLinks.add(PersonUtil.profileLinkAsHtml(linkedProfile));
		}

		// Converts each SafeHtml to its string form so the links can be joined into one HTML
		// fragment.
		return FluentIterable.from(parentsLinks.build()).transform(JucoSafeHtmlTemplates.SAFE_HTML_TO_STRING).toList();
	}

	@Nonnull
	private static String getRelativeDateString(@Nullable final Date date)
	{
		// A null date yields an empty string, so the change label is still set but shows nothing.
		return date == null ? "" : ClientRelativeDateUtil.INSTANCE.getRelativeTime(date);
	}

	protected void setParent(@Nullable final PersonTeaserModel linkedProfile,
			@Nullable final List<EntityInfo> linkedEntities)
	{
		// Enables the parent slot even when no links exist and no widget is set below.
		_view.setParentEnabled(true);

		final List<String> parentsHtmlLinks = getParentsHtmlLinks(linkedProfile, linkedEntities);
		if(!CollectionUtil.isEmpty(parentsHtmlLinks))
		{
			// Links are joined with a comma and space into HTML; the tooltip joins plain names the
			// same way. Example: one profile and one entity give HTML entity link, then profile
			// link, but a title of full name, then entity name.
			final HTML parents = new HTML(Joiner.on(", ").join(parentsHtmlLinks));
			parents.setTitle(Joiner.on(", ").join(getParentsNames(linkedProfile, linkedEntities)));
			_view.setParentWidget(parents);
		}
	}

	private static ImmutableList<String> getParentsNames(@Nullable final PersonTeaserModel linkedProfile,
			@Nullable final List<EntityInfo> linkedEntities)
	{
		final ImmutableList.Builder<String> parentNames = ImmutableList.builder();
		if(linkedProfile != null)
		{
			parentNames.add(PersonUtil.fullName(linkedProfile));
		}
		
		// Entities without a name are dropped from the tooltip by the notNull filter.
		if(linkedEntities != null && !CollectionUtil.isEmpty(linkedEntities))
		{
			parentNames.addAll(FluentIterable.from(linkedEntities)
					.transform(Teaser.GET_NAME)
					.filter(Predicates.notNull())
					.toList());
		}
		
		return parentNames.build();
	}

	protected void setLastChangeDate(@Nullable final Date modifyDate)
	{
		_view.setLastChangeWidget(new Label(getRelativeDateString(modifyDate)));
	}

	protected void addPublicationDate(final boolean show, @Nullable final Date publicationDate)
	{
		if(show && publicationDate != null)
		{
			_view.addDetails(I18nMediator.SEARCH.publicationDate(), new RelativeDateLabel(publicationDate));
		}
	}

	@Nonnull
	protected static HashMap<String, BadgeField> mapBadgeFieldByName(@Nullable final Collection<BadgeField> badgeFields)
	{
		if(badgeFields == null)
		{
			// A null collection gives a new, empty, mutable map, so callers can add to it either
			// way.
			return new HashMap<>();
		}

		final HashMap<String, BadgeField> result = new HashMap<>(badgeFields.size());
		// Guava's uniqueIndex throws if two badge fields share a name.
		result.putAll(Maps.uniqueIndex(badgeFields, BadgeField.TO_NAME));
		return result;
	}

	@Override
	public void onSelectResult()
	{
		track(SearchTrackingAction.USER_OPEN_RESULT);
	}

	private void track(final SearchTrackingAction action)
	{
		// Feedback is sent only when tracking info was supplied and learn-to-rank is not DISABLED;
		// the call's result is ignored.
		if(_searchTrackingInfo != null && _clientFactory.getHostPropertiesBean()
			.getLearnToRankEnabled() != LearnToRankToggleValue.DISABLED)
		{
			_clientFactory.searchFactory()
				.controller()
				.trackFeedback(_searchTrackingInfo.getSearchId()
					, CompoundIdStringUtil.getCompoundIdSearchStringFromSearchableId(_searchResultId)
					, action
					, _searchTrackingInfo.getSearchParameters()
						.getSortType()
					, IgnoreResultAsyncCallback.newCallback());
		}
	}

}
