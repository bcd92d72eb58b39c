package de.braretix.onx.common.presentation.client.ui.selectLink;

import javax.annotation.Nonnull;

/**
 * A link chosen in the link dialog: its text and its target. Internal links ("#token"), anchors and
 * mail links open in the same window, external addresses in a new tab.
 */
public class SelectedLink {

    private final String _title;
    private final String _url;

    public SelectedLink(@Nonnull final String title, @Nonnull final String url) {
        _title = title;
        _url = url;
    }

    @Nonnull
    public String getTitle() {
        return _title;
    }

    @Nonnull
    public String getUrl() {
        return _url;
    }

    public boolean isOpenInNewTab() {
        // Only the exact, case-sensitive prefixes "#" and "mailto:" count. "MAILTO:x" and a
        // relative "page.html" both give true.
        return !(_url.startsWith("#") || _url.startsWith("mailto:"));
    }

    @Override
    public String toString() {
        return "SelectedLink[" + _title + " -> " + _url + "]";
    }
}
