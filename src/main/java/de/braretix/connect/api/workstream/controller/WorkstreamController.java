/*
 * Serves the REST endpoints for workstreams: reading a page of messages, counting unread messages,
 * fetching, posting, editing and deleting single microblog messages, and translating texts. Read
 * paths resolve the item or message through the services, then fetch like statuses and comment
 * counts in batches before WorkstreamMessageConverterFactory maps service objects to API models.
 * Write paths check that text and quillDelta are present, convert the payload and its attachments
 * (temp files, multipart files or base64 files) through MicroblogPostingModelConverterFactory, and
 * pass the result to WorkstreamService. Translation reads the tenant's key and posts a form
 * request through the qualified RestOperations. The controller keeps no per-request state; its
 * fields are injected collaborators and two configured base URLs.
 */
package de.braretix.connect.api.workstream.controller;

import static de.braretix.connect.api.common.model.ResponseStatus.SUCCESS;
import static de.braretix.connect.api.workstream.model.WorkstreamMessageVisibility.PUBLIC;
import static de.braretix.connect.api.workstream.model.WorkstreamMessageVisibility.RESTRICTED;
import static de.braretix.onx.common.shared.model.action.StaticPermissionAction.READ;
import static de.braretix.onx.container.shared.model.Identifiables.toId;
import static java.util.Objects.requireNonNull;
import static org.springframework.http.HttpStatus.OK;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.common.exception.FileUploadException;
import de.braretix.connect.api.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.common.exception.RequestParameterMissingException;
import de.braretix.connect.api.common.model.ResourceAction;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.connect.api.workstream.converter.AttachmentUploadConverter;
import de.braretix.connect.api.workstream.converter.MicroblogPostingModelConverterFactory;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageConverterFactory;
import de.braretix.connect.api.workstream.model.ApiFile;
import de.braretix.connect.api.workstream.model.ConvertableMultipartFile;
import de.braretix.connect.api.workstream.model.ConvertibleAttachmentUpload;
import de.braretix.connect.api.workstream.model.PinnedWorkstream;
import de.braretix.connect.api.workstream.model.TempFile;
import de.braretix.connect.api.workstream.model.Workstream;
import de.braretix.connect.api.workstream.model.WorkstreamMessage;
import de.braretix.connect.api.workstream.model.WorkstreamMessageVisibility;
import de.braretix.connect.api.workstream.model.WorkstreamPostingCreateModel;
import de.braretix.connect.api.workstream.model.WorkstreamPostingEditModel;
import de.braretix.connect.api.workstream.model.WorkstreamVisibility;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor.DefaultItemVisitor;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.workstream.business.WorkstreamReadMediator;
import de.braretix.onx.workstream.business.WorkstreamReadService;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.AbstractWorkstream;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingCreateModel;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingEditModel;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.RestOperations;
import org.springframework.web.multipart.MultipartFile;

@Controller
@ParametersAreNonnullByDefault
@RequestMapping("${api.root}/v1/workstream")
@Hidden
public class WorkstreamController {

  @Autowired
  private WorkstreamService _workstreamService;

  @Autowired
  private LikeService _likeService;

  @Autowired
  private CommentsService _commentService;

  /**
   * Builds the per-request message converters, fed with the like statuses, comment counts and, for
   * single messages, the loaded comments.
   */
  @Autowired
  private WorkstreamMessageConverterFactory _workstreamMessageConverterService;
  
  @Autowired
  private ItemService _itemService;
  
  /**
   * Used here only to mark a workstream as read once a page of it has been loaded and converted.
   */
  @Autowired
  private WorkstreamReadService _workstreamReadService;

  /**
   * Answers the per-workstream unread counts for the /unread endpoint.
   */
  @Autowired
  private WorkstreamReadMediator _workstreamReadMediator;
  
  /**
   * Handed to each AttachmentUploadConverter this controller creates, in both the create path and
   * the edit path.
   */
  @Autowired
  private DriveInternalApiConnector _driveInternalApiConnector;

  /**
   * Looked up in translate to read the current tenant's translation key.
   */
  @Autowired
  private TenantService _tenantService;
  
