package de.braretix.connect.api.common.model;

/**
 * Bounding boxes (width and height in pixels) of the thumbnails the API hands out.
 */
public enum ThumbnailSize {
  /**
   * Thumbnails for the mobile apps.
   */
  MOBILE(640, 640);

  /**
   * Both values go to the thumbnail service as the target width and height; MOBILE gives 640 by
   * 640.
   */
  private final int _width;
  private final int _height;

  ThumbnailSize(final int width, final int height) {
    _width = width;
    _height = height;
  }

  public int getWidth() {
    return _width;
  }

  public int getHeight() {
    return _height;
  }
}
