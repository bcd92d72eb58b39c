/*
 * Renders one search result as a badge: a presenter fills the template's slots with icon, title,
 * parent, last-change, option and context-switch widgets. Two overlays come from the search client
 * factory, one for details and one for found-in entries, and the add methods feed them with
 * escaped or highlighted HTML. Clicks on the icon and on the title's target widget both call the
 * presenter's onSelectResult. The found-in label appears only once some found-in data has been
 * added.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.google.common.collect.ImmutableList;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.FieldNameResolver;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.searchnew.presentation.client.SearchClientFactory;

import java.util.Collection;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A Badge on a Search Result Badge Item.<br>
 * TableStructure:
 * <pre>
 * +---------------------------------------------+
 * | Icon | TITLE        |         | last change |
 * |      | Title w/link |  parent | edit-info   |
 * |      | more info    |         | option      |
 * +---------------------------------------------+
 * |      |              found in |             |
 * |      | foundInElement
 * |      |                       |
 * +---------------------------------------------+
 * </pre>
 *
 */
@ParametersAreNonnullByDefault
public class SearchResultBadgeViewImpl extends Composite implements SearchResultBadgeView {

	@UiTemplate("templates/SearchResultBadgeViewImpl.ui.xml")
	interface SearchResultBadgeViewImplUIBinder extends    UiBinder<HTMLPanel, SearchResultBadgeViewImpl> {}
	
	private static final SearchResultBadgeViewImplUIBinder UI_BINDER  = GWT.create(SearchResultBadgeViewImplUIBinder.class);
	
	@UiField Panel       _container;
	@UiField SimplePanel _iconPanel;
	@UiField SimplePanel _title;
	@UiField SimplePanel _parent;
	@UiField SimplePanel _lastChange;
	@UiField SimplePanel _foundIn;
	@UiField SimplePanel _optionPanel;
	@UiField SimplePanel _contextSwitchPanel;
	
	/**
	 * Each overlay gets the same optional extra style name passed to the constructor.
	 */
	private final SearchBadgeOverlayView _foundInOverlay;
	private final SearchBadgeOverlayView _detailsOverlay;
	
	private final Presenter _presenter;
	
	/**
	 * Kept so that replacing the icon or title first removes the old click handler; without this,
	 * a replaced widget would keep calling onSelectResult.
	 */
	private HandlerRegistration _iconSelectHandlerRegistration;
	private HandlerRegistration _titleSelectHandlerRegistration;
	
	public SearchResultBadgeViewImpl(
			final ClientFactory         clientFactory,
			final Presenter             presenter,
			final boolean               hasContextSwitch,
			@Nullable final String      additionalOverlayStyleName) {
		
		_presenter = presenter;
		final SearchClientFactory searchClientFactory = clientFactory.searchFactory();
		_foundInOverlay = searchClientFactory.createSearchBadgeOverlayView (additionalOverlayStyleName);
		_detailsOverlay = searchClientFactory.createSearchBadgeOverlayView(additionalOverlayStyleName);
		
		initWidget(UI_BINDER.createAndBindUi(this));
		
		// Gives the badge container the ARIA main role.
		Roles.getMainRole().set(_container.getElement());

		// When false, the panel stays hidden even after setContextSwitchWidget fills it, since
		// nothing else in this class changes its visibility.
		_contextSwitchPanel.setVisible(hasContextSwitch);

	}

	@Override
	public Widget asWidget() {
		
		return this;
	}
	
	@Override
	public void setIconWidget(final Widget icon) {
		
		if (_iconSelectHandlerRegistration != null){
			_iconSelectHandlerRegistration.removeHandler();
		}
		// A null icon clears the panel and leaves no click handler registered.
		_iconSelectHandlerRegistration = icon != null ? addOnSelectHandler(icon) : null;
		
		_iconPanel.setWidget(icon);
	}
	
	@Override
	public void setTitleWidget(final InlineHyperlink title) {
		
		setTitleWidget(title, title);
	}
	
	/**
	 * Every select path goes through here, so any icon or title click ends in the presenter's
	 * onSelectResult.
	 */
	private HandlerRegistration addOnSelectHandler(final Widget widget){
		return addClickEvent(widget, e -> _presenter.onSelectResult());
	}
	
