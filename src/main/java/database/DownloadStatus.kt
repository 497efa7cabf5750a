package database

/** 下载状态；序号会传给 H5 页面（onDownloadStatus / getDownloadStatus），顺序不可变。 */
enum class DownloadStatus { WAITING, DOWNLOADING, PAUSED, COMPLETED, FAILED }
