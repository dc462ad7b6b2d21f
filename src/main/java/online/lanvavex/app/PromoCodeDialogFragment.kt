/*
 * Shows a promo code in an AlertDialog built from dialog_promo_code. The code travels in the
 * arguments bundle set by newInstance and is read back in onCreate. The views are filled in
 * onStart, once the dialog's content exists, with a message built from the default branding info.
 * The share button asks the host OrderCompleteActivity to copy the code, and both buttons then
 * dismiss the dialog.
 */
package online.lanvavex.app

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import online.lanvavex.app.Activities.LanvaVexDialogFragment
import online.lanvavex.app.Activities.OrderCompleteActivity
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo

class PromoCodeDialogFragment : LanvaVexDialogFragment() {

    private val brandingInfo: BrandingInfo by lazy {Utils.brandingInfoDefault()}

    private lateinit var code: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires creation through newInstance: without that bundle or its string, the
        // double-bang throws here.
        code = arguments!!.getString(KEY_CODE)!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return AlertDialog.Builder(requireContext())
            .setView(R.layout.dialog_promo_code)
            .create()
    }

    override fun onStart() {
        super.onStart()

        // The window background is made transparent so only the layout's own drawing shows around
        // the content.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog!!.findViewById<TextView>(R.id.promoCodeMessage).text =
            OrderCompleteActivity.getPromoCodeText(brandingInfo)

        // вывести промо-код в TextView
        dialog!!.findViewById<TextView>(R.id.promoCodeCode).text = this.code

        // The cast means this dialog works only inside OrderCompleteActivity; any other host
        // throws ClassCastException on tap.
        dialog!!.findViewById<View>(R.id.promoCodeShare).setOnClickListener {
            (activity as OrderCompleteActivity).copyPromoCode()
            dismiss()
        }

        dialog!!.findViewById<View>(R.id.promoCodeRemind).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        private const val KEY_CODE = "code"

        fun newInstance(code: String): PromoCodeDialogFragment {
            return PromoCodeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_CODE, code)
                }
            }
        }
    }
}
