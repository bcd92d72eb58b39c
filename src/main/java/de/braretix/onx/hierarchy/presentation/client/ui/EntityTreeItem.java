/*
 * Holds the client-side model of one tree node: its server data plus a sorted set of child nodes.
 * The constructor builds the node's subtree from the child data it contains. Later children arrive
 * through addChild or addAllLoadedChilds, and only addAllLoadedChilds marks the children as
 * loaded. Ordering and equality both use ORDER, so two nodes with the same name (ignoring case)
 * and the same id count as one.
 */
package de.braretix.onx.hierarchy.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.hierarchy.shared.model.EntityTreeItemData;

import java.util.TreeSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class EntityTreeItem implements Comparable<EntityTreeItem> {

    public static final Ordering<EntityTreeItem> ORDER;
    static {
        // Sorts by lowercase name with the localized comparator, then by the entity id's long
        // value with null ids last. For example, "alpha" comes before "Beta", and two nodes named
        // "Report" are ordered by lower id first.
        ORDER = Ordering.from(I18nMediator.LOCALIZED_MESSAGES.localizedComparator()).onResultOf(new Function<EntityTreeItem, String>() {
            @Override
            public String apply(final EntityTreeItem input) {
                return input != null ? input.getLowercaseName() : null;
            }
        }).compound(Ordering.natural().nullsLast().onResultOf(GlobalId.TO_LONG).onResultOf(new Function<EntityTreeItem, EntityId>() {
            @Override
            public EntityId apply(final EntityTreeItem input) {
                return input != null ? input.getId() : null;
            }
        }));
    }

    private final EntityTreeItemData _data;
    private final TreeSet<EntityTreeItem> _children = new TreeSet<>();
    private boolean _childLoaded;

    public EntityTreeItem(
        final EntityTreeItemData data
    ) {
        _data = data;
        // Builds the whole child subtree from the data recursively; the children still count as
        // not loaded.
        addAllChilds(_data.getChilds());
        _childLoaded = false;
    }

    public String getName() {
        return _data.getEntity().getName();
    }

    @CheckForNull
    private String getLowercaseName() {
        final String name = getName();
        return name != null ? name.toLowerCase() : null;
    }

    /**
     * The server-reported count, which can be larger than the number of children held in the set.
     */
    public int getChildCount() {
        return _data.getChildCount();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId(), getName().toLowerCase());
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal exactly when ORDER compares as zero, which is what the child TreeSet and the item
        // maps rely on.
        return this == obj || (obj != null && obj instanceof EntityTreeItem && compareTo((EntityTreeItem) obj) == 0);
    }

    @Override
    public int compareTo(final EntityTreeItem o) {
        return ORDER.compare(this, o);
    }

    public void addChild(
        @Nonnull
        final EntityTreeItem i
    ) {
        // A child that compares equal to an existing one is not added.
        _children.add(i);
    }

    private void addAllChilds(
        @Nonnull
        final Iterable<EntityTreeItemData> childData
    ) {
        for (final EntityTreeItemData data : childData) {
            addChild(new EntityTreeItem(data));
        }
    }

    @Nonnull
    public TreeSet<EntityTreeItem> getChildren() {
        return _children;
    }

    public boolean isChildLoaded() {
        return _childLoaded;
    }

    public EntityTreeItemData getData() {
        return _data;
    }

    public EntityId getId() {
        return _data.getEntity().getId();
    }

    /**
     * Marks children as loaded even if the result is empty, so no new request is made.
     */
    public void addAllLoadedChilds(final ImmutableList<EntityTreeItemData> result) {
        addAllChilds(result);
        _childLoaded = true;
    }
}
