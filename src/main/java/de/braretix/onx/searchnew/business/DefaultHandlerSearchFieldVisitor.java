/*
 * Implements every SearchFieldVisitor method by forwarding to one abstract handleDefault, so a
 * subclass overrides only the visit methods that need their own handling and everything else falls
 * through to the default. Visit methods that receive a field pass it on unchanged. The no-argument
 * methods pass the CommonSearchFields constant whose accept calls them, so handleDefault always
 * sees the field being visited. The two model-typed methods pass the model straight through, which
 * works because a model is itself accepted as a SearchField.
 */
package de.braretix.onx.searchnew.business;

import de.braretix.onx.searchnew.shared.server.model.DynamicEntityAttributeSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;

import javax.annotation.Nonnull;

/**
 * Generic visitor allows to define a default handling method for all fields.
 * 
 * @param <T> Result type
 */
public abstract class DefaultHandlerSearchFieldVisitor<T> implements SearchFieldVisitor<T> {

    @Nonnull
    protected abstract T handleDefault(@Nonnull SearchField searchField);

    @Override
    public T visitId(final SearchField searchField) {
        // The same pattern holds for every visit method that takes a SearchField parameter: the
        // argument goes to handleDefault unchanged.
        return handleDefault(searchField);
    }

    @Override
    public T visitType(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitJustAppId(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitName(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitNameSubstring(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitNameSort(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitTags(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitDescription(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitLocation(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitStartDate(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitEndDate(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitContent(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitAuthor(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitFirstname(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitLastname(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitBirthday(final SearchField searchField) {
        return handleDefault(searchField);
    }

    /**
     * visitChatUser has no parameter, so the constant is named here. It must match
     * CommonSearchFields.CHAT_USER.accept, or handleDefault would receive the wrong field.
     */
    @Override
    public T visitChatUser() {
        return handleDefault(CommonSearchFields.CHAT_USER);
    }

    @Override
    public T visitParentIds(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitDirectParentIds(final SearchField searchField) {
        return handleDefault(searchField);
    }

    /**
     * Supplies PATH because CommonSearchFields.PATH calls visitPath without an argument.
     */
    @Override
    public T visitPath() {
        return handleDefault(CommonSearchFields.PATH);
    }

    /**
     * No CommonSearchFields constant calls this method, so only other SearchField implementations
     * reach it.
     */
    @Override
    public T visitDynamicAttributes(final SearchField searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitVisibiltyIncludedItemDependantRoles(final SearchField searchField) {
        return handleDefault(searchField);
    }

    /**
     * The model is passed as the field itself, so handleDefault receives a
     * MultiWikiSearchFieldModel rather than a CommonSearchFields constant.
     */
    @Override
    public T visitMultiWikiSection(final MultiWikiSearchFieldModel multiWikiSearchFieldModel) {
        return handleDefault(multiWikiSearchFieldModel);
    }

    /**
     * visitComment maps to the COMMENTS constant, which is the one whose accept calls it.
     */
    @Override
    public T visitComment() {
        return handleDefault(CommonSearchFields.COMMENTS);
    }

    @Override
    public T visitUrlLabels() {
        return handleDefault(CommonSearchFields.URL_LABELS);
    }

    @Override
    public T visitUrlLinks() {
        return handleDefault(CommonSearchFields.URL_LINKS);
    }

    /**
     * As with the multi-wiki model, the dynamic entity attribute model goes to handleDefault as it
     * is.
     */
    @Override
    public T visitDynamicEntityAttributes(final DynamicEntityAttributeSearchFieldModel searchField) {
        return handleDefault(searchField);
    }

    @Override
    public T visitBlocked(final SearchField searchField) {
        return handleDefault(searchField);
    }

    /**
     * This method and every one after it take no argument and supply the matching
     * CommonSearchFields constant, following the order in which the enum declares them.
     */
    @Override
    public T visitVisibleForPersons() {
        return handleDefault(CommonSearchFields.VISIBLE_FOR_PERSONS);
    }

    @Override
    public T visitDirectMemberIds() {
        return handleDefault(CommonSearchFields.DIRECT_MEMBER_IDS);
    }

    @Override
    public T visitInheritMemberIds() {
        return handleDefault(CommonSearchFields.INHERIT_MEMBER_IDS);
    }

    @Override
    public T visitDirectAdminIds() {
        return handleDefault(CommonSearchFields.DIRECT_ADMIN_IDS);
    }

    @Override
    public T visitInheritAdminIds() {
        return handleDefault(CommonSearchFields.INHERIT_ADMIN_IDS);
    }

    @Override
    public T visitExpirationDate() {
        return handleDefault(CommonSearchFields.EXPIRATION_DATE);
    }

    @Override
    public T visitSubscriberIds() {
        return handleDefault(CommonSearchFields.SUBSCRIBER_IDS);
    }

    @Override
    public T visitVisibleForRoles() {
        return handleDefault(CommonSearchFields.VISIBLE_FOR_ROLES);
    }

    @Override
    public T visitTenantId() {
        return handleDefault(CommonSearchFields.TENANT_ID);
    }

    @Override
    public T visitPublicationDate() {
        return handleDefault(CommonSearchFields.PUBLICATION_DATE);
    }

    @Override
    public T visitModifyDate() {
        return handleDefault(CommonSearchFields.MODIFY_DATE);
    }

    @Override
    public T visitEntityFacetAssignee() {
        return handleDefault(CommonSearchFields.ENTITY_FACET_ASSIGNEE);
    }

    @Override
    public T visitEntityFacetStatus() {
        return handleDefault(CommonSearchFields.ENTITY_FACET_STATUS);
    }

    @Override
    public T visitFileTypeId() {
        return handleDefault(CommonSearchFields.FILETYPE_ID);
    }

    @Override
    public T visitRoles() {
        return handleDefault(CommonSearchFields.ROLES);
    }

    @Override
    public T visitRolesNotHidden() {
        return handleDefault(CommonSearchFields.ROLES_NOT_HIDDEN);
    }
}
