/*
 * Collects the app's log files into one zip inside the app's files directory and, for sending,
 * hands that zip to a mail app through a chooser. Both public methods follow the same steps. They
 * dump recent logcat output to logcat.txt, then log a session metadata line through LogUtils, then
 * scan the files directory by name patterns, then zip the collected list to the same logs.zip
 * path. createLogArchive returns that path, or null if zipping fails. sendLogs also adds database
 * files and caller-supplied paths, exposes the zip through FileProvider and starts an email
 * intent, retrying once with the body in list form if that start throws.
 */
package ru.lornera.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import ru.lornera.android.R
import ru.lornera.android.utils.android.DeviceUtils
import ru.lornera.android.utils.android.FileUtils
import ru.lornera.android.utils.logging.LogUtils

object EmailUtils {

    /**
     * Создание архива с логами
     */
    @JvmStatic
    fun createLogArchive(context: Context, phone: String): String? {
        // Ordered list of path strings to zip; entries are compared only by exact string, so the
        // same file spelled two different ways would count as two entries.
        val filesToAdd = ArrayList<String>()
        val dir: String = context.filesDir.absolutePath
        val logcatFile = getLogcatLogFile(dir)
        // A null result means the logcat dump failed; the archive is then built from the other
        // files only.
        if (!TextUtils.isEmpty(logcatFile) && logcatFile != null) {
            filesToAdd.add(logcatFile)
        }
        val message = String.format(
            Locale.getDefault(),
            "Session metadata: Device: %1\$s, OS: %2\$s, App: %3\$s, User login: %4\$s",
            DeviceUtils.deviceName,
            DeviceUtils.androidVersion,
            DeviceUtils.appVersion,
            phone
        )
        LogUtils.dFile("APP", message)
        // Matches names that start with app and end with log, with at least one character between
        // them, e.g. app.log or app-1.log but not applog.
        val files = File(dir).listFiles { dir, filename ->
            return@listFiles Pattern.compile("^app.+log\$").matcher(filename).matches()
        }
        if (files != null) {
            for (file in files) {
                if (file.exists() && file.isFile) {
                    filesToAdd.add(file.path)
                }
            }
        }
        val filesNew = File(dir).listFiles { dir, filename ->
            return@listFiles Pattern.compile("^log.+txt\$").matcher(filename).matches()
        }
        if (filesNew != null) {
            for (file in filesNew) {
                // "logcat.txt" matches this pattern too and is already listed
                if (file.exists() && file.isFile && !filesToAdd.contains(file.path)) {
                    filesToAdd.add(file.path)
                }
            }
        }
        // Picks up rotated zips such as logfile1.zip; the output name logs.zip matches none of
        // these patterns, so an earlier archive is not packed into the next one.
        val filesZip = File(dir).listFiles { dir, filename ->
            return@listFiles Pattern.compile("^logfile.+zip\$").matcher(filename).matches()
        }
        if (filesZip != null) {
            for (file in filesZip) {
                if (file.exists() && file.isFile) {
                    filesToAdd.add(file.path)
                }
            }
        }
        // Unlike sendLogs, this scans filesDir itself for names starting with Lornera, not the
        // databases directory.
        val filesLornera = File(dir).listFiles { dir, filename ->
            return@listFiles filename.startsWith("Lornera")
        }
        if (filesLornera != null) {
            for (file in filesLornera) {
                if (file.exists() && file.isFile) {
                    filesToAdd.add(file.path)
                }
            }
        }
        val archiveFile = "$dir/logs.zip"
        try {
            FileUtils.zip(filesToAdd, archiveFile)
        } catch (e: IOException) {
            e.printStackTrace()
            // Callers get null instead of a path whenever zipping throws IOException.
            return null
        }
        return archiveFile
    }

