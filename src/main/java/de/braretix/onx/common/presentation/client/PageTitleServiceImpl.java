package de.braretix.onx.common.presentation.client;

import com.google.common.base.Strings;
import com.google.gwt.user.client.Window;

import de.braretix.onx.common.presentation.shared.util.PageTitleUtil;

import javax.annotation.Nonnull;

/**
 * Keeps the logical page title separate from the browser title, so a temporary title can later be
 * reset.
 */
public class PageTitleServiceImpl implements PageTitleService {

    private String _currentTitle = "";
    private String _pageTitleSuffix = "";

    /**
     * Sets the new page title on publically visible interfaces
     * 
     * @param title String The page title
     */
    @Override
    public void setPageTitle(final String title) {
        _currentTitle = title;
        publishPageTitle(title);
        // The suffix is skipped when it is empty or equal to the title, which avoids titles like
        // "X - X".
        if (!Strings.isNullOrEmpty(_pageTitleSuffix) && !_pageTitleSuffix.equals(title)) {
            Window.setTitle(PageTitleUtil.appendPageTitleSuffix(_currentTitle, _pageTitleSuffix));
        } else {
            Window.setTitle(_currentTitle);
        }
    }

    /**
     * Every call appends a new JSON-LD script to head; earlier ones are not removed.
     */
    private native void publishPageTitle(@Nonnull String title) /*-{
        var script = document.createElement("script");
        script.type = "application/ld+json";
        var jsonPageTitle = "{ \"@context\": \"http://schema.org\", \"@type\": \"SocialMediaPosting\", \"headline\": " + JSON.stringify(title) + "}";
        var head = $doc.getElementsByTagName('head')[0];
        var node = $doc.createTextNode(jsonPageTitle);
        script.appendChild(node);
        head.appendChild(script);
    }-*/;

    @Override
    public void setPageTitleSuffix(final String title) {
        _pageTitleSuffix = title;
    }

    /**
     * Get the current page title
     * @return String Current page title
     */
    @Override
    public String getPageTitle() {
        return _currentTitle;
    }

    @Override
    public void setTemporaryTitle(final String tempTitle) {
        Window.setTitle(tempTitle);
    }

    @Override
    public void resetTitle() {
        // Reapplies the stored title and suffix, undoing setTemporaryTitle.
        this.setPageTitle(_currentTitle);
    }

    /**
     * Callback to reset the page title.
     */
    public interface PageTitleResetCallback {
        void reset();

    }

}
