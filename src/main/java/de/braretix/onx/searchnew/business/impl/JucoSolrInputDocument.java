/*
 * Wraps a Solr input document for one searchable item and decides how each field is written. There
 * are two variants: a full document, which writes values directly, and an atomic-update document,
 * which wraps each value in a Solr set or add instruction. Both variants set the id field from the
 * item's compound id on construction. The typed addField overloads turn an empty iterable, a blank
 * string or an absent Optional into null before handing it to the variant.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.common.SolrInputDocument;

@ParametersAreNonnullByDefault
public abstract class JucoSolrInputDocument {

    /**
     * Unwraps to the underlying Solr document, for use where a Guava function is needed, such as
     * transforming a collection of wrappers.
     */
    static final Function<JucoSolrInputDocument, SolrInputDocument> TO_SOLR_INPUT_DOCUMENT = new NullPermeableFunction<JucoSolrInputDocument, SolrInputDocument>() {

        @Override
        protected SolrInputDocument applySafe(JucoSolrInputDocument input) {
            return input._doc;
        }

    };

    protected final SolrInputDocument _doc = new SolrInputDocument();

    /**
     * Private, so the only subclasses are the two anonymous ones created by full and atomic.
     */
    private JucoSolrInputDocument(SearchableId id) {
        _doc.addField("id", CompoundId.ofSearchableId(id).toSearchString());
    }

    /**
     * Receives the field name and an already-normalised value that may be null; each variant
     * decides how it is stored.
     */
    protected abstract void addFieldInternal(String field_name, @Nullable Object value);

    /**
     * Appends to a field instead of replacing it; only the atomic variant supports this.
     */
    public abstract void atomicAddField(SearchField field, @Nullable Object value);

    public final void addField(SearchField name, Iterable<?> value) {
        addFieldInternal(name.getFieldName(), Iterables.isEmpty(value) ? null : value);
    }

    public final void addField(SearchField name, @Nullable String value) {
        // For example, "  " becomes null, which in an atomic document writes {"set": null}; Solr
        // treats that as removing the field.
        addFieldInternal(name.getFieldName(), StringUtils.defaultIfBlank(value, null));
    }

    public final void addField(SearchField name, Optional<?> value) {
        addFieldInternal(name.getFieldName(), value.orNull());
    }

    /**
     * Writes arbitrary field names taken from the map keys, for dynamic fields.
     */
    public abstract void addWildcardField(Map<String, ?> values);

    @Nonnull
    public static JucoSolrInputDocument full(SearchableId id) {
        return new JucoSolrInputDocument(id) {


            @Override
            protected void addFieldInternal(String field_name, @Nullable Object value) {
                // Plain value, so repeated calls for the same field add further values rather than
                // replacing them.
                _doc.addField(field_name, value);
            }

            @Override
            public void addWildcardField(Map<String, ?> values) {
                for (Map.Entry<String, ?> entry : values.entrySet()) {
                    _doc.addField(entry.getKey(), entry.getValue());
                }
            }

            @Override
            public void atomicAddField(SearchField field, Object value) {
                // A full document is rebuilt from scratch, so there is nothing to append to.
                throw new NotImplementedException("Atomic add is not supported by full index documents");
            }

        };
    }

    @Nonnull
    public static JucoSolrInputDocument atomic(SearchableId id) {
        return new JucoSolrInputDocument(id) {

            @Override
            protected void addFieldInternal(String field_name, Object value) {
                // Solr's atomic "set" replaces the stored value, so fields not written here keep
                // their indexed values.
                _doc.addField(field_name, Collections.< String, Object >singletonMap("set", value));
            }

            @Override
            public void addWildcardField(Map<String, ?> values) {
                // Setting only the given keys could not remove stale dynamic fields already in the
                // index, so this variant refuses.
                throw new UnsupportedOperationException("atomic update on wildcard fields are currently not supported because you have to delete existing keys");
            }

            @Override
            public void atomicAddField(SearchField field, Object value) {
                // Solr's atomic "add" appends the value to a multi-valued field.
                _doc.addField(field.getFieldName(), Collections.< String, Object >singletonMap("add", value));
            }

        };
    }

    @Nonnull
    public SolrInputDocument getDoc() {
        return _doc;
    }

    @VisibleForTesting
    @CheckForNull
    public Object getFieldValue(SearchField field) {
        return _doc.getFieldValue(field.getFieldName());
    }

    @VisibleForTesting
    @Nonnull
    public Set<?> getFieldValues(SearchField field) {
        // In an atomic document these values are the set or add maps, not the raw values.
        Collection<Object> result = _doc.getFieldValues(field.getFieldName());
        if (result == null || result.isEmpty()) {
            return ImmutableSet.of();
        } else if (result instanceof Set) {
            // Returned as is rather than copied, so it is the document's own collection.
            return (Set<?>) result;
        } else {
            // Copying into a set drops duplicate values, so [a, a, b] becomes {a, b}.
            return Sets.newHashSet(result);
        }
    }

    @Override
    public String toString() {
        return _doc.toString();
    }

}