    /**
     * Отправка архива с логами по электронной почте
     */
    @JvmStatic
    fun sendLogs(context: Context, username: String, phone: String, topic: String, description: String, extFiles: List<String>) {
        // Same collection steps as createLogArchive, but every addition first checks for an
        // identical entry.
        val filesToAdd = ArrayList<String>()
        val dir: String = context.filesDir.absolutePath
        val logcatFile = getLogcatLogFile(dir)
        if (!TextUtils.isEmpty(logcatFile) && logcatFile != null && !filesToAdd.contains(logcatFile)) {
            filesToAdd.add(logcatFile)
        }
        val message = String.format(
            Locale.getDefault(),
            "Session metadata: Device: %1\$s, OS: %2\$s, App: %3\$s, User login: %4\$s",
            DeviceUtils.deviceName,
            DeviceUtils.androidVersion,
            DeviceUtils.appVersion,
            phone
        )
        LogUtils.dFile("APP", message)
        val files = File(dir).listFiles { dir, filename ->
            return@listFiles Pattern.compile("^app.+log\$").matcher(filename).matches()
        }
        if (files != null) {
            for (file in files) {
                if (file.exists() && file.isFile && !filesToAdd.contains(file.path)) {
                    filesToAdd.add(file.path)
                }
            }
        }
        val filesNew = File(dir).listFiles { dir, filename ->
            return@listFiles Pattern.compile("^log.+txt\$").matcher(filename).matches()
        }
        if (filesNew != null) {
            for (file in filesNew) {
                // Example: logcat.txt matches ^log.+txt and its path here is dir + "/logcat.txt",
                // the same string getLogcatLogFile returned, so the contains check skips it.
                if (file.exists() && file.isFile && !filesToAdd.contains(file.path)) {
                    filesToAdd.add(file.path)
                }
            }
        }
        val filesZip = File(dir).listFiles { dir, filename ->
            return@listFiles Pattern.compile("^logfile.+zip\$").matcher(filename).matches()
        }
        if (filesZip != null) {
            for (file in filesZip) {
                if (file.exists() && file.isFile && !filesToAdd.contains(file.path)) {
                    filesToAdd.add(file.path)
                }
            }
        }
        // The databases directory sits next to filesDir; the listed paths keep the .. segment
        // exactly as built here.
        val filesDatabases = File("$dir/../databases/").listFiles { dir, filename ->
            return@listFiles filename.startsWith("Lornera")
        }
        if (filesDatabases != null) {
            for (file in filesDatabases) {
                if (file.exists() && file.isFile && !filesToAdd.contains(file.path)) {
                    filesToAdd.add(file.path)
                }
            }
        }
        // Caller paths are added verbatim and are skipped only when an identical string is already
        // listed.
        for (f in extFiles) {
            if (!filesToAdd.contains(f)) {
                filesToAdd.add(f)
            }
        }
        val archiveFile = "$dir/logs.zip"
        try {
            FileUtils.zip(filesToAdd, archiveFile)
        } catch (e: IOException) {
            e.printStackTrace()
            // On a zip failure nothing is shown to the user and no intent is started.
            return
        }
        // The authority must match a provider declared by the app, and the archive must lie under
        // one of its configured paths; otherwise getUriForFile throws IllegalArgumentException,
        // which is not caught here.
        val uri = FileProvider.getUriForFile(
            context, "ru.lornera.android.fileprovider",
            File(archiveFile)
        )
        val uris = ArrayList<Uri>()
        uris.add(uri)
        // The body repeats the device fields from the logged metadata line and adds the user's
        // name, topic and description.
        val emailText = "ФИО: $username\nТелефон: $phone\nМодель телефона: ${DeviceUtils.deviceName}" +
                "\nВерсия андроид: ${DeviceUtils.androidVersion}\nВерсия приложения: ${DeviceUtils.appVersion}" +
                "\nТема обращения: $topic\nОписание проблемы: $description"
        try {
            val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            emailIntent.type = "vnd.android.cursor.dir/email"
            val to = arrayOf<String>(context.getString(R.string.send_logs_to_email))
            val cc = arrayOf<String>(context.getString(R.string.send_logs_to_email_copy))
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to)
            emailIntent.putExtra(Intent.EXTRA_CC, cc)
            emailIntent.putExtra(Intent.EXTRA_STREAM, uris)
            emailIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                context.getString(R.string.send_logs_message_title)
            )
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailText)
            // Any exception from starting the chooser falls through to the second attempt below.
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_logs)))
        } catch (e: Exception) {
            // Rebuilds the same intent. The only change is that EXTRA_TEXT is passed as a
            // one-element CharSequence list, a form ACTION_SEND_MULTIPLE receivers accept. An
            // exception from this second start propagates to the caller.
            val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            emailIntent.type = "vnd.android.cursor.dir/email"
            val to = arrayOf<String>(context.getString(R.string.send_logs_to_email))
            val cc = arrayOf<String>(context.getString(R.string.send_logs_to_email_copy))
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to)
            emailIntent.putExtra(Intent.EXTRA_CC, cc)
            emailIntent.putExtra(Intent.EXTRA_STREAM, uris)
            emailIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                context.getString(R.string.send_logs_message_title)
            )
            val textList = ArrayList<CharSequence>()
            textList.add(emailText)
            emailIntent.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, textList)
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_logs)))
        }
    }

    private fun getFullMessage(msg: String, vararg userTags: String): String {
        val sb = StringBuilder(msg.length)
        sb.append(msg).append(" ")
        for (tag in userTags) {
            sb.append(String.format("[%s]", tag))
        }
        return sb.toString()
    }

    /**
     * Прочитать логи, начиная со вчерашней даты и записать их в файл
     */
    private fun getLogcatLogFile(dir: String): String? {
        // Fixed name that the callers' ^log.+txt scan also matches, which is why they deduplicate
        // it.
        val logcatLogFile = dir + "/logcat.txt"
        val today = Calendar.getInstance()
        today.time = Date()
        // The start point is exactly one day before now, with the same time of day, given as epoch
        // seconds with milliseconds ("sssss.mmm"), which logcat reads as a time, not a line count.
        today.add(Calendar.DAY_OF_MONTH, -1)
        // Locale.US forces a dot separator. For example, 86400500 ms formats as 86400.500, whereas
        // a locale that uses a comma separator would produce 86400,500.
        val cmdLine = "logcat -v time -t " + String.format(Locale.US, "%.3f", today.timeInMillis / 1000.0) + " -f " + logcatLogFile
        try {
            // -t dumps and exits; the dump is complete once the process has ended, then its pipes
            // are closed
            Runtime.getRuntime().exec(cmdLine).run { waitFor(); destroy() }
        } catch (e: Exception) {
            e.printStackTrace()
            // Null tells the callers to leave logcat.txt out of the archive.
            return null
        }
        return logcatLogFile
    }
}
