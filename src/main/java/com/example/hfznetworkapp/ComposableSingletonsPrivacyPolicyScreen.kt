/*
 * Builds the privacy-policy screen from top-level composable lambdas, each of which can be passed
 * by reference to a slot parameter such as a navigation icon, a title, button content or a
 * scaffold body. screenContent is the body. It takes the scaffold's inner padding, shows a green
 * card filled by shieldCardContent, then four numbered policy sections, all in one vertically
 * scrolling column. The receivers differ: agreeButtonContent runs in RowScope and
 * shieldCardContent runs in ColumnScope, so each must be passed where that scope is expected. The
 * only state is the scroll position remembered inside screenContent.
 */
package com.example.hfznetworkapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.VerifiedUser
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

/**
 * The back arrow gets a contentDescription so screen readers announce it, while the decorative
 * icons further down pass null and are skipped.
 */
internal val privacyBackIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Kembali",
            tint = cyanPrimary
        )
    }

internal val privacyTitle: @Composable (() -> Unit) = {
        Text(
            text = "Kebijakan Privasi",
            color = textDark,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

/**
 * The RowScope receiver lets this lambda be passed directly as a button's row content, where the
 * icon and the label sit side by side 8 dp apart.
 */
internal val agreeButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Default.VerifiedUser,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Saya Paham & Setuju",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }

/**
 * The ColumnScope receiver matches Card's content parameter, which is why the Card below can take
 * this lambda through content = shieldCardContent. The Row inside lays the shield and the two
 * texts out horizontally.
 */
internal val shieldCardContent: @Composable (ColumnScope.() -> Unit) = {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                )     {
                        Icon(
                            imageVector = Icons.Default.Shield,
                            contentDescription = null,
                            modifier = Modifier.size(36.dp),
                            tint = greenAccent
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        // The heading and the explanation are stacked here, and the explanation's
                        // 15 sp line height keeps its wrapped lines compact at 11 sp.
                        Column {
                            Text(text = " Perlindungan Data Pribadi", color = textDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Text(text = "Privasi Anda sangat penting bagi kami. Kami berkomitmen menjaga keamanan data Anda.", color = textMuted, fontSize = 11.sp, lineHeight = 15.sp)
                        }
                    }
            }

/**
 * Modifier order matters here. Inner padding comes first, so the light background and the
 * scrolling area start inside the scaffold's bars. The 20 dp padding comes after verticalScroll,
 * so it belongs to the scrolled content and moves with it instead of staying fixed at the viewport
 * edge.
 */
internal val screenContent: @Composable ((innerPadding: PaddingValues)->Unit) = { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .background(Color(0xFFF8FAFC))
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFDCFCE7)),
                    content = shieldCardContent
                )

                // Each section is called with positional strings: the section number, a heading,
                // and a body whose numbered points are separated by \n.
                PrivacySectionItem(
                    "1",
                    "Informasi yang Kami Kumpulkan",
                    "1. Data Identitas: Nama lengkap, Nomor WhatsApp/Telepon, Alamat Email, dan Alamat Pemasangan.\n2. Data Transaksi: Riwayat tagihan, metode pembayaran, dan bukti konfirmasi transaksi.\n3. Data Teknis: Lokasi GPS (untuk verifikasi jangkauan jaringan Fiber Optic) dan status koneksi perangkat ONT."
                )

                PrivacySectionItem(
                    "2",
                    "Penggunaan Data Anda",
                    "1. Memproses pendaftaran pasang baru dan aktivasi layanan internet HFZ.\n2. Mengirimkan notifikasi tagihan bulanan, konfirmasi pembayaran, dan informasi maintenance jaringan.\n3. Memberikan dukungan layanan pelanggan (Customer Support & Teknisi On-Site)."
                )

                PrivacySectionItem(
                    "3",
                    "Keamanan & Kerahasiaan Data",
                    "1. Seluruh data pribadi dikirimkan menggunakan enkripsi SSL/TLS yang aman.\n2. HFZ Network Solution TIDAK AKAN PERNAH menjual atau membagikan data pribadi Anda kepada pihak ketiga untuk keperluan komersial/promosi luar."
                )

                PrivacySectionItem(
                    "4",
                    "Hak Pengguna & Perubahan Kebijakan",
                    "1. Anda berhak memperbarui atau memutakhirkan data profil melalui kontak resmi Customer Service HFZ.\n2. Kebijakan Privasi ini dapat diperbarui sewaktu-waktu dan perubahan akan diinformasikan melalui aplikasi."
                )

                // Because spacedBy adds 16 dp before this spacer, the last section is followed by
                // 16 + 10 dp and then the 20 dp content padding, which is 46 dp of empty space at
                // the end of the scroll.
                Spacer(modifier = Modifier.height(10.dp))
            }
        }
