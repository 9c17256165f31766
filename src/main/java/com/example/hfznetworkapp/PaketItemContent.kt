/*
 * Adds one card per package to a lazy list: subscribing passes "name (speed) - price" to the
 * caller's callback, while chatting opens a prefilled WhatsApp link through the given context.
 */
package com.example.hfznetworkapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

public fun LazyListScope.PaketItemContent(
  items: List<ItemPaketHFZ>,
  onPilihPaketClick: (String) -> Unit,
  context: Context
) {
  items(items) { item ->
    CardPaketItem(
      paket = item,
          onLanggananClick = {
            val textLaporan = "${item.namaPaket} (${item.speedBadge}) - ${item.harga}"
            onPilihPaketClick(textLaporan)
          },
          onChatSalesClick = {
            val pesanWA = "Halo Admin, saya berminat dengan paket ${item.namaPaket} (${item.harga})"
            val urlWA = "https://wa.me/620000000000?text=${Uri.encode(pesanWA)}"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlWA))
            context.startActivity(intent)
          }
    )
  }
}
