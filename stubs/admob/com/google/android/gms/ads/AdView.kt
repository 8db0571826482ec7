// Stand-in for AdMob's banner AdView (com.google.android.gms.ads): a plain view that holds the banner's
// place in home_ui, with the calls HomeActivity makes. No ad network is reached, so no ad is shown.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(adRequest: AdRequest) {}
    fun pause() {}
    fun resume() {}
    fun destroy() {}
}
