/*
 * Shows a store's home screen as a two-column grid: one full-width header row holding three short
 * product sections, followed by a paged grid of product cards. The host supplies a HomeListener.
 * On first view creation and on pull-to-refresh, its refresh() is called. The public parseHomeData
 * is the only shown path that fills the three header lists; it then resets paging and fetches page
 * one through loadGoods. Later pages come from the load-more callback. All four item lists are
 * shared by the outer adapter, the nested header adapters and the parsing and paging code, so they
 * must only be replaced through those paths.
 */
package com.belvonor.app.shop.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvonor.app.shop.model2.CartItem;
import com.belvonor.app.shop.model2.SaleItem;
import com.belvonor.app.shop.model2.SeckillGoods;
import com.belvonor.app.shop.model2.SpuProduct;
import com.belvonor.app.shop.ShopRecommendFragment;
import com.belvonor.app.shop.ShopSalesFragment;
import com.belvonor.app.shop.StoreSeckillListFragment;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.app.tool.AppUtils;
import com.belvonor.app.tool.ResponseResult;
import com.belvonor.app.viewholder.SparseViewHolder;
import com.belvonor.library.ui.widget.FixedGridRecyclerView;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvara.consumer.base.BaseFragment;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.ImageLoader;

/**
 * setListener must be called before the view is created, because onViewCreated, onClick and
 * loadGoods all read listener without a null check.
 */
public class ShopHomeFragment2 extends BaseFragment implements View.OnClickListener {

    private RefreshableRecyclerView refreshView;

    private RecyclerView.Adapter adapter;

    /**
     * Pixel sizes computed once in onViewCreated from the screen width; every bind reads them, so
     * they hold 0 until that method has run.
     */
    private int imageSize;
    private int goodsImageSize;

    private int killItemHeight;
    private int saleItemHeight;

    /**
     * Backing data for the three header sections; a section is hidden while its list is empty and
     * shows at most three (seckill) or six (sale, recommend) entries even when more were parsed.
     */
    private List<SeckillGoods> seckillItems;
    private List<SaleItem> saleItems;
    private List<SpuProduct> recommendItems;
    /**
     * Paged grid products: parseHomeData clears it, and each successful loadGoods page appends to
     * it.
     */
    private List<CartItem> goodsItems;

