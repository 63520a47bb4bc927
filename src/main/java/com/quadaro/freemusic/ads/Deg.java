package com.quadaro.freemusic.ads;

public class Deg {
    /** How long the welcome screen shows its loading bar before the main screen, in ms. */
    public static final int SPLASH_TIME_OUT = 2000;
    /** The folder under external storage that holds the saved music. */
    public static final String REPOSITORY_PATH = "/FreeMusic/";
}
