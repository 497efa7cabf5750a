/*
 * Drives the diet encyclopedia through Robolectric the way a user would. A fresh activity hosts
 * DietEncyclopediaFragment, and tabs are chosen by clicking. Tests then read child fragments by
 * tag, category chips from each child's container and rows from each RecyclerView's ListAdapter.
 * Since loading runs on a background dispatcher, idle repeatedly drains the main looper until a
 * condition holds. Favourites and plan membership are checked again through a second open, whose
 * new view model must read them back from storage.
 */
package com.alrono.lianmeng.live.diet

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alrono.lianmeng.live.diet.bean.FoodCategory
import com.alrono.lianmeng.live.diet.bean.FoodEncyclopedia
import com.alrono.lianmeng.live.diet.bean.LightMealPlan
import com.alrono.lianmeng.live.diet.bean.Recipe
import com.alrono.lianmeng.live.diet.bean.RecipeCategory
import com.alrono.lianmeng.live.diet.bean.TipCategory
import com.alrono.lianmeng.live.diet.ui.DietEncyclopediaFragment
import com.google.android.material.tabs.TabLayout
import com.norvovia.R
import com.norvovia.databinding.ItemDietRecipeBinding
import com.norvovia.databinding.ItemLightMealPlanBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The diet encyclopedia as a user meets it: its host fragment in an activity, its tabs and lists. */
@RunWith(RobolectricTestRunner::class)
class DietEncyclopediaTest {

