/*
 * Dialog fragment that shows the how-it-works layout: onCreateView inflates it without attaching
 * it to the container, leaving the dialog to host it, and returns it with no further setup.
 */
package com.example.kostas.iqtaxi;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class TutorialDialogFragment extends DialogFragment {
    private static final int NUM_PAGES = 5;
    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;
    public TutorialDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.dialog_fragment_how_it_works, container, false);


        return rootView;
    }
}
