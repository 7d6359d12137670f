/*
 * Gives each checkout page a view inflated from the layout id passed to its constructor.
 */
package com.taptap.payment.checkout.page.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/** A checkout page that shows one layout. */
open class BaseFragment(@LayoutRes private val layoutId: Int) : Fragment() {
    /**
     * attachToRoot is false because the fragment manager adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)
}
