/*
 * Shows and saves two notification settings in the private "settings" preferences: an on/off flag
 * and a check interval in milliseconds. On creation each control is set from its stored value.
 * When a key is missing, a default (on, 30 minutes) is written and shown instead. Listeners
 * attached afterwards write every later change back.
 */
package com.tornevia.android.rshelper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

public class Settings extends Activity{

    private RadioGroup rg;
    /**
     * These keys are shared by each control's read and write paths; the interval is stored as an
     * int.
     */
    private String frequencyKey = "rshelper.frequency";
    private String enabledKey   = "rshelper.enabled";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // One editor is made final so the listeners can reuse it; each apply writes its pending
        // puts asynchronously.
        final SharedPreferences.Editor prefsEditor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        SharedPreferences prefs;

        // Alarm Enabled or disabled
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        final CheckBox cb = (CheckBox)findViewById(R.id.cbEnabled);

        if(prefs.contains(enabledKey))
        {
            cb.setChecked(prefs.getBoolean(enabledKey, true));
        }
        else
        {
            // If first time opening set notifications to be on by default
            prefsEditor.putBoolean(enabledKey, true);
            prefsEditor.apply();
            cb.setChecked(true);
        }
        // Attached after the initial setChecked, so restoring the saved state does not fire a
        // write.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean(enabledKey, isChecked);
                prefsEditor.apply();
            }
        });


        // Alarm Frequency
        rg = (RadioGroup)findViewById(R.id.rgFrequency);

        // Check previous settings
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        if(prefs.contains(frequencyKey))
        {
            // Only the four offered intervals map to a button: 300,000, 1,800,000, 3,600,000 and
            // 14,400,000 ms, all of which fit an int. Any other stored value leaves the group
            // unchecked.
            int i = prefs.getInt(frequencyKey, 0);
            if(i == 1000*60*5) rg.check(R.id.b1);
            if(i == 1000*60*30) rg.check(R.id.b2);
            if(i == 1000*60*60) rg.check(R.id.b3);
            if(i == 1000*60*60*4) rg.check(R.id.b4);
        }
        else
        {
            // If first time opening set notifications  to check every half an hour
            prefsEditor.putInt(frequencyKey, 1000*60*30);
            prefsEditor.apply();
            rg.check(R.id.b2);
        }

            // Registered after the initial check for the same reason as the checkbox listener, so
            // restoring does not rewrite the value.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Log.d("Radio Group", Integer.toString(checkedId));
                    // An id that matches none of the four buttons writes nothing.
                    if(checkedId == R.id.b1)
                    {
                        prefsEditor.putInt(frequencyKey, 1000*60*5);
                        prefsEditor.apply();
                    }
                    if(checkedId == R.id.b2)
                    {
                        prefsEditor.putInt(frequencyKey, 1000*60*30);
                        prefsEditor.apply();
                    }
                    if(checkedId == R.id.b3)
                    {
                        prefsEditor.putInt(frequencyKey, 1000*60*60);
                        prefsEditor.apply();
                    }
                    if(checkedId == R.id.b4)
                    {
                        prefsEditor.putInt(frequencyKey, 1000*60*60*4);
                        prefsEditor.apply();
                    }
                }
            });

    }
}
