/*
 * Collects the server addresses the app talks to: two base hosts, two web page addresses built
 * from the debug host, a default page size, and a long catalogue of relative endpoint paths. The
 * paths are grouped by server controller for public data, login, user, product, CMS, case,
 * customer, activity, and design order and need requests. Most paths sit under smi/v2/, a few sit
 * under smi/v1/, and the activity and design groups sit under smi/other_api/. Every path starts
 * without a slash and both hosts end with one, so host plus path yields exactly one separator. The
 * hosts and page addresses are mutable statics shared by the whole process, while the paths are
 * final compile-time constants.
 */
package com.dranonix.capucino.app;

/**
 * Every member is static, so the class serves only as a namespace; it has just the implicit public
 * constructor and holds no instance state.
 */
public class ApiServer {

    /**
     * Base address ending in '/', to which the relative paths below are appended. It is public,
     * static and not final, so it is read at run time rather than inlined, and any code may
     * reassign it. Such a change reaches every later concatenation with DEBUG_HOST, but not fields
     * already built from it during class initialization, such as PROTOCOL and POLICY.
     */
    public static String DEBUG_HOST = "https://www.api-host.example/";
    /**
     * Holds exactly the same string as DEBUG_HOST, so picking one host or the other gives the same
     * URL until one of them is reassigned. Like DEBUG_HOST it is mutable, and it must keep its
     * trailing slash for path joining to produce a single separator.
     */
    public static String RELEASE_HOST = "https://www.api-host.example/";
    /**
     * Built once, when the class is initialized, by joining DEBUG_HOST with a fixed path; the
     * result is the host followed directly by smi/app/capucino/protocol.html, with no doubled
     * slash. The declaration must stay below DEBUG_HOST, because Java rejects reading a
     * later-declared static field by simple name inside an initializer, and textual order also
     * fixes evaluation order. The value is a snapshot, so reassigning DEBUG_HOST afterwards leaves
     * this string pointing at the old host unless it is rebuilt.
     */
    public static String PROTOCOL = DEBUG_HOST + "smi/app/capucino/protocol.html";
    /**
     * Derived from DEBUG_HOST in the same way and at the same moment as PROTOCOL, so the same
     * ordering rule and snapshot behaviour apply. It is also non-final and can be overwritten
     * independently of the host.
     */
    public static String POLICY = DEBUG_HOST + "smi/app/capucino/policy.html";

    /**
     * Shared default of 30 items per page. Because it is a non-final static, any assignment
     * changes the value every reader in the process sees. Because it is not a compile-time
     * constant, readers pick up a new value without being recompiled.
     */
    public static int sPageSize = 30;

    /**
     * 设计掌中宝App版本更新检查
     */
    public static final String STR_GET_CHECKVERSION = "smi/v2/Public_Webapi/checkVersion";

    /**
     * 获取级别参数，用于添加、编辑用户表单渲染
     */
    public static final String STR_GET_LEVELLIST = "smi/v2/Public_Webapi/getLevelList";

    /**
     * 获取App 首页广告
     */
    public static final String STR_GET_ADLIST = "smi/v2/Public_Webapi/getADList";

    /**
     * 获取工作参数，用于添加、编辑用户表单渲染
     */
    public static final String STR_GET_JOBTITLE = "smi/v2/Public_Webapi/getJobTitle";

    /**
     * 区域列表数据结构 获取
     */
    public static final String STR_GET_AREALIST = "smi/v2/Public_Webapi/getAreaList";

    /**
     * 获取城市编码，用于查询区域数据，得到下级区域编码
     */
    public static final String STR_GET_CITYCODE = "smi/v2/Public_Webapi/getCityCode";

    /**
     * 获取城市编码，用于查询区域数据，得到下级区域编码
     */
    public static final String STR_GET_CITYCODE1 = "smi/v1/Public_Webapi/getCityCode";

    /**
     * 获取所有品牌的条件值
     */
    public static final String STR_GET_PRODUCTTYPE = "smi/v1/Product_Webapi/getProductType";

    /**
     * 获取门店数据
     */
    public static final String STR_GET_SHOPLIST = "smi/v2/Public_Webapi/getShopList";

