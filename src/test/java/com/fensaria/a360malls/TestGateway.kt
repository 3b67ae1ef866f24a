package com.fensaria.a360malls

import stubserver.KbzGateway

/** The payment gateway stand-in, which a test may switch to paid. */
class TestGateway : KbzGateway() {
    var paid = false

    override fun tradeStatus(merchOrderId: String): String = if (paid) "PAY_SUCCESS" else super.tradeStatus(merchOrderId)
}
