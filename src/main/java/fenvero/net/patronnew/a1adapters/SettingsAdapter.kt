/*
 * Renders a settings screen as a single RecyclerView item holding five on/off switches plus
 * marketing, logo and version details. Binding runs in three stages: text and divider colors are
 * set at once, the stored switch values are read on the disk executor, and everything else is
 * applied on the main thread. The stored settings are the shared state here: each switch's checked
 * value is read from them and written back through PatronDatabaseUtils whenever the user flips it.
 * Labels come from the strings map passed in, and the marketing block depends on the chosen
 * cinema.
 */
package fenvero.net.patronnew.a1adapters

import fenvero.net.patronnew.R
import fenvero.net.patronnew.a1customcomponents.A1StandardTextView
import fenvero.net.patronnew.a1objects.A1Cinema
import fenvero.net.patronnew.a1strings.A1SettingStrings
import fenvero.net.patronnew.a1utils.A1JSONUtils
import fenvero.net.patronnew.a1utils.A1Utils
import fenvero.net.patronnew.database.AppExecutors
import fenvero.net.patronnew.database.PatronDatabaseUtils

import android.content.Context
import android.content.pm.PackageInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

/**
 * secondaryBackground is a color int. It is compared directly against the backgroundTwo resource
 * color, so it must be a resolved color and not a resource id. strings holds labels keyed by fixed
 * names such as "app_notifications".
 */
class SettingsAdapter(private val context: Context, private val secondaryBackground: Int, private val chosenCinema: A1Cinema, private val strings: Map<String, String>) : RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>() {

    /**
     * Looks up every view once, when the holder is created, so binding can reach the views without
     * further findViewById calls.
     */
    class SettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dataAnalyticsHeader: A1StandardTextView = itemView.findViewById(R.id.dataAnalyticsHeader)
        var dataAnalyticsText: A1StandardTextView = itemView.findViewById(R.id.dataAnalyticsText)
        var crashAnalyticsHeader: A1StandardTextView = itemView.findViewById(R.id.crashAnalyticsHeader)
        var crashAnalyticsText: A1StandardTextView = itemView.findViewById(R.id.crashAnalyticsText)
        var performanceAnalyticsHeader: A1StandardTextView = itemView.findViewById(R.id.performanceAnalyticsHeader)
        var performanceAnalyticsText: A1StandardTextView = itemView.findViewById(R.id.performanceAnalyticsText)
        var notificationsHeader: A1StandardTextView = itemView.findViewById(R.id.notificationsHeader)
        var notificationText: A1StandardTextView = itemView.findViewById(R.id.notificationText)
        var marketingHeader: A1StandardTextView = itemView.findViewById(R.id.marketingHeader)
        var marketingText: A1StandardTextView = itemView.findViewById(R.id.marketingText)
        var poweredByText: A1StandardTextView = itemView.findViewById(R.id.poweredByText)
        var versionText: A1StandardTextView = itemView.findViewById(R.id.versionText)
        var notificationDivider: ConstraintLayout = itemView.findViewById(R.id.notificationDivider)
        var marketingDivider: ConstraintLayout = itemView.findViewById(R.id.marketingDivider)
        var admitOneDivider: ConstraintLayout = itemView.findViewById(R.id.admitOneDivider)
        var dataAnalyticsSwitch: Switch = itemView.findViewById(R.id.dataAnalyticsSwitch)
        var crashAnalyticsSwitch: Switch = itemView.findViewById(R.id.crashAnalyticsSwitch)
        var performanceAnalyticsSwitch: Switch = itemView.findViewById(R.id.performanceAnalyticsSwitch)
        var marketingSwitch: Switch = itemView.findViewById(R.id.marketingSwitch)
        var notificationsSwitch: Switch = itemView.findViewById(R.id.notificationsSwitch)
        var admitOneLogo: ImageView = itemView.findViewById(R.id.admitOneLogo)
        var marketingHolder: ConstraintLayout = itemView.findViewById(R.id.marketingHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself; passing parent
        // still lets the root's layout params apply.
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_settings, parent, false)

