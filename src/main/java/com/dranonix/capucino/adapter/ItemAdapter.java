/*
 * Binds a list of ItemBean rows with two layouts, chosen by item type 1 or 2.
 */
package com.dranonix.capucino.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;
import com.dranonix.capucino.model.ItemBean;

import java.util.List;

public class ItemAdapter extends BaseMultiItemQuickAdapter<ItemBean, BaseViewHolder> {
    private Context context;

    public ItemAdapter(Context context, List<ItemBean> data) {
        super(data);
        this.context = context;

        // The type ids 1 and 2 must match what ItemBean reports as its item type.
        addItemType(1,R.layout.item_mine);
        addItemType(2,R.layout.item_mine_white);
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemBean item) {
        // Only type 1 is bound, with an icon and a name. Type 2 rows show their layout exactly as
        // inflated.
        switch (holder.getItemViewType()){
            case 1:
                holder.setImageResource(R.id.img,item.getImg());
                holder.setText(R.id.name,item.getName());
                break;
        }
    }


}
