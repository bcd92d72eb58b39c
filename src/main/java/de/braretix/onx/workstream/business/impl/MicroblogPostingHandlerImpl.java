/*
 * Builds MicroblogPosting view models for a batch of stored workstream messages, keyed by message
 * id. convert first gathers all message ids, then makes one batched call each for attached item
 * ids, loaded attachments, comment permission and comments. After that it walks the messages once
 * to assemble each posting from those maps and the given person teasers and permissions.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Streams;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.MicroblogPostingHandler;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("microblogPostingHandler")
public class MicroblogPostingHandlerImpl extends AbstractWorkstreamMessageHandler<MicroblogPosting> implements MicroblogPostingHandler {
    @Autowired
    private AttachmentCreatorService _attachmentCreatorService;

    @Autowired
    private CommentsService _commentsService;

    @Autowired
    private WorkstreamDataService _workstreamDataService;

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(Set<? extends ItemId> itemId) {
        // Always an empty multimap, whatever ids are passed in.
        return ImmutableSetMultimap.of();
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, MicroblogPosting> convert(Iterable<DBWorkstreamMessage> messages, Map<PersonId, PersonTeaserModel> personTeasers,
            ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions, AuthorizationCheckContextWithLocale authorizationContext) {
        // collect message ids
        ImmutableSet<WorkstreamMessageId> messageIds = Streams.stream(messages)
                .map(DBWorkstreamMessage::getId)
                .collect(ImmutableSet.toImmutableSet());

        // load referenced items
        ImmutableListMultimap<WorkstreamMessageId, ItemId> attachmentIdsMap = _workstreamDataService.getAttachedItemIds(messageIds);
        // All attachment ids across the batch are loaded in one call. An id that gets no entry in
        // the returned map is dropped later during assembly.
        ImmutableMap<ItemId, Attachment> attachmentMap = _attachmentCreatorService.loadAttachments(authorizationContext, attachmentIdsMap.values());

        // get comments
        ImmutableSet<WorkstreamMessageId> mayComment = authorizationContext.filterAllowedIds(messageIds, StaticAction.COMMENT_CREATE);
        ImmutableMap<ItemId, ListAndCount<GenericComment>> allComments = _commentsService.getCommentsByParentIds(
                messageIds, 2, false, authorizationContext);

        // construct data model
        ImmutableMap.Builder<WorkstreamMessageId, MicroblogPosting> resultBuilder = ImmutableMap.builder();
        // The messages iterable is walked a second time here, after the id stream above, so it
        // must allow repeated iteration.
        for (DBWorkstreamMessage m : messages) {
            PersonId authorId = m.getAuthorId().asPersonId();
            PersonTeaserModel author = personTeasers.get(authorId);
            // A message whose author has no entry in personTeasers is left out of the result
            // completely, not returned with an empty author.
            if (author == null) {
                continue;
            }
            // Permissions are keyed by Optional message id, so the lookup wraps the id in
            // Optional.of; a message with no entry gets an empty action set.
            ImmutableSet<Action> may = workstreamPermissions.get(Optional.of(m.getId()));
            // Keeps the attachment order from getAttachedItemIds and drops ids that did not load.
            // For example, three attached ids with one missing give a two-element list.
            ImmutableList<Attachment> attachments = attachmentIdsMap.get(m.getId()).stream()
                    .map(attachmentMap::get)
                    .filter(Objects::nonNull)
                    .collect(ImmutableList.toImmutableList());
            PersonTeaserModel editedBy = personTeasers.get(MicroblogPosting.getEditedBy(m));
            MicroblogPosting posting = new MicroblogPosting(m, author, editedBy, may, mayComment.contains(m.getId()), attachments);
            // A message that has no entry in the comments map gets an empty ListAndCount instead
            // of null.
            posting.setComments(Optional.fromNullable(allComments.get(m.getId())).or(ListAndCount.<GenericComment>emptyListAndCount()));
            resultBuilder.put(posting.getId(), posting);
        }
        return resultBuilder.build();
    }

    @Override
    public boolean keepMessageWithNoAttachments() {
        // Returns true, so postings are kept even when they have no attachments.
        return true;
    }
}
