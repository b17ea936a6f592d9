/*
 * Shows the default splash layout and runs its logo animation only while the fragment is resumed.
 * The ImageView is bound in onViewCreated, so onResume and onPause depend on that binding having
 * happened first. Both methods act on the drawable only when it is an AnimationDrawable.
 */
package com.lge.cic.mall.fragments;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lge.cic.mall.R;

public class DefaultSplashFragment extends Fragment {
    /**
     * Filled by ButterKnife.bind in onViewCreated and null until then.
     */
    @BindView(R.id.iv_logo_anim)
    ImageView mLogoAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof check lets the layout supply a static image without a ClassCastException;
        // such an image is simply left alone.
        if (mLogoAnim.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)mLogoAnim.getDrawable()).start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the start in onResume, so the frame animation does not keep running while the
        // fragment is paused.
        if (mLogoAnim.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)mLogoAnim.getDrawable()).stop();
        }
    }
}
