/*
 * Shows a table of contents with one clickable, indented link per headline, appended in call order
 * to a container built from a UiBinder template. Each link remembers the section id and headline
 * index it was added with, and hands them to the presenter when clicked. Only the id/index/indent
 * overload of addSection is supported; the index-only overload throws. clear removes every entry
 * so the list can be rebuilt.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * TOC which shows an entry for each headline that is part of the document.
 */
@ParametersAreNonnullByDefault
public class MultiWikiHeadlinesTOCView extends Composite implements MultiWikiTOCView {

    @UiTemplate("templates/MultiWikiHeadlinesTOCView.ui.xml")
    interface MultiWikiTOCViewUiBinder extends UiBinder<FlowPanel, MultiWikiHeadlinesTOCView> {
    }

    /**
     * Created once through GWT deferred binding and shared by all instances.
     */
    private static final MultiWikiTOCViewUiBinder BINDER = GWT.create(MultiWikiTOCViewUiBinder.class);

    @UiField
    FlowPanel _container;

    private final Presenter _presenter;

    public MultiWikiHeadlinesTOCView(final Presenter presenter) {
        _presenter = presenter;
        // createAndBindUi fills _container from the template, so it must run before any entry is
        // added.
        initWidget(BINDER.createAndBindUi(this));
    }

    @Override
    public void addSection(final String headline, final MultiWikiSectionId sectionId, final int index, final short indent) {
        // Each entry sits in its own panel so the left margin applies to the whole entry, and each
        // link gets its own line.
        final SimplePanel container = new SimplePanel();
        final Style conStyle = container.getElement().getStyle();
        // The indent is used directly as an em count: an indent of 2 gives a 2em left margin.
        conStyle.setMarginLeft(indent, Style.Unit.EM);

        final Anchor anchor = new Anchor(headline);
        anchor.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                // sectionId and index are the values from the addSection call that created this
                // link.
                _presenter.onEntrySelected(sectionId, index);
            }
        });
        container.add(anchor);
        _container.add(container);
    }

    @Override
    public void addSection(final String headline, final int sectionIndex) {
        // The headline TOC needs an id and indent for every entry, so this overload is rejected.
        throw new UnsupportedOperationException("Cannot add a section entry to the headline TOC view");
    }

    @Override
    public void clear() {
        _container.clear();
    }

}
