/*
 * Maps a search filter type to the icon shown for it. It passes an anonymous visitor to the type's
 * accept method, so each kind of filter returns its own icon constant.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.constants.IconType;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;

import javax.annotation.Nonnull;

public class FilterTypeIconUtil {
    @Nonnull
    public static IconType icon(@Nonnull final FilterType type) {
        return type.accept(new FilterTypeVisitor<IconType>() {
            @Override
            public IconType visitDefault() {
                // Icon returned from the visitor's default branch.
                return IconType.QUESTION;
            }

            @Override
            public IconType visitAll() {
                return IconType.GLOBE;
            }

            @Override
            public IconType visitNewsPosts() {
                return IconType.COMMENT;
            }

            @Override
            public IconType visitNewsChannels() {
                return IconType.RSS;
            }

            @Override
            public IconType visitProfiles() {
                return IconType.USER;
            }

            @Override
            public IconType visitEntity(final EntityType entityType) {
                // Entity filters carry an entity type, and their icon comes from that type's
                // client entity configuration rather than a fixed constant, so each entity type
                // can show its own icon.
                return HostPropertiesMediator.getClientEntityConfig(entityType).getIcon();
            }

            @Override
            public IconType visitMicroblogs() {
                // News posts and microblogs both get the COMMENT icon, so the two cannot be told
                // apart by icon alone.
                return IconType.COMMENT;
            }

            @Override
            public IconType visitChats() {
                return IconType.COMMENTS;
            }

            @Override
            public IconType visitDocuments() {
                return IconType.FILE;
            }

            @Override
            public IconType visitWiki() {
                return IconType.BOOK;
            }

            @Override
            public IconType visitChapter() {
                return IconType.BOOKMARK_EMPTY;
            }

            @Override
            public IconType visitArticle() {
                return IconType.FILE_TEXT_ALT;
            }
        });
    }
}
