/*
 * Serves food, light-meal plan, recipe and health-tip data from in-memory providers, filtering
 * their lists by category, id or text. The user's joined plan ids and favorite recipe ids are kept
 * as string sets in private SharedPreferences. Plan reads merge the stored ids into copies flagged
 * with isJoined, and join, leave and toggle calls rewrite the stored set.
 */
package app.diet

import android.content.Context
import android.content.SharedPreferences

import com.alrono.lianmeng.live.diet.bean.FoodCategory
import com.alrono.lianmeng.live.diet.bean.LightMealPlan
import com.alrono.lianmeng.live.diet.bean.RecipeCategory
import com.alrono.lianmeng.live.diet.bean.TipCategory
import com.alrono.lianmeng.live.diet.data.FoodDataProvider.INSTANCE as FoodDataProvider
import com.alrono.lianmeng.live.diet.data.HealthDataProvider.INSTANCE as HealthDataProvider
import com.alrono.lianmeng.live.diet.data.PlanDataProvider
import com.alrono.lianmeng.live.diet.data.RecipeDataProvider.INSTANCE as RecipeDataProvider

class DietRepository2(context: Context){

    /**
     * One preferences file holds both stored sets, "joined_plans" and "favorite_recipes", and
     * every read and write in this class goes through it.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("diet_encyclopedia_alrono", Context.MODE_PRIVATE)

    // ========= 食物百科数据 =========
    fun getFoodsByCategory(category: FoodCategory) =
        FoodDataProvider.allFoods.filter {
            it.category == category
        }

    fun searchFoods(query: String) =
        FoodDataProvider.allFoods.filter {
            // The match ignores case and checks the name or the description; an empty query
            // matches every food, since contains("") is true.
            it.name.contains(query, ignoreCase = true) || it.description.contains(query, ignoreCase = true)
        }

    fun findFood(id: String) =
        FoodDataProvider.allFoods.find {
            it.id == id
        }

    // ========= 轻食计划数据 =========
    fun getPlansWithJoinStatus(): List<LightMealPlan> {
        val joined: Set<String> = prefs.getStringSet("joined_plans", emptySet()) ?: emptySet()
        return PlanDataProvider.allPlans.map {
            // Each plan is copied with isJoined taken from the stored set, so the flag is
            // recomputed on every call.
            it.copy(isJoined = joined.contains(it.id))
        }
    }

    fun getJoinedPlans(): List<LightMealPlan> {
        val joined: Set<String> = prefs.getStringSet("joined_plans", emptySet()) ?: emptySet()
        return PlanDataProvider.allPlans
            .filter { joined.contains(it.id) }
            .map { it.copy(isJoined = true) }
    }

    fun findPlan(id: String): LightMealPlan? {
        val joined: Set<String> = prefs.getStringSet("joined_plans", emptySet()) ?: emptySet()
        // Returns null for an unknown id; otherwise the found plan is copied with its join flag.
        return PlanDataProvider.allPlans.find { it.id == id }?.copy(isJoined = joined.contains(id))
    }

    fun isJoined(planId: String): Boolean {
        val joined: Set<String> = prefs.getStringSet("joined_plans", emptySet()) ?: emptySet()
        return joined.contains(planId)
    }

    fun joinPlan(planId: String) {
        val set: MutableSet<String> =
            prefs.getStringSet("joined_plans", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        set.add(planId)
        // apply writes asynchronously; joining an id that is already present stores an unchanged
        // set.
        prefs.edit().putStringSet("joined_plans", set).apply()
    }

    fun leavePlan(planId: String) {
        val set: MutableSet<String> =
            prefs.getStringSet("joined_plans", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        // Leaving a plan that was never joined still rewrites the same set.
        set.remove(planId)
        prefs.edit().putStringSet("joined_plans", set).apply()
    }

    // ========= 食谱数据 =========
    fun getRecipesByCategory(category: RecipeCategory) =
        RecipeDataProvider.allRecipes.filter {
            it.category == category
        }

    fun searchRecipes(query: String) =
        RecipeDataProvider.allRecipes.filter {
            // A recipe matches when its name or any one of its tags contains the query, ignoring
            // case.
            it.name.contains(query, ignoreCase = true) || it.tags.any { tag ->
                tag.contains(
                    query,
                    ignoreCase = true
                )
            }
        }

    fun findRecipe(id: String) =
        RecipeDataProvider.allRecipes.find {
            it.id == id
        }

    fun getFavoriteRecipes(): List<com.alrono.lianmeng.live.diet.bean.Recipe> {
        val favs: Set<String> = prefs.getStringSet("favorite_recipes", emptySet()) ?: emptySet()
        // Results follow the provider's order, not the order in which recipes were favorited.
        return RecipeDataProvider.allRecipes.filter { favs.contains(it.id) }
    }

    fun toggleFavoriteRecipe(recipeId: String) {
        val favs: MutableSet<String> =
            prefs.getStringSet("favorite_recipes", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        // Flips membership: with {"a"} stored, toggling "a" leaves {} and toggling "b" gives
        // {"a","b"}.
        if (favs.contains(recipeId)) favs.remove(recipeId) else favs.add(recipeId)
        prefs.edit().putStringSet("favorite_recipes", favs).apply()
    }

    // ========= 健康提示数据 =========
    fun getAllTips() = HealthDataProvider.allTips

    fun getTipsByCategory(category: TipCategory) =
        HealthDataProvider.allTips.filter {
            it.category == category
        }

    // ---- 健康问答 ----
    fun getHealthQA() = HealthDataProvider.allQA
}

/**
 * Lets plan lookups read allPlans like the other providers; each access calls getAllPlans() again.
 */
private val PlanDataProvider.allPlans get() = getAllPlans()
