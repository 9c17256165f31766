/*
 * Shows one news item picked by id. There is no single-item request: the screen reuses
 * fetchBeritaPublicFromFlask to get the whole public list and keeps the entry whose id matches,
 * along with a flag saying the list has arrived. Until a match exists, only a centred status text
 * is drawn under the back bar. Once a match exists, the image, category chip, date and title are
 * shown.
 */
package com.example.hfznetworkapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage

@Composable
fun DetailBeritaScreen(beritaId: Int, navController: NavController, onBackClick: () -> Unit) {
    // null stands for both "still loading" and "not found"; isLoaded tells the two apart.
    var berita by remember { mutableStateOf<BeritaItem?>(null) }
    // Menjadi true setelah daftar berita diterima dari API
    var isLoaded by remember { mutableStateOf(false) }

    // Keyed on beritaId, so a new id cancels and restarts the fetch. berita and isLoaded are not
    // cleared first, so the earlier item stays on screen until the new list arrives. find returns
    // the first entry with that id, or null if there is none.
    LaunchedEffect(beritaId) {
        fetchBeritaPublicFromFlask { list ->
            berita = list.find { it.id == beritaId }
            isLoaded = true
        }
    }

    Scaffold(
        topBar = { BackTopBar("Detail Berita", onBackClick) }
    ) { innerPadding ->
        val item = berita
        // Example: before the callback, a null berita with isLoaded false shows Memuat berita....
        // A list without id 7 sets isLoaded to true while berita stays null, which shows Berita
        // tidak ditemukan.
        if (item == null) {
            Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                Text(
                    text = if (isLoaded) "Berita tidak ditemukan" else "Memuat berita...",
                    color = textMuted, fontSize = 13.sp
                )
            }
            // This returns only from the Scaffold content lambda, skipping the article layout; the
            // top bar is still drawn.
            return@Scaffold
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.White)
                .verticalScroll(rememberScrollState())
        ) {
            // The image fills the width at a fixed 220 dp height, and Crop trims whatever does not
            // fit that ratio.
            AsyncImage(
                model = item.gambar, contentDescription = item.judul,
                modifier = Modifier.fillMaxWidth().height(220.dp), contentScale = ContentScale.Crop
            )
            Column(modifier = Modifier.padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The category chip uses the primary cyan at 12 percent alpha behind cyan
                    // text.
                    Surface(shape = RoundedCornerShape(16.dp), color = cyanPrimary.copy(alpha = 0.12f)) {
                        Text(
                            text = item.kategori, color = cyanPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp)
                        )
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    Icon(Icons.Default.CalendarToday, contentDescription = null, tint = textMuted, modifier = Modifier.size(14.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = item.tanggal, color = textMuted, fontSize = 11.sp)
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text(text = item.judul, color = textDark, fontSize = 20.sp, fontWeight = FontWeight.Black, lineHeight = 26.sp)
            }
        }
    }
}
