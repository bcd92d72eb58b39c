/*
 * For each imported person, pairs the person id with an external id read from one configured
 * field. The field is read differently for each model kind: a CSV row column, the first value of
 * an LDAP attribute, a database column turned into text, or a generic person field. Persons with
 * no value are left out, and the result is an immutable list.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class SimpleFieldExternalIdPersonImportDataProvider<I extends PersonImportModel<?>> implements
		ExternalIdentificationPersonImportProcessor.ExternalIdentificationImportDataProvider<I>, InitializingBean {
	private LDAPExactValueExtractor _valueExtractor;
	private String _fieldname;

	/**
	 * Must be called before use: besides the name, it builds the LDAP extractor the visitor relies
	 * on, so both read the same field.
	 */
	public void setExternalIdFieldName(@Nonnull final String fieldname) {
		_fieldname = fieldname;
		_valueExtractor = new LDAPExactValueExtractor();
		_valueExtractor.setAttributeFieldName(_fieldname);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(_fieldname, "Property 'fieldname' is required.");
	}

	@Override
	public Iterable<ExternalIdentificationPersonImportProcessor.ExternalIdImportModel> getAdditionalImportDataFor(
			final List<? extends I> importedData) {
		final ImmutableList.Builder<ExternalIdentificationPersonImportProcessor.ExternalIdImportModel> builder = ImmutableList
				.builder();
		for (final PersonImportModel<?> personImportModel : importedData) {
			final ExternalIdentificationPersonImportProcessor.ExternalIdImportModel externalIdImportModel = getAdditionalImportDataFor(
					personImportModel);
			// Null means this person has no value, so they are dropped instead of getting an empty
			// id.
			if (externalIdImportModel != null) {
				builder.add(externalIdImportModel);
			}
		}
		return builder.build();
	}

	@CheckForNull
	ExternalIdentificationPersonImportProcessor.ExternalIdImportModel getAdditionalImportDataFor(
			@Nonnull final PersonImportModel<?> personImportModel) {
		final String externalId = personImportModel.accept(new PersonImportModelVisitor<String>() {

			@Override
			public String visitCSVPersonImportModel(final CSVPersonImportModel importModel) {
				return importModel.getRow().get(_fieldname);
			}

			@Override
			public String visitLDAPPersonImportModel(final LDAPPersonImportModel importModel) {
				// Iterables.getFirst returns null when the attribute has no values; of several
				// values, only the first is used.
				return Iterables.getFirst(_valueExtractor.getValues(importModel.getAttributes()), null);
			}

			@Override
			public String visitDatabasePersonImportModel(final DatabasePersonImportModel importModel) {
				final Object value = importModel.getDataRow().get(_fieldname);
				// Non-string values go through toString, so a Long 4711 becomes "4711"; a missing
				// or null column gives null.
				return value != null ? value.toString() : null;
			}

			@Override
			public String visitGenericPersonImportModel(final GenericPersonImportModel importModel) {
				return importModel.getPersonField(_fieldname);
			}
		});
		// An empty string is not null, so it still produces a model.
		return (externalId != null) ? new ExternalIdentificationPersonImportProcessor.ExternalIdImportModel(
				personImportModel.getPerson().getId(), new ExternalPersonId(externalId)) : null;
	}
}
