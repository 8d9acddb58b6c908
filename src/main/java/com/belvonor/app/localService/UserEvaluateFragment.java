/*
 * Shows the reviews of one service, with a summary header above a paged, pull-to-refresh review
 * list. The service id comes from the fragment arguments in onCreate. Each onResume and each
 * pull-to-refresh reloads from page 1, while load-more requests currentPage. Each successful reply
 * is cached and parsed with Gson into evaluateData and evaluateList. On the first page,
 * setupAdapter builds the review adapter and wraps it in a HeaderWrapper, whose header setupHeader
 * fills from evaluateData. Later pages only append to evaluateList and refresh that wrapper.
 */
package com.belvonor.app.localService;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belvonor.app.localService.model.UserEvaluateEntity;
import com.belvonor.app.localService.model.UserEvaluateEntity.DataMapBean;
import com.belvonor.app.localService.model.UserEvaluateEntity.DataMapBean.UserEvaluateBean.DataBean;
import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestCallback;
import com.belvonor.app.stack.RequestMessage;
import com.belvonor.app.stack.RequestParams;
import com.belvonor.library.ui.widget.OnLoadMoreListener;
import com.belvonor.library.ui.widget.RefreshableRecyclerView;
import com.belvonor.yitian.gogo.R;
import com.stx.xhb.mylibrary.adapter.recycler.RecyclerAdapter;
import com.stx.xhb.mylibrary.adapter.recycler.base.ItemViewHolder;
import com.stx.xhb.mylibrary.adapter.recycler.wrapper.HeaderWrapper;
import com.stx.xhb.mylibrary.widget.DividerItemDecoration;
import com.stx.xhb.mylibrary.widget.HorizontalProgressBar;
import com.stx.xhb.mylibrary.widget.ratingview.RatingView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import obvara.consumer.base.LoadingFragment;
import obvara.consumer.util.DateUtils;
import obvara.consumer.util.ImageLoader;
import obvara.consumer.util.ResponseCache;
import obvara.consumer.view.Notify;

public class UserEvaluateFragment extends LoadingFragment {
    /**
     * 使用者评价
     */
    private RefreshableRecyclerView recyclerView;
    /**
     * Wraps evaluateAdapter with the summary header; the wrapper is what gets attached to the
     * RecyclerView, so later pages notify it rather than evaluateAdapter.
     */
    private HeaderWrapper headerAdapter;
    private RecyclerAdapter<DataBean> evaluateAdapter;


    private String serviceId;   /* 服务id */
    private int currentPage = 1;     /* 第几页 */
    private int pageSize = 10;       /* 每一页的条目 */

