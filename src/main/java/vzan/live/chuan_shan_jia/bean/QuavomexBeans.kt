package vzan.live.chuan_shan_jia.bean

/** The points a rewarded unlock earns, when the room has points switched on. */
data class QuavomexPointsConfigBean(
    val integralCount: Int? = null,
    val title: String? = null,
    val isOpenIntegral: Boolean? = null
)

/** Episodes free to watch, and episodes one rewarded ad unlocks. */
data class QuavomexSignBean(
    val freeEpisodes: Int? = null,
    val adversEpisodes: Int? = null
)

/** An unlock to record for the user: the drama, the first episode and how many were unlocked. */
data class QuavomexReportUnlockData(
    val dramaId: Long? = null,
    val episode: Int? = null,
    val count: Int? = null
)

data class ShortPlayBean(
    val id: Long = 0,
    val title: String? = null,
    val coverImage: String? = null,
    val total: Int = 0,
    val episode: Int? = null,
    val desc: String? = null
)

data class ShortPlayListBean(
    val total: Int = 0,
    val list: List<ShortPlayBean>? = null
)
