package de.braretix.onx.migration.business.impl;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.business.PersonImportService;

import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * A class to extract multi value data from a CSV file, specified by a csv-column, a delimiter and a mapper.
 *
 * @param <T> The target value-type.
 */
public class CSVMultiValueExtractor<T> implements InitializingBean {

    private String _csvColumnName;
    private String _csvMultiValueDelimiter = ",";
    private IdMapper<T> _idMapper;

    public void setCsvColumnName(@Nonnull String csvColumnName) {
        _csvColumnName = csvColumnName;
    }

    public void setIdMapper(@Nonnull IdMapper<T> idMapper) {
        _idMapper = idMapper;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(_csvColumnName, "Property 'csvColumnName' is required.");
        Assert.notNull(_idMapper, "Property 'idMapper' is required.");
    }

    /**
     * Sets the delimiter which is used to split the csv multi-value column into single values. Defaults to {@code ","}.
     * @param csvMultiValueDelimiter the new delimiter.
     */
    public void setCsvMultiValueDelimiter(@Nonnull String csvMultiValueDelimiter) {
        _csvMultiValueDelimiter = csvMultiValueDelimiter;
    }

    /**
     * Returns the union of ids mapped from each delimited value. Example: with the default
     * delimiter, "a, b,,a" yields the values "a", "b", "a" (blanks omitted after trimming); the
     * ids for "a" are added only once. A missing column or blank cell returns an empty set.
     */
    @Nonnull
    public ImmutableSet<T> getValues(@Nonnull Map<String, String> csvRow) {
        String multiValues = csvRow.get(_csvColumnName);
        if (StringUtil.isBlank(multiValues)) {
            PersonImportService.IMPORT_LOG.info("No {} values defined. Assigning values not possible.",
                    _csvColumnName);
            return ImmutableSet.of();
        }

        ImmutableSet.Builder<T> builder = ImmutableSet.builder();
        // The delimiter is used as a literal string, not a regular expression, so multi-character
        // delimiters like ";;" work as given.
        Iterable<String> iterable = Splitter.on(_csvMultiValueDelimiter)
                .trimResults()
                .omitEmptyStrings()
                .split(multiValues);
        for (String csvValue: iterable) {
            builder.addAll(_idMapper.getIdsByExternalKeys(csvValue));
        }
        return builder.build();
    }
}