    private List<DataBean> evaluateList;    /* 用户评价列表的集合 */
    /**
     * Summary part of the latest successful reply; setupHeader reads the average rate, review
     * total and star counts from it, so it must be set before setupAdapter runs.
     */
    private DataMapBean evaluateData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v30_fragment_list);
        // Read in onCreate so serviceId is ready before onResume sends the first request; if the
        // argument is absent it stays null.
        readServiceId();
    }

    /**
     * 读取服务id
     */
    private void readServiceId() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("serviceId")) {
            serviceId = bundle.getString("serviceId");
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means returning to this screen refetches page 1, and if
        // reviews come back the header is rebuilt with the latest totals.
        reload();
    }

    private void reload() {
        // A fresh list each reload; setupAdapter later builds a new adapter over it when page 1
        // arrives.
        evaluateList = new ArrayList<>();
        recyclerView.setCanLoadMore(true);
        requestPage(1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
    }

    private void requestPage(int pagesNum) {
        RequestParams params = new RequestParams();
        params.setUrl("http://api.service.example/hapi/localService/order/orderEvaluate/findServiceEvaluateInfo");
        // serviceId selects which service's reviews are listed, and pagenum with pagesize pages
        // through them.
        params.addParam("serviceId",serviceId);
        params.addParam("pagenum", String.valueOf(pagesNum));
        params.addParam("pagesize", String.valueOf(pageSize));
        HttpClient.send(getActivity(), params, new RequestCallback() {
            @Override
            protected void onStart() {
                showLoadingWithBackground();
            }

            @Override
            protected void onFail(MissionMessage response) {
                loadingEmpty();
            }

            @Override
            protected void onSuccess(RequestMessage response) {
                handleResult(response.getResult(), pagesNum);
            }

            @Override
            protected void onFinish() {
                hideLoading();
                recyclerView.complete();
            }
        });

    }

    private void handleResult(String result, int pageNum) {
        if (!TextUtils.isEmpty(result)) {
            // The raw reply is saved under a fixed key before parsing, so even a reply that fails
            // to parse is cached.
            ResponseCache.save("---UserEvaluate",result);
            try {
                UserEvaluateEntity entity = new Gson().fromJson(result, UserEvaluateEntity.class);
                // The state is compared ignoring case, so "success" and "SUCCESS" both count.
                if ("SUCCESS".equalsIgnoreCase(entity.getState())) {
                    if (1 == pageNum) {
                        evaluateList.clear();
                    }
                    // currentPage becomes the page after the one just loaded; e.g. after page 1
                    // the next load-more requests page 2.
                    currentPage = pageNum + 1;
                    // Kept for setupHeader; a later page overwrites it, but the header is only
                    // rebuilt on page 1 or when no header exists yet.
                    evaluateData = entity.getDataMap();
                    List<DataBean> dataList = evaluateData.getUserEvaluate().getData();
                    /* 本页条目不足一页时不再加载更多 */
                    if (dataList == null || dataList.size() < pageSize) {
                        // With pageSize 10, a page of 4 reviews or a missing data list stops
                        // load-more, while a full page of 10 keeps it on.
                        recyclerView.setCanLoadMore(false);
                    }
                    if (dataList!=null&&dataList.size()!=0) {
                        evaluateList.addAll(dataList);
                        // Builds the item adapter and the header wrapper for the first page, and
                        // only refreshes the attached adapter for later pages.
                        if (1 == pageNum || headerAdapter == null) {
                            setupAdapter();
                        } else {
                            headerAdapter.notifyDataSetChanged();
                        }
                    } else if (evaluateList.isEmpty()) {
                        // An empty later page keeps the reviews already shown; the no-reviews
                        // message appears only when nothing has been loaded.
                        loadingEmpty("暂无评价");
                    }
                } else {
                    // A non-success state shows the server's message and the empty view.
                    Notify.show(entity.getMessage());
                    loadingEmpty();
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON is only printed; the list keeps whatever it already showed.
                e.printStackTrace();
            }

        }
    }

    /**
     * Creates a new review adapter over evaluateList, then setupHeader wraps it, so
     * evaluateAdapter must be assigned first; the wrapper, not the inner adapter, is attached to
     * the list.
     */
    private void setupAdapter() {
        evaluateAdapter = new RecyclerAdapter<DataBean>(getActivity(), R.layout.list_item_use_evalute, evaluateList) {
            @Override
            protected void bindItem(ItemViewHolder holder, DataBean item, int position) {
                RatingView ratbar_user_evalute_rating = (RatingView) holder.getView(R.id.ratbar_user_evalute_rating);
                RecyclerView rlv_use_evalute_image = (RecyclerView) holder.getView(R.id.rlv_use_evalute_image);
                CircleImageView iv_user_evalute_evator= (CircleImageView) holder.getView(R.id.iv_user_evalute_evator);

                // Glide shows the default avatar while loading and when loading fails, and
                // dontAnimate skips the transition.
                Glide.with(getActivity()).load(item.getUseAvatar()).dontAnimate().placeholder(R.drawable.img_default_con).error(R.drawable.img_default_con).into(iv_user_evalute_evator);
                ratbar_user_evalute_rating.setRating(item.getUserScore());
                holder.setText(R.id.tv_user_evalute_rating,item.getUserScore()+"分");
                holder.setText(R.id.tv_user_evalute_time, DateUtils.formatTimestamp(item.getScoreTime(), "yyyy-MM-dd HH:mm"));  /* 绑定评论时间 */
                String comment=item.getScoreContent(); /* 评价的内容 */
                // A missing comment may come as an empty string or as the literal text "null";
                // both are replaced with a fixed placeholder sentence.
                if("null".equalsIgnoreCase(comment)||TextUtils.isEmpty(comment)){
                    comment="该用户没有填写评价内容";
                }
                holder.setText(R.id.tv_user_evalute_describe, comment);   /* 评论的内容 */
                holder.setText(R.id.tv_user_evalute_usename, item.getUserAccount());  /* 评论人 */

            /* 处理评价过程中的图片 */
                String imageList = item.getImageList();
                List<String> dataList = new ArrayList<>();
                // A comma-separated image list becomes one entry per URL in a nested horizontal
                // list, e.g. "a.jpg,b.jpg" gives two images; with no images the nested list is
                // hidden.
                if (!TextUtils.isEmpty(imageList)) {
                    rlv_use_evalute_image.setVisibility(View.VISIBLE);
                    String[] split = imageList.split(",");
                    for (int i = 0; i < split.length; i++) {
                        dataList.add(split[i]);
                    }
                } else {
                    rlv_use_evalute_image.setVisibility(View.GONE);
                }
                // A new horizontal layout manager and image adapter are set on every bind, so a
                // reused row shows this review's images and not those of the row it last held.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rlv_use_evalute_image.setLayoutManager(linearLayoutManager);
                final Context context = holder.getContext();
                rlv_use_evalute_image.setAdapter(new RecyclerAdapter<String>(context, R.layout.item_use_evalute_image, dataList) {
                    @Override
                    protected void bindItem(ItemViewHolder holder, String item, int position) {
                        ImageView iv_user_evalute_image = (ImageView) holder.getView(R.id.iv_user_evalute_image);

                        ImageLoader.loadImage(context, item, iv_user_evalute_image);
                    }
                });

            }
        };
        // The header is built only after evaluateAdapter exists, and from the evaluateData of the
        // reply being handled.
        setupHeader();
        recyclerView.getRecyclerView().setAdapter(headerAdapter);
    }

    @Override
    protected void findViews() {
        // Called from onViewCreated; recyclerView stays null until this runs, and reload in
        // onResume depends on it.
        recyclerView = (RefreshableRecyclerView) findViewById(R.id.refreshable_recyclerview);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        recyclerView.setTopPadding(4);
        recyclerView.setCanLoadMore(true);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getContext(), 1));

        recyclerView.getRecyclerView().setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void registerViews() {
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            protected void onLoadMore() {
                // Load-more asks for currentPage, the page after the last one loaded.
                requestPage(currentPage);
            }
        });
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh starts over from page 1 and turns load-more back on.
                reload();
            }
        });
    }

    /**
     * Builds the summary header: the average rate as a number and as stars, the total review
     * count, and for each star level its count plus a progress bar showing that level's share of
     * all reviews.
     */
    private void setupHeader() {
        headerAdapter = new HeaderWrapper<>(evaluateAdapter);
        View view = View.inflate(getActivity(), R.layout.layout_user_evalute_details, null);
        TextView tv_user_evalute_rate = (TextView) view.findViewById(R.id.tv_user_evalute_rate);   /* 评分 */
        TextView tv_user_evalute_count = (TextView) view.findViewById(R.id.tv_user_evalute_count);   /* 评价次数 */

        RatingView ratbar_service_details_rating = (RatingView) view.findViewById(R.id.ratbar_service_details_rating);
        HorizontalProgressBar hp_five = (HorizontalProgressBar) view.findViewById(R.id.hp_five);
        HorizontalProgressBar hp_four = (HorizontalProgressBar) view.findViewById(R.id.hp_four);
        HorizontalProgressBar hp_three = (HorizontalProgressBar) view.findViewById(R.id.hp_three);
        HorizontalProgressBar hp_two = (HorizontalProgressBar) view.findViewById(R.id.hp_two);
        HorizontalProgressBar hp_one = (HorizontalProgressBar) view.findViewById(R.id.hp_one);

        TextView tv_five_start_num = (TextView) view.findViewById(R.id.tv_five_start_num);
        TextView tv_four_start_num = (TextView) view.findViewById(R.id.tv_four_start_num);
        TextView tv_three_start_num = (TextView) view.findViewById(R.id.tv_three_start_num);
        TextView tv_two_start_num = (TextView) view.findViewById(R.id.tv_two_start_num);
        TextView tv_one_start_num = (TextView) view.findViewById(R.id.tv_one_start_num);

        /* 总分 */
        double rate = evaluateData.getRate();
        tv_user_evalute_rate.setText(String.valueOf(rate));
        ratbar_service_details_rating.setRating((float)rate);
        /* 总共的评估次数 */
        int evaluateNum = evaluateData.getEvaluateNum();
        tv_user_evalute_count.setText(String.valueOf(evaluateNum)+"人评价");

        /* 1分的个数 */
        int oneStart = evaluateData.getOneStart();
        // Each bar gets a whole-number percentage of the total, e.g. 5 one-star reviews out of 20
        // sets the bar to 25.
        hp_one.setCurProgress(percentOf(oneStart, evaluateNum));
        tv_one_start_num.setText(String.valueOf(oneStart));

        /* 2分的个数 */
        int twoStart = evaluateData.getTwoStart();
        hp_two.setCurProgress(percentOf(twoStart, evaluateNum));
        tv_two_start_num.setText(String.valueOf(twoStart));

        /* 3分的个数 */
        int threeStarNum = evaluateData.getThreeStarNum();
        hp_three.setCurProgress(percentOf(threeStarNum, evaluateNum));
        tv_three_start_num.setText(String.valueOf(threeStarNum));

        /* 4分的个数 */
        int fourStarNum= evaluateData.getFourStarNum();
        hp_four.setCurProgress(percentOf(fourStarNum, evaluateNum));
        tv_four_start_num.setText(String.valueOf(fourStarNum));

        /* 5分的个数 */
        int fiveStarNum= evaluateData.getFiveStarNum();
        hp_five.setCurProgress(percentOf(fiveStarNum, evaluateNum));
        tv_five_start_num.setText(String.valueOf(fiveStarNum));

        // The header is added to the newly created wrapper, which setupAdapter then attaches to
        // the list.
        headerAdapter.addHeaderView(view);
    }

    /* 获取总数中的百分比 */
    private int percentOf(int everyNum, int total) {
        // The ratio is rounded to two decimals as text and parsed back; Locale.US keeps the
        // decimal point that Float.valueOf expects. Example: 3 of 7 is 0.4286, formatted as
        // "0.43", and returned as 43, so the rounding happens before the int cast truncates.
        float percent = Float.valueOf(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format((float) everyNum / total));
        return (int) (percent * 100);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels pending requests tied to the host activity when the fragment stops.
        HttpClient.cancel(getActivity());
    }
}
