/*
 * Shows one food item in a dialog: a category name, a name-and-count text, a round picture loaded
 * from a URL through GlideImgManager, a description, and a "change" text. The Builder stores the
 * four texts and one listener, and create() writes them into the inflated layout. Tapping the
 * change text calls the listener and then closes the dialog.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.glid.GlideImgManager;

public class FoodDetailDialog extends BaseDialog {

    public static final int BUTTON_POSITIVE = 1;

    public static final int BUTTON_NEGATIVE = 2;

    public FoodDetailDialog(Context context) {
        super(context);
    }

    public FoodDetailDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String typeName;
        private String toodNameAndCount;
        private String foodPicUrl;
        private String foodDes;
        private View.OnClickListener onChangeOtherClickListner;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 品类
         *
         * @param typeName 品类 荤菜
         */
        public Builder setTypeName(String typeName) {
            this.typeName = typeName;
            return this;
        }

        /**
         * 食物
         *
         * @param toodNameAndCount 食物 食物data
         */
        public Builder setFoodNameCount(String toodNameAndCount) {
            this.toodNameAndCount = toodNameAndCount;
            return this;
        }

        /**
         * 设置食物图片、描述
         *
         * @param foodPicUrl 图片地址
         * @param foodDes    食物描述
         */
        public Builder setFoodDetail(String foodPicUrl, String foodDes) {
            this.foodPicUrl = foodPicUrl;
            this.foodDes = foodDes;
            return this;
        }

        /**
         * 点击"换一个"时的回调
         *
         * @param onChangeOtherClickListner 点击监听
         */
        public Builder setOnChangeOtherClickListener(View.OnClickListener onChangeOtherClickListner) {
            this.onChangeOtherClickListner = onChangeOtherClickListner;
            return this;
        }

        /**
         * Forwards to create(int) with 3.
         */
        public FoodDetailDialog create() {

            return create(3);
        }

        /**
         * The fields are copied into the views once here, so setters called after create() do not
         * change a dialog that already exists.
         */
        public FoodDetailDialog create(int textSize) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FoodDetailDialog dialog = new FoodDetailDialog(context, R.style.Theme_AlertBox_Dialog);

            View layout = inflater.inflate(R.layout.dialog_food_detail, null);
            TextView tvTypeName = (TextView) layout.findViewById(R.id.tv_type_name);
            TextView tvFoodNameCount = (TextView) layout.findViewById(R.id.tv_food_name_count);
            ImageView ivPic = (ImageView) layout.findViewById(R.id.iv_food_pic);
            TextView tvFoodDes = (TextView) layout.findViewById(R.id.tv_food_des);
            TextView tvChange = (TextView) layout.findViewById(R.id.tv_change);

            tvTypeName.setText(typeName);
            tvFoodNameCount.setText(toodNameAndCount);
            GlideImgManager.glideLoaderCircle(context,foodPicUrl,ivPic);
            tvFoodDes.setText(foodDes);
            // Unlike the other dialogs in this package, the listener runs before dismiss(). With
            // no listener set, a tap just closes the dialog.
            tvChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChangeOtherClickListner != null) {
                        onChangeOtherClickListner.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            // Touching outside closes the dialog without calling the change listener.
            dialog.setCanceledOnTouchOutside(true);
            // The dialog fills the window width, and its height wraps the inflated content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
