/*
 * Holds reusable composable lambdas for icons and text labels as vals of a single object, so each
 * lambda is created once and every caller shares that one instance. Callers pass these values into
 * slot parameters of other composables. The colors come from StatusRedColor, StatusGrayColor and
 * textDark, which are declared outside this object, so changing those values restyles every place
 * these lambdas are used.
 */
package com.example.hfznetworkapp

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletons {
    /**
     * The contentDescription strings here and in the other icons are what accessibility services
     * announce. They are fixed Indonesian literals, not localized resources.
     */
    internal val arrowBackIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Kembali",
            tint = StatusRedColor
        )
    }

    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Share,
            contentDescription = "Bagikan",
            tint = StatusGrayColor
        )
    }

    internal val helpIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.HelpOutline,
            contentDescription = "Bantuan",
            tint = StatusGrayColor
        )
    }

    /**
     * The RowScope receiver means this lambda and selesaikanTiketText can only be passed where a
     * row-scoped content lambda is expected, such as a button's content slot.
     */
    internal val hubungiCsText: @Composable RowScope.() -> Unit = {
        Text(
            "Hubungi CS",
            color = StatusRedColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    internal val selesaikanTiketText: @Composable RowScope.() -> Unit = {
        Text(
            "Selesaikan Tiket",
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * With no receiver, these two labels fit plain composable slots. They set no color or size, so
     * they take the text style and content color of the component that hosts them.
     */
    internal val ringkasanKendalaText: @Composable () -> Unit = {
        Text("Ringkasan Kendala (Cth: Koneksi Putus)")
    }

    internal val detailKeluhanText: @Composable () -> Unit = {
        Text("Detail Keluhan & Patokan Alamat Rumah")
    }

    /**
     * This icon is sized 17 dp and phoneIcon 16 dp. Because each lambda is shared, editing a
     * modifier or tint here changes it at every call site at once.
     */
    internal val chatIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Chat,
            contentDescription = "Chat",
            modifier = Modifier.size(17.dp),
            tint = textDark
        )
    }

    internal val phoneIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Phone,
            contentDescription = "Telepon",
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
    }
}
