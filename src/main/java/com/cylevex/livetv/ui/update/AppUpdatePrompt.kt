/*
 * Shows a Compose dialog that offers an app update, downloads the APK through the system
 * DownloadManager and hands the finished file to the package installer. Pressing the confirm
 * button enqueues a download and stores its id. A LaunchedEffect keyed on that id polls the
 * download every 600 ms, updating the progress and status text. On success, failure or a vanished
 * row it resets the id to zero, which ends polling. After a successful download, install either
 * opens the installer at once or first sends the user to the unknown-sources settings screen,
 * keeping the file's URI so the activity-result callback can resume.
 */
package com.cylevex.livetv.ui.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylevex.livetv.domain.model.AppUpdateInfo
import com.cylevex.livetv.ui.theme.panel
import kotlinx.coroutines.delay

// Falls back to comparing the numeric parts of the version names when the version code is not higher.
fun AppUpdateInfo.isNewerThan(currentCode: Int, currentName: String): Boolean {
    // A higher code wins outright. An equal or lower code still falls through to the name
    // comparison, so a higher name with a lower code also counts as newer.
    if (versionCode > currentCode) return true
    // Splitting on runs of non-digits turns "2.10.1-beta3" into [2, 10, 1, 3]. Blank pieces from
    // leading or trailing separators are dropped, and parts too large for Int count as 0.
    val latest = versionName.split(Regex("[^0-9]+")).filter { it.isNotBlank() }.map { it.toIntOrNull() ?: 0 }
    val current = currentName.split(Regex("[^0-9]+")).filter { it.isNotBlank() }.map { it.toIntOrNull() ?: 0 }
    // The shorter list is padded with zeros, so "1.2" against "1.2.0" ends equal and returns
    // false. Parts compare as numbers, so "1.10" beats "1.9".
    val size = maxOf(latest.size, current.size)
    for (index in 0 until size) {
        val latestPart = latest.getOrElse(index) { 0 }
        val currentPart = current.getOrElse(index) { 0 }
        if (latestPart != currentPart) return latestPart > currentPart
    }
    return false
}