    /**
     * 根据城编码查询城市门店
     */
    public static final String STR_GET_SHOPLISTBYCODE = "smi/v2/Public_Webapi/getShopListByCode";
    ////////////////以上 public 相关接口 请求路径 //////////////////////////
    ////////////////以下 用户 相关接口 请求路径 //////////////////////////

    /**
     * 请求发送短信验证码接口（md5签名机制）
     * 1、发送短信请求和验证码验证请求的签名机制一样，都是摘要格式为'json字符串'
     * 2、请求方式为GET
     */
    public static final String STR_GET_SMS = "smi/v2/Login_Webapi/sms";

    /**
     * APP用户登录
     * 请求登录系统。登录系统的方式分为两种：账号登录和手机验证码登录
     */
    public static final String STR_LOGIN = "smi/v2/Login_Webapi/login";

    /**
     * 找回密码接口
     * 找回密码时，用户需要获取随机密钥、进行请求头签名、加密账号密码。
     */
    public static final String STR_GET_PASSWORDBACK = "smi/v2/Login_Webapi/getPasswordBack";

    /**
     * 获取公钥
     */
    public static final String STR_GET_RSG = "smi/v2/Login_Webapi/rsg";


    /**
     * 我 用户信息
     */
    public static final String STR_GET_MYMSG = "smi/v2/User_Webapi/getMyMsg";

    /**
     * 获取个人详细信息
     */
    public static final String STR_GET_USERINFO = "smi/v2/User_Webapi/getUserInfo";

    /**
     * 获取会员信息
     */
    public static final String STR_GET_MEMBERINFO = "smi/v2/User_Webapi/getMemberInfo";

    /**
     * APP用户头像地址编辑
     */
    public static final String STR_EDIT_HEADIMG = "smi/v2/User_Webapi/editHeadImg";

    /**
     * APP用户头像图片替换为随机请求图片地址
     */
    public static final String STR_GET_IMGUPDATE = "smi/v2/User_Webapi/getImgUpdate";

    /**
     * 修改 APP 用户信息
     */
    public static final String STR_CHANGEMEMBERINFO = "smi/v2/User_Webapi/changeMemberInfo";

    /**
     *  会员流失预警清单
     */
    public static final String STR_GET_CHECKMEMBERLIST = "smi/v2/User_Webapi/getCheckMemberlist";

    /**
     *  流失会员列表查看
     */
    public static final String STR_GET_MEMBERLIST = "smi/v2/User_Webapi/getMemberList";

    /**
     * 更改用户是否为离职状态
     */
    public static final String STR_CHANGE_MEMBERLEAVE = "smi/v2/User_Webapi/changeMemberLeave";

    /**
     * 更改用户状态
     */
    public static final String STR_CHANGE_MEMBERSTATUS = "smi/v2/User_Webapi/changeMemberStatus";

    /**
     * 获取所有待审案例
     */
    public static final String STR_GET_CHECKCASELIST = "smi/v2/User_Webapi/getCheckCaseList";

    /**
     *  获取所有已审核案例-包括站内与站外
     */
    public static final String STR_GET_MYCASELIST = "smi/v2/User_Webapi/getMyCaseList";

    /**
     * APP反馈意见添加
     */
    public static final String STR_ADD_FEEDBACK = "smi/v2/User_Webapi/addFeedback";

    /**
     * 获取该品牌的：积分排名 - 用户积分 - 产品浏览量 - 分享案例
     */
    public static final String STR_GET_INTEGRALRANKING = "smi/v2/User_Webapi/getIntegralRanking";
    /**
     * Has no Javadoc of its own and shares the User_Webapi controller with STR_GET_INTEGRALRANKING
     * above. As a static final String initialized from a literal, it is a compile-time constant
     * that javac copies into each class using it. Editing the path therefore requires recompiling
     * those callers, not just this class.
     */
    public static final String STR_GET_CASERANKING = "smi/v2/User_Webapi/getCaseRanking";
    /**
     * Same controller and same inlining rule as the ranking path above; the ranking paths here
     * differ only in their final method segment.
     */
    public static final String STR_GET_PRODUCTRANKING = "smi/v2/User_Webapi/getProductRanking";
    /**
     * Also under User_Webapi with no Javadoc. Like the other ranking paths, it is relative and has
     * to be appended to a host that ends in '/'.
     */
    public static final String STR_GET_SHOPINTEGRALRANKING = "smi/v2/User_Webapi/getShopIntegralRanking";

