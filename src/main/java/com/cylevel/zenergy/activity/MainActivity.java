/*
 * Builds the main screen once per activity creation: a background ImageSwitcher whose two views
 * are full-size, centre-cropped ImageViews, a navigation drawer, and four tab buttons. Each tab
 * tap swaps a fresh fragment into content_frame through show. The drawer's science entry closes
 * the drawer and starts ZenergyScienceActivity. bgImage is static, so it always points at the
 * switcher of the most recently created MainActivity.
 */
package com.cylevel.zenergy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.cylevel.zenergy.R;
import com.cylevel.zenergy.fragment.AlarmFragment;
import com.cylevel.zenergy.fragment.HomeFragment;
import com.cylevel.zenergy.fragment.NapFragment;
import com.cylevel.zenergy.fragment.SleepFragment;

/**
 * The main screen: a background switcher, a drawer and a bottom bar that switches between the
 * Home, Sleep, Nap and Alarm screens, Home first.
 */
public class MainActivity extends ZenergyBaseActivity {
    /**
     * The screens load their backgrounds into its current view.
     */
    public static ImageSwitcher bgImage;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        bgImage = (ImageSwitcher) findViewById(R.id.bgImage);
        // The factory has to be set before setImageResource, because the switcher builds its two
        // child views from it when it is set.
        bgImage.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(MainActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // MATCH_PARENT in both directions makes each image fill the switcher, and
                // CENTER_CROP scales it to cover the area and trims the overflow.
                imageView.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }
        });
        bgImage.setImageResource(R.drawable.defaultbg);

        tab(R.id.tab_home, HomeFragment.class);
        tab(R.id.tab_sleep, SleepFragment.class);
        tab(R.id.tab_nap, NapFragment.class);
        tab(R.id.tab_alarm, AlarmFragment.class);
        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.drawer_science).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                startActivity(new Intent(MainActivity.this, ZenergyScienceActivity.class));
            }
        });
        // Only on first creation; after a recreation the fragment manager restores the fragment
        // already in content_frame, and adding Home here would replace it.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    /** Each tap shows a new instance of the tab's screen, which restores from the speaker. */
    private void tab(int id, final Class<? extends Fragment> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fragment.instantiate needs a public no-argument constructor on the screen class.
                // A tap on the tab already shown still builds and swaps in a new instance.
                show(Fragment.instantiate(MainActivity.this, screen.getName()));
            }
        });
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment is in content_frame. The transaction is not added to
        // the back stack, so Back leaves the activity instead of returning to the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
