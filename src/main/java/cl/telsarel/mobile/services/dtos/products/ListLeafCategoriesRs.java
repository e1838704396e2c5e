/*
 * Read-only holder for a list of ProductCategory models, reachable only through its getter; the
 * list may be null.
 */
package cl.telsarel.mobile.services.dtos.products;

import cl.telsarel.mobile.models.ProductCategory;

import java.util.List;

public class ListLeafCategoriesRs {
  private List<ProductCategory> categories;

  public List<ProductCategory> getCategories() {
    return categories;
  }
}
