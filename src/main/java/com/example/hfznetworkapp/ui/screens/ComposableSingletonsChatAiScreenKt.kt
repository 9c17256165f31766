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

// Shared composable content reused by the chat screen (placeholders, button labels, icons).
internal object ComposableSingletonsChatAiScreenKt {
  /**
   * Each val is built once when the object loads, so every recomposition gets the same lambda
   * instance. This icon is the only content, so it keeps a content description for accessibility.
   */
  internal val lambda_375724583: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, "Back", tint = Color.White)
  }

  internal val lambda_1237651935: @Composable () -> Unit = {
    Text(text = "Ketik pesan di sini Kak...", fontSize = 14.sp)
  }

  /**
   * The LazyItemScope receiver means this can only be used as the content of a lazy list item.
   */
  internal val lambda_30270159: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "⚡ HFZ AI sedang memproses jawaban...",
      color = Color(4278630100L),
      fontSize = 12.sp,
      fontWeight = FontWeight.SemiBold
    )
  }

  /**
   * The RowScope receiver matches a button content slot; the button lays this text out in a row.
   */
  internal val lambda_1068456630: @Composable RowScope.() -> Unit = {
    Text(text = "Kirim", color = Color.White, fontWeight = FontWeight.Bold)
  }

  internal val lambda_1897234469: @Composable () -> Unit = {
    Text(text = "Contoh: WiFi mati total sejak tadi pagi", fontSize = 13.sp)
  }

  internal val lambda_1065106808: @Composable RowScope.() -> Unit = {
    Text(text = "Batal")
  }

  /**
   * The icon passes a null description because the text beside it already carries the meaning.
   * Icon and text share one color literal, so change both together.
   */
  internal val lambda_425297302: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Warning, null, tint = Color(4292617766L))
    Spacer(modifier = Modifier.width(8.dp))
    Text("Lapor Gangguan / Buat Tiket", color = Color(4292617766L), fontWeight = FontWeight.Bold)
  }

  /**
   * This color literal also appears in the processing text and in the other action rows; keep them
   * in step.
   */
  internal val lambda_1345075255: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Receipt, null, tint = Color(4278630100L))
    Spacer(modifier = Modifier.width(8.dp))
    Text("Cek Tagihan Sekarang", color = Color(4278630100L), fontWeight = FontWeight.Bold)
  }

  internal val lambda_2030114088: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Lock, null, tint = Color(4278630100L))
    Spacer(modifier = Modifier.width(8.dp))
    Text("Buka Menu Ganti Password", color = Color(4278630100L), fontWeight = FontWeight.Bold)
  }

  internal val lambda_1110336135: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.FlashOn, null, tint = Color(4278630100L))
    Spacer(modifier = Modifier.width(8.dp))
    Text("Ajukan Upgrade Paket", color = Color(4278630100L), fontWeight = FontWeight.Bold)
  }
}
