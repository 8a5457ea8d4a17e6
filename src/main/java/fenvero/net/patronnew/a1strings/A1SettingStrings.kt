/*
 * Names the rows of stored settings. Each value equals its property name, so a key reads the same
 * in code and in storage.
 */
package fenvero.net.patronnew.a1strings

/**
 * Setting keys stored in the database.
 */
class A1SettingStrings {
    val appFirstLoad = "appFirstLoad"
    val dataAnalyticsEnabled = "dataAnalyticsEnabled"
    val crashReportingEnabled = "crashReportingEnabled"
    val performanceAnalyticsEnabled = "performanceAnalyticsEnabled"
    val marketingEnabled = "marketingEnabled"
    val notificationsEnabled = "notificationsEnabled"
}
