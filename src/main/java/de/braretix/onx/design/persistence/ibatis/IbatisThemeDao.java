/*
 * Stores themes through an iBATIS SqlMapClient, naming each statement under the "Theme" namespace.
 * A single-theme read loads the theme row, then its attribute rows by theme id, attaches them and
 * converts the result to a Theme. getAvailableThemes fills every theme from just two queries.
 * updateTheme rewrites the theme row and replaces its whole attribute set inside one
 * TransactionHelper callback.
 */
package de.braretix.onx.design.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimaps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.design.persistence.ThemeDao;
import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.persistence.model.DBThemeAttribute;
import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeId;

import java.util.Iterator;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
public class IbatisThemeDao implements ThemeDao {
    /**
     * This must match the namespace of the SQL map, or every statement lookup fails.
     */
    private static final String NAMESPACE = "Theme";
    @Autowired
    @Qualifier("sqlMapClient")
    private SqlMapClient _sqlMapClient;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Override
    public ThemeId createTheme(final String name) {
        DBTheme theme = new DBTheme(name);
        // The value returned by the insertTheme statement is cast to ThemeId, so that mapping has
        // to return the generated key.
        return (ThemeId) IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + ".insertTheme", theme);
    }

    @Override
    public Theme getById(final ThemeId themeId) {
        // The query result is null when no row matches, and enrichToTheme passes that null
        // through.
        final DBTheme theme = (DBTheme) IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, NAMESPACE + ".selectById", themeId);
        return enrichToTheme(theme);
    }

    @CheckForNull
    private Theme enrichToTheme(@Nullable DBTheme theme) {
        // A null theme skips the attribute query, so callers get null for a missing theme.
        if (theme == null) return null;
        final ImmutableList<DBThemeAttribute> elements = IbatisDAOUtil
                .wrappedQueryForImmutableList(_sqlMapClient, NAMESPACE + ".selectThemeAttributesForTheme", theme.getId());
        theme.setThemeElements(elements);
        // The DBTheme has its attributes set before conversion, so the Theme returned includes
        // them.
        return Theme.copyOf(theme);
    }

    @Override
    public void updateTheme(final DBTheme theme) {
        final ThemeId themeId = theme.getId();
        // The check happens before the transaction because both the attribute delete and the
        // inserts are keyed on this id.
        if (themeId == null) {
            throw new IllegalArgumentException("themeId is null");
        }
        // The update, delete and re-insert share one transaction callback, so they commit or fail
        // together.
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + ".updateTheme", theme);

                // delete all attributes
                IbatisDAOUtil.wrappedDelete(_sqlMapClient, NAMESPACE + ".deleteThemeAttributesForTheme", themeId);

                // add again
                if (!Iterables.isEmpty(theme.getThemeAttributes())) {
                    // The attributes are passed in batches of 1000, and each insert gets a map
                    // holding the attribute and the theme id.
                    IbatisDAOUtil.executeInBatch(_sqlMapClient, ImmutableList.copyOf(theme.getThemeAttributes()), 1000, (client, partitionPart) ->
                        client.insert(NAMESPACE + ".insertThemeAttribute", ImmutableMap.of("attribute", partitionPart, "themeId", themeId)));
                }
            }
        });
    }

    @Override
    public Theme getDefaultTheme() {
        // This query takes no parameter.
        final DBTheme dbTheme = (DBTheme) IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, NAMESPACE + ".getDefaultTheme");
        return enrichToTheme(dbTheme);

    }

    @Override
    public void setDefaultTheme(final ThemeId themeId) {
        // This is a single update statement that takes the theme id as its parameter.
        IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + ".setDefaultTheme", themeId);
    }

    @Override
    public ImmutableList<Theme> getAvailableThemes() {
        final ImmutableList<DBTheme> dbThemes = IbatisDAOUtil.wrappedQueryForImmutableList(_sqlMapClient, NAMESPACE + ".selectAllThemes");
        // fill in themes
        final ImmutableList<DBThemeAttribute> dbThemesElement = IbatisDAOUtil.wrappedQueryForImmutableList(_sqlMapClient, NAMESPACE + ".selectAllThemeAttributes");
        // Grouping the attributes by theme id in memory avoids one query per theme. For example,
        // attributes for themes A, A and B give A two entries and B one.
        final ImmutableListMultimap<ThemeId, DBThemeAttribute> elementMap = Multimaps.index(dbThemesElement, IThemeAttribute.TO_THEME_ID);
        for (final Iterator<DBTheme> iterator = dbThemes.iterator(); iterator.hasNext(); ) {
            final DBTheme theme = iterator.next();
            // A theme with no attribute rows is left without setThemeElements being called.
            // Attributes whose theme id matches no loaded theme are ignored.
            if (elementMap.containsKey(theme.getId())) {
                theme.setThemeElements(elementMap.get(theme.getId()));
            }
        }
        // copyOf turns the lazy transform view into a fixed list before it is returned.
        return ImmutableList.copyOf(Iterables.transform(dbThemes, Theme.FROM_ITHEME));
    }

}