	/**
	 * Widgets with their own click support register normally; any other widget first sinks
	 * ONCLICK, because a GWT widget only receives browser events it has sunk.
	 */
	private HandlerRegistration addClickEvent(final Widget widget, final ClickHandler handler){
		if (widget instanceof HasClickHandlers) {
			return ((HasClickHandlers) widget).addClickHandler(handler);
		}
		widget.sinkEvents( Event.ONCLICK );
		return widget.addHandler(handler, ClickEvent.getType());
	}
	
	@Override
	public void setTitleWidget(final Widget title, final Widget overlayAndTrackingTarget) {
		
		if (_titleSelectHandlerRegistration != null){
			_titleSelectHandlerRegistration.removeHandler();
		}
		_titleSelectHandlerRegistration = addOnSelectHandler(overlayAndTrackingTarget);
		_title.setWidget(title);
		_detailsOverlay.applyDelayedOpenHandler(overlayAndTrackingTarget, _title);
	}
	
	@Override
	public void setParentWidget(final Widget subtitle) {
		
		_parent.setWidget(subtitle);
	}
	
	@Override
	public void setOptionIcon(final Widget option) {
		
		_optionPanel.setWidget(option);
	}
	
	@Override
	public void setLastChangeWidget(final Widget lastChange) {
		
		_lastChange.setWidget(lastChange);
	}
	
	@Override
	public void addDetails(final String fieldname, final String text) {
		// HTMLUtil.htmlEscape runs first, because fromTrustedString wraps the string as SafeHtml
		// without escaping anything itself.
		_detailsOverlay.add(fieldname, SafeHtmlUtils.fromTrustedString(HTMLUtil.htmlEscape(text)));
	}
	
	@Override
	public void addFoundInAndDetails(final String fieldname, final String originText, final @Nullable BadgeField highlightedField) {
		_detailsOverlay.add(fieldname,
			HTMLUtil.highlightedHtmlEscape(originText)
		);
		
		if (highlightedField != null){
			setHasFoundInData(true);
			_foundInOverlay.add(fieldname,
				HTMLUtil.mergeHighlighting(
					originText,
					ImmutableList.of(
						highlightedField.getContent()
					)
				)
			);
		}
	}
	
	@Override
	public void addDetails(final String fieldname, final Widget widget) {
		_detailsOverlay.add(fieldname,widget);
	}
	
	/**
	 * A null or empty collection adds nothing; otherwise each field is added under the name the
	 * resolver gives it.
	 */
	@Override
	public void addDetails(final Collection<BadgeField> badgeFields, final FieldNameResolver fieldNameResolver) {
		if (badgeFields != null && !badgeFields.isEmpty()){
			for (final BadgeField field : badgeFields){
				_detailsOverlay.add(
					fieldNameResolver.resolveFieldName(field),
					HTMLUtil.highlightedHtmlEscape(field.getContent())
				);
			}
		}
	}
	
	@Override
	public void addFoundIn(final Collection<BadgeField> badgeFields, final FieldNameResolver fieldNameResolver) {
		if (badgeFields != null && !badgeFields.isEmpty()){
			setHasFoundInData(true);
			for (final BadgeField field : badgeFields){
				_foundInOverlay.add(
					fieldNameResolver.resolveFieldName(field),
					HTMLUtil.highlightedHtmlEscape(field.getContent())
				);
			}
		}
	}
	
	/**
	 * Every true call replaces the label with a new one and attaches the overlay opener to it
	 * again; within this class it is only ever called with true.
	 */
	private void setHasFoundInData(final boolean hasFoundInData){
		if (hasFoundInData){
			final Label label = new Label(I18nMediator.SEARCH.foundIn());
			_foundIn.setWidget(label);
			_foundInOverlay.applyDelayedOpenHandler(label, _foundIn);
		} else {
			_foundIn.clear();
		}
	}
	
	@Override
	public void setContextSwitchWidget(final Widget contextSwitch) {

		// Uses setWidget, so a later call replaces the widget the panel already holds.
		_contextSwitchPanel.setWidget(contextSwitch);
	}
	
	@Override
	public void setParentEnabled(final boolean enabled) {

		_parent.setVisible(enabled);
	}
}
