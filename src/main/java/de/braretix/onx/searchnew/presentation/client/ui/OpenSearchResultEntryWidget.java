/*
 * Shows one external OpenSearch result as badge rows: a title row whose link opens in a new
 * window, followed by an optional description row. The first and last flags go unchanged to
 * BadgeWidgetBase.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.common.shared.i18n.SearchProviderConstants;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.InlineHTML;

import de.braretix.onx.common.presentation.client.ui.BadgeWidgetBase;
import de.braretix.onx.searchnew.shared.model.OpenSearchResultEntry;

import javax.annotation.Nonnull;

public final class OpenSearchResultEntryWidget extends BadgeWidgetBase {


   public OpenSearchResultEntryWidget(
      @Nonnull final OpenSearchResultEntry entry,
      @Nonnull final SearchProviderConstants constants,
      final boolean first,
      final boolean last) {
      super(first, last);
      // UriUtils.sanitizeUri replaces links with schemes it does not accept, so an unexpected
      // scheme does not end up in the href.
      final Anchor anchor = new Anchor(entry.getTitle(), UriUtils.sanitizeUri(entry.getLink()));
      // The target "_blank" opens the result in a new window or tab.
      anchor.setTarget("_blank");

      addDetailsRow(constants.getResultTitleLabel(), anchor);
      String description = entry.getDescription();
      // When ClientStringUtil.hasText reports no text, the description row is left out entirely.
      if (ClientStringUtil.hasText(description)) {
         addContentRow(constants.getResultDescriptionLabel(), description);
      }
   }

   private void addContentRow(@Nonnull final String label, @Nonnull final String content) {
      // The description is rendered as HTML, and SimpleHtmlSanitizer keeps only a small set of
      // simple tags while escaping everything else.
      addDetailsRow(label, new InlineHTML(SimpleHtmlSanitizer.sanitizeHtml(content)));
   }

}
