/*
 * Binds knowledge articles to list rows, each with a picture and the article title. Rows are
 * reused through a ViewHolder kept in the view's tag, so each bind only sets text and starts an
 * image load.
 */
package com.drabenia.etang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.common.glid.GlideImgManager;
import com.drabenia.etang.model.KnownBean;

import java.util.List;

/**
 * Health knowledge article list: picture and title per row. The caller's list is used directly,
 * so the caller calls notifyDataSetChanged after changing it.
 */
public class KnownListAdapter extends BaseAdapter {
    private List<KnownBean> list;

    public KnownListAdapter(List<KnownBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Read live from the shared list, so the count follows the caller's changes once notified.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; articles carry no stable id here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_known_list, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KnownBean knownBean = list.get(position);
        holder.tvTitle.setText(knownBean.getArticleTitle());
        // The picrotation value is passed to Glide as the image source; a reused row gets a fresh
        // load for its new article.
        GlideImgManager.glideLoader(knownBean.getPicrotation(), holder.ivPic);
        return convertView;
    }

    static class ViewHolder {
        ImageView ivPic;
        TextView tvTitle;
    }
}
