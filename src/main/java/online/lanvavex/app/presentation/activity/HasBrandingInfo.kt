/*
 * True when the NullableWrapper holds a BrandingInfo value, and false when the wrapped value is
 * null.
 */
package online.lanvavex.app.presentation.activity

import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.utils.NullableWrapper

internal object HasBrandingInfo : (NullableWrapper<BrandingInfo>) -> Boolean {
    override fun invoke(brandingInfo: NullableWrapper<BrandingInfo>) = brandingInfo.value != null
}
