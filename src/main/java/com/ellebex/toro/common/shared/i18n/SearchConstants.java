/*
 * Declares the argument-free texts of the search. These cover scope choices, type labels, filter
 * headers with their options, relation-to-content choices, sort labels and typeahead messages.
 * Each method is one entry with an English default and is marked non-null. Entries are sorted by
 * method name, so entries of one filter are spread apart or grouped only by shared name prefixes.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Texts of the search.
 */
@Properties.KeyPrefix("Search/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("SearchConstants")
public interface SearchConstants extends DynamicPropertyMessages {

    /**
     * The all entries name the whole scope per content type: articles, chapters, contents,
     * documents, microblog postings, news channels, news posts, profiles and wikis, plus
     * allMyContents.
     */
    @Properties.DefaultValue("All articles")
    @Nonnull
    String allArticles();

    @Properties.DefaultValue("All chapters")
    @Nonnull
    String allChapters();

    @Properties.DefaultValue("All contents")
    @Nonnull
    String allContents();

    @Properties.DefaultValue("All documents")
    @Nonnull
    String allDocuments();

    /**
     * Shares the default "All" with filterTypeLabelAll, but the two are separate keys.
     */
    @Properties.DefaultValue("All")
    @Nonnull
    String allElement();

    @Properties.DefaultValue("All microblog postings")
    @Nonnull
    String allMicroblogPostings();

    @Properties.DefaultValue("All my contents")
    @Nonnull
    String allMyContents();

    @Properties.DefaultValue("All news channels")
    @Nonnull
    String allNewsChannels();

    @Properties.DefaultValue("All news posts")
    @Nonnull
    String allNewsPosts();

    @Properties.DefaultValue("All profiles")
    @Nonnull
    String allProfiles();

    @Properties.DefaultValue("All wikis")
    @Nonnull
    String allWikis();

    /**
     * The archive filter consists of archiveFilterHeader plus the options archiveFilterArchived
     * and archiveFilterNonArchived, which sort around the header.
     */
    @Properties.DefaultValue("Archived")
    @Nonnull
    String archiveFilterArchived();

    @Properties.DefaultValue("Archive")
    @Nonnull
    String archiveFilterHeader();

    @Properties.DefaultValue("Non archived")
    @Nonnull
    String archiveFilterNonArchived();

    @Properties.DefaultValue("Article content")
    @Nonnull
    String articleContent();

    /**
     * The block filter follows the same pattern, with blockFilterHeader and the options
     * blockFilterBlocked and blockFilterNonBlocked.
     */
    @Properties.DefaultValue("Blocked")
    @Nonnull
    String blockFilterBlocked();

    @Properties.DefaultValue("Blocked users")
    @Nonnull
    String blockFilterHeader();

    @Properties.DefaultValue("Non blocked")
    @Nonnull
    String blockFilterNonBlocked();

    /**
     * The modify-date filter has one header and five period options: last hour, last 24 hours,
     * last week, last month and last year.
     */
    @Properties.DefaultValue("Modified")
    @Nonnull
    String documentModifyDateFilterHeader();

    @Properties.DefaultValue("Last24 hours")
    @Nonnull
    String documentModifyDateFilterLast24Hours();

    @Properties.DefaultValue("Last hour")
    @Nonnull
    String documentModifyDateFilterLastHour();

    @Properties.DefaultValue("Last month")
    @Nonnull
    String documentModifyDateFilterLastMonth();

    @Properties.DefaultValue("Last week")
    @Nonnull
    String documentModifyDateFilterLastWeek();

    @Properties.DefaultValue("Last year")
    @Nonnull
    String documentModifyDateFilterLastYear();

    /**
     * documentsCreatedByMe and microblogPostingsCreatedByMe are the only per-type created-by-me
     * entries; myCreatedContents covers content generally.
     */
    @Properties.DefaultValue("Documents created by me")
    @Nonnull
    String documentsCreatedByMe();

    @Properties.DefaultValue("Enter document name")
    @Nonnull
    String enterDocumentName();

    @Properties.DefaultValue("Enter user name")
    @Nonnull
    String enterUserName();

    @Properties.DefaultValue("Entire platform")
    @Nonnull
    String entirePlatform();

    /**
     * Placeholder text of the facet typeahead; its empty result message is noFacetTypeaheadHits.
     */
    @Properties.DefaultValue("Search filters")
    @Nonnull
    String facetTypeaheadPlaceholder();

    @Properties.DefaultValue("All")
    @Nonnull
    String filterTypeLabelAll();

    /**
     * Type labels come in singular and plural pairs for article, chapter, document, microblog,
     * news channel, news post, profile and wiki, and filterTypeLabelAll stands alone.
     */
    @Properties.DefaultValue("Article")
    @Nonnull
    String filterTypeLabelArticle();

    @Properties.DefaultValue("Articles")
    @Nonnull
    String filterTypeLabelArticles();

    @Properties.DefaultValue("Chapter")
    @Nonnull
    String filterTypeLabelChapter();

    @Properties.DefaultValue("Chapters")
    @Nonnull
    String filterTypeLabelChapters();

    @Properties.DefaultValue("Document")
    @Nonnull
    String filterTypeLabelDocument();

    @Properties.DefaultValue("Documents")
    @Nonnull
    String filterTypeLabelDocuments();

    @Properties.DefaultValue("Microblog")
    @Nonnull
    String filterTypeLabelMicroblog();

    @Properties.DefaultValue("Microblogs")
    @Nonnull
    String filterTypeLabelMicroblogs();

    @Properties.DefaultValue("News channel")
    @Nonnull
    String filterTypeLabelNewsChannel();

    @Properties.DefaultValue("News channels")
    @Nonnull
    String filterTypeLabelNewsChannels();

    @Properties.DefaultValue("News post")
    @Nonnull
    String filterTypeLabelNewsPost();

    @Properties.DefaultValue("News posts")
    @Nonnull
    String filterTypeLabelNewsPosts();

    @Properties.DefaultValue("Profile")
    @Nonnull
    String filterTypeLabelProfile();

    @Properties.DefaultValue("Profiles")
    @Nonnull
    String filterTypeLabelProfiles();

    @Properties.DefaultValue("Wiki")
    @Nonnull
    String filterTypeLabelWiki();

    @Properties.DefaultValue("Wikis")
    @Nonnull
    String filterTypeLabelWikis();

    /**
     * foundIn and searchIn are separate labels with no arguments; any location text is added
     * outside these entries.
     */
    @Properties.DefaultValue("Found in")
    @Nonnull
    String foundIn();

    @Properties.DefaultValue("Hide search filter")
    @Nonnull
    String hideSearchFilter();

    @Properties.DefaultValue("Microblog postings created by me")
    @Nonnull
    String microblogPostingsCreatedByMe();

    /**
     * The my entries list the user's own items per type and their relations, such as memberships
     * and subscriptions.
     */
    @Properties.DefaultValue("My articles")
    @Nonnull
    String myArticles();

    @Properties.DefaultValue("My chapters")
    @Nonnull
    String myChapters();

    @Properties.DefaultValue("My content")
    @Nonnull
    String myContent();

    /**
     * The three myContentWhere entries name the relations subscribed, admin and member as separate
     * choices.
     */
    @Properties.DefaultValue("My subscribed content")
    @Nonnull
    String myContentWhereISubscribed();

    @Properties.DefaultValue("Content I administer")
    @Nonnull
    String myContentWhereIamAdmin();

    @Properties.DefaultValue("Content I am a member of")
    @Nonnull
    String myContentWhereIamMember();

    @Properties.DefaultValue("My created contents")
    @Nonnull
    String myCreatedContents();

    @Properties.DefaultValue("My documents")
    @Nonnull
    String myDocuments();

    @Properties.DefaultValue("My documents memberships")
    @Nonnull
    String myDocumentsMemberships();

    @Properties.DefaultValue("My memberships")
    @Nonnull
    String myMemberships();

    @Properties.DefaultValue("My microblog posting memberships")
    @Nonnull
    String myMicroblogPostingMemberships();

    @Properties.DefaultValue("My microblog postings")
    @Nonnull
    String myMicroblogPostings();

    @Properties.DefaultValue("My news channels")
    @Nonnull
    String myNewsChannels();

    @Properties.DefaultValue("My news posts")
    @Nonnull
    String myNewsPosts();

    @Properties.DefaultValue("My wikis")
    @Nonnull
    String myWikis();

    /**
     * noFacetTypeaheadHits covers the filter typeahead, while noResultInTypeahed is a separate
     * entry for a typeahead with no results.
     */
    @Properties.DefaultValue("No matches")
    @Nonnull
    String noFacetTypeaheadHits();

    @Properties.DefaultValue("No results")
    @Nonnull
    String noResultInTypeahed();

    @Properties.DefaultValue("Order by")
    @Nonnull
    String orderBy();

    /**
     * periodFilterHeader and personRoleFilterHeader are headers without matching option entries in
     * this interface.
     */
    @Properties.DefaultValue("Period")
    @Nonnull
    String periodFilterHeader();

    @Properties.DefaultValue("Role")
    @Nonnull
    String personRoleFilterHeader();

    /**
     * publicationDate is a plain label, separate from the sortPublicationDate sort option further
     * down.
     */
    @Properties.DefaultValue("Publication date")
    @Nonnull
    String publicationDate();

    @Properties.DefaultValue("Relation to content")
    @Nonnull
    String relationToContent();

    @Properties.DefaultValue("Remove selected filters")
    @Nonnull
    String removeSelectedFilters();

    @Properties.DefaultValue("Search action")
    @Nonnull
    String searchAction();

    @Properties.DefaultValue("Search in")
    @Nonnull
    String searchIn();

    @Properties.DefaultValue("Search tags")
    @Nonnull
    String searchTags();

    /**
     * showAllResults is a single action label, unlike the paired show and hide entries that
     * follow.
     */
    @Properties.DefaultValue("Show all results")
    @Nonnull
    String showAllResults();

    /**
     * showLessFilters and showMoreFilters form one toggle pair, and showSearchFilter pairs with
     * hideSearchFilter.
     */
    @Properties.DefaultValue("Show less filters")
    @Nonnull
    String showLessFilters();

    @Properties.DefaultValue("Show more filters")
    @Nonnull
    String showMoreFilters();

    @Properties.DefaultValue("Show search filter")
    @Nonnull
    String showSearchFilter();

    /**
     * The sort labels are sortExpirationDate and sortPublicationDate, plus five sortType entries:
     * activity, alphabetical, relevance, time ascending and time descending.
     */
    @Properties.DefaultValue("Sort expiration date")
    @Nonnull
    String sortExpirationDate();

    @Properties.DefaultValue("Sort publication date")
    @Nonnull
    String sortPublicationDate();

    @Properties.DefaultValue("Sort by activity")
    @Nonnull
    String sortTypeActivity();

    @Properties.DefaultValue("Sort by alphabetical")
    @Nonnull
    String sortTypeAlphabetical();

    @Properties.DefaultValue("Sort by relevance")
    @Nonnull
    String sortTypeRelevance();

    @Properties.DefaultValue("Sort by time ascending")
    @Nonnull
    String sortTypeTimeAscending();

    @Properties.DefaultValue("Sort by time descending")
    @Nonnull
    String sortTypeTimeDescending();

    /**
     * Subscribed entries exist for articles, chapters, contents, documents, microblogs, news
     * channels, news posts and wikis; unlike the all group, there is none for profiles.
     */
    @Properties.DefaultValue("Subscribed articles")
    @Nonnull
    String subscribedArticles();

    @Properties.DefaultValue("Subscribed chapters")
    @Nonnull
    String subscribedChapters();

    @Properties.DefaultValue("Subscribed contents")
    @Nonnull
    String subscribedContents();

    @Properties.DefaultValue("Subscribed documents")
    @Nonnull
    String subscribedDocuments();

    @Properties.DefaultValue("Subscribed microblogs")
    @Nonnull
    String subscribedMicroblogs();

    @Properties.DefaultValue("Subscribed news channels")
    @Nonnull
    String subscribedNewsChannels();

    @Properties.DefaultValue("Subscribed news posts")
    @Nonnull
    String subscribedNewsPosts();

    @Properties.DefaultValue("Subscribed wikis")
    @Nonnull
    String subscribedWikis();

    /**
     * A single navigation label for microblog postings; no similar entry exists here for other
     * types.
     */
    @Properties.DefaultValue("To microblog posting")
    @Nonnull
    String toMicroblogPosting();

    /**
     * Default label for an entity without a more specific name.
     */
    @Properties.DefaultValue("Unknown entity")
    @Nonnull
    String unknownEntity();


}
