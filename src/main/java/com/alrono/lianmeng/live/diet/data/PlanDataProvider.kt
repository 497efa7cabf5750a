/*
 * Supplies a fixed catalogue of four diet plans built entirely from in-memory literals, with no
 * input and no mutable state. getAllPlans calls one private generator per plan and wraps its day
 * list in a LightMealPlan, passing duration and targetCalories separately; nothing here checks
 * that the day count matches duration. The generators either spell out each day literally or pick
 * meals from per-type lists by a day index. Every generated day holds exactly four meals, in
 * breakfast, lunch, dinner, snack order. Each call to getAllPlans runs all four generators again
 * and builds new lists.
 */
package com.alrono.lianmeng.live.diet.data

import com.alrono.lianmeng.live.diet.bean.DailyPlan
import com.alrono.lianmeng.live.diet.bean.LightMealPlan
import com.alrono.lianmeng.live.diet.bean.MealType
import com.alrono.lianmeng.live.diet.bean.PlanMeal
import com.alrono.lianmeng.live.diet.bean.PlanType

/**
 * 内置饮食计划数据
 *
 * 包含 4 套默认轻食饮食计划：
 * 1. 7天减脂轻食计划（WEIGHT_LOSS）
 * 2. 3天排毒计划（DETOX）
 * 3. 21天均衡计划（BALANCED）
 * 4. 14天增肌计划（MUSCLE）
 */
object PlanDataProvider {

    /**
     * 获取所有内置饮食计划
     */
    fun getAllPlans(): List<LightMealPlan> = listOf(
        // ==================== 1. 7天减脂轻食计划 ====================
        LightMealPlan(
            id = "plan_weight_loss_7",
            name = "7天减脂轻食计划",
            type = PlanType.WEIGHT_LOSS,
            duration = 7,
            targetCalories = 1400,
            description = "科学配比，每天1400卡路里，健康减脂不反弹。包含丰富的蛋白质和蔬菜，控制碳水化合物摄入。",
            tags = listOf("减脂", "轻食", "科学配比"),
            dailyPlans = generateWeightLossPlan(),
            joinCount = 12580
        ),

        // ==================== 2. 3天排毒计划 ====================
        LightMealPlan(
            id = "plan_detox_3",
            name = "3天排毒计划",
            type = PlanType.DETOX,
            duration = 3,
            targetCalories = 1200,
            description = "清淡饮食，身体轻盈排毒。富含膳食纤维，帮助清理肠道。",
            tags = listOf("排毒", "清淡", "短期"),
            dailyPlans = generateDetoxPlan(),
            joinCount = 8650
        ),

        // ==================== 3. 21天均衡计划 ====================
        LightMealPlan(
            id = "plan_balanced_21",
            name = "21天均衡计划",
            type = PlanType.BALANCED,
            duration = 21,
            targetCalories = 1800,
            description = "营养均衡，维持理想体重。适合长期坚持的健康饮食习惯。",
            tags = listOf("均衡", "长期", "易坚持"),
            dailyPlans = generateBalancedPlan(),
            joinCount = 23450
        ),

        // ==================== 4. 14天增肌计划 ====================
        LightMealPlan(
            id = "plan_muscle_14",
            name = "14天增肌计划",
            type = PlanType.MUSCLE,
            duration = 14,
            targetCalories = 2200,
            description = "高蛋白配比，助力肌肉增长。适合健身人群和需要增重的人群。",
            tags = listOf("增肌", "高蛋白", "健身"),
            dailyPlans = generateMusclePlan(),
            joinCount = 9870
        )
    )

    // ==================== 减脂计划生成 ====================

