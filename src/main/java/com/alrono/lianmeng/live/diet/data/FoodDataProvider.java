/*
 * Holds a fixed catalogue of 43 food entries, split into eight private static lists by category,
 * and returns them as one combined list. Every entry goes through the food helper when the class
 * initializes. That helper derives an id when none is given, turns a null image URL or description
 * into an empty string, and turns null lists into empty lists. As a result, the stored beans never
 * hold null in any of those fields. Nothing changes after initialization, so callers only need
 * INSTANCE.getAllFoods(). Each call rebuilds the merged list in a fixed category order from the
 * same entry objects.
 */
package com.alrono.lianmeng.live.diet.data;

import com.alrono.lianmeng.live.diet.bean.FoodCategory;
import com.alrono.lianmeng.live.diet.bean.FoodEncyclopedia;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

/**
 * 食物百科数据提供者
 *
 * 提供完整的食物百科数据，包括：
 * - 主食类
 * - 肉类
 * - 蔬菜类
 * - 水果类
 * - 海鲜类
 * - 豆制品类
 * - 坚果类
 * - 饮品类
 */
public final class FoodDataProvider {

    /**
     * The only instance, since the constructor is private, and getAllFoods is an instance method,
     * so every caller goes through this field. It is created first during class initialization,
     * before the category lists below it are filled. The constructor reads none of those lists.
     * getAllFoods reads the static fields only when it is called, and Java finishes initializing
     * this class before another class can read INSTANCE. By then all eight lists are populated.
     */
    @NotNull
    public static final FoodDataProvider INSTANCE = new FoodDataProvider();

