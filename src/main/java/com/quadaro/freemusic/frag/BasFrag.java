package com.quadaro.freemusic.frag;

import android.support.v4.app.Fragment;

/**
 * The screen part that MainActivity swaps into blank_fragment.
 */
public class BasFrag extends Fragment {
}
