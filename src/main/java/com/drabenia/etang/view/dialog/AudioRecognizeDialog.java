/*
 * Builds a dialog that plays a looping wave animation while it is open and is cancelled by a touch
 * outside it. Builder.create inflates the layout and finds the wave image. It then starts the
 * animation straight away and registers a dismiss listener that stops it. The animation therefore
 * runs from creation until dismissal, not only while the dialog is on screen.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabenia.etang.R;

public class AudioRecognizeDialog extends BaseDialog {

    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEGATIVE = 2;

    public AudioRecognizeDialog(Context context) {
        super(context);
    }

    public AudioRecognizeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * These fields hold the view and animation from the latest create call; the dismiss
         * listener stops whatever animationDrawable refers to when it fires.
         */
        Context context;
        ImageView ivLoad;
        AnimationDrawable animationDrawable;

        public Builder(Context context) {
            this.context = context;
        }

        public AudioRecognizeDialog create() {
            return create(BUTTON_POSITIVE + BUTTON_NEGATIVE);
        }

        public AudioRecognizeDialog create(int flag) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AudioRecognizeDialog dialog = new AudioRecognizeDialog(context,
                    R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_audio_recognize, null);


            // The image view has to be found before showLoadAnim, which reads its drawable.
            ivLoad = (ImageView) layout.findViewById(R.id.wave_view);

            showLoadAnim();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    hideLoadAnim();
                }
            });


            dialog.setCanceledOnTouchOutside(true);

            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return dialog;
        }

        private void showLoadAnim() {
            ivLoad.setImageResource(R.drawable.circle_anim);
            // The drawable loaded from circle_anim is cast to AnimationDrawable, so that resource
            // must be an animation list.
            animationDrawable = (AnimationDrawable) ivLoad.getDrawable();
            animationDrawable.start();
        }

        private void hideLoadAnim() {
            if (animationDrawable != null) {
                animationDrawable.stop();
                // Once the reference is cleared, a later dismiss finds null and does nothing.
                animationDrawable = null;
            }
        }


    }
}
