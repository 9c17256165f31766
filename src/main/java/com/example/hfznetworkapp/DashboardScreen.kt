/*
 * Builds the signed-in customer's home screen and loads its network data. DashboardScreen keeps
 * banners, news and notifications in Compose state, fills them through three asynchronous fetches,
 * and passes them down to the banner section, BeritaSectionDashboard and the notification dialog.
 * The quick menu, service buttons and news rows call lambdas supplied by the caller. The CS
 * button, notification links and photo picker start platform intents themselves.
 * fetchNotifikasiFromFlask is the only fetch defined here: it runs OkHttp off the main thread and
 * hands its parsed list back on the main looper, so the caller's callback can write Compose state
 * directly.
 */
package com.example.hfznetworkapp

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * userName is used only in the greeting. The phone number and token for the notification request
 * come from SessionManager instead, so the two can come from different sources. The callbacks are
 * wired into click handlers rather than called while composing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    userName: String,
    onLogout: () -> Unit,
    onTagihanClick: () -> Unit,
    onGantiPasswordClick: () -> Unit,
    onUpgradeClick: () -> Unit,
    onAiClick: () -> Unit,
    onMetodeBayarClick: () -> Unit,
    onGangguanClick: () -> Unit,
    onBeritaClick: (Int) -> Unit
) {
    val context = LocalContext.current
    // remember keeps one SessionManager across recompositions; it is read only when the
    // LaunchedEffect below starts.
    val sessionManager = remember { SessionManager(context) }

    // All three lists start empty, so the banner section, news section and notification badge draw
    // their empty forms until the matching fetch calls back. Plain remember is used, so the lists
    // are dropped whenever this composable leaves composition and are fetched again on return.
    var banners by remember { mutableStateOf<List<String>>(emptyList()) }
    var beritaList by remember { mutableStateOf<List<BeritaItem>>(emptyList()) }
    var notifList by remember { mutableStateOf<List<NotifItem>>(emptyList()) }

    // Both flags are local UI state. The dialog flag is set by the bell button, and the menu flag
    // by the more-options button. Each is cleared by its own dismiss or close action.
    var showNotifDialog by remember { mutableStateOf(false) }
    var menuExpanded by remember { mutableStateOf(false) }

    // Foto profil hanya disimpan selama layar ini hidup
    var photoUri by remember { mutableStateOf<Uri?>(null) }
    // GetContent takes its MIME filter when launched. A cancelled pick returns null, and the check
    // keeps the photo chosen earlier instead of clearing it.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) photoUri = uri
    }

    // Muat banner, berita dan notifikasi sekali saat dashboard tampil
    LaunchedEffect(Unit) {
        // The three requests start together and may finish in any order. Each callback writes only
        // its own state, so a slow or failed request leaves the other two intact. With Unit as the
        // key, the effect runs once per entry into composition.
        fetchPublicBannersFromFlask { fetchedBanners -> banners = fetchedBanners }
        fetchBeritaPublicFromFlask { fetchedBerita -> beritaList = fetchedBerita }
        // The phone number and token are read at launch and sent as headers. A later change in
        // SessionManager is not picked up until the effect runs again.
        fetchNotifikasiFromFlask(sessionManager.getUserNoHp(), sessionManager.getToken()) { fetchedNotif ->
            notifList = fetchedNotif
        }
    }

    // The whole page is one vertically scrolling Column, so the LazyRows inside it scroll only
    // horizontally.
    Scaffold { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).background(Color.White).verticalScroll(rememberScrollState())
        ) {

            // 👋 Header: foto profil, sapaan, notifikasi dan menu opsi
            Row(
                modifier = Modifier.fillMaxWidth().background(
                    brush = Brush.verticalGradient(colors = listOf(cyanPrimary, blueAccent))
                ).padding(horizontal = 16.dp, vertical = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shows the picked image cropped to a 48 dp circle, or a white account icon of the
                // same size while no photo has been picked.
                if (photoUri != null) {
                    AsyncImage(model = photoUri, contentDescription = "Foto Profil", modifier = Modifier.size(48.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                } else {
                    Icon(imageVector = Icons.Default.AccountCircle, contentDescription = "Foto Profil", modifier = Modifier.size(48.dp), tint = Color.White)
                }
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = "Halo, $userName 👋", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Black)
                    Text(text = "Selamat datang di HFZ Network", color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
                }

                // The badge count reads notifList directly, so it updates as soon as the
                // notification fetch assigns the list.
                IconButton(onClick = { showNotifDialog = true }) {
                    BadgedBox(
                        badge = {
                            // Badge hanya muncul bila ada notifikasi
                            if (notifList.isNotEmpty()) {
                                // Shows the raw list size: for example, three parsed notifications
                                // give the badge text 3.
                                Badge { Text(text = "${notifList.size}") }
                            }
                        },
                        content = notificationBadgeIcon
                    )
                }

                Box {
                    IconButton(onClick = { menuExpanded = true }, content = moreOptionsIcon)
                    DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                        // Each item closes the menu before acting, so the menu is not left
                        // expanded behind the picker or after logout.
                        DropdownMenuItem(text = changePhotoText, onClick = {
                            menuExpanded = false
                            photoPicker.launch("image/*")
                        })
                        DropdownMenuItem(text = logoutText, onClick = {
                            menuExpanded = false
                            onLogout()
                        })
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Receives the banner list as it stands, which is empty until
            // fetchPublicBannersFromFlask calls back.
            MainBannerSection(databaseBanners = banners)

            Spacer(modifier = Modifier.height(16.dp))

            // Menu cepat pelanggan
            QuickMenuCard {
                // The four quick menu items forward straight to the caller's callbacks, in the
                // order shown.
                QuickMenuItem(Icons.Default.Receipt, "Tagihan", onTagihanClick)

                QuickMenuItem(Icons.Default.Lock, "Ganti Password", onGantiPasswordClick)

                QuickMenuItem(Icons.Default.RocketLaunch, "Upgrade", onUpgradeClick)

                // The label is literal text; the two slashes are part of the string, not a
                // comment.
                QuickMenuItem(Icons.Default.SmartToy, "HFZ // AI", onAiClick)
            }

            Spacer(modifier = Modifier.height(20.dp))

            Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                Text(text = "Layanan & Paket Internet", color = textDark, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                Text(text = "Upgrade paket internetmu kapan saja", color = textMuted, fontSize = 12.sp)
            }
            Spacer(modifier = Modifier.height(10.dp))
            // The service row has four fixed items. The first one's content and click come
            // entirely from internetPackageButton.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item(content = internetPackageButton)
                item {
                    OutlinedButton(onClick = onGangguanClick, shape = RoundedCornerShape(20.dp), border = BorderStroke(1.dp, Color(0xFFEF4444)), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp), content = reportIssueText)
                }
                item {
                    OutlinedButton(onClick = onMetodeBayarClick, shape = RoundedCornerShape(20.dp), border = BorderStroke(1.dp, Color(0xFFCBD5E1)), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp), content = paymentMethodContent)
                }
                // The message text in this link is already percent-encoded, so Uri.parse takes it
                // as is and ACTION_VIEW hands it to whichever app handles the link.
                item {
                    // Sama seperti Hubungi CS di beranda tamu
                    OutlinedButton(onClick = { val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=628000000000&text=Halo%20CS%20Contoh%20Jaringan,%20saya%20mau%20tanya%20paket%20internet")); context.startActivity(intent) }, shape = RoundedCornerShape(20.dp), border = BorderStroke(1.dp, Color(0xFF25D366)), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp), content = contactCsContent)
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // The promo grid reuses the same upgrade callback as the quick menu.
            PromoHorizontalGridDashboard(onUpgradeClick = onUpgradeClick)

            Spacer(modifier = Modifier.height(20.dp))

            // The full news list is passed down; category filtering happens inside
            // BeritaSectionDashboard.
            BeritaSectionDashboard(beritaList = beritaList, onBeritaClick = onBeritaClick)

            Spacer(modifier = Modifier.height(30.dp))
        }
    }

    // 🔔 Dialog daftar notifikasi pelanggan
    if (showNotifDialog) {
        // The dialog sits outside the Scaffold but inside this composable, so it overlays the page
        // and closes on outside tap or the close button.
        AlertDialog(
            onDismissRequest = { showNotifDialog = false },
            title = customerNotificationsTitle,
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // An empty list shows only the placeholder, because the forEach below then
                    // draws nothing.
                    if (notifList.isEmpty()) {
                        Text(text = "Belum ada notifikasi", color = textMuted, fontSize = 13.sp)
                    }
                    notifList.forEach { notif ->
                        // Notifikasi yang punya link dibuka lewat aplikasi lain
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable(enabled = notif.link.isNotEmpty()) {
                                // Rows with an empty link have clickable disabled, so this launch
                                // runs only for notifications that carry a link.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(notif.link)))
                            },
                            verticalAlignment = Alignment.Top
                        ) {
                            // The icon is a text string from the server, drawn at 20 sp. It falls
                            // back to the bell emoji set during parsing.
                            Text(text = notif.icon, fontSize = 20.sp)
                            Spacer(modifier = Modifier.width(10.dp))
                            Column {
                                Text(text = notif.judul, color = textDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text(text = notif.pesan, color = textMuted, fontSize = 12.sp)
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showNotifDialog = false }, content = closeText)
            }
        )
    }
}

/**
 * remember keyed on onUpgradeClick builds the PromoItemClick wrapper once for each distinct
 * callback, so recompositions with the same lambda reuse it. The trailing lambda places a white
 * rounded Surface at the card's top-end corner and fills it from PromoSpeedText for that item.
 */
@Composable
fun PromoHorizontalGridDashboard(onUpgradeClick: () -> Unit) {
    // Promo yang sama dengan beranda tamu; lencananya kecepatan paket dan tombolnya membuka layar Upgrade
    PromoCardRow(buttonText = "UPGRADE SEKARANG", onItemClick = remember(onUpgradeClick) { PromoItemClick(onUpgradeClick) }) { item ->
        Surface(modifier = Modifier.padding(8.dp).align(Alignment.TopEnd), shape = RoundedCornerShape(12.dp), color = Color.White) {
            PromoSpeedText(item).invoke()
        }
    }
}

/**
 * Example: news in categories Promo, Tips, Promo gives the chips Semua, Promo, Tips. Picking Tips
 * keeps only the Tips item, and Semua returns the whole list without filtering.
 */
@Composable
fun BeritaSectionDashboard(beritaList: List<BeritaItem>, onBeritaClick: (Int) -> Unit) {
    // "Semua" selalu di depan, lalu kategori sesuai urutan kemunculan
    val categories = listOf("Semua") + beritaList.map { it.kategori }.distinct()
    // The selection is held apart from the list, survives recomposition and is not reset when
    // beritaList changes.
    val selectedCategoryState = remember { mutableStateOf("Semua") }
    val selectedCategory = selectedCategoryState.value
    val filteredBerita = if (selectedCategory == "Semua") beritaList else beritaList.filter { it.kategori == selectedCategory }
    // BeritaItemContent gets the category list and the same state holder the filter reads, and is
    // invoked once per chip index from the LazyRow.
    val chipContent = BeritaItemContent(categories, selectedCategoryState)

    Column(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = 20.dp)) {
            Text(text = "Berita", color = textDark, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            Text(text = "Informasi menarik seputar internet dan perangkat", color = textMuted, fontSize = 12.sp)
        }
        Spacer(modifier = Modifier.height(12.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chips have no key, so they are tracked by position. contentType is looked up over
            // the same categories list.
            items(count = categories.size, key = null, contentType = BeritaContentTypeLookup(BeritaNullKey, categories)) { index ->
                chipContent(this, index)
            }
        }
        Spacer(modifier = Modifier.height(14.dp))
        Column(modifier = Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // News rows are drawn with forEach inside the scrolling Column, not a lazy list, so
            // every filtered item is composed at once. A tap passes the item's id to
            // onBeritaClick.
            filteredBerita.forEach { item ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onBeritaClick(item.id) }.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model = item.gambar, contentDescription = item.judul, modifier = Modifier.width(110.dp).height(70.dp).clip(RoundedCornerShape(10.dp)), contentScale = ContentScale.Crop
                    )
                    Spacer(modifier = Modifier.width(14.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        // The title is capped at two lines, so long headlines keep the row height
                        // near the 70 dp image.
                        Text(text = item.judul, color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold, lineHeight = 18.sp, maxLines = 2)
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(text = item.tanggal, color = textMuted, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

// =========================================================================
// AMBIL NOTIFIKASI PELANGGAN DARI FLASK BACKEND
// =========================================================================
fun fetchNotifikasiFromFlask(
    noHp: String,
    authToken: String,
    onResult: (List<NotifItem>) -> Unit
) {
    // A GET with the phone number and session token as custom headers; no query string or body is
    // sent.
    val request = Request.Builder()
        .url("https://api.isp-portal.example/app/api/notifikasi")
        .addHeader("X-User-HP", noHp)
        .addHeader("X-User-Token", authToken)
        .get()
        .build()

    // enqueue runs the call on OkHttp worker threads, so both callbacks post to the main looper
    // before calling onResult. That lets callers assign Compose state in their lambda.
    ApiClient.client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A network failure yields an empty list, which the caller shows the same way as
            // having no notifications.
            Handler(Looper.getMainLooper()).post {
                onResult(emptyList())
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read on the worker thread, inside onResponse and before posting. A
            // missing body becomes an empty string; JSONObject then throws on it, and the catch
            // leaves the list empty.
            val responseData = response.body?.string() ?: ""
            Handler(Looper.getMainLooper()).post {
                val list = ArrayList<NotifItem>()
                // Example: if the third array entry is not an object, getJSONObject throws. The
                // first two items stay in list and are still delivered.
                try {
                    val jsonResponse = JSONObject(responseData)
                    // success defaults to false, so a reply without the flag produces an empty
                    // list. The HTTP status code is not checked; only this flag decides.
                    if (jsonResponse.optBoolean("success", false)) {
                        val notifArray = jsonResponse.optJSONArray("notifikasi")
                        if (notifArray != null) {
                            for (i in 0 until notifArray.length()) {
                                val jsonItem = notifArray.getJSONObject(i)
                                // A missing id becomes 0, and a missing title or message becomes
                                // an empty string. optString turns a JSON null into the text
                                // "null", so link is tested with isNull first; otherwise the
                                // dialog would enable the row and try to open that text.
                                list.add(
                                    NotifItem(
                                        id = jsonItem.optInt("id"),
                                        icon = jsonItem.optString("icon", "🔔"),
                                        judul = jsonItem.optString("judul"),
                                        pesan = jsonItem.optString("pesan"),
                                        // link null berarti notifikasi tanpa tautan
                                        link = if (jsonItem.isNull("link")) "" else jsonItem.optString("link")
                                    )
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // onResult runs once per response, after the try/catch, whether parsing succeeded,
                // failed part-way or found nothing.
                onResult(list)
            }
        }
    })
}
