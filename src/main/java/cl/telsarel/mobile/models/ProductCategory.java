/*
 * Category tree node with a product count, an image URL, child categories and a parent link. init,
 * called on a root, walks the tree depth first and points each child's parent at the node that
 * holds it, so getParent can then be used to climb toward the root.
 */
package cl.telsarel.mobile.models;

import java.util.List;

public class ProductCategory extends IdName {
    int count;
    private String imageURL;

    List<ProductCategory> children;

    ProductCategory parent;

    public int getCount() {
        return count;
    }

    public List<ProductCategory> getChildren() {
        return children;
    }

    public void setChildren(List<ProductCategory> children) {
        this.children = children;
    }

    public String getImageURL() {
        return imageURL;
    }

    /**
     * Null and empty children both count as a leaf.
     */
    public boolean isLeaf() {
        return getChildren() == null || getChildren().size() == 0;
    }

    public ProductCategory getParent() {
        return parent;
    }

    public void setParent(ProductCategory parent) {
        this.parent = parent;
    }

    /**
     * Recurses through every descendant, so one call on the root links the whole tree; a call on a
     * subtree leaves that subtree root's own parent unchanged.
     */
    public void init() {
        List<ProductCategory> children = getChildren();

        if (children == null) {
            return;
        }

        for (ProductCategory child: children) {
            child.setParent(this);

            child.init();
        }
    }

    @Override
    public String toString() {
        // Shows the name with the id in parentheses, for example Shoes (12).
        return getName() + " (" + getId() + ")";
    }
}
