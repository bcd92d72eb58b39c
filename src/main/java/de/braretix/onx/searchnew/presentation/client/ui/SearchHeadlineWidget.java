/*
 * Implements the headline row as a GWT FlowPanel of inline labels and inline hyperlinks in
 * insertion order. Labels and links get different style names.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;

public class SearchHeadlineWidget extends Composite implements SearchHeadlineView {

    private final FlowPanel _content = new FlowPanel();

    public SearchHeadlineWidget() {
        super();
        // The panel must be the composite's widget before it is used; the style name marks the row
        // as a tabbed headline.
        initWidget( _content );
        _content.addStyleName( "tabbed-headline" );
    }

    @Override
    public void clear() {
        _content.clear();
    }

    @Override
    public void addHeadlineLabel( final String label ) {
        final InlineLabel inlineLabel = new InlineLabel( label );
        // Labels, which mark the current tab, get border and text colour styles, while links only
        // get a hover colour.
        inlineLabel.addStyleName( "app-border-color" );
        inlineLabel.addStyleName( "app-color" );
        _content.add( inlineLabel );
    }

    @Override
    public void addHeadlineLink( final String label, final String link ) {
        final InlineHyperlink inlineHyperlink = new InlineHyperlink( label, link );
        inlineHyperlink.addStyleName( "app-hover-color" );
        _content.add( inlineHyperlink );
    }
}
