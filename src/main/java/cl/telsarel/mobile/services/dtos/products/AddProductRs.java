/*
 * Read-only holder for one integer id, exposed only through a getter.
 */
package cl.telsarel.mobile.services.dtos.products;

public class AddProductRs {
  int id;

  public int getId() {
    return id;
  }
}
