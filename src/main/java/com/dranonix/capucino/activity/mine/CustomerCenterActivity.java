/*
 * Lists customers fetched through MineManager in a letter-indexed, swipeable list and lets the
 * user search, open, add and mark them. getCustomerList loads the full list into customerBeans.
 * filledData filters that list by keyword, tags each bean with a sort letter and sorts the result
 * into showBeans; the adapter, the hover header decoration and the side index all read showBeans
 * by position. Typing in the search box or submitting the toolbar search reruns filledData on the
 * full list. The detail and add screens are opened with CODE_CHANGE, and an OK result from them,
 * like a successful status change from the swipe menu, reloads the list from the server.
 */
package com.dranonix.capucino.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CustomerBean;
import com.dranonix.capucino.model.ListBean;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ql.bundle.utils.ConvertUtils;
import org.ql.bundle.views.HoverItemView.CharacterParser;
import org.ql.bundle.views.HoverItemView.HoverItemDecoration;
import org.ql.bundle.views.HoverItemView.IndexView;
import org.ql.bundle.views.HoverItemView.PinyinComparator;

/**
 * 客户中心
 */
public class CustomerCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the detail and add screens; onActivityResult reloads the list only when one
     * of them returns RESULT_OK with it.
     */
    public static final int CODE_CHANGE = 110;

    private TextView mTvAddCustomer;
    private BaseViewAdapter<CustomerBean> mAdapter;
    private SwipeRecyclerView swipeRecyclerView;
    /**
     * Full, unfiltered list from the last successful load; every search filters from here, so an
     * empty keyword brings all rows back.
     */
    private List<CustomerBean> customerBeans = new ArrayList<CustomerBean>();
    /**
     * Filtered, sorted rows. filledData clears and refills this one instance and returns it as the
     * adapter's data. The header decoration and getPositionForSection index into it by position,
     * so they rely on it matching the displayed rows.
     */
    private List<CustomerBean> showBeans = new ArrayList<CustomerBean>();

    private TextView mShowTextDialog;
    private IndexView mIndexView;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private LinearLayoutManager linearLayoutManager;

    private ImageView mIvBack;
    //搜索
    private TextView mTvCancle;
    private EditText mEdtSearch;
    private ImageView mIvClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_center);
        changeStatusBarTextColor(true);
        setTitle("客户中心");
        // initView must run first: initAdapter attaches the adapter to swipeRecyclerView and
        // starts the first load, and filledData needs the characterParser and pinyinComparator
        // that initView sets.
        initView();
        initAdapter();

        setSoftInputMode();
    }

    protected void setSoftInputMode() {
        // ADJUST_PAN pans the window when the keyboard opens instead of resizing it, so the list
        // layout is not squeezed.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  // 输入法显示，把activity的主窗口向上推，
    }
    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setSubmitButtonEnabled(true);//是否有提交按钮
        // search_go_btn and search_src_text are the support SearchView's own child ids; the submit
        // icon and the text field are restyled through them.
        ImageView go = (ImageView)searchView.findViewById(R.id.search_go_btn);
        go.setImageResource(R.mipmap.icon_check_white);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.color_999));
        searchAutoComplete.setTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setBackground(getResources().getDrawable(R.drawable.shape_search_bg));
        searchAutoComplete.setHint("搜索");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a submit filters here. The full list is passed, so each search starts from
                // all customers; e.g. query "138" keeps customers whose phone or name contains
                // "138".
                mAdapter.setNewData(filledData(customerBeans, query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing in this field is not acted on; returning true marks the change as
                // handled.
                return true;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id){
            case R.id.action_search:
                break;
        }
        // Returns true for every item, search included, so every selection is reported as
        // consumed.
        return true;
    }

    private void initAdapter(){
        mAdapter = new BaseViewAdapter<CustomerBean>(R.layout.item_customer_center) {
            @Override
            protected void convert(BaseViewHolder helper, CustomerBean item) {
                helper.setText(R.id.tv_name,item.getCustomer_name());
                helper.setText(R.id.tv_telephone,item.getCustomer_tel());
                helper.setText(R.id.tv_jobtitle,item.getJobtitle()+" "+item.getRealname());
                ImageView ivStatus = helper.getView(R.id.iv_status);
                // Maps status strings "1" to "5" onto 0 to 4, and then onto state_1 to state_5.
                // Any other value, such as "6" sent by the swipe action, leaves i at -1 and falls
                // to the default state_1 icon. Example: "3" gives i = 2 and the state_3 icon.
                int i = -1;
                String trade_status = item.getTrade_status();
                switch (trade_status){
                    case "1":
                        i = 0;
                        break;
                    case "2":
                        i = 1;
                        break;
                    case "3":
                        i = 2;
                        break;
                    case "4":
                        i = 3;
                        break;
                    case "5":
                        i = 4;
                        break;
                }
                switch (i){
                    case 0:
                        ivStatus.setImageResource(R.mipmap.state_1);
                        break;
                    case 1:
                        ivStatus.setImageResource(R.mipmap.state_2);
                        break;
                    case 2:
                        ivStatus.setImageResource(R.mipmap.state_3);
                        break;
                    case 3:
                        ivStatus.setImageResource(R.mipmap.state_4);
                        break;
                    case 4:
                        ivStatus.setImageResource(R.mipmap.state_5);
                        break;
                    default:
                        ivStatus.setImageResource(R.mipmap.state_1);
                }
            }
        };

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes a null customer_id when no bean exists at that position; CODE_CHANGE
                // makes an OK result from the detail screen reload the list.
                CustomerBean bean = mAdapter.getItem(position);
                startActivityForResult(new Intent(CustomerCenterActivity.this,CustomerDtlActivity.class).putExtra("customer_id",bean==null?null:bean.getId()),CODE_CHANGE);
            }
        });

        swipeRecyclerView.setAdapter(mAdapter);
        // First load; rows appear only once the response reaches initData.
        getCustomerList();
    }

    public void callPhone(String phoneNum){
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    private void getCustomerList(){
        MineManager.getInstance().getCustomerList(new DialogCallback<BaseRespone<ListBean<CustomerBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CustomerBean>>> response) {
                // Hands the response's data payload to initData, which replaces the full list and
                // shows it.
                ListBean<CustomerBean> data = response.body().data;
                initData(data);
            }
        });
    }

    private void initData(ListBean<CustomerBean> data) {
        // A null list leaves both customerBeans and the displayed rows as they were; an empty one
        // empties the list (e.g. after the last customer was deleted or handed over).
        if (data.getList() != null) {
            customerBeans = data.getList();
            // The empty keyword shows every customer, whatever text the search box still holds.
            mAdapter.setNewData(filledData(customerBeans,""));
        }
    }

    private void initView() {
        mTvAddCustomer = findViewById(R.id.tv_add_customer);
        swipeRecyclerView = findViewById(R.id.swipeRecyclerView);
        mShowTextDialog = findViewById(R.id.show_text_dialog);
        mIndexView = findViewById(R.id.index_view);

        linearLayoutManager = new LinearLayoutManager(this);
        swipeRecyclerView.setLayoutManager(linearLayoutManager);
        swipeRecyclerView.addItemDecoration(new HoverItemDecoration(CustomerCenterActivity.this, new HoverItemDecoration.BindItemTextCallback() {
            @Override
            public String getItemText(int position) {
                // Supplies the sort letter of the row at position so the decoration can draw
                // letter headers; it reads showBeans, the adapter's current rows.
                return showBeans.get(position).getSortLetters();
            }
        }));
        //注册右侧侧滑菜单
        swipeRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        //注册菜单条目的点击事件
        swipeRecyclerView.setOnItemMenuClickListener(mItemMenuClickListener);
        mTvAddCustomer.setOnClickListener(this);

        initIndexView();

        // Set here, before any load result arrives, because filledData uses both on every filter
        // pass.
        characterParser = CharacterParser.getInstance();
        // 根据a-z进行排序源数据
        pinyinComparator = new PinyinComparator();


        //搜索
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mTvCancle = findViewById(R.id.tv_cancle);
        mTvCancle.setOnClickListener(this);
        mEdtSearch = findViewById(R.id.edt_search);
        mIvClear = findViewById(R.id.iv_clear);

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters the full list on every edit; an empty box passes an empty keyword,
                // which brings all customers back.
                mAdapter.setNewData(filledData(customerBeans,s.toString()));
            }
        });
    }

    /**
     * 按关键字（电话或姓名）筛选数据，设置首字母并按a-z排序
     */
    private List<CustomerBean> filledData(List<CustomerBean> customerBeans,String keyword) {
        // Empties the shared list in place; the same instance is refilled and returned below.
        if (showBeans != null && showBeans.size() > 0){
            showBeans.clear();
        }
        // Uses the parameter, which shadows the field of the same name. A row passes when the
        // keyword is empty, or when it is a case-sensitive substring of the phone or the name. An
        // empty phone or name never matches a non-empty keyword.
        for (int i = 0; i < customerBeans.size(); i++) {
            if (TextUtils.isEmpty(keyword) || !TextUtils.isEmpty(customerBeans.get(i).getCustomer_tel()) && customerBeans.get(i).getCustomer_tel().contains(keyword) ||
                    !TextUtils.isEmpty(customerBeans.get(i).getCustomer_name()) && customerBeans.get(i).getCustomer_name().contains(keyword)) {
                // An empty name goes under "#" and skips pinyin conversion. Sort letters are
                // written onto the bean itself, so the same object in customerBeans carries the
                // letter too.
                if ("".equals(customerBeans.get(i).getCustomer_name())) {
                    customerBeans.get(i).setSortLetters("#");
                } else {
                    // 汉字转换成拼音
                    String pinyin = characterParser.getSelling(customerBeans.get(i).getCustomer_name());
                    // Takes the first character of the pinyin, upper-cased; e.g. pinyin starting
                    // with "zhang" gives "Z". Anything outside A–Z, such as a digit, is grouped
                    // under "#".
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        customerBeans.get(i).setSortLetters(sortString.toUpperCase());
                    } else {
                        customerBeans.get(i).setSortLetters("#");
                    }
                }
                showBeans.add(customerBeans.get(i));
            }
        }
        // 根据a-z进行排序
        Collections.sort(showBeans, pinyinComparator);
        // Returns showBeans itself, so each call replaces the rows that the previous call
        // returned.
        return showBeans;

    }

    private void initIndexView() {
        mIndexView.setShowTextDialog(mShowTextDialog);
        mIndexView.setOnTouchingLetterChangedListener(new IndexView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 改变右部侧边栏时，会在中间位置显示对应字母，这里更改右部listView的位置
                int position = getPositionForSection(s);
                // -1 means no shown row has that letter, so the list stays where it is. Otherwise
                // the first row with that letter is scrolled to the top with zero offset.
                if (position != -1) {
                    linearLayoutManager.scrollToPositionWithOffset(position,0);
                    linearLayoutManager.setStackFromEnd(false);
                }
            }
        });
    }

    /**
     * A linear scan that returns the index of the first row in showBeans whose sort letter equals
     * letter. E.g. with letters A, A, C, Z, "C" gives 2 and "B" gives -1.
     */
    public int getPositionForSection(String letter) {
        for (int i = 0; i < showBeans.size(); i++) {
            String sortStr = showBeans.get(i).getSortLetters();
            if (sortStr.equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_customer:
                // The add screen is opened with CODE_CHANGE, so saving a customer there and
                // returning RESULT_OK reloads the list.
                startActivityForResult(new Intent(CustomerCenterActivity.this, CustomerAddActivity.class), CODE_CHANGE);
                break;
            case R.id.tv_cancle:
                // tv_cancle opens the add screen too, with the same request code.
                startActivityForResult(new Intent(CustomerCenterActivity.this, CustomerAddActivity.class), CODE_CHANGE);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear:
                // Setting empty text fires the TextWatcher, which restores the full list.
                mEdtSearch.setText("");
                break;
        }
    }



    /**
     * 创建菜单
     */
    SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Rows with status "2" or "3" get no menu item and so show no swipe action. Every
            // other row gets one red "已跟进" button on the right.
            String trade_status = mAdapter.getItem(position).getTrade_status();
            if ("2".equals(trade_status) || "3".equals(trade_status)){
                return;
            }
            // 80 dp converted to pixels for the button width.
            int itemWidth = ConvertUtils.convertDIP2PX(mContext,80);
            // 各种参数设置
            SwipeMenuItem positiveItem = new SwipeMenuItem(mContext);
            positiveItem.setBackgroundColor(Color.RED);
            positiveItem.setText("已跟进");
            positiveItem.setTextColor(Color.WHITE);
            positiveItem.setWidth(itemWidth);
            positiveItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(positiveItem);
        }
    };

    /**
     * 菜单的点击回调
     */
    OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // 关闭右边的菜单
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。

            // Looks up the swiped row's customer and passes its id to editCustomerTradeStatus,
            // which requests status "6" for it.
            CustomerBean bean = mAdapter.getItem(position);
            String id = bean.getId();

            editCustomerTradeStatus(id);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for CODE_CHANGE with RESULT_OK; cancelled or other results keep the current
        // list.
        if (requestCode == CODE_CHANGE && resultCode == RESULT_OK){
            getCustomerList();

        }
    }

    private void editCustomerTradeStatus(String id) {
        // Requests trade status "6" for the customer. On success the whole list is fetched again
        // instead of the row being updated locally.
        MineManager.getInstance().editCustomerTradeStatus(id,"6", new DialogCallback<BaseRespone>(this) {
            @Override
            public void onSuccess(Response<BaseRespone> response) {
                getCustomerList();
            }

        });
    }

}