    /**
     * 获取所有食物数据
     */
    @NotNull
    public final List<FoodEncyclopedia> getAllFoods() {
        // Seven nested Kotlin plus calls join the eight lists. Each call returns a new list
        // holding the left elements followed by the right ones, so the result follows this order:
        // 8 staple, 6 meat, 6 vegetable, 6 fruit, 4 seafood, 4 soy, 4 nut, 5 beverage, which is 43
        // entries in total. For example, the first fruit sits at index 8+6+6 = 20, and the
        // beverages occupy indexes 38 to 42. A new outer list is built on every call, but its
        // elements are the same FoodEncyclopedia objects each time. The two soy-milk entries both
        // appear, one under SOY and one under BEVERAGE.
        return CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(stapleFoods,
                meatFoods), vegetableFoods), fruitFoods), seafoodFoods),
                soyFoods), nutFoods), beverageFoods);
    }

    /**
     * ==========================================
     * 主食类（8种）
     * ==========================================
     */
    @NotNull
    private static final List<FoodEncyclopedia> stapleFoods = CollectionsKt.listOf(
            food(
                    null, "燕麦", FoodCategory.STAPLE, 377, 15.0f, 61.6f, 6.7f, 10.6f, 0f, 0f, null,
                    "燕麦是一种低糖、高营养、高能食品，富含膳食纤维，有助于控制血糖和胆固醇。",
                    CollectionsKt.listOf("降低胆固醇", "控制血糖", "促进消化", "增加饱腹感"),
                    CollectionsKt.listOf("糖尿病患者", "减肥人群", "便秘人群"),
                    CollectionsKt.listOf("肠胃功能弱者"),
                    CollectionsKt.listOf("可用牛奶冲泡", "可搭配水果坚果", "煮粥口感更佳")
            ),
            food(
                    null, "糙米", FoodCategory.STAPLE, 348, 7.9f, 75.0f, 2.7f, 3.4f, 0f, 0f, null,
                    "糙米是未经精加工的大米，保留了麸皮和胚芽，营养价值更高。",
                    CollectionsKt.listOf("富含B族维生素", "促进肠道健康", "稳定血糖"),
                    CollectionsKt.listOf("健身人群", "减肥人群"),
                    CollectionsKt.listOf("消化不良者"),
                    null
            ),
            food(
                    null, "红薯", FoodCategory.STAPLE, 86, 1.6f, 20.1f, 0.1f, 3.0f, 0f, 0f, null,
                    "红薯富含膳食纤维和β-胡萝卜素，是优质碳水来源。",
                    CollectionsKt.listOf("护眼", "抗氧化", "促进肠道蠕动"),
                    CollectionsKt.listOf("所有人"),
                    CollectionsKt.listOf("胃酸过多者"),
                    CollectionsKt.listOf("蒸煮最佳", "可烤着吃", "搭配蛋白质食用")
            ),
            food(
                    null, "全麦面包", FoodCategory.STAPLE, 247, 13.0f, 41.0f, 3.4f, 6.0f, 0f, 0f, null,
                    "全麦面包由全麦粉制成，富含膳食纤维和B族维生素，是健康早餐首选。",
                    CollectionsKt.listOf("稳定血糖", "促进消化", "增加饱腹感", "营养丰富"),
                    CollectionsKt.listOf("减肥人群", "糖尿病患者", "健身人群"),
                    CollectionsKt.listOf("麸质过敏者"),
                    CollectionsKt.listOf("可烤后食用", "搭配牛油果", "做三明治")
            ),
            food(
                    null, "藜麦", FoodCategory.STAPLE, 368, 14.1f, 64.2f, 6.1f, 7.0f, 0f, 0f, null,
                    "藜麦是完全蛋白谷物，含有人体必需的所有氨基酸，营养价值极高。",
                    CollectionsKt.listOf("完全蛋白", "无麸质", "高纤维", "低升糖"),
                    CollectionsKt.listOf("素食者", "健身人群", "麸质过敏者"),
                    null,
                    CollectionsKt.listOf("煮饭或煮粥", "沙拉配料", "提前浸泡")
            ),
            food(
                    null, "紫薯", FoodCategory.STAPLE, 82, 1.3f, 18.0f, 0.2f, 2.5f, 0f, 0f, null,
                    "紫薯富含花青素，抗氧化能力强，是天然的美容食品。",
                    CollectionsKt.listOf("抗氧化", "护眼", "美容养颜", "促进消化"),
                    CollectionsKt.listOf("女性", "老年人", "用眼人群"),
                    null,
                    CollectionsKt.listOf("蒸煮保留营养", "可做紫薯泥", "搭配牛奶")
            ),
            food(
                    null, "玉米", FoodCategory.STAPLE, 112, 4.0f, 22.8f, 1.2f, 2.7f, 0f, 0f, null,
                    "玉米含有丰富的膳食纤维和维生素，是优质的粗粮选择。",
                    CollectionsKt.listOf("护眼", "促进消化", "降低胆固醇"),
                    CollectionsKt.listOf("所有人", "减肥人群"),
                    null,
                    CollectionsKt.listOf("蒸煮食用", "可做玉米沙拉", "煲汤")
            ),
            food(
                    null, "黑米", FoodCategory.STAPLE, 341, 9.4f, 72.0f, 2.5f, 3.9f, 0f, 0f, null,
                    "黑米被称为'黑珍珠'，富含花青素和铁质，有补血养颜功效。",
                    CollectionsKt.listOf("补血养颜", "抗氧化", "乌发", "护眼"),
                    CollectionsKt.listOf("女性", "贫血人群", "老年人"),
                    CollectionsKt.listOf("消化不良者"),
                    CollectionsKt.listOf("提前浸泡", "煮粥食用", "搭配红枣")
            )
    );

    /**
     * ==========================================
     * 肉类（6种）
     * ==========================================
     */
    @NotNull
    private static final List<FoodEncyclopedia> meatFoods = CollectionsKt.listOf(
            food(
                    null, "鸡胸肉", FoodCategory.MEAT, 165, 31.0f, 0f, 3.6f, 0f, 0f, 0f, null,
                    "鸡胸肉是优质蛋白来源，脂肪含量低，是健身人士首选。",
                    CollectionsKt.listOf("增肌减脂", "高蛋白低脂", "饱腹感强"),
                    CollectionsKt.listOf("健身人群", "减肥人群", "增肌人群"),
                    null,
                    CollectionsKt.listOf("水煮或烤制", "切片更入味", "可搭配蔬菜沙拉")
            ),
            food(
                    null, "鸡蛋", FoodCategory.MEAT, 155, 13.0f, 1.1f, 11.0f, 0f, 0f, 0f, null,
                    "鸡蛋营养全面，蛋白质生物价高，是天然的营养宝库。",
                    CollectionsKt.listOf("优质蛋白", "富含卵磷脂", "维生素丰富"),
                    CollectionsKt.listOf("所有人"),
                    CollectionsKt.listOf("高胆固醇患者需适量"),
                    CollectionsKt.listOf("水煮最佳", "避免油炸", "蛋黄蛋白同食")
            ),
            food(
                    null, "三文鱼", FoodCategory.MEAT, 208, 20.0f, 0f, 13.0f, 0f, 0f, 0f, null,
                    "三文鱼富含Omega-3脂肪酸，对心脑血管健康有益。",
                    CollectionsKt.listOf("护心健脑", "抗炎", "改善皮肤"),
                    CollectionsKt.listOf("中老年人", "孕妇", "用脑人群"),
                    null,
                    CollectionsKt.listOf("低温慢煎", "可生食", "搭配柠檬汁")
            ),
            food(
                    null, "牛肉", FoodCategory.MEAT, 250, 26.0f, 0f, 15.0f, 0f, 0f, 0f, null,
                    "牛肉富含蛋白质和铁元素，是补血强身的佳品。",
                    CollectionsKt.listOf("补铁补血", "增强体力", "促进肌肉生长"),
                    CollectionsKt.listOf("贫血人群", "健身人群", "青少年"),
                    CollectionsKt.listOf("痛风患者", "肾病患者"),
                    CollectionsKt.listOf("炖煮软烂", "可煎牛排", "搭配番茄")
            ),
            food(
                    null, "瘦猪肉", FoodCategory.MEAT, 143, 20.3f, 1.5f, 6.2f, 0f, 0f, 0f, null,
                    "瘦猪肉是优质蛋白来源，富含维生素B1和锌元素。",
                    CollectionsKt.listOf("补充B族维生素", "增强免疫力", "促进代谢"),
                    CollectionsKt.listOf("一般人群", "儿童"),
                    null,
                    CollectionsKt.listOf("快炒保持嫩度", "做汤鲜美", "搭配蔬菜")
            ),
            food(
                    null, "鸭肉", FoodCategory.MEAT, 337, 19.7f, 0f, 28.0f, 0f, 0f, 0f, null,
                    "鸭肉性凉，富含蛋白质和B族维生素，适合夏季食用。",
                    CollectionsKt.listOf("滋阴养胃", "利水消肿", "富含B族"),
                    CollectionsKt.listOf("体热者", "夏季食用"),
                    CollectionsKt.listOf("胃寒者", "腹泻者"),
                    CollectionsKt.listOf("可炖汤", "烤制去油", "搭配冬瓜")
            )
    );

    /**
     * ==========================================
     * 蔬菜类（6种）
     * ==========================================
     */
    @NotNull
    private static final List<FoodEncyclopedia> vegetableFoods = CollectionsKt.listOf(
            food(
                    null, "西兰花", FoodCategory.VEGETABLE, 34, 2.8f, 7.0f, 0.4f, 2.6f, 0f, 0f, null,
                    "西兰花是十字花科蔬菜之王，富含抗氧化物质。",
                    CollectionsKt.listOf("抗癌", "增强免疫力", "护眼"),
                    CollectionsKt.listOf("所有人"),
                    null,
                    CollectionsKt.listOf("蒸煮保留营养", "不要过度烹饪", "可搭配蒜片")
            ),
            food(
                    null, "菠菜", FoodCategory.VEGETABLE, 23, 2.9f, 3.6f, 0.4f, 2.2f, 0f, 0f, null,
                    "菠菜富含铁和叶酸，是补血佳品。",
                    CollectionsKt.listOf("补血", "护眼", "降血压"),
                    CollectionsKt.listOf("贫血人群", "孕妇"),
                    CollectionsKt.listOf("肾结石患者"),
                    CollectionsKt.listOf("焯水去草酸", "凉拌或快炒", "搭配维C食物")
            ),
            food(
                    null, "胡萝卜", FoodCategory.VEGETABLE, 41, 0.9f, 9.6f, 0.2f, 2.8f, 0f, 0f, null,
                    "胡萝卜富含β-胡萝卜素，在体内转化为维生素A，护眼效果佳。",
                    CollectionsKt.listOf("护眼", "增强免疫力", "美容护肤"),
                    CollectionsKt.listOf("用眼人群", "儿童", "皮肤干燥者"),
                    null,
                    CollectionsKt.listOf("过油更易吸收", "可榨汁饮用", "炖汤")
            ),
            food(
                    null, "西红柿", FoodCategory.VEGETABLE, 18, 0.9f, 3.9f, 0.2f, 1.2f, 0f, 0f, null,
                    "西红柿富含番茄红素，是强效的抗氧化剂。",
                    CollectionsKt.listOf("抗氧化", "护心", "防晒美白"),
                    CollectionsKt.listOf("所有人", "女性"),
                    null,
                    CollectionsKt.listOf("熟吃吸收更好", "做汤做酱", "凉拌生吃")
            ),
            food(
                    null, "黄瓜", FoodCategory.VEGETABLE, 16, 0.7f, 3.6f, 0.1f, 0.5f, 0f, 0f, null,
                    "黄瓜水分含量高，热量极低，是减肥佳品。",
                    CollectionsKt.listOf("补水", "减肥", "美容"),
                    CollectionsKt.listOf("减肥人群", "糖尿病人群"),
                    null,
                    CollectionsKt.listOf("凉拌生吃", "做沙拉", "敷面膜")
            ),
            food(
                    null, "芹菜", FoodCategory.VEGETABLE, 16, 0.7f, 3.0f, 0.1f, 1.6f, 0f, 0f, null,
                    "芹菜富含膳食纤维和钾，有助于降血压。",
                    CollectionsKt.listOf("降血压", "促进消化", "利尿消肿"),
                    CollectionsKt.listOf("高血压人群", "减肥人群"),
                    null,
                    CollectionsKt.listOf("快炒保持脆嫩", "可榨汁饮用", "做汤")
            )
    );

    /**
     * ==========================================
     * 水果类（6种）
     * ==========================================
     */
    @NotNull
    private static final List<FoodEncyclopedia> fruitFoods = CollectionsKt.listOf(
            food(
                    null, "蓝莓", FoodCategory.FRUIT, 57, 0.7f, 14.0f, 0.3f, 2.4f, 10.0f, 0f, null,
                    "蓝莓是超级食物，花青素含量极高。",
                    CollectionsKt.listOf("抗氧化", "护眼", "改善记忆力"),
                    CollectionsKt.listOf("用眼人群", "老年人"),
                    null,
                    CollectionsKt.listOf("直接食用", "可做酸奶杯", "冷冻后口感更佳")
            ),
            food(
                    null, "牛油果", FoodCategory.FRUIT, 160, 2.0f, 8.5f, 14.7f, 6.7f, 0f, 0f, null,
                    "牛油果富含健康单不饱和脂肪酸。",
                    CollectionsKt.listOf("护心", "滋润皮肤", "增加饱腹感"),
                    CollectionsKt.listOf("生酮饮食者", "减肥人群"),
                    null,
                    CollectionsKt.listOf("做沙拉", "涂面包", "做奶昔")
            ),
            food(
                    null, "苹果", FoodCategory.FRUIT, 52, 0.3f, 14.0f, 0.2f, 2.4f, 10.0f, 0f, null,
                    "苹果富含果胶和膳食纤维，是'一天一苹果，医生远离我'的代表。",
                    CollectionsKt.listOf("促进消化", "降低胆固醇", "抗氧化"),
                    CollectionsKt.listOf("所有人"),
                    null,
                    CollectionsKt.listOf("带皮吃更好", "可做苹果派", "榨汁饮用")
            ),
            food(
                    null, "香蕉", FoodCategory.FRUIT, 89, 1.1f, 22.8f, 0.3f, 2.6f, 12.0f, 0f, null,
                    "香蕉富含钾元素和碳水化合物，是运动前后的理想食物。",
                    CollectionsKt.listOf("补充能量", "补钾", "改善心情"),
                    CollectionsKt.listOf("运动人群", "便秘人群"),
                    CollectionsKt.listOf("糖尿病患者需控制"),
                    CollectionsKt.listOf("运动前食用", "做香蕉奶昔", "烘焙用")
            ),
            food(
                    null, "猕猴桃", FoodCategory.FRUIT, 61, 1.1f, 15.0f, 0.5f, 3.0f, 9.0f, 0f, null,
                    "猕猴桃是维C之王，一颗即可满足每日维C需求。",
                    CollectionsKt.listOf("维C丰富", "促进消化", "美白养颜"),
                    CollectionsKt.listOf("所有人", "美白需求者"),
                    null,
                    CollectionsKt.listOf("成熟后食用", "做水果沙拉", "榨汁")
            ),
            food(
                    null, "草莓", FoodCategory.FRUIT, 32, 0.7f, 7.7f, 0.3f, 2.0f, 4.9f, 0f, null,
                    "草莓低糖低卡，富含维C和抗氧化物质。",
                    CollectionsKt.listOf("低卡美容", "抗氧化", "护眼"),
                    CollectionsKt.listOf("减肥人群", "女性"),
                    null,
                    CollectionsKt.listOf("现买现吃", "做甜品装饰", "搭配酸奶")
            )
    );

    /**
     * ==========================================
     * 海鲜类（4种）
     * ==========================================
     */
    @NotNull
    private static final List<FoodEncyclopedia> seafoodFoods = CollectionsKt.listOf(
            food(
                    null, "虾仁", FoodCategory.SEAFOOD, 85, 20.0f, 0f, 0.5f, 0f, 0f, 0f, null,
                    "虾仁高蛋白低脂肪，易消化吸收。",
                    CollectionsKt.listOf("优质蛋白", "补钙", "低脂"),
                    CollectionsKt.listOf("健身人群", "儿童"),
                    null,
                    CollectionsKt.listOf("快炒保持嫩度", "去虾线", "可蒸可煮")
            ),
            food(
                    null, "鳕鱼", FoodCategory.SEAFOOD, 82, 17.8f, 0f, 0.7f, 0f, 0f, 0f, null,
                    "鳕鱼是深海鱼，肉质细嫩，几乎无刺，富含优质蛋白。",
                    CollectionsKt.listOf("高蛋白低脂", "易消化", "富含DHA"),
                    CollectionsKt.listOf("儿童", "老人", "减肥人群"),
                    null,
                    CollectionsKt.listOf("清蒸最佳", "可煎烤", "注意火候")
            ),
            food(
                    null, "海带", FoodCategory.SEAFOOD, 43, 1.7f, 9.1f, 0.6f, 2.5f, 0f, 0f, null,
                    "海带富含碘和膳食纤维，是天然的低卡食品。",
                    CollectionsKt.listOf("补碘", "降血压", "排毒"),
                    CollectionsKt.listOf("缺碘人群", "高血压人群"),
                    CollectionsKt.listOf("甲亢患者"),
                    CollectionsKt.listOf("做汤鲜美", "凉拌", "提前泡发")
            ),
            food(
                    null, "扇贝", FoodCategory.SEAFOOD, 111, 20.3f, 4.8f, 0.6f, 0f, 0f, 0f, null,
                    "扇贝肉质鲜美，富含锌元素和优质蛋白。",
                    CollectionsKt.listOf("补锌", "增强免疫力", "高蛋白低脂"),
                    CollectionsKt.listOf("男性", "儿童"),
                    null,
                    CollectionsKt.listOf("蒜蓉蒸制", "快炒", "注意火候")
            )
    );

    /**
     * ==========================================
     * 豆制品类（4种）
     * ==========================================
     */
    @NotNull
    private static final List<FoodEncyclopedia> soyFoods = CollectionsKt.listOf(
            food(
                    null, "豆腐", FoodCategory.SOY, 76, 8.0f, 1.9f, 4.8f, 0.3f, 0f, 0f, null,
                    "豆腐是优质植物蛋白来源，适合素食者。",
                    CollectionsKt.listOf("植物蛋白", "补钙", "低脂"),
                    CollectionsKt.listOf("素食者", "减肥人群"),
                    null,
                    CollectionsKt.listOf("可煎可煮", "做汤鲜美", "凉拌清爽")
            ),
            food(
                    null, "豆浆", FoodCategory.SOY, 45, 3.6f, 2.9f, 1.8f, 1.2f, 0f, 0f, null,
                    "豆浆是大豆磨制而成，含有大豆异黄酮，对女性健康有益。",
                    CollectionsKt.listOf("植物蛋白", "调节激素", "补钙"),
                    CollectionsKt.listOf("女性", "素食者"),
                    CollectionsKt.listOf("痛风患者"),
                    CollectionsKt.listOf("必须煮熟饮用", "早餐搭配", "可加坚果")
            ),
            food(
                    null, "腐竹", FoodCategory.SOY, 461, 44.6f, 22.0f, 21.7f, 1.0f, 0f, 0f, null,
                    "腐竹是豆浆煮沸后表面凝结的薄膜，浓缩了大豆营养，蛋白含量高。",
                    CollectionsKt.listOf("高蛋白", "补钙", "浓缩营养"),
                    CollectionsKt.listOf("素食者", "需要补蛋白者"),
                    null,
                    CollectionsKt.listOf("提前泡发", "凉拌或炒菜", "做汤")
            ),
            food(
                    null, "毛豆", FoodCategory.SOY, 131, 13.1f, 10.5f, 5.0f, 5.0f, 0f, 0f, null,
                    "毛豆是未成熟的黄豆，鲜嫩可口，富含膳食纤维。",
                    CollectionsKt.listOf("高蛋白", "高纤维", "补钙"),
                    CollectionsKt.listOf("所有人", "减肥人群"),
                    null,
                    CollectionsKt.listOf("水煮食用", "带皮煮更香", "可做沙拉")
            )
    );

    /**
     * ==========================================
     * 坚果类（4种）
     * ==========================================
     */
    @NotNull
    private static final List<FoodEncyclopedia> nutFoods = CollectionsKt.listOf(
            food(
                    null, "核桃", FoodCategory.NUT, 654, 15.2f, 13.7f, 65.2f, 6.7f, 0f, 0f, null,
                    "核桃富含不饱和脂肪酸，有补脑功效。",
                    CollectionsKt.listOf("补脑", "护心", "抗氧化"),
                    CollectionsKt.listOf("学生", "脑力劳动者"),
                    CollectionsKt.listOf("腹泻者"),
                    CollectionsKt.listOf("每天2-3个", "直接食用", "可打豆浆")
            ),
            food(
                    null, "杏仁", FoodCategory.NUT, 579, 21.2f, 21.6f, 49.9f, 12.5f, 0f, 0f, null,
                    "杏仁富含维E和单不饱和脂肪酸，是天然的美容坚果。",
                    CollectionsKt.listOf("美容护肤", "护心", "高维E"),
                    CollectionsKt.listOf("女性", "皮肤干燥者"),
                    null,
                    CollectionsKt.listOf("每天10-15颗", "做杏仁奶", "烘焙用")
            ),
            food(
                    null, "南瓜籽", FoodCategory.NUT, 559, 30.2f, 10.7f, 49.1f, 6.0f, 0f, 0f, null,
                    "南瓜籽富含锌和镁，对男性前列腺健康有益。",
                    CollectionsKt.listOf("补锌", "改善睡眠", "护前列腺"),
                    CollectionsKt.listOf("男性", "失眠人群"),
                    null,
                    CollectionsKt.listOf("炒熟食用", "每天一小把", "可做零食")
            ),
            food(
                    null, "腰果", FoodCategory.NUT, 553, 18.2f, 30.2f, 43.9f, 3.3f, 0f, 0f, null,
                    "腰果口感香脆，富含铁和锌，是受欢迎的营养坚果。",
                    CollectionsKt.listOf("补铁", "护心", "增加能量"),
                    CollectionsKt.listOf("贫血人群", "素食者"),
                    null,
                    CollectionsKt.listOf("每天一小把", "做菜配料", "注意热量")
            )
    );

    /**
     * ==========================================
     * 饮品类（5种）
     * ==========================================
     */
    @NotNull
    private static final List<FoodEncyclopedia> beverageFoods = CollectionsKt.listOf(
            food(
                    null, "绿茶", FoodCategory.BEVERAGE, 2, 0.3f, 0.2f, 0f, 0f, 0f, 0f, null,
                    "绿茶富含茶多酚，具有抗氧化作用。",
                    CollectionsKt.listOf("抗氧化", "提神", "助消化"),
                    CollectionsKt.listOf("成年人"),
                    CollectionsKt.listOf("胃寒者", "孕妇"),
                    CollectionsKt.listOf("80度水冲泡", "现泡现喝", "饭后饮用")
            ),
            food(
                    null, "黑咖啡", FoodCategory.BEVERAGE, 2, 0.3f, 0f, 0f, 0f, 0f, 0f, null,
                    "黑咖啡几乎无热量，富含咖啡因，可提神醒脑。",
                    CollectionsKt.listOf("提神", "促进代谢", "抗氧化"),
                    CollectionsKt.listOf("成年人", "运动前"),
                    CollectionsKt.listOf("失眠者", "胃酸过多者", "孕妇"),
                    CollectionsKt.listOf("上午饮用", "不加糖奶更佳", "适量饮用")
            ),
            food(
                    null, "柠檬水", FoodCategory.BEVERAGE, 29, 0.1f, 9.3f, 0f, 0.1f, 0f, 0f, null,
                    "柠檬水富含维C，是天然的美容饮品。",
                    CollectionsKt.listOf("美白", "促进消化", "补水"),
                    CollectionsKt.listOf("所有人"),
                    null,
                    CollectionsKt.listOf("温水冲泡", "晨起饮用", "不加糖")
            ),
            food(
                    null, "蜂蜜水", FoodCategory.BEVERAGE, 64, 0f, 17.0f, 0f, 0f, 0f, 0f, null,
                    "蜂蜜水温和滋润，有润肠通便功效。",
                    CollectionsKt.listOf("润肠", "补充能量", "抗菌"),
                    CollectionsKt.listOf("便秘人群", "一般人群"),
                    CollectionsKt.listOf("糖尿病患者", "1岁以下婴儿"),
                    CollectionsKt.listOf("温水冲泡", "晨起空腹", "睡前也可")
            ),
            food(
                    null, "豆浆", FoodCategory.BEVERAGE, 45, 3.6f, 2.9f, 1.8f, 1.2f, 0f, 0f, null,
                    "豆浆是大豆磨制而成，是传统的营养早餐饮品。",
                    CollectionsKt.listOf("植物蛋白", "补钙", "调节激素"),
                    CollectionsKt.listOf("女性", "素食者"),
                    CollectionsKt.listOf("痛风患者"),
                    CollectionsKt.listOf("必须煮熟", "早餐饮用", "可加燕麦")
            )
    );

    /**
     * Fills what the entries leave null with the bean defaults, and a missing id with a stable one.
     */
    private static FoodEncyclopedia food(String id, String name, FoodCategory category, int calories,
            float protein, float carbs, float fat, float fiber, float sugar, float sodium, String imageUrl,
            String description, List<String> benefits, List<String> suitableFor,
            List<String> unsuitableFor, List<String> cookingTips) {
        // The arguments are positional. After the category, the order is calories as an int, then
        // protein, carbs, fat, fiber, sugar and sodium as floats, so a value shifted by one slot
        // lands silently in the wrong nutrient. A null id becomes the category constant name, an
        // underscore and the food name. For example, FoodCategory.STAPLE with "燕麦" gives
        // "STAPLE_燕麦". Every entry here passes a null id, so ids are unique only while each
        // category and name pair is unique. The two soy-milk entries stay distinct as SOY_豆浆 and
        // BEVERAGE_豆浆. A null imageUrl or description becomes "".
        return new FoodEncyclopedia(id != null ? id : category.name() + "_" + name, name, category, calories,
                protein, carbs, fat, fiber, sugar, sodium, imageUrl != null ? imageUrl : "",
                description != null ? description : "", orEmpty(benefits), orEmpty(suitableFor),
                orEmpty(unsuitableFor), orEmpty(cookingTips));
    }

    /**
     * Lets the entry tables leave any of the four string lists as null, as 糙米 does for its cooking
     * tips and 藜麦 does for its unsuitable groups. The bean then always receives a list it can
     * iterate without a null check.
     */
    private static List<String> orEmpty(List<String> list) {
        // A non-null argument is returned as the same list object, with no copy made. Null maps to
        // Kotlin's empty list, which is read-only, so code that tries to add to an empty benefits
        // or tips list fails at runtime. Code that only reads or iterates the list sees zero
        // elements.
        return list != null ? list : CollectionsKt.<String>emptyList();
    }

    /**
     * Private, so INSTANCE is the only object of this type. All catalogue data lives in static
     * fields, so the constructor has nothing to set up.
     */
    private FoodDataProvider() {
    }
}
