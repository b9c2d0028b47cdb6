package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {
    /**
     * The animation is loaded fresh on every call and started at once on view.
     */
    public static void playAnimation(Context context, View view, int animationId, Animation.AnimationListener listener){

        Animation animation = AnimationUtils.loadAnimation(context, animationId);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
