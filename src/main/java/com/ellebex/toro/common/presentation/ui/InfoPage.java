/*
 * Builds an info page from a small header, whose breadcrumb is the given title, above a styled
 * container holding one HTML widget. The widget's content comes from localized message texts
 * picked by a FooterType. FooterType maps each constant to a URL parameter string, and
 * fromUrlParam turns such a string back into a constant. The constructor fills the shared HTML
 * widget through handleFooterType before initWidget attaches header and container. Calling
 * handleFooterType later replaces the content of that same widget.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustBasePageImpl;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewPresenter;

import javax.annotation.Nonnull;

/**
 * Static info page showing the footer text selected by a {@link FooterType}. See
 * {@link #handleFooterType(FooterType)}.
 */
public class InfoPage extends JustBasePageImpl {

    /**
     * Shared by the constructor's container and by handleFooterType, so a later call replaces the
     * visible text in place.
     */
    final private HTML _html = new HTML();
    private final SmallHeaderView _headerView;

    /**
     * Each constant carries the lower-case URL parameter that names the page, e.g. IMPRINT maps to
     * "imprint".
     */
    public static enum FooterType {
        ABOUT("about"),
        DATA_PROTECTION("data_protection"),
        IMPRINT("imprint"),
        PRESS("press"),
        TERMS("terms"),
        HELP("help"),
        ARTICLES_OF_ASSOCIATION("articles_of_association");

        final private String _urlParameter;

        FooterType(final @Nonnull String urlParam) {
            _urlParameter = urlParam;
        }

        public String getUrlParam() {
            return _urlParameter;
        }

        /**
         * Parses the enum from the given url parameter.
         *
         * @param param to convert. Never {@code null}.
         *
         * @throws IllegalArgumentException if the parameter is unknown, never {@code null}.
         */
        public static @Nonnull FooterType fromUrlParam(final @Nonnull String param) {
            // Linear scan with case-sensitive equals, so "Imprint" does not match IMPRINT. A null
            // param matches nothing, because String.equals(null) is false, and ends in the
            // exception below.
            for (final FooterType type : values()) {
                if (type.getUrlParam().equals(param)) return type;
            }

            throw new IllegalArgumentException("no footer type: " + param);
        }
    }

    /**
     * Header and content are set up before initWidget, so the page is complete when it is first
     * attached. A null type fails in handleFooterType's switch with a NullPointerException.
     */
    public InfoPage(final FooterType type, final String title, final ClientFactory clientFactory)
            throws IllegalArgumentException {
        // Only the presenter's view is kept as a field. The presenter itself is not stored.
        _headerView = new SmallHeaderViewPresenter(clientFactory).getView();
        _headerView.setBreadcrumb(title);
        handleFooterType(type);
        final FlowPanel container = new FlowPanel();
        container.setStyleName("footerContent");
        container.add(_html);
        initWidget(_headerView, container);
    }

    /**
     * Each case reads texts from the FOOTERPAGES messages and passes them to setHTML, so any
     * markup in those texts is rendered rather than shown as text.
     */
    public void handleFooterType(final FooterType footerType) throws IllegalArgumentException {
        switch (footerType) {
            case ABOUT: {
                // Longer pages are split into several messages that are concatenated in order; for
                // example ABOUT joins three parts into one HTML string.
                final StringBuffer sb = new StringBuffer();
                sb.append(I18nMediator.FOOTERPAGES.uebertoroText());
                sb.append(I18nMediator.FOOTERPAGES.uebertoroTextPart2());
                sb.append(I18nMediator.FOOTERPAGES.uebertoroTextPart3());
                _html.setHTML(sb.toString());
            }
            break;
            case DATA_PROTECTION: {
                final StringBuffer sb = new StringBuffer();
                sb.append(I18nMediator.FOOTERPAGES.datenschutzTextPart1());
                sb.append(I18nMediator.FOOTERPAGES.datenschutzTextPart2());
                sb.append(I18nMediator.FOOTERPAGES.datenschutzTextPart3());
                sb.append(I18nMediator.FOOTERPAGES.datenschutzTextPart4());
                _html.setHTML(sb.toString());
            }
            break;
            // Single-message pages are set directly without a buffer.
            case IMPRINT:
                _html.setHTML(I18nMediator.FOOTERPAGES.impressumText());
                break;
            case PRESS:
                _html.setHTML(I18nMediator.FOOTERPAGES.presseText());
                break;
            case TERMS: {
                final StringBuffer sb = new StringBuffer();
                sb.append(I18nMediator.FOOTERPAGES.agbTextPart1());
                sb.append(I18nMediator.FOOTERPAGES.agbTextPart2());
                sb.append(I18nMediator.FOOTERPAGES.agbTextPart3());
                sb.append(I18nMediator.FOOTERPAGES.agbTextPart4());
                sb.append(I18nMediator.FOOTERPAGES.agbTextPart5());
                sb.append(I18nMediator.FOOTERPAGES.agbTextPart6());
                sb.append(I18nMediator.FOOTERPAGES.agbTextPart7());
                _html.setHTML(sb.toString());
            }
            break;
            case HELP:
                _html.setHTML(I18nMediator.FOOTERPAGES.hilfeText());
                break;
            case ARTICLES_OF_ASSOCIATION:
                _html.setHTML(I18nMediator.FOOTERPAGES.articlesOfAssociationText());
                break;
            // Reached only for a constant with no case above.
            default:
                throw new IllegalArgumentException("unhandled footer type: " + footerType);
        }
    }
}
