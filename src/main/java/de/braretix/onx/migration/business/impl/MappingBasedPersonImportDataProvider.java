/*
 * Base for person import data providers driven by a field-mapping file. Subclasses are configured
 * with the file path, and Spring checks that it is present after injection. Each request for the
 * mapping or for the imported field names builds a fresh PropertiesBasedFieldMapping from that
 * path. If the file cannot be opened, the error is written to the import log and rethrown as
 * ImportException.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.io.IOException;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Abstract base for person import data providers that use a mapping from
 * imported field names to JC entity or person field names.
 */
public abstract class MappingBasedPersonImportDataProvider<M extends PersonImportModel<?>>
        implements PersonImportServiceImpl.PersonImportDataProvider<M>, PersonImportServiceImpl.WithFieldMappingFile,
        InitializingBean {

    private String _fieldMappingFile;

    /**
     * Creates a new {@link PropertiesBasedFieldMapping} on each call instead of caching it.
     */
    public FieldMapping getFieldMapping() throws ImportException {
        try {
            // Nothing is cached, so every call, including each getImportedFieldNames call, builds
            // the mapping from the file again.
            return new PropertiesBasedFieldMapping(_fieldMappingFile);
        } catch (IOException e) {
            PersonImportService.IMPORT_LOG.error("Could not open field mapping  file " + _fieldMappingFile, e);
            throw new ImportException("Could not open field mapping  file " + _fieldMappingFile, e);
        }
    }

    @Override
    public void setFieldsMappingFile(String fieldsMappingFile) {
        _fieldMappingFile = fieldsMappingFile;
    }

    @Override
    public String getFieldsMappingFile() {
        return _fieldMappingFile;
    }

    @Override
    public Set<String> getImportedFieldNames() throws ImportException {
        return getFieldMapping().getJuCoFieldNames();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Only presence is checked here; whether the file can actually be opened shows up later,
        // on the first getFieldMapping call.
        Assert.notNull(_fieldMappingFile, "Property 'fieldMappingFile' is required.");
    }

}
