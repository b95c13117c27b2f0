package com.tornevia.android.rshelper;

/**
 * App-wide switches. When adsOn is set, the screens request their ad banner.
 */
public class Globals {

    public boolean adsOn = true;

}
