package com.ellebex.toro.common.shared.model;

/**
 * Thrown when the current user may not do what was asked.
 */
public class PermissionDeniedException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * Kept public with no arguments so GWT RPC can recreate the exception.
     */
    public PermissionDeniedException() {
        super();
    }

    public PermissionDeniedException(final String message) {
        super(message);
    }
}
