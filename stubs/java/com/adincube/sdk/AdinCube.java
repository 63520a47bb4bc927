// Stand-in for the AdinCube SDK: no ad network is here, so every banner load answers "no ad".
package com.adincube.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdinCube {
    public static void setAppKey(String appKey) {
    }

    public static class Banner {
        public static void setEventListener(BannerView view, AdinCubeBannerEventListener listener) {
            view.listener = listener;
        }

        /** Answers "no ad" later, on the main looper. */
        public static void load(final BannerView view) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (view.listener != null) {
                        view.listener.onLoadError(view, "No fill");
                    }
                }
            });
        }
    }
}
