/*
 * Read-only page of image search results: the images plus the offset and total count that place
 * this page in the full result set.
 */
package cl.telsarel.mobile.services.dtos.products;

import java.util.List;

public class SearchImageRs {
  private List<SearchImage_Image> images;
  private int offset;
  private int totalCount;

  public int getOffset() {
    return offset;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public List<SearchImage_Image> getImages() {
    return images;
  }
}