@Composable
fun AppUpdatePrompt(update: AppUpdateInfo, onLater: () -> Unit) {
    val context = LocalContext.current
    val downloadManager = remember { context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager }
    // An id of 0 means no download is tracked. Any positive id both keys the polling effect and
    // keeps its while loop running.
    val downloadId = remember { mutableLongStateOf(0L) }
    val progress = remember { mutableFloatStateOf(0f) }
    val downloading = remember { mutableStateOf(false) }
    val statusText = remember { mutableStateOf("") }
    // Holds the downloaded APK while the user is on the unknown-sources settings screen, so the
    // launcher callback knows what to install on return.
    val pendingInstallUri = remember { mutableStateOf<Uri?>(null) }
    val installerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val pendingUri = pendingInstallUri.value
        // The callback runs on any return from settings, whatever the result code. Below O no
        // permission is needed. If installs are still not allowed, the URI stays pending and only
        // a toast is shown.
        if (pendingUri != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls())) {
            launchInstaller(context, pendingUri)
            pendingInstallUri.value = null
        } else if (pendingUri != null) {
            Toast.makeText(context, "Allow app installs, then select Update now", Toast.LENGTH_LONG).show()
        }
    }

    // The effect restarts whenever the id changes. When the loop writes 0, the while condition
    // fails and the restarted effect exits immediately.
    LaunchedEffect(downloadId.longValue) {
        while (downloadId.longValue > 0L) {
            val cursor = downloadManager.query(DownloadManager.Query().setFilterById(downloadId.longValue))
            // No matching row means the download was removed from the system list, so it is
            // treated as cancelled.
            if (cursor.moveToFirst()) {
                val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                val downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                // Progress only moves once a positive total is reported. For example, 3 MB of 12
                // MB gives 0.25, and the result is clamped to the 0 to 1 range.
                if (total > 0) progress.floatValue = (downloaded.toFloat() / total.toFloat()).coerceIn(0f, 1f)
                when (status) {
                    DownloadManager.STATUS_PENDING -> statusText.value = "Waiting to download..."
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        progress.floatValue = 1f
                        downloading.value = false
                        statusText.value = "Download complete. Opening installer..."
                        val uri = downloadManager.getUriForDownloadedFile(downloadId.longValue)
                        // The id is cleared before installing so this is the last pass of the loop
                        // and the install is triggered only once.
                        downloadId.longValue = 0L
                        if (uri != null) install(context, installerLauncher, pendingInstallUri, uri)
                    }
                    DownloadManager.STATUS_FAILED -> {
                        downloading.value = false
                        statusText.value = "Download failed. Please try again."
                        downloadId.longValue = 0L
                    }
                    DownloadManager.STATUS_PAUSED -> statusText.value = "Download paused"
                    else -> statusText.value = "Downloading update..."
                }
            } else {
                downloading.value = false
                statusText.value = "Download cancelled. Please try again."
                downloadId.longValue = 0L
            }
            cursor.close()
            // The delay is skipped when the id was just cleared, so the loop exits without
            // waiting.
            if (downloadId.longValue > 0L) delay(600L)
        }
    }

    val dialogColor = panel
    val textColor = Color(0xFFCBD5E1)
    AlertDialog(
        onDismissRequest = { if (!downloading.value) onLater() },
        title = { Text("🚀 Update available") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(update.message.ifBlank { "A new TV app version is available. Please update now." })
                Text("New version: ${update.versionName}", color = Color.White, fontWeight = FontWeight.SemiBold)
                // The status stays non-blank after success, failure or cancellation, so the bar
                // and message remain visible once any download has started.
                if (downloading.value || statusText.value.isNotBlank()) {
                    LinearProgressIndicator(progress = { progress.floatValue }, modifier = Modifier.fillMaxWidth())
                    Text(statusText.value)
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (!downloading.value && update.downloadUrl.isNotBlank()) {
                        try {
                            // The timestamp keeps a repeated download of the same version from
                            // reusing an earlier file name in the app-specific Downloads
                            // directory.
                            val fileName = "click-tv-tv-${update.versionName}-${System.currentTimeMillis()}.apk"
                            val request = DownloadManager.Request(Uri.parse(update.downloadUrl))
                                .setTitle("Click TV 2 ${update.versionName}")
                                .setDescription("Downloading TV app update")
                                .setMimeType("application/vnd.android.package-archive")
                                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
                                .setAllowedOverMetered(true)
                                .setAllowedOverRoaming(true)
                            downloadId.longValue = downloadManager.enqueue(request)
                            downloading.value = true
                            progress.floatValue = 0f
                            statusText.value = "Downloading update..."
                        } catch (_: Throwable) {
                            // Any failure while building or enqueuing the request leaves
                            // downloading false and the id untouched, so the button stays enabled
                            // for another try.
                            statusText.value = "Download could not start"
                        }
                    }
                },
                enabled = !downloading.value,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE11D2E)),
                modifier = Modifier.padding(start = 8.dp)
            ) {
                if (downloading.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text("Update now")
            }
        },
        dismissButton = {
            if (!downloading.value) TextButton(onClick = onLater) { Text("Later") }
        },
        containerColor = dialogColor,
        titleContentColor = Color.White,
        textContentColor = textColor
    )
}

// Asks for the unknown-sources permission first when needed; the launcher result resumes the install.
// Without that settings screen (common on TV devices) the installer opens directly.
private fun install(
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pendingInstallUri: MutableState<Uri?>,
    uri: Uri
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
        // The URI is stored before launching settings because the launcher callback reads it to
        // finish the install.
        pendingInstallUri.value = uri
        val settingsIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
        // If no activity can handle the settings intent, launch throws. The pending URI is then
        // cleared and the installer is opened directly.
        runCatching { launcher.launch(settingsIntent) }.onFailure {
            pendingInstallUri.value = null
            launchInstaller(context, uri)
        }
    } else {
        launchInstaller(context, uri)
    }
}

/**
 * NEW_TASK allows starting from a non-Activity context. The read grant lets the installer open the
 * content URI returned by DownloadManager. Any failure to start the activity shows a toast instead
 * of propagating.
 */
private fun launchInstaller(context: Context, uri: Uri) {
    runCatching {
        val installIntent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(installIntent)
    }.onFailure {
        Toast.makeText(context, "Unable to open the installer", Toast.LENGTH_LONG).show()
    }
}
