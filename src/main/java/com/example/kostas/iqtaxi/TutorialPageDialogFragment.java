/*
 * Plain Fragment, not a dialog, holding no state; its view is one inflated tutorial page layout,
 * returned unattached so the hosting container adds it.
 */
package com.example.kostas.iqtaxi;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TutorialPageDialogFragment extends Fragment {

    public TutorialPageDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_fragment_tutorial_page, container, false);
    }
}
