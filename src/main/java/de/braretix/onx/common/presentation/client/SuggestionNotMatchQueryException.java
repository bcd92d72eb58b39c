/*
 * Checked exception that getLocatedName throws when a candidate contains no occurrence of the
 * query.
 */
package de.braretix.onx.common.presentation.client;

public class SuggestionNotMatchQueryException extends Exception {

    private static final long serialVersionUID = -6811544407679603075L;

}