    /**
     * 更新用户头像，生成并上传使用分享图片的接口
     */
    public static final String STR_GET_SHARERECORD = "smi/v2/User_Webapi/getShareRecord";


    ////////////////以下 商品 相关接口 请求路径 //////////////////////////
    /**
     * 商品列表数据结构 获取
     */
    public static final String STR_GET_PRODUCTLIST = "smi/v2/Product_Webapi/getProductList";

    /**
     * Has no Javadoc. Its path differs from STR_GET_PRODUCTLIST only by the Lite suffix on the
     * last segment, so the two are easy to confuse when editing, and both must be joined to a host
     * ending in '/'.
     */
    public static final String STR_GET_PRODUCTLISTLITE = "smi/v2/Product_Webapi/getProductListLite";

    /**
     * 获取商品编辑模板数据（用于商品列表内图文编辑接口）
     */
    public static final String STR_GET_PRODUCTATTR = "smi/v2/Product_Webapi/getProductAttr";

    /**
     * 获取收藏商品
     */
    public static final String STR_GET_PRODUCTFAV = "smi/v2/Product_Webapi/getProductFav";

    /**
     * 收藏商品 操作接口
     */
    public static final String STR_PRODUCTFAV = "smi/v2/Product_Webapi/productFav";

    /**
     * 获取商品详情页
     */
    public static final String STR_GET_PRODUCTINFO = "smi/v2/Product_Webapi/getProductInfo";

    /**
     * 商品生成分享图接口
     */
    public static final String STR_GET_PRODUCTSHARE = "smi/v2/Product_Webapi/productShare";

    /**
     * 获取商品随机图片
     */
    public static final String STR_GET_PRODUCTUPDATE = "smi/v2/Product_Webapi/getProductUpdate";

    ////////////////以下 CMS 相关接口 请求路径 //////////////////////////

    /**
     * 获取CMS频道
     */
    public static final String STR_GET_CMSTYPELIST = "smi/v2/Cms_Webapi/getCmsTypeList";

    /**
     * 级联获取CMS内容
     */
    public static final String STR_GET_CMSLIST = "smi/v2/Cms_Webapi/getCmsList";

    ////////////////以下 案例 相关接口 请求路径 //////////////////////////
    /**
     * 获取案例栏目
     */
    public static final String STR_GET_CASETYPE = "smi/v2/Case_Webapi/getCaseType";

    /**
     * 案例列表数据结构获取
     */
    public static final String STR_GET_CASELIST = "smi/v2/Case_Webapi/getCaseList";

    /**
     * 获取收藏案例
     */
    public static final String STR_GET_CASEFAV = "smi/v2/Case_Webapi/getCaseFav";

    /**
     * 收藏案例 操作接口
     */
    public static final String STR_CASEFAV = "smi/v2/Case_Webapi/caseFav";

    /**
     * 获取案例详情页
     */
    public static final String STR_GET_CASEINFO = "smi/v2/Case_Webapi/getCaseInfo";

    /**
     * 获取案例详情编辑模板（用于案例添加界面、用于案例编辑界面）
     */
    public static final String STR_GET_CASEATTR = "smi/v2/Case_Webapi/getCaseAttr";

    /**
     * 获取案例列表内随机图片
     */
    public static final String STR_GET_CASEUPDATE = "smi/v2/Case_Webapi/getCaseUpdate";

    /**
     * APP 返回案例区分栏目接口。
     */
    public static final String STR_BACK_CASE = "smi/v2/Case_Webapi/backCase";

    /**
     * APP提交客户添加案例
     */
    public static final String STR_GET_ADDCASE = "smi/v2/Case_Webapi/addCase";

