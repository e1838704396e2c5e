/*
 * Collects the fields of a product to create. The list fields start empty and are never
 * reassigned. Callers fill prices and items through the lists the getters return. Images go
 * through addImage and removeImage, which match by image id. saleTaxes is public and is filled
 * directly.
 */
package cl.telsarel.mobile.services.dtos.products;

import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.PriceComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Product to create, posted as prodjson. The category goes either by id (categoriesIds) or by a
 * new name (categoryName).
 */
public class AddProductRq {
  int id;
  String name;
  int brandId;
  String brandName;
  public List<IdName> saleTaxes = new ArrayList<>();
  String description;
  String categoriesIds;
  String categoryName;
  List<PriceComponent> priceComponents = new ArrayList<>();
  List<ProductItemDto> productItems = new ArrayList<>();
  List<ImageDto> images = new ArrayList<>();

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setBrandId(int brandId) {
    this.brandId = brandId;
  }

  public void setBrandName(String brandName) {
    this.brandName = brandName;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setCategoriesIds(String categoriesIds) {
    this.categoriesIds = categoriesIds;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public List<PriceComponent> getPriceComponents() {
    return priceComponents;
  }

  public List<ProductItemDto> getProductItems() {
    return productItems;
  }

  public List<ImageDto> getImages() {
    return images;
  }

  /**
   * Duplicates are not checked, so adding the same id twice gives two entries.
   */
  public void addImage(String imageId) {
    ImageDto image = new ImageDto();
    image.setImageId(imageId);
    images.add(image);
  }

  /**
   * Removes only the first image whose id matches. Returning right after remove stops the for-each
   * before it reads the changed list.
   */
  public void removeImage(String imageId) {
    for (ImageDto image : images) {
      if (image.getImageId().equals(imageId)) {
        images.remove(image);
        return;
      }
    }
  }
}
