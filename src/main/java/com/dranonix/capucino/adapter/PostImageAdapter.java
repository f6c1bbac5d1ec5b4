/*
 * Shows picked images for a post, where each item is either an Integer resource id or a String
 * path. Glide loads both kinds of item. Integer items hide the delete icon, and clicks on the
 * image or delete icon go to the adapter's child-click listener. getImagePath returns only the
 * String items.
 */
package com.dranonix.capucino.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranonix.capucino.R;

import java.util.ArrayList;
import java.util.List;

public class PostImageAdapter extends BaseViewAdapter<Object> {

    private Activity context;
    private RequestOptions options;
    public PostImageAdapter(Activity context) {
        super(R.layout.image);
        this.context = context;
        // The same icon is used as the placeholder and the error image. Animation is off, and the
        // decoded resource is cached on disk.
        options = new RequestOptions()
                .error(R.mipmap.icon_place_img)
                .placeholder(R.mipmap.icon_place_img)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        ImageView ivImg = helper.getView(R.id.iv_img);
        Glide.with(context).load(item).apply(options).into(ivImg);
        ImageView ivDelete = helper.getView(R.id.iv_delete);
        // Integer items get no delete icon; every other item shows it.
        if(item instanceof Integer){
            ivDelete.setVisibility(View.GONE);
        }else {
            ivDelete.setVisibility(View.VISIBLE);
        }
        helper.addOnClickListener(R.id.iv_img);
        helper.addOnClickListener(R.id.iv_delete);
    }

    /**
     * Every non-Integer item is cast to String, so any other type would throw. For example, a path
     * p1, then a resource id, then a path p2 gives [p1, p2].
     */
    public List<String> getImagePath(){
        List<String> list = new ArrayList<>();
        for (int i = 0; i < getData().size(); i++) {
            if(!(getData().get(i) instanceof Integer)){
                list.add((String) getData().get(i));
            }
        }
        return list;
    }
}
