package app.api;

/**
 * API 接口常量定义
 * 管理所有后端接口地址
 */
public class ApiEndpoints {

    // ==================== 基础域名 ====================
    
    /** 主站 API 基础地址 */
    public static final String BASE_URL = "https://www.recruit.example/API/index.php?r=";
    
    /** 合作方 API 基础地址 */
    public static final String PARTNER_BASE_URL = "https://www.recruit.example/partner/API/index.php?r=";
    
    // ==================== 用户认证模块 ====================
    
    /** 短信登录 */
    public static final String USER_LOGIN_BY_SMS = BASE_URL + "user/loginBySms";
    
    /** 微信登录 */
    public static final String USER_LOGIN_BY_WX = BASE_URL + "user/loginByWx";
    
    /** 登录 */
    public static final String USER_LOGIN = BASE_URL + "user/login";
    
    /** 退出登录 */
    public static final String USER_LOGOUT = BASE_URL + "user/logout";
    
    /** 短信 - 登录绑定 */
    public static final String USER_LOGIN_BIND_SMS = BASE_URL + "sms/loginBind";
    
    /** 短信 - 登录验证 */
    public static final String USER_LOGIN_VERIFY_SMS = BASE_URL + "sms/loginVerify";
    
    /** 获取用户信息 */
    public static final String USER_INFO_PROFILE = BASE_URL + "userInfo/profile";
    
    /** 更新用户信息 */
    public static final String USER_INFO_UPDATE = BASE_URL + "userInfo/update";
    
    /** 绑定微信 */
    public static final String USER_INFO_BIND_WX = BASE_URL + "userInfo/bindWx";
    
    /** 绑定手机 */
    public static final String USER_INFO_BIND_TEL = BASE_URL + "userInfo/bindTel";
    
    /** 获取绑定信息 */
    public static final String USER_INFO_BIND_INFO = BASE_URL + "userInfo/bindInfo";
    
    /** 用户搜索 */
    public static final String USER_INFO_SEARCH = BASE_URL + "userInfo/search";
    
    /** 获取聊天信息 */
    public static final String USER_INFO_CHAT = BASE_URL + "userInfo/chat";
    
    /** 获取注册信息 */
    public static final String USER_INFO_REG_INFO = BASE_URL + "userInfo/regInfo";
    
    /** 更新注册信息 */
    public static final String USER_INFO_REG_UPDATE = BASE_URL + "userInfo/regUpdate";
    
    /** 支付后用户信息 */
    public static final String USER_INFO_AFTER_PAY = BASE_URL + "userInfo/afterPay";
    
    /** 记录下载日志 */
    public static final String USER_DOWNLOAD_LOG = BASE_URL + "user/downloadLog";
    
    /** 账号解绑 */
    public static final String USER_ACCOUNT_UNBIND = BASE_URL + "userInfo/accountUnBind";
    
    /** 黑名单 - 创建 */
    public static final String USER_BLACK_CREATE = BASE_URL + "userBlack/create";
    
    /** 黑名单 - 删除 */
    public static final String USER_BLACK_DELETE = BASE_URL + "userBlack/delete";
    
    /** 黑名单 - 列表 */
    public static final String USER_BLACK_LIST = BASE_URL + "userBlack/list";
    
    /** 消息 - 未读数 */
    public static final String MESSAGE_UNREAD_NUM = BASE_URL + "message/unreadNum";
    
    // ==================== 用户关系模块 ====================
    
    /** 用户关系 - 关注 */
    public static final String USER_RELATION_FOLLOW = BASE_URL + "userRelation/follow";
    
    /** 用户关系 - 取消关注 */
    public static final String USER_RELATION_FOLLOW_DELETE = BASE_URL + "userRelation/followDelete";
    
    /** 用户关系 - 关注列表 */
    public static final String USER_RELATION_FOLLOW_LIST = BASE_URL + "userRelation/followList";
    
    /** 用户关系 - 粉丝列表 */
    public static final String USER_RELATION_FAN_LIST = BASE_URL + "userRelation/fanList";
    
    // ==================== 招聘模块 ====================
    
    /** 求职招聘-搜索 */
    public static final String JOB_SEARCH = BASE_URL + "job/search";
    
    /** 求职招聘-详情 */
    public static final String JOB_DETAIL = BASE_URL + "job/detail";
    
    /** 求职招聘-投递 */
    public static final String JOB_DELIVER = BASE_URL + "job/deliver";
    
    /** 求职招聘-投递列表 */
    public static final String JOB_DELIVER_LIST = BASE_URL + "job/deliverList";
    
    /** 求职招聘-外企 */
    public static final String JOB_FOREIGN = BASE_URL + "job/foreign";
    
    /** 求职招聘-按更新时间获取页面 */
    public static final String JOB_INDEX_BY_UPDATED_TIME = BASE_URL + "job/indexByUpdatedTime";
    /** 求职招聘-代理 */
    public static final String JOB_AGENT = BASE_URL + "job/agent";
    
