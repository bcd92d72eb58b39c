/*
 * Answers language lookups through one statement builder bound to the "Language" namespace. The
 * constructor creates the builder once and both methods share it. getById runs the single-row
 * select "getById" with the code as its only parameter. getAll runs "getAll" without parameters
 * and maps every row into a list.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ellebex.toro.common.shared.model.Language;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link LanguageDAO} (namespace Language).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisLanguageDAO implements LanguageDAO {

    private final IbatisStatementBuilder _ibatisStatementBuilder;

    @Autowired
    public IbatisLanguageDAO(final StatementBuilderFactory statementBuilderFactory) {
        // The statement names used below, "getById" and "getAll", are resolved inside this
        // namespace string.
        _ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder("Language");
    }

    @CheckForNull
    @Override
    public Language getById(final String id) {
        // Returns whatever the single-row select maps; the interface contract allows null when no
        // language has this code.
        return _ibatisStatementBuilder.select("getById").param(id).asObject();
    }

    @Nonnull
    @Override
    public ImmutableList<Language> getAll() {
        return _ibatisStatementBuilder.select("getAll").noParam().asList();
    }
}
