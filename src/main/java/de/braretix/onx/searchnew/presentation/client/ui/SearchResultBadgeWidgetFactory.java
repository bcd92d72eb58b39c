/*
 * Turns each kind of search result badge model into a widget through the visitor pattern. Every
 * visit method builds the presenter that matches the model type and returns that presenter's view
 * as a widget; the presenter itself is not kept. Display options, the search string, tracking info
 * and the overlay style name are captured once in the constructor and reused for every badge.
 * Parents, context switch, tracking info and overlay style go to all ten presenters, while the
 * other options go only to some.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeVisitor;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SearchResultBadgeWidgetFactory implements SearchResultBadgeVisitor<Widget> {

	/**
	 * Publication date goes only to the person, workstream and drive document presenters; entity
	 * member info goes only to the person presenter.
	 */
	private final boolean _displayPublicationDate;
	private final boolean _displayEntityMemberInfo;
	private final boolean _displayParents;
	private final boolean _displayContextSwitch;

	private final ClientFactory _clientFactory;

	/**
	 * May be null; it is passed only to the news post, news channel and chat presenters.
	 */
	private final String _searchString;

	private final SearchTrackingInfo _searchTrackingInfo;

	private final String _additionalOverlayStyleName;
	
	/**
	 * The search string sits between two pairs of booleans in the parameter list, so callers must
	 * keep the boolean arguments in this exact order.
	 */
	public SearchResultBadgeWidgetFactory(
		final ClientFactory clientFactory,
		final boolean displayPublicationDate, 
		final boolean displayEntityMemberInfo,
		@Nullable final String searchString,
		final boolean displayParents,
		final boolean displayContextSwitch,
		@Nullable final SearchTrackingInfo searchTrackingInfo,
		@Nullable final String additionalOverlayStyleName) {
		
		_clientFactory = clientFactory;
		_displayPublicationDate = displayPublicationDate;
		_displayEntityMemberInfo = displayEntityMemberInfo;
		_displayParents = displayParents;
		_displayContextSwitch = displayContextSwitch;
		_searchString = searchString;
		_searchTrackingInfo = searchTrackingInfo;
		_additionalOverlayStyleName = additionalOverlayStyleName;
	}
	
	@Override
	public Widget visitEntity(final EntitySearchResultBadgeModel entity) {
		return new EntitySearchResultBadgePresenter(
			_clientFactory, 
			entity, 
			_displayParents, 
			_displayContextSwitch,
			_searchTrackingInfo,
			_additionalOverlayStyleName).getView().asWidget();
	}

	@Override
	public Widget visitPerson(final PersonSearchResultBadgeModel person) {
		
		return new PersonSearchResultBadgePresenter(
			_clientFactory,
			person, 
			_displayPublicationDate, 
			_displayEntityMemberInfo,
			_displayParents, 
			_displayContextSwitch,
			_searchTrackingInfo,
			_additionalOverlayStyleName)
				.getView().asWidget();
	}

	@Override
	public Widget visitWorkstream(final WorkstreamSearchResultBadgeModel workstream) {
		
		return new WorkstreamSearchResultBadgePresenter(
			_clientFactory, 
			workstream, 
			_displayPublicationDate, 
			_displayParents, 
			_displayContextSwitch,
			_searchTrackingInfo,
			_additionalOverlayStyleName)
				.getView().asWidget();
	}

	@Override
	public Widget visitNewsPost(final NewsPostSearchResultBadgeModel model) {
		
		return new NewsPostSearchResultBadgePresenter(
			_clientFactory, 
			model, 
			_searchString, 
			_displayParents, 
			_displayContextSwitch,
			_searchTrackingInfo,
			_additionalOverlayStyleName)
				.getView().asWidget();
	}
	
	@Override
	public Widget visitNewsChannel(final NewsChannelSearchResultBadgeModel model) {
		
		return new NewsChannelSearchResultBadgePresenter(
			_clientFactory, 
			model, 
			_searchString, 
			_displayParents, 
			_displayContextSwitch,
			_searchTrackingInfo,
			_additionalOverlayStyleName)
				.getView().asWidget();
	}

	@Override
	public Widget visitChat(final ChatSearchResultBadgeModel chat) {

		return new ChatSearchResultBadgePresenter(
				_clientFactory,
				chat,
				_searchString,
				_displayParents,
				_displayContextSwitch,
				_searchTrackingInfo,
				_additionalOverlayStyleName)
				.getView().asWidget();
	}

	@Override
	public Widget visitDriveDocument(final DriveDocumentSearchResultBadgeModel driveDocument) {
		
		return new DriveDocumentSearchResultBadgePresenter(
			_clientFactory, 
			driveDocument, 
			_displayPublicationDate, 
			_displayParents, 
			_displayContextSwitch,
			_searchTrackingInfo,
			_additionalOverlayStyleName)
				.getView().asWidget();
	}

	@Override
	public Widget visitWiki(final WikiSearchResultBadgeModel wiki) {
		
		return new WikiSearchResultBadgePresenter(
			_clientFactory, 
			wiki, 
			_displayParents, 
			_displayContextSwitch,
			_searchTrackingInfo,
			_additionalOverlayStyleName)
				.getView().asWidget();
	}

	@Override
	public Widget visitChapter(final ChapterSearchResultBadgeModel chapter) {
		
		return new ChapterSearchResultBadgePresenter(
			_clientFactory, 
			chapter, 
			_displayParents, 
			_displayContextSwitch,
			_searchTrackingInfo,
			_additionalOverlayStyleName)
				.getView().asWidget();
	}

	@Override
	public Widget visitArticle(final ArticleSearchResultBadgeModel article) {
		
		return new ArticleSearchResultBadgePresenter(
			_clientFactory, 
			article, 
			_displayParents, 
			_displayContextSwitch,
			_searchTrackingInfo,
			_additionalOverlayStyleName)
				.getView().asWidget();
	}

	/**
	 * Null when the factory was built without tracking info; each presenter received the same
	 * possibly null value.
	 */
	@CheckForNull
	public SearchTrackingInfo getSearchTrackingInfo() {
		
		return _searchTrackingInfo;
	}
}