  /**
   * Used only for the outbound translation request.
   */
  @Autowired
  @Qualifier("defaultRestTemplate")
  private RestOperations _restOperations;
  
  /**
   * Base URL for keys ending in ":fx". requestTranslation appends the key directly to it, so the
   * value must end where the key is meant to start.
   */
  @Value("${just.deepl.api-uri.free}")
  private String _deeplUrlFree;

  /**
   * Base URL for every key that does not end in ":fx". The key is appended in the same way.
   */
  @Value("${just.deepl.api-uri.pro}")
  private String _deeplUrlPro;
  
  /**
   * Return the workstreams' visibility - public, restricted or undefined.
   *
   * @param authContext
   * @return {"visibility"} (public, restricted, undefined - See WorkstreamMessageVisibility)
   */
  @RequestMapping(value = "/{workstreamId}/visibility", method = RequestMethod.GET)
  @Nonnull
  @ResponseBody
  public WorkstreamVisibility getWorkstreamVisibility(@PathVariable("workstreamId") ItemId workstreamId,
                                                      @AuthorizedContext SearchAuthorizationCheckContext authContext) {
    // Tri-state result. Null means no visibility could be determined and maps to UNDEFINED. The
    // check must come first, because unboxing a null Boolean in the ternary below would throw a
    // NullPointerException.
    Boolean isPubliclyVisible = _workstreamService.isOriginPubliclyVisible(workstreamId, authContext);

    if (isPubliclyVisible == null) {
      return new WorkstreamVisibility(WorkstreamMessageVisibility.UNDEFINED);
    }

    return new WorkstreamVisibility(isPubliclyVisible ? PUBLIC : RESTRICTED);
  }

  /**
   * Without a path id, the caller's own start page serves as the workstream, and the delegate call
   * passes no filter.
   */
  @RequestMapping(method = RequestMethod.GET)
  @ResponseBody
  @Nonnull
  public Workstream getWorkstream(@RequestParam(value = "limit", defaultValue = "10") Integer limit,
                                  @Nullable @RequestParam(value = "offset", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) Date offset,
                                  @RequestParam(value = "showAllEntries", required = false, defaultValue = "false") Boolean showAllEntries,
                                  @AuthorizedContext SearchAuthorizationCheckContext authContext) {
    // Turning the user id into a StartpageId lets the start page go through the same item-based
    // logic as any other workstream id.
    final StartpageId startpageId = authContext.getUserId().asStartpageId();
    return getWorkstream(startpageId, limit, offset, showAllEntries, null, authContext);
  }

  /**
   * Return workstream data starting from offset with up to limit
   * messages and mark the workstream as read.
   *
   * @param workstreamId
   * @param limit
   * @param offset
   * @param filterId     if set to a valid `WorkstreamFilterId` to filter workstream entries
   * @param authContext
   * @return
   */
  @RequestMapping(value = "/{workstreamId}", method = RequestMethod.GET)
  @ResponseBody
  @Nonnull
  public Workstream getWorkstream(@PathVariable("workstreamId") ItemId workstreamId,
                                  @RequestParam(value = "limit", defaultValue = "10") Integer limit,
                                  @Nullable @RequestParam(value = "offset", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) Date offset,
                                  @RequestParam(value = "showAllEntries", required = false, defaultValue = "false") Boolean showAllEntries,
                                  @Nullable
                                  @RequestParam(value = "filterId", required = false)
                                  WorkstreamFilterId filterId,
                                  @AuthorizedContext SearchAuthorizationCheckContext authContext) {
    // The resolved item is needed twice: once to load the workstream, and again in
    // convertWorkstream for the permission check and the title.
    final Item<? extends ItemId> item = InvalidIdServiceException.check(_itemService.getById(workstreamId));
    // Fully qualified because the service-level Workstream clashes with the imported API
    // Workstream. Offset is a timestamp rather than an index, and it is null when the parameter is
    // absent.
    de.braretix.onx.workstream.shared.model.Workstream workstream = _workstreamService.getWorkstream(item, offset, limit, filterId, showAllEntries, authContext);
    final Workstream result = convertWorkstream(workstream, item, authContext);
    // Marking as read happens only after loading and conversion have succeeded, so an exception in
    // either step leaves the read state unchanged.
    _workstreamReadService.markRead(workstreamId, authContext);
    return result;
  }

