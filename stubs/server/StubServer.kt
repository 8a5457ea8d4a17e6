// Stand-in for the ticketing backend the app calls (firemonkey2.php, cc/appsubmit.php, images), written from the
// app's calls alone: decrypts the CryptLib args, answers JSON under admitOne from stubs/server/data.json and keeps
// seat holds and bookings in memory. Paid orders go through Billing, which answers unpaid unless a test sets it.
package fenvero.net.patronnew.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs

class Billing {
    @Volatile var paid = false

    fun charge(amount: Int): Boolean = amount <= 0 || paid
}

class StubServer(dataFile: String = System.getProperty("stubserver.data", "stubs/server/data.json")) {

    private class Refusal(val code: String) : Exception(code)
    private class Seat(val area: String, val col: Int, val row: Int, val rowLabel: String, val num: Int, val flag: Int)
    private class Plan(val code: String, val o: JsonObject, val seats: List<Seat>)
    private class Hold(val perf: String, val area: String, var seats: List<Int>, val qty: Int, val expires: Long)

    private val data = JsonParser.parseString(File(dataFile).readText()).asJsonObject
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val started = LocalDateTime.now().withSecond(0).withNano(0)
    private val circuitCode = data.obj("circuit").str("circuitCode")
    private val plans = data.obj("plans").entrySet().associate { (code, v) -> code to plan(code, v.asJsonObject) }
    private val perfs = data.list("performances").associateBy { it.str("code") }
    private val sold = perfs.mapValues { (_, p) ->
        val plan = plans[p.str("plan")]
        p.getAsJsonArray("sold")?.map { l -> plan!!.seats.indexOfFirst { "${it.rowLabel}${it.num}" == l.asString } }.orEmpty().toMutableSet()
    }
    private val soldCount = HashMap<String, Int>()
    private val holds = HashMap<String, Hold>()
    private val bookings = HashMap<String, JsonObject>()
    private var counter = 1000
    private lateinit var http: HttpServer

    val billing = Billing()
    @Volatile var holdSeconds = data.int("holdMinutes") * 60L
    val port: Int get() = http.address.port

    private fun listen(port: Int): StubServer {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { ex -> try { synchronized(this) { serve(ex) } } finally { ex.close() } }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path
        holds.values.removeIf { it.expires <= System.currentTimeMillis() }
        when {
            path.startsWith("/firemonkey2.php") -> {
                val answer = try {
                    val a = args(ex)
                    api(a.str("function"), a)
                } catch (e: Exception) {
                    obj("@attributes" to obj("errorCode" to ((e as? Refusal)?.code ?: "1000-01")))
                }
                send(ex, "application/json; charset=utf-8", gson.toJson(obj("admitOne" to answer)).toByteArray())
            }
            path.endsWith("/appsubmit.php") -> {
                val done = try { order(args(ex), false).int("orderValid") == 1 } catch (e: Exception) { false }
                ex.responseHeaders.add("Location", if (done) "appsuccess.php?loaded=1" else "appfail.php?e=UNPAID:Payment%20was%20not%20taken")
                ex.sendResponseHeaders(302, -1)
            }
            path.endsWith("/appsuccess.php") || path.endsWith("/appfail.php") -> {
                val page = path.substringAfterLast('/')
                val query = ex.requestURI.rawQuery.orEmpty().filter { it.isLetterOrDigit() || it in "%=&.:_-" }
                val text = if (page == "appfail.php") "Payment was not taken." else "Payment complete."
                send(ex, "text/html; charset=utf-8", ("<html><body><p>$text</p><script>if(location.href.indexOf('$page')<0)" +
                        "location.replace('$page?$query')</script></body></html>").toByteArray())
            }
            else -> send(ex, "image/png", Base64.getDecoder().decode(PLACEHOLDER))
        }
    }

    private fun send(ex: HttpExchange, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.write(body)
    }

