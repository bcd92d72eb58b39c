/*
 * Turns each kind of search suggestion into the history-token string used to navigate to it, with
 * one visitor method per suggestion type. Entity, person and workstream tokens come from the token
 * helpers of their target screens. Drive document tokens come from the drive factory of the
 * injected ClientFactory. News, chat and wiki tokens are built by joining a fixed path prefix with
 * the suggestion's id. The visitor has no mutable state, so one instance can serve any number of
 * suggestions.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.searchnew.shared.model.ArticleSuggest;
import de.braretix.onx.searchnew.shared.model.ChapterSuggest;
import de.braretix.onx.searchnew.shared.model.ChatSuggest;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSuggest;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.NewsChannelSuggest;
import de.braretix.onx.searchnew.shared.model.NewsPostSuggest;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.WikiSuggest;
import de.braretix.onx.searchnew.shared.model.WorkstreamSuggest;
import de.braretix.onx.workstream.presentation.client.ui.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class HistoryTokenSearchSuggestModelVisitor implements SearchSuggestModelVisitor<String> {

    private final String _suggestQuery;
    /**
     * Only visitDriveDocument reads it, to reach the drive factory.
     */
    private final ClientFactory _clientFactory;

    public HistoryTokenSearchSuggestModelVisitor(@Nullable final String suggestQuery,
            final ClientFactory clientFactory) {

        _suggestQuery = suggestQuery;
        _clientFactory = clientFactory;
    }

    @Override
    public @Nonnull String visitEntity(final EntitySuggest entity) {
        return EntityOverviewHandler.token(entity.getId());
    }

    @Override
    public @Nonnull String visitPerson(final PersonSuggest person) {
        return ReactProfileComponent.token(person.getId());
    }

    @Override
    public @Nonnull String visitWorkstream(final WorkstreamSuggest workstream) {
        return WorkstreamMessageHandler.token(workstream.getId());
    }

    @Override
    public String visitNewsPost(final NewsPostSuggest suggest) {
        // The suggestion's id is itself a wrapper, so its inner getId() supplies the path segment;
        // an inner id of 42 yields /news/posts/42.
        return "/news/posts/" + suggest.getId().getId();
    }

    @Override
    public String visitNewsChannel(final NewsChannelSuggest suggest) {
        return "/news/channel/" + suggest.getId().getId();
    }

    @Override
    public String visitChat(final ChatSuggest chat) {
        // Unlike the news tokens, the chat id object is appended directly, so its string form
        // becomes the path segment.
        return "/chat/" + chat.getId();
    }

    @Override
    public String visitDriveDocument(final DriveDocumentSuggest driveDocument) {
        // The token depends on three values, the document id, its type and its parent id, and all
        // of them go to the drive factory, which builds the string.
        return _clientFactory.driveFactory().getHistoryToken(driveDocument.getId(),
                driveDocument.getDocumentType(), driveDocument.getParentId());
    }

    @Override
    public String visitWiki(final WikiSuggest wikiSuggest) {
        // The wiki, chapter and article tokens have no leading slash, unlike the news and chat
        // tokens above; an id of 7 gives wiki/wikis/7.
        return "wiki/wikis/" + wikiSuggest.getId();
    }

    @Override
    public String visitChapter(final ChapterSuggest chapterSuggest) {
        return "wiki/chapters/" + chapterSuggest.getId();
    }

    @Override
    public String visitArticle(final ArticleSuggest articleSuggest) {
        return "wiki/articles/" + articleSuggest.getId();
    }
}
