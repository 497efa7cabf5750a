/*
 * Robolectric tests of ShopLiveSwitchActivity. setUp clears the room state, and each test signs a
 * user in and, where it needs a history, switches rooms to build one. The test then starts the
 * activity and waits until its RecyclerView or its empty view settles. names reads the tvName text
 * of each row. Picking a row is expected to finish the activity with RESULT_OK and the picked id
 * and to make that room current.
 */
package com.norvovia.mine

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.norvovia.R
import com.norvovia.ui.home.ShopLiveSwitchActivity
import com.norvovia.utils.LiveRoomsSwitchUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The switch screen lists the user's recent rooms and switches to the one picked. */
@RunWith(RobolectricTestRunner::class)
class ShopLiveSwitchTest {
    @Before
    fun setUp() {
        LiveRoomsSwitchUtils.clear()
    }

    private fun names(activity: ShopLiveSwitchActivity): List<String> {
        val rv = activity.binding.rv
        // This reads only attached child views, so it lists the rows that are laid out rather than
        // every adapter item.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvName)!!.text.toString() }
    }

    @Test
    fun listsRecentRoomsAndPickingOneSwitchesToIt() {
        signIn("13800000001")
        runBlocking {
            LiveRoomsSwitchUtils.doSwitch("1001")
            LiveRoomsSwitchUtils.doSwitch("2002")
        }
        val controller = Robolectric.buildActivity(ShopLiveSwitchActivity::class.java).setup()
        val activity = controller.get()
        idleUntil { activity.binding.rv.childCount == 2 }
        // Room B, the one switched to last, is listed before Room A.
        assertEquals(listOf("Room B", "Room A"), names(activity))
        assertEquals("ID 1001", activity.binding.rv.getChildAt(1).findViewById<TextView>(R.id.tvId)!!.text)
        assertEquals(View.GONE, activity.binding.ivEmpty.visibility)

        activity.binding.rv.getChildAt(1).findViewById<View>(R.id.itemRootView)!!.performClick()
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("1001", shadowOf(activity).resultIntent.getStringExtra(ShopLiveSwitchActivity.EXTRA_DATA_ID))
        assertEquals("1001", LiveRoomsSwitchUtils.getZBId())
    }

    @Test
    fun noRecentRoomsShowsTheEmptyState() {
        // This user makes no switch in the test, so the list is expected to stay empty.
        signIn("13800000077")
        val activity = Robolectric.buildActivity(ShopLiveSwitchActivity::class.java).setup().get()
        idleUntil { activity.binding.ivEmpty.visibility == View.VISIBLE }
        assertEquals(0, activity.binding.rv.adapter!!.itemCount)
        assertFalse(activity.isFinishing)
        assertTrue(names(activity).isEmpty())
    }
}