    private fun generateWeightLossPlan(): List<DailyPlan> {
        // Position in this list is the day: entry i is served on day i + 1, so reordering entries
        // moves meals between days, and each entry is used exactly once across the seven days. The
        // breakfasts span 310 to 350 calories. The lowest, at index 3, lands on day 4. With lunch
        // 440, dinner 380 and snack 50, that day totals 1180, the smallest day in this plan
        // against the fixed 1400.
        val breakfast = listOf(
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "燕麦水果杯",
                calories = 320,
                ingredients = listOf("燕麦 50g", "酸奶 150ml", "蓝莓 30g", "香蕉半根")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "全麦吐司配鸡蛋",
                calories = 350,
                ingredients = listOf("全麦吐司 2片", "水煮蛋 1个", "牛油果 1/4个", "黑咖啡")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "紫薯鸡蛋三明治",
                calories = 340,
                ingredients = listOf("紫薯 100g", "鸡蛋 1个", "全麦面包 1片", "生菜")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "蔬菜蛋白奶昔",
                calories = 310,
                ingredients = listOf("蛋白粉 25g", "菠菜 50g", "香蕉半根", "脱脂牛奶 200ml")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "蒸蛋羹配玉米",
                calories = 330,
                ingredients = listOf("鸡蛋 2个", "玉米粒 50g", "小番茄 5个")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "酸奶水果燕麦",
                calories = 320,
                ingredients = listOf("无糖酸奶 150g", "燕麦 30g", "草莓 5颗", "核桃 2颗")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "全麦煎饼",
                calories = 340,
                ingredients = listOf("全麦粉 40g", "鸡蛋 1个", "生菜", "低脂芝士 1片")
            )
        )

