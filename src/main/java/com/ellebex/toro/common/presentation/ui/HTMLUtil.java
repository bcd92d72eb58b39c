package com.ellebex.toro.common.presentation.ui;

import com.google.common.base.Function;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.common.shared.util.UrlDetector;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Static helpers for escaping text and for the [hl]...[/hl] highlight markers.
 */
public final class HTMLUtil {

	public static final Function<String, String> HTML_ESCAPE = new Function<String, String>() {
		@Override
		public String apply(@Nullable final String input) {
			return HTMLUtil.htmlEscape(input);
		}
	};

	private HTMLUtil() {
		// hidden constructor
	}

	public static final String htmlEscape(@Nullable final String string) {
		if (string == null) {
			return null;
		} else {
			// "&" has to be replaced first; otherwise the entities added by later replacements
			// would be escaped again.
			return string.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"",
					"&quot;");
		}
	}

	/*
	 * Escapes a &String& and re-allow markup
	 * placed <STRONG> instead of [hl]-Tag
	 */
	@Nonnull
	public static final SafeHtml highlightedHtmlEscape(@Nullable String string) {
		// Markers survive escaping because brackets are not escaped. Only after that are they
		// turned into strong tags, so input markup cannot produce tags.
		string = (string != null) ? SafeHtmlUtils.htmlEscape(string) : "";

		String result = string;
		result = result.replaceAll("\\[hl\\]", "<strong>");
		result = result.replaceAll("\\[/hl\\]", "</strong>");

		return SafeHtmlUtils.fromTrustedString(result);
	}

	/*
	 * merge highlighted snippets into the origin text
	 */
	public static final SafeHtml mergeHighlighting(@Nullable final String originText,
			@Nullable final Collection<String> highlightedSnippets) {
		// Null text gives empty HTML; null snippets give the plain escaped text without
		// highlighting.
		if (originText == null) {
			return SafeHtmlUtils.EMPTY_SAFE_HTML;
		}
		if (highlightedSnippets == null) {
			return SafeHtmlUtils.fromTrustedString(SafeHtmlUtils.htmlEscape(originText));
		}

		String result = originText;
		for (String highlightedSnippet : highlightedSnippets) {
			String searchSnipped = removeHighlightTag(highlightedSnippet);
			// Every occurrence of the unmarked snippet is swapped for its marked form. Overlapping
			// snippets can nest markers.
			result = result.replace(searchSnipped, highlightedSnippet);
		}

		return highlightedHtmlEscape(result);
	}

	// copies originText, inserting the highlight tags found in highlightedText
	@Nonnull
	private static final StringBuffer getMergedHighlightingStringBuffer(@Nonnull final String originText,
			@Nonnull final String highlightedText) {
		// Walks highlightedText in step with originText and copies across any characters that
		// originText lacks, which are the marker characters. This requires originText to be
		// highlightedText with markers removed or a prefix of that.
		int j = 0;

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < originText.length(); i++) {
			while (originText.charAt(i) != highlightedText.charAt(j)) {
				sb.append(highlightedText.charAt(j));
				j++;
			}
			sb.append(originText.charAt(i));
			j++;
		}

		return sb;
	}

	/*
	 * Shortens a highlighted text, closes a still open highlight Tag,
	 * appends dots and escapes the result
	 */
	@Nonnull
	public static final SafeHtml highlightedSortenedTextHtmlEscape(@Nullable final String string,
			final int displayedLength) {
		if (string == null) {
			return SafeHtmlUtils.EMPTY_SAFE_HTML;
		}

		String removeHighlightTag = removeHighlightTag(string);
		if (removeHighlightTag.length() <= displayedLength) {
			return highlightedHtmlEscape(string);
		}

		// Leaves room for the three dots: with displayedLength 10, seven visible characters plus
		// "...".
		String displayedText = removeHighlightTag.substring(0,
				Math.min(displayedLength - 3, removeHighlightTag.length()));
		StringBuffer sb = getMergedHighlightingStringBuffer(displayedText, string);

		String s = sb.toString();
		int tagStart = s.lastIndexOf("[hl]");
		int tagEnd = s.lastIndexOf("[/hl]");
		// Closes a marker left open by the cut, including one starting at index 0.
		if ((tagStart >= 0) && (tagStart > tagEnd)) {
			sb.append("[/hl]");
		}

		sb.append("...");

		return highlightedHtmlEscape(sb.toString());
	}

	public static final String removeHighlightTag(final String string) {
		String result = string;
		if (result != null) {
			result = result.replaceAll("\\[hl\\]", "");
			result = result.replaceAll("\\[/hl\\]", "");
		}
		return result;
	}

	/*
	 * Un-Escapes a &String&
	 */
	public static final String htmlUnescape(final String html) {
		if (html == null) {
			return null;
		}
		String result = html;
		// "&amp;" goes last, so "&amp;lt;" comes out as "&lt;" rather than "<".
		result = result.replaceAll("&quot;", "\"");
		result = result.replaceAll("&gt;", ">");
		result = result.replaceAll("&lt;", "<");
		result = result.replaceAll("&amp;", "&");
		return result;
	}

	/**
	 * Creates a HTML String of {@code originalText} that contains link anchors.
	 * The text is shortened to {@code displayedLength} chars plus ellipsis
	 * (3 dots ...). If a URL starting within the displayed part would be cut,
	 * the text is cut right before that URL instead.
	 * If the shortened text is longer than {@code hysteresisThreshold} times the
	 * length of {@code originalText}, the complete {@code originalText} is used.
	 *
	 * @param originalText            that should be shortened
	 * @param displayedLength         the displayed text excl ellipsis chars (3)
	 * @param domain                  optional domain, links to other domains open
	 *                                in a new window
	 * @param additionalLinkClassname optional CSS class name that will be added to
	 *                                {@code <a>}-elements
	 * @param hysteresisThreshold     a threshold for which the original text should
	 *                                be used
	 * @return the (shortened) text with anchor tags
	 */
	@Nonnull
	public static String createShortenedText(@Nonnull final String originalText, final int displayedLength,
			final String domain, final String additionalLinkClassname, final float hysteresisThreshold) {
		List<String> urls = UrlDetector.findUrls(originalText);
		int startIndex = 0;
		// Initially the cut falls right at displayedLength. It moves to the start of a URL that
		// begins inside the limit but runs past it.
		int cutIndex = displayedLength;
		for (String url : urls) {
			// Searching from the previous URL position keeps repeated URLs matched in order.
			int currentIndex = originalText.indexOf(url, startIndex);
			if ((currentIndex != -1) && (currentIndex < displayedLength)) {
				startIndex = currentIndex;
				if ((currentIndex + url.length()) > displayedLength) {
					cutIndex = currentIndex;
				}
			} else if (currentIndex >= displayedLength) {
				break;
			}
		}
		// The extra 3 accounts for the dots added by limitStringWithDots.
		String shortenedText = StringUtil.limitStringWithDots(originalText, cutIndex + 3);
		// If shortening saves little, for example threshold 0.9 on text of 100 characters with a
		// shortened length above 90, the full text is used instead.
		if (shortenedText.length() > (originalText.length() * hysteresisThreshold)) {
			return UrlDetector.addAnchorTags(originalText, 40,
					UrlDetector.LinkToNewWindow.ONLY_ON_FOREIGN_DOMAIN, domain, additionalLinkClassname, true);
		} else {
			return UrlDetector.addAnchorTags(shortenedText, 40,
					UrlDetector.LinkToNewWindow.ONLY_ON_FOREIGN_DOMAIN, domain, additionalLinkClassname, true);
		}
	}

}
