/*
 * Represents one line of a sale, whose type field selects among product, comment, points, coupon,
 * discount, shipping and other lines. Static factories build the common kinds with the matching
 * type, and create copies the price and item id from a ProductItem. A line's value is price times
 * quantity, reduced by an optional per-line Discount. Sale adds up getSubtotal across its lines to
 * reach its own total.
 */
package cl.telsarel.mobile.models;

import java.util.HashMap;

public class SaleItem {
    double price;
    double netAmount;
    int productId;
    int productItemId;
    double quantity;
    String type;
    String comment;
    private boolean isCreatedByRule;
    private String uid;
    private int position;
    /**
     * Set through setProductItem, which also copies productItemId, keeping the two fields in step.
     */
    ProductItem productItem;

    private boolean taxable;
    private Discount discount;
    private HashMap<String, Object> aggregateData;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean editing;

    /**
     * Values for the type field.
     */
    public final static String PRODUCT = "PRODUCT";
    public final static String COMMENT = "COMMENT";
    public final static String EXCHANGE_POINTS = "EXCHANGE_POINTS";
    public final static String COUPON = "COUPON";
    public static final String DISCOUNT = "DISCOUNT";
    public final static String SHIPPING = "SHIPPING";
    public final static String OTHER = "OTHER";

    public static SaleItem createComment(String text){
        SaleItem ret = new SaleItem();
        ret.setType(SaleItem.COMMENT);
        ret.setComment(text);
        return ret;
    }

    public static SaleItem create(ProductItem productItem){
        SaleItem ret = new SaleItem();
        ret.setType(SaleItem.PRODUCT);
        ret.setPrice(productItem.getPrice());
        ret.setQuantity(1);
        ret.setProductItem(productItem);
        // The aggregate map is shared with the ProductItem, not copied, so changes on either
        // object show on both.
        ret.setAggregateData(productItem.getAggregateData());
        return ret;
    }

    /**
     * Unlike createDiscount, the points value is stored as given, not negated, so its sign decides
     * whether it raises or lowers the sale total.
     */
    public static SaleItem createPoints(double points){
        SaleItem ret = new SaleItem();
        ret.setType(SaleItem.EXCHANGE_POINTS);
        ret.setPrice(points);
        ret.setComment("Puntos utilizados");
        ret.setQuantity(1);
        return ret;
    }

    public static SaleItem createDiscount(double amount){
        SaleItem ret = new SaleItem();
        ret.setType(SaleItem.DISCOUNT);
        // The amount is negated so that the line's subtotal, and therefore the sale total, drops
        // by it: createDiscount(300) gives price -300 and subtotal -300.
        ret.setPrice(amount * -1.0);
        ret.setComment("Puntos utilizados");
        ret.setQuantity(1);
        return ret;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Reads and writes the netAmount field; nothing here derives it from price.
     */
    public double getNetPrice() {
        return netAmount;
    }

    public void setNetPrice(double netPrice) {
        this.netAmount = netPrice;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProductItemId() {
        return productItemId;
    }

    public void setProductItemId(int productItemId) {
        this.productItemId = productItemId;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isCreatedByRule() {
        return isCreatedByRule;
    }

    public void setCreatedByRule(boolean createdByRule) {
        isCreatedByRule = createdByRule;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ProductItem getProductItem() {
        return productItem;
    }

    /**
     * A null productItem throws NullPointerException when its id is read.
     */
    public void setProductItem(ProductItem productItem) {
        this.productItem = productItem;
        this.productItemId = productItem.getProductItemId();
    }

    public void setDiscount(Discount discount){
        this.discount = discount;
    }

    public Discount getDiscount(){
        return this.discount;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public double getSubtotalBeforeDiscount(){
        return this.price * this.quantity;
    }

    public double getSubtotal(){
        return this.getSubtotalBeforeDiscount() - this.getTotalDiscount();
    }

    /**
     * A '$' discount is taken once from the whole line, not per unit, while a '%' discount scales
     * with price times quantity. For price 200 and quantity 3, '$' 50 leaves 550 and '%' 10 takes
     * 60, leaving 540; any other type gives 0.
     */
    public double getTotalDiscount(){
        if(discount == null){
            return 0D;
        }

        if(this.discount != null) {
            char type = this.discount.getType();

            if (type == '$') {
                return discount.getAmount();
            }
            else if (type == '%') {
                return (this.getSubtotalBeforeDiscount() * this.discount.getAmount()) / 100.0;
            }
        }

        return 0D;
    }

    public HashMap<String, Object> getAggregateData() {
        return aggregateData;
    }

    public void setAggregateData(HashMap<String, Object> aggregateData) {
        this.aggregateData = aggregateData;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public boolean getTaxable() {
        return this.taxable;
    }

}
