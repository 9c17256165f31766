/*
 * Fixed pieces of dashboard UI are stored here as top-level composable lambda values, so screens
 * can pass them as slot content (icons, button labels, row contents, a title) instead of writing
 * them inline. Each value's receiver type (BoxScope, RowScope, LazyItemScope or none) decides
 * which slot parameter accepts it. The values share no state, and each val holds one lambda
 * instance created once. The colors cyanPrimary and textMuted are read from elsewhere in the
 * package.
 */
package com.example.hfznetworkapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues

/**
 * The BoxScope receiver lets this be passed where a Box-scoped content lambda is expected, even
 * though the body never uses the scope.
 */
internal val notificationBadgeIcon: @Composable BoxScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Notifications, contentDescription = "Notifikasi", tint = Color.White)
}

/**
 * It has no receiver, so it fits plain () -> Unit slots.
 */
internal val moreOptionsIcon = @Composable {
    Icon(imageVector = Icons.Default.MoreVert, contentDescription = "Menu Opsi", tint = Color.White)
}

internal val changePhotoText = @Composable {
    Text(text = "Ganti Foto Profil 📸", fontSize = 13.sp)
}

/**
 * The ARGB literal 0xFFEF4444 is fully opaque and is the same red used by reportIssueText.
 */
internal val logoutText = @Composable {
    Text(text = "Keluar / Logout 🔴", color = Color(0xFFEF4444), fontSize = 13.sp, fontWeight = FontWeight.Bold)
}

internal val internetPackageText: @Composable RowScope.() -> Unit = {
    Text(text = "Paket Internet", color = Color.White, fontSize = 12.sp)
}

/**
 * The LazyItemScope receiver makes this usable as item content in a lazy list. Passing
 * internetPackageText as content type-checks because Button's content parameter is a RowScope
 * lambda.
 */
internal val internetPackageButton: @Composable LazyItemScope.() -> Unit = {
    Button(
        onClick = { },
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
        content = internetPackageText
    )
}

internal val reportIssueText: @Composable RowScope.() -> Unit = {
    Text(text = "🛠️ Lapor Gangguan", color = Color(0xFFEF4444), fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/**
 * These are laid out left to right inside the caller's Row scope, with a 14.dp icon and a 6.dp gap
 * before the 12.sp label.
 */
internal val paymentMethodContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.CreditCard, contentDescription = "Metode Bayar", modifier = Modifier.size(14.dp), tint = cyanPrimary)
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = "Metode Bayar", color = textMuted, fontSize = 12.sp)
}

/**
 * The icon uses 0xFF25D366, while the label uses the darker 0xFF15803D.
 */
internal val contactCsContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Headset, contentDescription = "CS", modifier = Modifier.size(14.dp), tint = Color(0xFF25D366))
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = "Hubungi CS", color = Color(0xFF15803D), fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/**
 * It builds its own Row, so it works in receiver-less slots. The null contentDescription marks the
 * icon as decorative, because the text beside it already gives the label.
 */
internal val customerNotificationsTitle = @Composable {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Icon(imageVector = Icons.Default.NotificationsActive, contentDescription = null, modifier = Modifier.size(22.dp), tint = cyanPrimary)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "Notifikasi Pelanggan", fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The RowScope receiver matches a button's content slot.
 */
internal val closeText: @Composable RowScope.() -> Unit = {
    Text(text = "Tutup", color = cyanPrimary, fontWeight = FontWeight.Bold)
}
