// Stands in for the kotlin-android-extensions synthetic views of layout dialog_existing_damage (the compiler plugin can't be had).
package kotlinx.android.synthetic.main.dialog_existing_damage.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import online.lanvavex.app.R

/**
 * Each property searches the receiver view and its descendants for the id on every access.
 */
val View.existingDamageTimer: TextView get() = findViewById(R.id.existingDamageTimer)
val View.bottomGroup: View get() = findViewById(R.id.bottomGroup)
val View.buttonCancel: Button get() = findViewById(R.id.buttonCancel)
val View.existingDamagePager: ViewPager get() = findViewById(R.id.existingDamagePager)
val View.existingDamageTitle: TextView get() = findViewById(R.id.existingDamageTitle)
val View.existingDamageNext: View get() = findViewById(R.id.existingDamageNext)
val View.existingDamageTabs: TabLayout get() = findViewById(R.id.existingDamageTabs)
