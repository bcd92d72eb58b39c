/*
 * A search text box with a suggestion popup fed by SearchTextBoxSolrSuggestOracle. Key handling
 * cancels pending suggestion requests on empty text, Escape or Enter. Choosing a suggestion
 * without data triggers a full search through CompleteSearchHandler and restores the earlier text.
 * Choosing one with data navigates to the history token built from it and clears the box. Setters
 * pass filter type, context and extra subfilters through to the oracle, and _itemSelected records
 * a selection until it is read.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.ValueBoxBase;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.common.presentation.client.ui.JCSuggestBox;
import de.braretix.onx.common.presentation.client.ui.TextBoxUtil;
import de.braretix.onx.searchnew.presentation.client.ui.HistoryTokenSearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public class SearchSuggestBox extends JCSuggestBox
{

  /**
   * The same oracle instance handed to the superclass, kept typed so its search-specific setters
   * can be called.
   */
  private final SearchTextBoxSolrSuggestOracle _suggestOracle;

  private CompleteSearchHandler _completeSearchHandler;

  private SuggestionSelectedHandler _suggestionSelectedHandler;

  /**
   * Set by every selection and cleared only by checkIfItemWasSelected.
   */
  private boolean _itemSelected = false;

  /**
   * Text before the most recent setText call or Enter press. It is used to restore the box after a
   * full-search selection and as input for the navigation token.
   */
  private String _oldText = "";

  public SearchSuggestBox(@Nonnull final ClientFactory clientFactory, @Nonnull final String popupAdditionalStyleName, @Nonnull final String trackingContext)
  {
    super(new SearchTextBoxSolrSuggestOracle(clientFactory), (ValueBoxBase) TextBoxUtil.createTextBoxWithPlaceholder(I18nMediator.SEARCH.searchAction()), popupAdditionalStyleName);
    // The cast holds because the superclass gets the oracle created in the super call just above.
    this._suggestOracle = (SearchTextBoxSolrSuggestOracle) getSuggestOracle();

    setStyleName("gwt-TextBox");

  /* -------------------------------------------------------------------------------------------- *
   * Event handling
   * -------------------------------------------------------------------------------------------- */

    getValueBox().addKeyUpHandler(event -> {
      // Whitespace-only text or the Escape key code 27 cancels any running suggestion request and
      // hides the popup.
      if (getValueBox().getText().trim().equals("") || (27 == event.getNativeKeyCode()))
      {
        cancelSuggestionRequest();
      }
      // Enter (key code 13) also cancels suggestions and records the current text as the text to
      // restore.
      if (13 == event.getNativeKeyCode())
      {
        cancelSuggestionRequest();
        SearchSuggestBox.this._oldText = getText();
      }
    });

    addSelectionHandler(event -> {

      SearchSuggestBox.this._itemSelected = true;
      @SuppressWarnings("unchecked")
      final DataSuggestion<SuggestModel<?, ?>> suggest = (DataSuggestion<SuggestModel<?, ?>>) event.getSelectedItem();

      final SuggestModel<?, ?> suggestData = suggest.getData();
      // Runs only when a full-search handler is set and the chosen suggestion carries no data. The
      // text is reset through super.setText so that _oldText is not overwritten.
      if ((_completeSearchHandler != null) && (suggestData == null))
      {
        /*
         * undo the effect of the selection handler selection.
         */
        SearchSuggestBox.super.setText(SearchSuggestBox.this._oldText);
        _completeSearchHandler.onCompleteSearch(suggest.getReplacementString());
      }
      // A suggestion with data always navigates, whether or not a selection handler is set. The
      // handler is told only after the box has been cleared.
      if (suggestData != null)
      {
        // The visitor builds the target token from the suggestion and the previously typed text,
        // and History.newItem starts the navigation.
        History.newItem(suggestData.visit(new HistoryTokenSearchSuggestModelVisitor(SearchSuggestBox.this._oldText, ClientFactoryImpl.INSTANCE)));
        setValue(""); /*
                       * Call setValue("") for a complete reset of the search
                       * suggest box.
                       */
        if (_suggestionSelectedHandler != null)
        {
          _suggestionSelectedHandler.onSelect(suggestData);
        }
      }
    });
  }

  @Override
  public void setText(final String text)
  {
    // Each programmatic text change remembers the text it replaces, so a later full-search
    // selection can restore it.
    this._oldText = getText();
    super.setText(text);
  }

  public void setCompleteSearchHandler(@Nullable final CompleteSearchHandler handler)
  {
    _completeSearchHandler = handler;
  }

  public void setSuggestionSelectedHandler(@Nullable final SuggestionSelectedHandler handler)
  {
    _suggestionSelectedHandler = handler;
  }

  public void setFilterType(@Nullable final FilterType filterType)
  {
    // A null filter type widens suggestions to all types; either way the oracle gets exactly one
    // filter type.
    if (filterType != null)
    {
      this._suggestOracle.setFilterTypes(ImmutableSet.of(filterType));
    }
    else
    {
      this._suggestOracle.setFilterTypes(ImmutableSet.of(StaticFilterType.ALL));
    }
  }

  public void setSearchContextModel(final SearchContextModel model)
  {
    this._suggestOracle.setSearchContextModel(model);
  }

  public void setAdditionalFilter(final Collection<SubFilter> additionalFilter)
  {
    this._suggestOracle.setAdditionalFilter(additionalFilter);
  }

  public boolean isSuggestionListShowing()
  {
    return getSuggestionDisplay().isSuggestionListShowing();
  }

  public boolean checkIfItemWasSelected()
  {
    // Read-and-clear: after a selection this returns true once, then false until the next
    // selection.
    final boolean result = this._itemSelected;
    this._itemSelected = false;
    return result;
  }

  public void cancelSuggestionRequest()
  {
    // The oracle request is cancelled first so a late response cannot reopen the popup, then the
    // popup is hidden if it is open.
    this._suggestOracle.cancelSuggestionRequest();
    if (isSuggestionListShowing())
    {
      getSuggestionDisplay().hideSuggestions();
    }
  }

  public static interface CompleteSearchHandler
  {
    public void onCompleteSearch(final String replacementString);
  }

  @ParametersAreNonnullByDefault
  public static interface SuggestionSelectedHandler
  {
    public void onSelect(final SuggestModel<?, ?> suggestModel);
  }

}
