/*
 * Mutable holder for a single barcode string, with a getter and a setter.
 */
package cl.telsarel.mobile.services.dtos.products;

public class ProductItemDto {
  String barcode1;

  public String getBarcode1() {
    return barcode1;
  }

  public void setBarcode1(String barcode1) {
    this.barcode1 = barcode1;
  }
}
