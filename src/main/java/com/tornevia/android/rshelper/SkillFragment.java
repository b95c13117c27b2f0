/*
 * Displays one skill's name, level and xp as text. The setters only store strings, and
 * onCreateView copies them into three TextViews. A value therefore appears only if it was set
 * before the view was built.
 */
package com.tornevia.android.rshelper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SkillFragment extends Fragment {

    /**
     * Each field starts as an empty string, so an unset value shows as blank.
     */
    private String name = "";
    private String level = "";
    private String xp = "";

    private TextView nameView;
    private TextView levelView;
    private TextView xpView;

    public void SetName(String _name){name = _name;}
    public void SetLevel(String _level){level = _level;}
    public void SetXp(String _xp){xp = _xp;}

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // The instance is kept across configuration changes, so the stored strings are still there
        // when the view is rebuilt.
        setRetainInstance(true);

        View fragmentView = inflater.inflate(R.layout.fragment_skill, container, false);
        nameView = (TextView)fragmentView.findViewById(R.id.textViewName);
        levelView = (TextView)fragmentView.findViewById(R.id.textViewLevel);
        xpView = (TextView)fragmentView.findViewById(R.id.textViewXp);

        nameView.setText(name);
        levelView.setText(level);
        xpView.setText(xp);

        return fragmentView;
    }
}
