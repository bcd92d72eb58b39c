/*
 * Callback through which a pager reports the newly selected zero-based page.
 */
package de.braretix.onx.common.presentation.client.pager;

public interface PagerHandler {
    public void handlePageChange(int page);
}
