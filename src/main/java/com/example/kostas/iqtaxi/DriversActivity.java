/*
 * Shows a two-tab screen of favourite and blocked drivers and swaps the matching fragment into
 * fragment_container as tabs change. The starting tab comes from the intent extra "position": 1
 * opens the blocked tab, any other or missing value opens favourites. Both back controls call
 * onBackPressed.
 */
package com.example.kostas.iqtaxi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

public class DriversActivity extends AppCompatActivity {


    private LinearLayout container;
    TextView back;
    ImageView back_img;
    int position_blocked;
    Boolean can_change_tab =true;
    SharedPreferences shared_preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drivers);
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to true when the "canChange" preference has never been written.
        can_change_tab = shared_preferences.getBoolean("canChange", true);
        position_blocked = getIntent().getIntExtra("position", 0);
        container = (LinearLayout)findViewById(R.id.fragment_container);
        back = (TextView) findViewById(R.id.back_txt);
        back_img = (ImageView)findViewById(R.id.backBut);

        TabLayout tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.favorite_driver_black).setText(R.string.favorites_drivers));
        tab_layout.addTab(tab_layout.newTab().setIcon(R.drawable.blocked_black).setText(R.string.blocked));
        // The tab is selected before the listener below is registered, so select() fires no
        // callback and the fragment is placed explicitly.
        if(position_blocked==1) {
            TabLayout.Tab tab = tab_layout.getTabAt(1);
            tab.select();
            replaceFragment(new BlockedDrivers());
        }
        else
            replaceFragment(new FavoriteDrivers());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only the selection event swaps fragments; reselecting the current tab does nothing, so
        // its fragment is not recreated.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    replaceFragment(new FavoriteDrivers());
                } else if (tab.getPosition() == 1) {
                    replaceFragment(new BlockedDrivers());

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * replace drops whatever fragment the container holds, and commit schedules the change to run
     * later on the main thread. The transaction is not added to the back stack, so pressing back
     * leaves the activity instead of returning to the previous tab.
     */
    private void replaceFragment (Fragment fragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }
}
