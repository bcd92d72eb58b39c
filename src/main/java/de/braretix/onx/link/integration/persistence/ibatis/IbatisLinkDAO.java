/*
 * Stores and reads links through iBATIS statements in the "Link" namespace, using one statement
 * builder that is obtained once at construction.
 */
package de.braretix.onx.link.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.link.integration.persistence.LinkDAO;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores the links with iBATIS (statements of the namespace "Link").
 */
@Service("ibatisLinkDAO")
@ParametersAreNonnullByDefault
public class IbatisLinkDAO implements LinkDAO {

    private final IbatisStatementBuilder _ibatisBuilder;

    @Autowired
    public IbatisLinkDAO(final StatementBuilderFactory statementBuilderFactory) {
        // Every statement name used below is resolved inside this namespace.
        _ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("Link");
    }

    @Override
    public LinkId insertLink(final LinkModel link) {
        // Runs "insertLink" with the model as its parameter and returns the id the statement
        // yields.
        return _ibatisBuilder.insert("insertLink").param(link).get();
    }

    @Override
    public ImmutableMap<LinkId, LinkModel> getLinksByIds(final Set<LinkId> ids) {
        // An empty id set returns an empty map at once, so no select runs when there is nothing to
        // look up.
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        // Rows are keyed by their "id" property; the null value property keeps each whole row as
        // the map value.
        return _ibatisBuilder.select("getLinksByIds").partition(ids).asMap("id", null);
    }
}
