/*
 * Profile screen whose presenter comes from the session component held by Injector, so it is
 * shared at session scope rather than per screen. showProfileData, the ProfileView entry point,
 * fills three text views. The back image only finishes the activity.
 */
package online.lanvavex.app.presentation.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.arellomobile.mvp.MvpAppCompatActivity
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter

import online.lanvavex.app.DataModels.UserData
import online.lanvavex.app.R
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.presentation.presenter.ProfilePresenter
import online.lanvavex.app.presentation.view.ProfileView

class ProfileActivity: MvpAppCompatActivity(), ProfileView {

    @InjectPresenter
    lateinit var profilePresenter : ProfilePresenter

    /**
     * The MVP library calls this instead of a default constructor to get the session-scoped
     * presenter.
     */
    @ProvidePresenter
    fun provideProfilePresenter(): ProfilePresenter =
                              Injector.getInstance().provideSessionComponent().profilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile)

        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }
    }

    /**
     * A null data object, or any null field within it, falls back to literal placeholders such as
     * "FirstName" rather than leaving the view empty.
     */
    override fun showProfileData(data: UserData?) {
        findViewById<TextView>(R.id.textUserFirstName).text = data?.firstName ?: "FirstName"
        findViewById<TextView>(R.id.textUserSecondName).text = data?.surname ?: "SecondName"
        findViewById<TextView>(R.id.textEmail).text = data?.email ?: "E-mail"
    }
}
