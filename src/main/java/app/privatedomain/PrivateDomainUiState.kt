/*
 * Sealed states of the private-domain entry. Idle holds nothing, and each other state wraps
 * exactly one bean.
 */
package app.privatedomain

import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.MineCustomerServiceCardUiModel
import com.norvovia.bean.PrivateDomainTrafficSettingBean

/** What the private-domain ("follow us" / consult) entry shows. */
sealed class PrivateDomainUiState {
    /**
     * An object, so every idle state is the same instance.
     */
    object Idle : PrivateDomainUiState()
    data class Agent(val card: MineCustomerServiceCardUiModel) : PrivateDomainUiState()
    data class Detail(val setting: PrivateDomainTrafficSettingBean) : PrivateDomainUiState()
    data class Template(val template: InuseTemplateBean) : PrivateDomainUiState()
}
