/*
 * Hosts the checkout flow: a navigation graph built in code leads from the checkout page to the
 * new-card page or the result page, and from the new-card page to the result page, with the
 * intent's extras as the start page's arguments. start keeps a close callback in a companion
 * field, which onPause runs and clears once the activity is finishing.
 */
package com.taptap.payment.checkout.page

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavAction
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.taptap.payment.checkout.R
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.page.checkout.CheckOutPage
import com.taptap.payment.checkout.page.newcard.CreateNewCardPage
import com.taptap.payment.checkout.page.result.PurchaseResultPage
import np.ULGuard

/**
 * The checkout: a navigation host over the checkout page, the new-card page and the purchase
 * result page.
 */
class TapCheckoutActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // When ULGuard.check fails the process exits before super.onCreate or any layout.
        if (!ULGuard.check(this)) {
            System.exit(0)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tc_activity_checkout)
        val host = NavHostFragment()
        // commitNow attaches the host synchronously, so its navController is usable right after.
        supportFragmentManager.beginTransaction()
            .replace(R.id.checkout_nav_host, host)
            .setPrimaryNavigationFragment(host)
            .commitNow()
        val controller = host.navController
        val provider = controller.navigatorProvider
        val fragments = provider.getNavigator(FragmentNavigator::class.java)
        val graph = NavGraph(provider.getNavigator(NavGraphNavigator::class.java))
        // Each call registers a fragment destination by class name in the graph; actions are then
        // put on the returned destination.
        fun page(id: Int, type: Class<*>) = fragments.createDestination().also {
            it.id = id
            it.className = type.name
            graph.addDestination(it)
        }
        page(R.id.checkOutPage, CheckOutPage::class.java).apply {
            putAction(R.id.checkOutToNewCardPage, NavAction(R.id.createNewCardPage))
            putAction(R.id.checkOutToPurchaseResultPage, NavAction(R.id.purchaseResultPage))
        }
        page(R.id.createNewCardPage, CreateNewCardPage::class.java)
            .putAction(R.id.newCardToPurchaseResultPage, NavAction(R.id.purchaseResultPage))
        page(R.id.purchaseResultPage, PurchaseResultPage::class.java)
        graph.startDestination = R.id.checkOutPage
        // Passing intent.extras hands the checkout_params put by start to CheckOutPage as its
        // arguments.
        controller.setGraph(graph, intent.extras)
    }

    override fun onPause() {
        super.onPause()
        // isFinishing skips pauses where the activity stays, so the callback runs only on a real
        // close; nulling it keeps it from running twice.
        if (isFinishing) {
            onClosed?.invoke()
            onClosed = null
        }
    }

    companion object {
        const val ARG_CHECKOUT_PARAMS = "checkout_params"
        /**
         * Static, so a later start replaces a callback that has not run yet.
         */
        private var onClosed: (() -> Unit)? = null

        /** Opens the checkout; onClosed runs when it closes. */
        fun start(activity: Activity, params: TapTapCheckOutParams, onClosed: (() -> Unit)? = null) {
            this.onClosed = onClosed
            activity.startActivity(Intent(activity, TapCheckoutActivity::class.java).putExtra(ARG_CHECKOUT_PARAMS, params))
        }
    }
}
