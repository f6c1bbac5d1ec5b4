/*
 * Drives a screen for adding or editing a case with a name, a type, a city, an introduction and a
 * list of image rows, where each row has attribute choices and product numbers. Startup either
 * loads the case's details and then the attribute groups (edit) or loads the attribute groups
 * alone (add), and bindData turns them into rows ending in an empty placeholder row. Row clicks
 * store the target row and position in shared fields that the picker, the photo source sheet and
 * onActivityResult read later. Picked images are previewed from their local path at once and
 * uploaded, and only the uploaded URL counts at submit. submitCases checks every row, then sends
 * either an add or an edit request.
 */
package com.dranonix.capucino.activity.cases;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.callback.JsonCallback;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.CasesManager;
import com.dranonix.capucino.manager.OOSManager;
import com.dranonix.capucino.manager.UserManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.CaseAttrBean;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.IShops;
import com.dranonix.capucino.model.ListBean;
import com.dranonix.capucino.utils.FileUtil;
import com.dranonix.capucino.views.pop.CityPickPop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.FileUtils;
import org.ql.bundle.utils.LogUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.views.BottomSheet.AlertView;

/**
 * Serves as the click listener for the header views, the adapter's child click listener and the
 * photo source sheet's item listener.
 */
public class AddCasesActivity2 extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, org.ql.bundle.views.BottomSheet.OnItemClickListener {
    public static final String CASE_ID = "case_id";
    public static final String TYPE_ID = "type_id";
    /**
     * Request code for the gallery pick, matched in onActivityResult; camera capture has its own
     * code and product selection uses the literal 100.
     */
    private final int IMAGE = 5521;
    private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 6200;
    /**
     * Prefixes joined with an attribute id to tag each row's name and value views, so a rebound
     * row can find its existing views with findViewWithTag instead of inflating new ones.
     */
    private final String TAG_ATTR_NAME = "TAG_ATTR_NAME_";
    private final String TAG_ATTR_VALUE = "TAG_ATTR_VALUE_";
    private EditText mTvCasesName; //案例名称
    private TextView mTvCaseType; //案例类型名称
    private TextView mTvCity; //案例城市
    private TextView mTvTitle;//页头
    private EditText mEdtCaseIntroduction; //案例介绍

    private OptionsPickerView<CaseAttrBean.SlistBean> shopOptions;
    /**
     * One bean per image row. After bindData the last element is the placeholder with lastBean
     * set, which submit skips and setPreview replaces with a new one once it gets an image.
     */
    private List<AddCasesActivity.AddCasesItemBean> attrsList = new ArrayList<>();
    private BaseViewAdapter<AddCasesActivity.AddCasesItemBean> attrsAdapter;
    /**
     * Row that the next picker choice, image result or product number result is written to; set by
     * the row click handlers before the picker or other screen is opened.
     */
    private AddCasesActivity.AddCasesItemBean clickItemBean;
    private RecyclerView mRenderingRecyclerView;
    /**
     * Output Uri handed to the camera, kept here because onActivityResult reads the captured file
     * from it rather than from the result intent.
     */
    private Uri fileUri;

    /**
     * Attribute groups from the server; bindData removes the type group from this list once
     * caseTypeList has been taken out of it.
     */
    private List<CaseAttrBean> caseAttrBeanList;
    /**
     * Case type id sent to getCaseAttr and addCase; nothing in this class reassigns it.
     */
    private String type_id = "2";
    private List<CaseAttrBean.SlistBean> caseTypeList; //所有案例类型列表
    private CaseAttrBean.SlistBean caseTypeSelect; //当前选择案例类型
    private boolean isCaseTypeSelect = false; //当前操作是否为选择案例类型
    private String clickKey; //当前点击选项的Key
    private int clickPosition; //当前点击项Position
    private List<CaseAttrBean.SlistBean> clickSlist; //当前item所包含的选项列表
    private CityPickPop mPickPop;
    /**
     * Stays null until the city popup reports a choice; submit then falls back to the loaded
     * case's city in edit mode.
     */
    private IShops mCitysBean;

