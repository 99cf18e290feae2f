/*
 * Shows a horizontal, scrollable row of circular image thumbnails with an add button kept at the
 * end. Callers can react to taps, deletes and a size cap. The constructor inflates the layout and
 * finds its parts by child index, onFinishInflate copies the button's size for later thumbnails,
 * and add inserts each new thumbnail just before the button. Positions given to listeners are
 * child indices in the inner row, so thumbnails run from 0 to getCount() - 1. The owner removes
 * items and should call onChildCountChanged after changing the row.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.glid.GlideImgManager;

public class ImageGroup extends LinearLayout {

    /**
     * Inner row holding the thumbnails followed by the add button; every index-based method here
     * reads it.
     */
    protected LinearLayout  linearLayout;
    protected ImageView     attach;
    protected TextView      textView;
    /**
     * Width and height taken from the add button's layout params and reused for every thumbnail.
     */
    protected int imgW,imgH;
    /**
     * Maximum number of thumbnails; 0 or below means no cap, since each check also requires limits
     * > 0.
     */
    protected int limits;
    protected int marginRight;
    /**
     * When false, onChildCountChanged hides the add button once the cap is reached.
     */
    private boolean isAddButtonVisible = true;

    public ImageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_imagegroup, this);
        // This lookup depends on the inflated layout: the root's first child is a LinearLayout
        // whose child 0 is a HorizontalScrollView wrapping the row and whose child 2 is the
        // caption TextView, so reordering that layout breaks these casts.
        linearLayout = (LinearLayout) ((HorizontalScrollView) ((LinearLayout) getChildAt(0)).getChildAt(0)).getChildAt(0);
        textView = (TextView) ((LinearLayout) getChildAt(0)).getChildAt(2);
        // Before any add, the row holds just the add button, so index 0 is that button.
        attach = (ImageView) linearLayout.getChildAt(0);
        TypedArray a  = context.obtainStyledAttributes(attrs, R.styleable.ImageGroup);
        if (a != null) {
            // Attributes are read by position in the styleable array: index 1 is the cap (default
            // 0, no cap) and index 0 the right margin (default 10).
            limits = a.getInt(1, 0);
            marginRight = a.getInt(0, 10);
            String textContent = a.getString(2);
            if (textContent != null) {
                textView.setText(textContent);
            }
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 记录初始size 供添加新图像之用
        imgW = attach.getLayoutParams().width;
        imgH = attach.getLayoutParams().height;
        // 添加图片按钮监听
        attach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAttachClickListener != null) {
                    onAttachClickListener.onAttachClick();
                }
            }
        });
    }

    /**
     * Adds in order and stops at the first URI that add rejects. With a cap of 3 and two
     * thumbnails, passing four URIs adds one, reports the second to the limit listener and skips
     * the rest.
     */
    public void add(Uri[] uris) {
        for (int i = 0; i < uris.length; i++) {
            if (!add(uris[i])) {
                break;
            }
        }
    }

    public boolean add(Uri uri) {
        // 超出最大数量限制
        if (getCount() >= limits && limits > 0) {
            if (onLimitsExceedListener != null) {
                onLimitsExceedListener.onLimitsExceed(limits, getCount());
            }
            return false;
        }
        // 加载image 并设置删除按钮
        final View view = View.inflate(getContext(), R.layout.view_imageview_delete, null);
        (view.findViewById(R.id.tv_1)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    // The position is looked up on each click rather than captured, so it follows
                    // earlier removals; it is -1 if this view has left the row.
                    onDeleteListener.onDelete(getPosition(view));
                }
            }
        });
        // 设置自身点击监听
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int position = getPosition(view);
                    onItemClickListener.onItemClick(position, v);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW, imgH);
        params.setMargins(0, 0, Quicker.dp2px(getContext(), marginRight), 0);
        // Inserting at childCount - 1 places the thumbnail before the last child. The first add
        // goes to index 0 and pushes the button to the end, and later adds keep the button last.
        linearLayout.addView(view, linearLayout.getChildCount() - 1, params);

        ImageView imageView = ((ImageView) view.findViewById(R.id.image));
        GlideImgManager.glideLoaderCircle(getContext(), uri.toString(), imageView);
        return true;
    }

    /**
     * Linear search of the row by equality; returns the child index, or -1 when the view is not a
     * child.
     */
    protected int getPosition(View v) {
        int position = -1;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i).equals(v)) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void remove(View view) {
        linearLayout.removeView(view);
    }

    /**
     * Takes the same row indices that the item and delete listeners report.
     */
    public void removeAt(int index) {
        linearLayout.removeViewAt(index);
    }

    public int getCount() {
        // Subtracts one for the add button, which stays in the row.
        return linearLayout.getChildCount() - 1;
    }

    public View getAt(int index) {
        return linearLayout.getChildAt(index);
    }

    // listeners
    protected OnItemClickListener        onItemClickListener;
    protected OnAttachClickListener      onAttachClickListener;
    protected OnLimitsExceedListener     onLimitsExceedListener;
    protected OnDeleteListener           onDeleteListener;

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public interface OnAttachClickListener {
        void onAttachClick();
    }

    public interface OnLimitsExceedListener {
        void onLimitsExceed(int limits, int target);
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    public void setOnAttachClickListener(OnAttachClickListener l) {
        this.onAttachClickListener = l;
    }

    public void setOnLimitsExceedListener(OnLimitsExceedListener l) {
        this.onLimitsExceedListener = l;
    }

    public void setOnDeleteListener(OnDeleteListener l) {
        this.onDeleteListener = l;
    }

    public void setAddButttonVisiable(boolean b){
        isAddButtonVisible = b;
    }

    /**
     * The owner calls this after adding or removing. count > limits - 1 means count >= limits, so
     * with a cap of 3 the button hides at three thumbnails only when isAddButtonVisible is false;
     * below the cap it is shown.
     */
    public void onChildCountChanged(){
        if(getCount()>limits-1&&limits>0){
            attach.setVisibility(isAddButtonVisible?VISIBLE:GONE);
        }else{
            attach.setVisibility(VISIBLE);
        }
    }

    public int getLimits() {
        return limits;
    }
}
