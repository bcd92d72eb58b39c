/*
 * Shows a table of contents for the top-level sections as a flat list of links, one per
 * addSection(headline, sectionIndex) call, in call order. A null or empty headline is replaced by
 * a localized placeholder numbered from one. Clicking a link passes the zero-based section index
 * to the presenter. The id/index/indent overload throws, and clear empties the list.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.views;

import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * TOC which shows an entry for each section.
 */
@ParametersAreNonnullByDefault
public class MultiWikiSectionsTOCView extends Composite implements MultiWikiTOCView {

    @UiTemplate("templates/MultiWikiSectionsTOCView.ui.xml")
    interface MultiWikiTOCViewUiBinder extends UiBinder<FlowPanel, MultiWikiSectionsTOCView> {
    }

    private static final MultiWikiTOCViewUiBinder BINDER = GWT.create(MultiWikiTOCViewUiBinder.class);

    @UiField
    FlowPanel _container;

    private final Presenter _presenter;

    /**
     * Used only to build the placeholder text for sections without a headline.
     */
    private final MultiWikiMessages _i18n;

    public MultiWikiSectionsTOCView(final Presenter presenter, final MultiWikiMessages i18n) {
        _presenter = presenter;
        _i18n = i18n;
        initWidget(BINDER.createAndBindUi(this));
    }

    @Override
    public void addSection(final String headline, final MultiWikiSectionId sectionId, final int index, final short indent) {
        // Nested headlines are not listed here, only whole sections.
        throw new UnsupportedOperationException("Cannot add an inner headline to the sections TOC view");
    }

    @Override
    public void addSection(final String headline, final int sectionIndex) {
        Anchor anchor;
        if (Strings.isNullOrEmpty(headline)) {
            // The placeholder number is one-based: section index 0 is shown with number 1.
            anchor = new Anchor(_i18n.emptySectionHeadingPlaceholder(sectionIndex + 1));
        } else {
            anchor = new Anchor(headline);
        }
        anchor.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                // The presenter gets the zero-based index, not the number shown in the
                // placeholder.
                _presenter.onEntrySelected(sectionIndex);
            }
        });
        _container.add(anchor);
    }

    @Override
    public void clear() {
        // Removes all links so the list can be rebuilt from scratch.
        _container.clear();
    }

}