    /**
     * Set only in edit mode, by getCaseDetail, before bindData(true) reads it.
     */
    private CasesBean casesBean; //查看已添加案例的详情
    private String case_id; //案例ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cases2);
        initView();
        initData();
    }

    private void initData() {
        // A non-empty case id means edit mode; an empty or missing extra means a new case.
        case_id = getIntent().getStringExtra(CASE_ID);
        if (!TextUtils.isEmpty(case_id)) { //编辑
            getCaseDetail();
            mTvTitle.setText("编辑案例");
        } else { //添加
            mTvTitle.setText("添加案例");
            getCaseAttr(false);
        }
    }

    /**
     * 请求编辑数据
     */
    private void getCaseDetail() {
        // Details are fetched before the attribute groups so that casesBean is already set when
        // bindData(true) runs inside the getCaseAttr callback.
        CasesManager.getInstance().getCaseInfo(case_id, new DialogCallback<BaseRespone<CasesBean>>(this) {
            @Override
            public void onSuccess(Response response) {
                BaseRespone respone = (BaseRespone) response.body();
                casesBean = (CasesBean) respone.data;
                getCaseAttr(true);
            }
        });
    }

    /**
     * 根据案例类型获取属性
     *
     * @param isEdtCases 是否已经获取了编辑数据
     */
    private void getCaseAttr(final boolean isEdtCases) {
        CasesManager.getInstance().getCaseAttr(type_id, new JsonCallback<BaseRespone<ListBean<CaseAttrBean>>>() {
            @Override
            public void onSuccess(Response response) {
                BaseRespone<ListBean<CaseAttrBean>> response1 = (BaseRespone<ListBean<CaseAttrBean>>) response.body();
                // When the body or its data is null nothing is bound, so the list stays empty and
                // has no placeholder row to add images to.
                if (response1 != null) {
                    ListBean<CaseAttrBean> data = response1.data;
                    if (data != null) {
                        caseAttrBeanList = data.getList();
                        bindData(isEdtCases);
                    }
                }
            }
        });
    }

    /**
     * 绑定数据
     *
     * @param isEdtCases 是否为编辑模式
     */
    private void bindData(boolean isEdtCases) {
        // 先把案例类型信息取出
        int typeIndex = 0;
        // typeIndex counts the groups before the one named "类型"; for groups [风格, 类型, 空间] it stops
        // at 1. If no group has that name, caseTypeList stays null and nothing is removed below.
        for (CaseAttrBean typeAttrBean : caseAttrBeanList) {
            if ("类型".equals(typeAttrBean.getAttr_name())) {
                caseTypeList = typeAttrBean.getSlist();
                break;
            }
            typeIndex++;
        }
        if (isEdtCases) {// 编辑
            mTvCasesName.setText(casesBean.getCase_name()); //案例名称
            mTvCaseType.setText(casesBean.getType_name()); //案例类型
            mTvCity.setText(casesBean.getCity());
            mEdtCaseIntroduction.setText(casesBean.getContent()); //案例介绍

            boolean isSel = false;
            // Rebuilds one row per saved image, carrying the server path (not a local one), the
            // product numbers and the chosen attribute options.
            for (int i = 0; i < casesBean.getCase_img().size(); i++) {
                CasesBean.CaseImgBean caseImgBean = casesBean.getCase_img().get(i);
                AddCasesActivity.AddCasesItemBean caseItemBean = createAddCasesItemBean(true);
                caseItemBean.setImg_path(caseImgBean.getImg_path());

                // Joins the model numbers with commas and drops the trailing one, so "A1" and "B2"
                // become "A1,B2"; with no products the row's product list is left unset.
                StringBuilder sb = new StringBuilder();
                for (CasesBean.CaseImgBean.ProductListBean productListBean : caseImgBean.getProduct_list()) {
                    sb.append(productListBean.getModel_number());
                    sb.append(",");
                }
                if (sb.length() > 0)
                    caseItemBean.setProduct_list(sb.substring(0, sb.length() - 1));

                // Each saved attribute id is matched against every option of every non-type group
                // and stored under that group's id; ids that match nothing are dropped.
                for (CaseAttrBean attrBean : caseAttrBeanList) { //获取选择属性信息
                    for (String s : caseImgBean.getAttr_list()) {
                        if (!"类型".equals(attrBean.getAttr_name())) {
                            for (CaseAttrBean.SlistBean slistBean : attrBean.getSlist()) {
                                if (s.equals(slistBean.getId())) {
                                    caseItemBean.putSelect(attrBean.getId(), slistBean);
                                }
                            }
                        } else { //查找案例类型
                            // isSel stops the type search after the first match over all images,
                            // so the type comes from the first saved id that is found in
                            // caseTypeList.
                            if (!isSel) {
                                for (CaseAttrBean.SlistBean slistBean : caseTypeList) {
                                    if (s.equals(slistBean.getId())) { //案例类型
                                        caseTypeSelect = slistBean;
                                        mTvCaseType.setText(caseTypeSelect.toString());
                                        isSel = true;
                                    }
                                }
                            }
                        }
                    }
                }
                attrsList.add(caseItemBean);
            }
        }
        // The type group leaves the list only after the edit search above has found the case's
        // type in it; the type options stay in caseTypeList, so neither the new rows' options nor
        // the attribute rows and checks include them.
        if (caseTypeList != null) caseAttrBeanList.remove(typeIndex);
        // Adds the trailing placeholder row that the user taps to add a new image.
        attrsList.add(createAddCasesItemBean(true));
        attrsList.get(attrsList.size() - 1).setLastBean(true);
        attrsAdapter.notifyDataSetChanged();
    }

    /**
     * 创建一个属性数据
     *
     * @return 带有全部属性选项的新数据项
     */
    private AddCasesActivity.AddCasesItemBean createAddCasesItemBean(boolean isRendering) {
        // isRendering is passed through unchanged; setPreview copies it from the clicked
        // placeholder to the new one.
        AddCasesActivity.AddCasesItemBean itemBean = new AddCasesActivity.AddCasesItemBean(isRendering);
        // One option list per attribute id. Rows made for the new case, and the trailing
        // placeholder, come after the type group is removed and carry no type options.
        for (CaseAttrBean attrBean : caseAttrBeanList) {
            itemBean.putSlist(attrBean.getId(), attrBean.getSlist());
        }
        return itemBean;
    }

    private void initView() {
        changeStatusBarTextColor(true);
        mTvCasesName = findViewById(R.id.tv_cases_name);
        mTvCaseType = findViewById(R.id.tv_cases_type);
        mTvCity = findViewById(R.id.tv_city);
        mTvTitle = findViewById(R.id.tv_title);
        mEdtCaseIntroduction = findViewById(R.id.edt_case_introduction);
        mTvCity.setOnClickListener(this);

        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        //属性列表
        mRenderingRecyclerView = findViewById(R.id.rendering_recyclerView);
        mRenderingRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRenderingRecyclerView.setNestedScrollingEnabled(false);
        // The row adapter reads attrsList directly, so every change to that list must be followed
        // by a notify call for the screen to match it.
        mRenderingRecyclerView.setAdapter(attrsAdapter = new BaseViewAdapter<AddCasesActivity.AddCasesItemBean>(R.layout.item_add_cases2, attrsList) {
            @Override
            protected void convert(final BaseViewHolder helper, final AddCasesActivity.AddCasesItemBean item) {
                EditText numberTV = helper.getView(R.id.edt_number);
                numberTV.setText(item.getProduct_list());
                // Product numbers can't be typed; they change only through the product selection
                // screen (appending) or the clear button (emptying).
                numberTV.setEnabled(false);
                helper.setVisible(R.id.iv_clear, !TextUtils.isEmpty(item.getProduct_list()));
                helper.setOnClickListener(R.id.iv_clear, new View.OnClickListener() {//删除型号信息
                    @Override
                    public void onClick(View v) {
                        item.setProduct_list("");
                        // The position is read when the click happens, so the right row is
                        // refreshed even if rows were inserted or removed after binding.
                        attrsAdapter.notifyItemChanged(helper.getAdapterPosition());
                    }
                });
                LinearLayout layoutAttrs = helper.getView(R.id.layout_attrs);
                for (final CaseAttrBean attrBean : caseAttrBeanList) {
                    if ("类型".equals(attrBean.getAttr_name())) {
                        continue;
                    }
                    TextView tvAttrName;
                    TextView tvAttrValue;
                    // Attribute views are inflated only while the row has fewer children than
                    // there are groups; a recycled row instead reuses the tagged views found by
                    // attribute id.
                    if (layoutAttrs.getChildCount() < caseAttrBeanList.size()) {
                        View childView = View.inflate(mContext, R.layout.item_add_cases_attr, null);
                        tvAttrName = childView.findViewById(R.id.attr_name);
                        tvAttrName.setTag(TAG_ATTR_NAME + attrBean.getId());
                        tvAttrValue = childView.findViewById(R.id.attr_value);
                        tvAttrValue.setTag(TAG_ATTR_VALUE + attrBean.getId());
                        layoutAttrs.addView(childView);
                    } else {
                        tvAttrName = layoutAttrs.findViewWithTag(TAG_ATTR_NAME + attrBean.getId());
                        tvAttrValue = layoutAttrs.findViewWithTag(TAG_ATTR_VALUE + attrBean.getId());
                    }
                    tvAttrName.setText(attrBean.getAttr_name());
                    // Shows the option chosen for this group in this row, or an empty text if
                    // nothing has been chosen yet.
                    CaseAttrBean.SlistBean select = item.getSelect(attrBean.getId());
                    tvAttrValue.setText(select == null ? "" : select.getAttr_name());
                    tvAttrValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the row, its current position and the group id before opening
                            // the picker, because the picker's selection listener writes through
                            // these fields.
                            clickItemBean = item;
                            clickPosition = helper.getAdapterPosition();
                            clickKey = attrBean.getId();
                            List<CaseAttrBean.SlistBean> slist = clickItemBean.getSlist(clickKey);
                            isCaseTypeSelect = false;
                            showAttrsPick(slist, "");
                        }
                    });
                }

                ImageView itemImg = helper.getView(R.id.item_img);
                ImageView itemAdd = helper.getView(R.id.item_add);
                // A local path is preferred over the server path, so a freshly picked image shows
                // before its upload ends; with neither, only the add button is shown.
                if (TextUtils.isEmpty(item.getLocal_path()) && TextUtils.isEmpty(item.getImg_path())) { //没图片，显示添加
                    itemAdd.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(item.getLocal_path())) { //本地图
                        getImgLoader().dispalyImg(mContext, item.getLocal_path(), itemImg);
                    } else { //网络图
                        getImgLoader().dispalyImg(mContext, ApiManager.createImgURL(item.getImg_path(), ApiManager.IMG_PERVIEW), itemImg);
                    }
                    itemAdd.setVisibility(View.GONE);
                }

                // Clicks on these child views go to onItemChildClick with the row position.
                helper.addOnClickListener(R.id.item_add); //增加图片
                helper.addOnClickListener(R.id.item_delete); //删除当前图片
                helper.addOnClickListener(R.id.iv_add_number); //添加产品编号
            }
        });
        attrsAdapter.setOnItemChildClickListener(this);

        mTvCaseType.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Header clicks: back, submit, the case type field and the city field.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressedSupport();
                break;
            case R.id.submit:
                submitCases();
                break;
            case R.id.tv_cases_type:
                // The flag tells the shared picker listener to store the choice as the case type
                // instead of as a row attribute.
                isCaseTypeSelect = true;
                showAttrsPick(caseTypeList, "");
                break;
            case R.id.tv_city:
                showShopPop();
                break;
        }
    }

    /**
     * 提交
     */
    private void submitCases() {
        String case_name = mTvCasesName.getText().toString();//案例名称
        String case_content = mEdtCaseIntroduction.getText().toString();//案例介绍
        // Uses the picked city's code; in edit mode with no new pick it reuses the city string
        // loaded with the case; in add mode a city is required.
        String area;
        if (mCitysBean != null) {
            area = mCitysBean.getCode();
        } else if (!TextUtils.isEmpty(case_id)) {
            area = casesBean.getCity(); //编辑时有可能用户不修改area
        } else {
            ToastUtils.showToast("请选择所在城市");
            return;
        }
        if (TextUtils.isEmpty(case_name)) {
            ToastUtils.showToast("请输入案例名称");
            return;
        }

        if (caseTypeSelect == null) {
            ToastUtils.showToast("请选择案例类型");
            return;
        }
        // One element means only the placeholder row exists, so no image has been added.
        if (attrsList.size() < 2) {
            ToastUtils.showToast("请添加图片");
            return;
        }
        //封面
        String case_img = attrsList.get(0).getImg_path();
        List<AddCasesActivity.CasesItemBean> caseImgList = new ArrayList<>();
        for (AddCasesActivity.AddCasesItemBean itemBean : attrsList) {
            // The placeholder row is not part of the case and is never checked or sent.
            if (itemBean.isLastBean()) continue;
            if (TextUtils.isEmpty(itemBean.getImg_path())) {
                ToastUtils.showToast("图片不能为空");
                return;
            }
            if (TextUtils.isEmpty(itemBean.getProduct_list())) {
                ToastUtils.showToast("产品编号不能为空");
                return;
            }
            // Every group in caseAttrBeanList must have a choice in every row; the first missing
            // one stops submit and names that group in a toast.
            StringBuilder sb = new StringBuilder(); //处理选择的属性
            for (CaseAttrBean attrBean : caseAttrBeanList) {
                CaseAttrBean.SlistBean select = itemBean.getSelect(attrBean.getId());
                if (select != null) {
                    sb.append(select.getId());
                    sb.append(",");
                } else {
                    ToastUtils.showToast(String.format("请填写%s属性", attrBean.getAttr_name()));
                    return;
                }
            }
            // Chosen option ids are joined and the case type id is appended, so choices "7" and
            // "12" with type "3" give "7,12,3".
            itemBean.setCase_attr(sb.substring(0, sb.length() - 1) + "," + caseTypeSelect.getId());
            caseImgList.add(new AddCasesActivity.CasesItemBean(itemBean.getCase_attr(), itemBean.getProduct_list(), itemBean.getImg_path()));
        }
        // Add and edit differ only in the call used: add sends the type id and the user's brand
        // id, and edit sends the case id.
        if (TextUtils.isEmpty(case_id)) { //添加
            CasesManager.getInstance().addCase(type_id, case_name, UserManager.getInstance().getUserInfo().getBrand_id(),
                    "2", case_content, case_img, "", "", "", caseImgList,
                    "", "", area, new DialogCallback<BaseRespone>(this) {
                        @Override
                        public void onSuccess(Response response) {
                            BaseRespone respone = (BaseRespone) response.body();
                            ToastUtils.showToast(respone.msg);
                            // The server message is shown either way; the screen closes only when
                            // the status is "200".
                            if (respone.status.equals("200")) {
                                finish();
                            }
                        }
                    });
        } else { //编辑模式传case_id
            CasesManager.getInstance().editCase(case_id, case_name, "2",
                    case_content, case_img, "", "", "", caseImgList,
                    "", "", area, new DialogCallback<BaseRespone>(this) {
                        @Override
                        public void onSuccess(Response response) {
                            BaseRespone respone = (BaseRespone) response.body();
                            ToastUtils.showToast(respone.msg);
                            if (respone.status.equals("200")) {
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * 选择城市
     */
    private void showShopPop() {
        // The city popup is created once and reused, and its onSelected override stores the pick
        // and shows its name.
        if (mPickPop == null) {
            mPickPop = new CityPickPop(AddCasesActivity2.this) {
                @Override
                public void onSelected(IShops item) {
                    mCitysBean = item;
                    mTvCity.setText(mCitysBean.getName());
                }
            };
        }
        mPickPop.show(getWindow().getDecorView());
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Records the tapped row for every child click type, since the photo, delete, attribute
        // and product paths all read clickItemBean afterwards.
        clickItemBean = attrsAdapter.getItem(position);
        clickPosition = position;
        switch (view.getId()) {
            case R.id.item_add: //添加
                // The array order sets the positions passed to onItemClick: 0 is the camera and 1
                // is the gallery.
                String[] açõesConfirmacao = {"拍照", "相册"};
                new AlertView("请选择", null, "取消", null, açõesConfirmacao,
                        this, AlertView.Style.ActionSheet, this).show();
                break;
            case R.id.item_delete: //删除图片
                // Clearing both paths shows the add button again; the row itself is removed only
                // when it also has no chosen attributes and no product numbers.
                clickItemBean.setImg_path("");
                clickItemBean.setLocal_path("");
                StringBuilder sb = new StringBuilder();
                for (CaseAttrBean itemBean : caseAttrBeanList) {
                    CaseAttrBean.SlistBean slistBean = clickItemBean.getSelect(itemBean.getId());
                    if (slistBean != null) {
                        sb.append(itemBean.getId());
                        sb.append(",");
                    }
                }
                // sb gathers the ids of groups that have a choice in this row, so an empty sb
                // means no attribute has been chosen.
                if (TextUtils.isEmpty(sb.toString())
                        && TextUtils.isEmpty(clickItemBean.getProduct_list())) {
                    attrsList.remove(clickPosition);
                }
                attrsAdapter.notifyDataSetChanged();
                break;
            case R.id.attr_value:
                // Uses the tapped view's tag as the group key to look up that row's option list
                // for the picker.
                clickKey = view.getTag().toString();
                List<CaseAttrBean.SlistBean> slist = clickItemBean.getSlist(clickKey);
                showAttrsPick(slist, "");
                break;
            case R.id.iv_add_number: //添加产品编号
                // Request code 100 is matched in onActivityResult, where the chosen numbers are
                // added to clickItemBean.
                Intent intent = new Intent(this, SelectProductActivity.class);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Positions follow the action sheet's option array built in onItemChildClick.
        switch (position) {
            case 0: //拍照
                sendPhoto();
                break;
            case 1: //相册
                showPhoto();
                break;
        }
    }

    private void showPhoto() {
        // Lets the user pick any image; the returned content Uri is resolved to a file path in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE);
    }

    private void sendPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is started only when some app can handle the capture intent; otherwise the
        // tap does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File file = FileUtil.getTempFile(FileUtil.FileType.IMG);
            if (file != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues);
                } else {
                    fileUri = Uri.fromFile(file);
                }
            }
            // The camera writes the full image to fileUri, which onActivityResult later turns back
            // into a path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A gallery result is used only when it is OK and has an intent, because the image Uri
        // comes from intent.getData().
        if (requestCode == IMAGE && resultCode == Activity.RESULT_OK && null != intent) {
            String path = FileUtil.getFilePath(AddCasesActivity2.this, intent.getData());
            setPreview(path);
        } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Camera results are checked against the stored fileUri because the capture result
            // intent may carry no data when EXTRA_OUTPUT was set.
            if (resultCode == Activity.RESULT_OK && null != fileUri) {
                String path = FileUtil.getFilePath(AddCasesActivity2.this, fileUri);
                setPreview(path);
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK && null != intent) {
            String numbers = intent.getStringExtra("select_number");
            // New numbers are appended with a comma: an existing "A1" plus "B2,C3" becomes
            // "A1,B2,C3"; an empty list just takes the new value.
            if (TextUtils.isEmpty(clickItemBean.getProduct_list())) {
                clickItemBean.setProduct_list(numbers);
            } else {
                clickItemBean.setProduct_list(clickItemBean.getProduct_list() + "," + numbers);
            }
            attrsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示图片并上传
     *
     * @param path 本地图片路径
     */
    private void setPreview(final String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast("选择失败，请重新选择");
            return;
        }
        // The local path is set at once for the preview; img_path, which submit requires, is set
        // only when the upload succeeds.
        clickItemBean.setLocal_path(path);
        // Picking an image for the placeholder turns it into a normal row and inserts a new
        // placeholder right after it, so the list still ends with exactly one placeholder.
        if (clickItemBean.isLastBean()) { //如果选择的是最后一项，为其新生成一个
            AddCasesActivity.AddCasesItemBean addCasesItemBean = createAddCasesItemBean(clickItemBean.isRendering());
            clickItemBean.setLastBean(false);
            addCasesItemBean.setLastBean(true);
            attrsList.add(clickPosition + 1, addCasesItemBean);
        }
        attrsAdapter.notifyDataSetChanged();
        String filename = FileUtils.getFileName(path);
        // The callback keeps the row as its tag, so the URL goes to the row that started the
        // upload even if clickItemBean points at another row by the time it finishes.
        OOSManager.getInstance().upImage(this, filename, path, "case",
                new OOSManager.OssUpCallback<AddCasesActivity.AddCasesItemBean>(clickItemBean) {
                    @Override
                    public void onSuccess(String url) {
                        LogUtils.e("onSuccess   " + getTag().getLocal_path() + "   " + url);
                        // A failed upload never reaches this line, so that row's img_path stays
                        // empty and submit stops at the empty image check.
                        getTag().setImg_path(url);
                    }

                    @Override
                    public void onProgress(long progress, long max) {
                        LogUtils.e("onProgress   " + progress + "   " + max);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * 显示属性的Picker
     *
     * @param slist 可选项列表
     * @param title 标题
     */
    private void showAttrsPick(List<CaseAttrBean.SlistBean> slist, String title) {
        // The picker is built once; its selection listener reads isCaseTypeSelect, clickSlist and
        // clickKey when a choice is made, so callers must set those fields first.
        if (shopOptions == null) {
            shopOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    if (isCaseTypeSelect) { //操作选择的是案例类型
                        // Type choices index caseTypeList directly, which is the list the type
                        // field's click handler passes in.
                        caseTypeSelect = caseTypeList.get(options1);
                        mTvCaseType.setText(caseTypeSelect.toString());
                    } else {
                        // options1 indexes the list last shown, which is why clickSlist is updated
                        // before every show.
                        CaseAttrBean.SlistBean slistBean = clickSlist.get(options1);
                        clickItemBean.putSelect(clickKey, slistBean);
                        attrsAdapter.notifyDataSetChanged();
                    }
                }
            }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                @Override
                public void onOptionsSelectChanged(int options1, int options2, int options3) {
                }
            }).setSubmitText("确定")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setSubCalSize(15)//确定和取消文字大小
                    .setTitleSize(18)//标题文字大小
                    .setTitleColor(Color.BLACK)//标题文字颜色
                    .setSubmitColor(Color.parseColor("#039940"))//确定按钮文字颜色
                    .setCancelColor(Color.parseColor("#FF999999"))//取消按钮文字颜色
                    .setTitleBgColor(0xFFFFFFFF)//标题背景颜色
                    .setBgColor(0xFFFFFFFF)//滚轮背景颜色
                    .setContentTextSize(18)//滚轮文字大小
                    .setTextColorCenter(Color.parseColor("#FF333333"))//设置选中项文字颜色
                    .setTextColorOut(Color.parseColor("#FF999999"))//设置没有被选中项文字颜色
                    .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setCyclic(false, false, false)//循环与否
                    .setSelectOptions(0, 1, 1)  //设置默认选中项
                    .setOutSideCancelable(false)//点击外部dismiss default true
                    .isDialog(false)//是否显示为对话框样式
                    .isRestoreItem(true)
                    .setDecorView((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content))
                    .build();
        }
        // A null option list, such as a missing type group, opens nothing, although the picker is
        // still built on the first call.
        if (slist == null) {
            return;
        }
        // Updating clickSlist together with setPicker keeps the selection index and the shown
        // options in step.
        clickSlist = slist;
        shopOptions.setTitleText(title);
        shopOptions.setPicker(slist, null, null);
        shopOptions.show();
    }

    /**
     * Returns false for every instance of this screen to the base activity's hook.
     */
    @Override
    protected boolean showRecordLayout() {
        return false;
    }
}
