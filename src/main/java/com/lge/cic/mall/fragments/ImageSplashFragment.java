/*
 * Splash screen that shows a randomly chosen image from the newest IconSchedule stored in Realm
 * and pans it with a TranslateTransitionImageView. The view is bound in onViewCreated, then filled
 * and started once in onActivityCreated. onResume restarts it, and onPause cancels and drops the
 * animation thread, so onPause expects animationThread to be non-null by then.
 */
package com.lge.cic.mall.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lge.cic.mall.R;
import com.lge.cic.mall.database.model.IconSchedule;
import com.lge.cic.mall.view.TranslateTransitionImageView;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.RealmResults;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ImageSplashFragment extends Fragment {
    /**
     * Bound in onViewCreated; every later lifecycle method dereferences it.
     */
    @BindView(R.id.iv_background)
    TranslateTransitionImageView mBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens its own Realm instance, which is closed at the end of this method once the
        // drawable has been read.
        Realm realm = Realm.getDefaultInstance();
        // The descending sort on revision makes index 0 the newest schedule; with no rows, the
        // background keeps whatever the layout sets.
        RealmResults<IconSchedule> query = realm.where(IconSchedule.class).sort("revision", Sort.DESCENDING).findAll();
        if (query.size() > 0) {
            IconSchedule iconSchedules = (IconSchedule) query.get(0);
            getActivity();
            // pick one of the latest schedule's images at random
            int size = iconSchedules.realmGet$items().size();
            if (size > 0) {
                // nextInt(size) yields 0 to size-1, so with 3 items the index is 0, 1 or 2; the
                // size > 0 guard is needed because nextInt throws for 0.
                int index = new Random().nextInt(size);
                mBackground.setImageDrawable(iconSchedules.realmGet$items().get(index).getIcon());
            }
        }
        mBackground.setOneShot(true);
        // Pans by 0.05 of the image, slowing toward the end through the DecelerateInterpolator set
        // next.
        mBackground.setTranslateRatio(0.05f);
        mBackground.setInterpolator(new DecelerateInterpolator());
        // Converts 5 seconds into 5000 milliseconds for the duration field.
        mBackground.duration = TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS);
        mBackground.start();
        realm.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBackground.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the handler's view reference, then cancels and drops the thread, so the start in
        // onResume runs without the old thread.
        mBackground.animationHandler.view = null;
        mBackground.animationThread.cancel();
        mBackground.animationThread = null;
    }
}