    /** 求职招聘-代理分组 */
    public static final String JOB_AGENT_GROUP = BASE_URL + "job/agentGroup";
    
    /** 求职招聘-代理点击 */
    public static final String JOB_AGENT_CLICK = BASE_URL + "job/agentClick";
    
    /** 求职招聘-首页数据 */
    public static final String JOB_INDEX_DATA = BASE_URL + "job/indexData";
    
    /** 求职招聘-外企列表 */
    public static final String JOB_FOREIGN_INDEX = BASE_URL + "jobForeign/index";
    
    /** 求职招聘-外企详情 */
    public static final String JOB_FOREIGN_DETAIL = BASE_URL + "jobForeign/detail";
    
    /** 简历 - 详情 */
    public static final String RESUME_INFO = BASE_URL + "resume/info";
    
    /** 简历 - 更新 */
    public static final String RESUME_UPDATE = BASE_URL + "resume/update";
    
    /** 求职招聘-兼职 */
    public static final String JOB_PART_INDEX = BASE_URL + "jobPart/index";
    
    /** 求职招聘-兼职详情 */
    public static final String JOB_PART_DETAIL = BASE_URL + "jobPart/detail";
    
    /** 求职招聘-服务 */
    public static final String JOB_SERV_INDEX = BASE_URL + "jobServ/index";
    
    /** 求职招聘-补贴收入 */
    public static final String JOB_BUTIE_INCOME = BASE_URL + "job/butieIncome";
    
    /** 求职招聘-补贴条目详情 */
    public static final String JOB_BUTIE_ITEM = BASE_URL + "job/butieItem";
    
    /** 求职招聘-补贴提现检查 */
    public static final String JOB_BUTIE_WD_CHECK = BASE_URL + "job/butieWdCheck";
    
    /** 求职招聘-补贴提现创建 */
    public static final String JOB_BUTIE_WD_CREATE = BASE_URL + "job/butieWdCreate";
    
    /** 求职招聘-在校 */
    public static final String JOB_STUDENT = BASE_URL + "job/student";
    
    /** 面试 - 我的列表 */
    public static final String INTERVIEW_MY_LIST = BASE_URL + "interview/myList";
    
    /** 排行 - 首页 */
    public static final String RANK_INDEX = BASE_URL + "rank/index";
    
    /** 评论 - 列表 */
    public static final String COMMENT_INDEX = BASE_URL + "comment/index";
    
    /** 举报 - 创建 */
    public static final String REPORT_CREATE = BASE_URL + "report/create";

    // ==================== 社区模块 ====================
    
    /** 社区 - 分类 */
    public static final String FORUM_CATEGORY = BASE_URL + "forum/category";
    
    /** 社区 - 圈子 */
    public static final String FORUM_CIRCLE = BASE_URL + "forum/circle";
    
    /** 社区 - 圈子话题 */
    public static final String FORUM_CIRCLE_TOPIC = BASE_URL + "forum/circleTopic";
    
    /** 社区 - 话题 */
    public static final String FORUM_TOPIC = BASE_URL + "forum/topic";
    
    /** 社区 - 话题列表 */
    public static final String FORUM_TOPIC_LIST = BASE_URL + "forum/topicList";
    
    /** 社区 - 首页分类 */
    public static final String FORUM_HOME_CATEGORY = BASE_URL + "forum/homeCategory";
    
    /** 社区 - 帖子详情 */
    public static final String FORUM_POST_INFO = BASE_URL + "forumPost/info";
    
    /** 社区 - 关注 */
    public static final String FORUM_FOLLOW = BASE_URL + "forum/follow";
    
    /** 社区 - 我的帖子 */
    public static final String FORUM_MY = BASE_URL + "forum/my";
    
    /** 社区 - 用户 */
    public static final String FORUM_USER = BASE_URL + "forum/user";
    
    /** 社区 - 首页 */
    public static final String FORUM_INDEX = BASE_URL + "forum/index";
    
    /** 社区 - 发帖数 */
    public static final String FORUM_POST_NUM = BASE_URL + "forum/postNum";
    
    /** 帖子 - 点赞 */
    public static final String FORUM_POST_LIKE = BASE_URL + "forumPost/like";
    
    /** 帖子 - 删除 */
    public static final String FORUM_POST_DELETE = BASE_URL + "forumPost/delete";
    
    /**
     * Built like its neighbours in the post group: BASE_URL plus the route "forumPost/recDown", so
     * a request sends r=forumPost/recDown. Unlike the fields around it, it has no descriptive doc
     * comment.
     */
    public static final String FORUM_POST_REC_DOWN = BASE_URL + "forumPost/recDown";
    
    /** 帖子 - 取消点赞 */
    public static final String FORUM_POST_UN_LIKE = BASE_URL + "forumPost/unLike";
    
    /** 帖子 - 创建 */
    public static final String FORUM_POST_CREATE = BASE_URL + "forumPost/create";
    
