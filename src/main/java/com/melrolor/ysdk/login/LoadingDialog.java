/*
 * Shows a translucent loading dialog that cannot be cancelled. Its centered logo scales and fades
 * in over 400 ms and then bounces without end, while a full-screen layer consumes every touch. The
 * layout, the animation and a 40 s timeout timer are built together in createLayout. Dismiss and
 * the timeout both go through hideLayout, which cancels the animation; its cancel listener then
 * shrinks and fades the logo over 300 ms before calling Dialog.dismiss.
 */
package com.melrolor.ysdk.login;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrolor.sdk.api.util.ResUtil;
import com.melrolor.sdk.api.util.Logger;

public class LoadingDialog extends Dialog {
    //动画
    private AnimatorSet animatorSet;
    //倒计时器
    private CountDownTimer timeoutTimer;

    public LoadingDialog(Context context) {
        super(context, ResUtil.getStyleId(context, "gz_style_dialog_window_translucent"));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createLayout());
        // Together with the empty onBackPressed, neither the back key nor a tap outside can close
        // the dialog; closing comes only from dismiss or the timeout.
        setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        //不处理
    }

    @Override
    public void show() {
        super.show();
        // onCreate runs only on the first show. After a hide, the layout, animation and timer
        // start again.
        if (animatorSet == null) {
            setContentView(createLayout());
        }
    }

    @Override
    public void dismiss() {
        // Does not call Dialog.dismiss itself; the dialog closes only after the fade-out started
        // by cancelling animatorSet has finished.
        hideLayout();
    }

    public FrameLayout createLayout() {
        // The timer starts each time the layout is built: in onCreate, or on a show() after a hide,
        // so the 40 s limit counts from each showing.
        timeoutTimer = new CountDownTimer(40 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideLayout();
            }
        };
        timeoutTimer.start();
        FrameLayout frameLayout = new FrameLayout(getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Returning true consumes every touch, so no view in the dialog receives input.
                return true;
            }
        };
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        //加载动画效果
        final ImageView logoView = new ImageView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        logoView.setLayoutParams(layoutParams);
        logoView.setScaleType(ImageView.ScaleType.CENTER);
        logoView.setImageResource(ResUtil.getDrawableId(getContext(), "gz_ic_gzyx_logo"));
        frameLayout.addView(logoView);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(logoView, "scaleX", 0, 1);
        scaleXAnim.setDuration(400);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(logoView, "scaleY", 0, 1);
        scaleYAnim.setDuration(400);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(logoView, "alpha", 0, 1);
        alphaAnim.setDuration(400);

        //定义一个弹性插补器
        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(logoView, "translationY", -100, 0);
        bounceAnim.setInterpolator(new BounceInterpolator());
        // The bounce repeats forever, so the set never finishes on its own and onAnimationEnd has
        // nothing to do; only a cancel leads to closing.
        bounceAnim.setRepeatCount(ObjectAnimator.INFINITE);
        bounceAnim.setRepeatMode(ObjectAnimator.RESTART);
        bounceAnim.setDuration(1000);

        animatorSet = new AnimatorSet();
        // Scale and alpha run together over 400 ms, and the bounce from -100 px up to 0 starts
        // after them.
        animatorSet.play(scaleXAnim).with(scaleYAnim).with(alphaAnim).before(bounceAnim);
        animatorSet.start();

        // Added after start, but the set is still running when hideLayout cancels it, so the
        // cancel callback still fires.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            //取消时缩小淡出后关闭
            @Override
            public void onAnimationCancel(Animator animation) {
                // Starts from full size and opacity whatever the logo shows at that moment, so a
                // cancel during the 400 ms pop-in jumps to full size before shrinking.
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(logoView, "scaleX", 1, 0);
                scaleXAnim.setDuration(300);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(logoView, "scaleY", 1, 0);
                scaleYAnim.setDuration(300);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(logoView, "alpha", 1, 0);
                alphaAnim.setDuration(300);

                AnimatorSet fadeOutSet = new AnimatorSet();
                fadeOutSet.play(scaleXAnim).with(scaleYAnim).with(alphaAnim);
                fadeOutSet.start();
                fadeOutSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Calls Dialog.dismiss directly, because this class's own dismiss only
                        // starts the hiding sequence.
                        LoadingDialog.super.dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return frameLayout;
    }

    /**
     * Nulling the fields makes repeat calls harmless: a second call during the fade-out does
     * nothing, and the fade-out closes the dialog.
     */
    public void hideLayout() {
        Logger.log("隐藏loadView");
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        animatorSet = null;
        timeoutTimer = null;
    }
}
