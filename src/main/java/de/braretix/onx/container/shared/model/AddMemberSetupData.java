package de.braretix.onx.container.shared.model;

import java.io.Serializable;

/**
 * What the dialog for adding members offers to the user.
 */
public class AddMemberSetupData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The field is not final so that the GWT serializer can set it through the empty constructor.
     */
    private boolean _hasContacts;

    protected AddMemberSetupData() {
        // for GWT serialization
    }

    /**
     * This tells the dialog whether the user has contacts to pick from.
     */
    public AddMemberSetupData(final boolean hasContacts) {
        _hasContacts = hasContacts;
    }

    public boolean hasContacts() {
        return _hasContacts;
    }
}
