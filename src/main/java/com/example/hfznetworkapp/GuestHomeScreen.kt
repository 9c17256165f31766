/*
 * Builds the guest home screen as one scrollable column of header, banner, quick menu, package
 * chips, promo cards and news, with a five-tab bottom bar. Banners and news come from two public
 * endpoints queried through the shared ApiClient. Each OkHttp callback posts its result to the
 * main looper, where GuestHomeScreen writes it into remembered Compose state. Pull-to-refresh and
 * the first composition both run the same reload lambda. All navigation is delegated to callbacks
 * passed in by the caller, so the screen itself only reads and displays data.
 */
package com.example.hfznetworkapp

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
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
 * Every callback defaults to a no-op, so a caller that omits one gets a control that does nothing
 * when tapped. The experimental opt-in covers PullToRefreshBox.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuestHomeScreen(
    onNavigateToDaftar: () -> Unit = {},
    onNavigateToLogin: () -> Unit = {},
    onNavigateToPaket: () -> Unit = {},
    onNavigateToChatAi: () -> Unit = {},
    onNavigateToCekArea: () -> Unit = {},
    onNavigateToMetodeBayar: () -> Unit = {},
    onNavigateToDetailBerita: (Int) -> Unit = {}
) {
    val context = LocalContext.current

    // Tab yang sedang dipilih di navigasi bawah
    var selectedTab by remember { mutableStateOf("Beranda") }

    // Both lists start empty. Until the first responses arrive, the banner section gets an empty
    // list and BeritaSectionGuest draws nothing.
    var banners by remember { mutableStateOf<List<String>>(emptyList()) }
    var beritaList by remember { mutableStateOf<List<BeritaItem>>(emptyList()) }

    // This flag drives the pull-to-refresh spinner. Only the banner callback clears it, and
    // fetchPublicBannersFromFlask calls back on every outcome, including network failure.
    var isLoading by remember { mutableStateOf(false) }

    // Both requests start at once and can finish in either order. Banners are replaced only by a
    // non-empty result, so a failed or empty fetch keeps the previous images. News is replaced
    // whenever its callback fires, including with an empty list from a successful reply with an
    // empty array.
    val reloadData = {
        isLoading = true
        fetchPublicBannersFromFlask { fetchedBanners ->
            if (fetchedBanners.isNotEmpty()) { banners = fetchedBanners }
            // The reset happens on the banner path alone, so the spinner can stop before the news
            // list has arrived.
            isLoading = false
        }
        fetchBeritaPublicFromFlask { fetchedBerita ->
            beritaList = fetchedBerita
        }
    }

    // The Unit key runs the load once when the screen enters composition. A recomposition does not
    // reload, and later reloads come only from pull-to-refresh.
    LaunchedEffect(Unit) { reloadData() }

    // selectedTab is updated before the navigation callback runs. Choosing "Beranda" only moves
    // the highlight, because the when branch for it is empty.
    Scaffold(
        bottomBar = {
            GuestBottomNavigation(
                selectedTab = selectedTab,
                onTabSelected = { tab ->
                    selectedTab = tab
                    when(tab) {
                        "Beranda" -> { }
                        // Tab Paket membuka menu Paket
                        "Paket" -> { onNavigateToPaket() }
                        "Daftar" -> { onNavigateToDaftar() }
                        "HFZ // AI" -> { onNavigateToChatAi() }
                        "Masuk" -> { onNavigateToLogin() }
                    }
                }
            )
        }
    ) { innerPadding ->
        PullToRefreshBox(
            isRefreshing = isLoading,
            onRefresh = reloadData,
            modifier = Modifier.fillMaxSize().padding(innerPadding)
        ) {
            // verticalScroll sits inside PullToRefreshBox, so a downward pull at the top of the
            // scroll triggers onRefresh.
            Column(
                modifier = Modifier.fillMaxSize().background(Color.White).verticalScroll(rememberScrollState())
            ) {

                GuestHeaderSection(
                    onDaftarClick = onNavigateToDaftar,
                    onLoginClick = onNavigateToLogin
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Receives the live list unchanged, so MainBannerSection decides what to show
                // while the list is empty.
                MainBannerSection(databaseBanners = banners)

                Spacer(modifier = Modifier.height(16.dp))

                // Cek Area dan HFZ // AI diteruskan ke navigasi
                GuestQuickMenuSection(
                    onDaftarClick = onNavigateToDaftar,
                    onCekAreaClick = onNavigateToCekArea,
                    onBantuanClick = onNavigateToChatAi
                )

                Spacer(modifier = Modifier.height(20.dp))

                SectionHeaderAndFiltersGuest(
                    onMetodeBayarClick = onNavigateToMetodeBayar
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Every promo card's button leads to the same Daftar callback, whichever package
                // was tapped.
                PromoHorizontalGridGuest(onItemClick = onNavigateToDaftar)

                Spacer(modifier = Modifier.height(20.dp))

                // The lambda passes the tapped item's id through unchanged to the caller.
                BeritaSectionGuest(
                    beritaList = beritaList,
                    onBeritaClick = { id -> onNavigateToDetailBerita(id) }
                )

                Spacer(modifier = Modifier.height(30.dp))
            }
        }
    }
}

/**
 * The gradient background is applied before the padding, so it fills the full width, including the
 * 16dp margin around the white card.
 */
@Composable
fun GuestHeaderSection(onDaftarClick: () -> Unit, onLoginClick: () -> Unit) {
    // Modifier order matters here. Swapping background and padding would restrict the gradient to
    // the card's own bounds, where the white container colour hides it.
    Card(
        modifier = Modifier.fillMaxWidth().background(
            brush = Brush.verticalGradient(colors = listOf(cyanPrimary, blueAccent.copy(alpha = 0.2f), Color.White))
        ).padding(16.dp),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "Langganan Sekarang Yuk! 🚀", color = textDark, fontSize = 17.sp, fontWeight = FontWeight.Black)
                OutlinedButton(
                    onClick = onLoginClick, shape = RoundedCornerShape(20.dp), border = BorderStroke(1.5.dp, cyanPrimary),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                ) {
                    Text(text = "Masuk / Daftar", color = cyanPrimary, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
                }
            }

            Text(
                text = "Nikmati #WifiTerbaik Fiber Ultra Cepat dan Unlimited tanpa FUP dari PT Contoh Jaringan!",
                modifier = Modifier.padding(top = 4.dp, bottom = 12.dp), color = textMuted, fontSize = 12.sp
            )

            Button(
                onClick = onDaftarClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary)
            ) {
                Text("Dapatkan Kecepatan Terbaik ✨", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Three fixed entries in the shared QuickMenuCard. The AI entry reuses the chat callback that the
 * bottom bar also uses.
 */
@Composable
fun GuestQuickMenuSection(
    onDaftarClick: () -> Unit,
    onCekAreaClick: () -> Unit,
    onBantuanClick: () -> Unit
) {
    QuickMenuCard {
        QuickMenuItem(Icons.Default.Assignment, "Daftar Baru", onDaftarClick)

        QuickMenuItem(Icons.Default.LocationOn, "Cek Area", onCekAreaClick)

        QuickMenuItem(Icons.Default.SmartToy, "HFZ // AI", onBantuanClick)
    }
}

// Kartu menu cepat; dipakai beranda tamu dan dashboard pelanggan
@Composable
fun QuickMenuCard(items: @Composable RowScope.() -> Unit) {
    // The padding comes before the shadow, so the shadow is drawn around the inset, rounded card
    // and not the full-width area.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).shadow(4.dp, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(1.5.dp, cyanPrimary.copy(alpha = 0.5f))
    ) {
        // Items are laid out in RowScope with SpaceEvenly, so adding an entry shrinks the gaps
        // without any other change.
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top,
            content = items
        )
    }
}

/**
 * Of the three chips, only "Metode Bayar" and "Hubungi CS" start anything.
 */
@Composable
fun SectionHeaderAndFiltersGuest(onMetodeBayarClick: () -> Unit, onHubungiCsClick: () -> Unit = {}) {
    val context = LocalContext.current
    Column {
        Column(modifier = Modifier.padding(horizontal = 20.dp)) {
            Text(text = "Layanan & Paket Internet", color = textDark, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            Text(text = "Pilih paket internet sesuai kebutuhan rumah atau usahamu", color = textMuted, fontSize = 12.sp)
        }
        Spacer(modifier = Modifier.height(10.dp))
        // A LazyRow with fixed items, so the chips scroll sideways when they do not fit the width.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Button(onClick = { }, shape = RoundedCornerShape(20.dp), colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)) {
                    Text(text = "Semua", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
            item {
                OutlinedButton(onClick = onMetodeBayarClick, shape = RoundedCornerShape(20.dp), border = BorderStroke(1.dp, Color(0xFFCBD5E1)), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)) {
                    Text(text = "Metode Bayar", color = textDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
            item {
                // Builds an ACTION_VIEW intent for a fixed chat URL with a prefilled,
                // percent-encoded message and starts it from the composition's context.
                OutlinedButton(onClick = { val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=628000000000&text=Halo%20CS%20Contoh%20Jaringan,%20saya%20mau%20tanya%20paket%20internet")); context.startActivity(intent) }, shape = RoundedCornerShape(20.dp), border = BorderStroke(1.dp, Color(0xFF25D366)), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)) {
                    Text(text = "Hubungi CS", color = Color(0xFF25D366), fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}

/**
 * The guest variant passes a badge that ignores its PromoItem argument, so every card shows the
 * same label.
 */
@Composable
fun PromoHorizontalGridGuest(onItemClick: () -> Unit) {
    PromoCardRow(buttonText = "BELI SEKARANG", onItemClick = onItemClick) {
        // align(TopEnd) is available because the badge lambda runs in the image Box's BoxScope.
        Box(modifier = Modifier.padding(8.dp).align(Alignment.TopEnd).clip(RoundedCornerShape(12.dp)).background(orangeAccent).padding(horizontal = 8.dp, vertical = 4.dp)) {
            Text("MURAH ⚡", color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Black)
        }
    }
}

// The promo row shared by the guest home and the dashboard; they differ only in the badge over
// each image and in the button's text.
@Composable
fun PromoCardRow(buttonText: String, onItemClick: () -> Unit, badge: @Composable BoxScope.(PromoItem) -> Unit) {
    // The four packages are hard-coded and rebuilt on each recomposition, so changing prices or
    // images means editing this list.
    val promos = listOf(
        PromoItem("NODE VALUE", "20 Mbps", "Rp 150.000/Bln · Home Basic", "https://images.unsplash.com/photo-1542751371-adc38448a05e?auto=format&fit=crop&w=500&q=80"),
        PromoItem("MATRIX SPEED", "30 Mbps", "Rp 200.000/Bln · Gaming & Streaming", "https://images.unsplash.com/photo-1511512578047-dfb367046420?auto=format&fit=crop&w=500&q=80"),
        PromoItem("VORTEX PRO", "50 Mbps", "Rp 300.000/Bln · Work From Home", "https://images.unsplash.com/photo-1560253023-3ec5d502959f?auto=format&fit=crop&w=500&q=80"),
        PromoItem("APEX ULTIMATE", "100 Mbps", "Rp 450.000/Bln · Ultra Infinite", "https://images.unsplash.com/photo-1600132806370-bf17e65e942f?auto=format&fit=crop&w=500&q=80")
    )
    LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // With a null key, items are identified by position. Reordering the list therefore reuses
        // item state by index.
        items(count = promos.size, key = null) { index ->
            val item = promos[index]
            Card(modifier = Modifier.width(230.dp), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White), elevation = CardDefaults.cardElevation(defaultElevation = 4.dp), border = BorderStroke(1.dp, Color(0xFFF3F4F6))) {
                Column(modifier = Modifier.padding(12.dp)) {
                    // The Box is clipped to rounded corners, which crops both the image and any
                    // badge drawn inside it.
                    Box(modifier = Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(10.dp))) {
                        AsyncImage(model = item.imageUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        // Drawn after AsyncImage, so the badge sits on top of the picture.
                        badge(item)
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(text = "PAKET INTERNET", color = cyanPrimary, fontSize = 9.sp, fontWeight = FontWeight.Black)
                    Text(text = item.name, color = textDark, fontSize = 15.sp, fontWeight = FontWeight.Black)
                    Text(text = item.details, color = greenAccent, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(top = 2.dp))
                    Spacer(modifier = Modifier.height(12.dp))
                    // Each card calls the same onItemClick with no argument, so the callback
                    // cannot tell which package was chosen.
                    Button(onClick = onItemClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary)) {
                        Text(buttonText, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Renders the category chips and the news rows, filtering them locally. No request is made when
 * the filter changes.
 */
@Composable
fun BeritaSectionGuest(beritaList: List<BeritaItem>, onBeritaClick: (Int) -> Unit) {
    // An empty list hides the whole section, header included. This is why nothing appears before
    // the first news fetch completes.
    if (beritaList.isEmpty()) return

    // The return above runs before this remember. The filter state is therefore created only once
    // the list is non-empty.
    var selectedFilter by remember { mutableStateOf("Semua") }
    // Chips are "Semua" followed by each distinct category in first-seen order. For categories A,
    // B, A, the chips are Semua, A, B.
    val filterKategori = listOf("Semua") + beritaList.map { it.kategori }.distinct()
    // "Semua" shows the list unfiltered. Any other chip keeps the items whose category matches it.
    val filteredBerita = if (selectedFilter == "Semua") {
        beritaList
    } else {
        // The match ignores case, but distinct() above does not. Categories "Promo" and "promo"
        // give two chips, and each selects both items.
        beritaList.filter { it.kategori.equals(selectedFilter, ignoreCase = true) }
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = 20.dp)) {
            Text(text = "Berita", color = textDark, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            Text(text = "Informasi menarik seputar internet dan perangkat", color = textMuted, fontSize = 12.sp)
        }
        Spacer(modifier = Modifier.height(12.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(count = filterKategori.size, key = null) { index ->
                val kategori = filterKategori[index]
                // A chip is highlighted by exact equality with the stored filter, so at most one
                // chip stands out unless a category repeats the text "Semua".
                val isSelected = kategori == selectedFilter
                Button(
                    onClick = { selectedFilter = kategori }, shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (isSelected) cyanPrimary else Color(0xFFF3F4F6)),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
                ) {
                    Text(text = kategori, color = if (isSelected) Color.White else textDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(modifier = Modifier.height(14.dp))
        Column(modifier = Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // forEach inside a Column composes every row at once, unlike the lazy rows above. The
            // whole list is laid out in the outer vertical scroll.
            filteredBerita.forEach { item ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onBeritaClick(item.id) }.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model = item.gambar, contentDescription = item.judul, modifier = Modifier.width(110.dp).height(70.dp).clip(RoundedCornerShape(10.dp)), contentScale = ContentScale.Crop
                    )
                    Spacer(modifier = Modifier.width(14.dp))
                    // weight(1f) gives the text the width left after the 110dp image and the 14dp
                    // spacer. maxLines = 2 caps the title height.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = item.judul, color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold, lineHeight = 18.sp, maxLines = 2)
                        Spacer(modifier = Modifier.height(6.dp))
                        Surface(shape = RoundedCornerShape(16.dp), color = Color(0xFFF1F5F9)) {
                            Text(text = item.kategori, color = textMuted, fontSize = 11.sp, fontWeight = FontWeight.Medium, modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the five fixed tabs. The label is both the displayed text and the key sent back through
 * onTabSelected.
 */
@Composable
fun GuestBottomNavigation(selectedTab: String, onTabSelected: (String) -> Unit) {
    // These labels must match the strings in GuestHomeScreen's when block. A renamed tab would
    // still be highlighted, but its branch would no longer match.
    val tabs = listOf(
        Pair("Beranda", Icons.Default.Home), Pair("Paket", Icons.Default.Widgets), Pair("Daftar", Icons.Default.Assignment),
        Pair("HFZ // AI", Icons.Default.SmartToy), Pair("Masuk", Icons.Default.AccountCircle)
    )
    Surface(color = Color.White, shadowElevation = 16.dp, border = BorderStroke(1.dp, Color(0xFFE2E8F0))) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.CenterVertically
        ) {
            // A tab counts as selected when its label equals selectedTab. Only the caller's state
            // moves the highlight.
            tabs.forEach { tab ->
                NavItem(icon = tab.second, label = tab.first, isSelected = selectedTab == tab.first, onClick = { onTabSelected(tab.first) })
            }
        }
    }
}

/**
 * Always calls onSuccess exactly once: with the banner strings on a successful reply, and with an
 * empty list on every other outcome.
 */
fun fetchPublicBannersFromFlask(onSuccess: (List<String>) -> Unit) {
    val flaskUrl = "https://portal.example/app/api/public-banners"
    val request = Request.Builder().url(flaskUrl).get().build()
    // enqueue runs the call on OkHttp's dispatcher thread, so both callbacks below start off the
    // main thread.
    ApiClient.client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Even a network failure reports an empty list. This is what lets the caller clear
            // isLoading.
            Handler(Looper.getMainLooper()).post { onSuccess(emptyList()) }
        }
        override fun onResponse(call: Call, response: Response) {
            // The body is read on the background thread before posting. A read error is sent to
            // onFailure, which yields the same empty-list result.
            val body = try { response.body?.string() ?: "" } catch (e: IOException) { return onFailure(call, e) }
            // Posting to the main looper keeps the callback's Compose state writes on the UI
            // thread.
            Handler(Looper.getMainLooper()).post {
                try {
                    val json = JSONObject(body)
                    // The JSON is parsed before the HTTP status is checked, so a non-JSON error
                    // page throws. The catch below turns that into an empty list.
                    if (response.isSuccessful && json.optString("status") == "success") {
                        val bannersArray = json.optJSONArray("banners")
                        val liveList = mutableListOf<String>()
                        // A missing "banners" array gives an empty list instead of an error.
                        if (bannersArray != null) { for (i in 0 until bannersArray.length()) { liveList.add(bannersArray.getString(i)) } }
                        onSuccess(liveList)
                    } else { onSuccess(emptyList()) }
                } catch (e: Exception) { onSuccess(emptyList()) }
            }
        }
    })
}

// Mengambil daftar berita publik dari API
fun fetchBeritaPublicFromFlask(onSuccess: (List<BeritaItem>) -> Unit) {
    // Unlike the banner fetch, this function calls onSuccess only on the fully successful path. In
    // every other case it only prints a stack trace, so the caller's previous list stays in place.
    val flaskUrl = "https://portal.example/app/api/berita"
    val request = Request.Builder().url(flaskUrl).get().build()
    ApiClient.client.newCall(request).enqueue(object : Callback {
        // No callback is made on a network failure.
        override fun onFailure(call: Call, e: IOException) { e.printStackTrace() }
        override fun onResponse(call: Call, response: Response) {
            val body = response.body?.string() ?: ""
            // Parsing and the callback run on the main thread, like in the banner fetch.
            Handler(Looper.getMainLooper()).post {
                try {
                    val json = JSONObject(body)
                    // The success flag here is a boolean "success" field, whereas the banner
                    // endpoint uses a "status" string equal to "success".
                    if (response.isSuccessful && json.optBoolean("success")) {
                        val beritaArray = json.optJSONArray("berita")
                        // When the "berita" array is missing, the callback is skipped rather than
                        // called with an empty list.
                        if (beritaArray != null) {
                            val tempBeritaList = mutableListOf<BeritaItem>()
                            for (i in 0 until beritaArray.length()) {
                                val obj = beritaArray.getJSONObject(i)
                                // Each field is read with opt* accessors, so a missing key gives 0
                                // for the id and "" for the text fields rather than throwing. A
                                // non-object array element makes getJSONObject throw, and the
                                // whole batch is dropped by the catch.
                                tempBeritaList.add(BeritaItem(
                                    id = obj.optInt("id"),
                                    kategori = obj.optString("kategori"),
                                    judul = obj.optString("judul"),
                                    tanggal = obj.optString("tanggal"),
                                    gambar = obj.optString("gambar")
                                ))
                            }
                            // The list is handed over only after every element has been parsed, so
                            // the caller never sees a partial list.
                            onSuccess(tempBeritaList)
                        }
                    }
                } catch (e: Exception) { e.printStackTrace() }
            }
        }
    })
}