    /** 帖子 - 点赞列表 */
    public static final String FORUM_POST_LIKE_LIST = BASE_URL + "forumPost/likeList";
    
    /** 帖子 - 回复列表 */
    public static final String FORUM_POST_REPLY_LIST = BASE_URL + "forumPost/replyList";
    
    /** 回复 - 创建 */
    public static final String FORUM_REPLY_CREATE = BASE_URL + "forumReply/create";
    
    /** 回复 - 列表 */
    public static final String FORUM_REPLY_LIST = BASE_URL + "forumReply/list";
    
    /** 回复 - 获取信息 */
    public static final String FORUM_REPLY_INFO = BASE_URL + "forumReply/info";
    
    /** 回复 - 点赞 */
    public static final String FORUM_REPLY_LIKE = BASE_URL + "forumReply/like";
    
    /** 回复 - 删除 */
    public static final String FORUM_REPLY_DELETE = BASE_URL + "forumReply/delete";
    
    /** 回复 - 取消点赞 */
    public static final String FORUM_REPLY_UN_LIKE = BASE_URL + "forumReply/unLike";
    
    /** 话题 - 列表 */
    public static final String TOPIC_LIST = BASE_URL + "topic/list";
    
    /** 话题 - 信息 */
    public static final String TOPIC_INFO = BASE_URL + "topic/info";
    
    /** 话题 - 广场列表 */
    public static final String TOPIC_SQUARE_LIST = BASE_URL + "topic/squareList";
    
    /** 话题 - 帖子 */
    public static final String TOPIC_POST = BASE_URL + "topic/post";
    
    /** 话题 - 圈子列表 */
    public static final String TOPIC_CIRCLE_LIST = BASE_URL + "topic/circleList";

    // ==================== 圈子模块 ====================
    
    /** 圈子 - 详情 */
    public static final String CIRCLE_DETAIL = BASE_URL + "circle/detail";
    
    /** 圈子 - 更新 */
    public static final String CIRCLE_UPDATE = BASE_URL + "circle/update";
    
    /** 圈子 - 搜索 */
    public static final String CIRCLE_SEARCH = BASE_URL + "circle/search";
    
    /** 圈子 - 搜索初始化 */
    public static final String CIRCLE_SEARCH_INIT = BASE_URL + "circle/searchInit";
    
    /** 圈子 - 关注列表 */
    public static final String CIRCLE_FOLLOW_LIST = BASE_URL + "circle/followList";
    
    /** 圈子 - 关注数据 */
    public static final String CIRCLE_FOLLOW_DATA = BASE_URL + "circle/followData";
    
    /** 圈子 - 关注 */
    public static final String CIRCLE_FOLLOW = BASE_URL + "circle/follow";
    
    /** 圈子 - 取消关注 */
    public static final String CIRCLE_FOLLOW_DELETE = BASE_URL + "circle/followDelete";
    
    /** 圈子 - 申请 */
    public static final String CIRCLE_APPLY = BASE_URL + "circle/apply";
    
    /** 圈子 - 广场数据 */
    public static final String CIRCLE_SQUARE_DATA = BASE_URL + "circle/squareData";
    
    /** 圈子 - 帖子置顶 */
    public static final String CIRCLE_POST_TOP = BASE_URL + "circle/postTop";
    
    /** 圈子 - 成员加入 */
    public static final String CIRCLE_MATE_JOIN = BASE_URL + "circle/mateJoin";
    
    /** 圈子 - 成员退出检查 */
    public static final String CIRCLE_MATE_QUIT_CHECK = BASE_URL + "circle/mateQuitCheck";
    
    /** 圈子 - 成员退出 */
    public static final String CIRCLE_MATE_QUIT = BASE_URL + "circle/mateQuit";
    
    /** 圈子 - 成员详情 */
    public static final String CIRCLE_MATE_DETAIL = BASE_URL + "circle/mateDetail";

    // ==================== 人才库模块 ====================
    
    /** 人才库 - 人才首页 */
    public static final String JOBER_INDEX = BASE_URL + "jober/index";
    
    /** 人才库 - 人才详情 */
    public static final String JOBER_DETAIL = BASE_URL + "jober/detail";
    
    /** 人才库 - 人才广场 */
    public static final String JOBER_SQUARE = BASE_URL + "jober/square";
    
    /** 人才库 - 检查 */
    public static final String JOBER_CHECK = BASE_URL + "jober/check";
    
    /** 人才库 - 获取工作名称 */
    public static final String JOBER_JOB_NAME = BASE_URL + "jober/JobName";
    
    /** 人才库 - 获取招聘信息 */
    public static final String JOBER_JOB_INFO = BASE_URL + "jober/jobInfo";
    
    /** 人才库 - 修改 */
    public static final String JOBER_UPDATE = BASE_URL + "jober/update";
    
    /** 人才库 - 更新条目 */
    public static final String JOBER_UPDATE_ITEM = BASE_URL + "jober/updateItem";
    
