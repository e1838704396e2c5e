/*
 * Read-only holder for a list of Brand models; the list may be null.
 */
package cl.telsarel.mobile.services.dtos.products;

import cl.telsarel.mobile.models.Brand;

import java.util.List;

public class ListBrandsRs {
  List<Brand> brands;

  public List<Brand> getBrands() {
    return brands;
  }
}
