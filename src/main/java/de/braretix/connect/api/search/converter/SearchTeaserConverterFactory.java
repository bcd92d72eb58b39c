/*
 * Turns federated search result entries into the teaser objects returned by the REST search API.
 * converter() hands out a Guava Function that dispatches each entry with a visitor: badge models
 * are passed to a new SearchResultBadgeToSearchTeaserVisitor, and open search entries become null.
 * The inner visitor picks one teaser class per badge type. It fills image URLs from UrlService and
 * icon names from EntityConfigService, and most branches attach the matched snippet fields built
 * by convertFields. The only shared state is the two injected services, which the inner visitor
 * reads through the enclosing instance, so the factory has to be wired by Spring before a
 * converter is applied.
 */
package de.braretix.connect.api.search.converter;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.connect.api.search.model.ChatSearchTeaser;
import de.braretix.connect.api.search.model.DriveDocumentSearchTeaser;
import de.braretix.connect.api.search.model.EntitySearchTeaser;
import de.braretix.connect.api.search.model.GenericSearchTeaser;
import de.braretix.connect.api.search.model.NewsChannelSearchTeaser;
import de.braretix.connect.api.search.model.NewsPostSearchTeaser;
import de.braretix.connect.api.search.model.PersonSearchTeaser;
import de.braretix.connect.api.search.model.SearchTeaser;
import de.braretix.connect.api.search.model.WorkstreamMessageSearchTeaser;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.chat.shared.model.ChatType;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntryVisitor;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.OpenSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeVisitor;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts the model used for search results into the model used for search results of the REST API.
 * 
 */

@Component
@ParametersAreNonnullByDefault
public class SearchTeaserConverterFactory {

	/**
	 * Supplies the icon for entity teasers; visitEntity sends the name of the icon configured for
	 * the entity's type.
	 */
	@Autowired
	private EntityConfigService _entityConfigService;
	
	/**
	 * Builds both the concrete image URL and the URL pattern from a logo, for person and entity
	 * teasers.
	 */
	@Autowired
	private UrlService _urlService;
	
	/**
	 * Converter used to convert a SearchModel into a SearchTeaser (the correct
	 * sub class will be returned, depending on the subclass of the
	 * SearchModel)
	 * 
	 */
	@ParametersAreNonnullByDefault
	private class SearchResultBadgeToSearchTeaserVisitor implements SearchResultBadgeVisitor<SearchTeaser>
	{
		@Override
		public SearchTeaser visitPerson(PersonSearchResultBadgeModel person) {
			// The same logo feeds both the URL and the pattern, so the two always refer to one
			// image; found-in fields are attached as well.
			return new PersonSearchTeaser(person, _urlService.getUserImageUrl(person.getLogo()), _urlService.getUserImageUrlPattern(person.getLogo()),
					convertFields(person));
		}

		@Override
		public SearchTeaser visitEntity(EntitySearchResultBadgeModel entity) {
			// The type string comes from toString() of the entity type, and the app id comes from
			// the entity's own app rather than a fixed CoreApp.
			return new EntitySearchTeaser(entity.getId(),
										  entity.getType().toString(),
										  entity.getName(),
										  _urlService.getEntityImageUrl(entity.getLogo()),
                                          _urlService.getEntityImageUrlPattern(entity.getLogo()),
										  entity.getModifyDate(),
										  convertFields(entity),
										  _entityConfigService.icon(entity.getType()).name(),
										  entity.getApp().getAppId());
		}

        @Override
        public SearchTeaser visitWorkstream(WorkstreamSearchResultBadgeModel workstream) {
            // The whole badge model is handed to the teaser together with its converted fields.
            return new WorkstreamMessageSearchTeaser(workstream, convertFields(workstream));
        }

        @Override
        public SearchTeaser visitNewsPost(NewsPostSearchResultBadgeModel model) {
            NewsPostId id = model.getId();
            // The type string is read from the id's type, not from the model; image URL and
            // pattern are null and no found-in fields are attached.
            return new NewsPostSearchTeaser(id, id.getType().toString(), model.getName(), null, null, model.getModifyDate());
        }

        @Override
        public SearchTeaser visitNewsChannel(NewsChannelSearchResultBadgeModel model) {
            NewsChannelId id = model.getId();
            
            // The type comes from the model here, and the last three arguments are null, so the
            // teaser carries no images and no modify date.
            return new NewsChannelSearchTeaser(id, model.getType().toString(), model.getName(), null, null, null);
        }

