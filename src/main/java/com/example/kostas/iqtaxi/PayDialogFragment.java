/*
 * Hosts PayFragment in a FrameLayout built in code. The frame gets a generated view id, which
 * onSaveInstanceState stores and the next onCreateView reuses.
 */
package com.example.kostas.iqtaxi;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Dialog form of PayFragment (amount and tip, then PayPal checkout).
 */
public class PayDialogFragment extends DialogFragment {

    private static final String KEY_FRAME_ID = "pay_frame_id";

    private int mFrameId = View.NO_ID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        if (savedInstanceState != null) {
            mFrameId = savedInstanceState.getInt(KEY_FRAME_ID, View.NO_ID);
        }
        // The child manager puts a restored PayFragment back into a container by id, so the saved
        // id must be reused; a fresh id would leave it no container.
        if (mFrameId == View.NO_ID) {
            mFrameId = View.generateViewId();
        }
        frame.setId(mFrameId);
        // Added only on first creation; after recreation the child manager restores the saved
        // PayFragment itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(frame.getId(), new PayFragment()).commit();
        }
        return frame;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_FRAME_ID, mFrameId);
    }
}
