/*
 * Declares one method per kind of search field, and each CommonSearchFields constant's accept
 * calls exactly one of them. Most methods receive the visited SearchField. Many receive nothing,
 * because the method itself identifies the field, and two receive model types instead. Every
 * method returns a non-null result. Adding a field means adding a method here and implementing it
 * in every visitor, including DefaultHandlerSearchFieldVisitor.
 */
package de.braretix.onx.searchnew.business;

import de.braretix.onx.searchnew.shared.server.model.DynamicEntityAttributeSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;

import javax.annotation.Nonnull;

public interface SearchFieldVisitor<T> {

    @Nonnull
    T visitId(@Nonnull final SearchField searchField);

    @Nonnull
    T visitType(@Nonnull final SearchField searchField);

    @Nonnull
    T visitJustAppId(@Nonnull final SearchField searchField);

    @Nonnull
    T visitName(@Nonnull final SearchField searchField);

    @Nonnull
    T visitNameSubstring(@Nonnull final SearchField searchField);

    @Nonnull
    T visitNameSort(@Nonnull final SearchField searchField);

    @Nonnull
    T visitTags(@Nonnull final SearchField searchField);

    @Nonnull
    T visitDescription(@Nonnull final SearchField searchField);

    @Nonnull
    T visitLocation(@Nonnull final SearchField searchField);

    @Nonnull
    T visitStartDate(@Nonnull final SearchField searchField);

    @Nonnull
    T visitEndDate(@Nonnull final SearchField searchField);

    @Nonnull
    T visitContent(@Nonnull final SearchField searchField);

    @Nonnull
    T visitAuthor(@Nonnull final SearchField searchField);

    @Nonnull
    T visitFirstname(@Nonnull final SearchField searchField);

    @Nonnull
    T visitLastname(@Nonnull final SearchField searchField);

    @Nonnull
    T visitBirthday(@Nonnull final SearchField searchField);

    @Nonnull
    T visitBlocked(@Nonnull final SearchField searchField);

    /**
     * Takes no parameter, so an implementation that needs the field object must use
     * CommonSearchFields.CHAT_USER itself.
     */
    @Nonnull
    T visitChatUser();

    @Nonnull
    T visitParentIds(@Nonnull SearchField searchField);

    @Nonnull
    T visitDirectParentIds(@Nonnull SearchField searchField);

    /**
     * Takes no parameter. It is reached only from CommonSearchFields.PATH.
     */
    @Nonnull
    T visitPath();

    /**
     * No CommonSearchFields constant dispatches here, so it serves other SearchField
     * implementations.
     */
    @Nonnull
    T visitDynamicAttributes(@Nonnull final SearchField searchField);

    @Nonnull
    T visitVisibiltyIncludedItemDependantRoles(@Nonnull final SearchField searchField);

    /**
     * Receives the concrete model type, giving implementations access to model data that plain
     * SearchField does not declare.
     */
    @Nonnull
    T visitMultiWikiSection(@Nonnull final MultiWikiSearchFieldModel multiWikiSearchFieldModel);

    /**
     * Called from CommonSearchFields.COMMENTS despite the singular name.
     */
    @Nonnull
    T visitComment();

    @Nonnull
    T visitUrlLabels();

    @Nonnull
    T visitUrlLinks();

    @Nonnull
    T visitDynamicEntityAttributes(@Nonnull DynamicEntityAttributeSearchFieldModel searchField);

    /**
     * Like every method from here to the end, it carries no argument and corresponds to one fixed
     * CommonSearchFields constant.
     */
    @Nonnull
    T visitVisibleForPersons();

    @Nonnull
    T visitDirectMemberIds();

    @Nonnull
    T visitInheritMemberIds();

    @Nonnull
    T visitDirectAdminIds();

    @Nonnull
    T visitInheritAdminIds();

    @Nonnull
    T visitExpirationDate();

    @Nonnull
    T visitSubscriberIds();

    @Nonnull
    T visitVisibleForRoles();

    @Nonnull
    T visitTenantId();

    @Nonnull
    T visitPublicationDate();

    @Nonnull
    T visitModifyDate();

    @Nonnull
    T visitEntityFacetAssignee();

    @Nonnull
    T visitEntityFacetStatus();

    @Nonnull
    T visitFileTypeId();

    @Nonnull
    T visitRoles();

    @Nonnull
    T visitRolesNotHidden();
}
