package online.lanvavex.app

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The support menu sheet; the config component can inject it, though it has nothing injected yet.
 */
class SupportMenuBottomSheetDialog : BottomSheetDialogFragment()
