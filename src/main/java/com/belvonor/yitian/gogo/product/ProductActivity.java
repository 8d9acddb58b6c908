/*
 * Shows a paged product list for the store whose jmdId is saved in storeInfo, one page per
 * GetProduct task, appending each page to productDatas, which ProductListAdapter renders. New
 * searches come through setSelection, which subclasses call with filter pairs from their drawer
 * fragment; it cancels the last task, resets pagenum to 0 and empties the list before fetching
 * again. Pulling up at the end of the list starts another GetProduct for the next page with the
 * same pairs. pagenum is advanced before each request and stepped back when a page fails, so a
 * retry asks for the same page. Subclasses use initSelector to put their filter fragment in the
 * drawer and setMineTitle for the toolbar title.
 */
package com.belvonor.yitian.gogo.product;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.Toolbar.OnMenuItemClickListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.base.ParentActivity;
import com.belvonor.yitian.gogo.order.ShoppingCar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends ParentActivity {

	/**
	 * Drawer that slides in the filter panel; the subclasses' selector fragments close it after
	 * applying a filter.
	 */
	protected DrawerLayout menuLayout;
	/**
	 * Drawer child that hosts the selector fragment; the toolbar's selector item opens the drawer
	 * on it.
	 */
	FrameLayout selectorLayout;
	PullToRefreshListView productList;
	Toolbar toolbar;

	ProductListAdapter adapter;
	/**
	 * All products loaded so far across pages, in arrival order; the adapter reads it directly, so
	 * each change here is followed by notifyDataSetChanged.
	 */
	List<ContentValues> productDatas;
	/**
	 * Extra filter pairs added to every page request after pagenum, jmdId and pagesize;
	 * setSelection replaces the whole list.
	 */
	List<NameValuePair> parameters;
	/**
	 * Latest task to reach onPreExecute, kept so setSelection can cancel it.
	 */
	GetProduct productTask;

	/**
	 * Store id read once in init from storeInfo, empty if none is saved, and sent with every
	 * request.
	 */
	String jmdId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_plus);
		// init must run before findViews, because initViews hands adapter to the list and it has
		// to exist by then.
		init();
		findViews();
	}

	private void init() {
		parameters = new ArrayList<>();
		productDatas = new ArrayList<>();
		adapter = new ProductListAdapter();
		jmdId = storeInfo.getString("jmdId", "");
	}

	private void findViews() {
		toolbar = (Toolbar) findViewById(R.id.product_title);
		productList = (PullToRefreshListView) findViewById(R.id.product_list);
		menuLayout = (DrawerLayout) findViewById(R.id.product_selection_layout);
		selectorLayout = (FrameLayout) findViewById(R.id.product_selection_container);
		initViews();
	}

	private void initViews() {
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		toolbar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				switch (item.getItemId()) {
				case R.id.product_car:
					jump(ShoppingCar.class.getName(), "购物车");
					break;
				case R.id.product_selector:
					menuLayout.openDrawer(selectorLayout);
					break;
				}
				return true;
			}
		});
		// Only pulling up past the last row triggers onRefresh, so each pull loads the next page
		// instead of reloading the first.
		productList.setMode(Mode.PULL_FROM_END);
		productList.getLoadingLayoutProxy().setPullLabel("上拉获取更多内容");
		productList.getLoadingLayoutProxy().setRefreshingLabel("正在加载更多内容...");
		productList.setAdapter(adapter);
		productList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("onRefresh");
				// A fresh task each time, since an AsyncTask instance runs only once; the page it
				// asks for comes from the shared pagenum.
				new GetProduct().execute();
			}
		});
	}

	/**
	 * Puts the subclass's filter fragment into the drawer container, replacing any fragment
	 * already there.
	 */
	protected void initSelector(final Fragment selector) {
		getSupportFragmentManager().beginTransaction().replace(R.id.product_selection_container, selector).commit();
	}

	protected void setMineTitle(final String title) {
		toolbar.setTitle(title);
	}

	class ProductListAdapter extends BaseAdapter {

		private class ViewHolder {
			ImageView img;
			TextView title;
			TextView price;
		}

		@Override
		public int getCount() {
			return productDatas.size();
		}

		@Override
		public Object getItem(final int position) {
			return productDatas.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Rows are recycled: a new row inflates the layout and caches its three views in a
		 * ViewHolder tag, a reused row reads them back. The price string must parse as a double,
		 * for example "12.5", before decimalFormat formats it after the currency sign.
		 */
		@Override
		public View getView(final int position, View view, final ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.list_product, viewGroup, false);
				viewHolder = new ViewHolder();
				viewHolder.img = (ImageView) view.findViewById(R.id.list_product_img);
				viewHolder.title = (TextView) view.findViewById(R.id.list_product_name);
				viewHolder.price = (TextView) view.findViewById(R.id.list_product_price);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.title.setText(productDatas.get(position).getAsString("productName"));
			viewHolder.price.setText(getString(R.string.RMB)
					+ decimalFormat.format(Double.parseDouble(productDatas.get(position).getAsString("price"))));
			imageLoader.displayImage(productDatas.get(position).getAsString("img"), viewHolder.img, options,
					displayListener);
			// Set again on every bind because a recycled row may now show another position; the
			// click opens ProductDetail with that row's product id.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View arg0) {
					final Intent intent = new Intent(ProductActivity.this, ProductDetail.class);
					intent.putExtra("product_id", productDatas.get(position).getAsString("id"));
					startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * Loads one page: onPreExecute advances pagenum on the main thread, doInBackground posts the
	 * request, and onPostExecute appends the rows or rolls pagenum back.
	 */
	class GetProduct extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			productTask = this;
			// Example: after setSelection sets pagenum to 0, the first task asks for page 1 and
			// the next pull for page 2.
			pagenum++;
			// The loading fragment is shown only for the first page; later pages rely on the
			// list's own refreshing label.
			if (pagenum == 1 && !loading.isAdded()) {
				loading.show(getSupportFragmentManager(), null);
			}
		}

		@Override
		protected String doInBackground(final Void... arg0) {
			final List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("pagenum", pagenum + ""));
			params.add(new BasicNameValuePair("jmdId", jmdId));
			params.add(new BasicNameValuePair("pagesize", pagesize + ""));
			// Filter pairs go after the fixed paging pairs; a new list is built on each call, so
			// parameters itself is not changed here.
			params.addAll(parameters);
			return netUtil.post("https://api.shop.example/api/phoneAppStoreApi/productApi/findByProductItem", params);
		}

		@Override
		protected void onPostExecute(final String result) {
			// An empty response counts as failure: pagenum is stepped back so the next pull asks
			// for the same page again.
			if (result.equalsIgnoreCase("")) {
				pagenum--;
				Toast.makeText(getApplicationContext(), "数据获取失败", Toast.LENGTH_SHORT).show();
			} else {
				try {
					final JSONObject info = new JSONObject(result);
					if (info.getString("state").equalsIgnoreCase("SUCCESS")) {
						final JSONArray datas = info.getJSONArray("dataList");
						// An empty page means the end was reached; paging stays off until
						// setSelection turns PULL_FROM_END back on.
						if (datas.length() == 0) {
							Toast.makeText(getApplicationContext(), "没有了", Toast.LENGTH_SHORT).show();
							productList.onRefreshComplete();
							productList.setMode(Mode.DISABLED);
						} else {
							// Each element needs every listed key; a missing one makes getString
							// throw JSONException, which ends the loop while rows added before it
							// stay in the list.
							for (int i = 0; i < datas.length(); i++) {
								final ContentValues product = new ContentValues();
								product.put("id", datas.getJSONObject(i).getString("id"));
								product.put("number", datas.getJSONObject(i).getString("number"));
								product.put("productName", datas.getJSONObject(i).getString("productName"));
								product.put("price", datas.getJSONObject(i).getString("price"));
								product.put("productNum", datas.getJSONObject(i).getString("productNum"));
								// use the "_350" sized variant of the image, keeping its extension
								String imgUrl = datas.getJSONObject(i).getString("img");
								// Example: ".../a.jpg" becomes ".../a_350.jpg". A URL with no "."
								// is kept as it is.
								if (imgUrl.lastIndexOf(".") >= 0) {
									final String format = imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
									final StringBuilder imgBuilder = new StringBuilder(imgUrl);
									imgUrl = imgBuilder
											.replace(imgUrl.lastIndexOf("."), imgUrl.length(), "_350" + format).toString();
								}
								product.put("img", imgUrl);
								product.put("state", datas.getJSONObject(i).getString("state"));
								product.put("beizhuName", datas.getJSONObject(i).getString("beizhuName"));
								productDatas.add(product);
							}
						}
					} else {
						// A state other than SUCCESS also rolls pagenum back and shows the
						// server's message.
						pagenum--;
						Toast.makeText(getApplicationContext(), info.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs after every outcome so neither the loading fragment nor the pull footer stays
			// on screen.
			if (loading.isAdded()) {
				loading.dismiss();
			}
			adapter.notifyDataSetChanged();
			productList.onRefreshComplete();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.product, menu);
		return true;
	}

	/**
	 * Starts a new search with the given pairs. cancel(false) lets the old task finish its
	 * request, but AsyncTask then calls onCancelled instead of onPostExecute, so its rows are not
	 * appended to the cleared list. Resetting pagenum to 0 makes the new task fetch page 1 and
	 * show the loading fragment; the list is stored by reference, not copied.
	 */
	protected void setSelection(final List<NameValuePair> parameters) {
		System.out.println("setSelection");
		if (productTask != null) {
			productTask.cancel(false);
		}
		pagenum = 0;
		productDatas.clear();
		adapter.notifyDataSetChanged();
		productList.setMode(Mode.PULL_FROM_END);
		this.parameters = parameters;
		new GetProduct().execute();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// the hardware menu key is swallowed
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
