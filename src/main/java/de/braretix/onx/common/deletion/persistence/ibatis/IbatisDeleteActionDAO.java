/*
 * Persists and queries delete-action records through an iBatis statement builder bound to the
 * "DeleteAction" namespace, with each method calling one named statement. Creation packs its
 * arguments into a parameter map. Single-record lookups are wrapped into DeleteAction objects, or
 * null when no row matches. The date-based count and delete methods are what the shadow-table
 * purge uses to decide whether to run and to remove old actions.
 */
package de.braretix.onx.common.deletion.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.persistence.DeleteActionDAO;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisDeleteActionDAO implements DeleteActionDAO {
  private final IbatisStatementBuilder _ibatisStatementBuilder;
  private final Clock _clock;

  @Autowired
  @ParametersAreNonnullByDefault
  public IbatisDeleteActionDAO(StatementBuilderFactory statementBuilderFactory, Clock clock) {
    // The builder is bound to "DeleteAction" once here and reused for every statement below.
    _ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder("DeleteAction");
    _clock = clock;
  }

  @Override
  public DeleteActionId create(ItemId itemToDeleteId, PersonId actorId, DeleteActionDescriptor descriptor, boolean archiveData) {
    // Stamps the action with the injected clock's current time, then delegates to the overload
    // that takes an explicit time.
    return create(itemToDeleteId, actorId, descriptor, archiveData, _clock.now());
  }

  @Override
  public DeleteActionId create(ItemId itemToDeleteId, PersonId actorId, DeleteActionDescriptor descriptor, boolean archiveData,
      DateTime deletedAt) {
    // These keys must match the parameter names that the "insert" statement refers to.
    HashMap<String, Object> param = new HashMap<String, Object>();
    param.put("personId", actorId);
    param.put("itemId", itemToDeleteId);
    param.put("descriptor", descriptor);
    param.put("archiveData", archiveData);
    param.put("deletedAt", deletedAt);
    // Returns the id produced by the insert.
    return _ibatisStatementBuilder.insertDbSpecific("insert").param(param).get();
  }

  @Override
  public DeleteAction getById(DeleteActionId id) {
    return toDeleteAction(_ibatisStatementBuilder.select("selectById").param(id).asObject());
  }

  @CheckForNull
  private DeleteAction toDeleteAction(@Nullable DBDeleteAction actionModel) {
    return actionModel != null ? new DeleteAction(actionModel) : null;
  }

  @Override
  public void markDeleteActionAsFinished(DeleteActionId id) {
    _ibatisStatementBuilder.update("markDeleteActionAsFinished").param(id);
  }

  @Override
  public DeleteAction getCurrentDeleteAction() {
    return toDeleteAction(_ibatisStatementBuilder.selectDbSpecific("getCurrentDeleteAction").noParam().asObject());
  }

  @Override
  public ImmutableList<DBDeleteAction> getByItemId(ItemId deletedItemId) {
    // The item id is passed in its string form, and the DBDeleteAction rows come back without
    // conversion to DeleteAction.
    return _ibatisStatementBuilder.select("selectByItemId").param(deletedItemId.asString()).asList();
  }

  @Override
  public int getNumberOfRecordsToDelete(DateTime deleteBeforeDate) {
    // The purge process treats a result of zero as a reason to skip all its deletes.
    return _ibatisStatementBuilder.select("getNumberOfRecordsToDelete").param(deleteBeforeDate).asCount();
  }

  @Override
  public int deleteOldRecords(DateTime deleteBeforeDate) {
    // Returns the number of removed rows, which the purge process only logs.
    return _ibatisStatementBuilder.delete("deleteOldRecords").param(deleteBeforeDate);
  }

  @Override
  public void delete(DeleteActionId deleteActionId) {
    _ibatisStatementBuilder.delete("delete").param(deleteActionId);
  }
}
