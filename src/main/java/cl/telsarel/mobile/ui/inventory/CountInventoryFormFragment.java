package cl.telsarel.mobile.ui.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.Fragment;

import cl.telsarel.mobile.R;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.activities.CountActivity;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.ProductCategory;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.InventoryService;
import cl.telsarel.mobile.services.dtos.products.ListBrandsRs;
import cl.telsarel.mobile.services.dtos.products.ListLeafCategoriesRs;

import java.util.ArrayList;

/**
 * Form for starting an inventory count. A facility is required; brand and category are optional
 * filters. Choices are handed to CountActivity.
 */
public class CountInventoryFormFragment extends Fragment {
	View view;
	private ArrayList<IdName> facilities = new ArrayList<>();
	private ArrayList<IdName> brands = new ArrayList<>();
	private ArrayList<ProductCategory> categories = new ArrayList<>();
	private ArrayAdapter<IdName> facilitiesAdapter;
	private ArrayAdapter<IdName> brandsAdapter;
	private ArrayAdapter<ProductCategory> categoriesAdapter;
	private AppCompatAutoCompleteTextView facilitiesTxt;
	private AppCompatAutoCompleteTextView categoryTxt;
	private TextView descTxt;
	private AppCompatAutoCompleteTextView brandsTxt;
	/**
	 * Set only when an item is picked from a dropdown. Text typed without picking leaves these
	 * unchanged, and null until the first pick; OK uses a pick only while its field still shows it.
	 */
	IdName facility;
	IdName brand;
	ProductCategory category;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.count_form, container, false);
		descTxt = view.findViewById(R.id.description);

		categoriesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, categories);
		categoryTxt = view.findViewById(R.id.product_category);
		// Category suggestions start after two typed characters. Facilities use one.
		categoryTxt.setThreshold(2);
		categoryTxt.setAdapter(categoriesAdapter);
		// The response is added through the adapter, so it reaches the list the adapter reads from
		// even after a filter has run, such as the one the restored text starts on recreation.
		TelsarelApp.getInstance().getProductService().listLeafCategories(false, new BaseCallback<ListLeafCategoriesRs>(getActivity()) {
			@Override
			public void onSuccess(ListLeafCategoriesRs rs) {
				categoriesAdapter.addAll(rs.getCategories());
			}
		});
		// getItem reads from the adapter's current, possibly filtered, contents, so the position
		// matches the suggestion that was tapped.
		categoryTxt.setOnItemClickListener((parent, v, position, id) -> category = categoriesAdapter.getItem(position));

		brandsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, brands);
		brandsTxt = view.findViewById(R.id.product_brand);
		brandsTxt.setThreshold(2);
		brandsTxt.setAdapter(brandsAdapter);
		TelsarelApp.getInstance().getProductService().listBrands(new BaseCallback<ListBrandsRs>(getActivity()) {
			@Override
			public void onSuccess(ListBrandsRs rs) {
				brandsAdapter.addAll(rs.getBrands());
			}
		});
		brandsTxt.setOnItemClickListener((parent, v, position, id) -> brand = brandsAdapter.getItem(position));

		facilitiesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, facilities);
		facilitiesTxt = view.findViewById(R.id.facility);
		facilitiesTxt.setThreshold(1);
		facilitiesTxt.setAdapter(facilitiesAdapter);
		TelsarelApp.getInstance().getInventoryService().listFacilities(new BaseCallback<InventoryService.ListFacilitiesRs>(getContext()) {
			@Override
			public void onSuccess(InventoryService.ListFacilitiesRs rs) {
				facilitiesAdapter.addAll(rs.getFacilities());
			}
		});
		facilitiesTxt.setOnItemClickListener((parent, v, position, id) -> facility = facilitiesAdapter.getItem(position));

		Button ok = view.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the facility is checked. Brand and category stay unset on the request when
				// nothing was picked or the field no longer shows the pick.
				if (facility == null || !facility.toString().equals(facilitiesTxt.getText().toString())) {
					TelsarelApp.getInstance().alert("Debe ingresar la instalación de toma de inventario.", getContext());
					return;
				}
				InventoryService.InventoryRq rq = new InventoryService.InventoryRq();
				rq.facilityId = facility.getId();
				if (brand != null && brand.toString().equals(brandsTxt.getText().toString())) {
					rq.brandId = brand.getId();
				}
				if (category != null && category.toString().equals(categoryTxt.getText().toString())) {
					rq.categoryId = category.getId();
				}
				((CountActivity) getActivity()).createInventoryAudit(rq, descTxt.getText().toString());
			}
		});

		return view;
	}
}
