/*
 * Shows a two-level filter list in which group rows (CaseAttrBean) expand and collapse, and child
 * rows (SlistBean) toggle a checked state. Children whose is_choice is "1" toggle independently.
 * All other children are single-choice within their group: the adapter position of the checked
 * child is stored in SpUtils under the parent id and rechecked against the data on each tap.
 * selectCount is a running total of checked children that is adjusted in the click handlers. Every
 * child tap and every resetCount reports it through the abstract onItemSelect.
 */
package com.dranonix.capucino.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dranonix.capucino.R;
import com.dranonix.capucino.model.CaseAttrBean;

import java.util.List;

import org.ql.bundle.utils.SpUtils;

public abstract class ExpandableItemAdapter extends
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * These values must match getItemType of the entities so that each row gets the right layout.
     */
    public static final int TYPE_LEVEL_1 = 0;
    public static final int TYPE_LEVEL_2 = 1;

    /**
     * Only the click handlers and resetCount change this; it is never recounted from the data.
     */
    private int selectCount = 0;

    /**
     * Persists, per parent id, the adapter position of the last checked single-choice child.
     */
    private SpUtils sp;

    public ExpandableItemAdapter(List<MultiItemEntity> data, Context context) {
        super(data);

        addItemType(TYPE_LEVEL_1, R.layout.item_filter_group);
        addItemType(TYPE_LEVEL_2, R.layout.item_filter_child);

        sp = new SpUtils(context);
    }

    /**
     * Zeroes the count and reports it, but leaves the checked flags on the items as they are.
     */
    public void resetCount() {
        selectCount = 0;
        onItemSelect(selectCount);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_1:
                final CaseAttrBean attrBean = (CaseAttrBean) item;
                holder.setText(R.id.name, attrBean.getAttr_name())
                        .setImageResource(R.id.iv, attrBean.isExpanded() ? R.mipmap.icon_arrow_top_gray : R.mipmap.icon_arrow_bottom_gray);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, because expanding or collapsing
                        // other groups shifts it after bind.
                        int pos = holder.getAdapterPosition();
                        if (attrBean.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    }
                });
                break;
            case TYPE_LEVEL_2:
                final CaseAttrBean.SlistBean childBean = (CaseAttrBean.SlistBean) item;
                holder.setText(R.id.name, childBean.getAttr_name());
                final TextView tv = (TextView) (holder.itemView.findViewById(R.id.name));
                // The selected state of the TextView is what shows the child as checked.
                tv.setSelected(childBean.isChecked());

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The value "1" marks a multi-select child, which simply flips its flag
                        // and adjusts the count by one.
                        if (childBean.getIs_choice().equals("1")) {
                            childBean.setChecked(!childBean.isChecked());
                            tv.setSelected(childBean.isChecked());
                            if (childBean.isChecked()) {
                                selectCount++;
                            } else {
                                selectCount--;
                            }
                            onItemSelect(selectCount);
                        } else {
                            // The default of -1 means no checked child has been stored for this
                            // group.
                            int oldPosition = sp.getInt(childBean.getParentID(), -1);
                            if (oldPosition != -1) {
                                // Rows above may have expanded or collapsed since it was stored.
                                oldPosition = findCheckedSibling(holder.getAdapterPosition());
                            }
                            // No checked sibling was found: the tapped child becomes checked and
                            // its position is stored.
                            if (oldPosition == -1) {
                                childBean.setChecked(true);
                                notifyItemChanged(holder.getAdapterPosition());
                                sp.put(childBean.getParentID(), holder.getAdapterPosition());
                                selectCount++;
                            } else {
                                // Tapping the already checked child toggles it, so single-choice
                                // groups can also be cleared.
                                if (oldPosition == holder.getAdapterPosition()) {
                                    childBean.setChecked(!childBean.isChecked());
                                    tv.setSelected(childBean.isChecked());
                                    if (childBean.isChecked()) {
                                        selectCount++;
                                    } else {
                                        selectCount--;
                                    }
                                } else {
                                    // Another sibling is checked: it is unchecked and redrawn,
                                    // and the tapped one takes its place. The null check covers a
                                    // position that getItem cannot resolve.
                                    CaseAttrBean.SlistBean bean = (CaseAttrBean.SlistBean) getItem(oldPosition);
                                    if (bean != null) {
                                        if (bean.isChecked()) selectCount--;
                                        bean.setChecked(false);
                                        notifyItemChanged(oldPosition);
                                    }
                                    childBean.setChecked(true);
                                    notifyItemChanged(holder.getAdapterPosition());
                                    // Example: a group at 0 has children at 1 to 3, and 2 is
                                    // checked. Tapping 3 finds 2, unchecks it and checks 3. The
                                    // stored position becomes 3, and the count goes down one and
                                    // up one.
                                    sp.put(childBean.getParentID(), holder.getAdapterPosition());
                                    selectCount++;
                                }
                            }
                            onItemSelect(selectCount);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Walks back over the contiguous level-2 rows to the group's first child, then scans forward
     * until a non-child row. It returns the first checked index, or -1 when none is checked or the
     * position is out of range. Because group rows break each run, only siblings from the same
     * group are considered.
     */
    private int findCheckedSibling(int position) {
        List<MultiItemEntity> data = getData();
        if (position < 0 || position >= data.size()) return -1;
        int start = position;
        while (start > 0 && data.get(start - 1).getItemType() == TYPE_LEVEL_2) start--;
        for (int i = start; i < data.size() && data.get(i).getItemType() == TYPE_LEVEL_2; i++) {
            if (((CaseAttrBean.SlistBean) data.get(i)).isChecked()) return i;
        }
        return -1;
    }

    /**
     * Receives the running total after each change.
     */
    public abstract void onItemSelect(int selectCount);
}
