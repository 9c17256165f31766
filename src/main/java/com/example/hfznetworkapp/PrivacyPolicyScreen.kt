/*
 * Builds the privacy policy page from the shared AgreementScaffold, using its own title, back
 * icon, button and body slots, and gives each policy section a numbered card with a green badge.
 */
package com.example.hfznetworkapp

import androidx.compose.runtime.Composable

@Composable
fun PrivacyPolicyScreen(onBackClick: () -> Unit, onAcceptClick: () -> Unit) {
    AgreementScaffold(
        title = privacyTitle,
        backIcon = privacyBackIcon,
        buttonContent = agreeButtonContent,
        content = screenContent,
        onBackClick = onBackClick,
        onAcceptClick = onAcceptClick
    )
}

// Satu bagian kebijakan: nomor, judul dan isi
@Composable
fun PrivacySectionItem(number: String, title: String, body: String) = SectionCard(number, title, body, greenAccent)
