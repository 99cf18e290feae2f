/*
 * Binds Article items to list rows, each showing a title, display time, click count, small picture
 * and a type header with a circular icon. Built with isMoreType true, the rows are grouped by
 * type: a header appears only where the type name changes, and tapping its "more" area opens
 * ArticleListActivity for that type. With isMoreType false, every header is hidden.
 */
package com.drabenia.etang.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.ArticleListActivity;
import com.drabenia.etang.model.Article;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.glid.GlideImgManager;

import java.util.List;

/**
 * description：文章列表适配器<br>
 */
public class ArticleListAdapter extends BaseAdapter {

    /**
     * Backing data read directly by getCount, getItem and getView; an index here is the list
     * position as shown.
     */
    private List<Article> list;

    /**
     * Selects grouped mode, with visible type headers and a working "more" link; fixed at
     * construction.
     */
    private boolean isMoreType;

    public ArticleListAdapter(List<Article> list, boolean isMoreType) {
        this.list = list;
        this.isMoreType = isMoreType;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        // Only a fresh row gets a new holder. A recycled row keeps its holder, but its view fields
        // are still looked up again below on every call.
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.view_article_list_item, null);
            view.setTag(new ViewHolder());
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.ivTypeIcon = view.findViewById(R.id.iv_type_icon);
        holder.tvType = view.findViewById(R.id.tv_type_name);
        holder.tvMore = view.findViewById(R.id.tv_more);
        holder.tvTitle = view.findViewById(R.id.tv_title);
        holder.tvTime = view.findViewById(R.id.tv_time);
        holder.tvCount = view.findViewById(R.id.tv_count);
        holder.ivPic = view.findViewById(R.id.iv_pic);

        Article model = list.get(position);

        GlideImgManager.glideLoaderCircle(viewGroup.getContext(), model.getTypeIcon(), holder.ivTypeIcon);
        holder.tvType.setText(model.getTypeName());
        holder.tvTitle.setText(model.getArticleTitle());
        holder.tvTime.setText(DateUtil.getArticleDisplayTime(model.getUpdateDate()));
        holder.tvCount.setText(String.valueOf(model.getClickCount()));
        GlideImgManager.glideLoaderRound(viewGroup.getContext(), model.getPicsmall(), holder.ivPic, 2);
        // In grouped mode the listener goes on the parent of tvMore, so the whole area around the
        // "more" text is clickable. The header (the parent of the type icon) shows on row 0 and
        // wherever the type name differs from the previous row's. For types A, A, B it shows on
        // rows 0 and 2 and is gone on row 1. Names are compared, not type ids.
        if (isMoreType) {
            //有模板
            ((View) holder.tvMore.getParent()).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reads the item again at click time, so the click uses whatever sits at this
                    // position then. The bundle carries the type pid as "type" and the type name
                    // as "data", under the extra "bundle".
                    Article model = list.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", model.getTypePid());
                    bundle.putString("data", model.getTypeName());
                    Intent intent = new Intent(viewGroup.getContext(), ArticleListActivity.class);
                    intent.putExtra("bundle", bundle);
                    viewGroup.getContext().startActivity(intent);
                }
            });
            //第一项或类型与上一项不同时显示类型头，否则隐藏
            if (position == 0) {
                ((View) holder.ivTypeIcon.getParent()).setVisibility(View.VISIBLE);
            } else if (!list.get(position - 1).getTypeName().equals(model.getTypeName())) {
                ((View) holder.ivTypeIcon.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) holder.ivTypeIcon.getParent()).setVisibility(View.GONE);
            }
        } else {
            //无模板
            ((View) holder.ivTypeIcon.getParent()).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches a row's views in that row's tag.
     */
    private class ViewHolder {
        ImageView ivTypeIcon;
        TextView tvType;
        TextView tvMore;
        TextView tvTitle;
        TextView tvTime;
        TextView tvCount;
        ImageView ivPic;
    }
}
