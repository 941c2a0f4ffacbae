/*
 * Central table of server addresses, each built by joining a path onto one of the two base
 * addresses from DomainConstant. Most paths go to the main host, either as v1 followed by a number
 * or as named app- paths, some of which end in a slash. Pages under m/ and images/ use the second
 * host. The values are worked out once, when the class initializes, so the domain properties must
 * be set before either class is first touched. URL_COURSE_SHARE_FORMAT and URL_LIVE_SHARE_FORMAT
 * are String.format patterns whose %d slots need integer arguments, given in the order they
 * appear. Several constants resolve to the same address.
 */
package com.torrario.mamainst.http;

/**
 * 静态变量
 */
public class HttpUrlConstant {

    // 正式
    private static final String DOMAIN_NAME = DomainConstant.DOMAIN_NAME;
    /**
     * Both bases are copied from DomainConstant, and each path is glued directly onto the base's
     * last character, so a base taken from a property must end with a slash. For example, a base
     * ending in .example with no slash, joined to v1/104, yields .examplev1/104, and the request
     * goes to the wrong host name. Paths are used exactly as written, with or without a trailing
     * slash, so callers that append ids or query text must allow for which form the constant has.
     */
    private static final String DOMAIN_NAME_M = DomainConstant.DOMAIN_NAME_M;

    /*
     * 测试数据接口
     */
    public static final String URL_ORDER_LIST                      =  DOMAIN_NAME+"files/test/orderlist";
    /**
     * Points at a fixed path under files/test/ on the main host, like URL_ORDER_LIST above, rather
     * than at a v1 endpoint.
     */
    public static final String URL_ACTIVE_INFO                     =  DOMAIN_NAME+"files/test/active_detail";
    /**
     * Also a files/test/ path on the main host, and not part of the numbered v1 scheme.
     */
    public static final String URL_OFFLINE_LIST                    =  DOMAIN_NAME+"files/test/offlineActiveList";


    /**
     * 登录注册---begin
     */
    /*
     * 验证码登录
     */
    public static final String URL_CODELOGIN                       =  DOMAIN_NAME+"v1/104";
    /*
     * 账号登录
     */
    public static final String URL_LOGIN_TEST                      =  DOMAIN_NAME+"v1/102";
    /*
     * 第三方登录
     */
    public static final String URL_OTHERLOGIN_TEST                 =  DOMAIN_NAME+"v1/103";
    /*
     * 注册获取手机验证码---测试接口
     */
    public static final String URL_REQUEST_SEND_REGISTER_VALID_CODE_TEST  =  DOMAIN_NAME+"app-user/get-captcha";
    /*
     * 注册---测试接口
     */
    public static final String URL_REQUEST_SEND_REGISTER_VALID_REGISTER_TEST  =  DOMAIN_NAME+"v1/101";
    /*
     * 注册登录获取验证码
     */
    public static final String URL_REQUEST_SEND_REGISTER_VALID_CODE                =  DOMAIN_NAME+"v1/100";
    /*
     * 注册
     */
    public static final String URL_REQUEST_SEND_REGISTER_VALID_REGISTER                =  DOMAIN_NAME+"app-user/register/";
    /**
     * 登录注册---end
     */

    /**
     * 个人中心---begin
     */
    /*
     * 验证码登录账户设置页面数据展示
     */
    public static final String URL_CODELOGIN_SETTINGS_DATA         =  DOMAIN_NAME+"v1/105";
    /*
     * 上传头像接口
     */
    public static final String URL_UPLOAD_HEAD         =  DOMAIN_NAME+"v1/106";
    /**
     * 修改密码
     */
    public static final String URL_REQUEST_MODIFY_PASSWORD         =  DOMAIN_NAME+"v1/108";
    /*
     * 常见问题
     */
    public static final String URL_REQUEST_ANS_LIST                =  DOMAIN_NAME+"v1/109";
    /**
     * 个人中心---end
     */