        // Lunch is paired with breakfast, dinner and snack purely by shared position, not by any
        // link between the meals themselves. Lunches run 440 to 480, so lunch is the largest meal
        // on every day of this plan. Day 5 takes the 480 entry here with breakfast 330, dinner 360
        // and snack 30, which sums to 1200.
        val lunch = listOf(
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "鸡胸肉藜麦沙拉",
                calories = 450,
                ingredients = listOf("鸡胸肉 150g", "藜麦 50g", "混合蔬菜 150g", "橄榄油 5ml")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "清蒸鱼配糙米饭",
                calories = 460,
                ingredients = listOf("鲈鱼 150g", "糙米 50g", "西兰花 100g", "胡萝卜 50g")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "牛肉蔬菜碗",
                calories = 470,
                ingredients = listOf("瘦牛肉 120g", "糙米饭 50g", "黄瓜", "番茄", "生菜")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "虾仁豆腐汤配蔬菜",
                calories = 440,
                ingredients = listOf("虾仁 100g", "嫩豆腐 150g", "菠菜 100g", "金针菇 50g")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "烤鸡腿配沙拉",
                calories = 480,
                ingredients = listOf("去皮鸡腿 150g", "生菜", "紫甘蓝", "圣女果", "油醋汁")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "三文鱼配藜麦",
                calories = 470,
                ingredients = listOf("三文鱼 120g", "藜麦 50g", "芦笋 100g", "柠檬")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "番茄鸡蛋配全麦面",
                calories = 450,
                ingredients = listOf("鸡蛋 1个", "番茄 2个", "全麦面条 60g", "菠菜 50g")
            )
        )

        // Dinners sit between 360 and 390 calories. Index 6 holds the 390 entry and is served on
        // day 7 with breakfast 340, lunch 450 and snack 40, a day of 1220. Inserting or removing
        // an entry before the end shifts every later dinner to a different day, because only the
        // list position chooses the day.
        val dinner = listOf(
            PlanMeal(
                mealType = MealType.DINNER,
                name = "清蒸鱼配蔬菜",
                calories = 380,
                ingredients = listOf("鱼 150g", "西兰花 100g", "胡萝卜 50g", "蒸蛋 1个")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "白灼虾配凉拌黄瓜",
                calories = 360,
                ingredients = listOf("虾 150g", "黄瓜 1根", "木耳 30g", "醋汁")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "瘦肉粥配小菜",
                calories = 370,
                ingredients = listOf("瘦肉 80g", "糙米 30g", "青菜 100g", "豆腐乳 5g")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "鸡丝凉面",
                calories = 380,
                ingredients = listOf("鸡胸肉 100g", "荞麦面 50g", "黄瓜丝", "胡萝卜丝")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "蒸蛋羹配菠菜",
                calories = 360,
                ingredients = listOf("鸡蛋 2个", "菠菜 150g", "香油 3ml")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "豆腐海带汤",
                calories = 370,
                ingredients = listOf("嫩豆腐 200g", "海带 50g", "虾仁 50g", "紫菜")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "烤蔬菜配鸡胸肉",
                calories = 390,
                ingredients = listOf("鸡胸肉 100g", "南瓜 100g", "彩椒", "洋葱")
            )
        )

        // Snacks vary most, from 30 to 120 calories, so they drive most of the spread between
        // days. Day 6 takes the 120 entry with breakfast 320, lunch 470 and dinner 370, giving
        // 1280, the highest day here. Across all seven days the totals stay between 1180 and 1280,
        // each below the 1400 stored per day.
        val snack = listOf(
            PlanMeal(
                mealType = MealType.SNACK,
                name = "坚果一小把",
                calories = 100,
                ingredients = listOf("杏仁 10颗")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "苹果一个",
                calories = 80,
                ingredients = listOf("苹果 1个")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "无糖酸奶",
                calories = 70,
                ingredients = listOf("无糖酸奶 100g")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "小番茄",
                calories = 50,
                ingredients = listOf("小番茄 10颗")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "黄瓜条",
                calories = 30,
                ingredients = listOf("黄瓜 1根")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "蛋白棒",
                calories = 120,
                ingredients = listOf("低糖蛋白棒 1根")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "海苔",
                calories = 40,
                ingredients = listOf("原味海苔 2包")
            )
        )

        // Each list is read at day - 1, so every meal list here needs at least 7 entries. Day 7
        // reads index 6, and a shorter list would throw IndexOutOfBoundsException. Entries past
        // the seventh are never used. The range 1..7 must match duration in getAllPlans.
        // totalCalories is the fixed plan target and not the meal total: day 1 adds to 320 + 450 + 380
        // + 100 = 1250.
        return (1..7).map { day ->
            DailyPlan(
                day = day,
                totalCalories = 1400,
                meals = listOf(breakfast[day - 1], lunch[day - 1], dinner[day - 1], snack[day - 1])
            )
        }
    }

    // ==================== 排毒计划生成 ====================

    private fun generateDetoxPlan(): List<DailyPlan> = listOf(
        // 第1天
        DailyPlan(
            day = 1,
            totalCalories = 1200,
            meals = listOf(
                PlanMeal(
                    mealType = MealType.BREAKFAST,
                    name = "排毒果蔬汁",
                    calories = 150,
                    ingredients = listOf("苹果 1个", "芹菜 50g", "柠檬", "生姜", "温水")
                ),
                PlanMeal(
                    mealType = MealType.LUNCH,
                    name = "蔬菜汤配全麦面包",
                    calories = 400,
                    ingredients = listOf("胡萝卜", "芹菜", "洋葱", "番茄", "全麦面包 1片")
                ),
                PlanMeal(
                    mealType = MealType.DINNER,
                    name = "蒸蔬菜配豆腐",
                    calories = 350,
                    ingredients = listOf("西兰花", "菠菜", "胡萝卜", "嫩豆腐 200g")
                ),
                PlanMeal(
                    mealType = MealType.SNACK,
                    name = "绿茶",
                    calories = 50,
                    ingredients = listOf("绿茶 1杯")
                )
            )
        ),
        // 第2天
        DailyPlan(
            day = 2,
            totalCalories = 1200,
            meals = listOf(
                PlanMeal(
                    mealType = MealType.BREAKFAST,
                    name = "柠檬水配燕麦",
                    calories = 180,
                    ingredients = listOf("柠檬半个", "蜂蜜 5g", "燕麦 30g", "温水")
                ),
                PlanMeal(
                    mealType = MealType.LUNCH,
                    name = "清炒时蔬配糙米饭",
                    calories = 380,
                    ingredients = listOf("青菜", "豆芽", "木耳", "糙米 40g")
                ),
                PlanMeal(
                    mealType = MealType.DINNER,
                    name = "海带豆腐汤",
                    calories = 320,
                    ingredients = listOf("海带 100g", "豆腐 150g", "冬瓜 100g")
                ),
                PlanMeal(
                    mealType = MealType.SNACK,
                    name = "黄瓜汁",
                    calories = 40,
                    ingredients = listOf("黄瓜 1根", "薄荷")
                )
            )
        ),
        // 第3天
        DailyPlan(
            day = 3,
            totalCalories = 1200,
            meals = listOf(
                PlanMeal(
                    mealType = MealType.BREAKFAST,
                    name = "苹果胡萝卜汁",
                    calories = 160,
                    ingredients = listOf("苹果 1个", "胡萝卜 1根", "姜黄粉")
                ),
                PlanMeal(
                    mealType = MealType.LUNCH,
                    name = "蔬菜沙拉配牛油果",
                    calories = 420,
                    ingredients = listOf("生菜", "黄瓜", "番茄", "牛油果 1/2个", "柠檬汁")
                ),
                PlanMeal(
                    mealType = MealType.DINNER,
                    name = "蒸蛋羹配菠菜",
                    calories = 340,
                    ingredients = listOf("鸡蛋 1个", "菠菜 150g", "香油 3ml", "芝麻")
                ),
                PlanMeal(
                    mealType = MealType.SNACK,
                    name = "红枣枸杞茶",
                    calories = 60,
                    ingredients = listOf("红枣 3颗", "枸杞 10g", "温水")
                )
            )
        )
    )

    // ==================== 均衡计划生成 ====================

    private fun generateBalancedPlan(): List<DailyPlan> {
        // Only three breakfasts cover twenty-one days, and the rotation serves each of them
        // exactly seven times. Its position ties a breakfast to the lunch and dinner at the same
        // position, because all three are read with one shared index. Entry 0 always comes with
        // the 650 lunch and the 500 dinner, a 1600-calorie main-meal set. Reordering this list
        // without reordering lunch and dinner the same way changes those fixed sets.
        val breakfast = listOf(
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "全麦吐司+鸡蛋+牛奶",
                calories = 450,
                ingredients = listOf("全麦吐司 2片", "鸡蛋 1个", "牛奶 250ml", "番茄 1个")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "燕麦粥配水果",
                calories = 440,
                ingredients = listOf("燕麦 50g", "牛奶 200ml", "香蕉 1根", "核桃 2颗")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "蔬菜蛋饼",
                calories = 460,
                ingredients = listOf("鸡蛋 2个", "菠菜 50g", "全麦面包 1片", "豆浆 200ml")
            )
        )

        // Lunches run 640 to 660 and are the largest share of every day. Together with the
        // matching breakfast and dinner, they form three main-meal sets worth 1600, 1560 and 1630
        // calories for indices 0, 1 and 2. Each of these lists must keep at least three entries,
        // because the shared index reaches 2; a fourth entry would never be read.
        val lunch = listOf(
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "糙米饭+清蒸鱼+蔬菜",
                calories = 650,
                ingredients = listOf("糙米 80g", "清蒸鱼 150g", "西兰花 100g", "胡萝卜 50g")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "藜麦沙拉配鸡胸肉",
                calories = 640,
                ingredients = listOf("藜麦 60g", "鸡胸肉 150g", "混合蔬菜", "橄榄油 10ml")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "牛肉炒面",
                calories = 660,
                ingredients = listOf("瘦牛肉 120g", "全麦面条 80g", "青菜", "豆芽")
            )
        )

        // Dinner entry 2, at 510 calories, belongs to the heaviest main-meal set. On day 3, index
        // 2 gives week 0 and slot 2, which picks that set with snack 220. The day then comes to
        // 460 + 660 + 510 + 220 = 1850, the highest total this plan can produce.
        val dinner = listOf(
            PlanMeal(
                mealType = MealType.DINNER,
                name = "杂粮粥配小菜",
                calories = 500,
                ingredients = listOf("杂粮 40g", "豆腐干 50g", "黄瓜 1根", "紫菜蛋花汤")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "蒸蛋羹+蔬菜",
                calories = 480,
                ingredients = listOf("鸡蛋 2个", "菠菜 150g", "番茄蛋汤", "糙米饭 50g")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "豆腐汤+玉米",
                calories = 510,
                ingredients = listOf("嫩豆腐 200g", "玉米 1根", "海带", "虾仁 50g")
            )
        )

        // Snacks are read with slot alone, so the snack follows the day's place in a three-day
        // cycle and not the main-meal set. Only indices 0 to 2 are ever read. In week 0, slot and
        // set index agree. Day 2 pairs set 1 (1560) with snack 180 for 1740, the lowest possible
        // total, while day 3 reaches the highest, 1850.
        val snack = listOf(
            PlanMeal(
                mealType = MealType.SNACK,
                name = "水果+坚果",
                calories = 200,
                ingredients = listOf("苹果 1个", "杏仁 10颗")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "酸奶+蓝莓",
                calories = 180,
                ingredients = listOf("酸奶 150g", "蓝莓 30g")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "全麦饼干+牛奶",
                calories = 220,
                ingredients = listOf("全麦饼干 3片", "牛奶 200ml")
            )
        )

        // The range 1..21 must stay equal to duration in getAllPlans. Within this range, index
        // / 7 is at most 2, so the % 3 on week only matters if the range grows past 21 days. In
        // that case the rotation would wrap back to week 0.
        return (1..21).map { day ->
            val index = day - 1
            // 每周轮换一次早、午、晚餐的搭配顺序，加餐不轮换
            val week = index / 7 % 3
            // slot counts 0, 1, 2 across consecutive days and carries on across week boundaries,
            // because seven is not a multiple of three. Day 7 (index 6) has slot 0, yet day 8
            // already starts at slot 1 before the week offset is added. Day 14, index 13, gives
            // week 1 and slot 1, so its main meals come from set 2. Day 21, index 20, gives week 2
            // and slot 2, so they come from set 1.
            val slot = index % 3
            // The three main meals share one rotated index, (slot + week) % 3, so a given
            // breakfast, lunch and dinner always appear together. Only the starting day of that
            // set moves each week. Worked numbers: day 1 has index 0, week 0 and slot 0, so it
            // takes meals[0] and snack[0]. Day 8 has index 7, week 1 and slot 1, so it takes
            // meals[2] and snack[1]. Day 15 has index 14, week 2 and slot 2, so it takes meals[1]
            // and snack[2]. The snack ignores week, so the snack-to-meal pairing shifts from week
            // to week. totalCalories is the fixed plan target and is not summed from the meals: day 1
            // adds to 450 + 650 + 500 + 200 = 1800, but day 8 adds to 460 + 660 + 510 + 180 =
            // 1810.
            DailyPlan(
                day = day,
                totalCalories = 1800,
                meals = listOf(
                    breakfast[(slot + week) % 3],
                    lunch[(slot + week) % 3],
                    dinner[(slot + week) % 3],
                    snack[slot]
                )
            )
        }
    }

    // ==================== 增肌计划生成 ====================

    private fun generateMusclePlan(): List<DailyPlan> {
        // Entry i is served on days i + 1 and i + 8, since both reach the same index after the
        // modulo, so each breakfast appears exactly twice. Values span 550 to 590. The 590 entry
        // at index 4 lands on days 5 and 12, together with lunch 740, dinner 690 and snack 200,
        // for a total of 2220.
        val breakfast = listOf(
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "蛋白粉燕麦+鸡蛋",
                calories = 550,
                ingredients = listOf("蛋白粉 30g", "燕麦 60g", "全蛋 2个", "香蕉 1根")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "全麦三明治+牛奶",
                calories = 580,
                ingredients = listOf("全麦面包 3片", "鸡蛋 2个", "芝士 1片", "牛奶 300ml")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "希腊酸奶碗",
                calories = 560,
                ingredients = listOf("希腊酸奶 200g", "燕麦 40g", "坚果 20g", "蜂蜜 10g", "蓝莓")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "牛肉蛋饼",
                calories = 570,
                ingredients = listOf("瘦牛肉末 100g", "鸡蛋 2个", "土豆 100g", "全麦吐司 1片")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "三文鱼配鸡蛋",
                calories = 590,
                ingredients = listOf("三文鱼 100g", "鸡蛋 2个", "牛油果 1/2个", "全麦面包 1片")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "蛋白煎饼",
                calories = 580,
                ingredients = listOf("蛋白粉 25g", "鸡蛋 2个", "香蕉 1根", "花生酱 10g")
            ),
            PlanMeal(
                mealType = MealType.BREAKFAST,
                name = "奶酪蛋卷",
                calories = 560,
                ingredients = listOf("鸡蛋 3个", "奶酪 30g", "火腿 50g", "全麦面包 2片")
            )
        )

        // Lunch is the largest meal every day, at 740 to 780, against at most 710 at dinner and
        // 590 at breakfast. Days 4 and 11 take the 770 entry with breakfast 570, dinner 670 and
        // snack 250, which sums to 2260.
        val lunch = listOf(
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "鸡胸肉+红薯+蔬菜",
                calories = 750,
                ingredients = listOf("鸡胸肉 200g", "红薯 200g", "西兰花 150g", "胡萝卜")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "牛肉+糙米+蔬菜",
                calories = 780,
                ingredients = listOf("瘦牛肉 200g", "糙米 100g", "芦笋 100g", "彩椒")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "三文鱼+意面+沙拉",
                calories = 760,
                ingredients = listOf("三文鱼 200g", "全麦意面 100g", "蔬菜沙拉", "橄榄油")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "鸡腿+土豆+蔬菜",
                calories = 770,
                ingredients = listOf("鸡腿 2个", "土豆 200g", "豆角", "玉米")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "金枪鱼饭+鸡蛋",
                calories = 740,
                ingredients = listOf("金枪鱼 150g", "米饭 120g", "鸡蛋 1个", "牛油果", "海苔")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "猪里脊+藜麦+蔬菜",
                calories = 750,
                ingredients = listOf("猪里脊 200g", "藜麦 80g", "菠菜", "蘑菇")
            ),
            PlanMeal(
                mealType = MealType.LUNCH,
                name = "虾仁+荞麦面+蔬菜",
                calories = 760,
                ingredients = listOf("虾仁 200g", "荞麦面 100g", "黄瓜", "胡萝卜", "蛋皮")
            )
        )

        // Dinners range from 670 to 710. Index 5, the 710 entry, reaches days 6 and 13 alongside
        // breakfast 580, lunch 750 and snack 240, which adds to 2280, the highest day in the plan.
        // A list here with fewer than seven entries would throw IndexOutOfBoundsException on days
        // 7 and 14, where index 6 is read.
        val dinner = listOf(
            PlanMeal(
                mealType = MealType.DINNER,
                name = "牛肉+糙米+蔬菜",
                calories = 700,
                ingredients = listOf("牛肉 200g", "糙米 80g", "西兰花", "菜花")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "鳕鱼+土豆+蔬菜",
                calories = 680,
                ingredients = listOf("鳕鱼 200g", "土豆 150g", "菠菜", "番茄")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "鸡胸肉+意面+蔬菜",
                calories = 700,
                ingredients = listOf("鸡胸肉 200g", "全麦意面 80g", "蘑菇", "洋葱")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "豆腐+鸡蛋+蔬菜",
                calories = 670,
                ingredients = listOf("嫩豆腐 200g", "鸡蛋 2个", "青菜", "木耳")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "瘦猪肉+红薯+蔬菜",
                calories = 690,
                ingredients = listOf("瘦猪肉 180g", "红薯 150g", "豆角", "胡萝卜")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "三文鱼+藜麦+蔬菜",
                calories = 710,
                ingredients = listOf("三文鱼 180g", "藜麦 60g", "芦笋", "南瓜")
            ),
            PlanMeal(
                mealType = MealType.DINNER,
                name = "鸡腿+玉米+蔬菜",
                calories = 680,
                ingredients = listOf("鸡腿 2个", "玉米 1根", "西兰花", "胡萝卜")
            )
        )

        // Snacks run from 200 to 250 and keep every day at or above the 2200 target. The seven
        // daily totals are 2200, 2260, 2250, 2260, 2220, 2280 and 2210, and each repeats in the
        // second week. Days 7 and 14 take the 210 entry with breakfast 560, lunch 760 and dinner
        // 680, for 2210.
        val snack = listOf(
            PlanMeal(
                mealType = MealType.SNACK,
                name = "蛋白棒+香蕉",
                calories = 200,
                ingredients = listOf("蛋白棒 1根", "香蕉 1根")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "希腊酸奶+坚果",
                calories = 220,
                ingredients = listOf("希腊酸奶 150g", "混合坚果 30g")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "鸡胸肉条+苹果",
                calories = 230,
                ingredients = listOf("即食鸡胸肉 100g", "苹果 1个")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "蛋白粉+牛奶",
                calories = 250,
                ingredients = listOf("蛋白粉 30g", "牛奶 300ml")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "奶酪+全麦饼干",
                calories = 200,
                ingredients = listOf("奶酪 40g", "全麦饼干 4片")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "花生酱+香蕉",
                calories = 240,
                ingredients = listOf("花生酱 20g", "香蕉 2根")
            ),
            PlanMeal(
                mealType = MealType.SNACK,
                name = "牛奶+燕麦",
                calories = 210,
                ingredients = listOf("牛奶 250ml", "燕麦 40g")
            )
        )

        // Days 8 to 14 repeat days 1 to 7 exactly, because every list is read at (day - 1) % 7.
        // Day 8 uses the same PlanMeal entries as day 1. The range 1..14 must stay equal to
        // duration in getAllPlans. totalCalories is the plan target, not a sum: day 1 adds to 550 +
        // 750 + 700 + 200 = 2200, while day 2 adds to 580 + 780 + 680 + 220 = 2260.
        return (1..14).map { day ->
            DailyPlan(
                day = day,
                totalCalories = 2200,
                meals = listOf(breakfast[(day - 1) % 7], lunch[(day - 1) % 7], dinner[(day - 1) % 7], snack[(day - 1) % 7])
            )
        }
    }
}