    /** 人才库 - 更新信息 */
    public static final String JOBER_UPDATE_INFO = BASE_URL + "jober/updateInfo";
    
    /** 人才库 - 状态变更 */
    public static final String JOBER_STATUS_CHANGE = BASE_URL + "jober/statusChange";
    
    /** 人才库 - 招聘搜索 */
    public static final String JOBER_JOB_SEARCH = BASE_URL + "jober/jobSearch";
    
    /** 人才库 - 获取搜索词 */
    public static final String JOBER_JOB_SEARCH_WORDS = BASE_URL + "jober/jobSearchWords";
    
    /** 人才库 - 获取招聘状态 */
    public static final String JOBER_JOB_STATUS = BASE_URL + "jober/jobStatus";
    
    /** 人才库 - 人才主页 */
    public static final String JOBER_HOME = BASE_URL + "jober/home";
    
    /** 人才库 - 我的求职 */
    public static final String JOBER_MY = BASE_URL + "jober/my";
    
    /** 人才库 - 查看 */
    public static final String JOBER_LOOK = BASE_URL + "jober/look";
    
    /** 人才库 - 招聘检查 */
    public static final String JOBER_JOB_CHECK = BASE_URL + "jober/jobCheck";
    
    /** 人才库 - 招聘删除 */
    public static final String JOBER_JOB_DELETE = BASE_URL + "jober/jobDelete";
    
    /** 人才库 - 招聘刷新 */
    public static final String JOBER_JOB_REFRESH = BASE_URL + "jober/jobRefresh";
    
    /** 人才库 - 招聘条目列表 */
    public static final String JOBER_JOB_LIST = BASE_URL + "jober/jobList";
    
    /** 人才库 - 招聘更新 */
    public static final String JOBER_JOB_UPDATE = BASE_URL + "jober/jobUpdate";
    // ==================== CRM模块 ====================
    
    /** CRM - 首页 */
    public static final String CRM_INDEX = BASE_URL + "crm/index";

    // ==================== 商家模块 ====================
    
    /** 商家 - 首页 */
    public static final String BUSINESS_INDEX = BASE_URL + "business/index";
    
    /** 商家 - 详情 */
    public static final String BUSINESS_DETAIL = BASE_URL + "business/detail";
    
    /** 商家 - 商品列表 */
    public static final String BUSINESS_PRODUCT = BASE_URL + "business/product";
    
    /** 商家 - 商品素材列表 */
    public static final String BUSINESS_PRODUCT_MATERIAL = BASE_URL + "business/productMaterial";
    
    /** 商家 - 我的入驻 */
    public static final String BUSINESS_JOIN_MY = BASE_URL + "business/JoinMy";
    
    /** 商家 - 收益 */
    public static final String BUSINESS_INCOME = BASE_URL + "business/income";
    
    /** 商家 - 提现申请 */
    public static final String BUSINESS_WITHDRAW_CREATE = BASE_URL + "business/withdrawCreate";
    
    /** 商家 - 提现申请检查 */
    public static final String BUSINESS_WITHDRAW_CHECK = BASE_URL + "business/withdrawCheck";

    // ==================== 招商模块 ====================
    
    /** 招商 - 首页 */
    public static final String JOINING_INDEX = BASE_URL + "joining/index";
    
    /** 招商 - 详情 */
    public static final String JOINING_DETAIL = BASE_URL + "joining/detail";
    
    /** 招商 - 咨询创建 */
    public static final String JOINING_CONSULT_CREATE = BASE_URL + "joining/consultCreate";
    
    /** 招商 - 申请创建 */
    public static final String JOINING_APPLY_CREATE = BASE_URL + "joining/applyCreate";
    
    /** 招商 - 咨询列表 */
    public static final String JOINING_CONSULT_LIST = BASE_URL + "joining/consultList";
    
    /** 招商 - 咨询详情 */
    public static final String JOINING_CONSULT_INFO = BASE_URL + "joining/consultInfo";
    
    /** 招商 - 关注 */
    public static final String JOINING_FOLLOW = BASE_URL + "joining/follow";
    
    /** 招商 - 关注取消 */
    public static final String JOINING_UN_FOLLOW = BASE_URL + "joining/unFollow";
    
    /** 招商 - 搜索 */
    public static final String JOINING_SEARCH = BASE_URL + "joining/search";
    
    /** 招商 - 关注列表 */
    public static final String JOINING_FOLLOW_LIST = BASE_URL + "joining/followList";

    // ==================== 咨询模块 ====================
    
    /** 咨询 - 详情 */
    public static final String CONSULT_INFO = BASE_URL + "consult/info";
    
    /** 咨询 - 创建 */
    public static final String CONSULT_CREATE = BASE_URL + "consult/create";

    // ==================== 官方公司模块 ====================
    
    /** 官方公司-首页 */
    public static final String COMPANY_INDEX = BASE_URL + "company/index";
    