    /**
     * 案例删除
     */
    public static final String STR_DEL_CASE = "smi/v2/Case_Webapi/delCase";

    /**
     * 案例编辑
     */
    public static final String STR_EDIT_CASE = "smi/v2/Case_Webapi/editCase";

    /**
     * 案例生成分享图接口
     */
    public static final String STR_GET_CASESHARE = "smi/v2/Case_Webapi/caseShare";

    ////////////////以下 客户 相关接口 请求路径 //////////////////////////
    /**
     * 客户项目历程编辑导入状态 操作接口
     */
    public static final String STR_ADD_CUSTOMERFOOTER = "smi/v2/Customer_Webapi/addCustomerFooter";

    /**
     * 客户批量导入接口
     */
    public static final String STR_ADD_OFFLINERECORDLIST = "smi/v2/Customer_Webapi/addOfflineRecordList";

    /**
     * 校验客户名称是否重复。
     */
    public static final String STR_CHECK_CUSTOMER = "smi/v2/Customer_Webapi/checkCustomer";

    /**
     * 删除客户
     */
    public static final String STR_DEL_CUSTOMER = "smi/v2/Customer_Webapi/delCustomer";

    /**
     * 编辑客户最终成交状态
     */
    public static final String STR_EDIT_CUSTOMERTRADESTATUS = "smi/v2/Customer_Webapi/editCustomerTradeStatus";

    /**
     * 客户跟进，获取对应的阶段
     */
    public static final String STR_GET_RECORDITEM = "smi/v2/Customer_Webapi/getRecordItem";

    /**
     * 客户基本信息编辑接口
     */
    public static final String STR_EDIT_CUSTOMER = "smi/v2/Customer_Webapi/editCustomer";

    /**
     * 编辑客户进展状况 编辑（与编辑客户最终成交状态的区别是需要必传参数对应阶段，且阶段的具体意思请参照getRecordItem接口的返回数据）
     */
    public static final String STR_EDIT_CUSTOMERRECORD = "smi/v2/Customer_Webapi/editCustomerRecord";

    /**
     * 获取客户进展记录
     */
    public static final String STR_GET_CUSTOMERRECORD = "smi/v2/Customer_Webapi/getCustomerRecord";

    /**
     * 根据客户ID获取客户进展记录
     */
    public static final String STR_GET_CUSTOMERRECORDBYTCUSTOMERID = "smi/v2/Customer_Webapi/getCustomerRecordBytCustomerID";

    /**
     * 获取客户进展记录列表
     */
    public static final String STR_GET_CUSTOMERRECORDLIST = "smi/v2/Customer_Webapi/getCustomerRecordList";

    /**
     * 编辑客户项目历程备注 编辑
     */
    public static final String STR_EDIT_CUSTOMERFOOTERREMARK = "smi/v2/Customer_Webapi/editCustomerFooterRemark";

    /**
     * 客户项目历程编辑模板获取
     */
    public static final String STR_GET_CUSTOMERFOOTERREMARK = "smi/v2/Customer_Webapi/getCustomerFooterRemark";

    /**
     * 用户获取客户、潜在客户列表
     */
    public static final String STR_GET_CUSTOMERLIST = "smi/v2/Customer_Webapi/getCustomerList";

    /**
     * 获取客户详细信息
     */
    public static final String STR_GET_CUSTOMERINFO = "smi/v2/Customer_Webapi/getCustomerInfo";

    /**
     * 添加客户
     */
    public static final String STR_ADD_CUSTOMER = "smi/v2/Customer_Webapi/addCustomer";

    /**
     * 获取客户信息模板
     */
    public static final String STR_GET_CUSTOMERITEM = "smi/v2/Customer_Webapi/getCustomerItem";

    /**
     * 开始客户进程记录
     */
    public static final String STR_CUSTOMER_RECORDSTART = "smi/v2/Customer_Webapi/customerRecordStart";

    /**
     * 结束客户进程记录
     */
    public static final String STR_CUSTOMER_RECORDEND = "smi/v2/Customer_Webapi/customerRecordEnd";

