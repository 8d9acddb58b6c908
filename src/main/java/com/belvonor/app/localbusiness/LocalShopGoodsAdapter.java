/*
 * ListView adapter that shows a caller-supplied list of ShopGoodsEntity as rows of image, name and
 * price. getView reuses rows through convertView and a tagged holder, so view lookups happen only
 * when a row is first inflated. The adapter keeps the caller's list reference, so changes to that
 * list appear after the caller notifies the adapter.
 */
package com.belvonor.app.localbusiness;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvonor.app.shop.ShopGoodsEntity;
import com.belvonor.yitian.gogo.R;

import java.text.DecimalFormat;
import java.util.List;

public class LocalShopGoodsAdapter extends BaseAdapter {
	private List<ShopGoodsEntity> listShopBoomEntity;
	private Context context;
	/**
	 * Always two decimal places, for example 12.5 becomes "12.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	public LocalShopGoodsAdapter(Context context, List<ShopGoodsEntity> listShopBoomEntity) {
		this.context = context;
		this.listShopBoomEntity = listShopBoomEntity;
	}

	@Override
	public int getCount() {
		return listShopBoomEntity.size();
	}

	@Override
	public Object getItem(int position) {
		return listShopBoomEntity.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, not an id from the entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A fresh row is inflated only when none is passed in for reuse. Its holder is stored as
		// the tag, so reused rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.v30_item_love_product, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_product_image);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.item_product_name);
			viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.item_product_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(listShopBoomEntity.get(position).getImages(), viewHolder.imageView);
		viewHolder.nameTextView.setText(listShopBoomEntity.get(position).getName());
		// The price goes through Double.valueOf before formatting, so 8 displays as ￥8.00.
		viewHolder.priceTextView.setText("￥" + decimalFormat.format(Double.valueOf(listShopBoomEntity.get(position).getPrice())));
		return convertView;
	}

	class ViewHolder {
		private ImageView imageView;
		private TextView nameTextView;
		private TextView priceTextView;
	}
}
