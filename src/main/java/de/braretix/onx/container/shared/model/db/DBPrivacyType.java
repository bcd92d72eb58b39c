package de.braretix.onx.container.shared.model.db;

import de.braretix.onx.container.shared.model.right.StaticRight;

import javax.annotation.Nonnull;

/**
 * The privacy settings of an entity; each decides which roles have one right on it.
 */
public enum DBPrivacyType {

    /** Who may see the entity. */
    VISIBILITY(StaticRight.ENTITY_READ),

    /** Who may join the entity directly. */
    JOINING(StaticRight.JOIN),

    /** Who may invite others. */
    INVITING(StaticRight.INVITE),

    /** Who may ask to join. */
    JOIN_REQUEST(StaticRight.JOIN_REQUEST),

    /** Who may edit the entity. */
    ENTITY_EDIT(StaticRight.ENTITY_EDIT),

    /** Who may send newsletters to the members. */
    NEWSLETTER(StaticRight.ENTITY_SEND_NEWSLETTER),

    /** Who may change the title. */
    MODIFY_TITLE(StaticRight.ENTITY_MODIFY_TITLE);

    /**
     * Each setting maps to exactly one right. Several static rights, such as ENTITY_DELETE, have
     * no setting here.
     */
    private final StaticRight _right;

    /**
     * Every constant passes a StaticRight constant, so getRight never returns null.
     */
    DBPrivacyType(final StaticRight right) {
        _right = right;
    }

    /**
     * @return the right the setting grants
     */
    @Nonnull
    public StaticRight getRight() {
        return _right;
    }
}
