package state

/** Marker of an MVI screen's state. */
interface UiState
