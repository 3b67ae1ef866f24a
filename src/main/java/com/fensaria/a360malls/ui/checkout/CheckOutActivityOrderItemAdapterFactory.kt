/*
 * Creates a new CheckOutListItemAdapter on every invocation, as a zero-argument function.
 */
package com.fensaria.a360malls.ui.checkout

internal object CheckOutActivityOrderItemAdapterFactory : () -> CheckOutListItemAdapter {
    override fun invoke(): CheckOutListItemAdapter {
        return CheckOutListItemAdapter()
    }
}
