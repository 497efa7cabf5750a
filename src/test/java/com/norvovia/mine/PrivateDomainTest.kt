/*
 * Calls PrivateDomainTrafficController directly for three rooms after sign-in. Room 1001 yields an
 * agent card and an in-use template to show, room 2002 yields a consult page link to open, and
 * room 9999 yields null from both calls.
 */
package com.norvovia.mine

import android.net.Uri
import app.privatedomain.PrivateDomainTrafficController
import app.privatedomain.PrivateDomainTrafficController.FetchResult
import app.privatedomain.PrivateDomainUiState
import app.share.UserSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The consult card and the in-use template come from the server for the room. */
@RunWith(RobolectricTestRunner::class)
class PrivateDomainTest {
    @Test
    fun consultCardAndTemplateFollowTheRoom() = runBlocking {
        signIn("13800000001")
        val agent = PrivateDomainTrafficController.resolveDestination("1001") as FetchResult.Show
        val card = (agent.state as PrivateDomainUiState.Agent).card
        assertEquals("小王顾问", card.name)
        assertEquals("agent-1001", card.agentId)

        val link = Uri.parse((PrivateDomainTrafficController.resolveDestination("2002") as FetchResult.Navigate).url)
        assertEquals("/live/m/consult", link.path)
        assertEquals("2002", link.getQueryParameter("zbid"))
        // The link carries the room as zbid, the signed-in user's id and channel 7.
        assertEquals(UserSession.getUserId(), link.getQueryParameter("userId"))
        assertEquals("7", link.getQueryParameter("channel"))

        val template = PrivateDomainTrafficController.fetchInuseTemplate("1001") as FetchResult.Show
        val bean = (template.state as PrivateDomainUiState.Template).template
        assertEquals("个人中心", bean.title)
        assertTrue(bean.content!!.contains("我的订单"))

        assertNull(PrivateDomainTrafficController.resolveDestination("9999"))
        assertNull(PrivateDomainTrafficController.fetchInuseTemplate("9999"))
    }
}
