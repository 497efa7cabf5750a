/*
 * Serves the fixed food, recipe, plan, question-and-answer and tip lists from the data providers,
 * and adds per-user state kept in private SharedPreferences. Favorite recipe ids and joined plan
 * ids are stored as string sets under the keys "favorite_recipes" and "joined_plans". Nothing is
 * cached: each read fetches the full provider list again and sets isFavorite or isJoined from the
 * stored set at that moment. Each write copies the stored set, changes it and saves it with apply,
 * so later reads see the change.
 */
package com.alrono.lianmeng.live.diet.bean

import android.content.Context
import com.google.gson.Gson
import com.alrono.lianmeng.live.diet.data.FoodDataProvider.INSTANCE as FoodDataProvider
import com.alrono.lianmeng.live.diet.data.HealthDataProvider.INSTANCE as HealthDataProvider
import com.alrono.lianmeng.live.diet.data.PlanDataProvider
import com.alrono.lianmeng.live.diet.data.RecipeDataProvider.INSTANCE as RecipeDataProvider

class DietRepository(context: Context) {
    private val gson = Gson()
    private val sp = context.getSharedPreferences("diet_encyclopedia_alrono", Context.MODE_PRIVATE)

    private fun getAllFoods() = FoodDataProvider.getAllFoods()
    private fun getAllRecipes(): List<Recipe> {
        val favoriteIds = sp.getStringSet("favorite_recipes", emptySet()) ?: emptySet()
        // For example, with the stored set {"r1"}, recipe r1 comes back with isFavorite true and
        // every other recipe with false.
        return RecipeDataProvider.getAllRecipes().map { it.copy(isFavorite = it.id in favoriteIds) }
    }
    fun getAllPlans(): List<LightMealPlan> {
        val joinedIds = sp.getStringSet("joined_plans", emptySet()) ?: emptySet()
        return PlanDataProvider.getAllPlans().map { plan ->
            plan.copy(isJoined = plan.id in joinedIds)
        }
    }

    fun getAllQA() = HealthDataProvider.getAllQA()
    fun getAllTips() = HealthDataProvider.getAllTips()
    // 食材相关
    fun getFoodsByCategory(category: FoodCategory): List<FoodEncyclopedia> {
        return getAllFoods().filter { it.category == category }
    }

    fun getFoodById(id: String): FoodEncyclopedia? {
        return getAllFoods().find { it.id == id }
    }

    // 菜谱相关
    fun getRecipesByCategory(category: RecipeCategory): List<Recipe> {
        return getAllRecipes().filter { it.category == category }
    }

    fun getRecipeById(id: String): Recipe? {
        return getAllRecipes().find { it.id == id }
    }

    fun searchRecipes(query: String): List<Recipe> {
        return getAllRecipes().filter {
            // A recipe matches on its name or on any tag, ignoring case. An empty query matches
            // every recipe.
            it.name.contains(query, ignoreCase = true) ||
                    it.tags.any { tag -> tag.contains(query, ignoreCase = true) }
        }
    }

    // 搜索
    fun searchFoods(query: String): List<FoodEncyclopedia> {
        return getAllFoods().filter {
            it.name.contains(query, ignoreCase = true) ||
                    it.description.contains(query, ignoreCase = true)
        }
    }

    // 收藏
    fun getFavoriteRecipes(): List<Recipe> {
        val favoriteIds = sp.getStringSet("favorite_recipes", emptySet()) ?: emptySet()
        // These recipes already have isFavorite set to true by getAllRecipes.
        return getAllRecipes().filter { it.id in favoriteIds }
    }

    fun toggleFavoriteRecipe(recipeId: String) {
        // The set is copied because SharedPreferences does not allow changes to the set it
        // returns. If it were changed in place, the change might never be saved.
        val favorites = sp.getStringSet("favorite_recipes", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        // Calling this twice with the same id adds it and then removes it again.
        if (recipeId in favorites) {
            favorites.remove(recipeId)
        } else {
            favorites.add(recipeId)
        }
        sp.edit().putStringSet("favorite_recipes", favorites).apply()
    }

    // 轻食计划
    fun getPlanById(id: String): LightMealPlan? {
        val joinedIds = sp.getStringSet("joined_plans", emptySet()) ?: emptySet()
        // Returns null for an unknown id. Otherwise isJoined is taken from the stored set.
        return PlanDataProvider.getAllPlans().find { it.id == id }?.copy(isJoined = id in joinedIds)
    }

    fun getJoinedPlans(): List<LightMealPlan> {
        val joinedIds = sp.getStringSet("joined_plans", emptySet()) ?: emptySet()
        // isJoined can be set to true directly, because only stored ids pass the filter.
        return PlanDataProvider.getAllPlans().filter { it.id in joinedIds }.map { it.copy(isJoined = true) }
    }

    fun joinPlan(planId: String) {
        val joined = sp.getStringSet("joined_plans", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        // Joining twice stores the id only once, since it is a set.
        joined.add(planId)
        sp.edit().putStringSet("joined_plans", joined).apply()
    }

    fun quitPlan(planId: String) {
        val joined = sp.getStringSet("joined_plans", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        // Removing an id that is not in the set changes nothing, but the set is still written
        // back.
        joined.remove(planId)
        sp.edit().putStringSet("joined_plans", joined).apply()
    }

    fun isPlanJoined(planId: String): Boolean {
        val joinedIds = sp.getStringSet("joined_plans", emptySet()) ?: emptySet()
        // Only the stored ids are checked. This is true even for an id that no plan has.
        return planId in joinedIds
    }

    fun getTipsByCategory(category: TipCategory): List<HealthTip> {
        return getAllTips().filter { it.category == category }
    }
}
