/*
 * Converts search suggestion models into the suggest teasers of the public API. converter()
 * returns a Guava Function that visits each suggestion and delegates to one private builder per
 * suggestion kind. Workstream, news, chat and wiki kinds become a plain SuggestTeaser filled with
 * a fixed ItemType name, the highlighted name and a fixed CoreApp id, with the two trailing slots
 * null. Persons, entities and drive documents get subclasses enriched by the injected UrlService,
 * EntityConfigService and DocumentService. The builders share no state besides these services, so
 * they can be called in any order.
 */
package de.braretix.connect.api.search.converter;

import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.search.model.DocumentSuggestTeaser;
import de.braretix.connect.api.search.model.DynamicPersonField;
import de.braretix.connect.api.search.model.EntitySuggestTeaser;
import de.braretix.connect.api.search.model.FolderSuggestTeaser;
import de.braretix.connect.api.search.model.PersonSuggestTeaser;
import de.braretix.connect.api.search.model.ShareSuggestTeaser;
import de.braretix.connect.api.search.model.SuggestTeaser;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.searchnew.shared.model.ArticleSuggest;
import de.braretix.onx.searchnew.shared.model.ChapterSuggest;
import de.braretix.onx.searchnew.shared.model.ChatSuggest;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSuggest;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.NewsChannelSuggest;
import de.braretix.onx.searchnew.shared.model.NewsPostSuggest;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.SuggestModel;
import de.braretix.onx.searchnew.shared.model.WikiSuggest;
import de.braretix.onx.searchnew.shared.model.WorkstreamSuggest;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts the search model into a search teaser model that can be used by the
 * public connect api.
 * 
 */

@Component
@ParametersAreNonnullByDefault
public class SuggestTeaserConverterFactory {

	/**
	 * Provides image URLs and URL patterns for person and entity teasers.
	 */
	@Autowired
	private UrlService _urlService;

	/**
	 * Looks up the icon configured for an entity type; entityTeaser sends its enum name.
	 */
	@Autowired
	private EntityConfigService _entityConfigService;

	/**
	 * Resolves a file's type from mime type or name, used only to get the extension of drive
	 * files.
	 */
	@Autowired
	private DocumentService _documentService;

	/**
	 * Converter.
	 * 
	 * @param includePersonJabberPresence
	 *            not evaluated by the converter
	 * @param authContext
	 *            authorization context of the request, not evaluated by the converter
	 * @return converter
	 */
	@Nonnull
	public Function<SuggestModel<?, ?>, SuggestTeaser> converter(final boolean includePersonJabberPresence, final AuthorizationContext authContext) {
		return new NullPermeableFunction<SuggestModel<?, ?>, SuggestTeaser>() {
			@Override
            protected SuggestTeaser applySafe(SuggestModel<?, ?> suggest) {
				// A new visitor per suggestion; every branch only delegates to the matching
				// private builder and returns its result unchanged.
				return suggest.visit(new SearchSuggestModelVisitor<SuggestTeaser>() {
					@Override
					public SuggestTeaser visitWorkstream(WorkstreamSuggest workstream) {
						return workstreamTeaser(workstream);
					}

					@Override
					public SuggestTeaser visitNewsPost(NewsPostSuggest suggest) {
						return newsPostTeaser(suggest);
					}

					@Override
					@CheckForNull
					public SuggestTeaser visitNewsChannel(NewsChannelSuggest suggest) {
						return newsChannelTeaser(suggest);
					}

					@Override
					public SuggestTeaser visitPerson(PersonSuggest person) {
						return personTeaser(person);
					}

					@Override
					public SuggestTeaser visitEntity(EntitySuggest entity) {
						return entityTeaser(entity);
					}

					@Override
					public SuggestTeaser visitChat(ChatSuggest chat) {
						return chatTeaser(chat);
					}

					@Override
					public SuggestTeaser visitDriveDocument(
							DriveDocumentSuggest searchModel) {
						return driveDocumentTeaser(searchModel);
					}

					@Override
					public SuggestTeaser visitWiki(WikiSuggest wiki) {
						return wikiTeaser(wiki);
					}

					@Override
					public SuggestTeaser visitChapter(ChapterSuggest chapter) {
						return chapterTeaser(chapter);
					}

					@Override
					public SuggestTeaser visitArticle(ArticleSuggest article) {
						return articleTeaser(article);
					}
				});
			}

		};
	}

	/**
	 * Create a search teaser for a workstream suggest.
	 * 
	 * @param workstream
	 *            search model for this workstream entity
	 * @return suggest
	 */
	@Nonnull
	private SuggestTeaser workstreamTeaser(WorkstreamSuggest workstream) {

		// Type is always WORKSTREAM_MESSAGE and app always SOCIAL; both trailing arguments are
		// null.
		SuggestTeaser suggest = new SuggestTeaser(workstream.getId(), ItemType.WORKSTREAM_MESSAGE.name(), workstream.getName(),
			workstream.getHtmlHighlightedName(), CoreApp.SOCIAL.getAppId(),
			null, null);

		return suggest;
	}

	@Nonnull
	private SuggestTeaser personTeaser(PersonSuggest person) {

		// Image URL and pattern come from the same logo, and the visible fields become
		// DynamicPersonField entries.
		SuggestTeaser suggest = new PersonSuggestTeaser(person, _urlService.getUserImageUrl(person.getLogo()),
			_urlService.getUserImageUrlPattern(person.getLogo()),
			convertDynamicFields(person.getVisibleFields()));

		return suggest;
	}

