/*
 * Maps each search filter type to a user-facing label, in a plural and a singular form, by passing
 * an anonymous FilterTypeVisitor to the filter type. Most labels come from the search message
 * bundle; chats use the chat bundle, entity types use the bundle chosen for their entity type, and
 * the default type gets the fixed text DEFAULT instead of a translation.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;

import javax.annotation.Nonnull;

public final class ClientFilterTypes {

    /**
     * Private constructor, since the class only offers static label lookups.
     */
    private ClientFilterTypes() {

    }

    @Nonnull
    public static String labelPlural(@Nonnull final FilterType filterType) {
        // Each call builds a new anonymous visitor; the string returned by accept is the label.
        return filterType.accept(new FilterTypeVisitor<String>() {

            @Override
            public String visitDefault() {
                // Not translated: the default type's label is the literal DEFAULT in both forms.
                return "DEFAULT";
            }

            @Override
            public String visitAll() {
                // The "all" filter uses one message for plural and singular alike.
                return I18nMediator.SEARCH.filterTypeLabelAll();
            }

            @Override
            public String visitNewsPosts() {
                return I18nMediator.SEARCH.filterTypeLabelNewsPosts();
            }

            @Override
            public String visitNewsChannels() {
                return I18nMediator.SEARCH.filterTypeLabelNewsChannels();
            }

            @Override
            public String visitEntity(final EntityType entityType) {
                // The entity type is used twice: it selects the message bundle and is passed again
                // to pick the text inside that bundle.
                return I18nMediator.getEntityMessagesByEntityType(entityType).filterTypeLabelPlural(entityType);
            }

            @Override
            public String visitProfiles() {
                return I18nMediator.SEARCH.filterTypeLabelProfiles();
            }

            @Override
            public String visitMicroblogs() {
                return I18nMediator.SEARCH.filterTypeLabelMicroblogs();
            }

            @Override
            public String visitChats() {
                // Chat labels come from the chat bundle, not the search bundle.
                return I18nMediator.CHAT.filterTypeLabelChats();
            }

            @Override
            public String visitDocuments() {
                return I18nMediator.SEARCH.filterTypeLabelDocuments();
            }

            @Override
            public String visitWiki() {
                return I18nMediator.SEARCH.filterTypeLabelWikis();
            }

            @Override
            public String visitChapter() {
                return I18nMediator.SEARCH.filterTypeLabelChapters();
            }

            @Override
            public String visitArticle() {
                return I18nMediator.SEARCH.filterTypeLabelArticles();
            }
        });
    }

    @Nonnull
    public static String labelSingular(@Nonnull final FilterType filterType) {
        // Mirrors labelPlural branch by branch, swapping each plural message for its singular
        // counterpart, so a new filter kind needs a branch in both methods.
        return filterType.accept(new FilterTypeVisitor<String>() {

            @Override
            public String visitDefault() {
                return "DEFAULT";
            }

            @Override
            public String visitAll() {
                // Same message as in labelPlural, as "all" has no separate singular form.
                return I18nMediator.SEARCH.filterTypeLabelAll();
            }

            @Override
            public String visitNewsPosts() {
                return I18nMediator.SEARCH.filterTypeLabelNewsPost();
            }

            @Nonnull
            @Override
            public String visitNewsChannels() {
                return I18nMediator.SEARCH.filterTypeLabelNewsChannel();
            }

            @Override
            public String visitEntity(final EntityType entityType) {
                // Same bundle lookup as the plural form, asking for the singular text instead.
                return I18nMediator.getEntityMessagesByEntityType(entityType).filterTypeLabelSingular(entityType);
            }

            @Override
            public String visitProfiles() {
                return I18nMediator.SEARCH.filterTypeLabelProfile();
            }

            @Override
            public String visitMicroblogs() {
                return I18nMediator.SEARCH.filterTypeLabelMicroblog();
            }

            @Override
            public String visitChats() {
                return I18nMediator.CHAT.filterTypeLabelChat();
            }

            @Override
            public String visitDocuments() {
                return I18nMediator.SEARCH.filterTypeLabelDocument();
            }

            @Override
            public String visitWiki() {
                return I18nMediator.SEARCH.filterTypeLabelWiki();
            }

            @Override
            public String visitChapter() {
                return I18nMediator.SEARCH.filterTypeLabelChapter();
            }

            @Override
            public String visitArticle() {
                return I18nMediator.SEARCH.filterTypeLabelArticle();
            }
        });
    }
}
