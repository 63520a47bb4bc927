// Working replacement for JcPlayer (not served by any registry here): what a status report is about.
package com.example.jean.jcplayer;

public class JcStatus {
    private final JcAudio jcAudio;

    JcStatus(JcAudio jcAudio) {
        this.jcAudio = jcAudio;
    }

    public JcAudio getJcAudio() {
        return jcAudio;
    }
}
