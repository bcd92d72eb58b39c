/*
 * A mutable row object for one stored attribute value. The persistence layer fills it through the
 * no-arg constructor and setters, and code builds it through the full constructor. The static
 * Guava functions extract the id, name, value or block order, so collections of rows can be
 * transformed or indexed by them. Each of these functions maps a null row to null. Dates are
 * copied on the way in and out, and toString leaves the modify date out.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Date;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * One stored value of a profile attribute (table row): the person, the attribute name, the value,
 * its position among the values of the attribute and the block it belongs to.
 */
public class ProfileAttributeIbatisModel {

    /**
     * Gives the row id, which is null for a row built without one.
     */
    public static final Function<ProfileAttributeIbatisModel, ProfileAttributeId> TO_ID = new Function<ProfileAttributeIbatisModel, ProfileAttributeId>() {
        @Override
        public ProfileAttributeId apply(@Nullable final ProfileAttributeIbatisModel input) {
            return input != null ? input.getId() : null;
        }
    };

    public static final Function<ProfileAttributeIbatisModel, String> TO_NAME = new Function<ProfileAttributeIbatisModel, String>() {
        @Override
        public String apply(@Nullable final ProfileAttributeIbatisModel input) {
            return input != null ? input.getName() : null;
        }
    };

    public static final Function<ProfileAttributeIbatisModel, String> TO_VALUE = new Function<ProfileAttributeIbatisModel, String>() {
        @Override
        public String apply(@Nullable final ProfileAttributeIbatisModel input) {
            return input != null ? input.getValue() : null;
        }
    };

    /**
     * Boxes the block order; a null row gives null rather than 0.
     */
    public static final Function<ProfileAttributeIbatisModel, Integer> TO_BLOCK_ORDER = new Function<ProfileAttributeIbatisModel, Integer>() {
        @Override
        public Integer apply(@Nullable final ProfileAttributeIbatisModel input) {
            return input != null ? input.getBlockOrder() : null;
        }
    };

    /**
     * Null for a row built in code with a null id; filled when the row is read back from storage.
     */
    private ProfileAttributeId _id;
    private PersonId _personId;
    private String _name;
    private String _value;
    /**
     * Position of this value among the values of the same attribute; the interface's update
     * matches stored values by person, name, block and this position.
     */
    private int _valueOrder;
    /**
     * The block this value belongs to; deleteProfileAttributesByName selects rows of one profile
     * by it.
     */
    private int _blockOrder;
    private Date _modifyDate;

    public ProfileAttributeIbatisModel() {
        // for the persistence layer
    }

    public ProfileAttributeIbatisModel(@Nullable final ProfileAttributeId id, final PersonId personId, final String name,
            final String value, final int valueOrder, final int blockOrder, final DateTime modifyDate) {
        _id = id;
        _personId = personId;
        _name = name;
        _value = value;
        _valueOrder = valueOrder;
        _blockOrder = blockOrder;
        // toDate is called on the argument, so the full constructor needs a non-null date.
        _modifyDate = modifyDate.toDate();
    }

    public ProfileAttributeId getId() {
        return _id;
    }

    public void setId(final ProfileAttributeId id) {
        _id = id;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    public void setPersonId(final PersonId personId) {
        _personId = personId;
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(final String value) {
        _value = value;
    }

    public int getValueOrder() {
        return _valueOrder;
    }

    public void setValueOrder(final int valueOrder) {
        _valueOrder = valueOrder;
    }

    public int getBlockOrder() {
        return _blockOrder;
    }

    public void setBlockOrder(final int blockOrder) {
        _blockOrder = blockOrder;
    }

    public Date getModifyDate() {
        // Returns a copy so the stored date cannot be changed through the result; null stays null.
        return _modifyDate != null ? new Date(_modifyDate.getTime()) : null;
    }

    public void setModifyDate(final Date modifyDate) {
        // Keeps its own copy of the given date.
        _modifyDate = modifyDate != null ? new Date(modifyDate.getTime()) : null;
    }

    @Override
    public String toString() {
        // The modify date is left out of the printed fields.
        return MoreObjects.toStringHelper(this).add("id", _id).add("personId", _personId).add("name", _name).add("value", _value)
                .add("valueOrder", _valueOrder).add("blockOrder", _blockOrder).toString();
    }
}
