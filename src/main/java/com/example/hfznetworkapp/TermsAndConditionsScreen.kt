/*
 * Provides the shared layout of the agreement pages and the numbered section card they use.
 * AgreementScaffold takes the title, back icon, button label and body as composable slots. It
 * places them in a white top bar, a bottom button that stays in place, and the scaffold body.
 * TermsAndConditionsScreen fills those slots from ComposableSingletonsTermsAndConditionsScreen.
 * SectionCard draws a coloured number badge beside a title, with the body text underneath, and
 * TermSectionItem colours the badge cyan.
 */
package com.example.hfznetworkapp

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state; the back and accept actions are passed straight through to the scaffold.
 */
@Composable
fun TermsAndConditionsScreen(onBackClick: () -> Unit, onAcceptClick: () -> Unit) {
    AgreementScaffold(
        title = ComposableSingletonsTermsAndConditionsScreen.titleLambda,
        backIcon = ComposableSingletonsTermsAndConditionsScreen.backIconLambda,
        buttonContent = ComposableSingletonsTermsAndConditionsScreen.buttonContentLambda,
        content = ComposableSingletonsTermsAndConditionsScreen.contentLambda,
        onBackClick = onBackClick,
        onAcceptClick = onAcceptClick
    )
}

// Kerangka bersama halaman Syarat & Ketentuan dan Kebijakan Privasi
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AgreementScaffold(
    title: @Composable () -> Unit,
    backIcon: @Composable () -> Unit,
    buttonContent: @Composable RowScope.() -> Unit,
    content: @Composable (PaddingValues) -> Unit,
    onBackClick: () -> Unit,
    onAcceptClick: () -> Unit
) {
    // content receives the scaffold's inner padding. The body slot must apply that padding, or it
    // will sit under the top bar and the bottom button.
    Scaffold(
        topBar = {
            TopAppBar(
                title = title,
                navigationIcon = {
                    IconButton(onClick = onBackClick, content = backIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        bottomBar = {
            // Tombol setuju menempel di bawah layar
            Surface(color = Color.White, shadowElevation = 16.dp) {
                // onAcceptClick is called directly, with no check that the body was scrolled or
                // read. buttonContent runs in the Button's RowScope, so it can use row alignment
                // inside the button.
                Button(
                    onClick = onAcceptClick,
                    modifier = Modifier.fillMaxWidth().padding(16.dp).height(50.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = cyanPrimary),
                    content = buttonContent
                )
            }
        },
        content = content
    )
}

// Satu pasal: nomor, judul dan isi
@Composable
fun TermSectionItem(number: String, title: String, body: String) = SectionCard(number, title, body, cyanPrimary)

@Composable
internal fun SectionCard(number: String, title: String, body: String, numberColor: Color) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(1.dp, Color(0xFFE2E8F0))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The badge is fixed at 28 dp and does not grow with its text, so longer number
                // strings must fit inside that circle.
                Box(
                    modifier = Modifier.size(28.dp).clip(CircleShape).background(numberColor),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = number, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.width(10.dp))
                // Shares the row with the badge. A long title wraps in the remaining width while
                // the badge stays vertically centred.
                Text(text = title, color = textDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(10.dp))
            // An 18 sp line height on 12 sp text gives the body 1.5× line spacing.
            Text(text = body, color = textMuted, fontSize = 12.sp, lineHeight = 18.sp)
        }
    }
}
