package com.taptap.payment.wechat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import np.ULGuard

/**
 * Opens WeChat's H5 pay page in the browser; when the player comes back, the payment goes on to
 * its confirmation with the server.
 */
class WechatH5PayActivity : Activity() {
    private var openedPayPage = false
    private var resumes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!ULGuard.check(this)) {
            System.exit(0)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(WechatPayment.ARG_PAY_URL_KEY)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE))
        openedPayPage = true
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate; the next one is the player coming back.
        if (openedPayPage && ++resumes > 1) {
            returnResult(null)
        }
    }

    private fun returnResult(result: Throwable?) {
        wechatResultCallback?.onResult(result)
        finish()
    }
}
