/*
 * Converts backend GenericComment objects into API Comment models. The Spring component holds the
 * injected like and person converter factories. Callers get a CommentConverter from
 * converter(likes), passing like statuses keyed by item id, and apply it to each comment. Each
 * conversion maps the comment's permissions to resource actions, looks up the comment's like
 * status in that map, converts the author and builds the Comment.
 */
package de.braretix.connect.api.comment.converter;

import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.comment.model.Comment;
import de.braretix.connect.api.common.model.ResourceAction;
import de.braretix.connect.api.like.converter.LikeConverterFactory;
import de.braretix.connect.api.like.model.Like;
import de.braretix.connect.api.person.converter.PersonConverterFactory;
import de.braretix.connect.api.person.model.Person;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommentConverterFactory {
  @Autowired
  private LikeConverterFactory _likeConverterFactory;

  @Autowired
  private PersonConverterFactory _personConverterFactory;

  /**
   * This is an inner, non-static class so it can reach the factory's injected fields. For that
   * reason it is only created through converter(), after Spring has filled those fields.
   */
  public final class CommentConverter implements Function<GenericComment, Comment> {
    private final Function<LikeStatus, Like> _likeConverter;
    private final Map<? extends ItemId, LikeStatus> _likes;

    private CommentConverter(@Nonnull final Map<? extends ItemId, LikeStatus> likes) {
      _likes = likes;
      // The like converter is fetched once per CommentConverter and reused for every comment it
      // converts.
      _likeConverter = _likeConverterFactory.converter();
    }

    @Override
    public Comment apply(@Nullable final GenericComment comment) {
      // A null comment yields null rather than an exception.
      if (comment == null) {
        return null;
      }

      final Set<Action> may = comment.getPermissions();
      final ImmutableSet.Builder<de.braretix.connect.api.common.model.Action> mayBuilder = ImmutableSet.builder();
      // Only the delete and edit permissions are carried over, and any other action in the set is
      // dropped. For example, a set holding COMMENT_DELETE alone becomes {DELETE}.
      if (may.contains(StaticAction.COMMENT_DELETE)) {
        mayBuilder.add(ResourceAction.DELETE);
      }
      if (may.contains(StaticAction.COMMENT_EDIT)) {
        mayBuilder.add(ResourceAction.EDIT);
      }

      final Like like = convertLike(comment);

      final PersonTeaserModel author = comment.getAuthor();
      // A person converter is obtained from the factory on each call; the author is converted even
      // when it is null.
      final Person authorPerson = _personConverterFactory.converter().apply(author);

      return new Comment(comment.getId(), comment.getParentId(), authorPerson, comment.getText(),
          comment.getPostedAt(), comment.getEditedAt(), comment.getCustomInfo(), mayBuilder.build(), like,
          comment.getEditorModel());
    }

    @Nonnull
    private Like convertLike(@Nonnull final GenericComment comment) {
      // The lookup uses the comment's id, so a comment missing from the map gets Like.EMPTY and
      // never null.
      final LikeStatus likeStatus = _likes.get(comment.getId());
      if (likeStatus == null) {
        return Like.EMPTY;
      }
      return _likeConverter.apply(likeStatus);
    }
  }

  /**
   * The map is kept by reference, so its contents at the time apply runs decide each comment's
   * like.
   */
  @Nonnull
  public CommentConverter converter(@Nonnull final Map<? extends ItemId, LikeStatus> likes) {
    return new CommentConverter(likes);
  }
}
