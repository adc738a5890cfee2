/*
 * Shows the subject preference screen from R.xml.subject_preferences and copies each changed value
 * into a named SharedPreferences file. That file is named by the study_subject_id argument if one
 * is given, or else by preferences_key. The widgets write to the PreferenceManager's own store,
 * and onSharedPreferenceChanged mirrors five known keys from that store into the named file. The
 * colour picker is initialised from the named file, so it shows the stored subject colour rather
 * than the widget store's value.
 */
package com.pelrarel.kangaroo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.pelrarel.colorpicker.ColorPreference;

public class SubjectPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private String preferencesName;
    private SharedPreferences subjectPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesName = getString(R.string.preferences_key);
        // An argument with this key replaces the file name. Without arguments, the fallback is the
        // main preferences file.
        if (getArguments() != null && getArguments().containsKey(getString(R.string.study_subject_id))) {
            preferencesName = getArguments().getString(getString(R.string.study_subject_id));
        }
        // The listener watches the store the preference widgets write to, not subjectPreferences.
        // That is why copying is needed at all.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        subjectPreferences = getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.subject_preferences);
        ColorPreference pref = (ColorPreference) findPreference(getString(R.string.subject_color_key));
        if (pref != null) {
            pref.setColor(subjectPreferences.getInt(getString(R.string.subject_color_key), getResources().getColor(R.color.primary_color)));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (getActivity() != null) {
            // Changes can arrive after the fragment detaches, so the activity is checked first and
            // the file is fetched again on each change.
            subjectPreferences = getActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = subjectPreferences.edit();
            // Keys outside these five still create an editor and call apply, but with no edits.
            // Each value is read from the widget store with a default: true for notifications and
            // countdown, false for flashcard colour and light theme, and primary_color for the
            // subject colour.
            if (key.equalsIgnoreCase(getString(R.string.notification_enabled_key))) {
                boolean showNotifications = sharedPreferences.getBoolean(key, true);
                editor.putBoolean(key, showNotifications);
            } else if (key.equalsIgnoreCase(getString(R.string.show_next_exam_countdown_key))) {
                boolean showCountdown = sharedPreferences.getBoolean(key, true);
                editor.putBoolean(key, showCountdown);
            } else if (key.equalsIgnoreCase(getString(R.string.subject_color_key))) {
                int color = sharedPreferences.getInt(key, getResources().getColor(R.color.primary_color));
                editor.putInt(key, color);
            } else if (key.equalsIgnoreCase(getString(R.string.color_flashcards_key))) {
                boolean colorFlashcards = sharedPreferences.getBoolean(key, false);
                editor.putBoolean(key, colorFlashcards);
            } else if (key.equalsIgnoreCase(getString(R.string.light_theme_key))) {
                boolean lightTheme = sharedPreferences.getBoolean(key, false);
                editor.putBoolean(key, lightTheme);
            }
            editor.apply();
        }
    }
}
