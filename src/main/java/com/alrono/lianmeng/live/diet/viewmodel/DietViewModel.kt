/*
 * Holds the diet screens' state: food encyclopedia, recipes and favourites, light-meal plans and
 * joined plans, health tips and Q&A. Each loader launches a coroutine on the IO dispatcher,
 * queries the repository and posts the result to a private MutableLiveData, which is exposed as
 * read-only LiveData. Some lists have several writers: foods come from category loads and
 * searches, and recipes from category loads, searches and favourite toggles. Because postValue is
 * used, the last value posted before the main thread runs is the one observers see.
 */
package com.alrono.lianmeng.live.diet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import appcontext.AppContextHolder
import com.vellevik.lib_base.base.BaseViewModel
import com.alrono.lianmeng.live.diet.bean.DietQA
import com.alrono.lianmeng.live.diet.bean.DietRepository
import com.alrono.lianmeng.live.diet.bean.FoodCategory
import com.alrono.lianmeng.live.diet.bean.FoodEncyclopedia
import com.alrono.lianmeng.live.diet.bean.HealthTip
import com.alrono.lianmeng.live.diet.bean.LightMealPlan
import com.alrono.lianmeng.live.diet.bean.Recipe
import com.alrono.lianmeng.live.diet.bean.RecipeCategory
import com.alrono.lianmeng.live.diet.bean.TipCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 饮食模块 ViewModel
 *
 * 负责管理饮食相关的数据状态和业务逻辑
 */
class DietViewModel : BaseViewModel() {

    private val repository = DietRepository(AppContextHolder.getAppContext())

    // ============ 百科相关 ============

    /** 食物列表 */
    private val _foods = MutableLiveData<List<FoodEncyclopedia>>()
    val foods: LiveData<List<FoodEncyclopedia>> = _foods

    /** 当前选中的食物分类 */
    private val _category = MutableLiveData(FoodCategory.STAPLE)
    /**
     * Starts at STAPLE to match the init load; loadFoods compares each result's category against
     * this value.
     */
    val category: LiveData<FoodCategory> = _category

    // ============ 食谱相关 ============

    /** 食谱列表 */
    private val _recipes = MutableLiveData<List<Recipe>>()
    val recipes: LiveData<List<Recipe>> = _recipes
    /**
     * Plain property, not LiveData; toggleFavoriteRecipe reads it to reload the list being shown.
     * It is set on the caller's thread before the coroutine starts.
     */
    var recipeCategory = RecipeCategory.BREAKFAST
        private set

    /** 收藏的食谱 */
    private val _favoriteRecipes = MutableLiveData<List<Recipe>>()
    val favoriteRecipes: LiveData<List<Recipe>> = _favoriteRecipes

    // ============ 轻食方案相关 ============

    /** 轻食方案列表 */
    private val _plans = MutableLiveData<List<LightMealPlan>>()
    val plans: LiveData<List<LightMealPlan>> = _plans

    /** 已加入的方案 */
    private val _joinedPlans = MutableLiveData<List<LightMealPlan>>()
    val joinedPlans: LiveData<List<LightMealPlan>> = _joinedPlans

    // ============ 健身提醒相关 ============

    /** 健身提醒列表 */
    private val _tips = MutableLiveData<List<HealthTip>>()
    val tips: LiveData<List<HealthTip>> = _tips

    // ============ 智能问答相关 ============

    /** 问答列表 */
    private val _qa = MutableLiveData<List<DietQA>>()
    val qa: LiveData<List<DietQA>> = _qa

    /**
     * Each load runs in its own coroutine, so none waits for another and they may finish in any
     * order.
     */
    init {
        // 初始化加载数据
        loadFoods(FoodCategory.STAPLE)
        loadRecipes()
        loadPlans()
        loadTips()
        loadAllQa()
    }

    // ============ 百科方法 ============

    /**
     * 切换食物分类
     */
    fun selectFoodCategory(category: FoodCategory) {
        // Set synchronously (setValue, main thread) before loading, so this load passes the check
        // in loadFoods and older pending loads fail it. Example: choose STAPLE, then another
        // category; if the STAPLE query returns last, it no longer matches and is dropped.
        _category.value = category
        loadFoods(category)
    }

    /**
     * 加载指定分类的食物
     */
    fun loadFoods(category: FoodCategory) {
        viewModelScope.launch(Dispatchers.IO) {
            val foods = repository.getFoodsByCategory(category)
            // Only the load of the category still chosen posts, so a slower earlier load can't
            // replace the list of a later choice.
            if (category == _category.value) _foods.postValue(foods)
        }
    }

