/*
 * Reacts to writes in the observed preferences file: only TCF keys schedule the event manager's
 * TCF task, half a second later. Every matching write posts its own run.
 */
package measurement;

import android.content.SharedPreferences;

/** Schedules the TCF task when a TCF value changes. */
public final class TcfPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final EventManager manager;

    public TcfPreferenceListener(EventManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (EventManager.isTcfKey(key)) {
            this.manager.tcfTask.schedule(500L);
        }
    }
}
