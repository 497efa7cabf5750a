/*
 * Holds a fixed, in-memory catalogue of recipes grouped into eight scene lists: breakfast, lunch,
 * dinner, snack, light meal, low calorie, high protein and vegetarian. Every entry is built from
 * literal constructor calls when the class is initialized, with no file or network input. Each
 * recipe carries ingredients with a quantity text and a number, numbered cooking steps, tags, a
 * description, and in most cases a nutrition record. The lists never change after initialization.
 * Callers reach them only through getAllRecipes on the shared instance, which joins them in a
 * fixed order into a new list on each call.
 */
package com.alrono.lianmeng.live.diet.data;

import com.alrono.lianmeng.live.diet.bean.CookingStep;
import com.alrono.lianmeng.live.diet.bean.Difficulty;
import com.alrono.lianmeng.live.diet.bean.Ingredient;
import com.alrono.lianmeng.live.diet.bean.Recipe;
import com.alrono.lianmeng.live.diet.bean.RecipeCategory;
import com.alrono.lianmeng.live.diet.bean.RecipeNutrition;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

/**
 * 食谱数据提供者
 * 
 * 提供家常菜谱数据，按场景分类
 */
public final class RecipeDataProvider {

    /**
     * This is the only instance the shown code creates. getAllRecipes is an instance method, so
     * callers go through this field even though the data it reads is static. Java runs static
     * initializers in textual order, so this field is assigned before any recipe list below is
     * built. That order is harmless only because the constructor reads none of the lists. Giving
     * the constructor code that touched breakfastRecipes or the other lists would make it see
     * null. The first access to this field triggers construction of all 64 recipes.
     */
    @NotNull
    public static final RecipeDataProvider INSTANCE = new RecipeDataProvider();

    /**
     * Private, so code outside the class cannot create a second provider and must use INSTANCE. It
     * has no body, so it depends on none of the static lists. This matters because it runs during
     * static initialization, before those lists are assigned.
     */
    private RecipeDataProvider() {
    }

    // ==================== 早餐食谱 ====================