    /**
     * 结束跟进客户
     * 该接口系统自行分配客户使用，APP不使用
     * 此接口用于：下一次进入跟进界面时，无缓存情况-自动调用 结束跟进接口。
     */
    public static final String STR_CUSTOMERRECORDQUIT = "smi/v2/Customer_Webapi/customerRecordQuit";

    /**
     * 提交客户信息的转交。
     */
    public static final String STR_TRANSFERCUSTOMER = "smi/v2/Customer_Webapi/transferCustomer";

    /**
     * 删除客户的某行项目历程
     */
    public static final String STR_del_CUSTOMERFOOTER = "smi/v2/Customer_Webapi/delCustomerFooter";

    /**
     * 跟进客户用户可操作的阶段接口。
     * 该接口用于：1、除定损成功，定损失败，出图说明等阶段以外，所有的阶段根据的customerRecord字段判断获得
     * 2、定损成功、定损失败，需要判断第二步客户信息,根据来源二次筛选可操作阶段。 （其中，出图说明阶段根据其他相关判断，决定是否可操作）
     */
    public static final String STR_GET_SONLEVELLIST = "smi/v2/Customer_Webapi/getSonLevelList";

    ////////////////以下 活动 相关接口 请求路径 //////////////////////////

    /**
     * 添加客户添加客户提交问卷调查答案。
     */
    public static final String STR_GET_SHOPPINGQUESTION = "smi/other_api/ld/SmartShopping/getShoppingQuestion";

    /**
     * 根据用户输入关键词推荐名称接口（推荐客户、推荐联系人）
     * <p>
     * 0为潜在客户名称
     * 1为潜在客户联系人电话
     */
    public static final String STR_GET_PUSHPRODUCT = "smi/other_api/ld/SmartShopping/getPushProduct";

    ////////////////////设计掌中宝 相关接口/////////////////////////
    //案例
    /**
     * 获取案例列表
     */
    public static final String STR_DESIGN_GET_CASELIST = "smi/other_api/capucino/Designplus_APP_Webapi/getCaseList";

    /**
     * 获取案例项目信息
     */
    public static final String STR_DESIGN_GET_CASEINFO = "smi/other_api/capucino/Designplus_APP_Webapi/getCaseInfo";

    /**
     * 获取案例编辑模板
     */
    public static final String STR_DESIGN_GET_CASEATTRLIST = "smi/other_api/capucino/Designplus_APP_Webapi/getCaseAttrList";

    /**
     * 获取项目标签列表
     */
    public static final String STR_DESIGN_GET_TAGCASE = "smi/other_api/capucino/Designplus_APP_Webapi/getTagCase";

    //订单
    /**
     * 订单列表
     */
    public static final String STR_GET_ORDERLIST = "smi/other_api/capucino/Designplus_APP_Webapi/getOrderList";

    /**
     * 订单详情
     */
    public static final String STR_GET_ORDERINFO = "smi/other_api/capucino/Designplus_APP_Webapi/getOrderInfo";

    /**
     * 获取设计师数组
     */
    public static final String STR_GET_DESIGNERLIST = "smi/other_api/capucino/Designplus_APP_Webapi/getDesignerList";

    /**
     * 获取该订单操作日志
     */
    public static final String STR_GET_ORDERLOG = "smi/other_api/capucino/Designplus_APP_Webapi/getOrderLog";

    /**
     * 更改订单状态
     */
    public static final String STR_CHANGE_ORDERSTATUS = "smi/other_api/capucino/Designplus_APP_Webapi/changeOrderStatus";

    //需求单
    /**
     * 获取表单内变量名类别与其属性名名称
     */
    public static final String STR_DESIGN_GET_NEEDINFOITEM = "smi/other_api/capucino/Designplus_APP_Webapi/getNeedInfoItem";

    /**
     * APP用户新增需求单
     */
    public static final String STR_ADD_NEED = "smi/other_api/capucino/Designplus_APP_Webapi/addNeed";

    /**
     * APP用户添加预约单
     */
    public static final String STR_ADD_APPOINTMENT = "smi/other_api/capucino/Designplus_APP_Webapi/addAppointment";

}
