/*
 * Shows a paged history of one coin account's changes, with an optional type filter, a start date,
 * an end date and a total for the current filter. Every reload goes through loadData, which sends
 * two requests with the same coin id, type and dates: one for a page of logs, keyed by the id of
 * the last row shown, and one for the summed amount. The type, the dates and the cursor live in
 * fields shared by the picker callbacks, the refresh listener and the result handlers. A change of
 * type or date, compared with the values of the last successful page, drops the cursor so the list
 * starts over. Loading begins with the automatic refresh started at the end of the list setup.
 */
package com.evdarex.sliao.ui.mine;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.interfaces.IPickerViewData;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CoinLogsSum;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.LogsBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.TimeUtils;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.model.bean.DiamondRecordType;
import app.navigation.AppNavigator;
import app.user2.SelfRepository;
import app.util.DensityUtils;
import text.StringFormatter;
import app.util.ThrottleClickListener;

import com.blankj.utilcode.util.SpanUtils;


import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class CoinDetailActivity extends BaseActivity {
    /**
     * Keys used both in the launch Bundle from createArguments and in saved state; the class-name
     * prefix keeps them apart from other extras.
     */
    public static final String EXTRA_COIN_ID = CoinDetailActivity.class.getName() + ".coin_id";
    public static final String EXTRA_TITLE = CoinDetailActivity.class.getName() + ".title";

    /**
     * Account id sent with every request; the value 2 also turns on the filter row and the sum
     * row.
     */
    private int coinId;
    private String title;
    /**
     * Type id of the last page that loaded, with null meaning all types; loadData compares against
     * it to decide whether to restart from the first page.
     */
    private String filterType;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView sumView;
    private LinearLayout sumLayout, filterLayout, priceLayout, timeLayout, endTimeLayout;
    private BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder> adapter;
    /**
     * Rows requested per page; a reply shorter than this marks the end of the list.
     */
    private final int pageSize = 15;
    /**
     * Stays true until a non-empty page replaces the list; while it is set, the next page replaces
     * the rows instead of being appended.
     */
    private boolean firstLoad = true;
    /**
     * Id of the last row shown, sent as the paging cursor; null asks for the first page.
     */
    private Long lastId = null;
    private OptionsPickerView<FilterItem> filterPicker;
    /**
     * Picker rows in display order, so a picker index is also an index into this list.
     */
    private final List<FilterItem> filterItems = new ArrayList<>();

    /**
     * Builds the extras that initBeforeView reads when there is no saved state.
     */
    public static Bundle createArguments(int coinId, String title) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_COIN_ID, coinId);
        args.putString(EXTRA_TITLE, title);
        return args;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_coin_detail;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state takes precedence over the launch extras, so the values written in
        // onSaveInstanceState come back after recreation.
        Bundle b = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        coinId = b.getInt(EXTRA_COIN_ID);
        title = b.getString(EXTRA_TITLE);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);

        CustomActionBar actionBar = findViewById(R.id.actionbar);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_detail);

        // Only record types whose code is in this list get a filter row. Rows are added in enum
        // order, not list order, and a code with no matching enum value adds nothing.
        List<Integer> codes = Arrays.asList(2, 3, 4, 5, 21, 22, 25, 26, 32, 33, 35, 36, 37, 41, 42, 44, 49, 50, 51, 52, 53, 54, 55, 61, 62, 63, 64, 65, 66, 69, 70, 71, 72, 73, 74, 888);
        // Index 0 is the all-types row, which setSelectOptions(0) below preselects; loadData turns
        // its id "-1" into a null type.
        filterItems.add(new FilterItem("-1", "全部"));
        for (DiamondRecordType instance : DiamondRecordType.values()) {
            if (codes.contains(instance.getCode())) {
                filterItems.add(new FilterItem(String.valueOf(instance.getCode()), instance.getLabel()));
            }
        }

        TextView tv_letter_price = findViewById(R.id.tv_letter_price);
        // The picker returns indexes only; onFilterSelected maps options1 back to filterItems and
        // updates the label.
        filterPicker = new OptionsPickerBuilder(this, (options1, options2, options3, v) ->
                onFilterSelected(tv_letter_price, options1, options2, options3, v)).setItemVisibleCount(10).setSelectOptions(0).build();
        filterPicker.setPicker(filterItems);
        filterLayout = findViewById(R.id.ll_sx);

        priceLayout = findViewById(R.id.ll_letter_price);
        timeLayout = findViewById(R.id.ll_letter_time);
        endTimeLayout = findViewById(R.id.ll_letter_end);
        sumView = findViewById(R.id.tv_letter_sum);
        sumLayout = findViewById(R.id.ll_letter_sum);
        // The filter and sum rows appear only for coin id 2; other ids still load logs and sums,
        // but these rows stay hidden.
        if (coinId == 2) {
            filterLayout.setVisibility(View.VISIBLE);
            sumLayout.setVisibility(View.VISIBLE);
        } else {
            filterLayout.setVisibility(View.GONE);
            sumLayout.setVisibility(View.GONE);
        }


        actionBar.setStyle(title);
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        // Tapping priceLayout opens the type picker built above.
        priceLayout.setOnClickListener(new ThrottleClickListener() {
            public void onThrottleClick(View v) {
                filterPicker.show();
            }
        });
        TextView tv_letter_time = findViewById(R.id.tv_letter_time);

        TextView tv_letter_end = findViewById(R.id.tv_letter_end);
        // Set to one month before now. Both date pickers use it as the earliest selectable day and
        // the current time as the latest. It is fixed once here, so the range does not move while
        // the activity stays open.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, -1);
        // DateFilterListener handles start-date picking and writes back through updateStartDate.
        timeLayout.setOnClickListener(new DateFilterListener(this, calendar, tv_letter_time));


        endTimeLayout.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Shows year, month and day columns only. Confirm sets the end date and cancel
                // clears it; both trigger a reload.
                TimePickerView pvTime = new TimePickerBuilder(CoinDetailActivity.this, (date, view) -> {
                    updateEndDate(date);
                }).setType(new boolean[]{true, true, true, false, false, false}).addOnCancelClickListener(
                        new ThrottleClickListener() {
                            @Override
                            public void onThrottleClick(View v) {
                                updateEndDate(null);
                            }
                        }
                ).setRangDate(calendar, Calendar.getInstance()).build();
                // Preselects the end date already shown, or today when none is set; the label text
                // is always in the yyyy-MM-dd form that updateEndDate writes.
                pvTime.setDate(TimeUtils.parseDateToCalendar(TextUtils.isEmpty(tv_letter_end.getText().toString()) ? com.blankj.utilcode.util.TimeUtils.date2String(new Date(), "yyyy-MM-dd") : tv_letter_end.getText().toString()));//设置默认选中
                pvTime.show();
            }


        });


        // This must run after the views above are found, because it ends by starting the automatic
        // refresh that triggers the first load.
        setupRefreshAndList();
    }

    /**
     * 首次加载
     */
    public final void loadFirstPage() {
        // Null is the all-types value. The cursor is dropped only if the last page used another
        // type or other dates.
        loadData(null);
    }


    /**
     * Chosen dates as yyyy-MM-dd strings, or null when unset; they are sent unchanged with both
     * requests.
     */
    private String endDate, startDate;

    /**
     * 加载
     *
     * @param type 筛选类型,“-1”：全部
     */
    public final void loadData(String type) {
        // Example: after a page of type "5", choosing "全部" passes "-1", which both differs and
        // always resets, so the list restarts. A later load-more passes the stored null, which
        // matches, so the cursor is kept.
        if (!Objects.equals(type, filterType) || "-1".equals(type)) {//如果互动类型不一致或者是“全部”
            lastId = null;
            firstLoad = true;
        }
        // Dates are compared with those of the last successful page, so picking a new date drops
        // the cursor even when the type is unchanged.
        if (!Objects.equals(startDate, lastStartDate)) {
            lastId = null;
            firstLoad = true;
        }
        if (!Objects.equals(endDate, lastEndDate)) {
            lastId = null;
            firstLoad = true;
        }
        // The picker's "-1" is sent as a null type, and onLogsLoaded stores that null as
        // filterType.
        String exchangeType = "-1".equals(type) ? null : type;
        // Results are delivered on the main thread, and AutoDispose ties the subscription to this
        // activity's lifecycle, so the view-touching callbacks stop with it.
        SelfRepository.getInstance().fetchExchangeLogsPage(coinId, exchangeType, startDate, endDate, lastId, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CoinDetailActivity.this)))
                .subscribe(
                        logs -> {
                            onLogsLoaded(exchangeType, logs);
                        },
                        throwable -> {
                            onLogsError(throwable);
                        });

        // The sum is fetched on every call, load-more included, with the same type and dates. No
        // cursor is sent, so the result does not depend on which page is loading.
        SelfRepository.getInstance().fetchCoinLogsSum(coinId, exchangeType, startDate, endDate)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(CoinDetailActivity.this)))
                .subscribe(
                        sum -> {
                            onSumLoaded(sum);
                        },
                        throwable -> {
                            onSumError(throwable);
                        });
    }

    /**
     * 绑定刷新数据监听器
     */
    public final void setupRefreshAndList() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // a continues from lastId with the current filter. b drops the cursor and reloads from the
        // first page with the current filter, keeping the chosen dates.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData(filterType);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting here is needed because loadData by itself keeps the cursor when the
                // type and dates are unchanged.
                firstLoad = true;
                lastId = null;
                loadData(filterType);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        adapter =
                new BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder>(R.layout.app_item_coin_detail) {
                    @Override
                    public void convert(
                            BaseViewHolder helper,
                            LogsBean.LogBean item) {
                        // Without a desc, the transaction name is shown as plain text; with one,
                        // setClickableDesc may turn a bracketed id inside it into a link.
                        if (TextUtils.isEmpty(item.getDesc())) {
                            helper.setText(R.id.tv_desc, item.getTransactionName());
                        } else {
                            setClickableDesc(helper.getView(R.id.tv_desc), item.getDesc());
                        }
                        helper.setText(
                                R.id.tv_time, com.blankj.utilcode.util.TimeUtils.millis2String(item.getTime(), getString(R.string.app_coin_detail_item_time)));

                        // Positive amounts get a plus sign and the blue color, while zero and
                        // negatives print as they are in the pink color. For example, 5 shows
                        // "+5", -3 shows "-3" and 0 shows "0".
                        if (item.getNum() > 0) {
                            helper.setText(R.id.tv_num, "+" + item.getNum());
                            helper.setTextColor(R.id.tv_num, Color.parseColor("#3E9CFF"));
                        } else {
                            helper.setTextColor(R.id.tv_num, Color.parseColor("#FF8696"));
                            helper.setText(R.id.tv_num, String.valueOf(item.getNum()));
                        }
                        helper.setText(
                                R.id.tv_remain,
                                StringFormatter.format(getString(R.string.app_coin_detail_item_remain), item.getAfterNum()));
                    }
                };
        recyclerView.setAdapter(adapter);
        // Shows the refresh header and fires onRefresh, which performs the first load.
        refreshLayout.autoRefresh();
    }

    /**
     * Runs only after a successful page. The type and dates stored here are what loadData compares
     * against next time; the parameter shadows the field it assigns.
     */
    private void onLogsLoaded(String filterType, LogsBean body) throws Exception {
        this.filterType = filterType;
        this.lastStartDate = startDate;
        this.lastEndDate = endDate;
        // Both finish calls are made because the page may have come from either a refresh or a
        // load-more.
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);

        // A null list is treated as empty.
        List<LogsBean.LogBean> logs = body.getLogs() != null ? body.getLogs() : new ArrayList<>();
        if (logs.isEmpty()) {
            // An empty first page clears the old rows, for example after a filter change. An empty
            // later page leaves the shown rows and the cursor alone.
            if (firstLoad) {
                adapter.setList(logs);
            }
            // Adds the empty placeholder only when no empty-view content exists yet, so repeated
            // empty pages don't stack it.
            if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
                adapter.setEmptyView(R.layout.app_recyclerview_empty);
            }
        } else {
            if (firstLoad) {
                firstLoad = false;
                adapter.setList(logs);
            } else {
                adapter.addData(logs);
            }
            // The last row's id becomes the cursor for the next load-more.
            LogsBean.LogBean lastLog = logs.get(logs.size() - 1);
            lastId = lastLog.getId();
        }
        // A full page of 15 leaves load-more on, while 14 or fewer ends it. When the last page is
        // exactly full, one more empty request is needed before the footer shows the end.
        refreshLayout.setNoMoreData(logs.size() >= pageSize ? false : true);
    }

    /**
     * Stops both indicators as failed. The cursor, type and dates stay as they were, so a retry
     * repeats the same request.
     */
    private void onLogsError(Throwable e) throws Exception {
        ServiceLocator.get(Logger.class).error(e);
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
    }

    /**
     * A null result shows 0.
     */
    private void onSumLoaded(CoinLogsSum coinLogsSum) throws Exception {
        if (coinLogsSum != null) {
            sumView.setText(coinLogsSum.getSum() + "");
        } else {
            sumView.setText("0");
        }
    }

    /**
     * A failed sum also shows 0 instead of keeping the previous filter's total.
     */
    private void onSumError(Throwable e) throws Exception {
        ServiceLocator.get(Logger.class).error(e);
        sumView.setText("0");
    }

    /**
     * 筛选类型选中事件
     */
    private void onFilterSelected(TextView tv_letter_price, int options1, int options2, int options3, View v) {
        // 这里使用索引直接定位
        FilterItem filterItem = filterItems.get(options1);
        // Reloads with the chosen id; loadData decides from it whether to restart the list.
        loadByFilter(filterItem.getId());
        if (tv_letter_price != null)
            tv_letter_price.setText(filterItem.getName());
    }

    /**
     * One picker row: id is the record type code as text, or "-1" for all types, and name is the
     * text the picker shows.
     */
    public static class FilterItem implements IPickerViewData {
        private String id, name;

        public FilterItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * The picker library reads this for the row text.
         */
        @Override
        public String getPickerViewText() {
            return name;
        }


        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }


    /**
     * 标记有效弹窗筛选类型选中
     */
    public final void loadByFilter(String filterType) {
        loadData(filterType);
    }

    /**
     * Dates used by the last successful page, set in onLogsLoaded.
     */
    private String lastStartDate, lastEndDate;

    /**
     * Stores the date as yyyy-MM-dd text, mirrors it in the label and reloads; null clears both.
     * If the label view is not found, the stored date is left unchanged but the reload still
     * happens.
     */
    public final void updateStartDate(Date date) {
        TextView tv_letter_time = findViewById(R.id.tv_letter_time);
        if (tv_letter_time != null) {
            if (date == null) {
                tv_letter_time.setText("");
                startDate = null;
            } else {
                startDate = com.blankj.utilcode.util.TimeUtils.date2String(date, "yyyy-MM-dd");
                tv_letter_time.setText(com.blankj.utilcode.util.TimeUtils.date2String(date, "yyyy-MM-dd"));
            }
        }
        loadData(filterType);
    }

    public final void updateEndDate(Date date) {
        // Same flow as updateStartDate, for the end date; the end picker's cancel button passes
        // null.
        TextView tv_letter_end_time = findViewById(R.id.tv_letter_end);
        if (tv_letter_end_time != null) {
            if (date == null) {
                tv_letter_end_time.setText("");
                endDate = null;
            } else {
                endDate = com.blankj.utilcode.util.TimeUtils.date2String(date, "yyyy-MM-dd");
                tv_letter_end_time.setText(com.blankj.utilcode.util.TimeUtils.date2String(date, "yyyy-MM-dd"));
            }
        }
        loadData(filterType);
    }

    public final void setClickableDesc(TextView textView, String desc) {
        try {

            // Expects text of the form prefix[id]suffix. For example, "abc[123]def" splits into
            // "abc" and "123]def", then into "123" and "def", giving id 123.
            String[] bracketParts = desc.split("\\[");
            String[] idStr = {"", ""};
            // With no "[" there is no second part. The caught error leaves the fallback pieces,
            // which hold no digits, so the parse below throws and the outer catch shows plain
            // text.
            try {
                idStr = bracketParts[1].split("]");
            } catch (Exception e) {
                Log.d("TAG", "resolveDesc:数组越界 " + Arrays.toString(bracketParts));
            }
            // A non-numeric id also ends in the outer catch. Text that stops right after the id,
            // as in "abc[123]", yields no suffix piece, so reading idStr[1] fails the same way.
            long id = Long.parseLong(idStr[0]);
            // Builds the prefix, the space-padded id in blue and the suffix, all at 14dp; only the
            // id span is clickable.
            SpanUtils.with(textView)
                    .append(bracketParts[0])
                    .setForegroundColor(0xFF242A38)
                    .setFontSize(DensityUtils.dpToPxWithContext(this, 14.0F), false)
                    .append(" " + idStr[0] + " ")
                    .setForegroundColor(0xFF429AFD)
                    .setFontSize(DensityUtils.dpToPxWithContext(this, 14.0F), false)
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Opens the profile of the user whose id was parsed from the text.
                            AppNavigator.getInstance().openUserHome(CoinDetailActivity.this,id);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // The base call applies the default link style first, so the underline
                            // has to be turned off after it.
                            super.updateDrawState(ds);
                            // 去掉下划线
                            ds.setUnderlineText(false);
                        }
                    })
                    .append(idStr[1])
                    .setForegroundColor(0xFF242A38)
                    .setFontSize(DensityUtils.dpToPxWithContext(this, 14.0F), false)
                    .create();
        } catch (Exception e) {
            // Any parsing or span failure falls back to the raw text, so a malformed desc is still
            // shown.
            e.printStackTrace();
            textView.setText(desc);
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys that initBeforeView reads, so recreation restores the
        // account and the title.
        outState.putInt(EXTRA_COIN_ID, coinId);
        outState.putString(EXTRA_TITLE, title);
    }
}
