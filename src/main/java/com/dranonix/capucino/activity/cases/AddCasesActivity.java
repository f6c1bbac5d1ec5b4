/*
 * Lets the user create a new case or edit an existing one. A case has a name, an introduction, a
 * city and a list of images, and each image carries product model numbers and attribute choices.
 * With a case id extra, the activity first loads that case, then the attribute catalogue for
 * type_id, and only then builds rows; without one, it loads the catalogue alone. The rows in
 * attrsList form a rendering section and a photo section, each ending in an empty placeholder row
 * that becomes a filled row, and adds a new placeholder after itself, once an image is picked. Row
 * clicks store the row, its position and an attribute key in fields that the picker, camera,
 * gallery and product-selection results read later, and submitting validates the filled rows and
 * sends an add or edit request.
 */
package com.dranonix.capucino.activity.cases;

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
import java.util.HashMap;
import java.util.List;

import org.ql.bundle.utils.FileUtils;
import org.ql.bundle.utils.LogUtils;
import org.ql.bundle.utils.ToastUtils;
import org.ql.bundle.views.BottomSheet.AlertView;
import org.ql.bundle.views.recyclerview.ItemDividerDecoration;

/**
 * 添加案例
 */
public class AddCasesActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, org.ql.bundle.views.BottomSheet.OnItemClickListener {
    /**
     * Intent extra key for the id of the case to edit; when it is missing or empty, the screen
     * adds a new case instead.
     */
    public static final String CASE_ID = "case_id";
    public static final String TYPE_ID = "type_id";
    /**
     * Request codes that let onActivityResult tell a gallery pick (IMAGE) from a camera capture;
     * the product picker uses the literal 100.
     */
    private final int IMAGE = 5521;
    private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 6200;
    /**
     * Prefixes joined with an attribute id to tag each name/value view, so a recycled row can find
     * its views again with findViewWithTag.
     */
    private final String TAG_ATTR_NAME = "TAG_ATTR_NAME_";
    private final String TAG_ATTR_VALUE = "TAG_ATTR_VALUE_";
    private TextView mTvTitle;
    private TextView mTvCity;
    private CityPickPop mPickPop;
    /**
     * City chosen in the popup; null until the user picks one, and in that case submit falls back
     * to the loaded case's city or an empty string.
     */
    private IShops mCitysBean;
    private EditText mEdtCaseIntroduction, mTvCasesName;
    /**
     * Attribute catalogue for type_id; null until getCaseAttr succeeds, so no rows are built and
     * the adapter list stays empty before then.
     */
    private List<CaseAttrBean> caseAttrBeanList;
    /**
     * Backing list of the adapter; the adapter holds this same instance, so every add or remove
     * here must be followed by a notify call.
     */
    private List<AddCasesItemBean> attrsList = new ArrayList<>();
    private BaseViewAdapter<AddCasesItemBean> attrsAdapter;
    private RecyclerView mRenderingRecyclerView;
    private Uri fileUri;
    /**
     * Case type sent both when fetching the attribute catalogue and in the add request.
     */
    private String type_id = "2";
    /**
     * Click state shared with asynchronous results: the picker listener, setPreview and the
     * product result all read these fields instead of parameters.
     */
    private AddCasesItemBean clickItemBean;
    private int clickPosition;
    private String clickKey;
    private OptionsPickerView<CaseAttrBean.SlistBean> shopOptions;
    /**
     * Options currently shown in the picker; the select listener turns the chosen index back into
     * an option through this list.
     */
    private List<CaseAttrBean.SlistBean> clickSlist;
    /**
     * Loaded case; set only in edit mode, before bindData(true) reads it.
     */
    private CasesBean casesBean;
    private String case_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cases);
        // Views and the adapter must exist before initData, because its network callbacks set the
        // title and call attrsAdapter.notifyDataSetChanged.
        initView();
        initData();
    }

    private void initData() {
        case_id = getIntent().getStringExtra(CASE_ID);
        // A non-empty case id selects edit mode; TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(case_id)) {
            getCaseDetail();
            mTvTitle.setText("编辑案例");
        } else {
            mTvTitle.setText("添加案例");
            getCaseAttr(false);
        }
    }

    /**
     * Loads the case to edit and only then requests the attribute catalogue, so bindData(true)
     * always finds casesBean set.
     */
    private void getCaseDetail() {
        CasesManager.getInstance().getCaseInfo(case_id, new DialogCallback<BaseRespone<CasesBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<CasesBean>> response) {
                BaseRespone respone = response.body();
                casesBean = (CasesBean) respone.data;
                getCaseAttr(true);
            }
        });
    }

    /**
     * Fetches the attribute catalogue and hands the edit flag on to bindData; if the body or its
     * data is null, no rows are built and submit later returns without doing anything.
     */
    private void getCaseAttr(boolean isEdtCases) {
        CasesManager.getInstance().getCaseAttr(type_id, new JsonCallback<BaseRespone<ListBean<CaseAttrBean>>>() {
            @Override
            public void onSuccess(Response<BaseRespone<ListBean<CaseAttrBean>>> response) {
                BaseRespone respone = response.body();
                if (respone != null) {
                    ListBean data = (ListBean) respone.data;
                    if (data != null) {
                        caseAttrBeanList = data.getList();
                        bindData(isEdtCases);
                    }
                }
            }
        });
    }

    /**
     * Builds attrsList from the catalogue: in edit mode, one filled row per stored image, then a
     * rendering placeholder and a photo placeholder in every mode.
     */
    private void bindData(boolean isEdtCases) {
        if (isEdtCases) {
            mTvCasesName.setText(casesBean.getCase_name());
            mTvCity.setText(casesBean.getCity());
            // Each stored image becomes a rendering-section row, since
            // createAddCasesItemBean(true) presets the rendering type; the attribute match below
            // may overwrite that preset.
            for (int i = 0; i < casesBean.getCase_img().size(); i++) {
                CasesBean.CaseImgBean model = casesBean.getCase_img().get(i);
                AddCasesItemBean imgItem = createAddCasesItemBean(true);
                imgItem.setImg_path(model.getImg_path());
                StringBuilder builder = new StringBuilder();
                for (CasesBean.CaseImgBean.ProductListBean item : model.getProduct_list()) {
                    builder.append(item.getModel_number());
                    builder.append(",");
                }
                // Drops the trailing comma, for example "A1,B2," becomes "A1,B2"; an image with no
                // products leaves product_list null.
                if (builder.length() > 0) {
                    imgItem.setProduct_list(builder.substring(0, builder.length() - 1));
                }
                // Restores selections by id: if an image's attr_list holds "5" and category "1"
                // has an option with id "5", that option becomes the row's selection for key "1".
                // A later match in the same category overwrites an earlier one.
                for (CaseAttrBean caseAttrBean : caseAttrBeanList) {
                    for (String attr : model.getAttr_list()) {
                        for (CaseAttrBean.SlistBean slistBean : caseAttrBean.getSlist()) {
                            if (attr.equals(slistBean.getId()))
                                imgItem.putSelect(caseAttrBean.getId(), slistBean);
                        }
                    }
                }
                attrsList.add(imgItem);
            }
        }
        attrsList.add(createAddCasesItemBean(true));
        attrsList.add(createAddCasesItemBean(false));
        // Both branches mark the two placeholders just appended; in add mode they are rows 0 and
        // 1, in edit mode the last two rows. The photo placeholder also starts the photo section,
        // so it gets the header flag.
        if (isEdtCases) {
            attrsList.get(attrsList.size() - 2).setLastBean(true);
            attrsList.get(attrsList.size() - 1).setFirstPic(true);
            attrsList.get(attrsList.size() - 1).setLastBean(true);
        } else {
            attrsList.get(0).setLastBean(true);
            attrsList.get(1).setFirstPic(true);
            attrsList.get(1).setLastBean(true);
        }
        attrsAdapter.notifyDataSetChanged();
    }

    /**
     * Creates an empty row that holds every category's option list under the category id. For the
     * category named "类型", it preselects the option whose toString() equals "效果图" for rendering
     * rows or "实景图" for photo rows.
     */
    private AddCasesItemBean createAddCasesItemBean(boolean isRendering) {
        AddCasesItemBean first = new AddCasesItemBean(isRendering);
        for (CaseAttrBean caseAttrBean : caseAttrBeanList) {
            first.putSlist(caseAttrBean.getId(), caseAttrBean.getSlist());
            if ("类型".equals(caseAttrBean.getAttr_name())) {
                List<CaseAttrBean.SlistBean> slist = caseAttrBean.getSlist();
                if (first.isRendering()) {
                    for (CaseAttrBean.SlistBean slistBean : slist) {
                        if ("效果图".equals(slistBean.toString())) {
                            first.putSelect(caseAttrBean.getId(), slistBean);
                        }
                    }
                } else {
                    for (CaseAttrBean.SlistBean slistBean : slist) {
                        if ("实景图".equals(slistBean.toString())) {
                            first.putSelect(caseAttrBean.getId(), slistBean);
                        }
                    }
                }
            }
        }
        return first;
    }

    private void initView() {
        mTvCasesName = findViewById(R.id.tv_cases_name);
        mTvCity = findViewById(R.id.tv_city);
        mTvTitle = findViewById(R.id.tv_title);
        mEdtCaseIntroduction = findViewById(R.id.edt_case_introduction);
        mTvCity.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mRenderingRecyclerView = findViewById(R.id.rendering_recyclerView);
        // Nested scrolling is turned off, so the list scrolls with its parent rather than by
        // itself.
        mRenderingRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRenderingRecyclerView.addItemDecoration(new ItemDividerDecoration(this));
        mRenderingRecyclerView.setNestedScrollingEnabled(false);
        // Binds one image row: a section header, the product number field, one name/value pair per
        // attribute category, and the image or its add button.
        mRenderingRecyclerView.setAdapter(attrsAdapter = new BaseViewAdapter<AddCasesItemBean>(R.layout.item_add_cases, attrsList) {
            @Override
            protected void convert(BaseViewHolder helper, AddCasesItemBean item) {
                // Shows the header on the first row of the list (the rendering section) and on the
                // row flagged as the first photo; those two cases set different header texts.
                if (helper.getPosition() == 0 || item.isFirstPic) {
                    helper.setGone(R.id.layout_top, true);
                    if (helper.getPosition() == 0)
                        helper.setText(R.id.tv_type, "效果图");
                    if (item.isFirstPic)
                        helper.setText(R.id.tv_type, "实景图");
                } else {
                    helper.setGone(R.id.layout_top, false);
                }
                helper.setGone(R.id.layout_top, helper.getPosition() == 0 || item.isFirstPic);
                EditText edt_number = helper.getView(R.id.edt_number);
                // Typed numbers reach the row only when the field loses focus, which is why submit
                // and child clicks move focus to the name field before reading rows.
                edt_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            item.setProduct_list(edt_number.getText().toString());
                        }
                    }
                });
                // Rebinding sets the text from this row's own value, so a recycled field never
                // shows another row's numbers.
                edt_number.setText(item.getProduct_list());
                LinearLayout linearLayout = helper.getView(R.id.layout_attrs);
                for (CaseAttrBean bean : caseAttrBeanList) {
                    TextView name;
                    TextView value;
                    // The first bind of a holder inflates one pair per category and tags it by id;
                    // recycled holders already have the children, so the tagged views are looked
                    // up and reused.
                    if (linearLayout.getChildCount() < caseAttrBeanList.size()) {
                        View view = View.inflate(mContext, R.layout.item_add_cases_attr, null);
                        name = view.findViewById(R.id.attr_name);
                        name.setTag(TAG_ATTR_NAME + bean.getId());
                        value = view.findViewById(R.id.attr_value);
                        value.setTag(TAG_ATTR_VALUE + bean.getId());
                        linearLayout.addView(view);
                    } else {
                        name = linearLayout.findViewWithTag(TAG_ATTR_NAME + bean.getId());
                        value = linearLayout.findViewWithTag(TAG_ATTR_VALUE + bean.getId());
                    }
                    name.setText(bean.getAttr_name());
                    CaseAttrBean.SlistBean select = item.getSelect(bean.getId());
                    value.setText(select == null ? "" : select.getAttr_name());
                    // The listener captures this row's item and holder; the adapter position is
                    // read at click time, so it stays correct after rows are inserted or removed.
                    value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickItemBean = item;
                            clickPosition = helper.getAdapterPosition();
                            clickKey = bean.getId();
                            List<CaseAttrBean.SlistBean> slist = clickItemBean.getSlist(clickKey);
                            showAttrsPick(slist, "");
                        }
                    });
                    // setOnClickListener makes a view clickable, so this call must come after it;
                    // the type value is fixed by the section and cannot be changed in the picker.
                    if ("类型".equals(bean.getAttr_name())) {
                        value.setClickable(false);
                    } else {
                        value.setClickable(true);
                    }
                }
                ImageView itemImg = helper.getView(R.id.item_img);
                ImageView itemAdd = helper.getView(R.id.item_add);
                // A local path comes from a fresh pick and wins over the remote path, so a new
                // image shows at once while its upload is still running.
                if (TextUtils.isEmpty(item.getLocal_path()) && TextUtils.isEmpty(item.getImg_path())) {
                    itemAdd.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(item.getLocal_path()))
                        getImgLoader().dispalyImg(mContext, item.getLocal_path(), itemImg);
                    else
                        getImgLoader().dispalyImg(mContext, ApiManager.createImgURL(item.getImg_path()), itemImg);
                    itemAdd.setVisibility(View.GONE);
                }
                // These child views are sent to onItemChildClick along with the row position.
                helper.addOnClickListener(R.id.item_add);
                helper.addOnClickListener(R.id.item_delete);
                helper.addOnClickListener(R.id.iv_add_number);
            }
        });
        attrsAdapter.setOnItemChildClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_city:
                showShopPop();
                break;
            case R.id.submit:
                submitCases();
                break;
            case R.id.iv_back:
                onBackPressedSupport();
                break;
        }
    }

    /**
     * Collects the form and rows, checks them, and sends an add request (no case id) or an edit
     * request.
     */
    private void submitCases() {
        // Two or fewer rows means only the two placeholders exist, so there is no image to submit
        // and the method returns without a message.
        if (attrsList.size() <= 2) {
            return;
        }
        // Moving focus out of a number field runs its focus listener, which saves the typed text
        // into its row before the rows are read.
        mTvCasesName.requestFocus();
        String caseName = mTvCasesName.getText().toString();
        String caseIntroduction = mEdtCaseIntroduction.getText().toString();
        // The first row of the list supplies the cover image.
        String cover_img_path = attrsList.get(0).getImg_path();
        String city = mCitysBean != null ? mCitysBean.getCode() : !TextUtils.isEmpty(case_id) ? casesBean.getCity() : "";
        if (TextUtils.isEmpty(caseName)) {
            ToastUtils.showToast("请输入案例名称");
            return;
        }
        List<CasesItemBean> case_img = new ArrayList<>();
        if (attrsList.size() > 2) {
            for (AddCasesItemBean item : attrsList) {
                // Placeholder rows are skipped; every other row must have an uploaded image path,
                // product numbers and at least one attribute selection, or the submit stops with a
                // toast.
                if (!item.isLastBean) {
                    // img_path is filled only by a successful upload, so a row whose upload is
                    // still running or has failed blocks submission.
                    if (TextUtils.isEmpty(item.getImg_path())) {
                        ToastUtils.showToast("图片不能为空");
                        return;
                    }
                    if (TextUtils.isEmpty(item.getProduct_list())) {
                        ToastUtils.showToast("产品编号不能为空");
                        return;
                    }
                    // Selected option ids are joined in catalogue order, for example selections
                    // "3" and "7" give "3,7," and then "3,7" after the trailing comma is cut.
                    StringBuilder builder = new StringBuilder();
                    for (CaseAttrBean attrBean : caseAttrBeanList) {
                        CaseAttrBean.SlistBean select = item.getSelect(attrBean.getId());
                        if (select != null) {
                            builder.append(select.getId());
                            builder.append(",");
                        }
                    }
                    if (TextUtils.isEmpty(builder.toString())) {
                        ToastUtils.showToast("图片属性不能全部为空");
                        return;
                    }
                    item.setCase_attr(builder.substring(0, builder.length() - 1));
                    case_img.add(new CasesItemBean(item.getCase_attr(), item.getProduct_list(), item.getImg_path()));
                }
            }
        }

        if (TextUtils.isEmpty(case_id)) {
            CasesManager.getInstance().addCase(type_id, caseName, UserManager.getInstance().getUserInfo().getBrand_id(), "2", caseIntroduction,
                    cover_img_path, "", "", "", case_img, "", "", city, new DialogCallback<BaseRespone>(this) {
                        @Override
                        public void onSuccess(Response<BaseRespone> response) {
                            BaseRespone respone = response.body();
                            ToastUtils.showToast(respone.msg);
                            // Only status "200" closes the screen; any other status shows the
                            // server message and leaves the form as it is for another try.
                            if (respone.status.equals("200")) {
                                finish();
                            }
                        }
                    });
        } else {
            CasesManager.getInstance().editCase(case_id, caseName, "2", caseIntroduction,
                    cover_img_path, "", "", "", case_img, "", "", city, new DialogCallback<BaseRespone>(this) {
                        @Override
                        public void onSuccess(Response<BaseRespone> response) {
                            BaseRespone respone = response.body();
                            ToastUtils.showToast(respone.msg);
                            if (respone.status.equals("200")) {
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * The city popup is created once and reused; a selection stores the shop object, shows its
     * name, and its code is what submit sends.
     */
    private void showShopPop() {
        if (mPickPop == null) {
            mPickPop = new CityPickPop(this) {
                @Override
                public void onSelected(IShops select) {
                    mCitysBean = select;
                    mTvCity.setText(mCitysBean.getName());
                }
            };
        }
        mPickPop.show(getWindow().getDecorView());
    }

    @Override
    protected boolean showRecordLayout() {
        return false;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Records the row and position before the switch; setPreview inserts at clickPosition + 1
        // and onActivityResult writes to clickItemBean. Moving the focus first saves a number
        // still being typed into its row, so a picked number is added to it, not lost to it.
        mTvCasesName.requestFocus();
        clickItemBean = attrsAdapter.getItem(position);
        clickPosition = position;
        switch (view.getId()) {
            case R.id.attr_value:
                clickKey = view.getTag().toString();
                showAttrsPick(clickItemBean.getSlist(clickKey), "");
                break;
            case R.id.item_add:
                // The order of these entries sets the indices that onItemClick receives: 0 opens
                // the camera and 1 opens the gallery.
                String[] strings = {"拍照", "相册"};
                new AlertView("请选择", null, "取消", null,
                        strings,
                        this,
                        AlertView.Style.ActionSheet, this).show();
                break;
            case R.id.item_delete:
                // An empty placeholder row stays with its add button; a filled row is removed
                // with its image, and the first photo row hands its section header on.
                clickItemBean.setImg_path("");
                clickItemBean.setLocal_path("");
                if (!clickItemBean.isLastBean) {
                    attrsList.remove(position);
                    // The photo section always ends in a placeholder, so a row exists at position
                    // after the first photo row is removed.
                    if (clickItemBean.isFirstPic)
                        attrsList.get(position).setFirstPic(true);
                }
                attrsAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_add_number:
                // Request code 100 is the one onActivityResult checks for the chosen product
                // number.
                startActivityForResult(new Intent(this, SelectProductActivity.class), 100);
                break;
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        switch (position) {
            case 0:
                sendPhoto();
                break;
            case 1:
                showPhoto();
                break;
        }
    }

    /**
     * 从相册选择图片
     */
    private void showPhoto() {
        // Opens any app that can return an image; its content Uri is turned into a file path in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE);
    }

    /**
     * Starts the camera with an output location, so the picture is written there and read back
     * through fileUri rather than from the result intent.
     */
    private void sendPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens if no camera app can handle the intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File imgFile = FileUtil.getTempFile(FileUtil.FileType.IMG);
            if (null != imgFile) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, imgFile.getAbsolutePath());
                    fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                } else {
                    fileUri = Uri.fromFile(imgFile);
                }
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch writes into the row stored in clickItemBean by the last child click.
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            setPreview(FileUtil.getFilePath(this, data.getData()));
        } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The camera result intent carries no image, so the path comes from the fileUri saved
            // in sendPhoto.
            if (resultCode == RESULT_OK) {
                if (fileUri != null)
                    setPreview(FileUtil.getFilePath(this, fileUri));
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // A picked number is appended with a comma: "A1" plus "B2" gives "A1,B2"; an empty
            // list just takes the new number.
            String select_number = data.getStringExtra("select_number");
            if (TextUtils.isEmpty(clickItemBean.getProduct_list())) {
                clickItemBean.setProduct_list(select_number);
            } else {
                clickItemBean.setProduct_list(clickItemBean.getProduct_list() + "," + select_number);
            }
            attrsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the picked image on the clicked row at once, turns a placeholder into a filled row,
     * and uploads the file to get the path that submit sends.
     */
    private void setPreview(final String sPath) {
        if (TextUtils.isEmpty(sPath)) {
            ToastUtils.showToast("选择失败，请重新选择");
            return;
        }
        clickItemBean.setLocal_path(sPath);
        // A filled placeholder gives up its flag, and a new placeholder of the same section goes
        // right after it, so each section keeps exactly one trailing empty row.
        if (clickItemBean.isLastBean) {
            AddCasesItemBean add = createAddCasesItemBean(clickItemBean.isRendering);
            clickItemBean.setLastBean(false);
            add.isLastBean = true;
            attrsList.add(clickPosition + 1, add);
        }
        attrsAdapter.notifyDataSetChanged();
        String sName = FileUtils.getFileName(sPath);
        // The row is passed to the upload callback as its tag, so the result reaches that row even
        // if clickItemBean changes before the upload finishes.
        OOSManager.getInstance().upImage(this, sName, sPath, "case", new OOSManager.OssUpCallback<AddCasesItemBean>(clickItemBean) {
            @Override
            public void onSuccess(String url) {
                LogUtils.e("onSuccess   " + getTag().getLocal_path() + "   " + url);
                // The path is stored without a refresh, because the row already shows its local
                // image; until this runs, a replaced image keeps its earlier img_path.
                getTag().setImg_path(url);
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }
        });
    }

    /**
     * Shows a single-column picker of slist; both callers pass an empty title. The picker is built
     * once and reused, so its listener reads the click fields at selection time.
     */
    private void showAttrsPick(List<CaseAttrBean.SlistBean> slist, String name) {
        if (shopOptions == null) {
            shopOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    CaseAttrBean.SlistBean select = clickSlist.get(options1);
                    // options1 indexes clickSlist, which was set when the picker was last opened,
                    // and the selection is stored under clickKey on the clicked row.
                    clickItemBean.putSelect(clickKey, select);
                    attrsAdapter.notifyDataSetChanged();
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
                    .setSubmitColor(Color.parseColor("#FFC1A15E"))//确定按钮文字颜色
                    .setCancelColor(Color.parseColor("#FF999999"))//取消按钮文字颜色
                    .setTitleBgColor(Color.WHITE)//标题背景颜色
                    .setBgColor(Color.WHITE)//滚轮背景颜色
                    .setContentTextSize(18)//滚轮文字大小
                    .setTextColorCenter(Color.parseColor("#FF333333"))//设置选中项文字颜色
                    .setTextColorOut(Color.parseColor("#FF999999"))//设置没有被选中项文字的颜色
                    .isCenterLabel(false)
                    .setCyclic(false, false, false)//循环与否
                    .setSelectOptions(0, 1, 1)  //设置默认选中项
                    .setOutSideCancelable(false)//点击外部dismiss
                    .isDialog(false)//是否显示为对话框样式
                    .isRestoreItem(true)
                    .build();
        }
        // A category with no option list (null) opens no picker.
        if (slist != null) {
            clickSlist = slist;
            shopOptions.setTitleText(name);
            shopOptions.setPicker(slist, null, null);
            shopOptions.show();
        }
    }

    /**
     * A form row: the submitted fields plus its section, header and placeholder flags, a local
     * image path, and per-category option lists and selections, both keyed by attribute id.
     */
    public static class AddCasesItemBean extends CasesItemBean {
        private String local_path;
        /**
         * true puts the row in the rendering section and false in the photo section; new
         * placeholders copy this value.
         */
        private boolean isRendering = true;
        /**
         * Marks the first row of the photo section, where convert shows the photo header.
         */
        private boolean isFirstPic = false;
        /**
         * Marks the empty placeholder at the end of a section; submit skips such rows and deleting
         * one only clears its image.
         */
        private boolean isLastBean = false;
        /**
         * Option lists per attribute id, which the value picker reads.
         */
        private HashMap<String, List<CaseAttrBean.SlistBean>> slistMap = new HashMap<>();
        /**
         * Selected option per attribute id; putSelect replaces an earlier choice for the same id.
         */
        private HashMap<String, CaseAttrBean.SlistBean> selectMap = new HashMap<>();

        AddCasesItemBean(boolean isRendering) {
            this.isRendering = isRendering;
        }

        public String getLocal_path() {
            return local_path;
        }

        public void setLocal_path(String local_path) {
            this.local_path = local_path;
        }

        public boolean isLastBean() {
            return isLastBean;
        }

        public void setLastBean(boolean lastBean) {
            isLastBean = lastBean;
        }

        public HashMap<String, List<CaseAttrBean.SlistBean>> getSlistMap() {
            return slistMap;
        }

        public void setSlistMap(HashMap<String, List<CaseAttrBean.SlistBean>> slistMap) {
            this.slistMap = slistMap;
        }

        public HashMap<String, CaseAttrBean.SlistBean> getSelectMap() {
            return selectMap;
        }

        public void setSelectMap(HashMap<String, CaseAttrBean.SlistBean> selectMap) {
            this.selectMap = selectMap;
        }

        boolean isFirstPic() {
            return isFirstPic;
        }

        void setFirstPic(boolean firstPic) {
            isFirstPic = firstPic;
        }

        boolean isRendering() {
            return isRendering;
        }

        void setRendering(boolean rendering) {
            isRendering = rendering;
        }

        void putSlist(String key, List<CaseAttrBean.SlistBean> list) {
            slistMap.put(key, list);
        }

        List<CaseAttrBean.SlistBean> getSlist(String key) {
            return slistMap.get(key);
        }

        void putSelect(String key, CaseAttrBean.SlistBean bean) {
            selectMap.put(key, bean);
        }

        CaseAttrBean.SlistBean getSelect(String key) {
            return selectMap.get(key);
        }
    }

    /**
     * Per-image data sent with a case: comma-joined selected option ids, comma-joined product
     * model numbers, and the uploaded image path.
     */
    public static class CasesItemBean {
        private String case_attr;
        private String product_list;
        private String img_path;

        CasesItemBean() {
        }

        CasesItemBean(String case_attr, String product_list, String img_path) {
            this.case_attr = case_attr;
            this.product_list = product_list;
            this.img_path = img_path;
        }

        public String getCase_attr() {
            return case_attr;
        }

        public void setCase_attr(String case_attr) {
            this.case_attr = case_attr;
        }

        public String getProduct_list() {
            return product_list;
        }

        public void setProduct_list(String product_list) {
            this.product_list = product_list;
        }

        public String getImg_path() {
            return img_path;
        }

        public void setImg_path(String img_path) {
            this.img_path = img_path;
        }
    }
}
