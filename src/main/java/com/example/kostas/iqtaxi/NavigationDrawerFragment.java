/*
 * Runs the drawer's side bar and shares it through static fields. onCreate records the instance
 * and the local broadcast manager, onCreateView wires the home, account and settings entries, and
 * onActivityCreated finds the activity's DrawerLayout and attaches or reuses the SideMenuFragment.
 * The static helpers change_visibility_side_bar, lock_unlock and setLastLatLng need
 * onActivityCreated to have run first, because they use drawer_layout and side_menu_fragment
 * without a null check. Receivers added through registerReceiver are listed so onDestroy can
 * unregister those still listed.
 */
package com.example.kostas.iqtaxi;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import definitions.UserProfileHandler;

import java.util.ArrayList;

/**
 * The side bar of MapActivity's drawer: a home/back tab, the information tab of the open page,
 * the account and settings entries, and R.id.side_bar_menu_container holding SideMenuFragment.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Set in onCreate, so getInstance returns null before the first fragment is created and
     * afterwards the most recently created one.
     */
    private static NavigationDrawerFragment _instance;
    /**
     * Static, so these point at whatever the last fragment to run onActivityCreated found; a newer
     * map screen overwrites them.
     */
    static DrawerLayout drawer_layout;
    static SideMenuFragment side_menu_fragment;
    /**
     * Public statics set in each onCreateView, so other classes reach the latest home and
     * information tab views directly.
     */
    public static View side_bar_home;
    public static View side_bar_information_tab;

    ImageView home_image;
    TextView home_text;
    Drawable home_drawable;
    TextView settings_text;
    LocalBroadcastManager broadcast_manager;
    /**
     * Receivers registered through this fragment are dropped with it, so a replaced map screen's
     * receivers stop getting broadcasts.
     */
    private final ArrayList<BroadcastReceiver> receivers = new ArrayList<>();

    public static NavigationDrawerFragment getInstance() {
        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        broadcast_manager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        side_bar_home = rootView.findViewById(R.id.side_bar_home);
        side_bar_information_tab = rootView.findViewById(R.id.side_bar_information_tab);
        home_image = (ImageView) rootView.findViewById(R.id.side_bar_home_image);
        home_text = (TextView) rootView.findViewById(R.id.side_bar_home_text);
        // The initial drawable is kept so the back-stack branch of the home click can put the icon
        // back.
        home_drawable = home_image.getDrawable();
        settings_text = (TextView) rootView.findViewById(R.id.side_bar_settings_text);

        // Home closes the side bar; with a page open (SideMenuFragment's transactions) it goes back
        // to the menu.
        side_bar_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager() is the activity's manager here, so this counts the
                // activity's whole back stack, not only pages from the side menu.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                    side_menu_fragment.toggleInfo(false);
                    home_image.setImageDrawable(home_drawable);
                    home_text.setText(R.string.side_bar_home);
                } else {
                    change_visibility_side_bar();
                }
            }
        });

        rootView.findViewById(R.id.side_bar_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountFragment dialogFragment = new AccountFragment();
                dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                dialogFragment.show(getFragmentManager(), "account_fragment");
            }
        });

        rootView.findViewById(R.id.side_bar_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragment dialogFragment = new SettingsFragment();
                dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.full_screen_dialog);
                dialogFragment.show(getFragmentManager(), "settings_fragment");
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawer_layout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // Looking up by tag first reuses a menu fragment the manager restored after recreation,
        // instead of adding a second one into the container.
        side_menu_fragment = (SideMenuFragment) getFragmentManager().findFragmentByTag("side_menu_fragment");
        if (side_menu_fragment == null) {
            side_menu_fragment = new SideMenuFragment();
            getFragmentManager().beginTransaction().replace(R.id.side_bar_menu_container, side_menu_fragment, "side_menu_fragment").commit();
        }
    }

    @Override
    public void onDestroy() {
        // Only receivers still listed are unregistered; those taken out by unregisterReceiver were
        // already unregistered there.
        for (BroadcastReceiver receiver : receivers) {
            broadcast_manager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Opens the side bar when closed and closes it when open.
     */
    public static void change_visibility_side_bar() {
        // The false argument opens and closes the drawer without animation.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START, false);
        } else {
            drawer_layout.openDrawer(GravityCompat.START, false);
        }
    }

    /**
     * 1 locks the side bar closed against swipes (while calling or editing), 0 unlocks it.
     */
    public static void lock_unlock(int lock) {
        // Any value other than 1 unlocks, so e.g. 2 acts like 0.
        drawer_layout.setDrawerLockMode(lock == 1 ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * The map centre in micro-degrees, which the side menu's payment entries need.
     */
    public static void setLastLatLng(int lat, int lng) {
        // Values are micro-degrees, e.g. a latitude of 37.98 arrives as 37980000.
        side_menu_fragment.setLastLatLng(lat, lng);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Each registration is listed before it is made, so onDestroy can undo it when the
        // fragment goes.
        receivers.add(receiver);
        broadcast_manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // ArrayList.remove drops only the first matching entry, so a receiver registered twice
        // stays listed once.
        receivers.remove(receiver);
        broadcast_manager.unregisterReceiver(receiver);
    }

    /**
     * Forgets the automatic login and returns to the login screen.
     */
    public void logout() {
        // The flag is saved before the login screen starts.
        UserProfileHandler.save_autologin(getActivity(), false);
        Intent intent = new Intent(getActivity(), LogInActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing LogInActivity in the task,
        // and finish() then ends this map screen in any case.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    public void change_language() {
        // Reloads only the settings label from resources, so it follows the current locale; the
        // other side bar texts are not reset here.
        settings_text.setText(R.string.action_settings);
    }
}
