package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.Nonnull;

/**
 * The filter types that do not depend on the configured entity types. The type of each is the value of the
 * Solr field "type" of its documents.
 */
public enum StaticFilterType implements FilterType {

  /**
   * Pseudo filter type: all filter types the user may see.
   */
  ALL(PseudoType.ALL) {
    @Override
    public <T> T accept(final FilterTypeVisitor<T> visitor) {
      return visitor.visitAll();
    }
  },

  PROFILES(ItemType.PROFILE) {
    @Override
    public <T> T accept(final FilterTypeVisitor<T> visitor) {
      return visitor.visitProfiles();
    }
  },

  /**
   * The constant name and the visit method differ: WORKSTREAMS dispatches to visitMicroblogs.
   */
  WORKSTREAMS(ItemType.WORKSTREAM_MESSAGE) {
    @Override
    public <T> T accept(final FilterTypeVisitor<T> visitor) {
      return visitor.visitMicroblogs();
    }
  },

  NEWS_POSTS(ItemType.POST) {
    @Override
    public <T> T accept(final FilterTypeVisitor<T> visitor) {
      return visitor.visitNewsPosts();
    }
  },

  NEWS_CHANNELS(ItemType.CHANNEL) {
    @Override
    public <T> T accept(final FilterTypeVisitor<T> visitor) {
      return visitor.visitNewsChannels();
    }
  },

  CHATS(ItemType.CHAT) {
    @Override
    public <T> T accept(final FilterTypeVisitor<T> visitor) {
      return visitor.visitChats();
    }
  },

  DOCUMENTS(ItemType.DRIVE_DOCUMENT) {
    @Override
    public <T> T accept(final FilterTypeVisitor<T> visitor) {
      return visitor.visitDocuments();
    }
  },

  /**
   * The wiki constants dispatch to visitWiki, visitChapter and visitArticle.
   */
  WIKI_WIKIS(ItemType.WIKI_WIKI) {
    @Override
    public <T> T accept(final FilterTypeVisitor<T> visitor) {
      return visitor.visitWiki();
    }
  },

  WIKI_CHAPTERS(ItemType.WIKI_CHAPTER) {
    @Override
    public <T> T accept(final FilterTypeVisitor<T> visitor) {
      return visitor.visitChapter();
    }
  },

  WIKI_ARTICLES(ItemType.WIKI_ARTICLE) {
    @Override
    public <T> T accept(final FilterTypeVisitor<T> visitor) {
      return visitor.visitArticle();
    }
  };

  /**
   * Type of the pseudo filter type {@link StaticFilterType#ALL}, which has no documents of its own.
   */
  private enum PseudoType implements Type {
    /**
     * A separate enum gives ALL a Type without being one of the ItemType values.
     */
    ALL
  }

  private final Type _type;

  StaticFilterType(@Nonnull final Type type) {
    _type = type;
  }

  @Override
  public String getName() {
    // The filter type name is the constant name, so renaming a constant changes the name.
    return name();
  }

  @Override
  public Type getType() {
    return _type;
  }
}
