/*
 * Serializable summary of an item: its id, app, type name, optional name and image URLs. In JSON
 * the type is written as a "typeInfo" property through TeaserTypeResolver. On reading, that
 * property picks the concrete class: Person for PROFILE and Entity otherwise. getTypeInfo mirrors
 * getType, and its own bean property is ignored, so only the type id carries that name.
 */
package de.braretix.connect.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.google.common.base.Enums;
import com.google.common.base.Optional;

import de.braretix.connect.api.entity.model.Entity;
import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.server.model.AbstractTypeIdResolver;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.CUSTOM,
    include = JsonTypeInfo.As.PROPERTY,
    property = "typeInfo"
)
@JsonTypeIdResolver(BasicTeaser.TeaserTypeResolver.class)
@JsonIgnoreProperties(value = "typeInfo")
@ParametersAreNonnullByDefault
public class BasicTeaser<T extends ItemId> implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final class TeaserTypeResolver extends AbstractTypeIdResolver<BasicTeaser<?>> {

    @Override
    public String toId(final BasicTeaser<?> value, final Class<? extends BasicTeaser<?>> suggestedType) {
      // The type id is the teaser's type string as stored, so a type that matches no ItemType name
      // reads back as Entity.
      return value != null ? value.getType() : null;
    }

    public Class<? extends BasicTeaser<?>> fromId(final String id) {
      // Ids are matched exactly against ItemType constant names: "PROFILE" gives Person, while
      // "profile" or an unknown text falls through to Entity.
      Optional<ItemType> typeEnum = Enums.getIfPresent(ItemType.class, id);
      if (!typeEnum.isPresent()) {
        return Entity.class;
      }
      if (ItemType.PROFILE.equals(typeEnum.get())) {
        return Person.class;
      }
      return Entity.class;
    }
  }

  /**
   * All fields are final and set once in the constructor; only the name and the image URLs are
   * marked nullable.
   */
  private final T _id;
  private final AppId _appId;
  private final String _type;
  private final String _name;
  private final String _imageUrl;
  private final String _imageUrlPattern;

  public BasicTeaser(final T id,
                     final String type,
                     @Nullable final String name,
                     @Nullable final String imageUrl,
                     @Nullable final String imageUrlPattern,
                     final AppId appId) {
    _id = id;
    _type = type;
    _name = name;
    _imageUrl = imageUrl;
    _imageUrlPattern = imageUrlPattern;
    _appId = appId;
  }

  @Nonnull
  public T getId() {
    return _id;
  }

  @Nonnull
  public AppId getAppId() {
    return _appId;
  }

  @CheckForNull
  public String getName() {
    return _name;
  }

  @Nonnull
  public String getType() {
    return _type;
  }

  @CheckForNull
  public String getImageUrl() {
    return _imageUrl;
  }

  @CheckForNull
  public String getImageUrlPattern() {
    return _imageUrlPattern;
  }

  /**
   * Same value as getType, exposed under the type-id property name.
   */
  @Nonnull
  public String getTypeInfo() {
    return getType();
  }
}