    /**
     * 搜索食谱（异步版本）
     */
    fun searchRecipes(query: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val results = repository.searchRecipes(query)
            // Writes into the same list as category loads, with no check, so whichever finishes
            // last is shown.
            _recipes.postValue(results)
        }
    }

    /**
     * 搜索食物（异步版本）
     */
    fun searchFoods(query: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val results = repository.searchFoods(query)
            // Bypasses the category check and leaves the selected category unchanged; a pending
            // load for the current category can still replace these results.
            _foods.postValue(results)
        }
    }

    // ============ 食谱方法 ============

    /**
     * 加载早餐分类的食谱
     */
    fun loadRecipes() {
        // Always resets to BREAKFAST, whatever was selected before.
        recipeCategory = RecipeCategory.BREAKFAST
        viewModelScope.launch(Dispatchers.IO) {
            val recipes = repository.getRecipesByCategory(RecipeCategory.BREAKFAST)
            _recipes.postValue(recipes)
            loadFavoriteRecipes()
        }
    }

    /**
     * 按分类加载食谱
     */
    fun loadRecipesByCategory(category: RecipeCategory) {
        recipeCategory = category
        viewModelScope.launch(Dispatchers.IO) {
            val recipes = repository.getRecipesByCategory(category)
            _recipes.postValue(recipes)
        }
    }

    /**
     * 加载收藏的食谱
     */
    fun loadFavoriteRecipes() {
        // Runs the repository call on the caller's thread; within this class it is only called
        // from IO coroutines, and postValue makes it safe from any thread.
        val favorites = repository.getFavoriteRecipes()
        _favoriteRecipes.postValue(favorites)
    }

    /**
     * 收藏/取消收藏食谱（异步版本）
     */
    fun toggleFavoriteRecipe(recipeId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.toggleFavoriteRecipe(recipeId)
            loadFavoriteRecipes()
            // Reloads the current category so the list reflects the new favourite state; any
            // search results shown are replaced.
            _recipes.postValue(repository.getRecipesByCategory(recipeCategory))
        }
    }

    // ============ 轻食方案方法 ============

    /**
     * 加载所有轻食方案
     */
    fun loadPlans() {
        viewModelScope.launch(Dispatchers.IO) {
            val plans = repository.getAllPlans()
            _plans.postValue(plans)
            // Joined plans are refreshed in the same coroutine, after all plans are posted.
            loadJoinedPlans()
        }
    }

    /**
     * 加载已加入的方案
     */
    fun loadJoinedPlans() {
        val joined = repository.getJoinedPlans()
        _joinedPlans.postValue(joined)
    }

    /**
     * 加入方案（异步版本）
     */
    fun joinPlan(planId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.joinPlan(planId)
            // loadPlans starts its own coroutine, which also reloads joined plans; the call below
            // runs right away in this coroutine.
            loadPlans()
            loadJoinedPlans()
        }
    }

    /**
     * 退出方案（异步版本）
     */
    fun quitPlan(planId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.quitPlan(planId)
            loadPlans()
            loadJoinedPlans()
        }
    }

    /**
     * 获取方案详情
     */
    fun getPlanById(planId: String): LightMealPlan? {
        // Synchronous on the caller's thread, unlike the loaders; returns null when the repository
        // has no such plan.
        return repository.getPlanById(planId)
    }

    // ============ 健身提醒方法 ============

    /**
     * 加载所有健身提醒
     */
    fun loadTips() {
        viewModelScope.launch(Dispatchers.IO) {
            val tips = repository.getAllTips()
            _tips.postValue(tips)
        }
    }

    /**
     * 按分类加载健身提醒
     */
    fun loadTipsByCategory(category: TipCategory) {
        viewModelScope.launch(Dispatchers.IO) {
            val tips = repository.getTipsByCategory(category)
            // Shares _tips with loadTips, so the last load to post decides what is shown.
            _tips.postValue(tips)
        }
    }

    // ============ 智能问答方法 ============

    /**
     * 加载所有问答
     */
    fun loadAllQa() {
        viewModelScope.launch(Dispatchers.IO) {
            val qaList = repository.getAllQA()
            // Posts the full list with no filtering.
            _qa.postValue(qaList)
        }
    }
}
