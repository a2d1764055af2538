/*
 * Shows a preferences screen built from an XML resource and keeps each known entry's summary in
 * step with its stored value. onCreate picks the resource: R.xml.settings, or an int "settings"
 * extra from the intent. It then loads it through a SettingFragment, or through the activity's own
 * preference methods when the Activity class has no getFragmentManager. Whichever path loads the
 * screen stores its PreferenceManager in the preferenceManager field and registers this activity
 * as the change listener. updateSummaries fills the summaries once, onSharedPreferenceChanged
 * refreshes one key per change, and onDestroy removes the listener.
 */
package com.peldavo.nplayer.widget.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;

import app.settings.PlayerSettings;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.widget.VideoView;
import com.peldavo.nplayer.utils.Util;

public class SettingActivity extends PreferenceActivity
        implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static so SettingFragment, which has no intent of its own, can read the resource the host
     * chose; it holds the last value set by any instance.
     */
    public static int settingsResId;
    /**
     * Stays null until the fragment's onCreate runs or the fallback path runs; onDestroy checks
     * for that, and onSharedPreferenceChanged looks keys up through it.
     */
    public PreferenceManager preferenceManager;

    /**
     * Loads the same resource as the host, passes its PreferenceManager back to the host, and
     * registers the host as listener, so the host's callback can look up preferences added by the
     * fragment.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingFragment extends PreferenceFragment{

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(settingsResId);

            ((SettingActivity) getActivity()).preferenceManager = getPreferenceManager();
            ((SettingActivity) getActivity()).preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener((SettingActivity) getActivity());

            // The change listener only fires on later edits, so the current values are written
            // into the summaries once here.
            updateSummaries(getActivity(), getPreferenceManager());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Example: an intent without a "settings" extra makes getIntExtra return this default, so
        // R.xml.settings is shown.
        settingsResId = R.xml.settings;

        if(getIntent() != null){
            settingsResId = getIntent().getIntExtra("settings", settingsResId);
        }

        // settingsResId is set before super.onCreate, which can recreate a saved SettingFragment
        // whose onCreate reads that static field.
        super.onCreate(savedInstanceState);

        String test = "is_landscape_view_fixed : " + PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_landscape_view_fixed", false);

        try {
            // Used only as a probe: on an Activity class without getFragmentManager (API below
            // 11), getMethod throws NoSuchMethodException and the catch block loads the
            // preferences directly.
            getClass().getMethod("getFragmentManager");
            SettingFragment fragment = new SettingFragment();
            // commit() is asynchronous, so the fragment's onCreate, and with it the listener
            // registration and the preferenceManager assignment, run after this method returns.
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();

        } catch (NoSuchMethodException e) { //Api < 11
            // Repeats the fragment's steps through the activity's own preference API: load the
            // resource, fill the summaries, keep the manager and register for changes.
            addPreferencesFromResource(settingsResId);
            updateSummaries(this, getPreferenceManager());

            preferenceManager = getPreferenceManager();
            preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        View list = findViewById(android.R.id.list);

        // The padding is cleared only when a view with android.R.id.list exists at this point;
        // otherwise nothing changes.
        if (list != null)
            list.setPadding(0, 0, 0, 0);


    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The listener was registered only if preferenceManager was assigned, so the null case has
        // nothing to unregister.
        if (preferenceManager != null)
            preferenceManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference gives null for a key that is not on this screen, and instanceof is false
        // for null, so such keys are ignored.
        Preference preference = preferenceManager.findPreference(key);
        if(preference instanceof ListPreference){

            // The three time keys show the list value followed by R.string.second; for example, a
            // value of "5" becomes "5" plus that string.
            if(key.equalsIgnoreCase("buffer_size"))
                preference.setSummary("" + ((ListPreference)preference).getValue() + getString(R.string.second));
            else if(key.equalsIgnoreCase("fast_foward"))
                preference.setSummary("" + ((ListPreference)preference).getValue() + getString(R.string.second));
            else if(key.equalsIgnoreCase("fast_back_foward"))
                preference.setSummary("" + ((ListPreference)preference).getValue() + getString(R.string.second));
            else if(key.equalsIgnoreCase("navigation")) {
                int res = R.string.quick_navigation;
                // The summary comes from PlayerSettings, not from the preference: 0 maps to quick
                // navigation, and any other value maps to precise navigation.
                if (PlayerSettings.getInstance(this).getNavigation() == 0)
                    res = R.string.quick_navigation;
                else
                    res = R.string.precise_navigation;

                preference.setSummary(getString(res));
            } else if(key.equalsIgnoreCase("output_subtitle")) {
                int res = R.string.screen_fit_subtitle;
                // The same rule applies here: 0 maps to screen-fit subtitles, and any other value
                // maps to video-fit subtitles.
                if (PlayerSettings.getInstance(this).getOutputSubtitle() == 0)
                    res = R.string.screen_fit_subtitle;
                else
                    res = R.string.video_fit_subtitle;

                preference.setSummary(getString(res));
            } else if(key.equalsIgnoreCase("screen_rotation")) {
                int res = R.string.screen_orientation_0;
                // Rotation values 0 to 3 map to the four orientation strings; any other value
                // returns early and leaves the summary as it was.
                switch (PlayerSettings.getInstance(this).getScreenRotation()) {
                case 0:
                    res = R.string.screen_orientation_0;
                    break;
                case 1:
                    res = R.string.screen_orientation_1;
                    break;
                case 2:
                    res = R.string.screen_orientation_2;
                    break;
                case 3:
                    res = R.string.screen_orientation_3;
                    break;
                default:
                    return;
                }

                preference.setSummary(getString(res));
            } else if(key.equalsIgnoreCase("status_bar_mode")) {
                int res = R.string.status_bar_mode_gone;
                // The mode is compared with the three VideoView constants; an unmatched mode
                // returns early and leaves the summary unchanged.
                switch (SettingManager.getStatusBarMode(this)) {
                case VideoView.STATUS_BAR_MODE_GONE:
                    res = R.string.status_bar_mode_gone;
                    break;
                case VideoView.STATUS_BAR_MODE_OVERLAY:
                    res = R.string.status_bar_mode_overlay;
                    break;
                case VideoView.STATUS_BAR_MODE_SHOW:
                    res = R.string.status_bar_mode_show;
                    break;
                default:
                    return;
                }

                preference.setSummary(getString(res));
            }
        }
    }

    /**
     * Static so that both the fragment and the fallback path can call it with their own manager.
     * Each key is looked up first and skipped when absent, so a resource holding only some of
     * these preferences still works. Values are read through PlayerSettings, Util and
     * SettingManager rather than from the Preference objects.
     */
    public static void updateSummaries(Context context, PreferenceManager preferenceManager){
        if(preferenceManager.findPreference("buffer_size") != null) {
            Preference bufferPreference = preferenceManager.findPreference("buffer_size");
            PlayerSettings settings = PlayerSettings.getInstance(context);
            int bufferSize;
            try {
                // The value is read as an int with a default of 5; if it is stored as a string,
                // the cast fails and the string (default "5") is parsed with Integer.valueOf
                // instead.
                bufferSize = Util.getIntegerForKey(settings.context, "buffer_size", 5);
            } catch (ClassCastException e) {
                // the value may have been stored as a string
                bufferSize = Integer.valueOf(Util.getStringForKey(settings.context, "buffer_size", "5"));
            }
            bufferPreference.setSummary("" + bufferSize + context.getString(R.string.second));
        }

        // The navigation value picks the string, and the preference is checked for presence inside
        // each branch before it is used.
        if(PlayerSettings.getInstance(context).getNavigation() == 0) {
            if(preferenceManager.findPreference("navigation") != null)
                preferenceManager.findPreference("navigation").setSummary(context.getString(R.string.quick_navigation));
        } else {
            if(preferenceManager.findPreference("navigation") != null)
                preferenceManager.findPreference("navigation").setSummary(context.getString(R.string.precise_navigation));
        }

        if(PlayerSettings.getInstance(context).getOutputSubtitle() == 0) {
            if(preferenceManager.findPreference("output_subtitle") != null)
                preferenceManager.findPreference("output_subtitle").setSummary(context.getString(R.string.screen_fit_subtitle));
        } else {
            if(preferenceManager.findPreference("output_subtitle") != null)
                preferenceManager.findPreference("output_subtitle").setSummary(context.getString(R.string.video_fit_subtitle));
        }

        if(preferenceManager.findPreference("fast_foward") != null)
            preferenceManager.findPreference("fast_foward").setSummary("" + PlayerSettings.getInstance(context).getFastForward() + context.getString(R.string.second));

        if(preferenceManager.findPreference("fast_back_foward") != null)
            preferenceManager.findPreference("fast_back_foward").setSummary("" + PlayerSettings.getInstance(context).getFastBackward() + context.getString(R.string.second));

        if(preferenceManager.findPreference("screen_rotation") != null){
            // Only values 0 to 3 set a summary; any other value leaves the summary from the XML in
            // place.
            switch(PlayerSettings.getInstance(context).getScreenRotation()){
            case 0:
                preferenceManager.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_0));
                break;
            case 1:
                preferenceManager.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_1));
                break;
            case 2:
                preferenceManager.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_2));
                break;
            case 3:
                preferenceManager.findPreference("screen_rotation").setSummary(context.getString(R.string.screen_orientation_3));
                break;
            }
        }
        if(preferenceManager.findPreference("status_bar_mode") != null){
            // A status bar mode that matches none of the three VideoView constants leaves the
            // summary untouched.
            switch(SettingManager.getStatusBarMode(context)){
            case VideoView.STATUS_BAR_MODE_GONE:
                preferenceManager.findPreference("status_bar_mode").setSummary(context.getString(R.string.status_bar_mode_gone));
                break;
            case VideoView.STATUS_BAR_MODE_OVERLAY:
                preferenceManager.findPreference("status_bar_mode").setSummary(context.getString(R.string.status_bar_mode_overlay));
                break;
            case VideoView.STATUS_BAR_MODE_SHOW:
                preferenceManager.findPreference("status_bar_mode").setSummary(context.getString(R.string.status_bar_mode_show));
                break;
            }
        }
    }
}
