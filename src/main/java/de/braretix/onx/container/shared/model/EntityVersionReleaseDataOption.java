package de.braretix.onx.container.shared.model;

/**
 * Whether a field of the release data of a version (release date, change message, ...) is shown,
 * and whether it must be filled.
 */
public enum EntityVersionReleaseDataOption {

    NOT_VISIBLE(false),

    VISIBLE(true),

    /**
     * MANDATORY is visible as well; isVisibleOption does not tell VISIBLE from MANDATORY.
     */
    MANDATORY(true);

    private final boolean _visible;

    EntityVersionReleaseDataOption(final boolean visible) {
        _visible = visible;
    }

    /**
     * @return true if the field is shown
     */
    public boolean isVisibleOption() {
        return _visible;
    }
}