    /** 官方公司-详情 */
    public static final String COMPANY_DETAIL = BASE_URL + "company/detail";
    
    /** 官方公司-地区信息 */
    public static final String COMPANY_AREA = BASE_URL + "company/area";
    
    /** 官方公司-搜索 */
    public static final String COMPANY_SEARCH = BASE_URL + "company/search";
    
    /** 官方公司-点评列表 */
    public static final String COMPANY_POST_LIST = BASE_URL + "company/postList";
    
    /** 官方公司-点评列表-首页 */
    public static final String COMPANY_POST_INDEX = BASE_URL + "company/postIndex";
    
    /** 官方公司-点评分值详情 */
    public static final String COMPANY_SCORE_DETAIL = BASE_URL + "company/scoreDetail";
    
    /** 官方公司-点评分值提交 */
    public static final String COMPANY_SCORE_CREATE = BASE_URL + "company/scoreCreate";
    
    /** 官方公司-公司纠错 */
    public static final String COMPANY_CORRECT = BASE_URL + "company/correct";
    
    /** 官方公司-图片列表 */
    public static final String COMPANY_PHOTO_LIST = BASE_URL + "company/photoList";
    
    /** 官方公司-关注 */
    public static final String COMPANY_FOLLOW = BASE_URL + "company/follow";
    
    /** 官方公司-取消关注 */
    public static final String COMPANY_UN_FOLLOW = BASE_URL + "company/unFollow";
    
    /** 官方公司-关注列表 */
    public static final String COMPANY_FOLLOW_LIST = BASE_URL + "company/followList";
    
    /** 官方公司-主页 */
    public static final String COMPANY_HOME = BASE_URL + "company/home";

    // ==================== 商城模块 ====================
    
    /** 商城 - 首页 */
    public static final String MALL_INDEX = BASE_URL + "mall/index";
    
    /** 商城 - 产品列表 */
    public static final String MALL_PRODUCT_LIST = BASE_URL + "mall/productList";
    
    /** 商城 - 特价列表 */
    public static final String MALL_BARGAIN_LIST = BASE_URL + "mall/bargainList";
    
    /** 商城 - 结算 */
    public static final String MALL_CHECKOUT = BASE_URL + "mall/checkout";
    
    /** 商城 - 结算前*/
    public static final String MALL_CHECKOUT_BEFORE = BASE_URL + "mall/checkoutBefore";
    
    /** 商城 - 付款成功检查*/
    public static final String MALL_PAY_SUCCESS_CHECK = BASE_URL + "mall/paySuccessCheck";
    
    /** 分期订单 - 创建 */
    public static final String ORDER_PERIOD_CREATE = BASE_URL + "orderPeriod/create";

    // ==================== 套餐模块 ====================
    
    /** 套餐 - 首页 */
    public static final String MALL_PACK_INDEX = BASE_URL + "mall/packIndex";
    
    /** 套餐 - 详情 */
    public static final String MALL_PACK_INFO = BASE_URL + "mall/packInfo";

    // ==================== 支付模块 ====================
    
    /** 微信支付签名 */
    public static final String WXPAY_TOKEN = "https://www.recruit.example/API/pay/wxpay/pay_token.php";
    
    /** 支付宝签名 */
    public static final String ALIPAY_TOKEN = "https://www.recruit.example/API/pay/alipay/pay_token.php";

    // ==================== 收藏模块 ====================
    
    /** 收藏 - 创建 */
    public static final String COLLECT_CREATE = BASE_URL + "collect/create";
    
    /** 收藏 - 删除 */
    public static final String COLLECT_DELETE = BASE_URL + "collect/delete";
    
    /** 收藏 - 列表 */
    public static final String COLLECT_INDEX = BASE_URL + "collect/index";

    // ==================== 地址模块 ====================
    
    /** 地址 - 更新 */
    public static final String LOCATION_ADDRESS_UPDATE = BASE_URL + "location/addressUpdate";
    
    /** 地址 - 区县列表 */
    public static final String LOCATION_DISTRICT_LIST = BASE_URL + "location/districtList";
    
    /** 地址 - 列表 */
    public static final String LOCATION_ADDRESS_LIST = BASE_URL + "location/addressList";
    
    /** 地址 - 删除 */
    public static final String LOCATION_ADDRESS_DELETE = BASE_URL + "location/addressDelete";
    
    /** 地址 - 城市 */
    public static final String LOCATION_CITY = BASE_URL + "location/city";
    
    /** 地址 - 更新用户位置信息 */
    public static final String LOCATION_USER_INFO_UPDATE = BASE_URL + "location/userInfoUpdate";

    // ==================== 工具相关模块 ====================
    
    /** 售后 - 首页 */
    public static final String COMPLAIN_INDEX = BASE_URL + "complain/index";
    
    /** 售后 - 我的提交 */
    public static final String COMPLAIN_MY_LIST = BASE_URL + "complain/myList";
    
