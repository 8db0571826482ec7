// Stand-in for AdMob's MobileAds (com.google.android.gms.ads), which no registry here serves:
// only what HomeActivity calls. There is no ad network to start, so initialising completes at once.
package com.google.android.gms.ads

import android.content.Context

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete()
    }
}
