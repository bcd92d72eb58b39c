package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.FieldNameResolver;
import de.braretix.onx.common.shared.model.BadgeField;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A Badge on a Search Result Badge Item. For more details see: {@link SearchResultBadgeViewImpl}
 *
 */
@ParametersAreNonnullByDefault
public interface SearchResultBadgeView extends IsWidget {

	/** The icon showing the type of result.
	 	The icon is picked by the presenter.
	 */
	void setIconWidget(@Nullable Widget icon);
	
	/** Add widget that contains the title of the article. Generally this is a link to the article. */
	void setTitleWidget(InlineHyperlink title);

	/**
	 * Allows different widgets for the title and for applying the overlay handler
	 * @param titleWidget
	 * 		The title itself, normally {@link InlineHyperlink} and its parents
	 * @param overlayAndTrackingTarget
	 * 		The widget to chose by ({@link SearchBadgeOverlayView#applyDelayedOpenHandler})
	 * 		and to place the click handler on for tracking
	 */
	void setTitleWidget(Widget titleWidget, Widget overlayAndTrackingTarget);
	
	/** Add the widget that tells what this parents are. Normally this shows the chapter of the article. */
	void setParentWidget(@Nullable Widget subtitle);

	/** Enables or disables the search result parent. Note: The enable status is not required by the view implementation itself.
	 The reason for the enable status to belong here is as this widget contains the parent and it must be responsible to handle visibility. */
	void setParentEnabled(boolean enabled);

	/** Add widget that opens the additional options */
	void setOptionIcon(Widget option);
	
	/** Adds additional info to the details overlay as title + value */
	void addDetails(String fieldname, String text);
	
	/** Highlights the search results values,
		then adds additional info to the details overlay as title + value
		and adds found in. */
	void addFoundInAndDetails(String fieldname, String originText, @Nullable BadgeField highlightedField);
	
	/** Adds additional info to the details overlay as title + custom widget */
	void addDetails(String fieldname, Widget widget);
	
	/**
	 * Adds additional info to the details overlay from search results
	 */
	void addDetails(@Nullable Collection<BadgeField> badgeFields, FieldNameResolver fieldNameResolver);

	/** Adds additional info to the foundIn overlay from search results. Marks the body as having found in data. */
	void addFoundIn(@Nullable Collection<BadgeField> badgeFields, FieldNameResolver fieldNameResolver);

	/** Add widget that contains the last change info of the article. */
	void setLastChangeWidget(Widget lastChange);
	
	/** Add widget that contains a link to the context of the resource that may be opened in the navigator */
	void setContextSwitchWidget(Widget contextSwitch);
	
	/**
	 * Callback side of the badge. onSelectResult fires when the icon or the title's tracking
	 * target is clicked.
	 */
	public interface Presenter {
		@Nonnull
		SearchResultBadgeView getView();
		void onSelectResult();
	}
}
