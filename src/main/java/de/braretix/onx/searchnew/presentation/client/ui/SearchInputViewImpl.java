/*
 * Builds the search input bar from a UiBinder template and connects it to a presenter. The
 * constructor binds the template, which creates the suggest box through the @UiFactory method,
 * then routes suggestion completion, icon clicks and raw key presses to the presenter. Nearly
 * every other method passes its value straight to the suggest box, so text, search context, filter
 * type, sub-filters, pending suggestion requests and selection checks all live in that box. The
 * two exceptions place a filter-toggle view in its own panel and append a save-search-filter menu
 * to the root panel.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.searchnew.presentation.client.SearchSuggestBox;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SearchInputViewImpl extends Composite implements SearchInputView {
	@UiTemplate("templates/SearchInputView.ui.xml")
	interface SearchInputViewUIBinder extends
			UiBinder<HTMLPanel, SearchInputViewImpl> {
	}
	
	private static final SearchInputViewUIBinder UI_BINDER = GWT.create( SearchInputViewUIBinder.class );
	
	/**
	 * Filled by UiBinder during createAndBindUi; this one is built by getSearchSuggestBox rather
	 * than a default constructor.
	 */
	@UiField
	SearchSuggestBox _searchBox;
	
	@UiField
	JCIconOnlyAnchor _searchIcon;
	
	@UiField
	SimplePanel _searchFilterTogglePanel;
	
	/**
	 * Root panel from the template, kept so showSaveSearchFilterMenu can add a widget and a style
	 * name to it later.
	 */
	private final HTMLPanel _container;
	
	private final Presenter _presenter;

	private final String _trackingContext;

	private final ClientFactory _clientFactory;
	
	public SearchInputViewImpl(
		final ClientFactory clientFactory,
		final Presenter presenter, 
		final String trackingContext) {
		
		// Both fields must be set before createAndBindUi, because binding calls
		// getSearchSuggestBox, which reads them to build the suggest box.
		_clientFactory = clientFactory;
		_trackingContext = trackingContext;
		
		_container = UI_BINDER.createAndBindUi( this );
		initWidget( _container );
		
		_presenter = presenter;
		_searchBox.setPlaceholder(I18nMediator.SEARCH.searchAction());
		// The completed search string is not forwarded; the presenter gets only the notification.
		_searchBox.setCompleteSearchHandler(new SearchSuggestBox.CompleteSearchHandler() {
			
			@Override
			public void onCompleteSearch(final String searchString) {
				_presenter.onCompleteSearch();
			}
		});
		
		// Handler sits on the inner value box, so every key pressed in the text field reaches the
		// presenter, which decides what the key means.
		_searchBox.getValueBox().addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				_presenter.onKeyDown(event);
			}
		});
		
		// Clicking the icon takes the same presenter path as completing a suggestion.
		_searchIcon.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(final ClickEvent event) {
				_presenter.onCompleteSearch();
			}
		});

		// Gives the widget's root element the ARIA search role for assistive technology.
		Roles.getSearchRole().set(getElement());
	}

	/**
	 * UiBinder calls this instead of a no-argument constructor when it creates _searchBox, passing
	 * the client factory, a fixed style name and the tracking context.
	 */
	@Nonnull
	@UiFactory
	public SearchSuggestBox getSearchSuggestBox() {
		return new SearchSuggestBox(_clientFactory, "search-result-widget-suggest-box", _trackingContext);
	}
	
	@Override
	public String getText() {
		
		return _searchBox.getText();
	}
	
	@Override
	public void setText(final String text) {
		
		_searchBox.setText(text);
	}
	
	@Override
	public void setSearchContextModel(final SearchContextModel searchContextModel) {
		
		_searchBox.setSearchContextModel(searchContextModel);
	}

	@Override
	public void setFilterType(final FilterType filterType) {
		
		_searchBox.setFilterType(filterType);
	}

	@Override
	public void setAdditionalFilter(final Set<SubFilter> subfilter) {
		
		_searchBox.setAdditionalFilter(subfilter);
	}

	@Override
	public void cancelSuggestionRequest() {
		
		_searchBox.cancelSuggestionRequest();
	}
	
	@Override
	public boolean checkIfItemWasSelected() {
		
		return _searchBox.checkIfItemWasSelected();
	}

	@Override
	public void setSearchFilterToggle(final SearchFilterTogglePresenter searchFilterToggle) {
		
		// Visibility follows isEnabled only at the time of this call; a later change to the toggle
		// is not reflected unless this method runs again.
		_searchFilterTogglePanel.setWidget(searchFilterToggle.getView());
		_searchFilterTogglePanel.setVisible(searchFilterToggle.isEnabled());
	}

	@Override
	public void showSaveSearchFilterMenu(final boolean visible) {

		// Only true has an effect: each true call adds the style name and appends another menu
		// widget, and false leaves any menu already added in place.
		if(visible) {

			_container.addStyleName("has-save-search-filter-menu");
			_container.add(new ReactSaveSearchFilterMenuWidget());
		}
	}
}
