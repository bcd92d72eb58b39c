/*
 * Declares the contract between the breadcrumb presenter and its widget. The presenter receives
 * search parameter changes and exposes its view, and the view receives the context entity and its
 * hierarchy as ContextHierarchyItem values. ContextHierarchyItem is an immutable value of id, name
 * and visibility with value-based equals and hashCode, and FROM_ENTITY_INFO builds one from an
 * EntityInfo.
 */
package de.braretix.onx.container.presentation.client.ui.navigator;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityNavigatorBreadcrumbView extends IsWidget {
    /**
     * The context entity is passed separately from the hierarchy list; the implementation shows
     * the hierarchy entries first and the context entity last.
     */
    void onContextChanged(ContextHierarchyItem contextEntity,
            ImmutableList<ContextHierarchyItem> contextHierarchy);

    @ParametersAreNonnullByDefault
    public static class ContextHierarchyItem {

        /**
         * Used by the presenter to convert lookup results; it copies id, name and visible flag.
         */
        public static final Function<EntityInfo, ContextHierarchyItem> FROM_ENTITY_INFO =
                new NullPermeableFunction<EntityInfo, ContextHierarchyItem>() {
                    @Override
                    protected ContextHierarchyItem applySafe(final EntityInfo entityInfo) {
                        return new ContextHierarchyItem(entityInfo.getId(), entityInfo.getName(), entityInfo.isVisible());
                    }
                };

        @SuppressWarnings("null")
        private final EntityId _entityId;

        @SuppressWarnings("null")
        private final String _entityName;
        /**
         * When false, the view renders the entry as plain text instead of a link; deleted
         * placeholders are created with false.
         */
        private final boolean _visible;

        public ContextHierarchyItem(final EntityId entityId, final String entityName, final boolean visible) {
            _entityId = entityId;
            _entityName = entityName;
            _visible = visible;
        }

        @Nonnull
        public EntityId getEntityId() {
            return _entityId;
        }

        @Nonnull
        public String getEntityName() {
            return _entityName;
        }

        public boolean isVisible() {
            return _visible;
        }

        @Override
        public int hashCode() {
            // The flag is boxed for the varargs Objects.hashCode. The same three fields are used
            // as in equals, so equal items hash alike.
            return Objects.hashCode(_entityId, _entityName, Boolean.valueOf(_visible));
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            // A getClass comparison rather than instanceof means an instance of a subclass never
            // equals a base instance.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            final ContextHierarchyItem other = (ContextHierarchyItem) obj;
            return Objects.equal(_entityId, other._entityId) && Objects.equal(_entityName, other._entityName)
                    && _visible == other._visible;
        }
    }

    @ParametersAreNonnullByDefault
    public interface Presenter {
        @Nonnull
        EntityNavigatorBreadcrumbView getView();

        void onSearchParametersChanged(SearchParameters parameters);
    }

}
