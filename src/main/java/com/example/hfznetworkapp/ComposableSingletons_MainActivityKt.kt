/*
 * Builds the app's whole navigation graph as one composable lambda, kept in a singleton and
 * assigned when the object is first used. The lambda takes the current Context to build a
 * SessionManager and a NavController, both remembered so they survive recomposition, then gives
 * NavHost string routes starting at "splash". Each destination hands its screen callbacks that
 * navigate by route name, pop the back stack or clear the session, and signed-in screens read name
 * and phone through small local helpers. On login, logout and registration, popUpTo calls clear
 * the previous area from the back stack.
 */
package com.example.hfznetworkapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.hfznetworkapp.ui.screens.ChatAiScreen

object ComposableSingletons_MainActivityKt {
    /**
     * The init block below assigns this during object initialization, which runs before any member
     * can be read, so callers never see it unassigned.
     */
    lateinit var navGraph: @Composable () -> Unit
    init {
        navGraph = @Composable {
            val context = LocalContext.current
            // Created once per composition of the graph, because remember has no keys; a later
            // change of Context does not create a new SessionManager.
            val sessionManager = remember { SessionManager(context) }
            // Every callback below shares this one controller, so they all push and pop the same
            // back stack.
            val navController = rememberNavController()
            // Read each time a route opens, so a login or logout in this run is seen by the next
            // screen. SessionManager supplies the fallbacks: "Pelanggan Nusa" without a name, an
            // empty string without a phone number.
            fun isLoggedIn() = sessionManager.isLoggedIn()
            fun userName() = sessionManager.getUserNama()
            fun userPhone() = sessionManager.getUserNoHp()
            // Every launch passes through splash, and splash alone decides whether the user starts
            // in the guest or the signed-in area.
            NavHost(navController = navController, startDestination = "splash") {
                composable(route = "splash", arguments = emptyList()) {
                    SplashScreen(onSplashFinished = {
                    navController.navigate(if (isLoggedIn()) "dashboard" else "guest_home") {
                        // Removing splash inclusively means back from the first real screen leaves
                        // the app instead of showing splash again. For example, [splash] becomes
                        // [dashboard].
                        popUpTo("splash") { inclusive = true }
                    }
                    })
                }
                composable(route = "guest_home", arguments = emptyList()) {
                    // The article id is put straight into the path, so beritaId 7 opens
                    // "detail_berita/7", which the detail_berita route parses back to an Int.
                    GuestHomeScreen(onNavigateToDaftar = { navController.navigate("register") }, onNavigateToLogin = { navController.navigate("login") }, onNavigateToPaket = { navController.navigate("paket") }, onNavigateToChatAi = { navController.navigate("guest_chat_ai") }, onNavigateToCekArea = { navController.navigate("cek_lokasi") }, onNavigateToMetodeBayar = { navController.navigate("metode_bayar_guest") }, onNavigateToDetailBerita = { beritaId -> navController.navigate("detail_berita/$beritaId") })
                }
                composable(route = "login", arguments = emptyList()) {
                    LoginScreen(onLoginSuccess = {
                    navController.navigate("dashboard") {
                        // One popUpTo: a second one would replace this one. Popping guest_home
                        // inclusively drops login above it too, so back leaves the app.
                        popUpTo("guest_home") { inclusive = true }
                    }
                    }, onBackClick = {
                    navController.navigate("guest_home") {
                        // Popping guest_home inclusively and then pushing it gives a fresh hub
                        // with nothing above it, so [guest_home, login] becomes [guest_home]
                        // rather than [guest_home, login, guest_home].
                        popUpTo("guest_home") { inclusive = true }
                    }
                    }, onPaketClick = { navController.navigate("paket") }, onDaftarClick = { navController.navigate("register") }, onAiClick = { navController.navigate("guest_chat_ai") }, onTermsClick = { navController.navigate("terms_conditions") }, onPrivacyClick = { navController.navigate("privacy_policy") })
                }
                composable(route = "dashboard", arguments = emptyList()) {
                    // The name is read when this destination is composed, so it shows whoever is
                    // signed in at that moment.
                    DashboardScreen(userName = userName(), onLogout = {
                    sessionManager.clearSession()
                    navController.navigate("guest_home") {
                        // clearSession runs before this navigate call, so later isLoggedIn checks
                        // see the user as signed out. The pop removes dashboard and everything
                        // above it, so back cannot return to signed-in screens.
                        popUpTo("dashboard") { inclusive = true }
                    }
                    }, onTagihanClick = { navController.navigate("tagihan") }, onGantiPasswordClick = { navController.navigate("ganti_password") }, onUpgradeClick = { navController.navigate("upgrade") }, onAiClick = { navController.navigate("chat_ai") }, onMetodeBayarClick = { navController.navigate("metode_bayar") }, onGangguanClick = { navController.navigate("gangguan") }, onBeritaClick = { beritaId -> navController.navigate("detail_berita/$beritaId") })
                }
                composable(route = "chat_ai", arguments = emptyList()) {
                    // The screen gets the controller itself as well as the callbacks, so it can
                    // also navigate beyond the routes wired here.
                    ChatAiScreen(userName = userName(), userPhone = userPhone(), navController = navController, onBackClick = { navController.popBackStack() }, onTagihanClick = { navController.navigate("tagihan") }, onGantiPasswordClick = { navController.navigate("ganti_password") }, onUpgradeClick = { navController.navigate("upgrade") })
                }
                composable(route = "ganti_password", arguments = emptyList()) {
                    GantiPasswordScreen(userName = userName(), userPhone = userPhone(), navController = navController, onBackClick = { navController.popBackStack() })
                }
                composable(route = "metode_bayar", arguments = emptyList()) {
                    // The same screen serves both areas. This signed-in route wires bills and the
                    // signed-in chat, with isGuestMode false.
                    MetodeBayarScreen(onBackClick = { navController.popBackStack() }, onTagihanClick = { navController.navigate("tagihan") }, onAiClick = { navController.navigate("chat_ai") }, isGuestMode = false)
                }
                composable(route = "tagihan", arguments = emptyList()) {
                    // Bills are looked up by the phone number stored in the session, read when
                    // this destination opens.
                    TagihanScreen(userPhone = userPhone(), navController = navController, onBackClick = { navController.popBackStack() })
                }
                composable(route = "upgrade", arguments = emptyList()) {
                    UpgradeScreen(userName = userName(), userPhone = userPhone(), navController = navController, onBackClick = { navController.popBackStack() })
                }
                composable("register") {
                    RegisterScreen(onMetodeBayarClick = { navController.popBackStack() }, onSuccessRegister = {
                    navController.navigate("guest_home") {
                        // Only register is popped. A stack [guest_home, paket, register] becomes
                        // [guest_home, paket, guest_home], so back from the new hub returns to
                        // paket.
                        popUpTo("register") { inclusive = true }
                    }
                    }, onBackClick = {
                    navController.navigate("guest_home") {
                        popUpTo("guest_home") { inclusive = true }
                    }
                    }, onPaketClick = { navController.navigate("paket") }, onAiClick = { navController.navigate("guest_chat_ai") }, onLoginClick = { navController.navigate("login") })
                }
                composable(route = "paket", arguments = emptyList()) {
                    // Going home uses the same pop-and-push pattern as login's back action, so at
                    // most one guest_home sits on the stack afterwards.
                    PaketScreen(onBackClick = { navController.popBackStack() }, onPilihPaketClick = { paketSelected -> navController.navigate("register") }, onNavigateToHome = { navController.navigate("guest_home") { popUpTo("guest_home") { inclusive = true } } }, onNavigateToDaftar = { navController.navigate("register") }, onNavigateToChatAi = { navController.navigate("guest_chat_ai") }, onNavigateToLogin = { navController.navigate("login") })
                }
                composable(route = "cek_lokasi", arguments = emptyList()) {
                    // A covered area sends the user straight on to registration, with cek_lokasi
                    // left on the stack beneath it.
                    CekLokasiScreen(onBackClick = { navController.popBackStack() }, onTercoverSuccess = { kecamatan, kelurahan ->
                    navController.navigate("register")
                    })
                }
                composable(route = "guest_chat_ai", arguments = emptyList()) {
                    GuestChatAiScreen(onBackClick = { navController.popBackStack() }, onNavigateToHome = {
                    navController.navigate("guest_home") {
                        popUpTo("guest_home") { inclusive = true }
                    }
                    }, onNavigateToPaket = { navController.navigate("paket") }, onNavigateToDaftar = { navController.navigate("register") }, onNavigateToLogin = { navController.navigate("login") })
                }
                composable(route = "metode_bayar_guest", arguments = emptyList()) {
                    // The guest variant swaps the signed-in targets for register and
                    // guest_chat_ai, with isGuestMode true.
                    MetodeBayarScreen(onBackClick = { navController.popBackStack() }, onDaftarClick = { navController.navigate("register") }, onAiClick = { navController.navigate("guest_chat_ai") }, isGuestMode = true)
                }
                composable(route = "terms_conditions", arguments = emptyList()) {
                    // Accepting records nothing here; both actions just pop back to the screen
                    // that opened the terms, such as login.
                    TermsAndConditionsScreen(onBackClick = { navController.popBackStack() }, onAcceptClick = { navController.popBackStack() })
                }
                composable(route = "privacy_policy", arguments = emptyList()) {
                    PrivacyPolicyScreen(onBackClick = { navController.popBackStack() }, onAcceptClick = { navController.popBackStack() })
                }
                composable(route = "gangguan", arguments = emptyList()) {
                    // Like the bills route, fault reports get the stored phone number plus the
                    // controller for any further navigation.
                    GangguanScreen(userPhone = userPhone(), navController = navController, onBackClick = { navController.popBackStack() })
                }
                composable(route = "detail_berita/{beritaId}", arguments = emptyList()) { backStackEntry ->
                    // Falls back to the first article when the id is missing or not a number
                    val beritaId = backStackEntry.arguments
                        ?.getString("beritaId")
                        ?.toIntOrNull() ?: 1
                    // The parsed id, or the fallback 1, is the only thing passed about the
                    // article; the screen loads the rest itself.
                    DetailBeritaScreen(beritaId = beritaId, navController = navController, onBackClick = { navController.popBackStack() })
                }
                // Because url is a query argument, this route also matches when it is missing; an
                // absent value becomes an empty string.
                composable(route = "maps_webview_screen?url={url}", arguments = listOf(navArgument("url", builder = { type = NavType.StringType }))) { backStackEntry ->
                    // Callers must encode the address they put in the route (Uri.encode), or
                    // characters such as '?' and '&' would split it into separate query
                    // parameters. Navigation has already decoded it; a second decode would corrupt it.
                    val url = backStackEntry.arguments?.getString("url") ?: ""
                    // An empty string reaches the screen unchanged when no url was given, so the
                    // screen has to handle it.
                    MapsWebViewScreen(url = url, onBackClick = { navController.popBackStack() })
                }
                // Here the URL is a required path segment, so it must be encoded before
                // navigating. A raw '/' would add path segments, and the route would then fail to
                // match.
                composable(route = "payment_webview/{encodedUrl}", arguments = listOf(navArgument("encodedUrl", builder = { type = NavType.StringType }))) { backStackEntry ->
                    // Navigation has already decoded the segment; decoding it again would corrupt
                    // percent-encoded characters in the payment URL.
                    val url = backStackEntry.arguments?.getString("encodedUrl") ?: ""
                    // The screen gets only the URL and a back action, so leaving the payment page
                    // just pops back to whichever screen opened it.
                    PaymentWebViewScreen(url = url, onBackClick = { navController.popBackStack() })
                }
            }
        }
    }
}
