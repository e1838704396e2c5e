/*
 * Read-only holder for a list of ProductItem models; the list may be null.
 */
package cl.telsarel.mobile.services.dtos.products;

import cl.telsarel.mobile.models.ProductItem;

import java.util.List;

public class SearchProductsRs {
  List<ProductItem> products;

  public List<ProductItem> getProducts() {
    return products;
  }
}
