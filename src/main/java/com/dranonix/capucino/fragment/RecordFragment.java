/*
 * Base for record lists with pull-to-refresh and a select-all/delete bottom bar, inflated from
 * fragment_record. Subclasses provide initView and onRefresh, and override onAllCheckedChanged and
 * deleteDate. They report the number of selected items through setNum, and that count controls
 * deleting. A tap on the delete area opens the confirm dialog only when the count is above zero.
 * Confirming closes the dialog and then calls deleteDate.
 */
package com.dranonix.capucino.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonix.capucino.R;
import com.dranonix.capucino.utils.CommonDialogBuilder;

public abstract class RecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout llAll;
    private CheckBox checkBoxAll;
    private TextView tv_num;
    /**
     * Selected-item count last passed to setNum; it is shown in tv_num and controls whether delete
     * opens the dialog.
     */
    protected int number = 0;
    private LinearLayout llDelete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        llAll = view.findViewById(R.id.llAll);
        checkBoxAll = view.findViewById(R.id.checkBoxAll);
        tv_num = view.findViewById(R.id.tv_num);
        llDelete = view.findViewById(R.id.llDelete);
        initSwipeRefreshColors(swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(this);

        // A click listener rather than a checked-change listener, so setCheckBoxAll changing the
        // box from code does not call onAllCheckedChanged.
        checkBoxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAllCheckedChanged(checkBoxAll.isChecked());
            }
        });
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count of zero or less ignores the tap.
                if(number>0){
                    showDeleteDialog();
                }
            }
        });

        initView(recyclerView);

        return view;
    }

    protected abstract void initView(RecyclerView mRv);

    /**
     * 全选图标改变时的回调
     */
    public void onAllCheckedChanged(boolean isChecked){

    }

    public RecyclerView getRv() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * 设置底部布局的显示
     */
    public void setBottomBar(boolean visiable){
        // GONE removes the bar from the layout instead of just hiding it.
        llAll.setVisibility(visiable?View.VISIBLE:View.GONE);
    }

    /**
     * 显示数量
     */
    public void setNum(int number){
        this.number=number;
        // Example: setNum(3) stores 3 and shows "(3)".
        tv_num.setText("("+this.number+")");
    }

    /**
     * checkBoxAll状态
     */
    public void setCheckBoxAll(boolean isCheck){
        checkBoxAll.setChecked(isCheck);
    }

    private CommonDialogBuilder deleteDialog;
    /**
     * 删除弹框
     */
    public void showDeleteDialog() {
        // The first call builds the dialog through createDialog and wires its buttons; later calls
        // reuse it and only call showDialog.
        if(deleteDialog==null){
            deleteDialog=new CommonDialogBuilder();
            deleteDialog.createDialog(getActivity(),R.layout.dialog_message,0f,0f,Gravity.CENTER);
            deleteDialog.setText(R.id.tv_title,"删除浏览记录");
            deleteDialog.setText(R.id.tv_text,"确定删除浏览记录？删除该记录后无法恢复");
            deleteDialog.setOnClick(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.cancle();
                }
            });
            deleteDialog.setOnClick(R.id.tv_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed first, so the subclass's deletion runs after it is
                    // dismissed.
                    deleteDialog.cancle();
                    deleteDate();
                }
            });
        }else {
            deleteDialog.showDialog();
        }

    }

    /**
     * Does nothing by default; subclasses delete the selected records here.
     */
    public void deleteDate(){ }
}
