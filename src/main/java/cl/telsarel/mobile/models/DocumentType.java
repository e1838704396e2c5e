/*
 * Defines the document kinds as shared static instances, each with a numeric id, a display name
 * and an uppercase text key. Callers use these instances directly, such as DocumentType.Factura,
 * rather than constructing their own.
 */
package cl.telsarel.mobile.models;

public class DocumentType extends IdName {

    public static DocumentType Boleta = new DocumentType(0, "Boleta", "BOLETA");
    public static DocumentType BoletaExenta = new DocumentType(15, "Boleta exenta", "BOLETA_EXENTA");
    public static DocumentType Factura = new DocumentType(1, "Factura", "FACTURA");
    public static DocumentType NotaVenta = new DocumentType(9, "Nota de venta", "PROFORMA");
    public static DocumentType NotaCredito = new DocumentType(5, "Nota de crédito", "NOTA_CREDITO");

    /**
     * The text key is stored beside the inherited id and name, for example FACTURA for id 1 or
     * PROFORMA for id 9.
     */
    String IdName;

    public DocumentType(int id, String name, String idName){
        super(id, name);
        IdName = idName;
    }

    public String getIdName() {
        return IdName;
    }

    public void setIdName(String idName) {
        IdName = idName;
    }
}
