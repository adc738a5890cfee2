/*
 * Base activity for screens with a navigation drawer. In onCreate it applies the light or dark
 * theme from shared preferences before the superclass creates anything. In onResume it wires the
 * drawer's NavigationView and sets the action bar's menu icon to match the theme. Drawer items
 * start other activities, passing the current subject id where that activity takes one. The home
 * button opens the drawer that the subclass returns from getDrawerLayout.
 */
package com.pelrarel.kangaroo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.bluetooth.BluetoothStudyActivity;
import com.pelrarel.kangaroo.game.FlashcardGameActivity;
import com.pelrarel.kangaroo.storage.SubjectManager;
import com.pelrarel.kangaroo.nearby.StudyNearbyActivity;
import com.pelrarel.kangaroo.quiz.QuizActivity;

public abstract class NavigationDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Stored in onCreate and read in onResume to choose the white or dark menu icon.
     */
    private boolean lightTheme;
    NavigationView navigationView;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean handled = false;
        Intent startIntent = null;
        // Settings and Bluetooth receive the subject id under study_subject_id, while nearby study
        // and quiz receive it under study_id. The id is added only when a current subject exists.
        switch (item.getItemId()) {
            case R.id.settings:
                startIntent = new Intent(this, SubjectPreferenceActivity.class);
                if (SubjectManager.getInstance().getCurrentSubjectId() != null) {
                    startIntent.putExtra(getString(R.string.study_subject_id), SubjectManager.getInstance().getCurrentSubjectId().toString());
                }
                break;
            case R.id.subject_list:
                startIntent = new Intent(this, MainFlashcardSetListActivity.class);
                // Clear-top brings back an existing main list instead of stacking a second copy on
                // top of it.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case R.id.study_nearby:
                startIntent = new Intent(this, StudyNearbyActivity.class);
                if (SubjectManager.getInstance().getCurrentSubjectId() != null) {
                    startIntent.putExtra(getString(R.string.study_id), SubjectManager.getInstance().getCurrentSubjectId().toString());
                }
                break;
            case R.id.study_game:
                startIntent = new Intent(this, FlashcardGameActivity.class);
                break;
            case R.id.study_bluetooth:
                startIntent = new Intent(this, BluetoothStudyActivity.class);
                if (SubjectManager.getInstance().getCurrentSubjectId() != null) {
                    startIntent.putExtra(getString(R.string.study_subject_id), SubjectManager.getInstance().getCurrentSubjectId().toString());
                }
                break;
            case R.id.take_quiz:
                startIntent = new Intent(this, QuizActivity.class);
                if (SubjectManager.getInstance().getCurrentSubjectId() != null) {
                    startIntent.putExtra(getString(R.string.study_id), SubjectManager.getInstance().getCurrentSubjectId().toString());
                }
                break;
        }
        if (startIntent != null) {
            startActivity(startIntent);
            // Every screen except the main list finishes after starting the next one, so the main
            // list stays the only screen kept beneath it.
            if (!(this instanceof MainFlashcardSetListActivity)) {
                finish();
            }
            handled = true;
        }
        // An item with no matching case, such as an id added to the menu but not to this switch,
        // returns false and starts nothing.
        return handled;
    }

    protected abstract DrawerLayout getDrawerLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app context is set first, so code using NumberWords, such as the permission check in
        // MainFlashcardSetListActivity, can rely on it.
        NumberWords.setAppContext(this);
        SharedPreferences pref = getSharedPreferences(getString(R.string.preferences_key), Context.MODE_PRIVATE);
        boolean lightTheme = pref.getBoolean(getString(R.string.light_theme_key), false);
        // setTheme runs before super.onCreate and before any subclass inflates views, which is
        // required for the theme to take effect. A theme change therefore needs a new activity
        // instance.
        if (lightTheme) {
            getApplication().setTheme(R.style.FFMainTheme_Light);
            setTheme(R.style.FFMainTheme_Light);
            this.lightTheme = true;
        }
        else {
            getApplication().setTheme(R.style.FFMainTheme);
            setTheme(R.style.FFMainTheme);
            this.lightTheme = false;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                getDrawerLayout().openDrawer(Gravity.START);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every layout used by a subclass must contain R.id.left_drawer, because this line casts
        // and uses it without a null check.
        navigationView = (NavigationView)findViewById(R.id.left_drawer);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (lightTheme) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_action_menu_white);
            }
            else {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_action_menu_dark);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }


}
