/*
 * Top-level composable lambdas hold fixed UI pieces for a payment-method screen: two icons, a
 * payment section, a fraud warning card and a promo header. Each is a top-level val, so its lambda
 * is created once and can be handed to any matching content slot. The receivers differ:
 * paymentSectionContent and fraudWarningCard run in AnimatedVisibilityScope and fit an
 * AnimatedVisibility content slot, while fraudWarningImage and promoHeaderContent use ColumnScope.
 * fraudWarningCard passes fraudWarningImage as Card's content.
 */
package com.example.hfznetworkapp

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * No tint is given, so the icon takes the surrounding content color.
 */
val chatAiIcon: @Composable () -> Unit = {
	Icon(
		imageVector = Icons.Default.SmartToy,
		contentDescription = "Chat AI",
		modifier = Modifier.size(24.dp),
	)
}

val paymentSectionContent: @Composable AnimatedVisibilityScope.() -> Unit = {
	Column(
		modifier = Modifier,
	) {
		PromoBannerStrip()
		Spacer(modifier = Modifier.height(16.dp))
		PaymentGridSection()
		Spacer(modifier = Modifier.height(12.dp))
		// The footnote fills the width, so centering applies across the whole column rather than
		// the text's own width.
		Text(
			text = "[ Terdapat perbedaan cara dan tempat pembayaran untuk tiap channel ]",
			modifier = Modifier.fillMaxWidth(),
			color = StatusGrayColor,
			fontSize = 11.sp,
			fontWeight = FontWeight.Medium,
			textAlign = TextAlign.Center,
		)
	}
}

/**
 * Coil loads the image asynchronously; FillWidth scales it to the full width and keeps its aspect
 * ratio, so its height follows the loaded image.
 */
val fraudWarningImage: @Composable ColumnScope.() -> Unit = {
	AsyncImage(
		model = "https://assets.example/static/images/penipuan.png",
		contentDescription = "Hati-hati penipuan",
		contentScale = ContentScale.FillWidth,
		modifier = Modifier.fillMaxWidth(),
	)
}

/**
 * Card content runs in ColumnScope, which is why fraudWarningImage declares that receiver.
 */
val fraudWarningCard: @Composable AnimatedVisibilityScope.() -> Unit = {
	Card(
		modifier = Modifier.fillMaxWidth(),
		shape = RoundedCornerShape(16.dp),
		elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
		border = BorderStroke(1.dp, cyanPrimary.copy(alpha = 0.2f)),
		content = fraudWarningImage,
	)
}

/**
 * The tint is fixed white, whatever the surrounding content color.
 */
val backIcon: @Composable () -> Unit = {
	Icon(
		imageVector = Icons.Default.ArrowBack,
		contentDescription = "Kembali",
		tint = Color.White,
	)
}

val promoHeaderContent: @Composable ColumnScope.() -> Unit = {
	Column(
		modifier = Modifier
			.fillMaxWidth()
			.padding(horizontal = 16.dp, vertical = 20.dp),
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		Text(
			text = "#NusaTerbaik",
			color = Color.White.copy(alpha = 0.85f),
			fontSize = 11.sp,
			fontWeight = FontWeight.Bold,
			letterSpacing = 0.5.sp,
		)
		// This 4dp gap is the only space between the tag line and the headline inside the 20dp
		// vertical padding.
		Spacer(modifier = Modifier.height(4.dp))
		Text(
			text = "Bayar Tagihan Makin Gampang!",
			color = Color.White,
			fontSize = 16.sp,
			fontWeight = FontWeight.ExtraBold,
		)
	}
}
