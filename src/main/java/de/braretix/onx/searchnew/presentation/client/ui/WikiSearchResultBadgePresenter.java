/*
 * Builds the search-result badge for a wiki hit from a WikiSearchResultBadgeModel. The constructor
 * passes the model id to the base presenter and then fills the shared view with an icon and a
 * title, the parent flag, the modify date and the found-in fields. The icon and the title link to
 * the same history token, which token() builds from the model id. Found-in fields are labelled by
 * WikiFieldNameResolver.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.InlineHyperlink;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.FieldNameResolver;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WikiSearchResultBadgePresenter extends BaseSearchResultBadgePresenter {
	public WikiSearchResultBadgePresenter(final ClientFactory clientFactory,
			final WikiSearchResultBadgeModel model,
			final boolean displayParents,
			final boolean displayContextSwitch,
			@Nullable final SearchTrackingInfo searchTrackingInfo,
			@Nullable final String additionalOverlayStyleName) {
		super(clientFactory, displayContextSwitch, model.getId(),
				searchTrackingInfo, additionalOverlayStyleName);

		setIcon(model);
		setTitle(model);
		_view.setParentEnabled(displayParents);

		setLastChangeDate(model.getModifyDate());

		_view.addFoundIn(model.getFoundInFields(),
				WikiFieldNameResolver.INSTANCE);
	}

	/**
	 * A null name leaves the view without a title widget, while the icon is still set from the
	 * same model.
	 */
	private void setTitle(final WikiSearchResultBadgeModel model) {
		final String targetHistoryToken = token(model);
		final String name = model.getName();
		if (name != null) {
			final InlineHyperlink link = new InlineHyperlink(name, targetHistoryToken);
			// The constructor text is replaced by HTML-escaped markup that keeps the search
			// highlight, while the tooltip gets the name with the highlight tag stripped.
			link.setHTML(HTMLUtil.highlightedHtmlEscape(name));
			link.setTitle(HTMLUtil.removeHighlightTag(name));
			_view.setTitleWidget(link);
		}
	}

	@Nonnull
	private String token(final WikiSearchResultBadgeModel model) {
		// Every "WIKI_WIKI," in the path gets its comma encoded as %2C, so an id that renders as
		// WIKI_WIKI,7 yields the token /wiki/wikis/WIKI_WIKI%2C7.
		return ("/wiki/wikis/" + model.getId()).replace("WIKI_WIKI,", "WIKI_WIKI%2C");
	}

	/**
	 * The hyperlink has empty text, so the Font Awesome style classes alone make up the visible
	 * icon.
	 */
	private void setIcon(final WikiSearchResultBadgeModel model) {
		final Hyperlink icon = new Hyperlink("", token(model));
		icon.addStyleName("fa");
		icon.addStyleName("fa-book-open");
		icon.addStyleName("action");
		icon.addStyleName("badgeIcon");
		icon.addStyleName("app-wiki-color");
		icon.setTitle(HTMLUtil.removeHighlightTag(model.getName()));
		_view.setIconWidget(icon);
	}

	enum WikiFieldNameResolver implements FieldNameResolver {
		INSTANCE;

		@Override
		public String resolveFieldName(final BadgeField field) {
			// Only the "description" field gets a localized label; every other field name resolves
			// to an empty string.
			switch (field.getName()) {
				case "description":
					return I18nMediator.BASIC_CONSTANTS.description();
				default:
					return "";
			}
		}
	}
}