    private HomeListener listener;

    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A fresh bundle per click carries the store tag under shop_store_tag, so the opened list
        // fragment queries the same store this screen shows.
        Bundle bundle = new Bundle();
        bundle.putString("shop_store_tag", listener.getStoreTag());
        // Each more-link opens its full list fragment with a fixed title; clicks on any other view
        // id build the bundle but open nothing.
        switch (id) {
            case R.id.shop_home_index_miaosha_more:
                jump(StoreSeckillListFragment.class.getName(), "秒杀商品", bundle);
                break;
            case R.id.shop_home_index_tejia_more:
                jump(ShopSalesFragment.class.getName(), "特价促销", bundle);
                break;
            case R.id.shop_home_index_tuijian_more:
                jump(ShopRecommendFragment.class.getName(), "推荐商品", bundle);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.v227_fragment_refresh_recycler_view, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initAdapter must run first so the adapter and all four lists exist before setAdapter
        // below and before listener.refresh() can lead to parseHomeData.
        initAdapter();

        // With an 8dp gap, two product columns share two images and three gaps, and three header
        // cells share six gaps; for a 1080px screen at density 3 (gap 24px), goodsImageSize is
        // (1080-72)/2 = 504 and imageSize is (1080-144)/3 = 312.
        int screenWidth = DensityUtils.getScreenWidth();
        int space = DensityUtils.dpToPx(8.0F);
        goodsImageSize = (screenWidth - space * 3) / 2;
        imageSize = (screenWidth - space * 6) / 3;

        // Cell heights add room below the square image for text: with the example above,
        // killItemHeight is 312+192 = 504 and saleItemHeight is 312+240 = 552.
        killItemHeight = imageSize + DensityUtils.dpToPx(64.0F);
        saleItemHeight = imageSize + DensityUtils.dpToPx(80.0F);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // the header row spans both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });

        refreshView = (RefreshableRecyclerView) view.findViewById(R.id.refreshable_recycler_view);
        refreshView.getRecyclerView().setAdapter(adapter);
        refreshView.getRecyclerView().setLayoutManager(layoutManager);
        // Scrolling to the end fetches the next page; setCanLoadMore in loadGoods and
        // parseHomeData decides whether this can fire again.
        refreshView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                loadGoods();
            }
        });
        // Pull-to-refresh goes back to the host rather than reloading here, so the host drives the
        // same path as the first load.
        refreshView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.refresh();
            }
        });
        // Initial load: the host's refresh() is the starting point for the first fill of this
        // screen.
        listener.refresh();
    }

    private void initAdapter() {
        seckillItems = new ArrayList<>();
        saleItems = new ArrayList<>();
        recommendItems = new ArrayList<>();
        goodsItems = new ArrayList<>();
        // getDataCount reports only goodsItems; the header row's layout and binding come from
        // getHeaderLayoutId and bindHeader, and product cards from bindItem.
        adapter = new GoodsGridAdapter() {

            @Override
            public Context getContext() {
                return getActivity();
            }

            @Override
            public int getDataCount() {
                return goodsItems.size();
            }

            @Override
            public int getHeaderLayoutId() {
                return R.layout.fragment_shop_home_index;
            }

            @Override
            public void bindHeader(SparseViewHolder holder) {
                // Every section follows the same pattern: hide its container while the list is
                // empty; otherwise wire its more-link to this fragment's onClick and attach a new
                // adapter. The new adapter is attached on each header bind and reads the live list
                // when its cells bind.
                if (seckillItems.isEmpty()) {
                    holder.findView(R.id.shop_home_index_miaosha).setVisibility(View.GONE);
                } else {
                    holder.findView(R.id.shop_home_index_miaosha).setVisibility(View.VISIBLE);
                    holder.findView(R.id.shop_home_index_miaosha_more).setOnClickListener(ShopHomeFragment2.this);
                    FixedGridRecyclerView gridRecyclerView = (FixedGridRecyclerView) holder.findView(R.id.shop_home_index_miaosha_list);
                    // Both the grid's item height and each cell's layout params use
                    // killItemHeight, so seckill rows match the height computed in onViewCreated.
                    gridRecyclerView.setItemHeight(killItemHeight);
                    gridRecyclerView.setAdapter(new RecyclerView.Adapter() {
                        @Override
                        public void onBindViewHolder(ViewHolder holder, int position) {
                            bindItem((SparseViewHolder) holder, position);
                        }

                        @Override
                        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            return createItemHolder(parent, viewType);
                        }

                        public SparseViewHolder createItemHolder(ViewGroup parent, int viewType) {
                            return new SparseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_kill, null));
                        }

                        public void bindItem(SparseViewHolder holder, int position) {
                            SeckillGoods item = seckillItems.get(position);
                            // Cell params are replaced with full-width, killItemHeight-tall
                            // LinearLayout params, and the image is forced to an imageSize square,
                            // independent of the item_kill layout's own sizes.
                            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, killItemHeight));
                            // The product id stored as the tag is what itemClickListener reads
                            // when the cell is tapped.
                            holder.itemView.setTag(item.getProductId());
                            holder.itemView.setOnClickListener(itemClickListener);

                            holder.findView(R.id.kill_image).setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                            ImageLoader.loadImage(getActivity(), AppUtils.getImageUrl(item.getCommodityImg()), holder.findImageView(R.id.kill_image));
                            holder.findTextView(R.id.kill_price).setText(AppUtils.formatPrice(item.getKillPrice()));
                            holder.findTextView(R.id.kill_price_original).setText(AppUtils.formatPrice(item.getPrice()));
                        }

                        @Override
                        public int getItemCount() {
                            int count = seckillItems.size();
                            // Caps the section at three cells: with 10 seckill items only
                            // positions 0 to 2 are bound.
                            return count <= 3 ? count : 3;
                        }

                    });
                }
                if (saleItems.isEmpty()) {
                    holder.findView(R.id.shop_home_index_tejia).setVisibility(View.GONE);
                } else {
                    holder.findView(R.id.shop_home_index_tejia).setVisibility(View.VISIBLE);
                    holder.findView(R.id.shop_home_index_tejia_more).setOnClickListener(ShopHomeFragment2.this);
                    FixedGridRecyclerView gridRecyclerView = (FixedGridRecyclerView) holder.findView(R.id.shop_home_index_tejia_list);
                    // Sale and recommend sections both use saleItemHeight, which allows 16dp more
                    // text space than seckill cells.
                    gridRecyclerView.setItemHeight(saleItemHeight);
                    gridRecyclerView.setAdapter(new RecyclerView.Adapter() {
                        @Override
                        public void onBindViewHolder(ViewHolder holder, int position) {
                            bindItem((SparseViewHolder) holder, position);
                        }

                        @Override
                        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            return createItemHolder(parent, viewType);
                        }

                        public SparseViewHolder createItemHolder(ViewGroup parent, int viewType) {
                            return new SparseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_sale, null));
                        }

                        public void bindItem(SparseViewHolder holder, int position) {
                            SaleItem item = saleItems.get(position);
                            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, saleItemHeight));
                            holder.itemView.setTag(item.getProductId());
                            holder.itemView.setOnClickListener(itemClickListener);

                            holder.findView(R.id.sale_image).setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                            ImageLoader.loadImage(getActivity(), AppUtils.getImageUrl(item.getImageUrl()), holder.findImageView(R.id.sale_image));
                            holder.findTextView(R.id.sale_name).setText(item.getProductName());
                            holder.findTextView(R.id.sale_price).setText(AppUtils.formatPrice(item.getSalePrice()));
                        }

                        @Override
                        public int getItemCount() {
                            int count = saleItems.size();
                            // Caps the sale section at six cells; a list of 4 shows 4, a list of 9
                            // shows 6.
                            return count <= 6 ? count : 6;
                        }

                    });
                }
                if (recommendItems.isEmpty()) {
                    holder.findView(R.id.shop_home_index_tuijian).setVisibility(View.GONE);
                } else {
                    holder.findView(R.id.shop_home_index_tuijian).setVisibility(View.VISIBLE);
                    holder.findView(R.id.shop_home_index_tuijian_more).setOnClickListener(ShopHomeFragment2.this);
                    FixedGridRecyclerView gridRecyclerView = (FixedGridRecyclerView) holder.findView(R.id.shop_home_index_tuijian_list);
                    gridRecyclerView.setItemHeight(saleItemHeight);
                    gridRecyclerView.setAdapter(new RecyclerView.Adapter() {
                        @Override
                        public void onBindViewHolder(ViewHolder holder, int position) {
                            bindItem((SparseViewHolder) holder, position);
                        }

                        @Override
                        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            return createItemHolder(parent, viewType);
                        }

                        public SparseViewHolder createItemHolder(ViewGroup parent, int viewType) {
                            // Recommended products reuse the item_sale layout and its view ids,
                            // filled from SpuProduct fields.
                            return new SparseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_sale, null));
                        }

                        public void bindItem(SparseViewHolder holder, int position) {
                            SpuProduct item = recommendItems.get(position);
                            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, saleItemHeight));
                            // Unlike the other sections, the tag here is the SPU id, and it goes
                            // to the same itemClickListener.
                            holder.itemView.setTag(item.getSpuId());
                            holder.itemView.setOnClickListener(itemClickListener);

                            holder.findView(R.id.sale_image).setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                            ImageLoader.loadImage(getActivity(), AppUtils.getImageUrl(item.getProductImg()), holder.findImageView(R.id.sale_image));
                            holder.findTextView(R.id.sale_name).setText(item.getProductName());
                            holder.findTextView(R.id.sale_price).setText(AppUtils.formatPrice(item.getPrice()));
                        }

                        @Override
                        public int getItemCount() {
                            int count = recommendItems.size();
                            // Same six-cell cap as the sale section.
                            return count <= 6 ? count : 6;
                        }

                    });
                }

            }

            @Override
            public void bindItem(SparseViewHolder holder, int position) {
                // position is used directly as an index into goodsItems.
                CartItem item = goodsItems.get(position);
                // The product image is a goodsImageSize square so two cards and three gaps fill
                // the screen width.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(goodsImageSize, goodsImageSize);
                holder.findView(R.id.goods_image).setLayoutParams(layoutParams);

                ImageLoader.loadImage(getActivity(), AppUtils.getImageUrl(item.getCommodityImg()), holder.findImageView(R.id.goods_image));
                holder.findTextView(R.id.goods_name).setText(item.getCommodityName());
                holder.findTextView(R.id.goods_price).setText(AppUtils.formatPrice(item.getPrice()));
                // Tagging with the item id lets the shared itemClickListener open this product.
                holder.itemView.setTag(item.getId());
                holder.itemView.setOnClickListener(itemClickListener);
            }
        };
    }

    /**
     * Shared by every cell in the header sections and the product grid; the cast requires each tag
     * to be a String id, which is passed to showProductDetail.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProductDetail((String) v.getTag());
        }
    };

    /**
     * Replaces the header data from a home response and restarts product paging. Its data object
     * must contain seckill, sale and recommend arrays. org.json's getJSONArray throws for a
     * missing key, and that exception leaves this method with only the earlier sections refilled.
     */
    public void parseHomeData(ResponseResult result) throws JSONException {
        seckillItems.clear();
        saleItems.clear();
        recommendItems.clear();
        goodsItems.clear();
        // Notifying after the clears empties the screen before parsing, so an exception below
        // cannot leave stale items on screen.
        adapter.notifyDataSetChanged();

        JSONArray seckillArray = result.getDataObject().getJSONArray("seckill");
        for (int i = 0, len = seckillArray.length(); i < len; i++) {
            seckillItems.add(new SeckillGoods(seckillArray.getJSONObject(i)));
        }

        JSONArray saleArray = result.getDataObject().getJSONArray("sale");
        for (int i = 0, len = saleArray.length(); i < len; i++) {
            saleItems.add(new SaleItem(saleArray.getJSONObject(i)));
        }

        JSONArray recommendArray = result.getDataObject().getJSONArray("recommend");
        for (int i = 0, len = recommendArray.length(); i < len; i++) {
            recommendItems.add(new SpuProduct(recommendArray.getJSONObject(i)));
        }

        // This rebinding of the header makes each section show or hide according to its newly
        // parsed list.
        adapter.notifyDataSetChanged();
        // Reset to 0 because loadGoods increments before requesting, so the call below fetches
        // page 1; load-more is re-enabled in case the previous store or refresh had reached its
        // last page.
        pagenum = 0;
        refreshView.setCanLoadMore(true);
        loadGoods();
    }

    /**
     * Fetches the next page of the store's products and appends it to goodsItems. It is called by
     * parseHomeData for page 1 and by the load-more listener for later pages.
     */
    private void loadGoods() {
        // Incrementing before the request means pagenum always names the page in flight, which
        // onFinish uses to detect the first page.
        pagenum++;
        RequestParams params = new RequestParams();
        params.setUrl("http://mall.example/hapi/product/productManage/product/searchAgencyCommodity");
        params.addParam("pagenum", pagenum + "");
        params.addParam("pagesize", pagesize + "");
        params.addParam("sort", "2");
        // spId is the host's store tag, the same value passed to the more-link fragments.
        params.addParam("spId", listener.getStoreTag());
        HttpClient.request(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {

            }

            @Override
            protected void onFail(MissionMessage missionMessage) {
                // A failed request stops further load-more attempts until the next parseHomeData
                // re-enables them.
                refreshView.setCanLoadMore(false);
            }

            @Override
            protected void onSuccess(RequestMessage message) {
                String requestResult = message.getResult();
                if (!TextUtils.isEmpty(requestResult)) {
                    try {
                        ResponseResult result = new ResponseResult(new JSONObject(requestResult));
                        if (result.isSuccess()) {
                            JSONArray jsonArray = result.getDataArray();
                            int length = jsonArray.length();
                            // An empty page adds nothing and skips the notify; only a non-empty
                            // page changes the grid.
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    goodsItems.add(new CartItem(jsonArray.getJSONObject(i)));
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // A short page marks the end: with pagesize 20, a page of 20 keeps
                            // load-more on, while 13 or 0 items turns it off.
                            if (length < pagesize) {
                                refreshView.setCanLoadMore(false);
                            }
                        } else {
                            // An unsuccessful result, unparsable JSON or an empty body all turn
                            // load-more off the same way as a network failure.
                            refreshView.setCanLoadMore(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshView.setCanLoadMore(false);
                    }
                } else {
                    refreshView.setCanLoadMore(false);
                }
            }

            @Override
            protected void onFinish() {
                // pagenum is 1 only for the first page after parseHomeData, so the host hears
                // onPageLoaded once per home load. complete() runs after success and failure
                // alike.
                if (pagenum == 1) {
                    listener.onPageLoaded();
                }
                refreshView.complete();
            }
        });
    }

    /**
     * Host callbacks: refresh starts a reload, onPageLoaded follows the first product page, and
     * getStoreTag is read on every more-link click and every page request.
     */
    public interface HomeListener {

        void refresh();

        void onPageLoaded();

        String getStoreTag();

    }
}
