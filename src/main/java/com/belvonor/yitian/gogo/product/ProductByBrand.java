/*
 * Lists the store's products of one brand, named by the brandId and brandName extras of the
 * starting intent, with the same drawer filters as ProductAll. Its selector fragment rebuilds the
 * activity's selections list on every apply, clear or sort change and puts brandId back in each
 * time, so the brand filter can't be dropped from the drawer. The list then goes to setSelection,
 * which restarts paging at page 1.
 */
package com.belvonor.yitian.gogo.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProductByBrand extends ProductActivity {

	List<NameValuePair> selections;
	String bdspState = "0";
	/**
	 * Both are replaced in onCreate by the intent extras; brandName also becomes the toolbar
	 * title.
	 */
	String brandId = "";
	String brandName = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		brandId = getIntent().getStringExtra("brandId");
		brandName = getIntent().getStringExtra("brandName");
		setMineTitle(brandName);
		selections = new ArrayList<>();
		// Initial filter: store-only off and limited to this brand.
		selections.add(new BasicNameValuePair("bdspState", bdspState));
		selections.add(new BasicNameValuePair("brandId", brandId));
		initSelector(new Selector(this));
	}

	static class ProductAllSelector extends Fragment {

		LinearLayout storeSelector;
		CheckBox storeSelection;
		EditText priceStart, priceEnd;
		Spinner sortSelector;
		Button selectionUse, selectionClear;
		/**
		 * Spinner labels: default order, price low to high, price high to low; useSelections maps
		 * positions 1 and 2 to pricePaixu "0" and "1".
		 */
		String[] priceSelections = { "默认排序", "价格由低到高", "价格由高到低" };

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
				final Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.selector_product_all, null);
			findViews(view);
			return view;
		}

		private void findViews(final View view) {
			storeSelector = (LinearLayout) view.findViewById(R.id.product_store_only);
			storeSelection = (CheckBox) view.findViewById(R.id.product_store_selection);
			priceStart = (EditText) view.findViewById(R.id.product_price_start);
			priceEnd = (EditText) view.findViewById(R.id.product_price_end);
			sortSelector = (Spinner) view.findViewById(R.id.product_sort);
			selectionUse = (Button) view.findViewById(R.id.product_use_selection);
			selectionClear = (Button) view.findViewById(R.id.product_clear_selection);
			initViews();
		}

		private void initViews() {
			selectionUse.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View arg0) {
					useSelections();

				}
			});
			selectionClear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View arg0) {
					clearSelections();
				}
			});
			sortSelector.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
					useSelections();
				}

				@Override
				public void onNothingSelected(final AdapterView<?> arg0) {

				}
			});
			// Setting the adapter gives the spinner its first selection at position 0, which fires
			// the listener above and so issues the first search for this brand.
			sortSelector.setAdapter(new SimpleSelectionAdapter());
		}

		/**
		 * Clears the checkbox and price fields and applies at once; the sort position and the
		 * brand stay.
		 */
		private void clearSelections() {
			storeSelection.setChecked(false);
			priceStart.setText("");
			priceEnd.setText("");
			useSelections();
		}

		/**
		 * Rebuilds the pairs from the widgets. Example: box unticked, both prices empty and sort
		 * position 2 give bdspState=0, brandId, pricePaixu=1. Price length is tested before
		 * trimming, so spaces alone still send an empty value.
		 */
		private void useSelections() {
			final ProductByBrand screen = (ProductByBrand) getActivity();
			final List<NameValuePair> selections = screen.selections;
			selections.clear();
			if (storeSelection.isChecked()) {
				screen.bdspState = "1";
			} else {
				screen.bdspState = "0";
			}
			selections.add(new BasicNameValuePair("bdspState", screen.bdspState));
			// Added again after clear() above, since this same list carries the brand to every
			// later page request.
			selections.add(new BasicNameValuePair("brandId", screen.brandId));
			if (priceStart.length() > 0) {
				selections.add(new BasicNameValuePair("startPrice", priceStart.getText().toString().trim()));
			}
			if (priceEnd.length() > 0) {
				selections.add(new BasicNameValuePair("closePrice", priceEnd.getText().toString().trim()));
			}
			switch (sortSelector.getSelectedItemPosition()) {
			case 0:
				break;
			case 1:
				selections.add(new BasicNameValuePair("pricePaixu", "0"));
				break;
			case 2:
				selections.add(new BasicNameValuePair("pricePaixu", "1"));
				break;
			default:
				break;
			}
			// From here on the activity's parameters refer to this very list until the next apply.
			screen.setSelection(selections);
			screen.menuLayout.closeDrawers();
		}

		class SimpleSelectionAdapter extends BaseAdapter {

			class ViewHolder {
				TextView text;
			}

			@Override
			public int getCount() {
				return priceSelections.length;
			}

			@Override
			public Object getItem(final int arg0) {
				return priceSelections[arg0];
			}

			@Override
			public long getItemId(final int arg0) {
				return arg0;
			}

			@Override
			public View getView(final int position, View view, final ViewGroup arg2) {
				ViewHolder holder;
				if (view == null) {
					holder = new ViewHolder();
					// Each row is the one text layout, inflated through the activity's inflater
					// and reused through its ViewHolder tag.
					view = ((ProductByBrand) getActivity()).inflater.inflate(R.layout.adapter_simple_text, null);
					holder.text = (TextView) view.findViewById(R.id.adapter_simple_text_text);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				holder.text.setText(priceSelections[position]);
				return view;
			}

		}
	}

	/** What the fragment manager adds: a public static class, which ProductAllSelector is not. */
	public static class Selector extends ProductAllSelector {
		/**
		 * The framework calls this no-argument constructor when it re-creates the fragment after
		 * the activity is restored.
		 */
		public Selector() {
		}

		public Selector(ProductByBrand screen) {
			super();
		}
	}

}
