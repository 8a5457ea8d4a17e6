/*
 * Handles taps that add or remove tickets on the ticket purchase screen by reading and writing the
 * BuyTicketsActivity's shared state: the selected ticket type, the tapped positions, orderItems
 * and the ticket types in tTypes. Adding keeps every ticket on one seat code and, for some
 * selected types, keeps tickets needing validation and a paid ticket from outnumbering the rest,
 * then hands off to runTicketChecks. Removing rebuilds orderItems, trimming validated tickets and
 * booking fees to match and clearing the selection once no seats remain. The mixed-seating error
 * path and the two dialog-only methods don't call updateOrderTotal.
 */
package fenvero.net.patronnew.activities

import fenvero.net.patronnew.a1Enums.ItemType
import fenvero.net.patronnew.a1adapters.SeatTypeViewHolder
import fenvero.net.patronnew.a1objects.A1OrderItem
import fenvero.net.patronnew.a1objects.A1TicketType
import fenvero.net.patronnew.a1utils.A1DialogUtils
import android.app.AlertDialog
import java.util.Locale

class AdjustTicketQtyListener(private val activity: BuyTicketsActivity) : BuyTicketsActivity.AdjustTicketQty {
    override fun onAddTicketQty(ticketType: A1TicketType, outerViewHolder: SeatTypeViewHolder, innerPosition: Int) {
        with(activity) {
            seatTypeViewHolder = outerViewHolder
            // A position is recorded once, so repeated taps on one row leave a single entry.
            if (!positions.contains(innerPosition)) {
                positions.add(innerPosition)
            }
            // A tapped type becomes the selection when nothing is selected or it shares the
            // selected seat code; a type with another seat code replaces it only when the order
            // holds no tickets. For example, with 2 seat code A tickets ordered, tapping a seat
            // code B type keeps A selected and ends in the mixed-seating error below.
            if (selectedTicketType == null) {
                selectedTicketType = ticketType
            } else if (ticketType.seatCode == selectedTicketType?.seatCode) {
                selectedTicketType = ticketType
            } else {
                var totalTicketsInOrder = 0
                for (oi: A1OrderItem in orderItems) {
                    if (oi.itemType == ItemType.Ticket.id) {
                        totalTicketsInOrder += oi.quantity
                    }
                }
                if (totalTicketsInOrder == 0) {
                    selectedTicketType = ticketType
                }
            }
            // Passes only when the seat codes agree or the selection was just switched to the
            // tapped type.
            if (ticketType.seatCode == selectedTicketType?.seatCode) {
                var validationCount = 0
                var nonValidatedCount = 0
                for (oi: A1OrderItem in orderItems) {
                    if (oi.itemType == ItemType.Ticket.id) {
                        // Items of any type that needs validation and a paid ticket count here.
                        // Every other ticket counts as non-validated.
                        if(tTypes.any { it.ticketTypeCode == oi.itemCode && it.requiresValidation && it.requiresPaidTicket }) {
                            validationCount += oi.quantity
                        } else {
                            nonValidatedCount += oi.quantity
                        }
                    }
                }

                // Counts the ticket about to be added, so the check sees the order as it would be
                // after the tap: with 1 such ticket and 1 other already ordered, the count becomes
                // 2 against 1 and the add is refused.
                if (ticketType.requiresValidation && ticketType.requiresPaidTicket) {
                    validationCount++
                }

                // The ratio check runs only when the selected type has zero schemeAccount and zero
                // schemePoints; otherwise runTicketChecks runs without it.
                if (selectedTicketType?.schemeAccount == 0 && selectedTicketType?.schemePoints == 0) {
                    // Tickets that need a paid ticket can't outnumber the other tickets in the order
                    if (validationCount > nonValidatedCount) {
                        // Nothing is added on this branch; if either string is missing no dialog
                        // shows, and the total is still refreshed below.
                        val message = strings["app_discountticketerror"]
                        val title = strings["app_ticketerror"]
                        if (message != null && title != null) {
                            showErrorDialog(message, title, object: A1DialogUtils.DialogUtilsInterface {
                                override fun dismissDialog(alertDialog: AlertDialog) {
                                    alertDialog.dismiss()
                                }
                            }, "2006-01")
                        }
                    } else {
                        selectedTicketType?.let { runTicketChecks(it, orderItems) }
                    }
                } else {
                    selectedTicketType?.let { runTicketChecks(it, orderItems) }
                }
                updateOrderTotal()
            } else {
                // The loading view goes before the string lookups, so a missing string returns
                // with no dialog and no total refresh.
                removeLoadingView()
                val message = strings["app_mixedseatingerror"] ?: return
                val title = strings["app_mixedseatingerrortitle"] ?: return
                showErrorDialog(message, title, object: A1DialogUtils.DialogUtilsInterface {
                    override fun dismissDialog(alertDialog: AlertDialog) {
                        alertDialog.dismiss()
                    }
                }, "2003-01")
            }
        }
    }

