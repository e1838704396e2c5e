/*
 * Image search parameters: a search word, with limit and offset for paging; unset ints stay 0.
 */
package cl.telsarel.mobile.services.dtos.products;

public class SearchImageRq {
  String sword;
  int limit;
  int offset;

  public void setSword(String sword) {
    this.sword = sword;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }
}
