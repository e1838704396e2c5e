/*
 * An empty request type with no fields or methods, so it carries no data.
 */
package cl.telsarel.mobile.models.request;

public class FindInvoiceRequest {
}