    /** 售后 - 创建 */
    public static final String COMPLAIN_CREATE = BASE_URL + "complain/create";
    
    /** 售后 - 搜索 */
    public static final String COMPLAIN_SEARCH = BASE_URL + "complain/search";
    
    /** 售后 - 删除 */
    public static final String COMPLAIN_DELETE = BASE_URL + "complain/delete";
    
    /** 售后 - 详情 */
    public static final String COMPLAIN_DETAIL = BASE_URL + "complain/detail";
    
    /** 售后 - 问题举报 */
    public static final String COMPLAIN_REPORT = BASE_URL + "complain/report";
    
    /** 售后 - 申诉 */
    public static final String COMPLAIN_APPEAL = BASE_URL + "complain/appeal";
    
    /** 售后 - 主页 */
    public static final String COMPLAIN_HOME = BASE_URL + "complain/home";
    
    /** 任务 - 首页 */
    public static final String TASK_INDEX = BASE_URL + "task/index";
    
    /** 任务 - 分类 */
    public static final String TOOL_CATEGORY = BASE_URL + "task/category";
    
    /** 任务 - 详情 */
    public static final String TASK_DETAIL = BASE_URL + "task/detail";
    
    /** 任务 - 申请 */
    public static final String TASK_APPLY = BASE_URL + "task/apply";
    
    /** 任务 - 提交 */
    public static final String TASK_SUBMIT = BASE_URL + "task/submit";
    
    /** 任务 - 结果详情 */
    public static final String TASK_RESULT_INFO = BASE_URL + "task/resultInfo";
    
    /** 任务 - 我的结果 */
    public static final String TASK_RESULT_MY = BASE_URL + "task/resultMy";
    
    /** 任务 - 结果条目更新 */
    public static final String TOOL_UPDATE = BASE_URL + "task/resultItemUpdate";
    
    /** 任务 - 结果条目删除 */
    public static final String TOOL_DELETE = BASE_URL + "task/resultItemDelete";
    
    /** 任务 - 收益 */
    public static final String TASK_INCOME = BASE_URL + "task/income";
    
    /** 任务 - 提现申请 */
    public static final String TASK_WITHDRAW_CREATE = BASE_URL + "task/withdrawCreate";
    
    /** 任务 - 提现申请检查 */
    public static final String TASK_WITHDRAW_CHECK = BASE_URL + "task/withdrawCheck";
    
    /** 商品 - 附件信息 */
    public static final String PRODUCT_ATTACH_INFO = BASE_URL + "product/attachInfo";
    
    /** 商品 - 附件更新 */
    public static final String PRODUCT_ATTACH_UPDATE = BASE_URL + "product/attachUpdate";
    
    /** 商品 - 信息 */
    public static final String PRODUCT_INFO = BASE_URL + "product/info";

    // ==================== 设置相关模块 ====================
    
    /** 反馈 */
    public static final String SETTING_FEEDBACK = BASE_URL + "setting/feedback";
    
    /** 版本更新 */
    public static final String SETTING_VERSION = BASE_URL + "setting/version";
    /** 点击数据 */
    public static final String SETTING_CLICK_DATA = BASE_URL + "setting/clickData";
    
    /** 微信客服 */
    public static final String SETTING_WEIXIN_KEFU = BASE_URL + "setting/weixinKefu";
    
    /** 应用市场审核检查 */
    public static final String SETTING_MARKET_CHECKC= BASE_URL + "setting/marketCheck";
    
    /** 获取配置信息数据 */
    public static final String SETTING_ITEM_CONFIG= BASE_URL + "setting/itemConfig";
    
    /** 心跳 */
    public static final String SETTING_HEART_BEAT = BASE_URL + "setting/heartBeat";
    /** 页面信息 */
    public static final String PAGE_INFO_INDEX = BASE_URL + "pageInfo/index";
    /** 商家合作 */
    public static final String SETTING_COOPERATE = BASE_URL + "setting/cooperate";

    // ==================== 招聘方相关模块 ====================
    
    /** 招聘方 - 首页 */
    public static final String AGENT_INDEX = BASE_URL + "agent/index";
    
    /** 招聘方 - 页面 */
    public static final String AGENT_PAGE = BASE_URL + "agent/page";
    
    /** 招聘方 - 评分 */
    public static final String AGENT_SCORE = BASE_URL + "agent/score";
    
    /** 招聘方 - 评分提交 */
    public static final String AGENT_SCORE_CREATE = BASE_URL + "agent/scoreCreate";
    
    /** 招聘方 - 分享额度 */
    public static final String AGENT_SHARE_LIMIT = BASE_URL + "agent/shareLimit";
    
    /** 招聘方 - vlog列表 */
    public static final String AGENT_VLOG_LIST = BASE_URL + "agent/vlogList";
    
    /** 招聘方 - banner图列表 */
    public static final String AGENT_BANNER_LIST = BASE_URL + "agent/bannerList";
    
