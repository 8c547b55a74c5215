package util

import utils.PreferenceStore

/** Seat settings of the voice room kept on the device. */
object SeatConfig {
    private const val KEY_SECRET_SEAT = "secret_seat"

    /** Secret seats: a marry room's "not selected" label leaves out the guest's number. */
    @JvmStatic
    fun isSecretSeat(): Boolean = PreferenceStore.getInstance().getBoolean(KEY_SECRET_SEAT, false)
}
