/*
 * City picker started for a result through newIntent. It loads the city list from the server,
 * gives each city a sort letter from its pinyin, sorts the list and shows it with hovering section
 * headers and a side letter index. A search box filters the list by substring. The list sits in
 * two shared lists: cityList holds every city, and showList holds the shown subset that the
 * adapter, header decoration and index lookup all read. A Baidu location listener writes the
 * current city into tv_city. Tapping either a list item or that city returns its name under
 * "city_name" with RESULT_OK and closes the screen.
 */
package com.dranonix.capucino.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CityBean;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.utils.LocationService;
import com.dranonix.capucino.utils.OtherUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.views.HoverItemView.CharacterParser;
import org.ql.bundle.views.HoverItemView.HoverItemDecoration;
import org.ql.bundle.views.HoverItemView.IndexView;
import org.ql.bundle.views.HoverItemView.PinyinComparator;

public class CitySelectActivity extends BaseActivity {
    /**
     * 拖动的悬浮索引展示View
     */
    private TextView mShowTextDialog;
    /**
     * 定位到对应的索引位置
     */
    private IndexView mIndexView;
    private EditText et_search;
    private TextView tv_city;
    private ImageView iv_back;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private HoverItemDecoration hoverItemDecoration;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * 根据拼音来排列RecyclerView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private BaseViewAdapter<CityBean> mAdapter;
    /*
    定位
     */
    private LocationService locationService;
    /**
     * Created in onCreate before initLocation, so it exists when startListenerBaiDuMap registers
     * it.
     */
    private CitySelectActivity.MyLocationListener myListener;
    /**
     * Full list in sorted order; search always filters from here, so clearing a query can bring
     * back every city.
     */
    private List<CityBean> cityList = new ArrayList<>();
    /**
     * Cleared and refilled in place, never replaced, so the instance handed to setNewData stays
     * the adapter's data after searches.
     */
    private List<CityBean> showList = new ArrayList<>();
    /**
     * Request code passed by newIntent; the calling activity matches it in onActivityResult.
     */
    public static final int CODE_CITY = 0x1001;

