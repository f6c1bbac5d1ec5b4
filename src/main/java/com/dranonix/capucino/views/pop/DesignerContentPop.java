/*
 * Read-only bottom popup, 260dp tall, that shows the designer name, level name and description
 * passed to its constructor.
 */
package com.dranonix.capucino.views.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dranonix.capucino.R;

import org.ql.bundle.utils.ConvertUtils;

public class DesignerContentPop extends BasePop {


    public DesignerContentPop(Context context, String name, String levelName, String des) {
        super(context);

        View view = View.inflate(context, R.layout.window_designer_content, null);
        setContentView(view);
        setHeight(ConvertUtils.dp2px(260, context));
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvLevelName = view.findViewById(R.id.tv_level_name);
        TextView tvContent = view.findViewById(R.id.tv_content);

        tvName.setText(name);
        tvLevelName.setText(levelName);
        tvContent.setText(des);

    }

    /**
     * Anchors to the bottom of the parent's window, centred horizontally, with no offset.
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * Hooks read by BasePop; this popup answers true for transparency and false for full screen.
     */
    @Override
    protected boolean isTransparency() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

}
