/*
 * MVP view contract declaring nothing beyond MvpView.
 */
package online.lanvavex.app.carRejection

import com.arellomobile.mvp.MvpView

interface RejectCarView : MvpView
