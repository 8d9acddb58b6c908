/*
 * Two-column product grid adapter whose items come from a DataSource set by the caller. Every row
 * inflates the same item layout: even positions get an EvenHolder and odd ones an OddHolder, which
 * differ only in side margins so the two columns share the middle gap. Binding reads the image,
 * title and prices through the data source, and a click hands the row's position back to the data
 * source's onItemClick.
 */
package com.belvonor.app.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvonor.app.tool.AppUtils;
import com.belvonor.library.ui.widget.LineTextView;
import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

public class GoodsAdapter<Data> extends RecyclerView.Adapter implements View.OnClickListener {

	private Context context;

	private GoodsAdapter.DataSource<Data> dataSource;

	/**
	 * Supplies the count, the items and their fields. Data is whatever item type the caller
	 * stores; the adapter only passes it back to these methods.
	 */
	public interface DataSource<Data> {

		public int getCount();

		public Data getItem(int position);

		public String getImageUrl(Data data);

		public String getTitle(Data data);

		public void onItemClick(int position);

		public double getOriginalPrice(Data data);

		public double getPrice(Data data);
	}

	/**
	 * Must be set before the adapter is attached, since getItemCount and binding call it with no
	 * null check.
	 */
	public void setDataSource(GoodsAdapter.DataSource<Data> dataSource) {
		this.dataSource = dataSource;
	}

	public GoodsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ProductHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public ProductHolder createHolder(ViewGroup parent, int viewType) {
		// viewType comes from getItemViewType, so 0 means an even position. Inflating with a null
		// parent leaves layout params to the holder constructors.
		return viewType == 0 ? new EvenHolder(LayoutInflater.from(context).inflate(R.layout.v227_item_sale_tejia, null)) : new OddHolder(LayoutInflater.from(context).inflate(R.layout.v227_item_sale_tejia, null));
	}

	public void bindHolder(ProductHolder holder, int position) {
		Data data = dataSource.getItem(position);
		ImageLoader.loadImage(context, dataSource.getImageUrl(data), holder.image);
		holder.name.setText(dataSource.getTitle(data));
		double originalPrice = dataSource.getOriginalPrice(data);
		double price = dataSource.getPrice(data);
		// A price of zero or less shows "---" instead of a formatted amount; the original price
		// below follows the same rule.
		if (price > 0) {
			holder.price.setText(AppUtils.formatPrice(price));
		} else {
			holder.price.setText("---");
		}
		if (originalPrice > 0) {
			holder.originalPrice.setText(AppUtils.formatPrice(originalPrice));
		} else {
			holder.originalPrice.setText("---");
		}
		// The position is kept as the view's tag so that the one shared click listener knows which
		// row was tapped.
		holder.itemView.setTag(position);
		holder.itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dataSource.onItemClick((int) v.getTag());
	}

	@Override
	public int getItemViewType(int position) {
		return position % 2;
	}

	@Override
	public int getItemCount() {
		return dataSource.getCount();
	}

	public static class ProductHolder extends RecyclerView.ViewHolder {

		public ImageView image;
		public TextView name, price;
		public LineTextView originalPrice;

		public ProductHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.item_home_product_image);
			name = (TextView) itemView.findViewById(R.id.item_home_product_name);
			price = (TextView) itemView.findViewById(R.id.item_home_product_price);
			originalPrice = (LineTextView) itemView.findViewById(R.id.item_home_product_price_original);
			// Half the screen width after 24dp of margins, which is what the holder margins add up
			// to (8 + 4 + 4 + 8). For example, a 1080 px screen where 24dp converts to 72 px gives
			// an image 504 px tall.
			int size = (int) ((((float) DensityUtils.getScreenWidth()) - DensityUtils.dpToPx(24)) / 2f);
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
			image.setLayoutParams(imageLayoutParams);
		}

	}

	public static class EvenHolder extends ProductHolder {

		public EvenHolder(View itemView) {
			super(itemView);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Even rows sit in the left column, with 8dp on the outer left, 4dp toward the middle
			// and 8dp on top.
			layoutParams.setMargins(DensityUtils.dpToPx(8), DensityUtils.dpToPx(8), DensityUtils.dpToPx(4), 0);
			itemView.setLayoutParams(layoutParams);
		}

	}

	public static class OddHolder extends ProductHolder {

		public OddHolder(View itemView) {
			super(itemView);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Odd rows mirror the even ones, with 4dp toward the middle and 8dp on the outer
			// right.
			layoutParams.setMargins(DensityUtils.dpToPx(4), DensityUtils.dpToPx(8), DensityUtils.dpToPx(8), 0);
			itemView.setLayoutParams(layoutParams);
		}

	}

}
