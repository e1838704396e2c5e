/*
 * Product catalog calls: category trees, brands, paged product lists, item lookups, image search
 * and download, and adding or deleting products. Most methods build a URL or form params and hand
 * the caller's callback to execute or executePost. listCategories and findProductItemByBarcode
 * instead wrap that callback in a BaseCallback, which reshapes the reply before passing it on.
 */
package cl.telsarel.mobile.services;

import cl.telsarel.mobile.models.ProductCategory;
import cl.telsarel.mobile.models.ProductItem;
import cl.telsarel.mobile.rpc.AsyncCallback;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.dtos.products.AddProductRq;
import cl.telsarel.mobile.services.dtos.products.AddProductRs;
import cl.telsarel.mobile.services.dtos.products.DownloadImageFromUrlRs;
import cl.telsarel.mobile.services.dtos.products.ListBrandsRs;
import cl.telsarel.mobile.services.dtos.products.ListLeafCategoriesRs;
import cl.telsarel.mobile.services.dtos.products.ListRsDto;
import cl.telsarel.mobile.services.dtos.products.SearchImageRq;
import cl.telsarel.mobile.services.dtos.products.SearchImageRs;
import cl.telsarel.mobile.services.dtos.products.SearchProductsRs;
import cl.telsarel.mobile.utilities.CollectionUtil;

import java.util.List;

public class ProductService extends BaseService {

    public void listCategories(final AsyncCallback<ProductCategory> callback) {
        execute("/InventoryJSON/CategoryTree.rails?onlyWithItems=true", new BaseCallback<ProductCategory>(callback.getContext()) {
            @Override
            public void onSuccess(ProductCategory productCategory) {
                // init runs on the returned tree before the caller receives it.
                productCategory.init();
                callback.onSuccess(productCategory);
            }

            @Override
            public void onFailure(String errorMessage, Throwable exception) {
                callback.onFailure(errorMessage, exception);
            }
        });
    }

    public void listLeafCategories(boolean isLeaf, BaseCallback<ListLeafCategoriesRs> callback) {
        // isLeaf is written into the query as "true" or "false".
        execute("/Product/ListLeafCategories.rails?isLeaf=" + isLeaf, callback);
    }

    public void list(List<Integer> productIds, int leafCategoryId, int brandId, String sword, int saleTypeId, int offset, int numberOfItems, AsyncCallback<ListRsDto> callback) {
        // Paging and filters go in the query string. CollectionUtil.implode joins productIds with
        // ",", so [3, 7] gives productsIds=3,7, and sword is URL-encoded.
        execute("/Pos/ListProductsPaged.rails?" +
                "categoryId=" + leafCategoryId +
                "&brandId=" + brandId +
                "&productsIds=" + CollectionUtil.implode(productIds, ",") +
                "&saleType=" + saleTypeId +
                "&offset=" + offset +
                "&limit=" + numberOfItems +
                "&sword=" + encode(sword), callback);
    }

    public void findProductItem(int productId, int colorId, int sizeId, int saleTypeId, int facilityId, AsyncCallback<ProductItem> callback) {
        execute("/Pos/FindProductItem.rails?" +
                "colorId=" + colorId +
                "&facilityId=" + facilityId +
                "&productId=" + productId +
                "&saleTypeId=" + saleTypeId +
                "&sizeId=" + sizeId, callback);
    }

    public void findProductItemByBarcode(final String barcode, final int facilityId, final int saleTypeId, final AsyncCallback<ProductItem> callback) {
        // Searches with the barcode as the search word and reduces the result to one item: the
        // first product, or null when the list is empty. Only onSuccess is overridden, so failures
        // go to BaseCallback's own onFailure instead of the caller's callback.
        execute("/InventoryJSON/SearchProducts.rails?facilityId=" + facilityId + "&saleTypeId=" + saleTypeId + "&sword=" + barcode, new BaseCallback<SearchProductsRs>(callback.getContext()) {
            @Override
            public void onSuccess(SearchProductsRs rs) {
                if (rs.getProducts().size() == 0) {
                    callback.onSuccess(null);
                } else {
                    callback.onSuccess(rs.getProducts().get(0));
                }
            }
        });
    }

    public void listBrands(AsyncCallback<ListBrandsRs> callback) {
        execute("/Pos/ListBrands.rails", callback);
    }

    public void searchImage(String sword, int offset, int limit, AsyncCallback<SearchImageRs> callback) {
        // The search word and paging values are packed into a SearchImageRq and sent as JSON.
        SearchImageRq rq = new SearchImageRq();
        rq.setSword(sword);
        rq.setLimit(limit);
        rq.setOffset(offset);
        executePost("/InventoryJSON/FindImages.rails", params("json", rq), callback);
    }

    public void downloadImageFromUrl(String url, int width, AsyncCallback<DownloadImageFromUrlRs> callback) {
        // width is a Number, so params sends it as its decimal string.
        executePost("/InventoryJSON/DownloadImageFromUrl.rails", params("purl", url, "width", width), callback);
    }

    public void addProduct(AddProductRq rq, AsyncCallback<AddProductRs> callback) {
        // The body is sent under "prodjson" rather than "json", so executePost does not log it.
        executePost("/InventoryJSON/AddProduct.rails", params("prodjson", rq), callback);
    }

    public void deleteProduct(int productId, AsyncCallback<Object> callback) {
        // Deletion is sent as a GET through execute.
        execute("/InventoryJSON/DeleteProduct.rails?productId=" + productId, callback);
    }

}
