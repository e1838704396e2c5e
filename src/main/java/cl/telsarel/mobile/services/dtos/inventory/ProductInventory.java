package cl.telsarel.mobile.services.dtos.inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a product's stock tree; children holds the next level and is never null.
 */
public class ProductInventory {
    String name;
    String feature;
    int level;
    double quantity;
    String image;
    boolean child;
    List<ProductInventory> children = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getFeature() {
        return feature;
    }

    public int getLevel() {
        return level;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getImage() {
        return image;
    }

    public boolean isChild() {
        return child;
    }

    public List<ProductInventory> getChildren() {
        return children;
    }
}