  @RequestMapping(value = "/unread", method = RequestMethod.GET)
  @ResponseBody
  @Nonnull
  public Map<ItemId, Integer> getUnreadMessagesPerWorkstream(@RequestParam("workstreamId") Set<ItemId> workstreamIds,
                                                             @AuthorizedContext SearchAuthorizationCheckContext authContext) {
    // Repeated workstreamId parameters are bound into a Set, so duplicates collapse before the
    // immutable copy reaches the mediator. The result is keyed by workstream id.
    return _workstreamReadMediator.getNumberOfUnreadMessagesByUserAndItemId(ImmutableSet.copyOf(workstreamIds), authContext);
  }

  /**
   * Returns the IDs of new microblog messages which were published after the given date.
   *
   * @param workstreamId
   * @param since
   * @param authContext
   * @return
   */
  @RequestMapping(value = "/{workstreamId}/messages/latest", method = RequestMethod.GET)
  @ResponseBody
  @Nonnull
  public ImmutableMap<WorkstreamMessageId, Date> getLatestMessages(@PathVariable("workstreamId") ItemId workstreamId,
                                                                   @RequestParam("since") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) Date since,
                                                                   @AuthorizedContext SearchAuthorizationCheckContext authContext) {
    // Resolved the same way as in getWorkstream. Unlike that endpoint, this one does not mark the
    // workstream as read.
    final Item<? extends ItemId> item = InvalidIdServiceException.check(_itemService.getById(workstreamId));
    return _workstreamService.getNewMicroblogMessagesSince(item, since, authContext);
  }

  @Nonnull
  private Workstream convertWorkstream(AbstractWorkstream workstream, Item<? extends ItemId> item, SearchAuthorizationCheckContext authContext) {
    // Ids of every message on the page. They let the like lookup and the comment-count lookup each
    // run as one batched call instead of one call per message.
    final ImmutableSet<WorkstreamMessageId> msgIds = workstream.getMessages().stream()
      .map(toId())
      .collect(ImmutableSet.toImmutableSet());

    final Map<WorkstreamMessageId, LikeStatus> likes = _likeService.getLikes(msgIds, authContext);

    final ImmutableMap<ItemId, Integer> commentCounts = _commentService.getCommentsCounts(msgIds);

    // No per-message comment lists are passed here. getMessage, by contrast, supplies the comments
    // it has loaded as the third argument.
    final WorkstreamMessageConverterFactory.WorkstreamMessageConverter messageConverter = _workstreamMessageConverterService
      .converter(likes, commentCounts, null);

    // Messages the converter turns into null are dropped, so the list can be shorter than the page
    // the service returned. hasMore is still taken from the service object.
    final List<WorkstreamMessage> messages = workstream.getMessages().stream()
      .map(messageConverter)
      .filter(Objects::nonNull) //the converter may return null
      .collect(ImmutableList.toImmutableList());

    // Maps the internal WORKSTREAM_POST permission to the API's CREATE action. Any granted action
    // without an entry maps to null and is filtered out below.
    final ImmutableMap<StaticAction, ResourceAction> staticToResourceActionMapping = ImmutableMap.of(
      StaticAction.WORKSTREAM_POST, ResourceAction.CREATE
    );

    // Only WORKSTREAM_POST is asked for, and only it has a mapping, so the resulting action set is
    // either empty or holds just CREATE.
    final ImmutableSet<Action> may = authContext.may(item, ImmutableSet.of(StaticAction.WORKSTREAM_POST));
    final Set<de.braretix.connect.api.common.model.Action> resourceActions = may.stream()
      .map(staticToResourceActionMapping::get)
      .filter(Objects::nonNull)
      .collect(ImmutableSet.toImmutableSet());

    // An entity item uses its entity's name as the title, and every other kind of item gets an
    // empty string, so the title is never null from this visitor.
    final String title = item.accept(new DefaultItemVisitor<String>() {
      @Override
      public String visit(EntityItem entityItem) {
        return entityItem.getEntity().getName();
      }

      @Override
      protected String visitDefault(Item<?> otherItem) {
        return "";
      }
    });

    return new Workstream(item.getId(), messages, workstream.hasMore(), resourceActions, title);
  }

  /**
   * Reuses convertWorkstream for messages, permissions and title, and adds only the hide date
   * taken from the service-level pinned workstream.
   */
  @Nonnull
  private PinnedWorkstream convertPinnedWorkstream(de.braretix.onx.workstream.shared.model.PinnedWorkstream pinnedWorkstream,
                                                   Item<? extends ItemId> item,
                                                   SearchAuthorizationCheckContext authContext) {
    final Workstream workstream = convertWorkstream(pinnedWorkstream, item, authContext);
    return new PinnedWorkstream(
      workstream.getId(),
      workstream.getMessages(),
      workstream.isHasMore(),
      workstream.getMay(),
      pinnedWorkstream.getHideDate(),
      workstream.getTitle());
  }

  /**
   * Delete a message/mircopost.
   *
   * @param messageId
   * @param authContext
   * @return
   */
  @Nonnull
  @ResponseBody
  @RequestMapping(value = "/message/{messageId}", method = RequestMethod.DELETE)
  public ResponseStatus delete(@PathVariable("messageId") WorkstreamMessageId messageId,
                               @AuthorizedContext SearchAuthorizationCheckContext authContext) {
    // Any refusal or failure shows up as an exception from the service. If no exception is thrown,
    // the response is SUCCESS.
    _workstreamService.deleteMessage(messageId, authContext);
    return SUCCESS;
  }


  /**
   * Shared by getMessage and updateWorkstreamMessage. It turns a null from the service into
   * NoSuchElementApiException, so callers never handle a null message.
   */
  private de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage getServiceMessage(final WorkstreamMessageId messageId, SearchAuthorizationCheckContext authContext) {
    final de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage serviceMessage = _workstreamService.getMessage(messageId, authContext);
    if (serviceMessage == null) {
      throw new NoSuchElementApiException("No workstream message with ID " + messageId.toString());
    }
    return serviceMessage;
  }

  /**
   * Get the workstream message matching 'messageId'
   *
   * @param messageId  The message id
   * @param authContext
   * @return A workstream message object
   * @throws NoSuchElementException In case of missing message with the given id
   */
  @CheckForNull
  @ResponseBody
  @RequestMapping(value = "/message/{messageId}", method = RequestMethod.GET)
  public WorkstreamMessage getMessage(@PathVariable("messageId") WorkstreamMessageId messageId,
                                      Integer numberOfCommentsToLoad,
                                      @RequestParam(value = "newestCommentFirst", required = false, defaultValue = "true") boolean newestCommentFirst,
                                      @AuthorizedContext SearchAuthorizationCheckContext authContext)
    throws NoSuchElementException {
    // A missing message throws here, before any comment or like lookup runs.
    final de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage serviceMessage = getServiceMessage(messageId, authContext);

    // The total is fetched independently of how many comments are loaded, so the response reports
    // the full count even when only a few comments are embedded.
    final int commentCount = _commentService.getCommentCount(messageId);

    // numberOfCommentsToLoad has no @RequestParam annotation. When it is null, every comment is
    // loaded. For example, with 7 comments and no value, 7 are loaded, while a value of 3 loads
    // three.
    final int commentCountToLoad = numberOfCommentsToLoad == null ? commentCount : numberOfCommentsToLoad.intValue();
    // A count of zero or less skips the comment query and yields an empty map. That happens for a
    // message without comments or for an explicit 0 or a negative value.
    final ImmutableMap<ItemId, ListAndCount<GenericComment>> commentsByParentIds = commentCountToLoad > 0
       ? _commentService.getCommentsByParentIds(ImmutableSet.of(messageId), commentCountToLoad, newestCommentFirst, authContext)
       : ImmutableMap.of();

    // Likes for the message and for each loaded comment are fetched together in one call.
    Map<ItemId, LikeStatus> likes = getLikes(messageId, commentsByParentIds, authContext);

    // The count map holds only this message's full total, while the third argument carries the
    // comments actually loaded.
    final WorkstreamMessageConverterFactory.WorkstreamMessageConverter messageConverter = _workstreamMessageConverterService.converter(
      likes,
      ImmutableMap.of(messageId, commentCount),
      commentsByParentIds);

    // The converter may return null, which is why this endpoint is marked @CheckForNull.
    return messageConverter.apply(serviceMessage);
  }

  @Nonnull
  private Map<ItemId, LikeStatus> getLikes(WorkstreamMessageId messageId, ImmutableMap<ItemId, ListAndCount<GenericComment>> commentsByParentIds, SearchAuthorizationCheckContext authContext) {
    // One set collects the message id and the comment ids so they form a single batch. The
    // ImmutableSet drops any duplicates.
    final ImmutableSet.Builder<ItemId> itemIdSetBuilder = ImmutableSet.builder();
    itemIdSetBuilder.add(messageId);
    // Absent when no comments were loaded. In that case only the message's own like status is
    // requested.
    final ListAndCount<GenericComment> comments = commentsByParentIds.get(messageId);
    if (comments != null) {
      final ImmutableSet<CommentId> commentIds = comments
         .stream()
         .map(toId())
         .collect(ImmutableSet.toImmutableSet());
      itemIdSetBuilder.addAll(commentIds);
    }

    return _likeService.getLikes(itemIdSetBuilder.build(), authContext);
  }

  /**
   * Builds a fresh converter chain on every call. The authContext is bound into the converter, so
   * no instance outlives the request.
   */
  private <A extends ConvertibleAttachmentUpload> MicroblogPostingCreateModel getMicroblogPostingCreateModel(final WorkstreamPostingCreateModel<A> workstreamPosting,
                                                                                                             final ItemId workstreamId,
                                                                                                             final AuthorizationCheckContextWithUserId authContext) {
    final AttachmentUploadConverter attachmentUploadConverter = new AttachmentUploadConverter(_driveInternalApiConnector);
    final MicroblogPostingModelConverterFactory.MicroblogPostingModelConverter createModelConverter =
       new MicroblogPostingModelConverterFactory(attachmentUploadConverter).converter(authContext);
    return createModelConverter.workstreamCreateModelToMicroblogCreateModel(workstreamId, workstreamPosting);
  }

  /**
   * Posts a message in workstream with given workstreamId.
   *
   * @param workstreamId
   * @param workstreamPosting
   * @param authContext
   */
  @Nonnull
  @ResponseBody
  @RequestMapping(value = "/{workstreamId}", method = RequestMethod.POST, headers = "content-type=application/json", consumes = "application/json")
  public WorkstreamMessageId postMessage(@PathVariable("workstreamId") ItemId workstreamId,
                                         @RequestBody WorkstreamPostingCreateModel<TempFile> workstreamPosting,
                                         @AuthorizedContext SearchAuthorizationCheckContext authContext) throws ValidationException {
    // Both text and quillDelta must be present. The check runs before any attachment conversion.
    checkNotEmpty(workstreamPosting);

    final MicroblogPostingCreateModel createModel = getMicroblogPostingCreateModel(workstreamPosting, workstreamId, authContext);
    return _workstreamService.postToMicroblog(createModel, authContext);
  }

  /**
   * Edit a posted microblog message. Files are given as {@link TempFile temporarily
   * uploaded files}.
   *
   * @param messageId
   * @param workstreamPosting
   * @param authContext
   * @return
   */
  @Nonnull
  @ResponseBody
  @RequestMapping(value = "/message/{messageId}", method = RequestMethod.PUT, headers = "content-type=application/json", consumes = "application/json")
  public WorkstreamMessageId updateMessage(@PathVariable("messageId") WorkstreamMessageId messageId,
                                           @RequestBody WorkstreamPostingEditModel<TempFile> workstreamPosting,
                                           @AuthorizedContext SearchAuthorizationCheckContext authContext) throws ValidationException {

    // Both edit endpoints delegate to updateWorkstreamMessage. They differ only in how attachments
    // are represented and in the declared content type.
    return updateWorkstreamMessage(messageId, workstreamPosting, authContext);
  }

  /**
   * Edit a posted microblog message. Files are given as B64 encoded {@link ApiFile}.
   *
   * @param messageId
   * @param workstreamPosting
   * @param authContext
   * @return
   */
  @Nonnull
  @ResponseBody
  @RequestMapping(value = "/b64/message/{messageId}", method = RequestMethod.PUT)
  public WorkstreamMessageId updateMessageB64(@PathVariable("messageId") WorkstreamMessageId messageId,
                                           @RequestBody WorkstreamPostingEditModel<ApiFile> workstreamPosting,
                                           @AuthorizedContext SearchAuthorizationCheckContext authContext) throws ValidationException {

    // Unlike updateMessage, this mapping declares no content-type header or consumes restriction.
    return updateWorkstreamMessage(messageId, workstreamPosting, authContext);
  }

  @Nonnull
  private WorkstreamMessageId updateWorkstreamMessage(WorkstreamMessageId messageId,
                                                      WorkstreamPostingEditModel<?> workstreamPosting,
                                                      SearchAuthorizationCheckContext authContext) throws ValidationException {
    // Loaded first so that a missing message fails with NoSuchElementApiException, and so that its
    // origin id is available, since the path carries only the message id.
    final de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage serviceMessage = getServiceMessage(messageId, authContext);

    // A new converter with its own AttachmentUploadConverter is built for each edit, the same way
    // the create path does it.
    final MicroblogPostingModelConverterFactory.MicroblogPostingModelConverter editModelConverter = new MicroblogPostingModelConverterFactory(
      new AttachmentUploadConverter(_driveInternalApiConnector)).converter(authContext);

    final MicroblogPostingEditModel editModel = editModelConverter.workstreamEditModelToMicroblogEditModel(serviceMessage.getOriginId(),
       messageId, workstreamPosting);

    // The edit model and any permission decision are handled by the service, and failures surface
    // as exceptions.
    _workstreamService.editMicroblogPosting(editModel, authContext);

    // Returns the id stored on the loaded message rather than echoing the path value.
    return serviceMessage.getId();
  }

  /**
   * Posts a message in workstream with given workstreamId.
   *
   * @param workstreamId
   * @param title
   * @param quillDelta
   * @param text
   * @param attachments
   * @param authContext
   */
  @Nonnull
  @ResponseBody
  @RequestMapping(value = "/{workstreamId}", method = RequestMethod.POST, headers = "content-type=multipart/*")
  public WorkstreamMessageId postMessageMultipart(@PathVariable("workstreamId") ItemId workstreamId,
                                                  @Nullable @RequestParam(value = "title", required = false) String title,
                                                  @Nullable @RequestParam(value = "quillDelta", required = false) String quillDelta,
                                                  @Nullable @RequestParam(value = "text", required = false) String text,
                                                  @Nullable @RequestParam(value = "attachment", required = false) List<MultipartFile> attachments,
                                                  @AuthorizedContext AuthorizationCheckContextWithUserId authContext) throws FileUploadException, ValidationException {
    //title is accepted but not used
    checkNotEmpty(text, quillDelta);
    // A missing attachment parameter becomes an empty list, so the create model never receives
    // null. Each MultipartFile is wrapped to satisfy the ConvertibleAttachmentUpload bound of the
    // shared converter.
    final ImmutableList<ConvertableMultipartFile> safeAttachments = attachments != null
       ? attachments.stream()
       .map(ConvertableMultipartFile::new)
       .collect(ImmutableList.toImmutableList())
       : ImmutableList.of();

    // From here on, the multipart post follows the same conversion and posting path as the JSON
    // and base64 endpoints.
    final WorkstreamPostingCreateModel<ConvertableMultipartFile> workstreamPosting = new WorkstreamPostingCreateModel<>(text, quillDelta, safeAttachments);
    final MicroblogPostingCreateModel createModel = getMicroblogPostingCreateModel(workstreamPosting, workstreamId, authContext);
    return _workstreamService.postToMicroblog(createModel, authContext);
  }

  /**
   * Same flow as postMessage, but attachments arrive inline as ApiFile objects, and the mapping
   * declares no content-type restriction.
   */
  @Nonnull
  @ResponseBody
  @RequestMapping(value = "/b64/{workstreamId}", method = RequestMethod.POST)
  public WorkstreamMessageId postMessageBase64(@PathVariable("workstreamId") ItemId workstreamId,
                                               @RequestBody WorkstreamPostingCreateModel<ApiFile> workstreamPosting,
                                               @AuthorizedContext SearchAuthorizationCheckContext authContext) throws FileUploadException, ValidationException {
    checkNotEmpty(workstreamPosting);
    final MicroblogPostingCreateModel createModel = getMicroblogPostingCreateModel(workstreamPosting, workstreamId, authContext);
    return _workstreamService.postToMicroblog(createModel, authContext);
  }

  @RequestMapping(value = "/message/translate", method = RequestMethod.POST, headers = "content-type=application/json")
  @ResponseBody
  @Nonnull
  public ResponseEntity<JsonNode> translate(@RequestBody List<String> texts,
                                            @RequestParam(value = "target-language", defaultValue = "EN") String targetLanguage,
                                            @AuthorizedContext AuthorizationCheckContextWithUserId authContext) {
    // The caller must hold READ on their own tenant before the tenant's key is read.
    final TenantId tenantId = authContext.getTenantId();
    authContext.check(tenantId, READ);
    // orElseThrow with no argument throws NoSuchElementException when the tenant is not found.
    // Optional.map also turns a null key into an empty Optional, so a tenant without a key fails
    // the same way.
    final String deeplApiKey = _tenantService.getTenantById(tenantId)
      .map(Tenant::getDeeplKey)
      .orElseThrow();

    ResponseEntity<JsonNode> response = requestTranslation(texts, targetLanguage, deeplApiKey);

    // An error status from the remote call is passed back to the client with no body.
    if (response.getStatusCode().isError()) {
      return new ResponseEntity<>(response.getStatusCode());
    }

    // Only the translations field of the reply is returned. If that field is missing, JsonNode.get
    // returns null and the client gets a 200 with an empty body.
    JsonNode body = requireNonNull(response.getBody(), "DeepL translation did not return a body");
    JsonNode translations = body.get("translations");
    return new ResponseEntity<>(translations, OK);
  }

  @Nonnull
  private ResponseEntity<JsonNode> requestTranslation(List<String> texts,
                                                      String targetLang,
                                                      String deeplApiKey) {

    // A key ending in ":fx" selects the free base URL and any other key the pro URL. The key is
    // appended directly, so a key of "abc:fx" yields the free URL followed by "abc:fx".
    final String fullDeeplUrl = deeplApiKey.endsWith(":fx")  ? _deeplUrlFree + deeplApiKey : _deeplUrlPro + deeplApiKey;
    final HttpHeaders headers = new HttpHeaders();
    // Sent as a form-encoded body carrying the target language, xml tag handling and one text
    // field per input string.
    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

    MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
    map.add("target_lang", targetLang);
    map.add("tag_handling", "xml");
    // LinkedMultiValueMap keeps insertion order, so the repeated text fields are sent in the order
    // of the input list. An empty list sends no text field at all.
    texts.forEach(text -> map.add("text", text));
    HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(map, headers);

    // Posts the form to the URL that carries the key and parses the reply as a JSON tree.
    return _restOperations.postForEntity(fullDeeplUrl, request, JsonNode.class);
  }

  /**
   * Create models from the JSON and base64 endpoints go through the same check as the multipart
   * form fields.
   */
  private void checkNotEmpty(final WorkstreamPostingCreateModel<?> post) {
    checkNotEmpty(post.getText(), post.getQuillDelta());
  }

  private void checkNotEmpty(final @Nullable String text, final @Nullable String quillDelta) {
    // Both fields are required: if either counts as empty per StringUtil.isEmpty, the post is
    // rejected. For example, text "hi" with a quillDelta of "" fails.
    if (StringUtil.isEmpty(text) || StringUtil.isEmpty(quillDelta)) {
      throw new RequestParameterMissingException("Text and quillDelta required to create a microblog post.");
    }
  }
}
