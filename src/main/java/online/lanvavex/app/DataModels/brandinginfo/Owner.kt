package online.lanvavex.app.DataModels.brandinginfo

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * An operator as the stored branding lists it, read with its keys in any case: the links to its documents.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Owner(val links: OwnerLinks? = null) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class OwnerLinks(val contracturl: String? = null, val privacypolicyurl: String? = null)
}
