/*
 * MyBatis handler that writes a PersonId as its long value and reads it back from a numeric
 * column. Each of the three reads fetches a long and then checks wasNull, returning null for a SQL
 * NULL.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.common.shared.model.PersonId;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.CheckForNull;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;

/**
 * Maps {@link PersonId} (a numeric column).
 */
@MappedTypes(PersonId.class)
public class PersonIdTypeHandler extends BaseTypeHandler<PersonId> {

    @Override
    public void setNonNullParameter(final PreparedStatement ps, final int i, final PersonId parameter,
            final JdbcType jdbcType) throws SQLException {
        ps.setLong(i, parameter.getId());
    }

    @Override
    @CheckForNull
    public PersonId getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
        final long id = rs.getLong(columnName);
        // getLong yields 0 for a SQL NULL, so wasNull must be asked right after the read to tell a
        // null column from a real id of 0.
        return rs.wasNull() ? null : new PersonId(id);
    }

    @Override
    @CheckForNull
    public PersonId getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
        final long id = rs.getLong(columnIndex);
        return rs.wasNull() ? null : new PersonId(id);
    }

    @Override
    @CheckForNull
    public PersonId getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
        final long id = cs.getLong(columnIndex);
        return cs.wasNull() ? null : new PersonId(id);
    }
}
