/*
 * Read-only page of listing results: an offset, a total count, and the products, categories and
 * brands for that page.
 */
package cl.telsarel.mobile.services.dtos.products;

import cl.telsarel.mobile.models.Brand;
import cl.telsarel.mobile.models.Product;
import cl.telsarel.mobile.models.ProductCategory;

import java.util.ArrayList;
import java.util.List;

public class ListRsDto {
  int offset;
  int totalCount;
  List<Product> products;
  /**
   * Only this list starts out as an empty list, so getCategories gives a list rather than null
   * unless the field is replaced; products and brands have no default.
   */
  private List<ProductCategory> categories = new ArrayList<ProductCategory>();
  private List<Brand> brands;

  public int getOffset() {
    return offset;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public List<Product> getProducts() {
    return products;
  }

  public List<ProductCategory> getCategories() {
    return categories;
  }

  public List<Brand> getBrands() {
    return brands;
  }
}
