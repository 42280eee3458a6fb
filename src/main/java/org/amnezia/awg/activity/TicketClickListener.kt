package org.amnezia.awg.activity

import android.view.View

/**
 * Opens a support ticket from its card in the list.
 */
class TicketClickListener(private val activity: MainActivity, private val ticketId: String) :
    View.OnClickListener {
    override fun onClick(view: View) = activity.openSupportTicket(ticketId)
}
