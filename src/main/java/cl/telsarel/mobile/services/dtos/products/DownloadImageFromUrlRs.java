/*
 * Pair of public string fields holding an image URL and an image id, read and written directly.
 */
package cl.telsarel.mobile.services.dtos.products;

public class DownloadImageFromUrlRs {
  public String imageURL;
  public String imageId;
}
