/*
 * Builds and splits compound id strings that put a type name before an item id, separated by a
 * comma; for example, type NEWS_POST and id 7 give NEWS_POST,7. The searchable-id entry point
 * dispatches through the SearchableId visitor to one of three ways of rendering the id part, and
 * every path ends in getCompoundIdSearchString. parseType and parseStringId cut such a string at
 * its first comma to recover the two parts.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class CompoundIdStringUtil {

  private static final String DELIMITER = ",";

  private CompoundIdStringUtil() {
    // hey checkstyle: don't write a public constructor
  }

  /**
   * Person ids are first converted with asProfileId, so a person is rendered under its profile id
   * and type. Entity and workstream ids take the GlobalId path, chat ids take the
   * getId().toString() path, and drive, wiki, chapter, article and news ids pass getId() straight
   * in as the id part.
   */
  public static String getCompoundIdSearchStringFromSearchableId(final SearchableId id) {
    return id.accept(new SearchableId.Visitor<String>() {

      @Override
      public String visit(final PersonId personId) {
        return getCompoundIdSearchStringFromGlobalId(personId.asProfileId());
      }

      @Override
      public String visit(final EntityId entityId) {
        return getCompoundIdSearchStringFromGlobalId(entityId);
      }

      @Override
      public String visit(final WorkstreamMessageId workstreamMessageId) {
        return getCompoundIdSearchStringFromGlobalId(workstreamMessageId);
      }

      @Override
      public String visit(final ChatId chatId) {
        return getCompoundIdSearchStringFromUUIDBasedItemId(chatId);
      }

      @Override
      public String visit(final DriveDocumentId driveDocumentId) {
        return getCompoundIdSearchString(driveDocumentId.getId(), driveDocumentId.getType().name());
      }

      @Override
      public String visit(final WikiId wikiId) {
        return getCompoundIdSearchString(wikiId.getId(), wikiId.getType().name());
      }

      @Override
      public String visit(final ChapterId chapterId) {
        return getCompoundIdSearchString(chapterId.getId(), chapterId.getType().name());
      }

      @Override
      public String visit(final ArticleId articleId) {
        return getCompoundIdSearchString(articleId.getId(), articleId.getType().name());
      }

      @Override
      public String visit(final NewsPostId id) {
        return getCompoundIdSearchString(id.getId(), id.getType().name());
      }

      @Nonnull
      @Override
      public String visit(final NewsChannelId id) {
        return getCompoundIdSearchString(id.getId(), id.getType().name());
      }
    });
  }

  /**
   * Takes everything before the first comma, so NEWS_POST,7 gives NEWS_POST. A string without a
   * comma makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
   */
  @Nonnull
  public static String parseType(final String compoundId) {
    return compoundId.substring(0, compoundId.indexOf(DELIMITER));
  }

  /**
   * Takes everything after the first comma, so an id that contains commas survives intact: A,x,y
   * gives x,y. Without any comma the start index becomes 0, and the whole string is returned.
   */
  @Nonnull
  public static String parseStringId(final String compoundId) {
    return compoundId.substring(compoundId.indexOf(DELIMITER) + 1, compoundId.length());
  }

  /**
   * The parameters are id then type, but the output puts the type first.
   */
  @Nonnull
  public static String getCompoundIdSearchString(final String id, final String type) {
    return type + DELIMITER + id;
  }

  @Nonnull
  private static String getCompoundIdSearchStringFromGlobalId(final GlobalId globalId) {
    return getCompoundIdSearchString(String.valueOf(globalId.getId()), globalId.getType().name());
  }

  @Nonnull
  public static String getCompoundIdSearchStringFromUUIDBasedItemId(final AbstractUUIDBasedItemId id) {
    return getCompoundIdSearchString(id.getId().toString(), id.getType().name());
  }
}
