/*
 * Converts a SetMultimap of strings to and from JSON text for MyBatis. Writing serializes the
 * multimap's map view, an object whose keys hold arrays, and reading parses that shape back into
 * an immutable multimap. Jackson errors in either direction are rethrown as SQLException, and a
 * null column reads as null.
 */
package de.braretix.onx.scim.persistence;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * Stores a field mapping (a multimap of strings) as a JSON object of arrays in a text column.
 */
public class FieldMappingTypeHandler extends BaseTypeHandler<SetMultimap<String, String>> {

    /**
     * One mapper is shared by all instances and threads; Jackson's ObjectMapper can be used
     * concurrently once configured, and this one is never reconfigured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Arrays are read as lists, so duplicate values in the JSON survive parsing and are merged
     * only when they are put into the set multimap.
     */
    private static final TypeReference<Map<String, List<String>>> MAP_TYPE = new TypeReference<Map<String, List<String>>>() {
    };

    @Override
    public void setNonNullParameter(final PreparedStatement ps, final int i, final SetMultimap<String, String> parameter,
            final JdbcType jdbcType) throws SQLException {
        try {
            // For a key "a" holding the values "x" and "y", this writes {"a":["x","y"]}.
            ps.setString(i, MAPPER.writeValueAsString(parameter.asMap()));
        } catch (final JsonProcessingException e) {
            throw new SQLException("Could not write the field mapping", e);
        }
    }

    @Override
    public SetMultimap<String, String> getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
        return parse(rs.getString(columnName));
    }

    @Override
    public SetMultimap<String, String> getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
        return parse(rs.getString(columnIndex));
    }

    @Override
    public SetMultimap<String, String> getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
        return parse(cs.getString(columnIndex));
    }

    private static SetMultimap<String, String> parse(final String json) throws SQLException {
        // A SQL NULL column yields null rather than an empty multimap.
        if (json == null) {
            return null;
        }
        try {
            final ImmutableSetMultimap.Builder<String, String> result = ImmutableSetMultimap.builder();
            // Each key's list is added to the builder. A list such as ["x","x"] collapses to one
            // value, and a key with an empty array leaves no entry at all.
            MAPPER.readValue(json, MAP_TYPE).forEach(result::putAll);
            return result.build();
        } catch (final JsonProcessingException e) {
            throw new SQLException("Could not read the field mapping", e);
        }
    }
}
