/*
 * Text field with auto-completion that can also open a list of every entry in a popup. Callers
 * load entries into autoList with setAutoList or setAutoListString. Two adapters read that one
 * list: AutoAdapter filters it by substring for the typed-suggestion dropdown, and DropAdapter
 * shows all of it in a RecyclerView inside a PopupWindow. The popup opens when the user taps near
 * the right-hand drawable. It shows either as a dropdown under the field or centred as a dialog
 * that dims the activity window until it is dismissed. Item clicks from both paths go to the
 * single OnAutoClickListener.
 */
package org.ql.bundle.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.R;

public class AutoEditTextSpinner<T extends AutoEditTextSpinner.AutoEdtInfo> extends
        AppCompatAutoCompleteTextView implements PopupWindow.OnDismissListener {
    
    /**
     * Shared source of entries for both adapters. Writers and the filter, which runs on a worker
     * thread, lock on it. It is never reassigned, only cleared and refilled.
     */
    private ArrayList<AutoEdtInfo> autoList = new ArrayList<>();

    private Drawable drawableRight;
    private Drawable dropDownBackground;

    private RecyclerView mRecyclerView;
    private LayoutInflater mLayoutInflater;

    private PopupWindow popupWindow;
    private Context context;

    /**
     * Taken from the right drawable at the first qualifying tap and reused for every later tap.
     */
    private Rect rBounds;

    private boolean isNumber; //是否数字
    private boolean isAuto; //是否自动补全
    private boolean isDropDown; //是否显示下拉箭头
    private boolean isDialog; //是否显示为对话框样式

    private int itemTextColor; //文字颜色
    private int itemSubTextColor; //副标题颜色

    private int itemTextSize; //文字字号
    private int itemSubTextSize; //副文字字号

    private boolean isShowSubText;//是否显示二级列表的副文本

    /**
     * Both flags gate showPopupWindow; enabled mirrors setEnabled, while editable only changes
     * through setEditable.
     */
    private boolean enabled = true;
    private boolean editable = true;

    /**
     * Created lazily by AutoAdapter.getFilter and kept here, so the spinner holds one filter
     * instance.
     */
    private AutoAdapter.ArrayFilter filter;
    private DropAdapter mDropAdapter;

    private OnAutoClickListener listener;

    public AutoEditTextSpinner(Context context) {
        this(context, null);
    }

    public AutoEditTextSpinner(Context context, AttributeSet attrs) {
        // The default style attribute is also passed on to obtainStyledAttributes in init.
        this(context, attrs, R.attr.autoCompleteTextViewStyle);

    }

    public AutoEditTextSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        setFocusableInTouchMode(true);
        // Suggestions start filtering after a single typed character.
        setThreshold(1);

        // Posted rather than run inline because dropDownBackground is still null at this point;
        // init assigns it below, and the runnable only runs after construction.
        post(new Runnable() {
            @Override
            public void run() {
                setDropDownBackgroundDrawable(dropDownBackground);
            }
        });

        // Order matters: init reads the style flags and drawables that initEditText relies on for
        // the right icon, key listener and adapter.
        init(context, attrs, defStyleAttr);
        initEditText(context);

    }

    private void init(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.AutoEditTextSpinner,defStyleAttr,0);
        //初始化右侧图标
        drawableRight = a.getDrawable(R.styleable.AutoEditTextSpinner_drawableRight);
        // Falls back to the bundled arrow when the attribute is absent.
        if(drawableRight == null) drawableRight = getResources().getDrawable(R.drawable.ty_arrows_adown);

        //初始化下拉背景
        dropDownBackground = a.getDrawable(R.styleable.AutoEditTextSpinner_dropDownBackground);
        if(dropDownBackground == null) dropDownBackground = getResources().getDrawable(R.drawable.icon_shadow_bottom);

        //是否为数字
        isNumber = a.getBoolean(R.styleable.AutoEditTextSpinner_isNumber, false);
        //是否为自动加载样式
        isAuto = a.getBoolean(R.styleable.AutoEditTextSpinner_isAuto, true);
        //是否为下拉样式
        isDropDown = a.getBoolean(R.styleable.AutoEditTextSpinner_isDropDown,true);
        //是否为对话框样式
        isDialog = a.getBoolean(R.styleable.AutoEditTextSpinner_isDialog, false);

        //文字颜色
        itemTextColor = a.getColor(R.styleable.AutoEditTextSpinner_itemTextColor, Color.parseColor("#010101"));
        //副标题颜色
        itemSubTextColor = a.getColor(R.styleable.AutoEditTextSpinner_itemSubTextColor, Color.parseColor("#ACACAC"));

        //文字字号
        float scale = getResources().getDisplayMetrics().scaledDensity;
        // getDimension returns pixels, and the size is later passed to
        // TextView.setTextSize(float), which reads sp, so the value is divided by scaledDensity;
        // for example 15sp at scaledDensity 2 is 30px, and 30 / 2 = 15.
        itemTextSize = Math.round(a.getDimension(R.styleable.AutoEditTextSpinner_itemTextSize, 15.0F * scale) / scale);
        //副文字字号
        itemSubTextSize = Math.round(a.getDimension(R.styleable.AutoEditTextSpinner_itemSubTextSize, 11.0F * scale) / scale);

        //是否显示二级列表的副文本
        isShowSubText = a.getBoolean(R.styleable.AutoEditTextSpinner_showSubText, true);

        a.recycle();
    }

    private void initEditText(Context context) {
        //初始化右边图标
        setDrawableRight(drawableRight);
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        // One RecyclerView is created here and handed to every PopupWindow that showPopupWindow
        // builds.
        mRecyclerView = new RecyclerView(context);

        //初始化适配器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mDropAdapter = new DropAdapter());

        //如果设置为数字键盘
        if (isNumber) setKeyListener(new DigitsKeyListener(false, true));
        //如果为自动加载
        if (isAuto) setAdapter(new AutoAdapter());

        // Handles clicks in the typed-suggestion dropdown; the field text itself is filled by
        // AutoCompleteTextView, which converts the item with toString and so with getValue.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position refers to the filtered suggestion list
                AutoEdtInfo autoEdtInfo = (AutoEdtInfo) adapterView.getItemAtPosition(position);
                if(listener != null) {
                    listener.onAutoClick(position, autoEdtInfo);
                }
            }
        });

    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts, and only when the arrow mode is on.
        if (drawableRight != null && event.getAction() == MotionEvent.ACTION_UP && isDropDown) {
            if (rBounds == null) {
                rBounds = drawableRight.getBounds();
            }

            int x = (int) event.getX();
            // The hit zone is the right padding plus twice the drawable width; for example width
            // 600, drawable 40 and padding 10 give x > 510.
            if (x > this.getWidth() - (rBounds.width() * 2 + this.getPaddingRight())){
                if (autoList != null) {
                    showPopupWindow(mRecyclerView);
                }
                // Returning without calling super keeps the text view from handling this lift as a
                // normal tap.
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds a new PopupWindow around the given view on each call. It does nothing while the field
     * is disabled or not editable, or when there are no entries.
     */
    public void showPopupWindow(View view) {
        if(!editable || !enabled) {
            return;
        }
        if(autoList.size() == 0) {
            return;
        }
        clearFocus();
        if(isDialog) {
            //对话框样式
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;

            // Width is three quarters of the screen; for example 1080px gives 1080 - 270 = 810.
            popupWindow = new PopupWindow(view, width - (width / 4), WindowManager.LayoutParams.WRAP_CONTENT);
            int[] location = new int[2];
            view.getLocationOnScreen(location); //获取屏幕位置
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(dropDownBackground);
            // Requires the context to be an Activity, since the popup is centred on its decor
            // view.
            popupWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // Only the dialog style dims the window, so only it registers the listener that
            // restores full opacity.
            popupWindow.setOnDismissListener(this);
            backgroundAlpha(0.5f);
        }else {
            //下拉样式
            popupWindow = new PopupWindow(view, getMeasuredWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
            int[] location = new int[2];
            view.getLocationOnScreen(location);//获取屏幕位置

            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(dropDownBackground);
            popupWindow.showAsDropDown(this);
        }
    }

    /**
     * 控制窗口背景颜色透明变化
     *
     * @param bgAlpha 透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not only the popup background.
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity)context).getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        backgroundAlpha(1f);
    }

    public void setDrawableRight(Drawable d) {
        if (d != null) {
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
            // to its minimum width and height; a null drawable is ignored.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            setCompoundDrawables(null, null, d, null);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Any non-null right drawable becomes the tap target for the popup; passing null keeps the
        // previously recorded one.
        if (right != null) {
            drawableRight = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * 设置数据列表
     */
    public void setAutoList(ArrayList<AutoEdtInfo> list){
        // The copy runs under the lock so a filter pass on the worker thread never sees a
        // half-filled list; null just leaves the list empty.
        synchronized (autoList) {
            autoList.clear();
            if(list != null) {
                autoList.addAll(list);
            }
        }
        // Only the popup adapter is told; typed suggestions pick up the new entries at the next
        // filter pass.
        mDropAdapter.notifyDataSetChanged();
    }

    /**
     * 设置数据列表
     */
    public void setAutoListString(List<String> list){
        // Each string is wrapped with an empty sub value, and sub text is switched off, which
        // affects only row views created afterwards.
        synchronized (autoList) {
            autoList.clear();
            setIsShowSubText(false);

            if(list != null) {
                for (String s : list) {
                    autoList.add(new MyAutoInfo(s));
                }
            }
        }
        mDropAdapter.notifyDataSetChanged();
    }

    /**
     * 设置数据列表
     */
    public void setAutoListString(String[] list){
        // Same as the list overload, for an array.
        synchronized (autoList) {
            autoList.clear();
            setIsShowSubText(false);

            if(list != null) {
                for (String s : list) {
                    autoList.add(new MyAutoInfo(s));
                }
            }
        }
        mDropAdapter.notifyDataSetChanged();
    }


    /**
     * 设置当前下标
     * @param position 下标
     */
    public void setSelection(int position){
        // Positions past the end are ignored; the text comes from toString, which is getValue.
        if(position < autoList.size()){
            setText(autoList.get(position).toString());
        }
    }

    public void setIsNumber(boolean isNumber) {
        // isNumber and isAuto are read only during construction, so setting them later does not
        // change the key listener or adapter.
        this.isNumber = isNumber;
    }

    public void setIsAuto(boolean isAuto) {
        this.isAuto = isAuto;
    }

    public void setIsDropDown(boolean isDropDown) {
        // Read on every touch, and isDialog on every popup, so changes take effect at once.
        this.isDropDown = isDropDown;
    }

    public void setIsDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    public void setItemTextColor(int itemTextColor) {
        // Colors and sizes are applied when a row view is created, so rows already built keep the
        // old values; text sizes are applied only in AutoAdapter rows.
        this.itemTextColor = itemTextColor;
    }

    public void setItemSubTextColor(int itemSubTextColor) {
        this.itemSubTextColor = itemSubTextColor;
    }

    public void setItemTextSize(int itemTextSize) {
        this.itemTextSize = itemTextSize;
    }

    public void setItemSubTextSize(int itemSubTextSize) {
        this.itemSubTextSize = itemSubTextSize;
    }

    public void setIsShowSubText(boolean isShowSubText) {
        this.isShowSubText = isShowSubText;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flag is also kept locally because showPopupWindow checks it.
        super.setEnabled(enabled);
        this.enabled = enabled;
    }

    /**
     * 设置是否可编辑
     */
    public void setEditable(boolean editable) {
        // Only blocks the popup; it does not stop typing in the field.
        this.editable = editable;
    }

    public void setOnAutoClickListener(OnAutoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adapter for the typed-suggestion dropdown. mList holds the latest filter result, and
     * publishResults replaces the whole list object.
     */
    public class AutoAdapter extends BaseAdapter implements Filterable {

        ArrayList<AutoEdtInfo> mList = new ArrayList<>();

        private void setData(ArrayList<AutoEdtInfo> list){
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public AutoEdtInfo getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder tag;
            View root;
            // New rows are styled once here; recycled rows reuse their holder and keep that
            // styling.
            if(view == null) {
                tag = new ViewHolder();
                root = mLayoutInflater.inflate(R.layout.item_auto_edt, null);
                tag.value = (TextView) root.findViewById(R.id.value);
                tag.sub_value = (TextView) root.findViewById(R.id.sub_value);
                tag.value.setTextColor(itemTextColor);
                tag.sub_value.setTextColor(itemSubTextColor);

                tag.value.setTextSize(itemTextSize);
                tag.sub_value.setTextSize(itemSubTextSize);

                // Sub text visibility is fixed at inflation time from the current flag.
                tag.sub_value.setVisibility(isShowSubText? VISIBLE : GONE);
                root.setTag(tag);
            } else {
                root = view;
                tag = (ViewHolder) root.getTag();
            }
            AutoEdtInfo info = getItem(i);
            tag.value.setText(info.getValue());
            tag.sub_value.setText(info.getSubValue());
            return root;
        }

        private class ViewHolder {
            TextView value;
            TextView sub_value;
        }

        @Override
        public Filter getFilter() {
            if(filter == null) filter = new ArrayFilter();
            return filter;
        }

        private class ArrayFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<AutoEdtInfo> list = new ArrayList<>();
                if (constraint != null && constraint.length() != 0) {
                    String filterStr = constraint.toString().toLowerCase();
                    // Iterating autoList under the same lock as the setters keeps this
                    // worker-thread pass consistent.
                    synchronized (autoList) {
                        for (AutoEdtInfo info : autoList){
                            if (info.getValue() != null && info.getValue().toLowerCase().contains(filterStr)) {
                                list.add(info);
                            }
                        }
                    }
                    filterResults.values = list;
                    filterResults.count = list.size();
                } else {
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result is reported as invalidated rather than changed.
                mList = (ArrayList<AutoEdtInfo>) results.values;
                if(results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }
        }
    }

    /**
     * Wraps a plain string as an entry with an empty sub value.
     */
    private class MyAutoInfo extends AutoEdtInfo {

        private String value;
        private MyAutoInfo(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public String getSubValue() {
            return "";
        }
    }

    /**
     * Base type for entries; toString returns getValue, which setSelection and the suggestion text
     * conversion rely on.
     */
    public static abstract class AutoEdtInfo implements AutoEdtInfo2 {
        @Override
        public String toString() {
            return getValue();
        }
    }

    private interface AutoEdtInfo2 {
        String getValue();
        String getSubValue();
    }


    /**
     * Adapter for the popup list. It always shows all of autoList, unfiltered, with positions that
     * index autoList directly.
     */
    public class DropAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so the row keeps its layout
            // parameters.
            return new ViewHolder(mLayoutInflater.inflate(R.layout.item_auto_edt, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bindView(position);
            // The click listener is rebound on every bind, so it always captures the position
            // currently shown.
            setListener(position, holder);
        }

        protected void setListener(final int position, RecyclerView.ViewHolder holder) {
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the entry to the listener, copies its value into the field and
                    // closes the most recently shown popup.
                    AutoEdtInfo autoEdtInfo = autoList.get(position);
                    if(listener != null) {
                        listener.onAutoClick(position, autoEdtInfo);
                    }
                    setText(autoEdtInfo.getValue());
                    popupWindow.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return autoList.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            private TextView value;
            private TextView sub_value;

            ViewHolder(View itemView) {
                super(itemView);
                this.value = (TextView) itemView.findViewById(R.id.value);
                this.sub_value = (TextView) itemView.findViewById(R.id.sub_value);
                // Colors and sub text visibility are set once per holder; text sizes are not set
                // for popup rows.
                this.value.setTextColor(itemTextColor);
                this.sub_value.setTextColor(itemSubTextColor);
                this.sub_value.setVisibility(isShowSubText? VISIBLE : GONE);
            }

            void bindView(int position) {
                // Reads autoList live, so the adapter must be notified after every change to it.
                AutoEdtInfo autoEdtInfo = autoList.get(position);
                value.setText(autoEdtInfo.getValue());
                sub_value.setText(autoEdtInfo.getSubValue());
            }

        }

    }

    /**
     * Positions differ by path: from the suggestion dropdown they index the filtered list, and
     * from the popup they index the full autoList.
     */
    public interface OnAutoClickListener<T extends AutoEdtInfo> {
        void onAutoClick(int position, T info);
    }

}