    /**
     * commitNow attaches the host synchronously, so its view and child fragments exist before idle
     * runs and before any test looks them up.
     */
    private fun open(): Pair<AppCompatActivity, DietEncyclopediaFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = DietEncyclopediaFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        idle()
        return activity to host
    }

    /** Runs the main looper until [done] holds; the view model loads on a background dispatcher. */
    private fun idle(done: () -> Boolean = { true }) {
        // Up to 300 rounds with a 10 ms sleep each gives about three seconds of wall time plus
        // idling before the test fails.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            // The default condition is already true, so a plain idle() drains the looper once and
            // returns.
            if (done()) return
            // The sleep lets background work post its results before the next drain.
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in time")
    }

    private fun select(host: DietEncyclopediaFragment, position: Int) {
        val tabs = host.requireView().findViewById<TabLayout>(R.id.tab_layout)!!
        tabs.getTabAt(position)!!.select()
        idle()
    }

    /**
     * The tests use the tags "food", "recipe", "tips" and "plan", in tab order.
     */
    private fun child(host: DietEncyclopediaFragment, tag: String): Fragment? =
        host.childFragmentManager.findFragmentByTag(tag)

    private fun chips(child: Fragment): List<TextView> {
        val container = child.requireView().findViewById<LinearLayout>(R.id.category_container)!!
        // Every child of the category container must be a TextView, or the cast fails.
        return (0 until container.childCount).map { container.getChildAt(it) as TextView }
    }

    /**
     * A chip counts as selected only by its text colour being exactly white.
     */
    private fun highlighted(child: Fragment) = chips(child).filter { it.currentTextColor == Color.WHITE }.map { it.text.toString() }

    @Suppress("UNCHECKED_CAST")
    private fun <T> items(child: Fragment, listId: Int): List<T> {
        val list = child.requireView().findViewById<RecyclerView>(listId)!!
        // currentList is the list last submitted to the adapter, so it can be read before rows are
        // laid out.
        return (list.adapter as androidx.recyclerview.widget.ListAdapter<T, *>).currentList
    }

    private fun holder(child: Fragment, listId: Int, position: Int): View {
        val list = child.requireView().findViewById<RecyclerView>(listId)!!
        // A holder exists only after layout has placed that position, so this waits for it before
        // returning the row's view.
        idle { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun hostShowsFourTabsAndKeepsEachChild() {
        val (_, host) = open()
        val tabs = host.requireView().findViewById<TabLayout>(R.id.tab_layout)!!
        // Tab titles are checked in order, one for each of the four children.
        assertEquals(listOf("食物百科", "食谱推荐", "健康知识", "轻食计划"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val food = child(host, "food")!!
        assertTrue(food.isVisible)

        select(host, 1)
        select(host, 2)
        select(host, 3)
        assertTrue(child(host, "plan")!!.isVisible)
        assertTrue(food.isHidden)
        // Children are hidden rather than removed: after visiting every tab, the plan child is
        // shown and the recipe and food children stay in the manager, hidden.
        assertFalse(child(host, "recipe")!!.isVisible)

        select(host, 0)
        // The same food instance comes back, so switching tabs never replaces a child.
        assertSame(food, child(host, "food"))
        assertTrue(food.isVisible)
        assertTrue(child(host, "tips")!!.isHidden)
    }

    @Test
    fun tabsStillOpenAfterTheViewIsRebuilt() {
        val (activity, host) = open()
        select(host, 2)
        // Detaching and reattaching the host destroys and rebuilds its view while keeping the
        // fragment.
        activity.supportFragmentManager.beginTransaction().detach(host).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(host).commitNow()
        idle()
        // After the rebuild the food child shows again, and choosing tab 2 must still switch to
        // the tips child.
        assertTrue(child(host, "food")!!.isVisible)
        select(host, 2)
        assertTrue(child(host, "tips")!!.isVisible)
    }

    @Test
    fun foodsFollowTheChosenCategory() {
        val (_, host) = open()
        val food = child(host, "food")!!
        idle { items<FoodEncyclopedia>(food, R.id.rv_foods).isNotEmpty() }
        // One chip per FoodCategory, in declaration order, with STAPLE highlighted and filtering
        // the list at first.
        assertEquals(FoodCategory.values().map { it.displayName }, chips(food).map { it.text.toString() })
        assertEquals(listOf(FoodCategory.STAPLE.displayName), highlighted(food))
        assertTrue(items<FoodEncyclopedia>(food, R.id.rv_foods).all { it.category == FoodCategory.STAPLE })

        chips(food).first { it.text == FoodCategory.SEAFOOD.displayName }.performClick()
        // After tapping the seafood chip, only seafood rows remain (four of them), and only that
        // chip is white.
        idle { items<FoodEncyclopedia>(food, R.id.rv_foods).all { it.category == FoodCategory.SEAFOOD } }
        assertEquals(listOf(FoodCategory.SEAFOOD.displayName), highlighted(food))
        assertEquals(4, items<FoodEncyclopedia>(food, R.id.rv_foods).size)
    }

    @Test
    fun recipeFavouriteIsSavedShownAndKept() {
        val (activity, host) = open()
        select(host, 1)
        val recipes = child(host, "recipe")!!
        idle { items<Recipe>(recipes, R.id.rv_recipes).isNotEmpty() }
        assertEquals(listOf(RecipeCategory.BREAKFAST.displayName), highlighted(recipes))
        val first = items<Recipe>(recipes, R.id.rv_recipes).first()
        val row = ItemDietRecipeBinding.bind(holder(recipes, R.id.rv_recipes, 0))
        // The first recipe starts unfavoured.
        assertEquals("☆ 收藏", row.btnFavorite.text.toString())

        row.btnFavorite.performClick()
        // Waits for the adapter list to hold the favourite flag before checking the row text.
        idle { items<Recipe>(recipes, R.id.rv_recipes).first().isFavorite }
        assertEquals("★ 已收藏", ItemDietRecipeBinding.bind(holder(recipes, R.id.rv_recipes, 0)).btnFavorite.text.toString())
        // Mode 0 is MODE_PRIVATE. The stored set must hold exactly the first recipe's id.
        val saved = activity.getSharedPreferences("diet_encyclopedia_alrono", 0).getStringSet("favorite_recipes", null)
        assertEquals(setOf(first.id), saved)

        // a new view model, as after a restart, reads the favourite back
        val (_, again) = open()
        // The second host is in a new activity, so the flag must come from the stored set.
        select(again, 1)
        val reopened = child(again, "recipe")!!
        idle { items<Recipe>(reopened, R.id.rv_recipes).isNotEmpty() }
        assertTrue(items<Recipe>(reopened, R.id.rv_recipes).first { it.id == first.id }.isFavorite)
    }

    @Test
    fun healthTipsHighlightOneTabAtATime() {
        val (_, host) = open()
        select(host, 2)
        val tips = child(host, "tips")!!
        // The "all" chip shows eight tips. Weight loss narrows the list to two, and tapping "all"
        // restores eight with one highlight at a time.
        idle { items<Any>(tips, R.id.rv_tips).size == 8 }
        assertEquals(listOf("全部"), highlighted(tips))

        chips(tips).first { it.text == TipCategory.WEIGHT_LOSS.displayName }.performClick()
        idle { items<com.alrono.lianmeng.live.diet.bean.HealthTip>(tips, R.id.rv_tips).all { it.category == TipCategory.WEIGHT_LOSS } }
        assertEquals(listOf(TipCategory.WEIGHT_LOSS.displayName), highlighted(tips))
        assertEquals(2, items<Any>(tips, R.id.rv_tips).size)

        chips(tips).first { it.text == "全部" }.performClick()
        idle { items<Any>(tips, R.id.rv_tips).size == 8 }
        assertEquals(listOf("全部"), highlighted(tips))
    }

    @Test
    fun planJoinAndQuitStick() {
        val (_, host) = open()
        select(host, 3)
        val plans = child(host, "plan")!!
        // Four plans load. Joining the first shows a toast naming it and changes its button text.
        idle { items<LightMealPlan>(plans, R.id.rv_plans).size == 4 }
        val plan = items<LightMealPlan>(plans, R.id.rv_plans).first()
        ItemLightMealPlanBinding.bind(holder(plans, R.id.rv_plans, 0)).btnJoin.performClick()
        idle { items<LightMealPlan>(plans, R.id.rv_plans).first().isJoined }
        assertEquals("已加入 ${plan.name}", ShadowToast.getTextOfLatestToast())
        assertEquals("已加入·退出", ItemLightMealPlanBinding.bind(holder(plans, R.id.rv_plans, 0)).btnJoin.text.toString())

        // A fresh host must show the plan as joined. Tapping again quits it, with the quit toast
        // and the join label back.
        val (_, again) = open()
        select(again, 3)
        val reopened = child(again, "plan")!!
        idle { items<LightMealPlan>(reopened, R.id.rv_plans).size == 4 }
        assertTrue(items<LightMealPlan>(reopened, R.id.rv_plans).first { it.id == plan.id }.isJoined)

        ItemLightMealPlanBinding.bind(holder(reopened, R.id.rv_plans, 0)).btnJoin.performClick()
        idle { !items<LightMealPlan>(reopened, R.id.rv_plans).first().isJoined }
        assertEquals("已退出 ${plan.name}", ShadowToast.getTextOfLatestToast())
        assertEquals("加入计划", ItemLightMealPlanBinding.bind(holder(reopened, R.id.rv_plans, 0)).btnJoin.text.toString())
    }
}
