/*
 * Holds the Terms and Conditions screen's UI pieces as composable lambdas stored in vals, so each
 * lambda is created once and the same instance is passed every time it is used. The pieces are a
 * title, a back icon, the contents of an agree button, and a scrollable page body. The body takes
 * the padding supplied by its host, shows an intro card, and then lists four numbered term
 * sections through TermSectionItem. The colours textDark, textMuted and cyanPrimary are used
 * throughout, so changing them restyles every piece at once.
 */
package com.example.hfznetworkapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsTermsAndConditionsScreen {

    /**
     * A lambda with no parameters that shows the screen heading in bold 18sp text using the
     * textDark colour.
     */
    val titleLambda = @Composable {
        Text(
            text = "Syarat & Ketentuan",
            color = textDark,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Unlike the decorative icons further down, this one has a content description, so
     * accessibility services can announce the back action.
     */
    val backIconLambda = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Kembali",
            tint = cyanPrimary
        )
    }

    /**
     * The RowScope receiver means this lambda can only run inside a row-scoped slot, such as a
     * Material3 Button's content. The children are laid out left to right: a 20dp icon, an 8dp
     * gap, then the label. Both are white, so they rely on the container behind them being dark
     * enough to read.
     */
    val buttonContentLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Verified,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Saya Mengerti & Setuju",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * innerPadding is applied first, so the background and scrolling start inside the host's
     * insets. The background comes before verticalScroll, so it fills the visible area and does
     * not move. The final 20dp padding sits inside the scroll, so it moves with the content.
     */
    val contentLambda: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color(0xFFF8FAFC))
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Subtitle Card
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFE0F2FE))
            ) {
                // The icon has a fixed 36dp width, so the text column gets whatever width is left
                // after the icon, the 12dp spacer and the card's 16dp padding on each side.
                Row(
                    modifier = Modifier.padding(16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Gavel,
                        contentDescription = null,
                        modifier = Modifier.size(36.dp),
                        tint = cyanPrimary
                    )
                    Spacer(Modifier.width(12.dp))
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            "Ketentuan Berlangganan NLM",
                            color = textDark,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The 15sp lineHeight on 11sp text keeps wrapped lines of this longer
                        // sentence evenly spaced.
                        Text(
                            "Harap baca dengan seksama sebelum melakukan pendaftaran atau transaksi.",
                            color = textMuted,
                            fontSize = 11.sp,
                            lineHeight = 15.sp
                        )
                    }
                }
            }

            // The arguments are passed by position: the section number as a string, then the
            // title, then the body. The body is a single string, and each numbered clause is
            // separated from the next by a newline character.
            TermSectionItem(
                "1", "Ketentuan Pemasangan & Layanan",
                "1. Pemasangan perangkat Modem/ONT dilakukan oleh Teknisi Resmi Nusantara Link Media.\n" +
                        "2. Pelanggan wajib menyediakan catu daya listrik yang stabil untuk perangkat ONT milik NLM.\n" +
                        "3. Semua perangkat ONT/Router yang disewakan tetap menjadi milik penuh PT Nusantara Link Media."
            )

            // Section numbers are literal strings and do not depend on call order. If sections are
            // added, removed or reordered, each number argument must be changed by hand to match.
            TermSectionItem(
                "2", "Skema Pembayaran & Jatuh Tempo",
                "1. Siklus tagihan bulanan diterbitkan setiap tanggal 1 dan wajib dilunasi sebelum tanggal 10 setiap bulannya.\n" +
                        "2. Keterlambatan pembayaran setelah tanggal jatuh tempo dapat mengakibatkan isolir layanan (suspend) secara otomatis oleh sistem.\n" +
                        "3. Pembayaran resmi hanya dilakukan melalui Payment Gateway / Rekening Resmi yang tertera pada aplikasi."
            )

            TermSectionItem(
                "3", "Penggunaan Layanan (Fair Usage Policy)",
                "1. Layanan Paket Broadband NLM bersifat Unlimited tanpa batasan FUP kuota harian.\n" +
                        "2. Pelanggan dilarang keras membagikan kembali (reseller/RT RW Net) jaringan internet NLM ke pihak luar tanpa izin lisensi tertulis dari Nusantara Link Media."
            )

            TermSectionItem(
                "4", "Dukungan Teknis & Pemeliharaan Network",
                "1. Tim Support Teknis NLM siap melayani laporan kendala 24/7 melalui Tiket Aplikasi atau Whatsapp CS.\n" +
                        "2. Pemeliharaan rutin (Maintenance) akan diinformasikan terlebih dahulu melalui notifikasi aplikasi."
            )

            // This spacer is added on top of the 16dp gap from spacedBy. For example, the last
            // section ends up with 16 + 10 = 26dp of space before the 20dp bottom padding.
            Spacer(Modifier.height(10.dp))
        }
    }
}