	@Nonnull
	private SuggestTeaser entityTeaser(EntitySuggest entity) {

		EntityId id = entity.getId();

		// The raw start date is passed through DateUtil.normalizeDateWithoutTimezone together with
		// the entity's own time zone, and the teaser receives that result instead of getStartAt().
		Date startAt = DateUtil.normalizeDateWithoutTimezone(entity.getStartAt(), entity.getTimeZone());
		// The icon depends only on the entity type; its enum name is sent, while the type string
		// uses toString().
		IconType icon = _entityConfigService.icon(entity.getEntityType());

		SuggestTeaser suggest = new EntitySuggestTeaser(id, entity.getEntityType().toString(), entity.getName(), entity.getHtmlHighlightedName(), 
					_urlService.getEntityImageUrl(entity.getLogo()),
                    _urlService.getEntityImageUrlPattern(entity.getLogo()),
					startAt,
					icon.name(),
					entity.getApp().getAppId());
		
		return suggest;
	}

	@Nonnull
	private SuggestTeaser newsPostTeaser(NewsPostSuggest suggest) {
		// Type is always POST and app always NEWS; both trailing arguments are null.
		SuggestTeaser result = new SuggestTeaser(
				suggest.getId(), 
				ItemType.POST.name(), 
				suggest.getName(), 
				suggest.getHtmlHighlightedName(), 
				CoreApp.NEWS.getAppId(),
				null,
				null);
		return result;
	}

	private SuggestTeaser newsChannelTeaser(NewsChannelSuggest suggest) {
		// Built with the same ItemType.POST and NEWS app id as newsPostTeaser, so a channel and a
		// post teaser differ only in id, name and highlighted name.
		SuggestTeaser result = new SuggestTeaser(
				suggest.getId(), 
				ItemType.POST.name(), 
				suggest.getName(), 
				suggest.getHtmlHighlightedName(), 
				CoreApp.NEWS.getAppId(),
				null,
				null);
		return result;
	}

    @Nonnull
    private SuggestTeaser chatTeaser(ChatSuggest chat) {
        // Type is always CHAT and app always CONVERSATIONS.
        SuggestTeaser suggest = new SuggestTeaser(chat.getId(), ItemType.CHAT.name(), chat.getName(), 
                chat.getHtmlHighlightedName(), CoreApp.CONVERSATIONS.getAppId(), null, null);
        return suggest;
    }

    @Nonnull
	private SuggestTeaser driveDocumentTeaser(DriveDocumentSuggest document) {
		// Chooses one of three teasers: a FILE becomes a DocumentSuggestTeaser; any other type
		// with a parent becomes a FolderSuggestTeaser; one without a parent becomes a
		// ShareSuggestTeaser.
		ItemId parentId = document.getParentId();
		// With the constant on the left, a null document type does not throw and falls through to
		// the folder or share branch.
		if(DriveDocumentSearchResultBadgeModel.DocumentType.FILE.equals(document.getDocumentType())){
			// The extension comes from the file type DocumentService resolves from the mime type
			// or the file name, and it is the only value here that needs a service call.
			String fileExtension = _documentService.getFileTypeByMimeTypeOrFileName(
					document.getMimeType(), document.getName()).getExtension();
			return new DocumentSuggestTeaser(document.getId(), document.getName(), document.getHtmlHighlightedName(), document.getFileSize(), document.getModifyDate(), fileExtension);
		}else if(parentId!=null){
			return new FolderSuggestTeaser(document.getId(), parentId, document.getName(), document.getHtmlHighlightedName());
		}else{
			return new ShareSuggestTeaser(document.getId(), document.getName(), document.getHtmlHighlightedName());
		}
	}
	
    @Nonnull
    private ImmutableList<DynamicPersonField> convertDynamicFields(ImmutableList<BadgeField> visibleFields) {
        // Maps each badge field, in order, to a DynamicPersonField with the same name, content and
        // type; an empty list yields an empty list.
        return FluentIterable.from(visibleFields).transform(badgeField -> new DynamicPersonField(badgeField.getName(),badgeField.getContent(), badgeField.getType())).toList();
    }

    @Nonnull
    private SuggestTeaser wikiTeaser(WikiSuggest wiki) {
        // Type is always WIKI_WIKI and app always WIKI.
        SuggestTeaser result = new SuggestTeaser(
                wiki.getId(), 
                ItemType.WIKI_WIKI.name(), 
                wiki.getName(), 
                wiki.getHtmlHighlightedName(), 
                CoreApp.WIKI.getAppId(),
                null,
                null);
        return result;
    }

    @Nonnull
    private SuggestTeaser chapterTeaser(ChapterSuggest chapter) {
        // Same as wikiTeaser except that the type is WIKI_CHAPTER.
        SuggestTeaser result = new SuggestTeaser(
                chapter.getId(), 
                ItemType.WIKI_CHAPTER.name(), 
                chapter.getName(), 
                chapter.getHtmlHighlightedName(), 
                CoreApp.WIKI.getAppId(),
                null,
                null);
        return result;
    }

    @Nonnull
    private SuggestTeaser articleTeaser(ArticleSuggest article) {
        // Same as wikiTeaser except that the type is WIKI_ARTICLE.
        SuggestTeaser result = new SuggestTeaser(
                article.getId(),
                ItemType.WIKI_ARTICLE.name(),
                article.getName(),
                article.getHtmlHighlightedName(),
                CoreApp.WIKI.getAppId(),
                null,
                null);
        return result;
    }
}