    /**
     * 搜索---begin
     */
    /*
     * 热门课程列表
     */
    public static final String URL_COMMON_HOT_KEYLIST              =  DOMAIN_NAME+"v1/107";
    /**
     * 热门搜索关键字/课程
     */
    public static final String URL_COMMON_HOT_KEY_LIST              =  DOMAIN_NAME+"v1/10004";
    /**
     * 搜索结果排序热门列表
     */
    public static final String URL_COMMON_HOT_ORDERBY_LIST              =  DOMAIN_NAME+"v1/10003";
    /**
     * 热门搜索关键字
     */
    public static final String URL_COMMON_HOT_SEARCH_LIST           =  DOMAIN_NAME+"v1/10002";

    /**
     * 搜索扫描结果
     */
    public static final String URL_SCAN_SEARCH_COURSE_LIST          =  DOMAIN_NAME+"v1/10009";

    /**
     * 搜索---end
     */

    /**
     * 课程设置---begin
     */
    /*
     * 分类
     */
    public static final String URL_CATEGORY_LIST                   =  DOMAIN_NAME+"v1/201";
    /*
     * 分类简介
     */
    public static final String URL_CATEGORY_SYNOPSIS               =  DOMAIN_NAME+"v1/202";
    /**
     * 课程设置---end
     */

    /**
     * 消息---begin
     */
    /**
     * 消息
     */
    public static final String URL_BANNER_MSG_LIST         =  DOMAIN_NAME+"v1/600";
    /**
     * 消息详情
     */
    public static final String URL_BANNER_MSG_INFO         =  DOMAIN_NAME+"v1/601";
    /**
     * 标记为已读
     */
    public static final String URL_BANNER_MSG_NEW         =  DOMAIN_NAME+"v1/602";
    /**
     * 消息---end
     */

    /**
     * 首页课程---begin
     */
    /*
     * 首页
     */
    public static final String URL_HEAD_PAGE                       =  DOMAIN_NAME+"app-main/index";
    /*
     * 课程列表
     */
    public static final String URL_COURSE_LIST                     =  DOMAIN_NAME+"v1/200";
    /*
     * 课程详情
     */
    public static final String URL_COURSE_INFO                     =  DOMAIN_NAME+"app-course/class-remark/";
    /**
     * 课程章节列表
     */
    public static final String URL_COURSE_CHAPTER_LIST                     =  DOMAIN_NAME+"v1/203";
    /**
     * 播放时间标记
     */
    public static final String URL_COURSE_SCHEDULE                     =  DOMAIN_NAME+"v1/209";
    /**
     * 查询课程播放时间进度
     */
    public static final String URL_COURSE_SCHEDULE_LIST                     =  DOMAIN_NAME+"v1/210";
    /**
     * 课程数据标签
     */
    public static final String URL_COURSE_LABEL_LIST                     =  DOMAIN_NAME+"v1/211";
    /**
     * 课程分享链接
     */
    public static final String URL_COURSE_SHARE_FORMAT                     = DOMAIN_NAME_M +"m/course/course_data?courseId=%d&itemId=%d";
    /**
     * 课程评论列表
     */
    public static final String URL_COURSE_COMMENT_LIST                     =  DOMAIN_NAME+"v1/208";
    /**
     * 课程列表搜索提示---recyclerview显示
     */
    public static final String URL_COURSE_HOT_SEARCH_LIST                     =  DOMAIN_NAME+"app-course/hot-search/";
    /**
     * 课程列表搜索提示---搜索列表显示
     */
    public static final String URL_COURSE_SEARCH                     =  DOMAIN_NAME+"app-course/search/";
    /*
     * 课程排序
     */
    public static final String URL_COURSE_SEQ                     =  DOMAIN_NAME+"app-course/sequence/";
    /*
     * 首页按导师分类
     */
    public static final String URL_TEACHER_SEQ                     =  DOMAIN_NAME+"app-teacher/sequence/";
    /*
     * 首页按导师分类--按课程分类获取
     */
    public static final String URL_COURSECATEGORY_TEACHER_LIST      =  DOMAIN_NAME+"v1/403";
    /*
     * 收藏列表
     */
    public static final String URL_COURSE_FOLLOWED_LIST            =  DOMAIN_NAME+"app-course/marked/";
    /**
     * 课程分类列表
     */
    public static final String URL_COURSE_CATEGORY                     =  DOMAIN_NAME+"app-course/category/";
    /**
     * 课程首页/直播列表
     */
    public static final String URL_COURSE_CATEGORY_LIST                     =  DOMAIN_NAME+"app-course/list/";
    /**
     * 课程章节
     */
    public static final String URL_COURSE_CHAPTERS                     =  DOMAIN_NAME+"app-course/class-list/";
    /**
     * 收藏课程
     */
    public static final String URL_STAR_COURSE                     =  DOMAIN_NAME+"v1/206";