    @NotNull
    private static final List<Recipe> breakfastRecipes = CollectionsKt.listOf(
            new Recipe(null, "牛油果鸡蛋吐司", RecipeCategory.BREAKFAST, Difficulty.EASY, 10, 320, 1, null,
                    "营养丰富的早餐，富含优质蛋白和健康脂肪",
                    CollectionsKt.listOf("高蛋白", "快手早餐"),
                    CollectionsKt.listOf(
                            new Ingredient("全麦面包", "2片", 160),
                            new Ingredient("鸡蛋", "1个", 70),
                            new Ingredient("牛油果", "半个", 80)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "全麦面包烤至金黄", null, 0, 12, null),
                            new CookingStep(2, "鸡蛋煮熟切片", null, 0, 12, null),
                            new CookingStep(3, "牛油果切片铺上", null, 0, 12, null),
                            new CookingStep(4, "撒黑胡椒即可", null, 0, 12, null)),
                    new RecipeNutrition(15f, 35f, 14f, 8f), null, false, 0, 0, 123009, null),
            new Recipe(null, "燕麦水果酸奶杯", RecipeCategory.BREAKFAST, Difficulty.EASY, 5, 280, 1, null,
                    "清爽开胃，富含益生菌",
                    CollectionsKt.listOf("低卡", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("希腊酸奶", "150g", 90),
                            new Ingredient("燕麦", "30g", 110),
                            new Ingredient("蓝莓", "50g", 30),
                            new Ingredient("香蕉", "半根", 50)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "杯底铺燕麦", null, 0, 12, null),
                            new CookingStep(2, "倒入酸奶", null, 0, 12, null),
                            new CookingStep(3, "加入水果", null, 0, 12, null),
                            new CookingStep(4, "装饰即可", null, 0, 12, null)),
                    new RecipeNutrition(12f, 45f, 6f, 6f), null, false, 0, 0, 123009, null),
            new Recipe(null, "紫薯鸡蛋三明治", RecipeCategory.BREAKFAST, Difficulty.EASY, 15, 350, 1, null,
                    "紫薯天然甜味，营养丰富",
                    CollectionsKt.listOf("高纤维", "抗氧化"),
                    CollectionsKt.listOf(
                            new Ingredient("紫薯", "1个", 120),
                            new Ingredient("全麦吐司", "2片", 140),
                            new Ingredient("鸡蛋", "1个", 70),
                            new Ingredient("生菜", "2片", 10)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "紫薯蒸熟压泥", null, 0, 12, null),
                            new CookingStep(2, "鸡蛋煮熟切片", null, 0, 12, null),
                            new CookingStep(3, "吐司抹紫薯泥", null, 0, 12, null),
                            new CookingStep(4, "夹鸡蛋生菜即可", null, 0, 12, null)),
                    new RecipeNutrition(14f, 50f, 8f, 8f), null, false, 0, 0, 123009, null),
            new Recipe(null, "鸡蛋蔬菜煎饼", RecipeCategory.BREAKFAST, Difficulty.MEDIUM, 20, 380, 1, null,
                    "中式早餐，蔬菜鸡蛋搭配",
                    CollectionsKt.listOf("中式", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("鸡蛋", "2个", 140),
                            new Ingredient("面粉", "50g", 180),
                            new Ingredient("胡萝卜", "30g", 12),
                            new Ingredient("葱花", "适量", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "鸡蛋打散加面粉", null, 0, 12, null),
                            new CookingStep(2, "加入蔬菜丁", null, 0, 12, null),
                            new CookingStep(3, "平底锅摊平", null, 0, 12, null),
                            new CookingStep(4, "两面煎金黄", null, 0, 12, null)),
                    new RecipeNutrition(18f, 40f, 16f, 3f), null, false, 0, 0, 123009, null),
            new Recipe(null, "香蕉燕麦松饼", RecipeCategory.BREAKFAST, Difficulty.EASY, 15, 290, 1, null,
                    "无糖无油，香蕉天然甜味",
                    CollectionsKt.listOf("无糖", "低卡"),
                    CollectionsKt.listOf(
                            new Ingredient("香蕉", "1根", 90),
                            new Ingredient("燕麦", "40g", 150),
                            new Ingredient("鸡蛋", "1个", 70)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "香蕉压泥", null, 0, 12, null),
                            new CookingStep(2, "加鸡蛋燕麦搅匀", null, 0, 12, null),
                            new CookingStep(3, "小火煎", null, 0, 12, null),
                            new CookingStep(4, "两面金黄即可", null, 0, 12, null)),
                    new RecipeNutrition(12f, 48f, 6f, 6f), null, false, 0, 0, 123009, null),
            new Recipe(null, "番茄鸡蛋面", RecipeCategory.BREAKFAST, Difficulty.EASY, 10, 340, 1, null,
                    "经典中式早餐，酸甜开胃",
                    CollectionsKt.listOf("中式", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("挂面", "80g", 280),
                            new Ingredient("鸡蛋", "1个", 70),
                            new Ingredient("西红柿", "1个", 20)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "番茄炒出汁", null, 0, 12, null),
                            new CookingStep(2, "加水煮开", null, 0, 12, null),
                            new CookingStep(3, "打入蛋花", null, 0, 12, null),
                            new CookingStep(4, "煮面即可", null, 0, 12, null)),
                    new RecipeNutrition(14f, 55f, 8f, 4f), null, false, 0, 0, 123009, null),
            new Recipe(null, "黑米红枣粥", RecipeCategory.BREAKFAST, Difficulty.EASY, 30, 280, 1, null,
                    "养生早餐，补血养颜",
                    CollectionsKt.listOf("养生", "补血"),
                    CollectionsKt.listOf(
                            new Ingredient("黑米", "50g", 170),
                            new Ingredient("红枣", "3颗", 60),
                            new Ingredient("枸杞", "10g", 30)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "黑米提前浸泡", null, 0, 12, null),
                            new CookingStep(2, "加水煮粥", null, 0, 12, null),
                            new CookingStep(3, "加入红枣", null, 0, 12, null),
                            new CookingStep(4, "出锅前加枸杞", null, 0, 12, null)),
                    new RecipeNutrition(8f, 55f, 3f, 6f), null, false, 0, 0, 123009, null),
            new Recipe(null, "牛奶麦片粥", RecipeCategory.BREAKFAST, Difficulty.EASY, 5, 310, 1, null,
                    "简单营养，暖胃早餐",
                    CollectionsKt.listOf("快手", "营养"),
                    CollectionsKt.listOf(
                            new Ingredient("牛奶", "250ml", 150),
                            new Ingredient("麦片", "50g", 180),
                            new Ingredient("蜂蜜", "10g", 30)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "牛奶加热", null, 0, 12, null),
                            new CookingStep(2, "加入麦片", null, 0, 12, null),
                            new CookingStep(3, "煮2分钟", null, 0, 12, null),
                            new CookingStep(4, "加蜂蜜调味", null, 0, 12, null)),
                    null, null, false, 0, 0, 127105, null)
    );

    // ==================== 午餐食谱 ====================

    @NotNull
    private static final List<Recipe> lunchRecipes = CollectionsKt.listOf(
            new Recipe(null, "鸡胸肉藜麦沙拉", RecipeCategory.LUNCH, Difficulty.MEDIUM, 25, 420, 1, null,
                    "健身人士必备午餐",
                    CollectionsKt.listOf("健身餐", "高蛋白"),
                    CollectionsKt.listOf(
                            new Ingredient("鸡胸肉", "150g", 165),
                            new Ingredient("藜麦", "50g", 180),
                            new Ingredient("西兰花", "100g", 34),
                            new Ingredient("圣女果", "50g", 15)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "藜麦煮熟", null, 0, 12, null),
                            new CookingStep(2, "鸡胸肉煎熟", null, 0, 12, null),
                            new CookingStep(3, "西兰花焯水", null, 0, 12, null),
                            new CookingStep(4, "混合拌匀", null, 0, 12, null)),
                    new RecipeNutrition(35f, 40f, 12f, 8f), null, false, 0, 0, 123009, null),
            new Recipe(null, "三文鱼糙米饭", RecipeCategory.LUNCH, Difficulty.MEDIUM, 30, 520, 1, null,
                    "富含Omega-3的午餐",
                    CollectionsKt.listOf("护心", "高蛋白"),
                    CollectionsKt.listOf(
                            new Ingredient("三文鱼", "120g", 250),
                            new Ingredient("糙米", "150g", 165),
                            new Ingredient("菠菜", "100g", 23)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "糙米煮熟", null, 0, 12, null),
                            new CookingStep(2, "三文鱼煎熟", null, 0, 12, null),
                            new CookingStep(3, "菠菜焯水", null, 0, 12, null),
                            new CookingStep(4, "摆盘即可", null, 0, 12, null)),
                    new RecipeNutrition(30f, 45f, 20f, 5f), null, false, 0, 0, 123009, null),
            new Recipe(null, "牛肉西兰花", RecipeCategory.LUNCH, Difficulty.MEDIUM, 20, 380, 1, null,
                    "高蛋白补铁午餐",
                    CollectionsKt.listOf("补铁", "高蛋白"),
                    CollectionsKt.listOf(
                            new Ingredient("牛肉", "150g", 250),
                            new Ingredient("西兰花", "200g", 68),
                            new Ingredient("胡萝卜", "50g", 20)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "牛肉切片腌制", null, 0, 12, null),
                            new CookingStep(2, "西兰花焯水", null, 0, 12, null),
                            new CookingStep(3, "快炒牛肉", null, 0, 12, null),
                            new CookingStep(4, "加入蔬菜炒匀", null, 0, 12, null)),
                    new RecipeNutrition(35f, 20f, 18f, 8f), null, false, 0, 0, 123009, null),
            new Recipe(null, "番茄鸡蛋盖饭", RecipeCategory.LUNCH, Difficulty.EASY, 15, 450, 1, null,
                    "经典家常菜，营养均衡",
                    CollectionsKt.listOf("家常", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("米饭", "150g", 180),
                            new Ingredient("鸡蛋", "2个", 140),
                            new Ingredient("番茄", "2个", 40),
                            new Ingredient("葱花", "适量", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "番茄炒出汁", null, 0, 12, null),
                            new CookingStep(2, "倒入蛋液", null, 0, 12, null),
                            new CookingStep(3, "调味翻炒", null, 0, 12, null),
                            new CookingStep(4, "盖在米饭上", null, 0, 12, null)),
                    new RecipeNutrition(18f, 60f, 14f, 4f), null, false, 0, 0, 123009, null),
            new Recipe(null, "蒜香虾仁意面", RecipeCategory.LUNCH, Difficulty.MEDIUM, 20, 420, 1, null,
                    "西式轻食，蒜香浓郁",
                    CollectionsKt.listOf("西式", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("意面", "80g", 280),
                            new Ingredient("虾仁", "100g", 85),
                            new Ingredient("蒜末", "10g", 15),
                            new Ingredient("橄榄油", "5ml", 45)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "意面煮熟", null, 0, 12, null),
                            new CookingStep(2, "蒜香橄榄油爆香", null, 0, 12, null),
                            new CookingStep(3, "煎熟虾仁", null, 0, 12, null),
                            new CookingStep(4, "拌匀即可", null, 0, 12, null)),
                    new RecipeNutrition(25f, 55f, 12f, 4f), null, false, 0, 0, 123009, null),
            new Recipe(null, "宫保鸡丁", RecipeCategory.LUNCH, Difficulty.HARD, 25, 480, 1, null,
                    "经典川菜，下饭神器",
                    CollectionsKt.listOf("中式", "下饭"),
                    CollectionsKt.listOf(
                            new Ingredient("鸡胸肉", "200g", 220),
                            new Ingredient("花生米", "30g", 180),
                            new Ingredient("干辣椒", "适量", 5),
                            new Ingredient("葱段", "适量", 10)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "鸡肉切丁腌制", null, 0, 12, null),
                            new CookingStep(2, "炸香花生米", null, 0, 12, null),
                            new CookingStep(3, "爆炒鸡丁", null, 0, 12, null),
                            new CookingStep(4, "调味炒匀", null, 0, 12, null)),
                    new RecipeNutrition(30f, 25f, 28f, 3f), null, false, 0, 0, 123009, null),
            new Recipe(null, "清蒸鲈鱼", RecipeCategory.LUNCH, Difficulty.MEDIUM, 20, 200, 1, null,
                    "清淡鲜美，原汁原味",
                    CollectionsKt.listOf("清淡", "高蛋白"),
                    CollectionsKt.listOf(
                            new Ingredient("鲈鱼", "200g", 120),
                            new Ingredient("葱姜", "适量", 10),
                            new Ingredient("蒸鱼豉油", "10ml", 15)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "鱼身划刀", null, 0, 12, null),
                            new CookingStep(2, "铺葱姜", null, 0, 12, null),
                            new CookingStep(3, "蒸8-10分钟", null, 0, 12, null),
                            new CookingStep(4, "淋豉油即可", null, 0, 12, null)),
                    new RecipeNutrition(25f, 2f, 10f, 0f), null, false, 0, 0, 123009, null),
            new Recipe(null, "麻婆豆腐", RecipeCategory.LUNCH, Difficulty.MEDIUM, 20, 320, 1, null,
                    "川菜经典，麻辣鲜香",
                    CollectionsKt.listOf("中式", "下饭"),
                    CollectionsKt.listOf(
                            new Ingredient("嫩豆腐", "300g", 180),
                            new Ingredient("肉末", "50g", 100),
                            new Ingredient("豆瓣酱", "15g", 25),
                            new Ingredient("花椒粉", "适量", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "豆腐切块焯水", null, 0, 12, null),
                            new CookingStep(2, "炒香肉末", null, 0, 12, null),
                            new CookingStep(3, "加豆瓣酱炒出红油", null, 0, 12, null),
                            new CookingStep(4, "煮豆腐入味", null, 0, 12, null)),
                    null, null, false, 0, 0, 127105, null)
    );

    // ==================== 晚餐食谱 ====================

    @NotNull
    private static final List<Recipe> dinnerRecipes = CollectionsKt.listOf(
            new Recipe(null, "清蒸鲈鱼", RecipeCategory.DINNER, Difficulty.MEDIUM, 20, 180, 1, null,
                    "低脂高蛋白，晚餐首选",
                    CollectionsKt.listOf("低卡", "高蛋白"),
                    CollectionsKt.listOf(
                            new Ingredient("鲈鱼", "200g", 120),
                            new Ingredient("葱姜", "适量", 10),
                            new Ingredient("蒸鱼豉油", "10ml", 15)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "鱼处理干净", null, 0, 12, null),
                            new CookingStep(2, "铺葱姜", null, 0, 12, null),
                            new CookingStep(3, "蒸8-10分钟", null, 0, 12, null),
                            new CookingStep(4, "淋豉油香油", null, 0, 12, null)),
                    new RecipeNutrition(25f, 2f, 8f, 0f), null, false, 0, 0, 123009, null),
            new Recipe(null, "冬瓜排骨汤", RecipeCategory.DINNER, Difficulty.EASY, 40, 220, 1, null,
                    "清淡滋补，利尿消肿",
                    CollectionsKt.listOf("清淡", "滋补"),
                    CollectionsKt.listOf(
                            new Ingredient("排骨", "150g", 180),
                            new Ingredient("冬瓜", "300g", 45),
                            new Ingredient("姜片", "适量", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "排骨焯水", null, 0, 12, null),
                            new CookingStep(2, "加水炖煮30分钟", null, 0, 12, null),
                            new CookingStep(3, "加入冬瓜", null, 0, 12, null),
                            new CookingStep(4, "煮15分钟调味", null, 0, 12, null)),
                    new RecipeNutrition(18f, 10f, 12f, 3f), null, false, 0, 0, 123009, null),
            new Recipe(null, "凉拌黄瓜", RecipeCategory.DINNER, Difficulty.EASY, 5, 45, 1, null,
                    "清爽开胃，低卡解腻",
                    CollectionsKt.listOf("低卡", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("黄瓜", "1根", 16),
                            new Ingredient("蒜末", "5g", 8),
                            new Ingredient("醋", "10ml", 5),
                            new Ingredient("香油", "5ml", 15)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "黄瓜拍碎切段", null, 0, 12, null),
                            new CookingStep(2, "加蒜末", null, 0, 12, null),
                            new CookingStep(3, "调味拌匀", null, 0, 12, null),
                            new CookingStep(4, "腌制5分钟", null, 0, 12, null)),
                    new RecipeNutrition(1f, 6f, 2f, 2f), null, false, 0, 0, 123009, null),
            new Recipe(null, "番茄蛋花汤", RecipeCategory.DINNER, Difficulty.EASY, 10, 80, 1, null,
                    "简单温暖，家常汤品",
                    CollectionsKt.listOf("快手", "温暖"),
                    CollectionsKt.listOf(
                            new Ingredient("番茄", "1个", 20),
                            new Ingredient("鸡蛋", "1个", 70),
                            new Ingredient("葱花", "适量", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "番茄炒出汁", null, 0, 12, null),
                            new CookingStep(2, "加水煮开", null, 0, 12, null),
                            new CookingStep(3, "倒入蛋液", null, 0, 12, null),
                            new CookingStep(4, "撒葱花即可", null, 0, 12, null)),
                    new RecipeNutrition(7f, 8f, 4f, 2f), null, false, 0, 0, 123009, null),
            new Recipe(null, "蒜蓉西兰花", RecipeCategory.DINNER, Difficulty.EASY, 10, 85, 1, null,
                    "清淡健康，蒜香可口",
                    CollectionsKt.listOf("低卡", "健康"),
                    CollectionsKt.listOf(
                            new Ingredient("西兰花", "200g", 68),
                            new Ingredient("蒜末", "10g", 15),
                            new Ingredient("橄榄油", "5ml", 45)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "西兰花焯水", null, 0, 12, null),
                            new CookingStep(2, "蒜香橄榄油", null, 0, 12, null),
                            new CookingStep(3, "快炒西兰花", null, 0, 12, null),
                            new CookingStep(4, "调味即可", null, 0, 12, null)),
                    new RecipeNutrition(5f, 12f, 5f, 5f), null, false, 0, 0, 123009, null),
            new Recipe(null, "紫菜蛋花汤", RecipeCategory.DINNER, Difficulty.EASY, 5, 60, 1, null,
                    "快手汤品，补钙佳品",
                    CollectionsKt.listOf("快手", "补钙"),
                    CollectionsKt.listOf(
                            new Ingredient("紫菜", "10g", 25),
                            new Ingredient("鸡蛋", "1个", 70),
                            new Ingredient("虾皮", "5g", 10)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "水烧开", null, 0, 12, null),
                            new CookingStep(2, "放入紫菜", null, 0, 12, null),
                            new CookingStep(3, "倒入蛋液", null, 0, 12, null),
                            new CookingStep(4, "撒虾皮调味", null, 0, 12, null)),
                    new RecipeNutrition(8f, 5f, 2f, 1f), null, false, 0, 0, 123009, null),
            new Recipe(null, "白灼虾", RecipeCategory.DINNER, Difficulty.EASY, 10, 120, 1, null,
                    "原汁原味，鲜甜可口",
                    CollectionsKt.listOf("低卡", "高蛋白"),
                    CollectionsKt.listOf(
                            new Ingredient("鲜虾", "150g", 100),
                            new Ingredient("姜片", "适量", 5),
                            new Ingredient("料酒", "10ml", 10)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "虾去虾线", null, 0, 12, null),
                            new CookingStep(2, "水加姜酒烧开", null, 0, 12, null),
                            new CookingStep(3, "放入虾煮2分钟", null, 0, 12, null),
                            new CookingStep(4, "蘸酱油食用", null, 0, 12, null)),
                    new RecipeNutrition(22f, 1f, 2f, 0f), null, false, 0, 0, 123009, null),
            new Recipe(null, "凉拌木耳", RecipeCategory.DINNER, Difficulty.EASY, 10, 55, 1, null,
                    "清爽开胃，润肺清肠",
                    CollectionsKt.listOf("低卡", "清肠"),
                    CollectionsKt.listOf(
                            new Ingredient("木耳", "50g", 20),
                            new Ingredient("黄瓜", "50g", 8),
                            new Ingredient("蒜末", "5g", 8),
                            new Ingredient("醋", "10ml", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "木耳泡发焯水", null, 0, 12, null),
                            new CookingStep(2, "黄瓜切丝", null, 0, 12, null),
                            new CookingStep(3, "加蒜末醋", null, 0, 12, null),
                            new CookingStep(4, "拌匀腌制", null, 0, 12, null)),
                    null, null, false, 0, 0, 127105, null)
    );

    // ==================== 加餐食谱 ====================

    @NotNull
    private static final List<Recipe> snackRecipes = CollectionsKt.listOf(
            new Recipe(null, "酸奶水果杯", RecipeCategory.SNACK, Difficulty.EASY, 5, 150, 1, null,
                    "健康加餐，益生菌丰富",
                    CollectionsKt.listOf("低卡", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("酸奶", "100g", 60),
                            new Ingredient("草莓", "3颗", 30),
                            new Ingredient("蓝莓", "20g", 15)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "水果洗净", null, 0, 12, null),
                            new CookingStep(2, "放入杯中", null, 0, 12, null),
                            new CookingStep(3, "倒入酸奶", null, 0, 12, null),
                            new CookingStep(4, "拌匀即可", null, 0, 12, null)),
                    new RecipeNutrition(5f, 25f, 3f, 3f), null, false, 0, 0, 123009, null),
            new Recipe(null, "坚果混合", RecipeCategory.SNACK, Difficulty.EASY, 2, 180, 1, null,
                    "健康脂肪，补充能量",
                    CollectionsKt.listOf("健康脂肪", "饱腹"),
                    CollectionsKt.listOf(
                            new Ingredient("杏仁", "10g", 60),
                            new Ingredient("核桃", "10g", 65),
                            new Ingredient("腰果", "10g", 55)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "坚果混合", null, 0, 12, null),
                            new CookingStep(2, "直接食用", null, 0, 12, null)),
                    new RecipeNutrition(6f, 8f, 15f, 3f), null, false, 0, 0, 123009, null),
            new Recipe(null, "苹果切片", RecipeCategory.SNACK, Difficulty.EASY, 3, 95, 1, null,
                    "简单清爽，富含纤维",
                    CollectionsKt.listOf("低卡", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("苹果", "1个", 95)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "苹果洗净", null, 0, 12, null),
                            new CookingStep(2, "切片食用", null, 0, 12, null)),
                    new RecipeNutrition(0.5f, 25f, 0.3f, 4f), null, false, 0, 0, 123009, null),
            new Recipe(null, "煮鸡蛋", RecipeCategory.SNACK, Difficulty.EASY, 10, 70, 1, null,
                    "高蛋白加餐，简单营养",
                    CollectionsKt.listOf("高蛋白", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("鸡蛋", "1个", 70)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "冷水下锅", null, 0, 12, null),
                            new CookingStep(2, "煮8-10分钟", null, 0, 12, null),
                            new CookingStep(3, "过冷水剥壳", null, 0, 12, null)),
                    new RecipeNutrition(6f, 0.5f, 5f, 0f), null, false, 0, 0, 123009, null),
            new Recipe(null, "黄瓜条", RecipeCategory.SNACK, Difficulty.EASY, 3, 16, 1, null,
                    "超低卡，清爽解馋",
                    CollectionsKt.listOf("超低卡", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("黄瓜", "1根", 16)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "黄瓜洗净", null, 0, 12, null),
                            new CookingStep(2, "切条食用", null, 0, 12, null)),
                    new RecipeNutrition(0.7f, 3.6f, 0.1f, 0.5f), null, false, 0, 0, 123009, null),
            new Recipe(null, "小番茄", RecipeCategory.SNACK, Difficulty.EASY, 2, 25, 1, null,
                    "维C丰富，酸甜可口",
                    CollectionsKt.listOf("低卡", "维C"),
                    CollectionsKt.listOf(
                            new Ingredient("圣女果", "100g", 25)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "洗净食用", null, 0, 12, null)),
                    new RecipeNutrition(1f, 5.8f, 0.3f, 1.2f), null, false, 0, 0, 123009, null),
            new Recipe(null, "无糖豆浆", RecipeCategory.SNACK, Difficulty.EASY, 5, 45, 1, null,
                    "植物蛋白，温和养胃",
                    CollectionsKt.listOf("植物蛋白", "温和"),
                    CollectionsKt.listOf(
                            new Ingredient("豆浆", "250ml", 45)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "加热饮用", null, 0, 12, null)),
                    new RecipeNutrition(3.6f, 2.9f, 1.8f, 1.2f), null, false, 0, 0, 123009, null),
            new Recipe(null, "海苔", RecipeCategory.SNACK, Difficulty.EASY, 1, 30, 1, null,
                    "低卡零食，碘丰富",
                    CollectionsKt.listOf("低卡", "矿物质"),
                    CollectionsKt.listOf(
                            new Ingredient("海苔", "5g", 30)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "直接食用", null, 0, 12, null)),
                    new RecipeNutrition(2f, 2f, 2f, 1f), null, false, 0, 0, 123009, null)
    );

    // ==================== 轻食食谱 ====================

    @NotNull
    private static final List<Recipe> lightMealRecipes = CollectionsKt.listOf(
            new Recipe(null, "蔬菜魔芋面", RecipeCategory.LIGHT_MEAL, Difficulty.EASY, 15, 120, 1, null,
                    "超低热量主食替代",
                    CollectionsKt.listOf("超低卡", "饱腹"),
                    CollectionsKt.listOf(
                            new Ingredient("魔芋面", "200g", 20),
                            new Ingredient("黄瓜", "半根", 15),
                            new Ingredient("胡萝卜", "50g", 20),
                            new Ingredient("鸡胸肉", "50g", 55)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "魔芋面冲洗", null, 0, 12, null),
                            new CookingStep(2, "蔬菜切丝", null, 0, 12, null),
                            new CookingStep(3, "鸡胸肉煮熟撕丝", null, 0, 12, null),
                            new CookingStep(4, "拌匀即可", null, 0, 12, null)),
                    new RecipeNutrition(12f, 15f, 2f, 5f), null, false, 0, 0, 123009, null),
            new Recipe(null, "鸡胸肉沙拉", RecipeCategory.LIGHT_MEAL, Difficulty.EASY, 15, 280, 1, null,
                    "经典轻食，营养均衡",
                    CollectionsKt.listOf("低卡", "高蛋白"),
                    CollectionsKt.listOf(
                            new Ingredient("鸡胸肉", "100g", 110),
                            new Ingredient("生菜", "100g", 15),
                            new Ingredient("圣女果", "50g", 15),
                            new Ingredient("玉米粒", "30g", 30)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "鸡胸肉煎熟切片", null, 0, 12, null),
                            new CookingStep(2, "蔬菜洗净", null, 0, 12, null),
                            new CookingStep(3, "混合装盘", null, 0, 12, null),
                            new CookingStep(4, "淋低脂酱", null, 0, 12, null)),
                    new RecipeNutrition(25f, 20f, 8f, 6f), null, false, 0, 0, 123009, null),
            new Recipe(null, "水果燕麦碗", RecipeCategory.LIGHT_MEAL, Difficulty.EASY, 5, 320, 1, null,
                    "清新甜美，营养丰富",
                    CollectionsKt.listOf("低卡", "美味"),
                    CollectionsKt.listOf(
                            new Ingredient("燕麦", "50g", 190),
                            new Ingredient("牛奶", "150ml", 90),
                            new Ingredient("香蕉", "半根", 45)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "燕麦加牛奶", null, 0, 12, null),
                            new CookingStep(2, "微波加热2分钟", null, 0, 12, null),
                            new CookingStep(3, "加入水果", null, 0, 12, null),
                            new CookingStep(4, "拌匀食用", null, 0, 12, null)),
                    new RecipeNutrition(12f, 55f, 6f, 7f), null, false, 0, 0, 123009, null),
            new Recipe(null, "蔬菜汤", RecipeCategory.LIGHT_MEAL, Difficulty.EASY, 20, 80, 1, null,
                    "清淡暖胃，低卡饱腹",
                    CollectionsKt.listOf("低卡", "暖胃"),
                    CollectionsKt.listOf(
                            new Ingredient("白菜", "200g", 30),
                            new Ingredient("豆腐", "100g", 50),
                            new Ingredient("香菇", "3朵", 20)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "蔬菜洗净切块", null, 0, 12, null),
                            new CookingStep(2, "水烧开", null, 0, 12, null),
                            new CookingStep(3, "放入食材", null, 0, 12, null),
                            new CookingStep(4, "煮15分钟调味", null, 0, 12, null)),
                    new RecipeNutrition(8f, 10f, 2f, 4f), null, false, 0, 0, 123009, null),
            new Recipe(null, "蒸蛋羹", RecipeCategory.LIGHT_MEAL, Difficulty.EASY, 15, 140, 1, null,
                    "嫩滑可口，易消化",
                    CollectionsKt.listOf("低卡", "易消化"),
                    CollectionsKt.listOf(
                            new Ingredient("鸡蛋", "2个", 140),
                            new Ingredient("温水", "100ml", 0),
                            new Ingredient("香油", "3ml", 25)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "鸡蛋打散", null, 0, 12, null),
                            new CookingStep(2, "加温水搅匀", null, 0, 12, null),
                            new CookingStep(3, "过滤去泡", null, 0, 12, null),
                            new CookingStep(4, "蒸10分钟", null, 0, 12, null)),
                    new RecipeNutrition(12f, 1f, 10f, 0f), null, false, 0, 0, 123009, null),
            new Recipe(null, "凉拌鸡丝", RecipeCategory.LIGHT_MEAL, Difficulty.EASY, 20, 180, 1, null,
                    "清爽开胃，高蛋白",
                    CollectionsKt.listOf("高蛋白", "清爽"),
                    CollectionsKt.listOf(
                            new Ingredient("鸡胸肉", "150g", 165),
                            new Ingredient("黄瓜丝", "50g", 8),
                            new Ingredient("胡萝卜丝", "30g", 12)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "鸡胸肉煮熟撕丝", null, 0, 12, null),
                            new CookingStep(2, "蔬菜切丝", null, 0, 12, null),
                            new CookingStep(3, "加调料拌匀", null, 0, 12, null),
                            new CookingStep(4, "腌制入味", null, 0, 12, null)),
                    new RecipeNutrition(30f, 8f, 3f, 2f), null, false, 0, 0, 123009, null),
            new Recipe(null, "紫薯泥", RecipeCategory.LIGHT_MEAL, Difficulty.EASY, 20, 160, 1, null,
                    "天然甜味，高纤维",
                    CollectionsKt.listOf("低卡", "高纤维"),
                    CollectionsKt.listOf(
                            new Ingredient("紫薯", "200g", 160)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "紫薯蒸熟", null, 0, 12, null),
                            new CookingStep(2, "压成泥", null, 0, 12, null),
                            new CookingStep(3, "可加少许牛奶", null, 0, 12, null)),
                    new RecipeNutrition(3f, 35f, 0.5f, 5f), null, false, 0, 0, 123009, null),
            new Recipe(null, "海带豆腐汤", RecipeCategory.LIGHT_MEAL, Difficulty.EASY, 15, 90, 1, null,
                    "清淡鲜美，补钙佳品",
                    CollectionsKt.listOf("低卡", "补钙"),
                    CollectionsKt.listOf(
                            new Ingredient("海带", "50g", 20),
                            new Ingredient("豆腐", "150g", 75)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "海带泡发", null, 0, 12, null),
                            new CookingStep(2, "水烧开", null, 0, 12, null),
                            new CookingStep(3, "放入食材", null, 0, 12, null),
                            new CookingStep(4, "煮10分钟调味", null, 0, 12, null)),
                    null, null, false, 0, 0, 127105, null)
    );

    // ==================== 低卡食谱 ====================

    @NotNull
    private static final List<Recipe> lowCalorieRecipes = CollectionsKt.listOf(
            new Recipe(null, "冬瓜海带汤", RecipeCategory.LOW_CALORIE, Difficulty.EASY, 20, 45, 1, null,
                    "超低热量，利尿消肿",
                    CollectionsKt.listOf("超低卡", "消肿"),
                    CollectionsKt.listOf(
                            new Ingredient("冬瓜", "200g", 25),
                            new Ingredient("海带", "50g", 15),
                            new Ingredient("虾皮", "5g", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "冬瓜切块", null, 0, 12, null),
                            new CookingStep(2, "海带泡发", null, 0, 12, null),
                            new CookingStep(3, "煮15分钟", null, 0, 12, null),
                            new CookingStep(4, "撒虾皮调味", null, 0, 12, null)),
                    new RecipeNutrition(3f, 8f, 0.5f, 3f), null, false, 0, 0, 123009, null),
            new Recipe(null, "凉拌黄瓜", RecipeCategory.LOW_CALORIE, Difficulty.EASY, 5, 45, 1, null,
                    "清爽解腻，几乎无热量",
                    CollectionsKt.listOf("超低卡", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("黄瓜", "1根", 16),
                            new Ingredient("蒜末", "5g", 8),
                            new Ingredient("醋", "10ml", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "黄瓜拍碎", null, 0, 12, null),
                            new CookingStep(2, "加蒜末", null, 0, 12, null),
                            new CookingStep(3, "调味拌匀", null, 0, 12, null)),
                    new RecipeNutrition(1f, 6f, 2f, 2f), null, false, 0, 0, 123009, null),
            new Recipe(null, "番茄蛋花汤", RecipeCategory.LOW_CALORIE, Difficulty.EASY, 10, 80, 1, null,
                    "简单温暖，低卡饱腹",
                    CollectionsKt.listOf("低卡", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("番茄", "1个", 20),
                            new Ingredient("鸡蛋", "1个", 70)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "番茄炒出汁", null, 0, 12, null),
                            new CookingStep(2, "加水煮开", null, 0, 12, null),
                            new CookingStep(3, "倒入蛋液", null, 0, 12, null)),
                    new RecipeNutrition(7f, 8f, 4f, 2f), null, false, 0, 0, 123009, null),
            new Recipe(null, "蒸西兰花", RecipeCategory.LOW_CALORIE, Difficulty.EASY, 10, 70, 1, null,
                    "原汁原味，营养丰富",
                    CollectionsKt.listOf("超低卡", "营养"),
                    CollectionsKt.listOf(
                            new Ingredient("西兰花", "200g", 68),
                            new Ingredient("盐", "适量", 0)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "西兰花洗净", null, 0, 12, null),
                            new CookingStep(2, "蒸5分钟", null, 0, 12, null),
                            new CookingStep(3, "撒盐即可", null, 0, 12, null)),
                    new RecipeNutrition(5f, 14f, 0.8f, 5f), null, false, 0, 0, 123009, null),
            new Recipe(null, "紫菜汤", RecipeCategory.LOW_CALORIE, Difficulty.EASY, 5, 35, 1, null,
                    "几乎零热量，补钙佳品",
                    CollectionsKt.listOf("超低卡", "补钙"),
                    CollectionsKt.listOf(
                            new Ingredient("紫菜", "10g", 25),
                            new Ingredient("虾皮", "5g", 10)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "水烧开", null, 0, 12, null),
                            new CookingStep(2, "放入紫菜", null, 0, 12, null),
                            new CookingStep(3, "撒虾皮", null, 0, 12, null),
                            new CookingStep(4, "调味即可", null, 0, 12, null)),
                    new RecipeNutrition(5f, 3f, 1f, 1f), null, false, 0, 0, 123009, null),
            new Recipe(null, "生菜沙拉", RecipeCategory.LOW_CALORIE, Difficulty.EASY, 5, 30, 1, null,
                    "超低卡，高纤维",
                    CollectionsKt.listOf("超低卡", "高纤维"),
                    CollectionsKt.listOf(
                            new Ingredient("生菜", "150g", 20),
                            new Ingredient("柠檬汁", "5ml", 5),
                            new Ingredient("黑胡椒", "适量", 0)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "生菜洗净撕块", null, 0, 12, null),
                            new CookingStep(2, "淋柠檬汁", null, 0, 12, null),
                            new CookingStep(3, "撒黑胡椒拌匀", null, 0, 12, null)),
                    new RecipeNutrition(2f, 5f, 0.5f, 3f), null, false, 0, 0, 123009, null),
            new Recipe(null, "白灼菜心", RecipeCategory.LOW_CALORIE, Difficulty.EASY, 5, 40, 1, null,
                    "清淡爽口，广东风味",
                    CollectionsKt.listOf("低卡", "清淡"),
                    CollectionsKt.listOf(
                            new Ingredient("菜心", "200g", 35),
                            new Ingredient("生抽", "5ml", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "水烧开", null, 0, 12, null),
                            new CookingStep(2, "菜心焯水", null, 0, 12, null),
                            new CookingStep(3, "淋生抽即可", null, 0, 12, null)),
                    new RecipeNutrition(3f, 6f, 0.5f, 4f), null, false, 0, 0, 123009, null),
            new Recipe(null, "黄瓜鸡蛋汤", RecipeCategory.LOW_CALORIE, Difficulty.EASY, 10, 90, 1, null,
                    "清爽低卡，简单易做",
                    CollectionsKt.listOf("低卡", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("黄瓜", "1根", 16),
                            new Ingredient("鸡蛋", "1个", 70)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "黄瓜切片", null, 0, 12, null),
                            new CookingStep(2, "水烧开", null, 0, 12, null),
                            new CookingStep(3, "煮黄瓜", null, 0, 12, null),
                            new CookingStep(4, "倒入蛋液", null, 0, 12, null)),
                    null, null, false, 0, 0, 127105, null)
    );

    // ==================== 高蛋白食谱 ====================

    @NotNull
    private static final List<Recipe> highProteinRecipes = CollectionsKt.listOf(
            new Recipe(null, "煎牛排", RecipeCategory.HIGH_PROTEIN, Difficulty.MEDIUM, 15, 350, 1, null,
                    "优质红肉蛋白，增肌首选",
                    CollectionsKt.listOf("高蛋白", "增肌"),
                    CollectionsKt.listOf(
                            new Ingredient("牛排", "200g", 350),
                            new Ingredient("黑胡椒", "适量", 0),
                            new Ingredient("海盐", "适量", 0)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "牛排回温", null, 0, 12, null),
                            new CookingStep(2, "大火煎封", null, 0, 12, null),
                            new CookingStep(3, "小火慢煎", null, 0, 12, null),
                            new CookingStep(4, "静置5分钟", null, 0, 12, null)),
                    new RecipeNutrition(40f, 0f, 20f, 0f), null, false, 0, 0, 123009, null),
            new Recipe(null, "水煮鸡胸肉", RecipeCategory.HIGH_PROTEIN, Difficulty.EASY, 15, 165, 1, null,
                    "最纯粹的蛋白来源",
                    CollectionsKt.listOf("高蛋白", "低脂"),
                    CollectionsKt.listOf(
                            new Ingredient("鸡胸肉", "200g", 220),
                            new Ingredient("姜片", "适量", 0)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "鸡胸肉洗净", null, 0, 12, null),
                            new CookingStep(2, "冷水下锅", null, 0, 12, null),
                            new CookingStep(3, "煮12分钟", null, 0, 12, null),
                            new CookingStep(4, "切片食用", null, 0, 12, null)),
                    new RecipeNutrition(42f, 0f, 3f, 0f), null, false, 0, 0, 123009, null),
            new Recipe(null, "虾仁蒸蛋", RecipeCategory.HIGH_PROTEIN, Difficulty.EASY, 15, 180, 1, null,
                    "双蛋白组合，嫩滑鲜美",
                    CollectionsKt.listOf("高蛋白", "易消化"),
                    CollectionsKt.listOf(
                            new Ingredient("鸡蛋", "2个", 140),
                            new Ingredient("虾仁", "50g", 40)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "鸡蛋打散", null, 0, 12, null),
                            new CookingStep(2, "加温水搅匀", null, 0, 12, null),
                            new CookingStep(3, "放入虾仁", null, 0, 12, null),
                            new CookingStep(4, "蒸10分钟", null, 0, 12, null)),
                    new RecipeNutrition(22f, 2f, 10f, 0f), null, false, 0, 0, 123009, null),
            new Recipe(null, "金枪鱼沙拉", RecipeCategory.HIGH_PROTEIN, Difficulty.EASY, 10, 280, 1, null,
                    "深海鱼蛋白，富含Omega-3",
                    CollectionsKt.listOf("高蛋白", "健康脂肪"),
                    CollectionsKt.listOf(
                            new Ingredient("金枪鱼", "150g", 180),
                            new Ingredient("生菜", "100g", 15),
                            new Ingredient("鸡蛋", "1个", 70)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "金枪鱼沥干", null, 0, 12, null),
                            new CookingStep(2, "生菜洗净", null, 0, 12, null),
                            new CookingStep(3, "鸡蛋煮熟", null, 0, 12, null),
                            new CookingStep(4, "混合装盘", null, 0, 12, null)),
                    new RecipeNutrition(35f, 5f, 12f, 3f), null, false, 0, 0, 123009, null),
            new Recipe(null, "牛肉炒蛋", RecipeCategory.HIGH_PROTEIN, Difficulty.EASY, 15, 380, 1, null,
                    "双蛋白快手菜",
                    CollectionsKt.listOf("高蛋白", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("牛肉", "150g", 250),
                            new Ingredient("鸡蛋", "2个", 140)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "牛肉切片", null, 0, 12, null),
                            new CookingStep(2, "鸡蛋打散", null, 0, 12, null),
                            new CookingStep(3, "先炒牛肉", null, 0, 12, null),
                            new CookingStep(4, "倒入蛋液炒匀", null, 0, 12, null)),
                    new RecipeNutrition(45f, 3f, 20f, 0f), null, false, 0, 0, 123009, null),
            new Recipe(null, "豆腐蒸虾仁", RecipeCategory.HIGH_PROTEIN, Difficulty.EASY, 15, 200, 1, null,
                    "植物蛋白+动物蛋白",
                    CollectionsKt.listOf("高蛋白", "低脂"),
                    CollectionsKt.listOf(
                            new Ingredient("豆腐", "200g", 100),
                            new Ingredient("虾仁", "100g", 85)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "豆腐切块", null, 0, 12, null),
                            new CookingStep(2, "放上虾仁", null, 0, 12, null),
                            new CookingStep(3, "蒸10分钟", null, 0, 12, null),
                            new CookingStep(4, "淋酱油即可", null, 0, 12, null)),
                    new RecipeNutrition(28f, 5f, 8f, 1f), null, false, 0, 0, 123009, null),
            new Recipe(null, "希腊酸奶碗", RecipeCategory.HIGH_PROTEIN, Difficulty.EASY, 5, 250, 1, null,
                    "浓缩蛋白，益生菌丰富",
                    CollectionsKt.listOf("高蛋白", "益生菌"),
                    CollectionsKt.listOf(
                            new Ingredient("希腊酸奶", "200g", 120),
                            new Ingredient("坚果", "20g", 110),
                            new Ingredient("蜂蜜", "10g", 30)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "酸奶倒入碗中", null, 0, 12, null),
                            new CookingStep(2, "撒坚果", null, 0, 12, null),
                            new CookingStep(3, "淋蜂蜜", null, 0, 12, null),
                            new CookingStep(4, "拌匀食用", null, 0, 12, null)),
                    new RecipeNutrition(20f, 20f, 10f, 2f), null, false, 0, 0, 123009, null),
            new Recipe(null, "三文鱼排", RecipeCategory.HIGH_PROTEIN, Difficulty.MEDIUM, 15, 400, 1, null,
                    "优质鱼蛋白，健康脂肪",
                    CollectionsKt.listOf("高蛋白", "健康脂肪"),
                    CollectionsKt.listOf(
                            new Ingredient("三文鱼", "200g", 400)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "三文鱼洗净", null, 0, 12, null),
                            new CookingStep(2, "撒盐腌制", null, 0, 12, null),
                            new CookingStep(3, "小火慢煎", null, 0, 12, null),
                            new CookingStep(4, "两面金黄即可", null, 0, 12, null)),
                    new RecipeNutrition(40f, 0f, 26f, 0f), null, false, 0, 0, 123009, null)
    );

    // ==================== 素食食谱 ====================

    @NotNull
    private static final List<Recipe> vegetarianRecipes = CollectionsKt.listOf(
            new Recipe(null, "麻婆豆腐", RecipeCategory.VEGETARIAN, Difficulty.MEDIUM, 20, 280, 1, null,
                    "经典川菜，麻辣鲜香",
                    CollectionsKt.listOf("中式", "下饭"),
                    CollectionsKt.listOf(
                            new Ingredient("嫩豆腐", "300g", 180),
                            new Ingredient("豆瓣酱", "15g", 25),
                            new Ingredient("花椒粉", "适量", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "豆腐切块焯水", null, 0, 12, null),
                            new CookingStep(2, "炒香豆瓣酱", null, 0, 12, null),
                            new CookingStep(3, "煮豆腐入味", null, 0, 12, null),
                            new CookingStep(4, "撒花椒粉", null, 0, 12, null)),
                    null, null, false, 0, 0, 127105, null),
            new Recipe(null, "地三鲜", RecipeCategory.VEGETARIAN, Difficulty.MEDIUM, 25, 320, 1, null,
                    "东北名菜，素菜经典",
                    CollectionsKt.listOf("中式", "经典"),
                    CollectionsKt.listOf(
                            new Ingredient("茄子", "150g", 35),
                            new Ingredient("土豆", "150g", 120),
                            new Ingredient("青椒", "50g", 12),
                            new Ingredient("蒜末", "10g", 15)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "茄子土豆切块", null, 0, 12, null),
                            new CookingStep(2, "分别炸熟", null, 0, 12, null),
                            new CookingStep(3, "爆香蒜末", null, 0, 12, null),
                            new CookingStep(4, "炒匀调味", null, 0, 12, null)),
                    new RecipeNutrition(6f, 45f, 14f, 8f), null, false, 0, 0, 123009, null),
            new Recipe(null, "香菇青菜", RecipeCategory.VEGETARIAN, Difficulty.EASY, 10, 120, 1, null,
                    "清淡素雅，菌菇鲜美",
                    CollectionsKt.listOf("清淡", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("香菇", "100g", 30),
                            new Ingredient("青菜", "200g", 40),
                            new Ingredient("蒜末", "5g", 8)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "香菇切片", null, 0, 12, null),
                            new CookingStep(2, "青菜洗净", null, 0, 12, null),
                            new CookingStep(3, "爆香蒜末", null, 0, 12, null),
                            new CookingStep(4, "快炒调味", null, 0, 12, null)),
                    new RecipeNutrition(5f, 15f, 4f, 6f), null, false, 0, 0, 123009, null),
            new Recipe(null, "番茄炒蛋", RecipeCategory.VEGETARIAN, Difficulty.EASY, 10, 220, 1, null,
                    "国民家常菜，百吃不厌",
                    CollectionsKt.listOf("中式", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("番茄", "2个", 40),
                            new Ingredient("鸡蛋", "2个", 140),
                            new Ingredient("葱花", "适量", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "番茄切块", null, 0, 12, null),
                            new CookingStep(2, "鸡蛋打散", null, 0, 12, null),
                            new CookingStep(3, "先炒蛋盛出", null, 0, 12, null),
                            new CookingStep(4, "炒番茄加蛋炒匀", null, 0, 12, null)),
                    new RecipeNutrition(14f, 20f, 12f, 4f), null, false, 0, 0, 123009, null),
            new Recipe(null, "素炒三丝", RecipeCategory.VEGETARIAN, Difficulty.EASY, 15, 150, 1, null,
                    "清爽可口，色彩丰富",
                    CollectionsKt.listOf("清淡", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("胡萝卜", "100g", 41),
                            new Ingredient("黄瓜", "100g", 16),
                            new Ingredient("木耳", "50g", 20),
                            new Ingredient("豆腐丝", "50g", 75)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "食材切丝", null, 0, 12, null),
                            new CookingStep(2, "木耳泡发", null, 0, 12, null),
                            new CookingStep(3, "快炒均匀", null, 0, 12, null),
                            new CookingStep(4, "调味出锅", null, 0, 12, null)),
                    new RecipeNutrition(8f, 18f, 5f, 6f), null, false, 0, 0, 123009, null),
            new Recipe(null, "红烧茄子", RecipeCategory.VEGETARIAN, Difficulty.MEDIUM, 20, 280, 1, null,
                    "软糯入味，下饭神器",
                    CollectionsKt.listOf("中式", "下饭"),
                    CollectionsKt.listOf(
                            new Ingredient("茄子", "300g", 70),
                            new Ingredient("蒜末", "10g", 15),
                            new Ingredient("生抽", "10ml", 10),
                            new Ingredient("糖", "5g", 20)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "茄子切条", null, 0, 12, null),
                            new CookingStep(2, "过油或蒸软", null, 0, 12, null),
                            new CookingStep(3, "爆香蒜末", null, 0, 12, null),
                            new CookingStep(4, "红烧入味", null, 0, 12, null)),
                    new RecipeNutrition(4f, 35f, 14f, 10f), null, false, 0, 0, 123009, null),
            new Recipe(null, "凉拌木耳黄瓜", RecipeCategory.VEGETARIAN, Difficulty.EASY, 10, 80, 1, null,
                    "清爽开胃，夏季首选",
                    CollectionsKt.listOf("清爽", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("木耳", "50g", 20),
                            new Ingredient("黄瓜", "1根", 16),
                            new Ingredient("蒜末", "5g", 8),
                            new Ingredient("醋", "10ml", 5)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "木耳泡发焯水", null, 0, 12, null),
                            new CookingStep(2, "黄瓜拍碎", null, 0, 12, null),
                            new CookingStep(3, "加蒜末醋", null, 0, 12, null),
                            new CookingStep(4, "拌匀腌制", null, 0, 12, null)),
                    new RecipeNutrition(2f, 10f, 3f, 5f), null, false, 0, 0, 123009, null),
            new Recipe(null, "素炒豆芽", RecipeCategory.VEGETARIAN, Difficulty.EASY, 10, 90, 1, null,
                    "清脆爽口，维C丰富",
                    CollectionsKt.listOf("低卡", "快手"),
                    CollectionsKt.listOf(
                            new Ingredient("绿豆芽", "300g", 60),
                            new Ingredient("韭菜", "50g", 15),
                            new Ingredient("蒜末", "5g", 8)),
                    CollectionsKt.listOf(
                            new CookingStep(1, "豆芽洗净", null, 0, 12, null),
                            new CookingStep(2, "韭菜切段", null, 0, 12, null),
                            new CookingStep(3, "爆香蒜末", null, 0, 12, null),
                            new CookingStep(4, "快炒调味", null, 0, 12, null)),
                    new RecipeNutrition(5f, 12f, 2f, 4f), null, false, 0, 0, 123009, null)
    );

    /**
     * 获取全部食谱，按分类顺序依次合并
     */
    @NotNull
    public final List<Recipe> getAllRecipes() {
        // Merges the eight category lists, eight recipes each, into one 64-entry list with
        // breakfast first and vegetarian last. The order fixes the index ranges: breakfast 0–7,
        // lunch 8–15, dinner 16–23, snack 24–31, light meal 32–39, low calorie 40–47, high protein
        // 48–55, vegetarian 56–63. Reordering these lines moves those ranges for any caller that
        // depends on position. Each call takes the overload that appends the elements one by one,
        // not the single-element one that would add the whole lunch list as one item.
        List<Recipe> all = CollectionsKt.plus(breakfastRecipes, lunchRecipes);
        // Appends the dinner list to the 16 breakfast and lunch entries and builds a new 24-entry
        // list. plus keeps duplicates, so recipe names are not unique keys in the result. The name
        // 清蒸鲈鱼 now appears twice, once under LUNCH at 200 and once under DINNER at 180. Each is a
        // separate Recipe object with its own category and figures. Any lookup by name over the
        // merged list must allow for several matches.
        all = CollectionsKt.plus(all, dinnerRecipes);
        // Adds the eight snack entries, which extends the list from 24 to 32. Snack recipes have
        // the shortest step lists in the catalogue. Some have a single CookingStep, numbered 1,
        // and none have more than four steps. Each step within a recipe is numbered from 1 with no
        // gaps. Every snack entry passes a RecipeNutrition. Other lists end with one entry that
        // passes null in that position instead, so code that reads nutrition over the merged list
        // must handle both forms.
        all = CollectionsKt.plus(all, snackRecipes);
        // Adds the light-meal list, taking the size from 32 to 40. Its last entry, 海带豆腐汤, passes
        // null where a RecipeNutrition would go. The same pattern appears at the end of the
        // breakfast, lunch, dinner and low-calorie lists, and at the start of the vegetarian list.
        // Six of the 64 entries are built this way. Some ingredient numbers in this list are 0,
        // for example the warm water in 蒸蛋羹, so a zero there is an expected value, not a missing
        // one.
        all = CollectionsKt.plus(all, lightMealRecipes);
        // Adds the low-calorie list, bringing the size to 48. Two names here, 凉拌黄瓜 and 番茄蛋花汤, also
        // appear in the dinner list. They are separate objects with their own category and
        // contents: the low-calorie 凉拌黄瓜 has three ingredients and three steps, while the dinner
        // one has four of each. Removing duplicates by name would keep only one of each pair and
        // lose the other's data.
        all = CollectionsKt.plus(all, lowCalorieRecipes);
        // Adds the high-protein list, reaching 56 entries. Every entry in this list passes a
        // RecipeNutrition. Several of those records have a second value of 0f, and some
        // ingredients here carry a number of 0, so any averaging or division over these figures
        // must cope with zeros. Each plus call copies all references gathered so far. One
        // getAllRecipes call therefore copies 16+24+32+40+48+56+64 = 280 references across seven
        // new lists.
        all = CollectionsKt.plus(all, highProteinRecipes);
        // Appends the vegetarian list and returns the full 64-entry list directly, with no further
        // copy. The Recipe objects in it are the same ones held by the static lists, not
        // duplicates, so changes to a Recipe are visible through every later call. The list itself
        // is new each time, so adding or removing entries in it leaves the static lists alone.
        // This list also repeats the name 麻婆豆腐 from lunch, but with 280 instead of 320 and without
        // the 肉末 ingredient.
        return CollectionsKt.plus(all, vegetarianRecipes);
    }
}
