/*
 * Static screen for the open source licenses, whose back button hands control to the back
 * dispatcher.
 */
package com.seldaro.brainblockbattle

import android.os.Bundle
import android.widget.ImageView
import app.puzzle.store.BaseActivity

/* 오픈소스 라이선스 화면 */
class OpenSourceLicenseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_source_license)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }
}
