// Stand-in for the app's server (the HFZ Network backend), written for this project; it is NOT the
// real backend. It answers the paths of ../shared/server-contract.md from the data in seed.json,
// on 127.0.0.1, and keeps what the app sends (registrations, requests, tickets) in memory.
package stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

data class Registration(val nama: String, val noHp: String, val alamat: String, val paket: String)
data class PasswordRequest(val nama: String, val idPelanggan: String, val nomorHp: String, val passwordBaru: String)
data class UpgradeRequest(val nama: String, val idPelanggan: String, val paketUpgrade: String, val hp: String)
data class Ticket(val id: Int, val phone: String, val keluhan: String, val detail: String, @Volatile var status: String)

class StandInServer {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val seed: JsonObject = StandInServer::class.java.getResourceAsStream("/seed.json")!!
        .reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }

    // What reached the server, for tests to check
    val registrations = CopyOnWriteArrayList<Registration>()
    val passwordRequests = CopyOnWriteArrayList<PasswordRequest>()
    val upgradeRequests = CopyOnWriteArrayList<UpgradeRequest>()
    val tickets = CopyOnWriteArrayList<Ticket>()

    private val tokens = ConcurrentHashMap<String, String>() // token -> no_hp
    private val nextTicketId = AtomicInteger(1)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> try { handle(ex) } catch (e: Exception) { e.printStackTrace() } finally { ex.close() } }
        executor = Executors.newCachedThreadPool().also { s.executor = it }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val body = if (ex.requestMethod == "POST") readJson(ex) else JsonObject()
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val hp = ex.requestHeaders.getFirst("X-User-HP").orEmpty().trim()
        when ("${ex.requestMethod} ${ex.requestURI.path}") {
            "GET /app/api/splash-config" -> send(ex, 200, obj("status" to "success") + seed.getAsJsonObject("splash"))
            "GET /app/api/public-banners" -> send(ex, 200, obj("status" to "success", "banners" to seed["banners"]))
            "GET /app/api/berita" -> send(ex, 200, obj("success" to true, "berita" to seed["berita"]))
            "GET /app/api/paket-internet" -> send(ex, 200, obj("status" to "success") + seed.getAsJsonObject("paket"))
            "GET /app/api/coverage-area" -> send(ex, 200, obj("status" to "success") + seed.getAsJsonObject("coverage"))
            "POST /webhook-livechat-app", "POST /webhook-livechat" -> chat(ex, body.str("pesan"))
            "POST /app/api/login" -> {
                val noHp = body.str("no_hp")
                val c = customer(noHp)
                when {
                    noHp.isEmpty() || body.str("password").isEmpty() ->
                        send(ex, 400, obj("status" to "error", "message" to "Nomor HP dan password wajib diisi"))
                    c == null || c.str("password") != body.str("password") ->
                        send(ex, 401, obj("status" to "error", "message" to "Nomor HP atau password salah"))
                    else -> {
                        val token = UUID.randomUUID().toString()
                        tokens[token] = noHp
                        send(ex, 200, obj("status" to "success", "token" to token, "nama" to c.str("nama")))
                    }
                }
            }
            "POST /app/api/register" -> {
                val f = listOf("nama", "no_hp", "alamat", "paket").map { body.str(it) }
                if (f.any { it.isEmpty() }) {
                    send(ex, 400, obj("success" to false, "message" to "Nama, nomor HP, alamat dan paket wajib diisi"))
                } else {
                    registrations.add(Registration(f[0], f[1], f[2], f[3]))
                    send(ex, 200, obj("success" to true, "message" to "Pendaftaran ${f[0]} diterima, tim kami akan menghubungi ${f[1]}"))
                }
            }
            "POST /api/tiket-ganti-password" -> {
                val f = listOf("nama", "id_pelanggan", "nomor_hp", "password_baru").map { body.str(it) }
                when {
                    f.any { it.isEmpty() } -> send(ex, 400, obj("message" to "Nama, ID pelanggan, nomor HP dan password baru wajib diisi"))
                    customer(f[2])?.str("id_pelanggan") != f[1] -> send(ex, 400, obj("message" to "ID pelanggan tidak cocok dengan nomor HP"))
                    else -> {
                        passwordRequests.add(PasswordRequest(f[0], f[1], f[2], f[3]))
                        send(ex, 200, obj("message" to "Tiket ganti password berhasil dikirim!"))
                    }
                }
            }
            "POST /app/api/upgrade" -> {
                val f = listOf("nama", "id_pelanggan", "paket_upgrade", "hp").map { body.str(it) }
                if (f.any { it.isEmpty() }) {
                    send(ex, 400, obj("status" to "error", "message" to "Nama, ID pelanggan, paket dan nomor HP wajib diisi"))
                } else {
                    upgradeRequests.add(UpgradeRequest(f[0], f[1], f[2], f[3]))
                    send(ex, 200, obj("status" to "success", "message" to "Pengajuan upgrade ke ${f[2]} berhasil dikirim"))
                }
            }
            "GET /app/api/tagihan" -> {
                val c = authed(ex)
                val data = if (c == null) obj("pelanggan_ketemu" to false) else obj(
                    "pelanggan_ketemu" to true, "nama_klien" to c["nama"], "id_klien" to c["id_pelanggan"],
                    "status_tagihan" to c["status_tagihan"], "tgl_jt_formatted" to c["tgl_jt_formatted"], "url_bayar" to c["url_bayar"]
                )
                send(ex, 200, obj("status" to "success", "data" to data))
            }
            "GET /app/api/riwayat" -> {
                val c = authed(ex)
                if (c == null) send(ex, 401, obj("status" to "error", "message" to "Sesi tidak valid, silakan login ulang"))
                else {
                    val list = c.getAsJsonArray("riwayat")
                    send(ex, 200, obj("status" to "success", "data" to obj("ada_riwayat" to (list.size() > 0), "riwayat_list" to list)))
                }
            }
            "GET /app/api/notifikasi" -> {
                val c = authed(ex)
                if (c == null) send(ex, 401, obj("success" to false, "message" to "Sesi tidak valid, silakan login ulang"))
                else send(ex, 200, obj("success" to true, "notifikasi" to c["notifikasi"]))
            }
            "POST /app/buat-tiket-gangguan" -> {
                val keluhan = body.str("keluhan")
                when {
                    customer(hp) == null -> send(ex, 404, obj("success" to false, "message" to "Nomor HP tidak terdaftar sebagai pelanggan"))
                    keluhan.isEmpty() -> send(ex, 400, obj("success" to false, "message" to "Keluhan wajib diisi"))
                    else -> {
                        val t = Ticket(nextTicketId.getAndIncrement(), hp, keluhan, body.str("detail"), "PENDING")
                        tickets.add(t)
                        send(ex, 200, obj("success" to true, "message" to "Tiket #${t.id} berhasil dibuat", "tiket_id" to t.id))
                    }
                }
            }
            "GET /app/api/tiket/status" -> {
                val t = ticketOf(hp, query["id"])
                val c = customer(hp)
                if (t == null || c == null) send(ex, 404, obj("success" to false, "message" to "Tiket tidak ditemukan"))
                else {
                    val area = seed.getAsJsonObject("area").getAsJsonObject(c.str("area"))
                    send(ex, 200, obj(
                        "success" to true, "status_tiket" to t.status, "teknisi_aktif" to area["teknisi_nama"],
                        "teknisi_foto" to area["teknisi_foto"], "teknisi_hp" to area["teknisi_hp"],
                        "basecamp_nama" to area["basecamp_nama"], "basecamp_alamat" to area["basecamp_alamat"],
                        "alamat_pelanggan" to c["alamat"]
                    ))
                }
            }
            "POST /app/api/tiket/selesai" -> {
                val t = ticketOf(hp, body.str("tiket_id"))
                if (t == null) send(ex, 404, obj("success" to false, "message" to "Tiket tidak ditemukan"))
                else {
                    t.status = "SELESAI"
                    send(ex, 200, obj("success" to true, "message" to "Tiket #${t.id} ditutup"))
                }
            }
            else -> send(ex, 404, obj("status" to "error", "success" to false, "message" to "Path tidak dikenal: ${ex.requestURI.path}"))
        }
    }

    // Balasan AI pengganti: dibangun dari pertanyaan, dikirim beberapa kata per event SSE
    private fun chat(ex: HttpExchange, pesan: String) {
        ex.responseHeaders.set("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        val out = ex.responseBody
        fun event(data: String) { out.write("data: $data\n\n".toByteArray(Charsets.UTF_8)); out.flush() }
        if (pesan.isEmpty()) {
            event(gson.toJson(obj("error" to "Pesan tidak boleh kosong")))
        } else {
            val reply = "Terima kasih Kak, pertanyaan tentang \"$pesan\" sudah kami terima. " +
                "Ini jawaban server pengganti, untuk bantuan lanjut silakan hubungi CS HFZ."
            reply.split(Regex("\\s+")).chunked(3).forEachIndexed { i, words ->
                event(gson.toJson(obj("content" to (if (i > 0) " " else "") + words.joinToString(" "))))
            }
        }
        event("[DONE]")
    }

    private fun customer(noHp: String): JsonObject? =
        seed.getAsJsonArray("pelanggan").map { it.asJsonObject }.find { it.str("no_hp") == noHp && noHp.isNotEmpty() }

    // Pelanggan bila X-User-HP dan X-User-Token cocok dengan token hasil login
    private fun authed(ex: HttpExchange): JsonObject? {
        val hp = ex.requestHeaders.getFirst("X-User-HP").orEmpty().trim()
        val token = ex.requestHeaders.getFirst("X-User-Token").orEmpty()
        return if (tokens[token] == hp) customer(hp) else null
    }

    private fun ticketOf(hp: String, id: String?): Ticket? = tickets.find { it.id == id?.toIntOrNull() && it.phone == hp }

    private fun readJson(ex: HttpExchange): JsonObject = try {
        JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
    } catch (e: Exception) { JsonObject() }

    private fun send(ex: HttpExchange, code: Int, json: JsonObject) {
        val bytes = gson.toJson(json).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }

    private operator fun JsonObject.plus(other: JsonObject) = deepCopy().apply { other.entrySet().forEach { (k, v) -> add(k, v) } }

    private fun JsonObject.str(key: String): String =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
}

// Jalankan sendiri: port dari args[0] (bawaan 8080)
fun main(args: Array<String>) {
    val url = StandInServer().start(args.getOrNull(0)?.toInt() ?: 8080)
    println("Stand-in server (not the real backend) running at $url")
}
