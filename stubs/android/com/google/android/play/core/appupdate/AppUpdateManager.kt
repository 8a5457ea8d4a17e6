// Stand-in for Play Core in-app update (com.google.android.play:core, not served): AppUpdateManagerFactory,
// AppUpdateManager and AppUpdateInfo. It answers that no update is available.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context) = AppUpdateManager()
}

class AppUpdateManager internal constructor() {
    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Task(AppUpdateInfo())

    fun startUpdateFlowForResult(appUpdateInfo: AppUpdateInfo, appUpdateType: Int, activity: Activity, requestCode: Int) = false
}

class AppUpdateInfo internal constructor() {
    fun updateAvailability() = UpdateAvailability.UPDATE_NOT_AVAILABLE

    fun isUpdateTypeAllowed(appUpdateType: Int) = false
}
