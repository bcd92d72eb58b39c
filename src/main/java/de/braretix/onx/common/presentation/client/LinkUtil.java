/*
 * Builds links from a Link model, either as a GWT widget or as an escaped HTML string. A blank
 * href gives plain text in both forms. Otherwise "#" hrefs become in-app history links, and other
 * hrefs become anchors with a sanitized URI that open in a new window by default. The class holds
 * no state, so any method can be called on its own.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.github.gwtbootstrap.client.ui.base.InlineLabel;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LinkUtil {
    /**
     * Chooses one of three widgets, and the link text also serves as the tooltip when showTooltip
     * is set. Example: href "news" with isToken true becomes "#news", which yields an
     * InlineHyperlink for token "news". A plain URL with no target yields an Anchor opening in
     * "_blank".
     */
    @Nonnull
    public static Widget getLinkWidget(final Link link, final boolean isToken,
            final boolean showTooltip) {
        final String text = link.getTextOrHref("");
        final String linkHref = link.getHref();
        // With no usable href, a label is returned, so the text still shows but cannot be clicked.
        if (StringUtil.isBlank(linkHref)) {
            InlineLabel l = new InlineLabel(text);
            if (showTooltip) {
                l.setTitle(text);
            }
            return l;
        }
        // tokens are prefixed with # unless they already carry it
        final String href =
                isToken && !linkHref.startsWith("#") ? "#" + linkHref
                                                     : linkHref;
        // InlineHyperlink takes the history token without its leading "#", so the first character
        // is cut off.
        if (href.startsWith("#")) {
            InlineHyperlink h =
                    new InlineHyperlink(text, href.substring(1));
            if (showTooltip) {
                h.setTitle(text);
            }
            return h;
        } else {
            final String target =
                    link.getTarget() == null ? "_blank"
                                             : link.getTarget();
            // The href goes through UriUtils.sanitizeUri before it reaches the anchor, and the
            // text is passed as plain text (asHtml false).
            Anchor a = new Anchor(text, false, UriUtils.sanitizeUri(href));
            a.setTarget(target);
            if (showTooltip) {
                a.setTitle(text);
            }
            return a;
        }
    }

    /**
     * True only for hrefs starting with "#", matching the test that getLinkWidget uses to pick an
     * in-app link.
     */
    public static boolean isToken(final String href) {
        return href.startsWith("#");
    }

    /**
     * Returns markup, not a widget. The link text is HTML-escaped before it is optionally wrapped
     * in a div. A blank href returns just that text, with no anchor.
     */
    @Nonnull
    public static String getLinkString(final Link link, final boolean isToken,
            final boolean wrapInDiv) {
        String text =
                ClientStringUtil.htmlEscape(link.getTextOrHref(""));
        String divText = wrapInDiv ? "<div>" + text + "</div>" : text;
        final String linkHref = link.getHref();
        if (StringUtil.isBlank(linkHref)) {
            return divText;
        }
        // Whenever isToken is set, "#" is prepended without checking for one already present. The
        // URI is then sanitized and escaped for use inside the attribute quotes.
        final String href =
                ClientStringUtil.htmlEscape(UriUtils.sanitizeUri(
                        isToken ? "#" + linkHref : linkHref));
        // With no explicit target, "#" links get an empty target and stay in the current window,
        // while other links get "_blank".
        final String target =
                link.getTarget() == null ? (href.startsWith("#")
                                            ? ""
                                            : "_blank")
                                         : link.getTarget();
        return "<a href=\"" + href + "\"" + " target=\""
                + ClientStringUtil.htmlEscape(target) + "\">"
                + divText + "</a>";
    }

    /**
     * Builds a site-relative path. The post id is concatenated as given, without encoding.
     */
    @Nonnull
    public static String getLinkToNewsPost(final String postId) {
        return "/news/posts/" + postId;
    }
}
