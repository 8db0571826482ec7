// Stand-in for AdMob's AdRequest (com.google.android.gms.ads): only the builder HomeActivity calls.
package com.google.android.gms.ads

class AdRequest private constructor() {
    /**
     * Only build() here; AdMob's Builder also has setters.
     */
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
