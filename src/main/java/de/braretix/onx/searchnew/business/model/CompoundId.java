/*
 * Pairs a string id with a type name and converts between that pair, the platform's typed id
 * objects and a compound search string. The `of` factories and `ofSearchableId` build instances
 * from domain ids, teasers and search models. `parse`, `parseLongId` and `parseUUID` go the other
 * way, splitting a compound string with `CompoundIdStringUtil`. `toItemId` turns the pair back
 * into an `ItemId` by reading the type as an `ItemType` constant name. Equality and hashing use
 * both fields, so the same id under two types gives two distinct keys.
 */
package de.braretix.onx.searchnew.business.model;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Teaser;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;
import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Compound identifier.
 */
public final class CompoundId {

  /**
   * Search model to CompoundId; null stays null.
   */
  public static final Function<CommonSearchModel, CompoundId> FROM_COMMON_SEARCH_MODEL = new Function<CommonSearchModel, CompoundId>() {
    @Override
    public CompoundId apply(CommonSearchModel input) {
      // A null model yields null instead of failing; any other model has its id string split into
      // id and type parts.
      return input != null ? CompoundId.of(input) : null;
    }
  };

  /**
   * Converts a person id to the search string of its profile compound id.
   */
  public static final Function<PersonId, String> FROM_PERSON_ID_TO_SEARCH_STRING =
      Functions.compose(CompoundId::toSearchString, (PersonId personId) -> CompoundId.of(personId));

  /**
   * Usually an enum `name()` or a fixed wiki label; `toItemId` works only when this is an
   * `ItemType` constant name.
   */
  private final String _type;

  /**
   * Numeric and UUID ids are kept in textual form, so the parse helpers must convert them back.
   */
  private final String _id;

  /**
   * Ctor.
   *
   * @param id
   *          the id
   * @param type
   *          the type
   */
  public CompoundId(@Nonnull final String id, @Nonnull final String type) {
    _id = id;
    _type = type;
  }

  /**
   * Ctor.
   *
   * @param id
   *          the id
   * @param type
   *          the type
   */
  public CompoundId(final long id, @Nonnull final String type) {
    // A long such as 42 is stored as the string "42", so it equals a CompoundId built from "42"
    // with the same type.
    this(String.valueOf(id), type);
  }

  /**
   * @return the type
   */
  @Nonnull
  public String getType() {
    return _type;
  }

  /**
   * @return the id
   */
  @Nonnull
  public String getId() {
    return _id;
  }

