/*
 * Activity whose only work, in onCreate, is to call the superclass and then show the
 * activity_smartbox layout as its content view.
 */
package com.example.kostas.iqtaxi;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

public class SmartboxActivity extends Activity
{
    private NavigationDrawerFragment mNavigationDrawerFragment;
    FragmentManager main_fragment_manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartbox);
    }

}
