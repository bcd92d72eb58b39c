/*
 * Deletes an item and everything that depends on it inside one transaction, recording a delete
 * action for the run. deleteInternal opens the transaction and creates a delete action unless the
 * DAO already reports a current one. It then pushes the ids through an ordered list of handlers
 * that share one DeletionContextImpl, runs the caller's callback, and finally marks the delete
 * action finished or removes it. Server events and callbacks that handlers collect in the context
 * travel out of the transaction in a DeleteTransactionResult and run only when the returned
 * AfterCommitCallback is invoked. The handler list must be built by the PostConstruct method
 * before any cascade runs.
 */
package de.braretix.onx.common.deletion;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.album.business.AlbumDeletionHandler;
import de.braretix.onx.album.business.AlbumImageDeletionHandler;
import de.braretix.onx.comments.business.CommentsDeletionHandler;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.deletion.persistence.DeleteActionDAO;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.DriveChangeDeletionHandler;
import de.braretix.onx.container.business.EntityDeletionHandler;
import de.braretix.onx.container.business.EntityMemberDeletionHandler;
import de.braretix.onx.container.business.EntityVersionDeletionHandler;
import de.braretix.onx.container.business.ItemDeletionExportHandler;
import de.braretix.onx.container.business.impl.EntityRecommendationDeletionHandler;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.LikeDeletionHandler;
import de.braretix.onx.multiwiki.business.MultiWikiDeletionHandler;
import de.braretix.onx.multiwiki.business.MultiWikiVersionDeletionHandler;
import de.braretix.onx.person.business.FriendsDeletionHandler;
import de.braretix.onx.person.business.PersonDataDeletionHandler;
import de.braretix.onx.person.business.PersonDeletionHandler;
import de.braretix.onx.person.business.ProfileComponentsDeletionHandler;
import de.braretix.onx.person.business.StartpageItemDeletionHandler;
import de.braretix.onx.raweditor.business.RawEditorDeletionHandler;
import de.braretix.onx.security.oauth.business.OAuthTokenDeletionHandler;
import de.braretix.onx.survey.business.SurveyDeletionHandler;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.wikieditor.business.WikiEditorDeletionHandler;
import de.braretix.onx.wikieditor.business.WikiEditorVersionDeletionHandler;
import de.braretix.onx.workstream.business.WorkstreamMessageDeletionHandler;
import de.braretix.onx.workstream.business.WorkstreamReadDeletionHandler;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service
@ParametersAreNonnullByDefault
public class DeletionServiceImpl
  implements
    DeletionService,
    CascadeDeleteService
{
  /**
   * Carries what the transaction produced out of it, so that events and attached callbacks can be
   * dispatched only after the transaction helper has returned.
   */
  private static final class DeleteTransactionResult<T>
  {
    private final ImmutableList<ServerEvent> _events;
    private final ImmutableList<DeleteTransactionCallback> _callbacks;
    private final T _result;

    /**
     * Used on the path that reuses an existing delete action: no cascade ran there, so there are
     * no events or callbacks to hand on.
     */
    public DeleteTransactionResult( @Nonnull T result )
    {
      this( ImmutableList.of(), ImmutableList.of(), result );
    }

    public DeleteTransactionResult( @Nonnull ImmutableList<ServerEvent> events,
                                    @Nonnull ImmutableList<DeleteTransactionCallback> callbacks, @Nonnull T result )
    {
      _events = events;
      _callbacks = callbacks;
      _result = result;
    }

    @Nonnull
    public ImmutableList<ServerEvent> getEvents()
    {
      return _events;
    }

    @Nonnull
    public T getResult()
    {
      return _result;
    }

    @Nonnull
    public ImmutableList<DeleteTransactionCallback> getDeleteTransactionCallbacks()
    {
      return _callbacks;
    }
  }

  /**
   * Mutable state for one outer delete run, created fresh in deleteInternal and passed to every
   * handler. It gathers server events, after-commit callbacks and the ids already marked deleted,
   * so that handlers can skip ids an earlier handler or level has covered.
   */
  private static final class DeletionContextImpl
    implements
      DeletionContext
  {
    private final ImmutableList.Builder<ServerEvent> _serverEvents = ImmutableList.builder();
    private final ImmutableList.Builder<DeleteTransactionCallback> _callbacks = ImmutableList.builder();
    /**
     * Ids marked deleted during this run; adding the same id twice leaves one entry.
     */
    private final HashSet<ItemId> _deletedItems = new HashSet<>();
    
    /**
     * Keeps only ids not yet in _deletedItems. It reads the set at each call, so it reflects items
     * marked after the predicate was handed out.
     */
    private final Predicate<ItemId> _notYetDeletedPredicate =  new NullIsFalsePredicate<ItemId>() {
      @Override
      protected boolean applySafe(ItemId input) {
        return !isItemDeleted(input);
      }
    }; 

    /**
     * Builds a list of the events added so far; events added after this call are not in the
     * returned list.
     */
    @Nonnull
    ImmutableList<ServerEvent> getServerEvents()
    {
      return _serverEvents.build();
    }

    @Nonnull
    ImmutableList<DeleteTransactionCallback> getDeleteTransactionCallbacks()
    {
      return _callbacks.build();
    }

    @Override
    public void addServerEvent( ServerEvent serverEvent )
    {
      _serverEvents.add( serverEvent );
    }
    
    @Override
    public void addDeletedItem( ItemId globalId )
    {
      _deletedItems.add(globalId);
    }
    
    /**
     * The ids are copied into an ImmutableSet first, which rejects null elements, before being
     * added to the set.
     */
    @Override
    public void addDeletedItems(Iterable<? extends ItemId> globalIds)
    {
      _deletedItems.addAll(ImmutableSet.copyOf(globalIds));
    }
    
    @Override
    public boolean isItemDeleted( ItemId globalId )
    {
      return _deletedItems.contains(globalId);
    }
    
    /**
     * Returns the input ids minus those already marked, in their first-seen order with duplicates
     * removed; e.g. [a, b, a, c] with b marked gives {a, c}.
     */
    @Override
    public <T extends ItemId> ImmutableSet<T> filterItemsNotYetDeleted( Iterable<T> globalIds )
    {
      return FluentIterable.from(globalIds)
                            .filter(_notYetDeletedPredicate)
                            .toSet();
    }

    /**
     * Attached callbacks run in the order they were attached, once the caller invokes the returned
     * AfterCommitCallback.
     */
    @Override
    public void attach( DeleteTransactionCallback callback )
    {
      _callbacks.add( callback );
    }

    @Override
    public Predicate<ItemId> notYetDeletedPredicate()
    {
      return _notYetDeletedPredicate;
    }
  }

  @Autowired
  private DeleteActionDAO _deleteActionDAO;

  @Autowired
  private TransactionHelper _transactionHelper;

  @Autowired
  private JCEventBus _eventBus;
  
  @Autowired
  private EntityDeletionHandler _entityDeletionHandler;
  @Autowired
  private EntityMemberDeletionHandler _entityMemberDeletionHandler;
  @Autowired
  private EntityVersionDeletionHandler _entityVersionDeletionHandler;
  @Autowired
  private AlbumImageDeletionHandler _albumImageDeletionHandler;
  @Autowired
  private WorkstreamMessageDeletionHandler _workstreamMessageDeletionHandler;
  @Autowired
  private CommentsDeletionHandler _commentsDeletionHandler;
  @Autowired
  private LikeDeletionHandler _likeDeletionHandler;
  @Autowired
  private StartpageItemDeletionHandler _startpageItemDeletionHandler;
  @Autowired
  private ProfileComponentsDeletionHandler _profileItemDeletionHandler;
  @Autowired
  private AlbumDeletionHandler _albumDeletionHandler;
  @Autowired
  private FriendsDeletionHandler _friendsDeletionHandler;
  @Autowired
  private WikiEditorDeletionHandler _wikiEditorDeletionHandler;
  @Autowired
  private WikiEditorVersionDeletionHandler _wikiEditorVersionDeletionHandler;
  @Autowired
  private RawEditorDeletionHandler _rawEditorDeletionHandler;
  @Autowired
  private MultiWikiVersionDeletionHandler _multiWikiVersionDeletionHandler;
  @Autowired
  private DriveChangeDeletionHandler _driveChangeDeletionHandler;
  @Autowired
  private SurveyDeletionHandler _surveyDeletionHandler;
  @Autowired
  private MultiWikiDeletionHandler _multiWikiDeletionHandler;
  @Autowired
  private PersonDataDeletionHandler _personDataDeletionHandler;
  @Autowired
  private EntityRecommendationDeletionHandler _entityRecommendationDeletionHandler;
  @Autowired
  private WorkstreamReadDeletionHandler _workstreamReadDeletionHandler;
  @Autowired
  private OAuthTokenDeletionHandler _oauthTokenDeletionHandler;
  @Autowired
  private ItemDeletionExportHandler _itemDeletionExportHandler;
  @Autowired
  private PersonDeletionHandler _personDeletionHandler;
  
  @Autowired
  private Settings _settings;

  /**
   * Null until createDeletionHandlersList runs; cascadeDelete iterates over it.
   */
  private ImmutableList<DeletionHandler> _deletionHandlers;
  
  @PostConstruct
  public void createDeletionHandlersList()
  {
    // The order here is the order in which cascadeDelete calls the handlers, so each handler sees
    // the ids marked by the handlers before it.
    _deletionHandlers = ImmutableList.<DeletionHandler>builder()
                                      .add(_entityDeletionHandler)
                                      .add(_entityMemberDeletionHandler)
                                      .add(_entityVersionDeletionHandler)
                                      .add(_albumImageDeletionHandler)
                                      .add(_workstreamMessageDeletionHandler)
                                      .add(_commentsDeletionHandler)
                                      .add(_likeDeletionHandler)
                                      .add(_startpageItemDeletionHandler)
                                      .add(_profileItemDeletionHandler)
                                      .add(_albumDeletionHandler)
                                      .add(_friendsDeletionHandler)
                                      .add(_wikiEditorDeletionHandler)
                                      .add(_wikiEditorVersionDeletionHandler)
                                      .add(_rawEditorDeletionHandler)
                                      .add(_multiWikiVersionDeletionHandler)
                                      .add(_driveChangeDeletionHandler)
                                      .add(_surveyDeletionHandler)
                                      .add(_multiWikiDeletionHandler)
                                      .add(_personDataDeletionHandler)
                                      .add(_entityRecommendationDeletionHandler)
                                      .add( _workstreamReadDeletionHandler )
                                      .add( _oauthTokenDeletionHandler )
                                      .add( _itemDeletionExportHandler )
                                      .add( _personDeletionHandler )
                                      .build(); 
  }

  /**
   * Cascades nothing beyond the item itself, and invokes afterCommit at once, so callbacks and
   * events have run by the time the result is returned.
   */
  @Override
  public <T> T deleteInTransactionWithDeleteAction( ItemId itemToDeleteId,
                                                    PersonId actorId,
                                                    DeleteActionDescriptor descriptor,
                                                    TransactionCallbackWithDeleteAction<T> transactionCallback )
  {
    return deleteInternal( itemToDeleteId, actorId, descriptor, ImmutableSet.of(), transactionCallback )
            .afterCommit();
  }

  @Override
  public <T> T deleteInTransactionWithDeleteAction( ItemId itemToDeleteId,
                                                    PersonId actorId,
                                                    Set<? extends ItemId> addionalItemsToCascade,
                                                    TransactionCallbackWithDeleteAction<T> transactionCallback )
  {
    // Always uses the DEFAULT descriptor, so the item and addionalItemsToCascade go through the
    // cascade together.
    return deleteInternal( itemToDeleteId, actorId, DeleteActionDescriptor.DEFAULT, addionalItemsToCascade, transactionCallback )
              .afterCommit();
  }

  @Override
  public <T> T deleteInTransactionWithDeleteAction( ItemId itemToDeleteId,
                                                    PersonId actorId,
                                                    TransactionCallbackWithDeleteAction<T> transactionCallback )
  {
    // Same as the overload with extra ids, given an empty set.
    return deleteInTransactionWithDeleteAction( itemToDeleteId, actorId, ImmutableSet.of(), transactionCallback );
  }

  @Override
  public <T> AfterCommitCallback<T> deleteInTransactionWithDeleteActionAndReturnCallback( ItemId itemToDeleteId,
                                                                                          PersonId actorId,
                                                                                          TransactionCallbackWithDeleteAction<T> transactionCallback )
  {
    // The returned callback is not invoked here; until the caller invokes it, no attached callback
    // runs and no event is posted.
    return deleteInternal( itemToDeleteId, actorId, DeleteActionDescriptor.DEFAULT, ImmutableSet.of(), transactionCallback );
  }

  @Nonnull
  private <T> AfterCommitCallback<T> deleteInternal( ItemId itemToDeleteId,
                                                                PersonId actorId,
                                                                DeleteActionDescriptor descriptor,
                                                                Set<? extends ItemId> additionalItemsToCascade,
                                                                TransactionCallbackWithDeleteAction<T> transactionCallback )
  {
    TransactionCallback<DeleteTransactionResult<T>> deletionCallback = new TransactionCallback<DeleteTransactionResult<T>>() {
      @Override
      public DeleteTransactionResult<T> doInTransaction( TransactionStatus status )
      {
        // A non-null current delete action makes this call reuse it: no new action, no cascade and
        // no events from this call.
        DeleteAction currentDeleteAction = _deleteActionDAO.getCurrentDeleteAction();
        if( currentDeleteAction == null )
        {
          // Any positive retention minimum archives the action; e.g. 0 gives false and the action
          // row is deleted at the end, while 30 gives true and it is kept and marked finished.
          boolean shouldArchive = _settings.getDataRetentionMinimumTime() > 0;
          DeleteAction deleteAction = createDeleteAction( itemToDeleteId, actorId, descriptor, shouldArchive );
          // One context per outer run, so deleted-item tracking and collected events never leak
          // between separate deletions.
          DeletionContextImpl context = new DeletionContextImpl();

          // Only DEFAULT starts the cascade; for any other descriptor the switch does nothing and
          // the callback runs without handlers.
          switch( descriptor )
          {
            case DEFAULT:
              // The union counts an id once even if it is both the target and an extra id; e.g.
              // target a with extras {a, b} cascades {a, b}.
              cascadeDelete( Sets.union( ImmutableSet.of( itemToDeleteId ), additionalItemsToCascade ), context );
              break;
          }
          // The caller's work runs after all handlers, in the same transaction, and receives the
          // newly created delete action.
          T result = transactionCallback.doInTransactionWithDeleteAction( status, deleteAction );

          if( shouldArchive )
          {
            _deleteActionDAO.markDeleteActionAsFinished( deleteAction.getId() );
          }
          else
          {
            _deleteActionDAO.delete( deleteAction.getId() );
          }

          // The event and callback lists are built here inside the transaction, but are only used
          // by the returned lambda.
          return new DeleteTransactionResult<>( context.getServerEvents(),
                                                context.getDeleteTransactionCallbacks(),
                                                result );
        }
        else
        {
          // The reused path leaves the existing delete action untouched, neither finishing nor
          // deleting it.
          T result = transactionCallback.doInTransactionWithDeleteAction( status, currentDeleteAction );
          return new DeleteTransactionResult<>( result );
        }
      }
    };

    // If this call throws, no AfterCommitCallback is created, so nothing collected in the context
    // is ever run or posted.
    DeleteTransactionResult<T> transactionResult = _transactionHelper.doInTransaction( deletionCallback );
    
    // runs the attached callbacks and posts the collected events once invoked by the caller
    return () -> {
      // Callbacks run before events are posted, and every invocation of the returned callback
      // repeats both loops.
      for( DeleteTransactionCallback callback : transactionResult._callbacks )
      {
        callback.afterCommit();
      }

      for( ServerEvent event : transactionResult.getEvents() )
      {
        _eventBus.post(event);
      }
      return transactionResult.getResult();
    };
  }

  @Nonnull
  private DeleteAction createDeleteAction( ItemId itemToDeleteId,
                                                  PersonId actorId,
                                                  DeleteActionDescriptor descriptor, boolean shouldArchive )
  {
    // The action is created and then read back; a null read raises a ServiceException inside the
    // transaction, which stops the deletion before any cascade.
    DeleteActionId deleteActionId = _deleteActionDAO.create( itemToDeleteId, actorId, descriptor, shouldArchive );
    DeleteAction deleteAction  = _deleteActionDAO.getById( deleteActionId );

    if( deleteAction == null )
    {
      throw new ServiceException( "Could not create new delete action" );
    }

    return deleteAction;
  }

  @Override
  public void cascadeDelete( Set<? extends ItemId> parentIds, DeletionContext deletionContext )
  {
    // An empty set marks nothing and calls no handler.
    if( !parentIds.isEmpty() )
    {
      // Parents are marked before any handler runs, so filterItemsNotYetDeleted calls during this
      // cascade already exclude them.
      deletionContext.addDeletedItems(parentIds);
      for( DeletionHandler handler : _deletionHandlers )
      {
        // Every handler receives the whole parent set and the shared context, one handler after
        // another in list order.
        handler.handleCascadeDelete( parentIds, deletionContext );
      }
    }
  }
}