    /**
     * Callers must handle the result themselves; the chosen name arrives under the "city_name"
     * extra.
     */
    public static void newIntent(Activity activity) {
        Intent intent = new Intent(activity, CitySelectActivity.class);
        activity.startActivityForResult(intent, CODE_CITY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        mShowTextDialog = findViewById(R.id.show_text_dialog);
        tv_city = findViewById(R.id.tv_city);
        iv_back = findViewById(R.id.iv_back);
        et_search = findViewById(R.id.et_search);
        mIndexView = (IndexView) findViewById(R.id.index_view);
        recyclerView = findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        hoverItemDecoration = new HoverItemDecoration(mContext, new HoverItemDecoration.BindItemTextCallback() {
            @Override
            public String getItemText(int position) {
                // Positions index into showList, so it must match the adapter's data or headers
                // will show the wrong letters.
                return showList.get(position).getSortLetters();
            }
        });
        recyclerView.addItemDecoration(hoverItemDecoration);
        //定位监听
        myListener = new CitySelectActivity.MyLocationListener();
        // Location may never start, because initLocation depends on a GPS check and permissions;
        // tv_city then stays empty.
        initLocation();
        initIndexView();
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // initAdapter also starts the city request, whose response runs filledData with
        // characterParser and pinyinComparator, so both are set just before it.
        initAdapter();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean r = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    r = true;
                    hiddenKeyboard();
                    showList.clear();
                    // The match is a plain contains on the name. For example, typing one character
                    // keeps every city whose name includes it. An empty query matches all cities
                    // and so restores the full list.
                    String trim = StringUtils.null2Length0(et_search.getText());
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).getName().contains(trim)) {
                            showList.add(cityList.get(i));
                        }
                    }
                    // showList was changed in place, so a full refresh is needed rather than new
                    // data.
                    mAdapter.notifyDataSetChanged();

                }
                return r;
            }
        });
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String city = tv_city.getText().toString();
                // tv_city is empty until a location arrives, so a tap before then returns nothing.
                if (!TextUtils.isEmpty(city)){
                    cancal(city);
                }
            }
        });
        iv_back.setOnClickListener(new OnBackClickListener());
    }

    private void initIndexView() {
        mIndexView.setShowTextDialog(mShowTextDialog);
        mIndexView.setOnTouchingLetterChangedListener(new IndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Returns -1 when no shown city has that letter, for example after a search
                // removed them; the list then does not move.
                int position = getPositionForSection(s);
                //滑动到指定位置
                if (position != -1) {
                    // Offset 0 puts the first city of the section at the very top of the list.
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                    linearLayoutManager.setStackFromEnd(false);
                }
            }
        });
    }

    public int getPositionForSection(String section) {
        for (int i = 0; i < showList.size(); i++) {
            String sortStr = showList.get(i).getSortLetters();
            // showList is sorted by letter, also after filtering, because it is built from the
            // sorted cityList. The first match is therefore the start of the section.
            if (sortStr.equals(section)) {
                return i;
            }
        }
        return -1;
    }

    private void initAdapter() {
        mAdapter = new BaseViewAdapter<CityBean>(R.layout.item_case_city) {
            @Override
            protected void convert(BaseViewHolder helper, CityBean item) {
                TextView tv = helper.getView(R.id.tv_name);
                tv.setText(item.getName());
                if (item.isClick()) {
                    tv.setTextColor(mContext.getResources().getColor(R.color.color_CF000F));
                } else {
                    tv.setTextColor(mContext.getResources().getColor(R.color.color_313131));
                }

            }

        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        recyclerView.setAdapter(mAdapter);
        // Tapping a row returns that city's name at once through cancal.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CityBean item = (CityBean) adapter.getItem(position);
                cancal(item.getName());

            }
        });
        // The request is sent only after the adapter is attached, so setNewData in its callback
        // always has a bound adapter.
        getCityCode();
    }

    private void getCityCode() {
        UserManager.getInstance().getCityCode(new DialogCallback<BaseRespone<ListBean<CityBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CityBean>>> response) {
                ListBean data = response.body().data;
                List<CityBean> list = data.getList();
                // A null or empty list leaves the screen empty, and cityList and showList keep
                // their previous contents.
                if (null != list && !list.isEmpty()) {
                    filledData(list);

                    // Binds the same showList instance that filledData just filled, which later
                    // searches mutate.
                    mAdapter.setNewData(showList);
                }
            }
        });
    }

    /**
     * 为RecyclerView填充数据
     *
     * @param date
     */
    private void filledData(List<CityBean> date) {
        cityList.clear();
        showList.clear();
        for (int i = 0; i < date.size(); i++) {
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i).getName());
            // Only the first pinyin character is used, upper-cased; for example, a name whose
            // pinyin starts with "b" gets "B".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                // Anything outside A–Z, such as a digit or symbol, goes into the "#" group
                // instead.
                date.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                date.get(i).setSortLetters("#");
            }
            cityList.add(date.get(i));
        }
        // 根据a-z进行排序
        Collections.sort(cityList, pinyinComparator);
        // The shown list starts as the whole sorted list, before any search.
        showList.addAll(cityList);
    }

    /**
     * Returns the chosen name as a RESULT_OK result and closes the picker; both list taps and the
     * located-city tap end here.
     */
    private void cancal(String city) {
        Intent data = new Intent();
        data.putExtra("city_name", city);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Location is stopped before the activity is torn down, so no more fixes arrive to write
        // into tv_city.
        stopListenerBaiDuMap();
        super.onDestroy();
    }

    /**
     * 初始化定位
     */
    protected void initLocation() {
        if (OtherUtils.initGPS(this)) {
            RxPermissions permissions = new RxPermissions(this);
            // RxPermissions emits true only when both location permissions are granted; otherwise
            // a toast asks the user to grant them.
            permissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                startListenerBaiDuMap();
                            } else {
                                Toast.makeText(mContext, "请先去设置权限！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    private void startListenerBaiDuMap() {
        // -----------location config ------------
        locationService = new LocationService(AppApplication.getInstance());
        //注册监听
        locationService.registerListener(myListener);
        // Location starts only after the listener is registered, so no fix can arrive with nobody
        // to receive it.
        locationService.start();
    }

    private void stopListenerBaiDuMap() {
        // null when location never started, for example with permission denied, so there is
        // nothing to unregister.
        if (locationService != null) {
            //注销掉监听
            locationService.unregisterListener(myListener);
            //停止定位服务
            locationService.stop();
            myListener = null;
        }
    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix overwrites tv_city, so the last city received is the one a tap returns.
            String city = location.getCity();
            // An empty city shows a failure toast and leaves tv_city empty, so tapping it returns
            // nothing.
            if (TextUtils.isEmpty(city)){
                showToast("定位失败");
            }
            tv_city.setText(city);
        }
    }
}
