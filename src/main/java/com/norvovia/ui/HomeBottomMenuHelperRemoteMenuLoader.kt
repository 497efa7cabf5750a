package com.norvovia.ui

import com.norvovia.bean.RemoteMainBottomMenu
import app.privatedomain.PrivateDomainTrafficController

inline
        suspend fun loadRemoteMenu(
        menu: RemoteMainBottomMenu,
        roomId: String,
        userId: String,
        channel: String,
    ):
    PrivateDomainTrafficController.FetchResult? {
        // Type "15" fetches only the in-use template for the room; every other type resolves a
        // destination from the user id and channel.
        return(if
        (menu.type== "15") {
            PrivateDomainTrafficController.fetchInuseTemplate(roomId)
        }
        else {
            PrivateDomainTrafficController.resolveDestination(roomId,
                    userId,
                    channel)
        })
    }
