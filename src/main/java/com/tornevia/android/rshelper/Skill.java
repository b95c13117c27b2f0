/*
 * Holds one skill's name, level and xp behind setters and getters; the boxed fields stay null
 * until set, so a getter can return null.
 */
package com.tornevia.android.rshelper;

public class Skill {

    private String name;
    private Integer level;
    private Integer xp;

    public void SetName(String _name){
        name = _name;
    }

    public void SetLevel(Integer _level){
        level = _level;
    }

    public void SetXp(Integer _xp){
        xp = _xp;
    }

    public Integer GetLevel() { return level; }

    public Integer GetXp() { return xp; }

    public String GetName() { return name; }

}
