/*
 * Mutable holder for a single image id string, with a getter and a setter.
 */
package cl.telsarel.mobile.services.dtos.products;

public class ImageDto {
  String imageId;

  public String getImageId() {
    return imageId;
  }

  public void setImageId(String imageId) {
    this.imageId = imageId;
  }
}