    /** 招聘方 - 动态列表 */
    public static final String AGENT_MOMENT_LIST = BASE_URL + "agent/momentList";
    
    /** 招聘方 - 动态详情 */
    public static final String AGENT_MOMENT_DETAIL = BASE_URL + "agent/momentDetail";
    
    /** 招聘方 - 素材 */
    public static final String AGENT_MATERIAL = BASE_URL + "agent/material";
    
    /** 招聘方 - 加好友二维码 */
    public static final String AGENT_WX_QR_CODE = BASE_URL + "agent/wxQrCode";
    
    /** 招聘方 - 任务开启 */
    public static final String AGENT_TASK_OPEN = BASE_URL + "agent/taskOpen";
    
    /** 招聘方 - 入驻申请 */
    public static final String AGENT_APPLY = BASE_URL + "agent/apply";
    
    /** 招聘方 - 举报投诉 */
    public static final String AGENT_COMPLAIN = BASE_URL + "agent/complain";
    
    /** 招聘方 - 变更 */
    public static final String AGENT_CHANGE = BASE_URL + "agent/change";
    
    /** 招聘方 - 提现申请 */
    public static final String AGENT_WITHDRAW_CREATE = BASE_URL + "agent/withdrawCreate";
    
    /** 招聘方 - 提现申请检查 */
    public static final String AGENT_WITHDRAW_CHECK = BASE_URL + "agent/withdrawCheck";
    
    // ==================== 推广相关模块 ====================
    
    /** 推广 - banner图列表 */
    public static final String SPREADER_BANNER_LIST = BASE_URL + "spreader/bannerList";
    
    /** 推广 - 分享列表 */
    public static final String SPREADER_SHARE_LIST = BASE_URL + "spreader/shareList";
    
    /** 推广 - 分享 */
    public static final String SPREADER_SHARE = BASE_URL + "spreader/share";
    
    /** 推广 - 素材 */
    public static final String SPREADER_MATERIAL = BASE_URL + "spreader/material";
    
    /** 推广 - 介绍 */
    public static final String SPREADER_INTRODUCE = BASE_URL + "spreader/introduce";
    
    /** 推广 - 数据 */
    public static final String SPREADER_DATA = BASE_URL + "spreader/data";
    
    /** 推广 - banner图 */
    public static final String SPREADER_BANNER = BASE_URL + "spreader/banner";
    
    /** 推广 - 创建 */
    public static final String SPREADER_CREATE = BASE_URL + "spreader/create";
    
    /** 推广 - 申请 */
    public static final String SPREADER_APPLY = BASE_URL + "spreader/apply";
    
    /** 推广 - 加好友二维码 */
    public static final String SPREADER_WX_QR_CODE = BASE_URL + "spreader/wxQrCode";
    
    /** 推广 - 群二维码 */
    public static final String SPREADER_GROUP_QR_CODE = BASE_URL + "spreader/groupQrCode";
    
    /** 推广 - 提现申请 */
    public static final String SPREADER_WITHDRAW_CREATE = BASE_URL + "spreader/withdrawCreate";
    
    /** 推广 - 提现申请检查 */
    public static final String SPREADER_WITHDRAW_CHECK = BASE_URL + "spreader/withdrawCheck";
    
    // ==================== 培训相关模块 ====================
    
    /** 培训 - 首页 */
    public static final String TRAINING_INDEX = BASE_URL + "training/index";
    /** 培训 - 分类 */
    public static final String TRAINING_CATEGORY = BASE_URL + "training/category";
    
    /** 培训 - 详情 */
    public static final String TRAINING_DETAIL = BASE_URL + "training/detail";
    
    /** 培训 - 报名创建 */
    public static final String TRAINING_APPLY_CREATE = BASE_URL + "training/applyCreate";
    
    // ==================== 匹配相关模块 ====================
    
    /** 匹配模块 - 首页 */
    public static final String MATCH_INDEX = BASE_URL + "match/index";
    
    /** 匹配模块 - 详情 */
    public static final String MATCH_DETAIL = BASE_URL + "match/detail";
    
    /** 匹配模块 - 创建 */
    public static final String MATCH_CREATE = BASE_URL + "match/create";
    
    /** 匹配模块 - 更新 */
    public static final String MATCH_UPDATE = BASE_URL + "match/update";
    
    /** 匹配模块 - 信息 */
    public static final String MATCH_INFO = BASE_URL + "match/info";
    
    /** 匹配模块 - 相册 */
    public static final String MATCH_ALBUM = BASE_URL + "match/album";
    
    /** 匹配模块 - 上传照片 */
    public static final String MATCH_PHOTO_CREATE = BASE_URL + "match/photoCreate";
    
    /** 匹配模块 - 删除照片 */
    public static final String MATCH_PHOTO_DELETE = BASE_URL + "match/photoDelete";
    
    /** 匹配模块 - 欢迎 */
    public static final String MATCH_WELCOME = BASE_URL + "match/welcome";
    
