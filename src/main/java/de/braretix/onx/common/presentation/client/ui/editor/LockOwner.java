package de.braretix.onx.common.presentation.client.ui.editor;

/**
 * Enumeration of lock owners with exclusive access.
 */

public enum LockOwner {
	/**
	 * Each constant is one lock identity; two editors sharing a constant would both pass the lock
	 * check.
	 */
	MULTI_WIKI_COMPONENT, WIKI_COMPONENT, RAW_EDITOR_COMPONENT_1, RAW_EDITOR_COMPONENT_2, RAW_EDITOR_COMPONENT_3, RAW_EDITOR_COMPONENT_4, INFO_COMPONENT,
}