  /**
   * @return the search string
   */
  @Nonnull
  public String toSearchString() {
    // `CompoundIdStringUtil` builds the string from the id and type; `parse` splits such a string
    // back into the two parts.
    return CompoundIdStringUtil.getCompoundIdSearchString(_id, _type);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_id, _type);
  }

  @Override
  public boolean equals(final Object obj) {
    // Both the id and the type must match, so equal id text under different types is not equal.
    return this == obj || obj != null && obj instanceof CompoundId && Objects.equal(_id, ((CompoundId) obj)._id)
        && Objects.equal(_type, ((CompoundId) obj)._type);
  }

  /**
   * Parses a compound id and returns the id as long.
   *
   * @param compoundId
   *          compound id
   * @return the id as long
   */
  public static long parseLongId(@Nonnull final String compoundId) {
    // Throws `NumberFormatException` when the id part is not a decimal long.
    return Long.parseLong(CompoundIdStringUtil.parseStringId(compoundId));
  }

  /**
   * Parses a compound id and returns the UUID.
   *
   * @param compoundId
   *          compound id
   * @return the UUID
   */
  public static UUID parseUUID(@Nonnull final String compoundId) {
    // Throws `IllegalArgumentException` when the id part is not in the textual UUID form.
    return UUID.fromString(CompoundIdStringUtil.parseStringId(compoundId));
  }

  /**
   * Parses a compound id string and returns the {@link CompoundId}.
   *
   * @param compoundId
   *          compound id
   * @return the id
   */
  @Nonnull
  public static CompoundId parse(@Nonnull final String compoundId) {
    // The id part and the type part are each read from the same input string.
    return new CompoundId(CompoundIdStringUtil.parseStringId(compoundId), CompoundIdStringUtil.parseType(compoundId));
  }

  /**
   * Parses the string into an `ItemId` and returns it cast to `expectedType` only when its runtime
   * class is assignable to that type, otherwise null; a type part that is not an `ItemType` name
   * throws from `ItemType.valueOf` rather than returning null.
   */
  @CheckForNull
  public static <T extends ItemId> T parseToGlobalIdWithExpectedType(@Nonnull final String compoundId,
      @Nonnull final Class<T> expectedType) {
    final ItemId itemId = parse(compoundId).toItemId();
    if (itemId != null && expectedType.isAssignableFrom(itemId.getClass())) {
      return expectedType.cast(itemId);
    }
    return null;
  }

  /**
   * Extract the id from a {@link SearchableId}.
   *
   * @param id
   *          the searchable id
   * @return the extracted {@link CompoundId}
   */
  @Nonnull
  public static CompoundId ofSearchableId(@Nonnull final SearchableId id) {
    // The visitor sends each `SearchableId` subtype to its matching `of` overload, so callers need
    // not know the concrete id class.
    return id.accept(new SearchableId.Visitor<CompoundId>() {

      @Override
      public CompoundId visit(final NewsPostId id) {
        return CompoundId.of(id);
      }

      @Override
      public CompoundId visit(final NewsChannelId id) {
        return CompoundId.of(id);
      }

      @Override
      public CompoundId visit(final PersonId id) {
        // Person ids are indexed under their profile id, matching what `of(PersonId)` does.
        return CompoundId.of(id.asProfileId());
      }

      @Override
      public CompoundId visit(final EntityId id) {
        return CompoundId.of(id);
      }

      @Override
      public CompoundId visit(final WorkstreamMessageId id) {
        return CompoundId.of(id);
      }

      @Override
      public CompoundId visit(final ChatId id) {
        return CompoundId.of(id);
      }

      @Override
      public CompoundId visit(DriveDocumentId id) {
        return CompoundId.of(id);
      }

      @Override
      public CompoundId visit(WikiId id) {
        return CompoundId.of(id);
      }

      @Override
      public CompoundId visit(ChapterId id) {
        return CompoundId.of(id);
      }

      @Override
      public CompoundId visit(ArticleId id) {
        return CompoundId.of(id);
      }

    });
  }

  @Nonnull
  public static CompoundId of(@Nonnull final NewsPostId newsPostId) {
    return new CompoundId(newsPostId.getId(), newsPostId.getType().name());
  }

  @Nonnull
  public static CompoundId of(@Nonnull final NewsChannelId newsChannelId) {
    return new CompoundId(newsChannelId.getId(), newsChannelId.getType().name());
  }

  @Nonnull
  public static CompoundId of(@Nonnull final GlobalId globalId) {
    // The numeric global id is stored as its decimal text, which `parseLongId` can read back.
    return new CompoundId(String.valueOf(globalId.getId()), globalId.getType().name());
  }

  @Nonnull
  public static CompoundId of(@Nonnull final AbstractUUIDBasedItemId abstractUUIDBasedItemId) {
    // The UUID is stored through `toString`, the same form `parseUUID` reads with
    // `UUID.fromString`.
    return new CompoundId(abstractUUIDBasedItemId.getId().toString(), abstractUUIDBasedItemId.getType().name());
  }

  /**
   * @param personId
   *          the person id
   * @return the compound id of the person's profile id
   */
  @Nonnull
  public static CompoundId of(@Nonnull final PersonId personId) {
    return CompoundId.of(personId.asProfileId());
  }

  @Nonnull
  public static CompoundId of(@Nonnull final DriveDocumentId id) {
    return new CompoundId(id.getId(), id.getType().name());
  }

  @Nonnull
  public static CompoundId of(@Nonnull final WikiId id) {
    // Wiki, chapter and article ids take fixed type labels instead of the id's own type name.
    return new CompoundId(id.getId(), "WIKI_WIKI");
  }

  @Nonnull
  public static CompoundId of(@Nonnull final ChapterId id) {
    return new CompoundId(id.getId(), "WIKI_CHAPTER");
  }

  @Nonnull
  public static CompoundId of(@Nonnull final ArticleId id) {
    return new CompoundId(id.getId(), "WIKI_ARTICLE");
  }

  @Nonnull
  public static CompoundId of(@Nonnull final Teaser<? extends LongId, ?> teaser) {
    final Type type = teaser.getType();
    // Every `EntityType` is collapsed to the single `ItemType.ENTITY` name, so all entity teasers
    // share one type; other teasers keep their own type name.
    if (type instanceof EntityType) {
      return new CompoundId(teaser.getId().getId(), ItemType.ENTITY.name());
    } else {
      return new CompoundId(teaser.getId().getId(), type.name());
    }
  }

  @Nonnull
  public static CompoundId of(@Nonnull final CommonSearchModel searchModel) {
    final String compountId = searchModel.getId();
    // Does the same split as `parse`, applied to the model's stored compound string.
    final CompoundId id = new CompoundId(CompoundIdStringUtil.parseStringId(compountId),
        CompoundIdStringUtil.parseType(compountId));
    return id;
  }

  @Nonnull
  public ItemId toItemId() {
    // `ItemId.create` receives the enum looked up from the type string together with the textual
    // id.
    return ItemId.create(getItemType(), _id);
  }

  @Nonnull
  private ItemType getItemType() {
    // `ItemType.valueOf` throws `IllegalArgumentException` for a type name that is not one of its
    // constants.
    return ItemType.valueOf(_type);
  }

  @Override
  public String toString() {
    // Returns the search string, so logging or concatenating an instance shows the same form
    // `parse` accepts.
    return toSearchString();
  }

}
