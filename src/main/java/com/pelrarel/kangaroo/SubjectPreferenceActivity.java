/*
 * Settings screen that hosts a SubjectPreferenceFragment below a toolbar with a navigation drawer.
 * It listens to the shared preferences file: a colour change recolours the action bar, and a theme
 * change restarts the activity, because the theme is applied only in onCreate. The fragment is
 * created without arguments, so it writes to the file named by preferences_key.
 */
package com.pelrarel.kangaroo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

public class SubjectPreferenceActivity extends NavigationDrawerActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    DrawerLayout drawerLayout;

    @Override
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate applies the theme, so it must run before setContentView inflates
        // the layout.
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = this.getSharedPreferences(this.getString(R.string.preferences_key), Context.MODE_PRIVATE);
        setContentView(R.layout.default_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.default_layout);
        toolbar.setNavigationOnClickListener(new SubjectPreferenceNavClickListener(SubjectPreferenceActivity.this));

        SubjectPreferenceFragment subjectPreferenceFragment = new SubjectPreferenceFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragment_content, subjectPreferenceFragment).commit();

        // This is unregistered in onDestroy, after super.onDestroy, so the listener stays active
        // for the activity's lifetime.
        preferences.registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equalsIgnoreCase(this.getString(R.string.subject_color_key))) {
            int color = sharedPreferences.getInt(key, getResources().getColor(R.color.primary_color));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
            }
        }

        else if (key.equalsIgnoreCase(getString(R.string.light_theme_key))) {
            // Clear-top together with finish leaves a single settings screen built with the new
            // theme.
            Intent intent = new Intent(this, SubjectPreferenceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSharedPreferences(getString(R.string.preferences_key), Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
    }
}
