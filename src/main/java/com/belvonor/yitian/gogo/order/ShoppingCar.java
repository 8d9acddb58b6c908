/*
 * Shows the products stored in the shopping cart as a list, and lets the user tick rows, change
 * counts, delete rows, tick or untick them all, and turn the ticked rows into an order. Every
 * change goes first into the in-memory rows, is saved through DataManager.updateCarTable by
 * updateProducts, and is then read back by LoadProducts. LoadProducts rebuilds the selected map
 * from each row's product_selected flag and recomputes the total. The selected map and
 * productDatas are matched by position. allText is made unclickable while a load or update runs,
 * and countPrice makes it clickable again when it finishes.
 */
package com.belvonor.yitian.gogo.order;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentFragment;
import com.belvonor.yitian.gogo.product.ProductDetail;
import com.belvonor.yitian.gogo.tools.DataManager;
import com.belvonor.yitian.gogo.user.Login;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShoppingCar extends ParentFragment {
	TextView allText, addOrder, totalPrice, delete, emptyText;
	ListView car;

	List<ContentValues> productDatas;

	LayoutInflater inflater;
	CarAdapter adapter;

	double total_price = 0;

	/**
	 * all is true when a tap on allText should tick every row. LoadProducts sets it when the cart
	 * is empty or any row is unticked, and clears it when every row is ticked.
	 */
	boolean hasSelected = false, all = false;

	SharedPreferences order, userInfo;
	/**
	 * Writes to the "order" preferences, which addOrder fills.
	 */
	SharedPreferences.Editor editor;

	/**
	 * selected maps each row position, as a string key such as "0" or "1", to whether that row is
	 * ticked; each load rebuilds it from productDatas.
	 */
	ContentValues values, selected;

	DataManager dataManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The adapter has to exist before findViews hands it to the list.
		adapter = new CarAdapter();
		View view = inflater.inflate(R.layout.fragment_shoppingcar, null);
		findViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from storage each time the fragment resumes, so the list matches the stored
		// cart.
		new LoadProducts().execute();
	}

	private void init() {
		productDatas = new ArrayList<ContentValues>();
		values = new ContentValues();
		selected = new ContentValues();
		dataManager = new DataManager(getActivity());
		for (int i = 0; i < productDatas.size(); i++) {
			selected.put(i + "", false);
		}
		order = getActivity().getSharedPreferences("order", Context.MODE_PRIVATE);
		userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		editor = order.edit();
	}

	private void findViews(View view) {
		allText = (TextView) view.findViewById(R.id.car_select_all);
		addOrder = (TextView) view.findViewById(R.id.car_pay);
		delete = (TextView) view.findViewById(R.id.car_delete);
		car = (ListView) view.findViewById(R.id.car_products);
		emptyText = (TextView) view.findViewById(R.id.car_empty);
		car.setAdapter(adapter);
		totalPrice = (TextView) view.findViewById(R.id.car_total);

		allText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing on an empty cart. Otherwise it ticks every row when all is true and
				// unticks every row when it is false, then flips the flag.
				if (productDatas.size() > 0) {
					selectAll(all);
					all = !all;
					if (all) {
						allText.setText("全选");
					} else {
						allText.setText("全不选");
					}
				}
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Indices in selected line up with productDatas, so the product_id of each ticked
				// row is deleted. The list is then reloaded rather than edited in place.
				for (int i = 0; i < selected.size(); i++) {
					if (selected.getAsBoolean(i + "")) {
						dataManager.deleteProduct(productDatas.get(i).getAsString(
								"product_id"));
					}
				}
				new LoadProducts().execute();
			}
		});
		addOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addOrder();
			}
		});
	}

	private void select(int position, boolean isChecked) {
		// Unticking a row means not every row is ticked, so the button goes back to offering
		// select all.
		if (!all && !isChecked) {
			all = true;
			allText.setText("全选");
		}
		selected.put(position + "", isChecked);
		// "0" marks a selected product, "1" an unselected one
		if (isChecked) {
			productDatas.get(position).put("product_selected", "0");
		} else {
			productDatas.get(position).put("product_selected", "1");
		}
		// The change is saved and then reloaded, which rebuilds selected and the total from
		// storage.
		new updateProducts().execute();

	}

	/**
	 * When b is true each row is marked "0" (ticked); when false each row is marked "1". selected
	 * is refreshed only by the reload that updateProducts starts.
	 */
	private void selectAll(boolean b) {
		for (int i = 0; i < productDatas.size(); i++) {
			if (b) {
				productDatas.get(i).put("product_selected", "0");
			} else {
				productDatas.get(i).put("product_selected", "1");
			}

		}
		new updateProducts().execute();
	}

	/**
	 * Refreshes the list and sums price times count over the ticked rows. For example, a row
	 * priced "12.5" with count "2" adds 25.0.
	 */
	private void countPrice() {
		adapter.notifyDataSetChanged();
		total_price = 0;
		for (int i = 0; i < productDatas.size(); i++) {
			if (selected.getAsBoolean(i + "")) {
				total_price += Double.parseDouble(productDatas.get(i)
						.getAsString("product_price"))
						* Integer.parseInt(productDatas.get(i).getAsString(
								"product_count"));
			}
		}
		totalPrice.setText("¥" + decimalFormat.format(total_price));
		// Re-enables select all, which LoadProducts and updateProducts disable in onPreExecute.
		allText.setClickable(true);
	}

	private void addOrder() {
		JSONArray jsonArray = new JSONArray();
		JSONArray detailArray = new JSONArray();
		for (int i = 0; i < selected.size(); i++) {
			if (selected.getAsBoolean(i + "")) {
				hasSelected = true;
				// Attribute ids stored comma-separated are joined again with dashes, so "3,7"
				// becomes "3-7".
				String[] values = productDatas.get(i).getAsString("product_attrid")
						.split(",");
				StringBuilder attr = new StringBuilder();
				for (int j = 0; j < values.length; j++) {
					if (j == values.length - 1) {
						attr.append(values[j]);
					} else {
						attr.append(values[j] + "-");
					}
				}
				JSONObject json = new JSONObject();
				JSONObject detail = new JSONObject();
				try {
					json.put("productIds", productDatas.get(i).getAsString(
							"product_id"));
					json.put("attributeValueIds", attr.toString());
					json.put("shopNum", productDatas.get(i).getAsString(
							"product_count"));
					json.put("price", productDatas.get(i).getAsString(
							"product_price"));

					detail = json;

					detail.put("attr", productDatas.get(i).getAsString(
							"product_attr"));
					detail.put("name", productDatas.get(i).getAsString(
							"product_name"));
					detail.put("img", productDatas.get(i).getAsString(
							"product_img"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(json);
				detailArray.put(detail);
			}
		}

		if (hasSelected) {
			// The order, detail and total are committed to the "order" preferences before
			// ConfirmOrder opens, and only when the user is logged in. Otherwise the user is sent
			// to Login and nothing is saved.
			if (userInfo.getBoolean("login", false)) {
				hasSelected = false;
				// total_price is the value from the last countPrice, stored as a string.
				editor.putString("total_price", total_price + "")
						.putString("order", jsonArray.toString())
						.putString("detail", detailArray.toString()).commit();
				jump(ConfirmOrder.class.getName(), "确认订单");
			} else {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				jump(Login.class.getName(), "登录");
			}
		} else {
			Toast.makeText(getActivity(), "您还未选择商品", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fades an image in over 1000 ms the first time its URI finishes loading. The static list
	 * records shown URIs for all instances, so later loads of the same URI appear without the
	 * fade.
	 */
	static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Reads productDatas through the field on every call, so replacing the list in LoadProducts
	 * and calling notifyDataSetChanged is enough to show the new rows.
	 */
	class CarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return productDatas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return productDatas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int item_num = position;
			Views views;
			// New rows inflate their child views and cache them in a Views holder; recycled rows
			// reuse the holder from the tag.
			if (convertView == null) {
				views = new Views();
				convertView = inflater.inflate(R.layout.list_car, null);
				views.select = (CheckBox) convertView
						.findViewById(R.id.list_car_select);
				views.selector = (LinearLayout) convertView
						.findViewById(R.id.list_car_select_selector);
				views.img = (ImageView) convertView.findViewById(R.id.list_car_img);
				views.name = (TextView) convertView.findViewById(R.id.list_car_name);
				views.price = (TextView) convertView.findViewById(R.id.list_car_price);
				views.count = (TextView) convertView.findViewById(R.id.list_car_count);
				views.attrs = (TextView) convertView.findViewById(R.id.list_car_attr);
				views.add = (RelativeLayout) convertView
						.findViewById(R.id.list_car_add);
				views.subtract = (RelativeLayout) convertView
						.findViewById(R.id.list_car_subtract);
				convertView.setTag(views);
			} else {
				views = (Views) convertView.getTag();
			}

			// Listeners are set again on every bind because a recycled row may now show a
			// different position.
			views.select.setChecked(selected.getAsBoolean(item_num + ""));
			views.selector.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles from the selected map rather than from the checkbox, which only
					// mirrors it.
					select(item_num, !selected.getAsBoolean(item_num + ""));
				}
			});
			// productCount is captured at bind time and the buttons below build on it. The reload
			// they trigger binds the row again with the stored count.
			final int productCount = Integer.parseInt(productDatas.get(position)
					.getAsString("product_count"));
			views.name.setText(productDatas.get(position).getAsString(
					"product_name"));
			views.price.setText("¥"
					+ decimalFormat.format(Double.parseDouble(productDatas
							.get(position).getAsString("product_price"))));
			views.count.setText(productCount + "");
			views.attrs.setText(productDatas.get(position).getAsString(
					"product_attr"));

			// load the "_350" sized variant of the product image
			String imgUrl = productDatas.get(position).getAsString("product_img");
			// Keeps the extension including the dot, e.g. "a/b.jpg" becomes "a/b_350.jpg"; a URL
			// without a dot is loaded as it is.
			if (imgUrl.lastIndexOf(".") >= 0) {
				String format = imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
				StringBuilder imgBuilder = new StringBuilder(imgUrl);
				imgUrl = imgBuilder.replace(imgUrl.lastIndexOf("."), imgUrl.length(),
						"_350" + format).toString();
			}
			imageLoader.displayImage(imgUrl, views.img, options,
					displayListener);
			views.add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int count = productCount + 1;
					productDatas.get(item_num).put("product_count", count);
					new updateProducts().execute();
				}
			});
			views.subtract.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The count never goes below 1 here; a row is removed through the delete
					// button instead.
					if (productCount > 1) {
						int count = productCount - 1;
						productDatas.get(item_num).put("product_count", count);
						new updateProducts().execute();
					}
				}
			});

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the product detail screen for this row's product_id.
					Intent intent = new Intent(getActivity(), ProductDetail.class);
					intent.putExtra("product_id", productDatas.get(item_num)
							.getAsString("product_id"));
					getActivity().startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holder for one row's child views, kept as the row's tag so recycled rows skip findViewById.
	 */
	class Views {
		CheckBox select;
		LinearLayout selector;
		ImageView img;
		TextView name, price, count, attrs;
		RelativeLayout add, subtract;
	}

	/**
	 * Reads the cart rows in the background. Then, on the UI thread, it replaces productDatas,
	 * sets the empty text and the all flag, rebuilds selected and calls countPrice.
	 */
	class LoadProducts extends AsyncTask<Void, Void, List<ContentValues>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			allText.setClickable(false);
		}

		@Override
		protected List<ContentValues> doInBackground(Void... arg0) {
			List<ContentValues> cars = dataManager.loadProductsInCar();
			return cars;
		}

		@Override
		protected void onPostExecute(List<ContentValues> result) {
			productDatas = result;

			if (productDatas.size() == 0) {
				emptyText.setVisibility(View.VISIBLE);
				all = true;
				allText.setText("全选");
			} else {
				emptyText.setVisibility(View.GONE);
				all = false;
				allText.setText("全不选");
			}

			// Each row whose product_selected equals "0", ignoring case, is ticked. Any other
			// value unticks the row and makes the button offer select all. For example, flags "0"
			// and "1" give selected {0: true, 1: false} and set all to true.
			selected.clear();
			for (int i = 0; i < productDatas.size(); i++) {
				if (productDatas.get(i).getAsString("product_selected")
						.equalsIgnoreCase("0")) {
					selected.put(i + "", true);
				} else {
					selected.put(i + "", false);
					all = true;
					allText.setText("全选");
				}
			}
			countPrice();
		}
	}

	/**
	 * Writes the whole productDatas list back through updateCarTable off the UI thread and returns
	 * nothing. onPostExecute then starts LoadProducts, so the screen is rebuilt from what was
	 * stored.
	 */
	class updateProducts extends AsyncTask<Void, Void, List<ContentValues>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			allText.setClickable(false);
		}

		@Override
		protected List<ContentValues> doInBackground(Void... arg0) {
			dataManager.updateCarTable(productDatas);
			return null;
		}

		@Override
		protected void onPostExecute(List<ContentValues> result) {
			new LoadProducts().execute();
		}
	}
}
