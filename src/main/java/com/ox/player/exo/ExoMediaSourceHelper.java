package com.ox.player.exo;

import android.content.Context;

public class ExoMediaSourceHelper {
    public static ExoMediaSourceHelper getInstance(Context context) {
        return null; // SKELETON
    }

    public void clearCache() {
    }
}
