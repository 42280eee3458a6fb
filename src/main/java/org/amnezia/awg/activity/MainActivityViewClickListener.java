/*
 * Turns a click into one action on the main activity, chosen by the integer given at construction.
 * Some actions only change which containers are visible or call a screen method on the activity.
 * Others check text typed into the activity's fields, write a status message, and then launch a
 * coroutine in the activity's lifecycle scope for a request: sending or checking a sign-in code,
 * replying to a support ticket, logging out or creating a payment. Coroutines on that scope are
 * cancelled when the activity is destroyed. The listener keeps no state of its own beyond the
 * action, and reads the session token and current ticket ID from the activity at click time.
 */
package org.amnezia.awg.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.Toast;
import androidx.lifecycle.LifecycleOwnerKt;
import java.util.Locale;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * One click listener shared by many views. The action is fixed at construction and picks what a
 * click does.
 * Any value outside 0 to 16 falls to the default branch, which opens the support screen.
 */
public final class MainActivityViewClickListener implements View.OnClickListener {
    /**
     * Read only by the switch in onClick; actions 1 and 9 lead to the same call.
     */
    public final int action;
    public final MainActivity activity;

    /**
     * The action is stored as given, with no range check.
     */
    public MainActivityViewClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Every branch ends the call; nothing runs after the switch, so a break and a return have
        // the same effect.
        switch (action) {
            case 0:
                String email = StringsKt.trim(activity.getEmailInput().getText().toString()).toString().toLowerCase(Locale.ROOT);
                // Only a loose shape check: "user@mail" fails for lack of a dot, while "@." passes
                // because both characters appear somewhere.
                if (StringsKt.isBlank(email) || !StringsKt.contains(email, "@", false) || !StringsKt.contains(email, ".", false)) {
                    activity.getAuthMessage().setText("Введите корректный email.");
                    break;
                } else {
                    // The form is marked busy before the coroutine starts, so the request is
                    // already shown as running before it goes out.
                    activity.setAuthBusy(true);
                    activity.getAuthMessage().setText("Отправляем код…");
                    // DEFAULT start schedules the block at once on the scope's dispatcher, and the
                    // lambda hands its continuation to the task.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> new AccountRequestTask(activity, email, AccountRequestTask.RequestCode).execute(continuation));
                    break;
                }
            case 1:
                activity.showSupportDialog();
                break;
            case 2:
                // With the ticket ID cleared, a reply click (case 3) does nothing until a ticket
                // is opened again.
                activity.setCurrentSupportTicketId(null);
                activity.getSupportTicketDetail().setVisibility(View.GONE);
                activity.getSupportTicketsList().setVisibility(View.VISIBLE);
                activity.getSupportActionMessage().setText("");
                activity.loadSupportTickets();
                break;
            case 3:
                // The ID is copied into a local, so the coroutine sends the reply to this ticket
                // even if case 2 clears the activity's ID while the request is still running.
                String currentSupportTicketId = activity.getCurrentSupportTicketId();
                if (currentSupportTicketId != null) {
                    // A missing token ends the click with no message; only a blank reply gets a
                    // prompt.
                    String replyToken = activity.sessionToken();
                    if (replyToken != null) {
                        String replyText = StringsKt.trim(activity.getSupportReplyInput().getText().toString()).toString();
                        if (StringsKt.isBlank(replyText)) {
                            activity.getSupportActionMessage().setText("Напиши сообщение");
                        } else {
                            // The button is disabled before launch to block a second send while
                            // the first is still running; this listener does not enable it again.
                            activity.getSupportReplyButton().setEnabled(false);
                            activity.getSupportActionMessage().setText("Отправляем...");
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    (scope, continuation) -> MainActivityLogoutKt.sendSupportReply(activity, currentSupportTicketId, replyText, replyToken, continuation));
                        }
                    }
                }
                break;
            case 4:
                activity.showSettingsScreen();
                break;
            case 5:
                // Same trim and lowercase as case 0, so the email checked here matches the one the
                // code was sent to.
                String codeEmail = StringsKt.trim(activity.getEmailInput().getText().toString()).toString().toLowerCase(Locale.ROOT);
                String code = StringsKt.trim(activity.getCodeInput().getText().toString()).toString();
                // Both the length check and the digit check show the same message; "12a456" passes
                // the length check and stops at index 2 in the loop below.
                if (code.length() != 6) {
                    activity.getAuthMessage().setText("Введите 6-значный код.");
                    break;
                } else {
                    int length = code.length();
                    for (int i = 0; i < length; i++) {
                        // Character.isDigit also accepts decimal digits from other scripts, so six
                        // Arabic-Indic digits pass this loop.
                        if (!Character.isDigit(code.charAt(i))) {
                            activity.getAuthMessage().setText("Введите 6-значный код.");
                            return;
                        }
                    }
                    activity.setAuthBusy(true);
                    activity.getAuthMessage().setText("Проверяем код…");
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> new VerifyEmailCodeJob(0, activity, codeEmail, code).run(continuation));
                    break;
                }
            case 6:
                // With no usable token there is nothing to send to the server, so the session is
                // cleared locally and the auth screen opens at once.
                String logoutToken = activity.sessionToken();
                if (logoutToken == null || StringsKt.isBlank(logoutToken)) {
                    activity.clearSession();
                    activity.showAuthScreen(null);
                } else {
                    // Disabled while the logout request is running; this listener does not enable
                    // it again.
                    activity.getLogoutButton().setEnabled(false);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> MainActivityLogoutKt.logoutFromAccount(activity, logoutToken, continuation));
                }
                break;
            case 7:
                String deviceId = StringsKt.trim(activity.getSettingsDeviceId().getText().toString()).toString();
                // The em dash is the same text case 8 uses for a missing value, so only a real ID
                // is copied.
                if (!StringsKt.isBlank(deviceId) && !deviceId.equals("—")) {
                    // The clipboard service is used without a null check.
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("TUNL device ID", deviceId));
                    Toast.makeText(activity, "ID устройства скопирован", Toast.LENGTH_SHORT).show();
                }
                break;
            case 8:
                // Each missing value becomes the em dash, so the copied text always has every line.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("vlcty_internal", Context.MODE_PRIVATE);
                String accountEmail = sharedPreferences.getString("account_email_v1", null);
                if (accountEmail == null) {
                    accountEmail = "—";
                }
                String userId = sharedPreferences.getString("account_user_id_v1", null);
                if (userId == null) {
                    userId = "—";
                }
                String installationId = sharedPreferences.getString("installation_id_v3", null);
                String installationIdText = installationId != null ? installationId : "—";
                String versionText = "—";
                try {
                    // getPackageInfo throws when the package name is not found; the broad catch
                    // below keeps "—" in that case.
                    String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                    if (versionName != null) {
                        versionText = versionName;
                    }
                } catch (Throwable th) {
                    // keep the placeholder when the version is unavailable
                }
                // VPN and session states are read once at click time, so the copied text is a
                // snapshot.
                String vpnState = activity.getPowerButton().getConnected() ? "Подключен" : "Не подключен";
                String sessionState = activity.hasSession() ? "Есть" : "Нет";
                String emailLine = "Email: " + accountEmail;
                String userIdLine = "User ID: " + userId;
                String deviceIdLine = "Device ID: " + installationIdText;
                String deviceLine = "Устройство: " + Build.MANUFACTURER + " " + Build.MODEL;
                String androidLine = "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
                // The result is a header line followed by eight "label: value" lines joined by
                // "\n", with no trailing newline.
                StringBuilder sb = new StringBuilder("TUNL VPN — тех. информация\n");
                sb.append(emailLine);
                sb.append("\n");
                sb.append(userIdLine);
                sb.append("\n");
                sb.append(deviceIdLine);
                sb.append("\n");
                sb.append(deviceLine);
                sb.append("\n");
                sb.append(androidLine);
                sb.append("\nВерсия TUNL: ");
                sb.append(versionText);
                sb.append("\nVPN: ");
                sb.append(vpnState);
                sb.append("\nСессия: ");
                sb.append(sessionState);
                String supportInfo = sb.toString();
                // Copying replaces whatever was on the clipboard before.
                ClipboardManager supportClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                supportClipboard.setPrimaryClip(ClipData.newPlainText("TUNL support info", supportInfo));
                Toast.makeText(activity, "Тех. информация скопирована", Toast.LENGTH_SHORT).show();
                break;
            case 9:
                activity.showSupportDialog();
                break;
            case 10:
                activity.showHomeScreen();
                break;
            case 11:
                // Hides the other four containers before showing tariffs, so only one screen is
                // visible at a time.
                activity.getAuthContainer().setVisibility(View.GONE);
                activity.getVpnContainer().setVisibility(View.GONE);
                activity.getSettingsContainer().setVisibility(View.GONE);
                activity.getSupportContainer().setVisibility(View.GONE);
                activity.getTariffsContainer().setVisibility(View.VISIBLE);
                // The bottom bar stays hidden on television devices and shows everywhere else.
                activity.getBottomNav().setVisibility(activity.isTelevision() ? View.GONE : View.VISIBLE);
                // Moves the slider under the nav item passed in, here the one returned by
                // getNavMode.
                activity.moveBottomNavSlider(activity.getNavMode());
                activity.loadTariffsAccount();
                break;
            case 12:
                // Actions 12 to 15 differ only in the period key passed to selectTariff: "1m",
                // "3m", "6m" or "12m".
                activity.selectTariff("1m");
                break;
            case 13:
                activity.selectTariff("3m");
                break;
            case 14:
                activity.selectTariff("6m");
                break;
            case 15:
                activity.selectTariff("12m");
                break;
            case 16:
                String paymentToken = activity.sessionToken();
                // A null or blank token leaves the pay button enabled and only shows the message,
                // so a retry after signing in needs no reset.
                if (paymentToken == null || StringsKt.isBlank(paymentToken)) {
                    activity.getTariffsActionMessage().setText("Сессия закончилась. Войдите снова.");
                } else {
                    // Disabled before launch to block a second payment request; this listener does
                    // not enable it again.
                    activity.getTariffsPayButton().setEnabled(false);
                    activity.getTariffsActionMessage().setText("Создаём платёж...");
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> new AccountRequestTask(activity, paymentToken, 4).execute(continuation));
                }
                break;
            default:
                // Hides the other four containers before showing support, so only one screen is
                // visible at a time.
                activity.getAuthContainer().setVisibility(View.GONE);
                activity.getVpnContainer().setVisibility(View.GONE);
                activity.getSettingsContainer().setVisibility(View.GONE);
                activity.getTariffsContainer().setVisibility(View.GONE);
                activity.getSupportContainer().setVisibility(View.VISIBLE);
                activity.getBottomNav().setVisibility(activity.isTelevision() ? View.GONE : View.VISIBLE);
                // Starts on the list, not a ticket detail; unlike case 2, the current ticket ID is
                // left as it is.
                activity.getSupportTicketDetail().setVisibility(View.GONE);
                activity.getSupportTicketsList().setVisibility(View.VISIBLE);
                // The loading text is set before loadSupportTickets is called, so it shows while
                // the tickets load.
                activity.getSupportState().setVisibility(View.VISIBLE);
                activity.getSupportState().setText("Загрузка обращений...");
                activity.getSupportActionMessage().setText("");
                // Moves the slider under the support nav item so the bar matches the screen shown.
                activity.moveBottomNavSlider(activity.getNavSupport());
                activity.loadSupportTickets();
                break;
        }
    }
}
