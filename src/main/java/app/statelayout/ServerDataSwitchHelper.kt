package app.statelayout

/** The state a StateLayout shows (loading, empty, error, content). */
typealias ServerDataSwitchHelper = com.drake.statelayout.Status
