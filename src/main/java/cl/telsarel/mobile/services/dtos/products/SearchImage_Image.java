package cl.telsarel.mobile.services.dtos.products;

/**
 * Read-only record for one image search hit: the full image URL with its width and height, a
 * smaller thumbnail URL with its own width and height, and the link to the page where the image
 * was found.
 */
public class SearchImage_Image {
  private String thumbnailUrl;
  private String contextLink;
  private int thumbnailHeight;
  private int thumbnailWidth;
  private String imageUrl;
  private int width;
  private int height;

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public String getContextLink() {
    return contextLink;
  }

  public int getThumbnailHeight() {
    return thumbnailHeight;
  }

  public int getThumbnailWidth() {
    return thumbnailWidth;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