    /** args=<web-safe Base64(IV || AES/CBC/PKCS5)>, key SHA-256(ID + TIMESTAMP + circuit code). */
    private fun args(ex: HttpExchange): JsonObject {
        val body = ex.requestBody.readBytes().toString(Charsets.ISO_8859_1)
        val token = URLDecoder.decode(body.substringAfter("args=").substringBefore('&'), "UTF-8")
            .replace("{S}", "/").replace("{A}", "&").replace("{P}", "+").replace("{Q}", "?").replace("{E}", "=").replace("{N}", "\n")
        val raw = Base64.getMimeDecoder().decode(token)
        val h = ex.requestHeaders
        for (circuit in listOfNotNull(h.getFirst("CIRCUITCODE"), circuitCode)) {
            val key = MessageDigest.getInstance("SHA-256").digest((h.getFirst("ID") + h.getFirst("TIMESTAMP") + circuit).toByteArray())
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(raw, 0, 16))
            runCatching { return JsonParser.parseString(String(cipher.doFinal(raw, 16, raw.size - 16), Charsets.UTF_8)).asJsonObject }
        }
        fail("1002-01")
    }

    private fun api(function: String, a: JsonObject): JsonObject = when (function) {
        "circuitInfo" -> data.obj("circuit").deepCopy().apply {
            add("sites", wrap("site", data.list("sites").map { merge(data.obj("siteDefaults"), it) }))
        }
        "getAppStrings" -> obj("appStrings" to wrap("appString", data.obj("strings").entrySet().map { (id, en) ->
            obj("stringID" to id, "en" to en, "es" to "", "cat" to "", "pt" to "")
        }))
        "schedule" -> schedule(a.arg("site"), null)
        "scheduleForEvent" -> schedule(a.arg("site"), a.arg("eventCode"))
        "getBookingStockItems" -> obj("stockItems" to wrap("stockItem", data.list("stockItems")
            .filter { it.str("sites").let { s -> s == "" || a.arg("site") in s.split(",") } }.map { merge(it, JsonObject(), "sites") }))
        "getPerfTicketInfo" -> obj("tickets" to wrap("ticket", tickets(perf(a))))
        "reserveSeats" -> if (a.arg("handle") == "") reserve(a) else swap(a)
        "seatPlanLayout" -> layout(a)
        "seatPlanRules" -> rules(a)
        "checkOrderHandle" -> if (holds[a.arg("handle")] != null || bookings[a.arg("handle")] != null) obj("resultText" to "", "orderValid" to 1)
            else obj("resultText" to data.obj("strings").str("APP_BOOKINGRESERVATIONEXPIRED"), "orderValid" to 0)
        "clearReservation" -> JsonObject().also { holds.remove(a.arg("handle")) }
        "validateVoucher" -> validateVoucher(a)
        "validateLoyalty" -> obj("customer" to (card(a)?.takeIf { it.str("lastName").equals(a.arg("lastName"), true) } ?: fail("1063-01")))
        "schemeTicketValidation" -> schemeTicket(a)
        "getVoucherBalance" -> balance("voucher", data.obj("vouchers"), a.arg("voucher"))
        "giftCardBalance" -> balance("giftCard", data.obj("giftCards"), a.arg("giftCard"))
        "postPrePaidOrder" -> order(a, true)
        "postWalletOrder" -> order(a, false)
        "checkPaymentStatus" -> bookings[a.arg("handle")] ?: obj("orderValid" to 0)
        else -> fail("1001-01")
    }

    private fun schedule(site: String, eventCode: String?): JsonObject {
        val events = ArrayList<JsonElement>()
        val comingSoon = ArrayList<JsonElement>()
        for (e in data.list("events").filter { eventCode == null || it.str("code") == eventCode }) {
            val event = merge(data.obj("eventDefaults"), e, "comingSoon")
            if (e["releaseDate"]?.let { it.isJsonPrimitive && it.asJsonPrimitive.isNumber } == true) {
                event.addProperty("releaseDate", started.toLocalDate().plusDays(e.int("releaseDate").toLong()).format(DAY))
            }
            if (e.int("comingSoon") == 1) {
                comingSoon.add(event)
                continue
            }
            val shows = perfs.values.filter { it.str("event") == e.str("code") && it.str("site") == site }.map { performance(it) }
            if (shows.isEmpty()) continue
            event.add("dates", wrap("date", shows.groupBy { it.str("time").take(8) }.toSortedMap().values
                .map { obj("performances" to wrap("performance", it)) }))
            events.add(event)
        }
        return obj("events" to wrap("event", events), "comingSoon" to wrap("event", comingSoon))
    }

    private fun performance(p: JsonObject): JsonObject {
        val t = p.str("time")
        val at = if (t.startsWith("+")) started.plusMinutes(t.drop(1).toLong())
                 else started.toLocalDate().plusDays(p.int("day").toLong()).atTime(LocalTime.parse(t))
        return merge(data.obj("performanceDefaults"), p, "event", "site", "day", "plan", "tickets", "sold", "capacity").apply {
            addProperty("time", at.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")))
            addProperty("reserved", if (p.has("plan")) "1" else "0")
            addProperty("soldOut", if (p.int("soldOut") == 1 || free(p) <= 0) 1 else 0)
        }
    }

    private fun perf(a: JsonObject) = perfs[a.arg("perfCode")] ?: fail("1016-01")

    private fun tickets(p: JsonObject) = data.obj("ticketSets").getAsJsonArray(p.str("tickets")).map { merge(data.obj("ticketDefaults"), it.asJsonObject) }

    private fun taken(perf: String) = sold.getValue(perf) + holds.values.filter { it.perf == perf }.flatMap { it.seats }

    private fun free(p: JsonObject): Int = plans[p.str("plan")]?.let { it.seats.size - taken(p.str("code")).size }
        ?: (p.int("capacity") - (soldCount[p.str("code")] ?: 0) - holds.values.filter { it.perf == p.str("code") }.sumOf { it.qty })

    private fun seatMap(p: JsonObject, plan: Plan): String {
        val taken = taken(p.str("code"))
        return plan.seats.indices.joinToString("") { if (it in taken) "1" else "0" }
    }

    private fun reserve(a: JsonObject): JsonObject {
        val p = perf(a)
        val area = a.arg("seatType")
        val qty = a.arg("qty").toIntOrNull() ?: 0
        if (tickets(p).none { it.str("seatCode") == area }) fail("1020-01")
        if (p.int("soldOut") == 1) fail("1017-01")
        if (qty <= 0 || free(p) < qty) fail("1021-01")
        val plan = plans[p.str("plan")]
        val seats = plan?.let { pick(it, p.str("code"), area, qty) ?: fail("1021-02") }.orEmpty()
        val handle = "H${++counter}"
        holds[handle] = Hold(p.str("code"), area, seats, qty, System.currentTimeMillis() + holdSeconds * 1000)
        return obj("resultText" to "", "handle" to handle, "planCode" to (plan?.let { "${it.code}.${p.str("code")}" } ?: ""),
            "seatMap" to (plan?.let { seatMap(p, it) } ?: ""), "mySeats" to seats.joinToString(","))
    }

    /** A block of [qty] free seats of [area] side by side, rows towards the back-middle first, no sofa split; else any free seats. */
    private fun pick(plan: Plan, perf: String, area: String, qty: Int): List<Int>? {
        val taken = taken(perf)
        val ok = plan.seats.indices.filter { it !in taken && plan.seats[it].area == area }
        val rows = ok.groupBy { plan.seats[it].row }.values.sortedBy { abs(plan.seats[it[0]].row - plan.seats.last().row * 0.6) }
        for (row in rows) {
            val starts = (0..row.size - qty).sortedBy { abs(it + qty / 2.0 - row.size / 2.0) }
            for (s in starts) {
                val block = row.subList(s, s + qty)
                val seats = block.map { plan.seats[it] }
                if (seats.zipWithNext().all { (l, r) -> r.col == l.col + 1 } && seats.last().flag != 3 &&
                    plan.seats.getOrNull(block[0] - 1)?.let { it.flag == 3 && it.row == seats[0].row } != true) return block
            }
        }
        return ok.take(qty).takeIf { it.size == qty }
    }

    private fun swap(a: JsonObject): JsonObject {
        val handle = a.arg("handle")
        val hold = holds[handle] ?: fail("1011-01")
        val p = perfs.getValue(hold.perf)
        val plan = plans[p.str("plan")] ?: fail("1021-03")
        val want = a.arg("seats").split(",").mapNotNull { it.trim().toIntOrNull() }
        val others = taken(hold.perf) - hold.seats.toSet()
        val area = a.arg("seatType").ifEmpty { hold.area }
        if (want.isEmpty() || want.any { it !in plan.seats.indices || it in others || plan.seats[it].area != area }) fail("1021-03")
        hold.seats = want
        return obj("resultText" to "", "handle" to handle, "seatMap" to seatMap(p, plan), "mySeats" to want.joinToString(","))
    }

    private fun planAndPerf(a: JsonObject): Pair<Plan, JsonObject?> {
        val code = a.arg("planCode")
        return (plans[code.substringBefore('.')] ?: fail("1050-01")) to perfs[a.arg("perfCode").ifEmpty { code.substringAfter('.', "") }]
    }

    private fun layout(a: JsonObject): JsonObject {
        val (plan, p) = planAndPerf(a)
        return merge(plan.o, JsonObject(), "rows").apply {
            addProperty("resultText", "")
            addProperty("plan", plan.seats.withIndex().joinToString("~") { (i, s) ->
                "${i + 1}|${s.area}||${s.col}|${s.row}|${s.rowLabel}|${s.num}|${s.flag}"
            })
            p?.let { addProperty("seatMap", seatMap(it, plan)) }
        }
    }

    /** Free-select rules: 1060 half a sofa, 1061 seats not side by side, 1062 a single seat left free between taken ones. */
    private fun rules(a: JsonObject): JsonObject {
        val (plan, p) = planAndPerf(a)
        val seats = plan.seats
        val chosen = a.arg("seats").split(",").mapNotNull { it.trim().toIntOrNull() }.filter { it in seats.indices }.toSet()
        val mine = holds.values.filter { it.perf == p?.str("code") && it.seats.any { s -> s in chosen } }.flatMap { it.seats }
        val taken = (p?.let { taken(it.str("code")) }.orEmpty() - mine.toSet()) + chosen
        fun joined(i: Int, j: Int) = j in seats.indices && seats[i].row == seats[j].row && abs(seats[i].col - seats[j].col) == 1
        val sorted = chosen.sorted()
        when {
            !plan.o.bool("allowSplitSofas") && chosen.any { i ->
                (seats[i].flag == 3 && joined(i, i + 1) && i + 1 !in taken) || (i > 0 && seats[i - 1].flag == 3 && joined(i, i - 1) && i - 1 !in taken)
            } -> fail("1060-01")
            sorted.zipWithNext().any { (l, r) -> !joined(l, r) } -> fail("1061-01")
            !plan.o.bool("allowSingletons") && seats.indices.any { i ->
                i !in taken && (!joined(i, i - 1) || i - 1 in taken) && (!joined(i, i + 1) || i + 1 in taken) &&
                    ((i - 1 in chosen && joined(i, i - 1)) || (i + 1 in chosen && joined(i, i + 1)))
            } -> fail("1062-01")
        }
        return JsonObject()
    }

    private fun validateVoucher(a: JsonObject): JsonObject {
        val promo = data.list("promoCodes").find { it.str("code").equals(a.arg("code"), true) && it.str("provider") == a.arg("provider") }
        val status = when {
            promo == null -> "This code is not valid for this ticket."
            promo.int("uses") <= 0 -> "This code has already been used."
            else -> ""
        }
        if (promo == null || status != "") return obj("ticket" to obj("statusStr" to status))
        promo.addProperty("uses", promo.int("uses") - 1)
        return obj("ticket" to obj("statusStr" to "", "handle" to ++counter))
    }

    private fun card(a: JsonObject) = data.list("loyaltyCards").find { it.str("barcodeNumber") == a.arg("validationParam") }

    private fun schemeTicket(a: JsonObject): JsonObject {
        val card = card(a) ?: fail("1063-01")
        val (code, area) = (a.arg("ticketCode") + "|").split("|")
        val ticket = tickets(perf(a)).find { it.str("ticketCode") == code && it.str("seatCode") == area } ?: fail("1019-01")
        when {
            card.int("expired") == 1 -> fail("1064-01")
            ticket.str("schemeCodes") != "" && card.str("schemeCode") !in ticket.str("schemeCodes").split(",") -> fail("1065-01")
            ticket.int("schemepoints") > card.int("points") -> fail("1066-01")
        }
        return obj("authorised" to 1, "authCode" to "AUTH${++counter}")
    }

    private fun balance(node: String, book: JsonObject, code: String) = obj(node to (book[code]?.let { obj("status" to "", "balance" to it.asInt, "valid" to 1) }
        ?: obj("status" to "This number is not recognised.", "balance" to 0, "valid" to 0)))

    /** Prices the order from the data file; what gift cards and vouchers don't cover goes to Billing (never for a prepaid order). */
    private fun order(a: JsonObject, prepaid: Boolean): JsonObject {
        val handle = a.arg("handle")
        val hold = holds[handle] ?: return bookings[handle] ?: fail("1011-01")
        val p = perfs.getValue(hold.perf)
        val tickets = tickets(p)
        fun entries(key: String, sep: String) = a.arg(key).split(sep).filter { it.isNotBlank() }.map { it.split(",", ":") }
        var total = a.int("fee")
        entries("tickets", "/").forEach { f ->
            val t = tickets.find { it.str("ticketCode") == f[0] && it.str("seatCode") == f.getOrElse(1) { "" } }
            total += (t?.int("price") ?: 0) * (f.getOrNull(2)?.toIntOrNull() ?: 0) / maxOf(1, t?.int("seatQuantity") ?: 1)
        }
        entries("charges", ";").forEach { f ->
            total += (data.obj("circuit").obj("charges").list("charge").find { it.str("code") == f[0] }?.int("price") ?: 0) * (f.getOrNull(2)?.toIntOrNull() ?: 1)
        }
        entries("stock", "/").forEach { f ->
            total += (data.list("stockItems").find { it.str("code") == f[0] }?.int("price") ?: 0) * (f.getOrNull(1)?.toIntOrNull() ?: 0)
        }
        val cards = entries("giftCards", "/").map { data.obj("giftCards") to it } + entries("vouchers", "/").map { data.obj("vouchers") to it }
        val used = cards.map { (book, f) -> Triple(book, f[0], f.getOrNull(1)?.toIntOrNull() ?: 0) }
        if (used.any { (book, code, n) -> (book[code]?.asInt ?: 0) < n }) return obj("orderValid" to 0)
        total -= used.sumOf { it.third }
        if (if (prepaid) total > 0 else !billing.charge(total)) return obj("orderValid" to 0, "resultText" to "Payment was not taken.")
        used.forEach { (book, code, n) -> book.addProperty(code, book[code].asInt - n) }
        holds.remove(handle)
        sold.getValue(hold.perf).addAll(hold.seats)
        if (!p.has("plan")) soldCount.merge(hold.perf, hold.qty, Int::plus)
        val n = ++counter
        return obj("orderValid" to 1, "auditRef" to "${400000 + n}", "altReference" to "${700000 + n}", "altRef" to "${700000 + n}",
            "authCode" to "A$n", "payRef" to "P$n", "paymentOK" to 1).also { bookings[handle] = it }
    }

    private fun plan(code: String, o: JsonObject): Plan {
        val seats = ArrayList<Seat>()
        o.getAsJsonArray("rows").forEachIndexed { r, row ->
            val (label, layout) = row.asString.split(":")
            var num = 0
            layout.forEachIndexed { c, ch ->
                data.obj("seatAreas").getAsJsonArray(ch.toString())?.let { seats.add(Seat(it[0].asString, c + 1, r + 1, label, ++num, it[1].asInt)) }
            }
        }
        return Plan(code, o, seats)
    }

    private fun fail(code: String): Nothing = throw Refusal(code)

    private fun obj(vararg pairs: Pair<String, Any>): JsonObject = gson.toJsonTree(mapOf(*pairs)).asJsonObject

    private fun wrap(key: String, items: List<JsonElement>) = JsonObject().apply { add(key, JsonArray().apply { items.forEach { add(it) } }) }

    private fun merge(defaults: JsonObject, o: JsonObject, vararg drop: String) = JsonObject().apply {
        (defaults.entrySet() + o.entrySet()).forEach { (k, v) -> if (k !in drop) add(k, v) }
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
    private fun JsonObject.int(key: String) = str(key).toIntOrNull() ?: 0
    private fun JsonObject.bool(key: String) = str(key) == "1"
    private fun JsonObject.obj(key: String): JsonObject = getAsJsonObject(key)
    private fun JsonObject.list(key: String) = getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()

    /** A request value under its key in the app (A1ArgStrings) or one of the names it may go by. */
    private fun JsonObject.arg(key: String) = (listOf(key) + ALIASES[key].orEmpty()).map { str(it) }.firstOrNull { it != "" } ?: ""

    companion object {
        private val DAY = DateTimeFormatter.ofPattern("ddMMyyyy")
        private const val PLACEHOLDER = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mOYRyJgGNUwqmH4agAA/YvaEHqgOgQAAAAASUVORK5CYII="
        private val ALIASES = mapOf(
            "site" to listOf("siteCode", "cinema", "cinemaCode"), "eventCode" to listOf("event"),
            "perfCode" to listOf("performance", "performanceCode", "perf"), "planCode" to listOf("seatPlan", "seatPlanCode", "plan"),
            "seatType" to listOf("seatCode", "area"), "qty" to listOf("quantity"), "seats" to listOf("seatIDs", "currentIDs"),
            "handle" to listOf("bookingHandle"), "provider" to listOf("promoProvider"), "code" to listOf("voucherCode"),
            "giftCard" to listOf("giftcard", "cardNumber"), "giftCards" to listOf("giftcards"))

        /** Starts the server on 127.0.0.1:[port] (0 = any free port; see [port] for the one chosen). */
        @JvmStatic
        fun start(port: Int = 0) = StubServer().listen(port)

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(Integer.getInteger("stubserver.port", 8080))
            println("Stub server on http://127.0.0.1:${server.port}/ (POST /firemonkey2.php, /cc/appsubmit.php, images)")
        }
    }
}