    /** 匹配模块 - 照片检查 */
    public static final String MATCH_PHOTO_CHECK = BASE_URL + "match/photoCheck";
    
    /** 匹配模块 - 状态检查 */
    public static final String MATCH_STATUS_CHECK = BASE_URL + "match/statusCheck";
    
    /** 匹配模块 - 状态开启 */
    public static final String MATCH_STATUS_OPEN = BASE_URL + "match/statusOpen";
    
    /** 匹配模块 - 状态关闭 */
    public static final String MATCH_STATUS_CLOSE = BASE_URL + "match/statusClose";
    
    /** 匹配模块 - 主页 */
    public static final String MATCH_HOME = BASE_URL + "match/home";
    
    /** 匹配模块 - 首页（与 MATCH_INDEX 地址相同） */
    public static final String MATCH_INDEX_ALIAS = BASE_URL + "match/index";
    
    /** 匹配模块 - 收藏列表 */
    public static final String MATCH_COLLECT_LIST = BASE_URL + "match/collectList";
    
    /** 匹配模块 - 请求列表 */
    public static final String MATCH_REQUEST_LIST = BASE_URL + "match/requestList";
    
    /** 匹配模块 - 访问列表 */
    public static final String MATCH_VISIT_LIST = BASE_URL + "match/visitList";
    
    /** 匹配模块 - 举报 */
    public static final String MATCH_REPORT = BASE_URL + "match/report";
    
    /** 匹配模块 - 收藏 */
    public static final String MATCH_COLLECT = BASE_URL + "match/collect";
    
    /** 匹配模块 - 取消收藏 */
    public static final String MATCH_UN_COLLECT = BASE_URL + "match/unCollect";
    
    /** 匹配模块 - 请求 */
    public static final String MATCH_REQUEST = BASE_URL + "match/request";
    
    /** 匹配模块 - 微信 */
    public static final String MATCH_WEIXIN = BASE_URL + "match/weixin";
    
    // ==================== 消息模块 ====================
    
    /** 通知 - 系统 */
    public static final String NOTIFICATION_SYSTEM = BASE_URL + "notification/system";
    
    /** 通知 - 微信申请 */
    public static final String NOTIFICATION_WEIXIN_APPLY = BASE_URL + "notification/weixinApply";
    
    /** 通知 - 微信 */
    public static final String NOTIFICATION_WEIXIN = BASE_URL + "notification/weixin";
    
    /** 通知 - 微信申请列表 */
    public static final String NOTIFICATION_WEIXIN_APPLY_LIST = BASE_URL + "notification/weixinApplyList";
    
    /** 通知 - 微信申请检查 */
    public static final String NOTIFICATION_WEIXIN_APPLY_CHECK = BASE_URL + "notification/WeixinApplyCheck";
    
    /** 消息模块 - 发送消息 */
    public static final String MESSAGE_CREATE = BASE_URL + "message/create";
    
    /** 消息模块 - 读取新消息 */
    public static final String MESSAGE_READ_NEW = BASE_URL + "message/readNew";
    
    /** 消息模块 - 聊天记录 */
    public static final String MESSAGE_HISTORY = BASE_URL + "message/history";
    
    /** 消息模块 - 会话列表 */
    public static final String CONVERSATION_INDEX = BASE_URL + "conversation/index";

    // ==================== 合作方 - 外部接口 ====================
    
    /** 外部 - 招聘分类 */
    public static final String PARTNER_OUTER_JOB_CATEGORY = PARTNER_BASE_URL + "outer/jobCategory";
    
    /** 外部 - 商家分类 */
    public static final String PARTNER_OUTER_BUSINESS_CATEGORY = PARTNER_BASE_URL + "outer/businessCategory";
    
    /** 外部 - 招聘列表 */
    public static final String PARTNER_OUTER_JOB_LIST = PARTNER_BASE_URL + "outer/jobList";
    
    /** 外部 - 商家列表 */
    public static final String PARTNER_OUTER_BUSINESS_LIST = PARTNER_BASE_URL + "outer/businessList";
    
    /** 外部 - 搜索 */
    public static final String PARTNER_OUTER_SEARCH = PARTNER_BASE_URL + "outer/search";
    
    /** 外部 - 广场 */
    public static final String PARTNER_OUTER_SQUARE = PARTNER_BASE_URL + "outer/square";

    // ==================== 其他 ====================
    
    /** 七牛获取上传凭证 */
    public static final String QINIU_UPLOAD_TOKEN = "https://www.recruit.example/API/qiniu/upload_token.php";
    
    /** 企业微信 - 群链接 */
    public static final String WEWORK_GROUP_URL = "https://www.recruit.example/weworkapi/api/program/GroupUrl.php";
    
    /** 企业微信 - 联系我 */
    public static final String WEWORK_CONTACT_ME = "https://www.recruit.example/weworkapi/api/program/ContactMe.php";
}
