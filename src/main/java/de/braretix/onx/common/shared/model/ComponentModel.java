package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ModuleData;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A component of an entity or profile page: where it is placed and the data of its module.
 */
public class ComponentModel implements Serializable {

    /**
     * True for components whose position config is visible.
     */
    public static final Predicate<ComponentModel> IS_VISIBLE_PREDICATE = new Predicate<ComponentModel>() {
        @Override
        public boolean apply(@Nullable final ComponentModel input) {
            // A null component counts as not visible, so filtering a list that holds nulls drops
            // them.
            return input != null && input.getPositionConfig().isVisible();
        }
    };

    /**
     * Projects a component to its type.
     */
    public static final Function<ComponentModel, ComponentType> TO_TYPE = new Function<ComponentModel, ComponentType>() {
        @Override
        public ComponentType apply(@Nullable final ComponentModel input) {
            // Null maps to null, so a transformed list keeps its size and positions.
            return input == null ? null : input.getType();
        }
    };

    private static final long serialVersionUID = 1L;

    /**
     * The item (entity or profile) the component belongs to.
     */
    private ItemId _itemId;

    private ComponentPositionConfig _positionConfig;

    private ModuleData _moduleData;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected ComponentModel() {
        // For serialization
    }

    /**
     * @param itemId the item the component belongs to
     * @param positionConfig where the component is placed
     * @param moduleData the data of the module, or null
     */
    public ComponentModel(@Nonnull final ItemId itemId, @Nonnull final ComponentPositionConfig positionConfig,
            @Nullable final ModuleData moduleData) {
        // The module data may stay null; getModuleData then returns null whatever T the caller
        // asks for.
        _itemId = itemId;
        _positionConfig = positionConfig;
        _moduleData = moduleData;
    }

    @Nonnull
    public ItemId getItemId() {
        return _itemId;
    }

    @Nonnull
    public ComponentPositionConfig getPositionConfig() {
        return _positionConfig;
    }

    /**
     * @return the data of the module, as the type the caller expects (its component type determines it)
     */
    @CheckForNull
    @SuppressWarnings("unchecked")
    public <T extends ModuleData> T getModuleData() {
        // Unchecked cast: nothing is tested here, so a wrong T fails with a ClassCastException
        // where the caller uses the result, not in this method.
        return (T) _moduleData;
    }

    /**
     * @return the type of the component
     */
    @Nonnull
    public ComponentType getType() {
        // The type is not stored on its own; it is always read from the position config, so the
        // two cannot disagree.
        return _positionConfig.getType();
    }
}
