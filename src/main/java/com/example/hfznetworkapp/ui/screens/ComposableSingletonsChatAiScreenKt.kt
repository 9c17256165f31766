/*
 * Holds ready-made composable lambdas as vals of one object, so each lambda is built once when the
 * object initializes and is then reused by the chat screen instead of being recreated inline. The
 * receiver type of each val decides where it can be called. Plain lambdas fit ordinary slots.
 * RowScope ones fit row-based content slots such as button bodies. The LazyItemScope one fits
 * inside lazy list items. Colors come from the shared cyanPrimary and StatusRedColor values.
 */
package com.example.hfznetworkapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.hfznetworkapp.StatusRedColor
import com.example.hfznetworkapp.cyanPrimary

// Shared composable content reused by the chat screen (placeholders, button labels, icons).
internal object ComposableSingletonsChatAiScreenKt {
  /**
   * A content description is given here because this icon stands alone, unlike the row icons
   * below, which pass null.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, "Back", tint = Color.White)
  }

  internal val inputPlaceholder: @Composable () -> Unit = {
    Text(text = "Ketik pesan di sini Kak...", fontSize = 14.sp)
  }

  /**
   * The LazyItemScope receiver means this can only be invoked inside a lazy list item block, so
   * the notice shows as a list entry.
   */
  internal val processingText: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "⚡ HFZ AI sedang memproses jawaban...",
      color = cyanPrimary,
      fontSize = 12.sp,
      fontWeight = FontWeight.SemiBold
    )
  }

  /**
   * The RowScope receiver matches the content slot of row-based composables such as a button.
   */
  internal val kirimText: @Composable RowScope.() -> Unit = {
    Text(text = "Kirim", color = Color.White, fontWeight = FontWeight.Bold)
  }

  /**
   * Uses 13.sp, one step smaller than the 14.sp chat input placeholder.
   */
  internal val keluhanPlaceholder: @Composable () -> Unit = {
    Text(text = "Contoh: WiFi mati total sejak tadi pagi", fontSize = 13.sp)
  }

  internal val batalText: @Composable RowScope.() -> Unit = {
    Text(text = "Batal")
  }

  /**
   * The icon passes a null description because the text beside it already carries the meaning.
   */
  internal val laporGangguanContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Warning, null, tint = StatusRedColor)
    Spacer(modifier = Modifier.width(8.dp))
    Text("Lapor Gangguan / Buat Tiket", color = StatusRedColor, fontWeight = FontWeight.Bold)
  }

  /**
   * Uses the same icon, 8.dp spacer and text layout as laporGangguanContent, but tinted
   * cyanPrimary instead of StatusRedColor.
   */
  internal val cekTagihanContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Receipt, null, tint = cyanPrimary)
    Spacer(modifier = Modifier.width(8.dp))
    Text("Cek Tagihan Sekarang", color = cyanPrimary, fontWeight = FontWeight.Bold)
  }

  internal val gantiPasswordContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Lock, null, tint = cyanPrimary)
    Spacer(modifier = Modifier.width(8.dp))
    Text("Buka Menu Ganti Password", color = cyanPrimary, fontWeight = FontWeight.Bold)
  }

  internal val upgradePaketContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.FlashOn, null, tint = cyanPrimary)
    Spacer(modifier = Modifier.width(8.dp))
    Text("Ajukan Upgrade Paket", color = cyanPrimary, fontWeight = FontWeight.Bold)
  }
}