        return SettingsViewHolder(view)
    }

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        // Each text color comes from getSuggestedColor, given the background color and black and
        // white as candidates. The result is recomputed per view, but it depends only on
        // constructor values.
        holder.dataAnalyticsHeader.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.dataAnalyticsText.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.crashAnalyticsHeader.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.crashAnalyticsText.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.performanceAnalyticsHeader.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.performanceAnalyticsText.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.notificationsHeader.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.notificationText.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.marketingHeader.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.marketingText.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.poweredByText.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        holder.versionText.setTextColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.black), ContextCompat.getColor(context, R.color.white)))
        // Dividers use the same helper, with the two background colors as candidates instead of
        // black and white.
        holder.notificationDivider.setBackgroundColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.backgroundOne), ContextCompat.getColor(context, R.color.backgroundTwo)))
        holder.marketingDivider.setBackgroundColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.backgroundOne), ContextCompat.getColor(context, R.color.backgroundTwo)))
        holder.admitOneDivider.setBackgroundColor(A1Utils().getSuggestedColor(secondaryBackground, ContextCompat.getColor(context, R.color.backgroundOne), ContextCompat.getColor(context, R.color.backgroundTwo)))

        // The settings store is read off the main thread. Any view work must wait for the nested
        // main-thread task below.
        AppExecutors.getInstance().diskIO().execute {
            val dataAnalytics = PatronDatabaseUtils().getBoolSetting(context, A1SettingStrings().dataAnalyticsEnabled)
            val crashReporting = PatronDatabaseUtils().getBoolSetting(context, A1SettingStrings().crashReportingEnabled)
            val performanceAnalytics = PatronDatabaseUtils().getBoolSetting(context, A1SettingStrings().performanceAnalyticsEnabled)
            val marketing = PatronDatabaseUtils().getBoolSetting(context, A1SettingStrings().marketingEnabled)
            val notifications = PatronDatabaseUtils().getBoolSetting(context, A1SettingStrings().notificationsEnabled)
            // appFirstLoad is read together with the five switch values, so one disk trip decides
            // between the defaults and the stored state.
            val appFirstLoad = PatronDatabaseUtils().getBoolSetting(context, A1SettingStrings().appFirstLoad)

            // Views may only be touched on the main thread, so the values read above are captured
            // by this closure and applied here.
            AppExecutors.getInstance().mainThread().execute {
                //On first load, turn the options on by default and store them
                if (appFirstLoad) {
                    // Only four switches are forced on here. The marketing switch keeps whatever
                    // state it already had, and its setting is not written.
                    holder.dataAnalyticsSwitch.setChecked(true)
                    holder.crashAnalyticsSwitch.setChecked(true)
                    holder.performanceAnalyticsSwitch.setChecked(true)
                    holder.notificationsSwitch.setChecked(true)

                    // Persisting the defaults goes back to the disk executor. The switches already
                    // show true before these writes finish.
                    AppExecutors.getInstance().diskIO().execute {
                        PatronDatabaseUtils().addBoolSetting(context, A1SettingStrings().dataAnalyticsEnabled, true)
                        PatronDatabaseUtils().addBoolSetting(context, A1SettingStrings().crashReportingEnabled, true)
                        PatronDatabaseUtils().addBoolSetting(context, A1SettingStrings().performanceAnalyticsEnabled, true)
                        PatronDatabaseUtils().addBoolSetting(context, A1SettingStrings().notificationsEnabled, true)
                    }
                } else {
                    // Restores all five switches from storage. No listeners have been set yet on a
                    // fresh holder, so these calls do not write the values back.
                    holder.dataAnalyticsSwitch.setChecked(dataAnalytics)
                    holder.crashAnalyticsSwitch.setChecked(crashReporting)
                    holder.performanceAnalyticsSwitch.setChecked(performanceAnalytics)
                    holder.marketingSwitch.setChecked(marketing)
                    holder.notificationsSwitch.setChecked(notifications)
                }

                // The logo is recolored white only when the background exactly equals the
                // backgroundTwo color. Otherwise the drawable from the layout is left as is.
                if (secondaryBackground == ContextCompat.getColor(context, R.color.backgroundTwo)) {
                    val admitOneLogoDrawable = ContextCompat.getDrawable(context, R.drawable.ic_mobile_icon_admit_one)

                    val newDrawable = A1Utils().recoloredDrawable(admitOneLogoDrawable, ContextCompat.getColor(context, R.color.white))
                    holder.admitOneLogo.setImageDrawable(newDrawable)
                }

                // The marketing block shows only when the cinema enables marketing and its text is
                // non-empty. With showMarketing true but marketingText "", the holder is hidden
                // with GONE, so it takes no space.
                if (chosenCinema.showMarketing && !chosenCinema.marketingText.equals("")) {
                    holder.marketingHolder.setVisibility(View.VISIBLE)
                    holder.marketingText.setText(A1JSONUtils().cleanJSONString(chosenCinema.marketingText))
                } else holder.marketingHolder.setVisibility(View.GONE)

                val packageManagerSetting = context.getPackageManager()

                val packageInfo: PackageInfo
                // Looks up this app's own package. Flags 0 requests no extra info, which is enough
                // for the version fields.
                packageInfo = packageManagerSetting.getPackageInfo(context.getPackageName(), 0)

                val version = packageInfo.versionName
                val versionCode = packageInfo.versionCode

                // Joins the version name and code with a dot, for example name "2.1" and code 45
                // give "2.1.45".
                holder.versionText.setText(String.format(Locale.getDefault(), "%s.%d", version, versionCode))

                // Each listener saves the new state on the disk executor under that switch's own
                // setting key. They are attached after the initial setChecked calls, so on a fresh
                // holder only user changes reach storage.
                holder.dataAnalyticsSwitch.setOnCheckedChangeListener { compoundButton, isChecked -> AppExecutors.getInstance().diskIO().execute { PatronDatabaseUtils().addBoolSetting(context, A1SettingStrings().dataAnalyticsEnabled, isChecked) } }
                holder.crashAnalyticsSwitch.setOnCheckedChangeListener { compoundButton, isChecked -> AppExecutors.getInstance().diskIO().execute { PatronDatabaseUtils().addBoolSetting(context, A1SettingStrings().crashReportingEnabled, isChecked) } }
                holder.performanceAnalyticsSwitch.setOnCheckedChangeListener { compoundButton, isChecked -> AppExecutors.getInstance().diskIO().execute { PatronDatabaseUtils().addBoolSetting(context, A1SettingStrings().performanceAnalyticsEnabled, isChecked) } }
                holder.marketingSwitch.setOnCheckedChangeListener { compoundButton, isChecked -> AppExecutors.getInstance().diskIO().execute { PatronDatabaseUtils().addBoolSetting(context, A1SettingStrings().marketingEnabled, isChecked) } }
                holder.notificationsSwitch.setOnCheckedChangeListener { compoundButton, isChecked -> AppExecutors.getInstance().diskIO().execute { PatronDatabaseUtils().addBoolSetting(context, A1SettingStrings().notificationsEnabled, isChecked) } }

                // Labels are looked up by fixed keys, and a key missing from the map gives null.
                // The marketing body text is not set here because it comes from the cinema above.
                holder.dataAnalyticsHeader.setText(strings.get("app_dataanalytics"))
                holder.dataAnalyticsText.setText(strings.get("app_dataanalyticstext"))
                holder.crashAnalyticsHeader.setText(strings.get("app_crashanalytics"))
                holder.crashAnalyticsText.setText(strings.get("app_crashanalyticstext"))
                holder.performanceAnalyticsHeader.setText(strings.get("app_performanceanalytics"))
                holder.performanceAnalyticsText.setText(strings.get("app_performanceanalyticstext"))
                holder.notificationsHeader.setText(strings.get("app_notifications"))
                holder.notificationText.setText(strings.get("app_notificationstext"))
                holder.marketingHeader.setText(strings.get("app_marketingemail"))
                holder.poweredByText.setText(strings.get("app_poweredby"))
            }
        }
    }

    /**
     * The whole screen is one item, so onBindViewHolder never uses its position.
     */
    override fun getItemCount(): Int {
        return 1
    }

}
