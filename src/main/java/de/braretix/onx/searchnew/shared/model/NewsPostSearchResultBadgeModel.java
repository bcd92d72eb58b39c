package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Search result badge of a news post, with the title and the id of its channel.
 */
public class NewsPostSearchResultBadgeModel extends AbstractSearchResultBadgeModel<NewsPostId, ItemType> {

  private static final long serialVersionUID = 1L;

  /**
   * Both channel fields stay null until their setters are called; each setter changes only its own
   * field.
   */
  private String _channelTitle;

  private NewsChannelId _channelId;

  @CheckForNull
  public String getChannelTitle() {
    return _channelTitle;
  }

  public void setChannelTitle(@Nullable final String channelTitle) {
    _channelTitle = channelTitle;
  }

  /**
   * @return the channel the post was published in; set whenever a channel title is set
   */
  @CheckForNull
  public NewsChannelId getChannelId() {
    return _channelId;
  }

  public void setChannelId(@Nullable final NewsChannelId channelId) {
    _channelId = channelId;
  }

  public NewsPostSearchResultBadgeModel() {
    super();
  }

  @Override
  public <T> T visit(final SearchResultBadgeVisitor<T> visitor) {
    // Selects the news post branch of a badge visitor.
    return visitor.visitNewsPost(this);
  }
}