    /**
     * Decrements one ticket and rebuilds orderItems: a pass over ticket items, a validated-ticket
     * trim, a booking-fee pass, then a swap. Items are changed in place first, and only ticket and
     * booking-fee items are copied, so other item types are not in the rebuilt list. The new order
     * is tapped and non-validated tickets, then validated tickets, then booking fees.
     */
    override fun onMinusTicketQty(ticketType: A1TicketType, outerViewHolder: SeatTypeViewHolder, innerPosition: Int) {
        with(activity) {
            seatTypeViewHolder = outerViewHolder
            if (!positions.contains(innerPosition)) {
                positions.add(innerPosition)
            }
            val newOrderItems = ArrayList<A1OrderItem>()
            var validationCount = 0
            var nonValidatedCount = 0
            var bookingFeeCount = 0
            var totalCount = 0
            for (oi: A1OrderItem in orderItems) {
                if (oi.itemType == ItemType.Ticket.id) {
                    // If several types share the code the last wins; with no match its seatQty
                    // counts as 0.
                    var ticketOrdered: A1TicketType? = null
                    for (tt: A1TicketType in tTypes) {
                        if (tt.ticketTypeCode == oi.itemCode) {
                            ticketOrdered = tt
                        }
                    }
                    // The tapped item drops by one while above minQty; otherwise all of minQty is
                    // taken off, so quantity 2 with minQty 2 goes to 0 and the item leaves the
                    // order.
                    if (oi.itemCode == ticketType.ticketTypeCode) {
                        if (oi.quantity > ticketType.minQty) {
                            oi.quantity -= 1
                        } else {
                            oi.quantity -= ticketType.minQty
                        }
                        // validationCode and validationHandles are parallel comma-separated lists,
                        // one entry per validated ticket, and the last entry of each goes with the
                        // removed ticket: "c1,c2" becomes "c1", and a lone "c1" becomes an empty
                        // string.
                        if (oi.validationHandles.isNotEmpty()) {
                            var validationCodes = ArrayList<String>()
                            var validationHandles = ArrayList<String>()
                            if (oi.validationCode.contains(",")) {
                                validationCodes = oi.validationCode.split(",") as ArrayList<String>
                            } else {
                                validationCodes.add(oi.validationCode)
                            }
                            if (oi.validationHandles.contains(",")) {
                                validationHandles = oi.validationHandles.split(",") as ArrayList<String>
                            } else {
                                validationHandles.add(oi.validationHandles)
                            }
                            if (validationCodes.size > 0) {
                                validationCodes.removeAt(validationCodes.size - 1)
                            }
                            if (validationHandles.size > 0) {
                                validationHandles.removeAt(validationHandles.size - 1)
                            }
                            oi.validationCode = if (validationCodes.size > 0) validationCodes.joinToString(",") else ""
                            oi.validationHandles = if (validationHandles.size > 0) validationHandles.joinToString(",") else ""
                        }
                        if (oi.quantity > 0) {
                            // The tapped item is added here, validated or not, so the passes
                            // below leave it out.
                            newOrderItems.add(oi)
                            // Counts are in seats, quantity times seatQty, so 2 tickets of a type
                            // with seatQty 2 add 4.
                            if (oi.price > 0) {
                                bookingFeeCount += (oi.quantity * ticketType.seatQty)
                            }
                            if (oi.validationHandles.isEmpty()) {
                                nonValidatedCount += (oi.quantity * ticketType.seatQty)
                            } else {
                                validationCount += (oi.quantity * ticketType.seatQty)
                            }
                        }
                    } else {
                        // For other items a booking fee counts only when bookingFee for the
                        // matching type is above zero.
                        if (oi.price > 0) {
                            for (tt: A1TicketType in tTypes) {
                                if (tt.ticketTypeCode == oi.itemCode) {
                                    if (chosenPerformance.bookingFee(tt.schemeCodes.isNotEmpty(), tt, chosenEvent) > 0) {
                                        bookingFeeCount += (oi.quantity * (ticketOrdered?.seatQty ?: 0))
                                    }
                                }
                            }
                        }
                        // Other validated items are only counted here; the trim pass below decides
                        // whether they are copied.
                        if (oi.validationHandles.isEmpty()) {
                            nonValidatedCount += (oi.quantity * (ticketOrdered?.seatQty ?: 0))
                            newOrderItems.add(oi)
                        } else {
                            validationCount += (oi.quantity * (ticketOrdered?.seatQty ?: 0))
                        }
                    }
                    totalCount += (oi.quantity * (ticketOrdered?.seatQty ?: 0))
                }
            }
            // Drop one validated ticket if they now outnumber the other tickets; the other validated
            // items are kept as they are.
            if (validationCount > nonValidatedCount) {
                // dropped limits the trim to the first validated item in list order; later ones
                // are copied unchanged.
                var dropped = false
                for (oi: A1OrderItem in orderItems) {
                    if (oi.itemType == ItemType.Ticket.id && oi.itemCode != ticketType.ticketTypeCode) {
                        if (oi.validationHandles.isNotEmpty()) {
                            if (dropped) {
                                newOrderItems.add(oi)
                                continue
                            }
                            // The tapped type's minQty and the same last-entry trim apply here.
                            if (oi.quantity > ticketType.minQty) {
                                oi.quantity -= 1
                            } else {
                                oi.quantity -= ticketType.minQty
                            }
                            var validationCodes = ArrayList<String>()
                            var validationHandles = ArrayList<String>()
                            if (oi.validationCode.contains(",")) {
                                validationCodes = oi.validationCode.split(",") as ArrayList<String>
                            } else {
                                validationCodes.add(oi.validationCode)
                            }
                            if (oi.validationHandles.contains(",")) {
                                validationHandles = oi.validationHandles.split(",") as ArrayList<String>
                            } else {
                                validationHandles.add(oi.validationHandles)
                            }
                            if (validationCodes.size > 0) {
                                validationCodes.removeAt(validationCodes.size - 1)
                            }
                            if (validationHandles.size > 0) {
                                validationHandles.removeAt(validationHandles.size - 1)
                            }
                            oi.validationCode = if (validationCodes.size > 0) validationCodes.joinToString(",") else ""
                            oi.validationHandles = if (validationHandles.size > 0) validationHandles.joinToString(",") else ""
                            if (oi.quantity > 0) {
                                newOrderItems.add(oi)
                            }
                            dropped = true
                        }
                    }
                }
            } else {
                // With the ratio kept, every other validated item is copied unchanged.
                for (oi: A1OrderItem in orderItems) {
                    if (oi.itemType == ItemType.Ticket.id && oi.itemCode != ticketType.ticketTypeCode) {
                        if (oi.validationHandles.isNotEmpty()) {
                            newOrderItems.add(oi)
                        }
                    }
                }
            }
            // Fee items are capped at bookingFeeCount only when the tapped type has a price:
            // quantity 4 with bookingFeeCount 3 becomes 4 - 1 = 3. A fee item left at 0 is
            // dropped.
            for (oi: A1OrderItem in orderItems) {
                if (oi.itemType == ItemType.BookingFee.id) {
                    if (ticketType.price > 0) {
                        if (bookingFeeCount < oi.quantity) {
                            oi.quantity -= (oi.quantity - bookingFeeCount)
                        }
                    }
                    if (oi.quantity > 0) {
                        newOrderItems.add(oi)
                    }
                }
            }
            // totalCount includes the tapped item after its decrement; with no seats left the
            // selection clears, so the next add may pick any seat code.
            if (totalCount <= 0) {
                selectedTicketType = null
            }
            // Clearing and refilling keeps the same orderItems list object.
            orderItems.clear()
            orderItems.addAll(newOrderItems)
            updateOrderTotal()
        }
    }

    /**
     * Formats the performance's maxTickets into the message with the default locale; with either
     * string missing it returns without a dialog.
     */
    override fun onMaxTicketsReached() {
        with(activity) {
            val title = strings["app_maxticketerrortitle"] ?: return
            val message = strings["app_maxticketerror"] ?: return
            showErrorDialog(String.format(Locale.getDefault(), message, chosenPerformance.maxTickets), title,
                object : A1DialogUtils.DialogUtilsInterface {
                    override fun dismissDialog(alertDialog: AlertDialog) {
                        alertDialog.dismiss()
                    }
                }, "")
        }
    }

    /**
     * Reuses the error dialog for extra information, with the header as title and an empty code.
     */
    override fun onAdditionalInfoTapped(infoHeader: String, infoText: String) {
        activity.showErrorDialog(infoText, infoHeader, object : A1DialogUtils.DialogUtilsInterface{
            override fun dismissDialog(alertDialog: AlertDialog) {
                alertDialog.dismiss()
            }
        }, "")
    }
}
