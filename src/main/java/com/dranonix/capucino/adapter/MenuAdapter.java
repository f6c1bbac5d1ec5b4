/*
 * Renders a three-level menu from a flat list of entities, each of which is cast to MenuItem.
 * Level 1 and level 2 rows color their title by checked state, each level with its own pair of
 * colors. Level 3 rows show a divider only under one fixed title.
 */
package com.dranonix.capucino.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dranonix.capucino.R;
import com.dranonix.capucino.model.MenuItem;

import java.util.List;

public class MenuAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder>{

    public static final int TYPE_LEVEL_1 = 0;
    public static final int TYPE_LEVEL_2 = 1;
    public static final int TYPE_LEVEL_3 = 2;

    public MenuAdapter(List<MultiItemEntity> data) {
        super(data);
        // The level constants must match each MenuItem's item type so that each row gets its
        // layout.
        addItemType(TYPE_LEVEL_1, R.layout.item_menu_lv1);
        addItemType(TYPE_LEVEL_2, R.layout.item_menu_lv2);
        addItemType(TYPE_LEVEL_3, R.layout.item_menu_lv3);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Every entity must be a MenuItem, or this cast throws ClassCastException.
        MenuItem menu = (MenuItem) item;
        switch (helper.getItemViewType()){
            case TYPE_LEVEL_1:
                helper.setText(R.id.tv_title,menu.getTitle());
                // Both branches set a color, so a recycled row never keeps the previous item's
                // color.
                if(menu.isChecked()){
                    helper.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.colorAccent));
                }else {
                    helper.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.color_747474));
                }
                break;
            case TYPE_LEVEL_2:
                helper.setText(R.id.tv_title,menu.getTitle());
                if(menu.isChecked()){
                    helper.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.color_c1a15e));
                }else {
                    helper.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.color_dbdbdb));
                }
                break;
            case TYPE_LEVEL_3:
                // line1 is shown only when the title equals the literal "产品中心".
                helper.setVisible(R.id.line1,menu.getTitle().equals("产品中心"));
                helper.setText(R.id.tv_title,menu.getTitle());
                break;
        }
    }
}
