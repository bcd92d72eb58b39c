/*
 * Selection kinds for the suggest popup; PERSON is the invite dialog's fallback.
 */
package de.braretix.onx.container.presentation.client.presenter;

public enum PopupSuggestSelectionType {
    ENTITY,
    CONTACT,
    PERSON;
}
