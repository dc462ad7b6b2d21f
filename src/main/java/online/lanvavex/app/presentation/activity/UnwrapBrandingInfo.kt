/*
 * Returns the wrapped BrandingInfo; the `!!` throws NullPointerException when the value is null,
 * so a presence check such as HasBrandingInfo must come first.
 */
package online.lanvavex.app.presentation.activity

import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo
import online.lanvavex.app.utils.NullableWrapper

internal object UnwrapBrandingInfo : (NullableWrapper<BrandingInfo>) -> BrandingInfo {
    override fun invoke(brandingInfo: NullableWrapper<BrandingInfo>) = brandingInfo.value!!
}
