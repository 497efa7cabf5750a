package com.norvovia.bean

/** Payloads of the API calls. */
data class BroadcastSwitchBean(val appBroadcastReminderSwitch: Boolean? = null)

data class BusinessManagerInfoBean(val status: String? = null)

class JdtAreaBean

class JdtCategoryBean

class JdtShopLinkBean

data class JdtProjectListBean(val records: List<recordsBean>? = null)

class recordsBean

data class AttrValBean(val color: String? = null)

data class SiteAttributeBean(val attrval: String? = null)

data class LiveRoomInfoBean(val id: String? = null, val generalizeShopId: String? = null)

data class InitDataBean(val domain: String? = null)

class CategoryBean

class MiniVideoBean

class MemberInfoBean

class IntegralBasicBean

class InuseTemplateBean

class PointsMallBean

class ShopBean

class StoreSettingBean

class TopicBean

data class FollowInfoBean(val agentId: String? = null)
