/*
 * Maps the profile attribute DAO calls onto named statements of one iBatis namespace, whose
 * builder is created once in the constructor. Reads and deletes by a set of keys hand the set to
 * partition, and each returns early on empty input without issuing a statement. Writes run inside
 * a transaction from the helper. updateProfileAttributes tries an update per row and inserts only
 * where the update touched nothing, while insertProfileAttributes sends the whole list in one
 * partitioned insert. The builder and helper are shared by all methods and never reassigned.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.profile.integration.persistence.ProfileAttributeDAO;

import java.util.Collection;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBatis implementation of {@link ProfileAttributeDAO} (namespace "ProfileAttribute").
 */
@ParametersAreNonnullByDefault
@Repository
public class IbatisProfileAttributeDAO implements ProfileAttributeDAO {

    private final IbatisStatementBuilder _statementBuilder;
    private final TransactionHelper _transactionHelper;

    @Autowired
    public IbatisProfileAttributeDAO(final StatementBuilderFactory statementBuilderFactory, final TransactionHelper transactionHelper) {
        // The namespace string must match the iBatis mapping that defines every statement id used
        // below.
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("ProfileAttribute");
        _transactionHelper = transactionHelper;
    }

    @Override
    public ImmutableListMultimap<PersonId, ProfileAttributeIbatisModel> getProfileAttributesByPersonIds(final Set<PersonId> personIds) {
        // An empty set returns an empty multimap without running the select.
        if (personIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        final ImmutableList<ProfileAttributeIbatisModel> rows = _statementBuilder.select("getProfileAttributesByPersonIds")
                .partition(personIds)
                .asList();
        // The rows are grouped by person id in the order the select returned them; a person with
        // no stored values gets no key, so a lookup for that person yields an empty list.
        return ImmutableListMultimap.copyOf(com.google.common.collect.Multimaps.index(rows, ProfileAttributeIbatisModel::getPersonId));
    }

    @Override
    public int deleteProfileAttributesByPersonIds(final Set<PersonId> personIds) {
        // An empty set yields 0 deleted rows without a statement.
        return personIds.isEmpty() ? 0 : _statementBuilder.delete("deleteProfileAttributesByPersonIds").partition(personIds);
    }

    @Override
    public int deleteAllProfileAttributesForMigration() {
        // Runs the parameterless delete and returns the row count it reports.
        return _statementBuilder.delete("deleteAllProfileAttributes").noParam();
    }

    @Override
    public int deleteProfileAttributesByIds(final Set<ProfileAttributeId> ids) {
        return ids.isEmpty() ? 0 : _statementBuilder.delete("deleteProfileAttributesByIds").partition(ids);
    }

    @Override
    public int deleteProfileAttributesByName(final ProfileId profileId, final int blockOrder, final Collection<String> names) {
        if (names.isEmpty()) {
            return 0;
        }
        // The profile id is turned into a person id because stored rows carry a person id. The
        // names are copied into an immutable list for the statement parameter.
        return _statementBuilder.delete("deleteProfileAttributesByName")
                .param("personId", profileId.asPersonId(), "blockOrder", blockOrder, "names", ImmutableList.copyOf(names));
    }

    @Override
    public void updateProfileAttributes(final ImmutableList<ProfileAttributeIbatisModel> attributes) {
        if (attributes.isEmpty()) {
            return;
        }
        // one transaction: either all values of the block are written or none
        _transactionHelper.doInTransactionWithoutResult(status -> {
            for (final ProfileAttributeIbatisModel attribute : attributes) {
                // An update count of 0 means no stored value matched, so the row is inserted. For
                // example, a block grown from two values to three updates two rows and inserts the
                // third.
                if (_statementBuilder.update("updateProfileAttribute").param(attribute) == 0) {
                    _statementBuilder.insert("insertProfileAttribute").param(attribute);
                }
            }
        });
    }

    @Override
    public void insertProfileAttributes(final ImmutableList<ProfileAttributeIbatisModel> attributes) {
        // An empty list writes nothing and opens no transaction.
        if (!attributes.isEmpty()) {
            _transactionHelper.doInTransactionWithoutResult(status -> _statementBuilder.insert("insertProfileAttributes").partition(attributes));
        }
    }
}
