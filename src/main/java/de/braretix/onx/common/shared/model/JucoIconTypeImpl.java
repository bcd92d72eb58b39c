/*
 * Server-side icons, each constant holding the icon-font name that getType returns.
 */
package de.braretix.onx.common.shared.model;

/**
 * The icons the server assigns itself.
 */
public enum JucoIconTypeImpl implements JucoIconType {
    OK("ok");

    private final String _type;

    private JucoIconTypeImpl(final String type) {
        _type = type;
    }

    @Override
    public String getType() {
        return _type;
    }
}
