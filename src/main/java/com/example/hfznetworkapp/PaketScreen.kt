/*
 * Shows a selection screen for internet plans in two tabs, broadband and dedicated, filled first
 * from hard-coded lists and then from data fetched over HTTP. PaketScreen holds the tab, loading
 * and list state. It calls fetchPaketDataFromFlask when the screen first appears and again on
 * pull-to-refresh, and the fetch posts its parsed lists back on the main thread so the screen can
 * swap in any list that is not empty. Each plan is drawn by CardPaketItem, whose two buttons pass
 * a phone string to onPilihPaketClick and then open a WhatsApp link with a prefilled message.
 * Fetch failures leave the lists already on screen unchanged.
 */
package com.example.hfznetworkapp

import android.os.Handler
import android.os.Looper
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Router
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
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
 * The callbacks default to no-ops, so the screen can be composed with none of them supplied.
 * onBackClick is only forwarded to BackTopBar; the others are called from the bottom bar and the
 * card buttons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaketScreen(
    onBackClick: () -> Unit = {},
    onPilihPaketClick: (String) -> Unit = {},
    onNavigateToHome: () -> Unit = {},
    onNavigateToDaftar: () -> Unit = {},
    onNavigateToChatAi: () -> Unit = {},
    onNavigateToLogin: () -> Unit = {}
) {
    // The context is read during composition so the click lambdas below can start the chat
    // activity later, outside composition.
    val context = LocalContext.current
    // Plain string keys pick the visible list, and any value other than "broadband" falls through
    // to the dedicated list when activeList is chosen.
    var selectedTab by remember { mutableStateOf("broadband") }
    // Starts at "Paket" because this screen is that tab. It is updated before each navigation
    // callback fires, and a label not matched in the when block only changes this value.
    var navTab by remember { mutableStateOf("Paket") }

    // State loading saat memuat ulang data paket
    var isLoading by remember { mutableStateOf(false) }

    // Data Paket Broadband Mentah (Statis Awal)
    var broadbandList by remember {
        // These rows stay on screen until a fetch returns a non-empty broadband array, and they
        // remain if every fetch fails. They omit the final constructor argument and rely on its
        // default, while the dedicated rows pass true there.
        mutableStateOf(
            listOf(
                ItemPaketHFZ("NODE VALUE", "UP TO 20 Mbps", "Basic Plan", "Rp 150.000", "Harga flat belum termasuk PPN 11%", "https://images.unsplash.com/photo-1542751371-adc38448a05e?auto=format&fit=crop&w=500&q=80", listOf("Ideal 1 - 4 Perangkat", "Lancar Streaming HD", "Low Latency Node", "SLA Jaringan 99%")),
                ItemPaketHFZ("MATRIX SPEED", "UP TO 30 Mbps", "Gamers & Worker", "Rp 200.000", "Harga flat belum termasuk PPN 11%", "https://images.unsplash.com/photo-1511512578047-dfb367046420?auto=format&fit=crop&w=500&q=80", listOf("Ideal 4 - 6 Perangkat", "Kerja Remote & Gaming", "Jalur Routing Prioritas", "SLA Jaringan 99%")),
                ItemPaketHFZ("VORTEX PRO", "UP TO 50 Mbps", "Smart Home Expert", "Rp 300.000", "Harga flat belum termasuk PPN 11%", "https://images.unsplash.com/photo-1560253023-3ec5d502959f?auto=format&fit=crop&w=500&q=80", listOf("Ideal 6 - 10 Perangkat", "Streaming 4K Ultra HD", "Optimasi Smart Home", "SLA Jaringan 99%")),
                ItemPaketHFZ("APEX ULTIMATE", "UP TO 100 Mbps", "Infinite Ultimate", "Rp 450.000", "Harga flat belum termasuk PPN 11%", "https://images.unsplash.com/photo-1600132806370-bf17e65e942f?auto=format&fit=crop&w=500&q=80", listOf("Ideal 10+ Perangkat", "Kebutuhan Kantor / Kos", "Bandwidth Dedicated", "SLA Jaringan 99.9%"))
            )
        )
    }

    // Data Paket Dedicated Mentah (Statis Awal)
    var dedicatedList by remember {
        // Has the same role as the broadband list. Every row here passes true as its eighth
        // argument, where the broadband rows leave it out.
        mutableStateOf(
            listOf(
                ItemPaketHFZ("DEDI LITE", "1:1 SYMMETRICAL", "SOHO Plan", "Rp 800.000", "SLA Jaringan 99.9% · Dedicated Connection", "https://images.unsplash.com/photo-1558494949-ef010cbdcc31?auto=format&fit=crop&w=500&q=80", listOf("Bandwidth Simetris 1:1", "IP Public Static (1 IP)", "Prioritas Traffic Utama", "Support Teknis 24/7"), true),
                ItemPaketHFZ("DEDI OFFICE", "1:1 SYMMETRICAL", "Business Plan", "Rp 1.500.000", "SLA Jaringan 99.9% · Dedicated Connection", "https://images.unsplash.com/photo-1563986768609-322da13575f3?auto=format&fit=crop&w=500&q=80", listOf("Bandwidth Simetris 1:1", "IP Public /29 (5 IP Usable)", "Multi-Homing backbone", "SLA Uptime 99.9% Dijamin"), true),
                ItemPaketHFZ("DEDI PRO", "1:1 SYMMETRICAL", "Corporate Plan", "Rp 2.800.000", "SLA Jaringan 99.9% · Dedicated Connection", "https://images.unsplash.com/photo-1600132806370-bf17e65e942f?auto=format&fit=crop&w=500&q=80", listOf("Bandwidth Simetris 1:1", "IP Public /29 (Static)", "MRTG Monitoring Access", "Dedicated Account Manager"), true),
                ItemPaketHFZ("DEDI ENTERPRISE", "1:1 SYMMETRICAL", "Ultimate Enterprise", "Rp 5.000.000", "SLA Jaringan 99.9% · Dedicated Connection", "https://images.unsplash.com/photo-1517694712202-14dd9538aa97?auto=format&fit=crop&w=500&q=80", listOf("Bandwidth Simetris 1:1", "IP Public /28 (13 IP Usable)", "Direct Fiber Optic Jalur Khusus", "SLA 99.95% + Support On-Site"), true)
            )
        )
    }

    // Muat ulang data paket dari API; daftar kosong tidak menimpa data yang ada
    val reloadPaketData = {
        isLoading = true
        fetchPaketDataFromFlask { fetchedBroadband, fetchedDedicated ->
            if (fetchedBroadband.isNotEmpty()) broadbandList = fetchedBroadband
            // Each list is replaced on its own. If a response carries three broadband items and an
            // empty or missing dedicated array, broadband shows the three new rows while dedicated
            // keeps its previous four.
            if (fetchedDedicated.isNotEmpty()) dedicatedList = fetchedDedicated
            // The fetch posts this callback to the main looper, so these state writes happen on
            // the UI thread. isLoading goes back to false on every outcome the fetch reports,
            // including failure, which stops the refresh indicator.
            isLoading = false
        }
    }

    // Muat data sekali saat layar pertama kali tampil
    LaunchedEffect(Unit) {
        // reloadPaketData only enqueues the request and returns at once, so this effect finishes
        // immediately. The Unit key means it runs when the screen enters composition, not on
        // recomposition.
        reloadPaketData()
    }

    // The Scaffold supplies innerPadding for the top and bottom bars. The refresh box applies that
    // padding so the list is not drawn under either bar.
    Scaffold(
        topBar = { BackTopBar("Pilih Paket", onBackClick) },
        bottomBar = {
            GuestBottomNavigation(
                selectedTab = navTab,
                onTabSelected = { tab ->
                    navTab = tab
                    when (tab) {
                        "Beranda" -> onNavigateToHome()
                        "Paket" -> {} // sudah di sini
                        "Daftar" -> onNavigateToDaftar()
                        "HFZ // AI" -> onNavigateToChatAi()
                        "Masuk" -> onNavigateToLogin()
                    }
                }
            )
        }
    ) { innerPadding ->
        // Tarik ke bawah untuk memuat ulang data paket
        PullToRefreshBox(
            isRefreshing = isLoading,
            onRefresh = reloadPaketData,
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // The light background spans the header and the list as one column inside the refresh
            // box.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFF8FAFC))
            ) {
                // 📝 Judul Atas Landing
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 12.dp)
                ) {
                    Text(
                        text = "Internetan Super Lancar dan Unlimited! 🚀",
                        color = textDark,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Black
                    )
                    // The starting price here is fixed text and is not tied to the lowest harga in
                    // either list, so a fetch that changes prices leaves this line as written.
                    Text(
                        text = "Hemat Besar Mulai Rp 150.000 – Streaming Lancar, Gaming Tanpa Lag!",
                        color = textMuted,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )

                    Spacer(modifier = Modifier.height(14.dp))

                    // 📂 Tabs Switcher (Broadband vs Dedicated)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xFFE2E8F0))
                            .padding(4.dp)
                    ) {
                        // Broadband Tab Button
                        TabButton(
                            label = "Broadband Internet",
                            icon = Icons.Default.Router,
                            isSelected = selectedTab == "broadband",
                            activeColor = cyanPrimary,
                            modifier = Modifier.weight(1f),
                            onClick = { selectedTab = "broadband" }
                        )

                        // Dedicated Tab Button
                        TabButton(
                            label = "Dedicated Internet",
                            icon = Icons.Default.Dns,
                            isSelected = selectedTab == "dedicated",
                            activeColor = Color(0xFFD97706),
                            modifier = Modifier.weight(1f),
                            onClick = { selectedTab = "dedicated" }
                        )
                    }
                }

                // This is recomputed on each recomposition, so a tab tap and a fetched list swap
                // both change the rendered items without extra wiring.
                val activeList = if (selectedTab == "broadband") broadbandList else dedicatedList

                // 📋 Daftar paket (LazyColumn)
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Each row gets its own pair of click lambdas, which capture that item's
                    // namaPaket and badgeTitle for the message text.
                    items(activeList) { item ->
                        CardPaketItem(
                            paket = item,
                            onLanggananClick = {
                                val phone = "081200000000"
                                val text = "Halo Admin ExampleNet, saya tertarik berlangganan paket ${item.namaPaket}-(${item.badgeTitle}) dan meminta info lebih lanjut."
                                onPilihPaketClick(phone)
                                
                                // 🚀 Buka WhatsApp dengan pesan yang sudah terisi
                                val url = "https://api.whatsapp.com/send?phone=$phone&text=${java.net.URLEncoder.encode(text, "UTF-8")}"
                                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                                    // The query string is built by hand, so only the message text
                                    // goes through URLEncoder. A space becomes "+" and "(" becomes
                                    // "%28", while the phone string is inserted as is.
                                    data = android.net.Uri.parse(url)
                                    // Android requires NEW_TASK when startActivity is called from
                                    // a context that is not an Activity, and LocalContext does not
                                    // rule that case out.
                                    addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                context.startActivity(intent)
                            },
                            onChatSalesClick = {
                                val phone = "081200000000"
                                val text = "Halo Admin ExampleNet, bisa bantu informasi detail mengenai paket ${item.namaPaket}-(${item.badgeTitle})? Terima kasih"
                                onPilihPaketClick(phone)
                                
                                // 🚀 Buka WhatsApp dengan pesan yang sudah terisi
                                val url = "https://api.whatsapp.com/send?phone=$phone&text=${java.net.URLEncoder.encode(text, "UTF-8")}"
                                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                                    // This differs from the Langganan handler only in the
                                    // prefilled wording. The same phone string goes to
                                    // onPilihPaketClick before the link opens.
                                    data = android.net.Uri.parse(url)
                                    addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                context.startActivity(intent)
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one half of the segmented switch. The caller supplies the weight modifier, so two buttons
 * in one Row split the width evenly.
 */
@Composable
fun TabButton(
    label: String,
    icon: ImageVector,
    isSelected: Boolean,
    activeColor: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Modifier order matters here. clip comes first so that both the fill and the click ripple are
    // rounded, and clickable sits before padding so the padded strip is tappable too.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (isSelected) activeColor else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has a null content description because the label text beside it already
            // names the tab.
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = if (isSelected) Color.White else textMuted,
                modifier = Modifier.size(16.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            // Text and icon turn white only on the selected tab, where the activeColor fill sits
            // behind them. Unselected tabs use textMuted on a transparent background.
            Text(
                text = label,
                color = if (isSelected) Color.White else textMuted,
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}

/**
 * Renders one plan card. The card owns only the expanded flag, and both buttons forward to lambdas
 * from the list, so the card itself never starts an activity.
 */
@Composable
fun CardPaketItem(
    paket: ItemPaketHFZ,
    onLanggananClick: () -> Unit,
    onChatSalesClick: () -> Unit
) {
    // The flag lives in this card's composition and starts collapsed, so benefits stay hidden
    // until the header row is tapped.
    var expanded by remember { mutableStateOf(false) }
    // isDedicated picks one accent colour, reused for the badge, label, price, buttons and check
    // icons. Dedicated cards get the same literal as the Dedicated tab's active fill.
    val cardColor = if (paket.isDedicated) Color(0xFFD97706) else cyanPrimary

    // The border colour also follows isDedicated, but through its own pair of literals, separate
    // from cardColor.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        border = BorderStroke(1.dp, Color(if (paket.isDedicated) 0xFFFDE68A else 0xFFE2E8F0))
    ) {
        Column {
            // 🖼️ Image Banner Area
            Box(modifier = Modifier.fillMaxWidth().height(140.dp)) {
                // The image fills the fixed 140 dp banner and is cropped so it covers the box
                // without stretching.
                AsyncImage(
                    model = paket.imageUrl,
                    contentDescription = paket.namaPaket,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
                // Badge Overlay Top Right
                Surface(
                    color = cardColor,
                    modifier = Modifier.align(Alignment.TopEnd),
                    shape = RoundedCornerShape(bottomStart = 16.dp)
                ) {
                    // speedBadge sits in a Surface declared after the image, so it draws over the
                    // banner's top-right corner. Only the Surface's bottom-start corner is
                    // rounded, to meet the card edge.
                    Text(
                        text = paket.speedBadge,
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                    )
                }
            }

            // Only this text block gets the 16 dp padding, which keeps the banner above it edge to
            // edge.
            Column(modifier = Modifier.padding(16.dp)) {
                // Header Section
                Text(
                    text = paket.badgeTitle,
                    color = cardColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = paket.namaPaket,
                    color = textDark,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black
                )

                // Bottom alignment lines up the small " / Bln" suffix with the foot of the larger
                // price. The 2 dp bottom padding on the suffix lifts it slightly.
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Bottom) {
                    // harga is shown exactly as received, with no parsing or formatting, so its
                    // currency text comes entirely from the static list or the API.
                    Text(
                        text = paket.harga,
                        color = cardColor,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Text(
                        text = " / Bln",
                        color = textMuted,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(bottom = 2.dp)
                    )
                }
                // Its own bottom padding of 14 dp makes the gap above the button row.
                Text(
                    text = paket.deskripsiSub,
                    color = textMuted,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(bottom = 14.dp)
                )

                // 🔲 Row Tombol Berlangganan & Chat Sales
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Both buttons take weight 1f in a Row spaced 8 dp apart, so each gets half of
                    // the remaining width.
                    Button(
                        onClick = onLanggananClick,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = cardColor),
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        Text("Langganan", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color.White)
                    }
                    
                    OutlinedButton(
                        onClick = onChatSalesClick,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, cardColor)
                    ) {
                        Text("Chat Sales", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = cardColor)
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))
                HorizontalDivider(color = Color(0xFFF1F5F9))

                // 🔎 Toggle Dropdown "Fitur & Benefit"
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { expanded = !expanded }
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The clickable modifier is on the whole Row, so tapping the label toggles
                    // expanded just as tapping the arrow does.
                    Text(
                        text = "Fitur & Benefit",
                        color = textDark,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The arrow mirrors the flag, showing ExpandLess when open and ExpandMore when
                    // closed.
                    Icon(
                        imageVector = if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                        contentDescription = null,
                        tint = cardColor
                    )
                }

                // The benefits column is composed only while expanded. With an empty benefits
                // list, the section opens to nothing but its bottom padding.
                if (expanded) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        modifier = Modifier.padding(bottom = 8.dp)
                    ) {
                        // One row per benefit string, in list order, and a duplicate string is
                        // shown twice.
                        paket.benefits.forEach { benefitText ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = Icons.Default.CheckCircle,
                                    contentDescription = null,
                                    tint = cardColor,
                                    modifier = Modifier.size(14.dp)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(text = benefitText, color = textDark, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}

// 📡 Ambil daftar paket dari API; hasil dikirim di main thread, daftar kosong jika gagal
fun fetchPaketDataFromFlask(onSuccess: (List<ItemPaketHFZ>, List<ItemPaketHFZ>) -> Unit) {
    // A plain GET with no extra headers or body. Building the request does not touch the network.
    val request = Request.Builder()
        .url("https://paket-api.example/app/api/paket-internet")
        .get()
        .build()

    // enqueue runs the call on OkHttp's background threads and returns at once. Neither callback
    // runs on the main thread, which is why each one posts back through a main-looper Handler.
    ApiClient.client.newCall(request).enqueue(object : Callback {
        // Connection, DNS and timeout errors arrive here as an IOException. The exception is
        // dropped, and the caller sees the same two empty lists as for any other failure.
        override fun onFailure(call: Call, e: IOException) {
            // A new Handler bound to the main looper is created for each post. The lambda is
            // queued and runs after the main thread finishes its current work.
            Handler(Looper.getMainLooper()).post {
                // Daftar kosong agar data statis tetap dipakai
                onSuccess(emptyList(), emptyList())
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read to a string here, on the OkHttp callback thread, before posting; an
            // absent body becomes "", which JSONObject rejects, so the catch below reports two
            // empty lists. A connection that drops while the body is read is a failure like any other.
            val respBody = try { response.body?.string() ?: "" } catch (e: IOException) { return onFailure(call, e) }
            // Parsing happens inside the posted block, so the JSON work runs on the main thread
            // once the body is already in memory.
            Handler(Looper.getMainLooper()).post {
                try {
                    // JSONObject throws on text that is not a JSON object, such as a top-level
                    // array or an HTML error page. That exception lands in the catch below.
                    val json = JSONObject(respBody)
                    val status = json.optString("status")
                    // Both checks must pass. An HTTP 500 whose body still says "success" falls to
                    // the else branch with empty lists, and so does a 200 whose status key is
                    // missing, since optString then gives "".
                    if (response.isSuccessful && status == "success") {
                        // optJSONArray returns null for a missing key or a non-array value. That
                        // parsed list then stays empty, and the screen keeps its current rows for
                        // that tab.
                        val broadbandArray = json.optJSONArray("broadband")
                        val dedicatedArray = json.optJSONArray("dedicated")

                        // New lists are built on each call, so nothing from an earlier fetch
                        // carries into this result.
                        val parsedBroadband = mutableListOf<ItemPaketHFZ>()
                        if (broadbandArray != null) {
                            // getJSONObject throws if an element is not an object. The throw is
                            // caught below and discards the whole response, so one bad entry among
                            // four means neither tab updates.
                            for (i in 0 until broadbandArray.length()) {
                                val obj = broadbandArray.getJSONObject(i)
                                // A missing benefits array yields an empty list rather than an
                                // error, so the card's dropdown simply opens empty.
                                val benefitsArr = obj.optJSONArray("benefits")
                                val listBenefits = mutableListOf<String>()
                                if (benefitsArr != null) {
                                    for (j in 0 until benefitsArr.length()) {
                                        listBenefits.add(benefitsArr.getString(j))
                                    }
                                }
                                // Missing text fields default to "" through optString. isDedicated
                                // is fixed by the array the entry came from and is never read from
                                // the JSON.
                                parsedBroadband.add(
                                    ItemPaketHFZ(
                                        namaPaket = obj.optString("namaPaket", ""),
                                        speedBadge = obj.optString("speedBadge", ""),
                                        badgeTitle = obj.optString("badgeTitle", ""),
                                        harga = obj.optString("harga", ""),
                                        deskripsiSub = obj.optString("deskripsiSub", ""),
                                        imageUrl = obj.optString("imageUrl", ""),
                                        benefits = listBenefits,
                                        isDedicated = false
                                    )
                                )
                            }
                        }

                        // Mirrors the broadband loop field for field. Only the source array and
                        // the isDedicated value differ.
                        val parsedDedicated = mutableListOf<ItemPaketHFZ>()
                        if (dedicatedArray != null) {
                            for (i in 0 until dedicatedArray.length()) {
                                val obj = dedicatedArray.getJSONObject(i)
                                val benefitsArr = obj.optJSONArray("benefits")
                                val listBenefits = mutableListOf<String>()
                                if (benefitsArr != null) {
                                    for (j in 0 until benefitsArr.length()) {
                                        listBenefits.add(benefitsArr.getString(j))
                                    }
                                }
                                parsedDedicated.add(
                                    ItemPaketHFZ(
                                        namaPaket = obj.optString("namaPaket", ""),
                                        speedBadge = obj.optString("speedBadge", ""),
                                        badgeTitle = obj.optString("badgeTitle", ""),
                                        harga = obj.optString("harga", ""),
                                        deskripsiSub = obj.optString("deskripsiSub", ""),
                                        imageUrl = obj.optString("imageUrl", ""),
                                        benefits = listBenefits,
                                        isDedicated = true
                                    )
                                )
                            }
                        }

                        // Lists are passed even when empty, and the caller decides for each list
                        // whether to replace its data.
                        onSuccess(parsedBroadband, parsedDedicated)
                    } else {
                        onSuccess(emptyList(), emptyList())
                    }
                } catch (e: Exception) {
                    // Any parse exception ends in two empty lists, so partial results already
                    // built in parsedBroadband or parsedDedicated are discarded.
                    onSuccess(emptyList(), emptyList())
                }
            }
        }
    })
}
