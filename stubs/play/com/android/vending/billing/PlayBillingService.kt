// Stand-in for Google Play's billing service (IInAppBillingService in the Play Store app), which is not on
// these machines. The real billing client binds to it under Robolectric and talks to it as it would on a
// phone. It answers the calls the client makes on the app's paths from what it holds: the subscriptions on
// sale that it is installed with, and no purchases. Only a test's own call to recordPurchase adds one.
package com.android.vending.billing

import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

class PlayBillingService private constructor(
    private val application: Application,
    private val subscriptions: List<String>
) : Binder() {

    private class Purchase(val json: JSONObject) {
        val sku: String get() = json.getString("productId")
        val token: String get() = json.getString("purchaseToken")
    }

    private val purchases = mutableListOf<Purchase>()

    /** Records a completed purchase of [sku], as Play does at the end of its purchase flow, and returns the
     *  result that Play's purchase screen hands back to the app. */
    @Synchronized
    fun recordPurchase(sku: String): Intent {
        val json = JSONObject()
            .put("orderId", "GPA.0000-${purchases.size}")
            .put("packageName", application.packageName)
            .put("productId", sku)
            .put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", 0)
            .put("purchaseToken", "token-$sku-${purchases.size}")
            .put("autoRenewing", true)
            .put("acknowledged", false)
        purchases.add(Purchase(json))
        return Intent().putExtra(RESPONSE_CODE, OK)
            .putExtra("INAPP_PURCHASE_DATA", json.toString())
            .putExtra("INAPP_DATA_SIGNATURE", "")
    }

    /** Whether the app has acknowledged its purchase of [sku] with Play. */
    @Synchronized
    fun isAcknowledged(sku: String): Boolean =
        purchases.any { it.sku == sku && it.json.getBoolean("acknowledged") }

    @Synchronized
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code !in listOf(IS_BILLING_SUPPORTED, GET_PURCHASES, GET_SKU_DETAILS, GET_BUY_INTENT, ACKNOWLEDGE)) {
            return super.onTransact(code, data, reply, flags)
        }
        data.enforceInterface(DESCRIPTOR)
        data.readInt() // API version
        data.readString() // package name
        reply!!.writeNoException()
        if (code == IS_BILLING_SUPPORTED) {
            reply.writeInt(OK)
            return true
        }
        val result = Bundle()
        when (code) {
            GET_PURCHASES -> {
                val owned = if (data.readString() == SUBS) purchases else emptyList()
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(owned.map { it.sku }))
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(owned.map { it.json.toString() }))
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(owned.map { "" }))
            }
            GET_SKU_DETAILS -> {
                val type = data.readString()
                val asked = readBundle(data)?.getStringArrayList("ITEM_ID_LIST").orEmpty()
                val onSale = if (type == SUBS) asked.filter { it in subscriptions } else emptyList()
                result.putStringArrayList("DETAILS_LIST",
                    ArrayList(onSale.map { JSONObject().put("productId", it).put("type", SUBS).toString() }))
            }
            GET_BUY_INTENT -> {
                val sku = data.readString()
                val type = data.readString()
                when {
                    type != SUBS || sku !in subscriptions -> result.putInt(RESPONSE_CODE, ITEM_UNAVAILABLE)
                    purchases.any { it.sku == sku } -> result.putInt(RESPONSE_CODE, ITEM_ALREADY_OWNED)
                    else -> result.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0,
                        Intent(PURCHASE_ACTION).setPackage(PACKAGE).putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE))
                }
            }
            ACKNOWLEDGE -> {
                val token = data.readString()
                val purchase = purchases.find { it.token == token }
                if (purchase == null) result.putInt(RESPONSE_CODE, ITEM_NOT_OWNED)
                else purchase.json.put("acknowledged", true)
            }
        }
        reply.writeInt(1)
        result.writeToParcel(reply, 0)
        return true
    }

    private fun readBundle(data: Parcel): Bundle? =
        if (data.readInt() != 0) Bundle.CREATOR.createFromParcel(data) else null

    companion object {
        const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"
        const val PACKAGE = "com.android.vending"
        const val PURCHASE_ACTION = "com.android.vending.billing.PURCHASE"
        private const val BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
        private const val SUBS = "subs"
        private const val RESPONSE_CODE = "RESPONSE_CODE"
        private const val OK = 0
        private const val ITEM_UNAVAILABLE = 4
        private const val ITEM_ALREADY_OWNED = 7
        private const val ITEM_NOT_OWNED = 8

        // Transaction codes of IInAppBillingService that the client sends on the app's paths
        private const val IS_BILLING_SUPPORTED = 1
        private const val GET_BUY_INTENT = 8
        private const val GET_PURCHASES = 11
        private const val GET_SKU_DETAILS = 901
        private const val ACKNOWLEDGE = 902

        /** Installs the service, selling [subscriptions], into the running Robolectric application. */
        fun install(application: Application, subscriptions: List<String>): PlayBillingService {
            val service = PlayBillingService(application, subscriptions)
            val component = ComponentName(PACKAGE, PlayBillingService::class.java.name)
            val packageManager = shadowOf(application.packageManager)
            packageManager.addServiceIfNotPresent(component)
            packageManager.addIntentFilterForService(component, IntentFilter(BIND_ACTION))
            shadowOf(application).setComponentNameAndServiceForBindService(component, service)
            return service
        }
    }
}
