/*
 * Holds a period whose start and end dates are each optional. Both dates pass through Dates.clone
 * when stored and again when returned by the getters. Equality and hashing compare both ends by
 * value, with two null ends counting as equal, and the whole-day test is left to Dates.isWholeDay.
 */
package de.braretix.onx.common.shared.model;

import de.braretix.onx.common.shared.util.Dates;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A period between two points in time; either end may be open (null).
 */
public class TimePeriod implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date _startTimestamp;

    private Date _endTimestamp;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected TimePeriod() {
        // For serialization
    }

    public TimePeriod(@Nullable final Date startTimestamp, @Nullable final Date endTimestamp) {
        _startTimestamp = Dates.clone(startTimestamp);
        _endTimestamp = Dates.clone(endTimestamp);
    }

    @CheckForNull
    public Date getStartTimestamp() {
        return Dates.clone(_startTimestamp);
    }

    @CheckForNull
    public Date getEndTimestamp() {
        return Dates.clone(_endTimestamp);
    }

    /**
     * @return true if the period covers whole days (from 00:00 to 23:59)
     */
    public boolean isWholeDay() {
        // Reads the stored fields directly rather than through the getters, passing null ends on
        // unchanged.
        return Dates.isWholeDay(_startTimestamp, _endTimestamp);
    }

    @Override
    public int hashCode() {
        // Computes start hash times 31 plus end hash, with 0 for a null end; a period open at both
        // ends hashes to 0.
        return (_startTimestamp == null ? 0 : _startTimestamp.hashCode()) * 31 + (_endTimestamp == null ? 0 : _endTimestamp.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof TimePeriod)) {
            return false;
        }
        final TimePeriod other = (TimePeriod) obj;
        // An open end matches only an open end on the same side, so [null - d] and [d - null]
        // differ.
        return (_startTimestamp == null ? other._startTimestamp == null : _startTimestamp.equals(other._startTimestamp))
            && (_endTimestamp == null ? other._endTimestamp == null : _endTimestamp.equals(other._endTimestamp));
    }

    @Override
    public String toString() {
        return "TimePeriod[" + _startTimestamp + " - " + _endTimestamp + "]";
    }
}
