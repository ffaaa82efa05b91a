package com.seldaro.brainblockbattle

import android.os.Bundle
import app.main.UpdateCheckListener
import app.puzzle.store.BaseActivity

/* 시작 화면: 서버의 최신 버전을 확인한 뒤 업데이트 안내 또는 로그인 화면으로 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen only waits here; UpdateCheckListener picks the next screen when the one-shot
        // version read returns.
        setContentView(R.layout.activity_splash)

        // 최신 버전 정보 (latest_version_code, is_update_essential)
        database.child("app_version_info").addListenerForSingleValueEvent(UpdateCheckListener(this))
    }

    // 로그인 화면을 띄운 직후 바로 닫음 (finish 는 300ms 안에는 무시되므로)
    fun closeSplash() {
        finishImmediately()
    }
}
