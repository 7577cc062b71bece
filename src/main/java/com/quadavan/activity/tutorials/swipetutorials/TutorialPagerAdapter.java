/*
 * Supplies the tutorial's pages to a ViewPager, one TutorialPageFragment per page, cached by
 * position. Each fragment receives the serialized tutorial and its position as arguments. In
 * onCreateView it builds a BKSwipeTutorialFragmentView that shows the page's image or video. The
 * video callback and the display mode are static, so the constructor and setVideoCallback must run
 * before any page view is created. setPrimaryItem records the page on screen, and getVideoPosition
 * reads it.
 */
package com.quadavan.activity.tutorials.swipetutorials;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quadavan.R;
import com.quadavan.activity.tutorials.Tutorial;
import com.quadavan.activity.tutorials.TutorialActions;
import com.quadavan.activity.tutorials.TutorialPage;
import com.quadavan.activity.tutorials.TutorialVideoCallback;
import com.quadavan.activitymanager.ActivityReporter;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;
import java.util.List;

/**
 * Supplies one TutorialPageFragment per tutorial page and tracks the page on screen for video
 * position queries.
 */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Static, so every adapter and fragment shares it. Only views created after setVideoCallback
     * receive a new value.
     */
    public static TutorialVideoCallback videoCallback;
    private final Tutorial tutorial;
    /**
     * getItem stores each fragment it creates here and returns the same one for that position
     * afterwards.
     */
    private final SparseArray<Fragment> fragments;
    private TutorialPageFragment currentFragment;
    /**
     * Static and set by each constructor call; fragments read it when their view is created.
     */
    private static int tutorialMode;

    public TutorialPagerAdapter(FragmentManager fm, Tutorial tutorial, int mode) {
        super(fm);
        this.tutorial = tutorial;
        tutorialMode = mode;
        BKUtilLogger.showErrorLog("BKTutorialPagerAdapter", "BKTutorialPagerAdapter contrsuctor");
        fragments = new SparseArray<>();
    }

    public void setVideoCallback(TutorialVideoCallback callback) {
        videoCallback = callback;
    }

    @Override
    public int getCount() {
        return tutorial.getPages().size();
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are built on demand, so getCount always equals the current size of the pages list.
        Fragment fragment = this.fragments.get(position);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("tutorial", tutorial);
            bundle.putInt("position", position);
            fragment = new TutorialPageFragment();
            fragment.setArguments(bundle);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    /** The pager names its page on screen here, after it has requested the pages beside it. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because getItem creates only TutorialPageFragment instances.
        currentFragment = (TutorialPageFragment) object;
    }

    public int getVideoPosition() {
        // Returns 0 until a page is on screen, and for an image page.
        if (this.currentFragment == null) {
            return 0;
        }
        return this.currentFragment.fragmentView.getVideoCurrentPosition();
    }

    public final static class TutorialPageFragment extends Fragment implements View.OnClickListener {

        BKSwipeTutorialFragmentView fragmentView = null;
        Tutorial tutorial = null;
        TutorialPage page = null;
        List<TutorialPage> pages = null;


        /**
         * Acts only in display mode 2 while attached to an activity. It records an action with an
         * empty id, reports the activity and finishes the activity.
         */
        @Override
        public void onClick(View v) {
            Activity act = getActivity();
            if (act != null && tutorial != null) {
                if (tutorial.getDisplayMode() == 2) {
                    TutorialActions.recordAction(tutorial, "");
                    ActivityReporter report = new ActivityReporter(getContext());
                    report.reportActivity(tutorial.getActivityId(), tutorial.getCampaignId(), false);
                    act.finish();
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Without a container no view is built, and onCreateView returns null.
            if (container != null) {
                fragmentView = new BKSwipeTutorialFragmentView(container.getContext(), tutorialMode);
            }
            Bundle bundle = getArguments();
            tutorial = (Tutorial) bundle.getSerializable("tutorial");
            int position = bundle.getInt("position");
            if (tutorial != null) {
                pages = tutorial.getPages();
            }
            if (pages != null) {
                page = pages.get(position);
            }
            int mediaType = 0;
            if (page != null) {
                mediaType = page.getMediaType();
            }
            if (fragmentView != null) {
                fragmentView.setVideoCalback(videoCallback);
                // Media type 0 shows an image at the media directory, a file separator and the
                // image name; for example, "dir" and "a.png" give "dir/a.png" on Android. Any
                // other value plays the page's video. The captions path is built the same way, or
                // left empty when no captions file is named.
                if (mediaType == 0) {
                    String mediaPath = "" + (tutorial != null ? tutorial.getMediaDirectory() : "") + File.separator + (page != null ? page.getImageName() : "");
                    fragmentView.showImage(mediaPath, page.getImageOption(), this);
                } else {
                    String captionsPath = "";
                    if (!TextUtils.isEmpty(tutorial.getCaptionsFileName())) {
                        captionsPath = "" + (tutorial != null ? tutorial.getMediaDirectory() : "") + File.separator + tutorial.getCaptionsFileName();
                    }
                    fragmentView.showVideo(page.getVideoUrl(), page.getVideoOption(), captionsPath, tutorial.getVideoConfig());
                }
                fragmentView.setTutorialUnit(page);
            }
            // The click listener is attached only in display mode 2, which is also the only mode
            // onClick handles.
            if (tutorial != null && tutorial.getDisplayMode() == 2) {
                fragmentView.setOnClickListener(this);
            }
            return fragmentView;
        }

        @Override
        public void onPause() {
            super.onPause();
            // The video view is only looked up and logged; playback is not changed here.
            View view = fragmentView.findViewById(R.id.TUTORIAL_VIDEO_VIEW_ID);
            if (null != view) {
                BKUtilLogger.showInfoLog("bk_test", "video page : onPause");
            }
        }

        @Override
        public void onResume() {
            super.onResume();

        }


        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);

        }
    }

}
