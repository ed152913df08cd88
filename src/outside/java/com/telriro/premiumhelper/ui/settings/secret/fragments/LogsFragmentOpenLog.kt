/*
 * Reads a log file into one string and shows it as HTML in the fragment's web view.
 */
package com.telriro.premiumhelper.ui.settings.secret.fragments

import models.LogItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

internal suspend fun LogsFragment.openLog(logItem: LogItem) {
    // With no attached context, an empty page is loaded.
    val html = context?.let {
        val file = File(logItem.filePath)
        val sb = StringBuilder()
        try {
            val br = BufferedReader(FileReader(file))
            var line: String?
            while (br.readLine().also { line = it } != null) {
                // Lines are joined without separators, so line breaks in the file are dropped.
                sb.append(line)
            }
            br.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        sb.toString()
    } ?: ""
    // The web view must be updated on the main thread.
    withContext(Dispatchers.Main) {
        binding.webView.loadData(html, "text/html", "UTF-8")
    }
}
