package app.webcache

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.concurrent.atomic.AtomicLong

/**
 * The H5 cache files under [rootDir]. Entries are written to a temp file and moved into place in
 * one rename; [generation] moves on each clear so writes begun before it are dropped.
 */
class CacheStorage(
    private val rootDir: File,
    private val renameFile: (File, File) -> Unit,
) {
    class Entry(val stream: InputStream, val length: Long)

    private val generation = AtomicLong()
    private val tempDir get() = File(rootDir, "tmp")

    fun generation(): Long = generation.get()

    fun locate(path: String): File = File(rootDir, path)

    fun read(path: String): Entry? {
        val file = locate(path)
        if (!file.isFile) return null
        return Entry(FileInputStream(file), file.length())
    }

    fun createTempFile(name: String): Result<File> = runCatching {
        tempDir.mkdirs()
        File.createTempFile(name, ".tmp", tempDir)
    }

    @Synchronized
    fun commit(file: File, path: String, generation: Long, isStillValid: () -> Boolean): Result<Boolean> = runCatching {
        if (generation != this.generation.get() || !isStillValid()) return@runCatching false
        val target = locate(path)
        target.parentFile?.mkdirs()
        renameFile(file, target)
        // a runtime without the rename system call leaves the file where it was
        if (!target.exists() && !file.renameTo(target)) throw java.io.IOException("rename failed: $path")
        true
    }

    @Synchronized
    fun clear(): Boolean {
        generation.incrementAndGet()
        return !rootDir.exists() || rootDir.deleteRecursively()
    }

    @Synchronized
    fun deleteAll(shouldProceed: () -> Boolean): Boolean {
        if (!shouldProceed()) return false
        return clear()
    }
}
