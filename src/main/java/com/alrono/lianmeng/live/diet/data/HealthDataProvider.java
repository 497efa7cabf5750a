/*
 * Holds a fixed, in-memory catalog of diet and health content: short articles grouped by category,
 * plus a set of question-and-answer pairs. All lists are built once when the class loads and are
 * never reassigned. Callers reach them through the shared INSTANCE. getAllTips joins the four
 * category lists into one on each call, while getAllQA returns its stored list directly.
 */
package com.alrono.lianmeng.live.diet.data;

import com.alrono.lianmeng.live.diet.bean.DietQA;
import com.alrono.lianmeng.live.diet.bean.HealthTip;
import com.alrono.lianmeng.live.diet.bean.TipCategory;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

public final class HealthDataProvider {
    /**
     * The single shared object; the private constructor stops other code from creating more.
     */
    @NotNull
    public static final HealthDataProvider INSTANCE = new HealthDataProvider();
    /**
     * Three articles, each tagged NUTRITION. The first position of every HealthTip is null, and
     * trailing arguments repeat the same values across every entry in this file.
     */
    @NotNull
    private static final List<HealthTip> nutritionTips = CollectionsKt.listOf(new HealthTip[]{new HealthTip(null, "蛋白质：身体的建筑材料", TipCategory.NUTRITION, "蛋白质是构成人体细胞的基本物质，参与肌肉生长、免疫调节等重要功能。\n\n每日推荐摄入量：\n- 成年人：每公斤体重0.8-1.0g\n- 健身人群：每公斤体重1.5-2.0g\n- 老年人：每公斤体重1.0-1.2g\n\n优质蛋白来源：\n1. 动物蛋白：鸡蛋、鸡胸肉、鱼肉、牛肉\n2. 植物蛋白：豆腐、豆浆、藜麦、坚果\n\n小贴士：不同来源的蛋白质搭配食用，氨基酸互补效果更好。", "了解蛋白质的重要性和每日摄入量", null, 5, false, 0, 0L, 929, null), new HealthTip(null, "碳水化合物：能量的主要来源", TipCategory.NUTRITION, "碳水化合物是人体最主要的能量来源，大脑几乎完全依赖葡萄糖供能。\n\n优质碳水选择：\n- 复合碳水：燕麦、糙米、全麦面包、红薯\n- 避免：精制糖、含糖饮料、甜点\n\n碳水摄入建议：\n- 占每日总热量的45-65%\n- 优先选择低GI食物\n- 运动前后适量补充", "如何科学摄入碳水化合物", null, 4, false, 0, 0L, 929, null), new HealthTip(null, "膳食纤维：肠道健康卫士", TipCategory.NUTRITION, "膳食纤维虽不能被人体消化吸收，但对健康至关重要。\n\n主要功效：\n- 促进肠道蠕动，预防便秘\n- 增加饱腹感，帮助控制体重\n- 降低血糖和胆固醇\n- 改善肠道菌群\n\n每日推荐：25-30g\n\n富含纤维的食物：\n- 蔬菜：西兰花、菠菜、芹菜\n- 水果：苹果、梨、莓类\n- 粗粮：燕麦、糙米、玉米\n- 豆类：黑豆、红豆、绿豆", "膳食纤维的重要性及食物来源", null, 3, false, 0, 0L, 929, null)});
    /**
     * Two articles tagged WEIGHT_LOSS, kept apart from the other categories so getAllTips can
     * order them by group.
     */
    @NotNull
    private static final List<HealthTip> weightLossTips = CollectionsKt.listOf(new HealthTip[]{new HealthTip(null, "科学减脂：热量缺口原理", TipCategory.WEIGHT_LOSS, "减脂的核心原理：消耗 > 摄入 = 热量缺口\n\n安全的热量缺口：\n- 每日减少300-500卡路里\n- 每周减重0.5-1kg为宜\n- 避免过度节食（<1200卡路里/天）\n\n提升代谢的方法：\n1. 增加肌肉量（力量训练）\n2. 规律进食，不要跳早餐\n3. 保证充足睡眠（7-8小时）\n4. 多喝水（每天2L以上）\n5. 适量摄入蛋白质", "了解减脂的科学原理和方法", null, 5, false, 0, 0L, 929, null), new HealthTip(null, "减脂期饮食技巧", TipCategory.WEIGHT_LOSS, "实用的减脂饮食技巧：\n\n1. 控制餐盘比例\n   - 1/2 蔬菜\n   - 1/4 蛋白质\n   - 1/4 优质碳水\n\n2. 进食顺序\n   先喝汤/水 → 再吃蔬菜 → 蛋白质 → 主食\n\n3. 放慢进食速度\n   每口咀嚼20-30次，用餐时间20分钟以上\n\n4. 选择低GI食物\n   血糖波动小，饱腹感持久\n\n5. 合理安排欺骗餐\n   每周1次，满足心理需求", "实用的减脂饮食技巧", null, 4, false, 0, 0L, 929, null)});
    /**
     * Two articles tagged HEALTH.
     */
    @NotNull
    private static final List<HealthTip> healthTips = CollectionsKt.listOf(new HealthTip[]{new HealthTip(null, "抗衰老的超级食物", TipCategory.HEALTH, "这些食物富含抗氧化物质，有助于延缓衰老：\n\n1. 蓝莓：花青素之王，保护视力\n2. 西兰花：萝卜硫素，抗癌抗氧化\n3. 三文鱼：Omega-3脂肪酸，护心健脑\n4. 坚果：维生素E，保护细胞膜\n5. 绿茶：茶多酚，清除自由基\n6. 番茄：番茄红素，防晒抗衰老\n7. 黑巧克力：可可多酚，改善心血管\n\n建议每天摄入3-5种，多样化搭配效果更佳。", "8种抗衰老超级食物推荐", null, 3, false, 0, 0L, 929, null), new HealthTip(null, "护心饮食法则", TipCategory.HEALTH, "保护心血管的饮食原则：\n\n多吃：\n- 深海鱼类（富含Omega-3）\n- 全谷物（燕麦、糙米）\n- 坚果（每天一小把）\n- 蔬菜水果（每天5份以上）\n- 橄榄油（代替动物油）\n\n少吃：\n- 反式脂肪（人造奶油、油炸食品）\n- 高盐食物（咸菜、腌制品）\n- 加工肉类（香肠、培根）\n- 含糖饮料\n\n地中海饮食模式是目前公认最护心的饮食方式。", "保护心血管的饮食建议", null, 4, false, 0, 0L, 929, null)});
    /**
     * Passes one HealthTip rather than an array, so this list holds a single EATING_HABIT article.
     */
    @NotNull
    private static final List<HealthTip> eatingHabitTips = CollectionsKt.listOf(new HealthTip(null, "规律三餐的重要性", TipCategory.EATING_HABIT, "规律进餐对身体的好处：\n\n1. 稳定血糖\n   避免血糖大起大落，减少脂肪堆积\n\n2. 维持代谢\n   长时间不进食会降低基础代谢\n\n3. 保护肠胃\n   避免胃酸伤害胃黏膜\n\n4. 控制食欲\n   避免过度饥饿导致的暴饮暴食\n\n建议进餐时间：\n- 早餐：7:00-9:00\n- 午餐：11:30-13:30\n- 晚餐：17:30-19:30", "为什么要规律吃三餐", null, 3, false, 0, 0L, 929, null));
    /**
     * Five entries kept in one list whatever their category. Each DietQA carries its own
     * TipCategory, so three WEIGHT_LOSS, one NUTRITION and one HEALTH item sit side by side in
     * declaration order.
     */
    @NotNull
    private static final List<DietQA> dietQA = CollectionsKt.listOf(new DietQA[]{new DietQA(null, "晚上吃水果会发胖吗？", "水果本身热量不高，但果糖如果消耗不完会转化为脂肪储存。建议晚餐后2小时内不要进食，如果想吃水果，最好在晚餐前或作为加餐。", TipCategory.WEIGHT_LOSS, 0, true, 17, null), new DietQA(null, "代餐可以代替正餐吗？", "代餐可以短期使用，但不建议长期代替正餐。最好的方式是选择天然食物，代餐仅用于应急。长期代餐可能导致营养不均衡。", TipCategory.WEIGHT_LOSS, 0, true, 17, null), new DietQA(null, "鸡蛋黄要不要吃？", "健康人群可以吃全蛋，蛋黄富含卵磷脂、维生素A/D/E等营养素。胆固醇偏高的人群可隔天吃一个蛋黄或只吃蛋白。", TipCategory.NUTRITION, 0, false, 49, null), new DietQA(null, "减肥期间可以吃主食吗？", "可以，但要选择优质碳水，如糙米、燕麦、红薯等，控制分量。完全不吃主食会导致低血糖、姨妈出走、掉肌肉等问题。", TipCategory.WEIGHT_LOSS, 0, true, 17, null), new DietQA(null, "空腹可以喝咖啡吗？", "不建议空腹喝咖啡，咖啡因会刺激胃酸分泌，可能导致胃部不适。最好搭配早餐或在餐后饮用。", TipCategory.HEALTH, 0, false, 49, null)});
    public static final int $stable = 8;

    /**
     * Private, so INSTANCE stays the only object of this class.
     */
    private HealthDataProvider() {
    }

    @NotNull
    public final List<HealthTip> getAllTips() {
        // Each plus call builds a new list, so every call returns a fresh combined list of 3 + 2 +
        // 2 + 1 = 8 tips. They come in group order: nutrition, weight loss, health, then eating
        // habits.
        return CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(nutritionTips, weightLossTips), healthTips), eatingHabitTips);
    }

    @NotNull
    public final List<DietQA> getAllQA() {
        // Unlike getAllTips, hands back the same stored list object every time without building a
        // new one.
        return dietQA;
    }
}
