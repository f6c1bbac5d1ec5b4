/*
 * Shows the signed-in user's messages in a list, one row per message, with a read marker on each
 * row. onCreate builds the views and adapter in initView, then getMesg fetches the messages
 * through MineManager. initMessage appends the results to the messages list, which the adapter and
 * the item decoration both read. Tapping a row opens MessageDtl for that message, and the back
 * icon leaves the screen.
 */
package com.dranonix.capucino.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Response;
import com.dranonix.capucino.R;
import com.dranonix.capucino.activity.BaseActivity;
import com.dranonix.capucino.adapter.BaseViewAdapter;
import com.dranonix.capucino.callback.DialogCallback;
import com.dranonix.capucino.manager.MineManager;
import com.dranonix.capucino.model.BaseRespone;
import com.dranonix.capucino.model.MessageBean;

import java.util.ArrayList;
import java.util.List;

import org.ql.bundle.utils.StringUtils;
import org.ql.bundle.views.HoverItemView.HoverItemDecoration;
import org.ql.bundle.views.HoverItemView.MessageItemDecoration;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private BaseViewAdapter<MessageBean.Message> mAdapter;
    private RecyclerView mRecyclerView;
    private ImageView mIvBack;
    /**
     * Shared by the adapter, which receives it through setNewData, and by the decoration callback,
     * which indexes into it by position, so it must hold the rows the adapter shows, in the same
     * order.
     */
    private List<MessageBean.Message> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        changeStatusBarTextColor(true);
        // initView has to run before getMesg, because initMessage calls setNewData on mAdapter,
        // which initView creates.
        initView();
        getMesg();
    }

    @Override
    protected int setStatusBarColor() {
        return getColorRes(R.color.color_f2f2f2);
    }

    public void getMesg() {
        MineManager.getInstance().getMyMsg(new DialogCallback<BaseRespone<MessageBean>>(this) {
            @Override
            public void onSuccess(Response<BaseRespone<MessageBean>> response) {
                // data can be null here; initMessage checks for that and then does nothing.
                MessageBean data = response.body().data;
                initMessage(data);
            }
        });
    }

    private void initMessage(MessageBean data) {
        if (data == null) return;

        // A null or empty list leaves the adapter unchanged. Each successful response is added to
        // what is already in messages rather than replacing it.
        if (data.getList() != null && data.getList().size() > 0) {
            messages.addAll(data.getList());
            mAdapter.setNewData(messages);
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new MessageItemDecoration(this, new HoverItemDecoration.BindItemTextCallback() {
            @Override
            public String getItemText(int position) {
                // Supplies the time of the message at this position as the text the decoration
                // binds for that item.
                return messages.get(position).getTime();
            }
        }));
        initAdapter();

        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
    }

    private void initAdapter() {
        mAdapter = new BaseViewAdapter<MessageBean.Message>(R.layout.item_message) {
            @Override
            protected void convert(BaseViewHolder helper, MessageBean.Message item) {
                helper.setText(R.id.tv_title, StringUtils.null2Length0(item.getTitle()));
                helper.setText(R.id.tv_content, StringUtils.null2Length0(item.getContent()));
                // The marker shows only when isreaded is exactly "2"; null, empty or any other
                // value hides it. Both branches set visibility because recycled holders keep their
                // last state.
                if (!TextUtils.isEmpty(item.getIsreaded()) && item.getIsreaded().equals("2"))
                    helper.setVisible(R.id.iv_is_read, true);
                else
                    helper.setVisible(R.id.iv_is_read, false);
            }
        };

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The whole Message object goes into the Intent under the key "message" for
                // MessageDtl to read.
                MessageBean.Message item = mAdapter.getItem(position);
                Intent intent = new Intent(MessageActivity.this, MessageDtl.class);
                intent.putExtra("message", item);
                startActivity(intent);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
