package com.talvaFen.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.talvaFen.R;
import com.talvaFen.database.CallData;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.listener.OnMissedCallListener;
import com.talvaFen.listener.OnNewMessageListener;
import com.talvaFen.manager.SipManager;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;
import com.talvaFen.view.fragments.IMFragment;
import com.talvaFen.view.fragments.NumpadFragment;
import com.talvaFen.view.fragments.RecentFragment;
import com.talvaFen.view.fragments.SettingsFragment;
import com.talvaFen.view.helper.SplViewPager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen with four tabs backed by a pager, and unread badges on the Recents and IM tabs.
 */
public class TabbarActivity extends AppCompatActivity implements OnNewMessageListener, OnMissedCallListener {


    ViewPager pager;
    AHBottomNavigation bottomNavigation;
    Activity activity;

    public static Intent createNewIntent(Context context) {
        Intent intent = new Intent(context, TabbarActivity.class);
        // NEW_TASK together with CLEAR_TASK discards any existing task, so this screen becomes the
        // only activity in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbar);

        activity = this;

        SharedData sd = new SharedData(getApplicationContext());

        // When logged out, the login screen is started on top, but the setup below still runs and
        // this activity stays in the back stack.
        if (sd.getLoggedin()) {
            SipManager.getInstance().registerApp(this);
        } else {
            startActivity(LoginActivity.createNewIntent(this));
        }

        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // Swiping is switched off, so pages change only through the bottom tabs.
        SplViewPager.setPagingEnabled(false);
        // A limit of 5 is more than the 4 pages, so every fragment stays alive while switching
        // tabs.
        pager.setOffscreenPageLimit(5);

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem("Numpad", R.mipmap.tab_dialpad, R.color.colorPrimary);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem("Recents", R.mipmap.tab_calls, R.color.colorPrimary);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem("IM", R.mipmap.tab_chats, R.color.colorPrimary);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem("Settings", R.mipmap.tab_settings, R.color.colorPrimary);

        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(this.getResources().getColor(R.color.white));

        // Disable the translation inside the CoordinatorLayout
        bottomNavigation.setBehaviorTranslationEnabled(false);

        // Change colors
        bottomNavigation.setAccentColor(this.getResources().getColor(R.color.blue_400));
        bottomNavigation.setInactiveColor(this.getResources().getColor(R.color.grey_500));

        // Force to tint the drawable
        bottomNavigation.setForceTint(true);

        // Manage titles
        bottomNavigation.setTranslucentNavigationEnabled(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // The order in which items are added must match the pager positions in MyPagerAdapter.
        bottomNavigation.setCurrentItem(0);

        bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                                                      @Override
                                                      public boolean onTabSelected(int position, boolean wasSelected) {

                                                          switch (position) {

                                                              case 0:
                                                                  //numpad
                                                                  pager.setCurrentItem(0);
                                                                  break;

                                                              case 1:
                                                                  //callhistory
                                                                  pager.setCurrentItem(1);
                                                                  // Opening Recents marks all unread missed calls as
                                                                  // read and clears that badge.
                                                                  updateUnreadCallHistory();
                                                                  break;

                                                              case 2:
                                                                  //chat
                                                                  pager.setCurrentItem(2);
                                                                  break;
                                                              case 3:
                                                                  //settings
                                                                  pager.setCurrentItem(3);
                                                                  break;
                                                          }

                                                          // Returning true accepts the selection.
                                                          return true;
                                                      }
                                                  }
        );

        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int y) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are added only while resumed and removed in onPause; badges are refreshed here
        // because events during the pause are not delivered.
        MyApplication.getInstance().addUIListener(OnNewMessageListener.class, this);
        updateBadge();

        MyApplication.getInstance().addUIListener(OnMissedCallListener.class, this);
        updateCallHistoryBadge();

        Log.e("onResume","updateBadge");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().removeUIListener(OnNewMessageListener.class, this);
        MyApplication.getInstance().removeUIListener(OnMissedCallListener.class, this);
    }

    @Override
    public void onMissedCall() {
        // The callback may arrive off the main thread, and the badge is a view that must be
        // updated on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCallHistoryBadge();
            }
        });
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Log.e("Position --- ", "" + position);
            switch (position) {
                case 0:
                    return new NumpadFragment();
                case 1:
                    return new RecentFragment();
                case 2:
                    return new IMFragment();
                case 3:
                    return new SettingsFragment();
            }
            // Positions outside 0..3 fall back to the numpad page.
            return new NumpadFragment();
        }

        @Override
        public int getCount() {
            // Must equal the number of bottom navigation items added in onCreate.
            return 4;
        }
    }

    /**
     * Badge index 2 is the IM tab; an empty string hides the badge when there are no unread
     * messages.
     */
    void updateBadge() {
        int count = RecentIMDBController.with(activity).getUnreadMessage();
        if (count > 0) {
            bottomNavigation.setNotification(count + "", 2);
        } else {
            bottomNavigation.setNotification("", 2);
        }
    }

    /**
     * Badge index 1 is the Recents tab; a count of zero or less hides the badge.
     */
    public void updateCallHistoryBadge() {
        int count = RecentIMDBController.with(activity).getUnreadCallHistory();
        Log.e("Unread Count", String.valueOf(count));
        if (count > 0) {
            bottomNavigation.setNotification(count + "", 1);
        } else {
            bottomNavigation.setNotification("", 1);
        }
    }

    private void updateUnreadCallHistory() {
        Log.e("Call Log Badge", "Update Called");
        Realm realm = Realm.getDefaultInstance();
        // Only calls with status "Missed" that are still unread are matched.
        RealmResults<CallData> callDatas = realm.where(CallData.class).equalTo("callStatus", "Missed").equalTo("read", false).findAll();
        // Iterate a copied list, not the query results, whose membership depends on the read flag
        // changed below.
        List<CallData> finalCallData = new ArrayList<>(callDatas);
        // All flags are written in one transaction, which is committed before the badge count is
        // read again.
        realm.beginTransaction();
        for (int i = 0; i < finalCallData.size(); i++) {
            finalCallData.get(i).setRead(true);
        }
        realm.commitTransaction();
        realm.close();
        updateCallHistoryBadge();
    }

    @Override
    public void onTyping(String buddy) {

    }

    @Override
    public void onNewMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBadge();
            }
        });
    }

    /**
     * Moves both the pager and the tab bar so the two stay in sync.
     */
    public void setBottomNavigationPosition(int position) {
        pager.setCurrentItem(position);
        bottomNavigation.setCurrentItem(position);
    }

}
