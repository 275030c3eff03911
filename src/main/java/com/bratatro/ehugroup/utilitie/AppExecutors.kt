/*
 * Runs given tasks in submission order on one shared background thread.
 */
package com.bratatro.ehugroup.utilitie

import java.util.concurrent.Executors

private val IO_EXECUTOR = Executors.newSingleThreadExecutor()
fun runOnIoThread(f: () -> Unit) { IO_EXECUTOR.execute(f) }