    /**
     * 用户提交评论
     */
    public static final String URL_SUBMIT_COURSE_COMMENT                     =  DOMAIN_NAME+"v1/207";

    /**
     * 查询课程是否已经收藏
     */
    public static final String URL_IS_COLLECTED                    =  DOMAIN_NAME+"v1/205";
    /**
     * 支付记录
     */
    public static final String URL_SETUP_PAY_RECORD                    =  DOMAIN_NAME+"v1/204";


    /**
     * 产生订单
     */
    public static final String URL_TEACHER_ORDER_GENERATEORDERS     =  DOMAIN_NAME+"v1/500";
    /**
     * 首页课程---end
     */

    /**
     * 老师列表、详情
     * begin
     */
    /*
     * 老师列表
     */
    public static final String URL_TEACHER_LIST                     =  DOMAIN_NAME+"v1/400";
    /*
     * 老师详情
     */
    public static final String URL_TEACHER_DETAIL_TEST              =  DOMAIN_NAME+"v1/401";
    /**
     * 讲师详情
     */
    public static final String URL_TEACHER_DETAIL                  =  DOMAIN_NAME+"app-teacher/teacherInfo/";
    /*
     * 老师关注
     */
    public static final String URL_TEACHER_DETAIL_MARK              =  DOMAIN_NAME+"v1/402";
    /**
     * 老师列表、详情结束
     * end
     */

    /**
     * 直播列表
     * begin
     */
    /*
     * 直播列表
     */
    public static final String URL_COURSE_LIVE_LIST                 =   DOMAIN_NAME+"v1/300";

    /**
     * 直播列表
     */
    public static final String URL_LIVE_LIST                 =   DOMAIN_NAME+"v1/305";

    /**
     * 扫描二维码查询直播走廊
     */
    public static final String URL_LIVE_SCAN               =   DOMAIN_NAME+"v1/304";
    /*
     * 直播列表--直播详情（直播预告）
     */
    public static final String URL_QUERY_INTERACT_LIVEFORECAST_DETAILS=  DOMAIN_NAME+"v1/303";
    /**
     * 直播成功同步分享状态
     */
    public static final String URL_LIVE_SHARE                     =  DOMAIN_NAME+"v1/212";
    /**
     * 直播是否已分享
     */
    public static final String URL_LIVE_IS_SHARE                   =  DOMAIN_NAME+"v1/213";

    /**
     * 直播分享链接
     */
    public static final String URL_LIVE_SHARE_FORMAT                     = DOMAIN_NAME_M +"m/live/liveDetails?liveId=%d";
    /**
     * 直播详情
     */
    public static final String URL_GET_LIVE_DETAIL_INFO                     =  DOMAIN_NAME+"v1/303";

    /**
     * 直播列表结束
     * end
     */

    /**
     * 课程方案
     * 开始
     */
    /**
     * 获取课程价格，优惠券，换算余额
     */
    public static final String URL_COURSE_PO_INFO                   =  DOMAIN_NAME+"v1/214";
    /**
     * 生成订单
     */
    public static final String URL_GEN_ORDER                        =  DOMAIN_NAME+"v1/500";