        @Override
        public SearchTeaser visitChat(ChatSearchResultBadgeModel chat) {
            ChatId id = chat.getId();
			ChatType chatType = chat.getChatType();
			// A chat without a chat type produces no teaser, so callers of the converter must be
			// ready for null results.
			if (chatType==null)
				return null;
			else
			    return new ChatSearchTeaser(id, id.getType().toString(), chat.getName(), null, null,
											chat.getModifyDate(), chatType);
        }

		@Override
        public SearchTeaser visitDriveDocument(DriveDocumentSearchResultBadgeModel document) {
			DriveDocumentId documentId = document.getId();
			
			// Type is the enum name of the document type, the image slots are null, and the app id
			// is always DRIVE whatever the badge says.
			return new DriveDocumentSearchTeaser(documentId, 
												 document.getDocumentType().name(), 
												 document.getName(), 
												 null, 
												 null, 
												 document.getModifyDate(),
												 convertFields(document),
												 document.getFileSize(),
											 	 CoreApp.DRIVE.getAppId());
        }

		@Override
        public SearchTeaser visitWiki(WikiSearchResultBadgeModel wiki) {
	        // Wiki, chapter and article badges all map to GenericSearchTeaser with the WIKI app
	        // id; they differ only in the type name taken from each model.
	        return new GenericSearchTeaser(wiki.getId(), wiki.getType().name(), wiki.getName(), null, null, wiki.getModifyDate(),
					convertFields(wiki),
					CoreApp.WIKI.getAppId());
        }

		@Override
        public SearchTeaser visitChapter(ChapterSearchResultBadgeModel chapter) {
			return new GenericSearchTeaser(chapter.getId(), chapter.getType().name(), chapter.getName(), null, null, chapter.getModifyDate(),
					convertFields(chapter),
					CoreApp.WIKI.getAppId());
        }

		@Override
        public SearchTeaser visitArticle(ArticleSearchResultBadgeModel article) {
			return new GenericSearchTeaser(article.getId(), article.getType().name(), article.getName(), null, null, article.getModifyDate(),
					convertFields(article),
					CoreApp.WIKI.getAppId());
        }
	}
	
	/**
	 * Convert the {@link SearchResultBadgeModel} into a {@link SearchTeaser}.
	 * 
	 * @return converter
	 */
	@Nonnull
	public Function<FederatedSearchResultEntry, SearchTeaser> converter() {
		// Each call builds a new function; it keeps no state of its own and only reaches the
		// services through the inner visitor.
		return new NullPermeableFunction<FederatedSearchResultEntry, SearchTeaser>() {
			@Override
            protected SearchTeaser applySafe(final FederatedSearchResultEntry searchResultEntry) {
				return searchResultEntry.invite(new FederatedSearchResultEntryVisitor<SearchTeaser>() {
					@Override
					public SearchTeaser visitSearchResultBadgeModel(SearchResultBadgeModel<?, ?> badgeModel) {
						// A fresh visitor per entry; it holds no fields, so creating one per call
						// costs only an allocation.
						return badgeModel.visit(new SearchResultBadgeToSearchTeaserVisitor());
					}

					// These entries have no badge model to map, so the function yields null for
					// them.
					@Override
					public SearchTeaser visitOpenSearchResultEntry(OpenSearchResultEntry entry) {
						// open search results are not converted
						return null;
					}
				});
			}

		};
	}

	/**
	 * Convert the snippet of the search result into an suitable format for the
	 * public API.
	 *
	 * @param badgeModel
	 *            search result badge model
	 * @return converted fields
	 */
	@Nonnull
	private ImmutableMap<String, ImmutableList<String>> convertFields(SearchResultBadgeModel<? extends SearchableId, ? extends Type> badgeModel) {
		// Turns found-in fields into a map from field name to content list, keeping the order in
		// which the badge lists them.
		Collection<BadgeField> badgeFields = badgeModel.getFoundInFields();
		if (badgeFields.isEmpty()) {
			// An empty input returns an empty immutable map straight away, without creating a
			// builder.
			return ImmutableMap.of();
		}
		ImmutableMap.Builder<String, ImmutableList<String>> builder = ImmutableMap.builder();
		for (BadgeField badgeField : badgeFields) {
			String name = badgeField.getName();
			// Fields whose name StringUtil.isEmpty rejects are dropped, e.g. [("title",[a]),
			// ("",[b]), ("body",[c])] gives {title=[a], body=[c]}.
			if (!StringUtil.isEmpty(name)) {
				builder.put(name, badgeField.getContentList());
			}
		}
		// Guava's builder throws IllegalArgumentException on build if two fields share a name, so
		// duplicate names make the whole conversion fail.
		return builder.build();
	}

}
