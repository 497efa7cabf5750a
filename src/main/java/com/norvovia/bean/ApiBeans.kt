/*
 * Defines API payload types: data classes whose fields are all nullable with null defaults, plus
 * classes with no fields.
 */
package com.norvovia.bean

/** Payloads of the API calls. */
data class BroadcastSwitchBean(val appBroadcastReminderSwitch: Boolean? = null)

data class BusinessManagerInfoBean(val status: String? = null)

class JdtAreaBean

class JdtCategoryBean

class JdtShopLinkBean

/**
 * records is null, not empty, when no list is given.
 */
data class JdtProjectListBean(val records: List<recordsBean>? = null)

/**
 * Has no fields, so each record carries no data of its own.
 */
class recordsBean

data class AttrValBean(val color: String? = null)

data class SiteAttributeBean(val attrval: String? = null)

data class LiveRoomInfoBean(val id: String? = null, val generalizeShopId: String? = null)

data class InitDataBean(val domain: String? = null)

class CategoryBean

class MiniVideoBean

/**
 * All four fields, including amount and level, are strings.
 */
data class MemberInfoBean(val title: String? = null, val createTime: String? = null, val amount: String? = null, val level: String? = null)

data class IntegralBasicBean(val integral: Int? = null, val title: String? = null)

/** The room's template in use; for indexType 8 (personal center) content is the page config JSON. */
data class InuseTemplateBean(val zbid: String? = null, val indexType: String? = null, val title: String? = null, val content: String? = null)

data class PointsMallBean(val id: String? = null, val name: String? = null, val points: Int? = null, val url: String? = null)

class ShopBean

/**
 * storeIsProtected is a nullable Boolean, so it has three states: true, false and null.
 */
data class StoreSettingBean(val storeIsProtected: Boolean? = null, val storeName: String? = null)

class TopicBean

data class FollowInfoBean(val agentId: String? = null)