    /**
     * Resolves to the same address as URL_COURSE_LIST, v1/200; the two are separate strings, so
     * editing one leaves the other unchanged.
     */
    public static final String URL_GEN_LOGICIANS                        =  DOMAIN_NAME+"v1/200";
    /**
     * 支付参数
     */
    public static final String URL_PAY_PARAMS                        =  DOMAIN_NAME+"v1/503";

    /**
     * Points at v1/504, the path numbered just after URL_PAY_PARAMS in the same 50x group as the
     * order addresses.
     */
    public static final String URL_ALIPAY_PARAMS                        =  DOMAIN_NAME+"v1/504";
    /**
     * 课程支付按钮跳转---1/0 1：支付 0：不支付
     */
    public static final String URL_COMMON_IS_PAY                      =  DOMAIN_NAME+"v1/10006";
    /**
     * 课程支付按钮点击跳转web支付页面
     */
    public static final String URL_PAY_WAP_URL                      =  DOMAIN_NAME_M+"m/user/vipList";
    /**
     * VIP类型
     */
    public static final String URL_COMMON_VIP_LIST                      =  DOMAIN_NAME+"v1/10005";
    /**
     * VIP充值活动列表
     */
    public static final String URL_VIP_TYPE_LIST                     =  DOMAIN_NAME+"v1/10005";
    /**
     * 课程方案
     * 结束
     */


    /**
     * 发现
     * begin
     */
    /**
     * 发现列表
     */
    public static final String URL_BANNER_LIST         =  DOMAIN_NAME+"v1/10000";


    /**
     * 发现活动列表
     */
    public static final String URL_BANNER_ACTIVITY_LIST         =  DOMAIN_NAME+"v1/700";
    /**
     * 发现活动详情
     */
    public static final String URL_BANNER_ACTIVITY         =  DOMAIN_NAME+"v1/701";
    /**
     * 发现新闻详情
     */
    public static final String URL_NEWS_MSG         =  DOMAIN_NAME+"v1/703";
    /**
     * 发现---end
     */

    /**
     * 意见反馈列表
     */
    public static final String URL_BANNER_APPFEEDBACK         =  DOMAIN_NAME_M+"m/my/appFeedBack";
    /**
     * 意见帮助
     */
    public static final String URL_BANNER_APPHELP         =  DOMAIN_NAME_M+"m/appHelp";
    /**
     * 关于我们
     */
    public static final String URL_BANNER_ABOUTUS         =  DOMAIN_NAME_M+"m/appAboutUs";
    /**
     * 服务条款
     */
    public static final String URL_BANNER_TERMS         =  DOMAIN_NAME_M+"m/appTerms";
    /**
     * 扫描记录
     */
    public static final String URL_SCAN_RECORD         =  DOMAIN_NAME+"v1/100008";

    /**
     * 关于我们中的图片logo
     */
    public static final String URL_IMAGE_APP_LOGO         =  DOMAIN_NAME_M+"images/m/appLogo.png";

    /**
     * 订单列表
     */
    public static final String URL_BANNER_ORDER_LIST         =  DOMAIN_NAME+"v1/501";

    /**
     * app图标下载分享地址
     */
    public static final String URL_APP_DOWNLOAD         =  DOMAIN_NAME+"download/";

    /**
     * 分享下载地址
     */
    public static final String URL_SHARE_DOWNLOAD_ADDRESS         =  DOMAIN_NAME+"v1/10010";

    /**
     * 选择兴趣
     */
    public static final String URL_GET_CATEGORY_LIST         =  DOMAIN_NAME+"v1/803";
    /**
     * 设置爱好 post
     */
    public static final String URL_SET_LIKE_CATEGORY         =  DOMAIN_NAME+"v1/804";

    /**
     * 设置推送别名
     */
    public static final String URL_PUSH_SERVICE_BIND         =  DOMAIN_NAME+"v1/801";

    /**
     * 获取个人兴趣
     */
    public static final String URL_SETTINGS_CATEGORY         =  DOMAIN_NAME+"v1/802";

    /**
     * 软件升级
     */
    public static final String URL_VERSION_NEW         =  DOMAIN_NAME+"v1/10001";
}
