package app.download

/** Marks a screen whose opening is logged. */
interface LogActivity
