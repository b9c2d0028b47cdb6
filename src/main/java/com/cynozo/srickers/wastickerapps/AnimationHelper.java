package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {
    /**
     * type is an animation resource id, loaded fresh on every call and started at once on view.
     */
    public static void playAnimation(Context context, View view, int type, Animation.AnimationListener listener){

        Animation animation = AnimationUtils.loadAnimation(context, type);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
