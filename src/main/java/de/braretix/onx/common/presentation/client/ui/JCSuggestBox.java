/*
 * Suggest box that shows at most eight suggestions without auto-selecting one. Its popup display
 * keeps the list open when there are no results and shows an empty-result label instead. While the
 * box text is null or empty, the display hides the popup. On each result set it toggles the empty
 * label and empty style, and it can size and place the popup from a page element looked up by id.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.TextBox;
import com.google.common.base.Strings;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.ValueBoxBase;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.util.CollectionUtil;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class JCSuggestBox extends SuggestBox {

  public static class JCSuggestionDisplay extends DefaultSuggestionDisplay {

    /**
     * Set in decorateSuggestionList; showSuggestions relies on it being non-null.
     */
    private Label _emptyLabel;
    private String _parentElementId;

    public JCSuggestionDisplay(final @Nullable String additionalStyleName) {
      setStyleName("juco-suggest-box", true);
      if (!Strings.isNullOrEmpty(additionalStyleName)) {
        setStyleName(additionalStyleName, true);
      }

      // Keeps the popup open with no suggestions so the empty label can show.
      setSuggestionListHiddenWhenEmpty(false);
    }

    protected void setStyleName(final @Nonnull String styleName, final boolean add) {
      getPopupPanel().setStyleName(styleName, add);
    }

    @Override
    protected Widget decorateSuggestionList(final Widget suggestionList) {
      _emptyLabel = new Label(I18nMediator.SEARCH.noResultInTypeahed());
      _emptyLabel.addStyleName("juco-empty-suggest-label");
      return WidgetUtil.flowPanel(suggestionList, _emptyLabel);
    }

    @Override
    protected void showSuggestions(
        final SuggestBox suggestBox,
        final Collection<? extends SuggestOracle.Suggestion> suggestions,
        final boolean isDisplayStringHTML,
        final boolean isAutoSelectEnabled,
        final SuggestionCallback callback) {
      // Empty input hides the popup at once, so no "no results" label appears before the user
      // types.
      if (suggestBox.getValue() == null || suggestBox.getValue().isEmpty()) {
        super.hideSuggestions();
        return;
      }
      final boolean suggestionEmpty = CollectionUtil.isEmpty(suggestions);
      _emptyLabel.setVisible(suggestionEmpty);
      setStyleName("juco-empty-suggest-box", suggestionEmpty);

      RootPanel parentElement = _parentElementId != null ? RootPanel.get(_parentElementId) : null;

      if (parentElement != null) {
        // The popup takes the element's offset width minus two pixels; for example, a 302px wide
        // element gives a 300px popup.
        getPopupPanel().setWidth((parentElement.getOffsetWidth() - 2) + "px");
        setPositionRelativeTo(parentElement);
      } else {
        // A missing id, or an id with no element on the page, passes null, so the base display
        // anchors the popup to the suggest box itself.
        setPositionRelativeTo(null);
      }
      super.showSuggestions(
          suggestBox, suggestions, isDisplayStringHTML, isAutoSelectEnabled, callback);
    }

    /**
     * Id of the parent element to get width and position from
     */
    public void setParentElementId(final @Nullable String parentElementId) {
      _parentElementId = parentElementId;
    }
  }

  public JCSuggestBox(final @Nonnull SuggestOracle oracle) {
    this(oracle, new TextBox(), null);
  }

  public JCSuggestBox(
      final @Nonnull SuggestOracle oracle,
      final @Nonnull ValueBoxBase<String> box,
      final @Nullable String additionalSuggestionDisplayStyle) {
    super(oracle, box, new JCSuggestionDisplay(additionalSuggestionDisplayStyle));
    // Limits requests to eight suggestions and leaves rows unselected until the user picks one.
    setLimit(8);
    setAutoSelectEnabled(false);
  }

  @Override
  public JCSuggestionDisplay getSuggestionDisplay() {
    // The cast holds because both constructors reach the three-argument one, which always passes a
    // JCSuggestionDisplay.
    return (JCSuggestionDisplay) super.getSuggestionDisplay();
  }

  public void setPlaceholder(final @Nullable String placeholder) {
    // Only the TextBox class used here supports placeholders; other value boxes ignore the call.
    if (getValueBox() instanceof TextBox) {
      ((TextBox) getValueBox()).setPlaceholder(placeholder);
    }
  }

  public void setSuggestPopupStyleName(final @Nonnull String styleName, final boolean add) {
    getSuggestionDisplay().setStyleName(styleName, add);
  }
}
