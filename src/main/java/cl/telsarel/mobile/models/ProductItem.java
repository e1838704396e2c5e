/*
 * Holds one sellable item's catalogue data (identifiers, display names, image, net and gross
 * prices, a quantity range, tax percentage, serial and lot flags) together with its parent Product
 * and a free-form aggregate map. The setters and getters read and write the package-private fields
 * directly, with no checks and no derived values. toJson turns the whole object into JSON with
 * Gson. SaleItem.create reads the price, id and aggregate map from an instance of this class when
 * it builds a sale line.
 */
package cl.telsarel.mobile.models;

import com.google.gson.Gson;

import java.util.HashMap;

public class ProductItem {
    int productItemId;
    String image;
    double netPrice, price;
    int fromQuantity, thruQuantity;
    double totalSaleTaxesPercent;
    boolean requiresSerial, requiresLot;
    /**
     * productId has a getter but no setter in this class, so only code in the same package or
     * reflection such as Gson's field binding can change it.
     */
    int productId;
    String productName, brandName, featuresDesc, fullName;
    Product product;
    /**
     * Stored by reference: setAggregateData keeps the caller's map and getAggregateData hands back
     * that same map, so edits made through either side show on the other and on any SaleItem built
     * from this item.
     */
    HashMap<String, Object> aggregateData;
    int position;

    boolean isCreatedByRule;
    private String uid;

    public void setProductItemId(int productItemId) {
        this.productItemId = productItemId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setNetPrice(double netPrice) {
        this.netPrice = netPrice;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setFromQuantity(int fromQuantity) {
        this.fromQuantity = fromQuantity;
    }

    public void setThruQuantity(int thruQuantity) {
        this.thruQuantity = thruQuantity;
    }

    public void setTotalSaleTaxesPercent(double totalSaleTaxesPercent) {
        this.totalSaleTaxesPercent = totalSaleTaxesPercent;
    }

    public void setRequiresSerial(boolean requiresSerial) {
        this.requiresSerial = requiresSerial;
    }

    public void setRequiresLot(boolean requiresLot) {
        this.requiresLot = requiresLot;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setFeaturesDesc(String featuresDesc) {
        this.featuresDesc = featuresDesc;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getProductItemId() {
        return productItemId;
    }

    public String getImage() {
        return image;
    }

    public double getNetPrice() {
        return netPrice;
    }

    public double getPrice() {
        return price;
    }

    public int getFromQuantity() {
        return fromQuantity;
    }

    public int getThruQuantity() {
        return thruQuantity;
    }

    public double getTotalSaleTaxesPercent() {
        return totalSaleTaxesPercent;
    }

    public boolean isRequiresSerial() {
        return requiresSerial;
    }

    public boolean isRequiresLot() {
        return requiresLot;
    }

    public String getProductName() {
        return productName;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getFeaturesDesc() {
        return featuresDesc;
    }

    public int getProductId() {
        return productId;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * Gson serialises every non-transient field, including the private uid, the nested product and
     * the aggregate map, and a new Gson instance is built on each call.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int value) {
        this.position = value;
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

    public HashMap<String, Object> getAggregateData() {
        return aggregateData;
    }

    public void setAggregateData(HashMap<String, Object> aggregateData) {
        this.aggregateData = aggregateData;
    }

}
