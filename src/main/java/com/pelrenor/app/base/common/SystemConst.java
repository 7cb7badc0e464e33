/*
 * Holds the app's fixed configuration as static members: endpoint URLs for two separate backends,
 * integer codes for resort classes, attraction types, region classifications, map objects and
 * upload kinds, plus the Chinese labels shown for regions and resort filters. The few static
 * methods translate between these sets, for example from a region label to a default city ID and
 * display name, or from a filter label to the numeric string the server expects. Apart from a
 * couple of mutable static fields, nothing is stateful, so any caller can use these members
 * without setup.
 */
package com.pelrenor.app.base.common;

import android.os.Environment;

/**
 * Only static members are declared, so callers use the class name directly and never need an
 * instance.
 */
public class SystemConst {
	
	/**
	 * Each travel-backend endpoint is a complete literal URL that repeats the same scheme, host
	 * and port. Moving that server means editing every one of these strings; changing E_BASE_URL
	 * alone does not do it.
	 */
	public static final String URI_REGIST = "http://203.0.113.10:8080/pelrenor/user/regist";
	
	public static final String URI_YID = "http://203.0.113.10:8080/pelrenor/user/yid";
	
	public static final String URI_IDENTIFY_CODE = "http://203.0.113.10:8080/pelrenor/user/identifyCode";
	
	public static final String URI_LOGIN = "http://203.0.113.10:8080/pelrenor/user/login";
	public static final String URI_UPDATE_USER_INFO = "http://203.0.113.10:8080/pelrenor/user/updateInfo";
	
	/**
	 * URLs ending in "/" are prefixes: the caller appends an ID or path segment before making the
	 * request.
	 */
	public static final String URI_AREA = "http://203.0.113.10:8080/pelrenor/area/";
	public static final String URI_GET_AREA_ID = "http://203.0.113.10:8080/pelrenor/resort/areaid/";
	public static final String URI_CITY_RESORT = "http://203.0.113.10:8080/pelrenor/resort/";
	/**
	 * The trailing "?" means the caller must append the query string itself. The same holds for
	 * the other constants in this class that end in "?".
	 */
	public static final String URI_CITY_RESORT_OF_CLASS = "http://203.0.113.10:8080/pelrenor/resort/class?";
	
	public static final String URI_RESORT_DETAIL = "http://203.0.113.10:8080/pelrenor/resort/detail/";

	public static final String URI_GET_COMMENTS = "http://203.0.113.10:8080/pelrenor/user/getComments";

	public static final String URI_COMMENT = "http://203.0.113.10:8080/pelrenor/user/comment";
	
	public static final String URI_RESORT_ATTRACTIONS = "http://203.0.113.10:8080/pelrenor/attractions/";
	
	public static final String URI_COLLECT = "http://203.0.113.10:8080/pelrenor/collect/";
	
	public static final String URI_DELETE_COLLECT = "http://203.0.113.10:8080/pelrenor/collect/delCollect";

	public static final String URI_GET_ALL_COLLECT = "http://203.0.113.10:8080/pelrenor/collect/getAllResort/";

	public static final String URI_SEARCH = "http://203.0.113.10:8080/pelrenor/resort/search/";
	
	public static final String URI_SEARCH_OF_CLASS = "http://203.0.113.10:8080/pelrenor/resort/search/class?"; //按关键字和类型查询景点

	public static final String URI_DELETE_RESORT = "http://203.0.113.10:8080/pelrenor/resort/delResort";
	
	public static final String URI_COMMIT_RESORT = "http://203.0.113.10:8080/pelrenor/resort/commit";
	
	public static final String URI_GET_ALL_COMMIT = "http://203.0.113.10:8080/pelrenor/resort/getResortOfCommit/";
	
	public static final String URI_COMMIT_ATTRACTIONS = "http://203.0.113.10:8080/pelrenor/attractions/commit";
	
	public static final String URI_DELETE_ATTRACTION = "http://203.0.113.10:8080/pelrenor/attractions/delAttraction";
	
	public static final String URI_UPLOAD_IMAGE = "http://203.0.113.10:8080/pelrenor/file/upload";
	
	//V2 接口
	public static final String URI_V2_ADD_FOOT_TRACE = "http://203.0.113.10:8080/pelrenor/foottrace/lt_addFootTrace";
	/**
	 * The V2 endpoints live on the same host and use "lt_" action names grouped under module
	 * paths. Like the earlier ones, they are full literals rather than values built from
	 * E_BASE_URL.
	 */
	public static final String URI_V2_ADD_FRIEND = "http://203.0.113.10:8080/pelrenor/friend/lt_addFriend";
	public static final String URI_V2_ADD_MESSAGE = "http://203.0.113.10:8080/pelrenor/message/lt_addMessage";
	public static final String URI_V2_ADD_TRACE = "http://203.0.113.10:8080/pelrenor/friend/lt_addTrace";
	public static final String URI_V2_CITY_LIST = "http://203.0.113.10:8080/pelrenor/area/lt_cityList";
	public static final String URI_V2_COUNTRY_LIST = "http://203.0.113.10:8080/pelrenor/area/lt_countryList";
	public static final String URI_V2_DELETE_FRIEND = "http://203.0.113.10:8080/pelrenor/friend/lt_deleteFriend";
	public static final String URI_V2_DELETE_MESSAGE = "http://203.0.113.10:8080/pelrenor/message/lt_deleteMessage";
	public static final String URI_V2_FRIENDS = "http://203.0.113.10:8080/pelrenor/friend/lt_friends";
	public static final String URI_V2_FRIEND_TRACES = "http://203.0.113.10:8080/pelrenor/friend/lt_traces";
	public static final String URI_V2_FRIEND_USERTRACE = "http://203.0.113.10:8080/pelrenor/friend/lt_userTrace";
	public static final String URI_V2_GATHER = "http://203.0.113.10:8080/pelrenor/partner/lt_gather";
	public static final String URI_V2_GET_MAP = "http://203.0.113.10:8080/pelrenor/resort/lt_getMapFromApp";
	public static final String URI_V2_GET_NEAREST_RESORT = "http://203.0.113.10:8080/pelrenor/main/lt_currentResort";
	public static final String URI_V2_GET_PANORAMA = "http://203.0.113.10:8080/pelrenor/panorama/lt_panorama";
	public static final String URI_V2_GET_PROCESS_DATA = "http://203.0.113.10:8080/pelrenor/resort/lt_getProcessData";
	public static final String URI_V2_GROUP_DISMISSGROUP = "http://203.0.113.10:8080/pelrenor/group/lt_dismissGroup";
	public static final String URI_V2_GROUP_ENABLEGROUP = "http://203.0.113.10:8080/pelrenor/group/lt_enableGroup";
	public static final String URI_V2_GROUP_EXITGROUP = "http://203.0.113.10:8080/pelrenor/group/lt_exitGroup";
	public static final String URI_V2_GROUP_GROUP = "http://203.0.113.10:8080/pelrenor/group/lt_group";
	public static final String URI_V2_GROUP_GROUPMEMBER = "http://203.0.113.10:8080/pelrenor/group/lt_groupMember";
	public static final String URI_V2_GROUP_JOINGROUP = "http://203.0.113.10:8080/pelrenor/group/lt_joinGroup";
	public static final String URI_V2_GROUP_PRECREATEGROUP = "http://203.0.113.10:8080/pelrenor/group/lt_preCreateGroup";
	public static final String URI_V2_GROUP_STATUS = "http://203.0.113.10:8080/pelrenor/group/lt_gatherStatus";
	public static final String URI_V2_MAIN_HOME = "http://203.0.113.10:8080/pelrenor/main/lt_home";
	public static final String URI_V2_MESSAGES = "http://203.0.113.10:8080/pelrenor/message/lt_messages";
	public static final String URI_V2_NEARBY = "http://203.0.113.10:8080/pelrenor/partner/lt_nearby";
	public static final String URI_V2_UPDATE_CONFIG = "http://203.0.113.10:8080/pelrenor/partner/lt_updateConfig";
	

    /**
     * Holds only the scheme, host and port. No constant in this class is built from it.
     */
    public final static String E_BASE_URL = "http://203.0.113.10:8080";

	
    /**
     * Every shop endpoint below is a concatenation of compile-time constants, so the compiler
     * inlines it into the classes that use it. After changing IP or HOST, those callers must be
     * recompiled as well, or they keep the old string.
     */
    public final static String IP = "http://www.shop.example/";
    /**
     * Most shop paths hang off HOST, which adds "app/". IMAGE_UPLOAD_URL is the exception and is
     * built on IP directly.
     */
    public final static String HOST = IP + "app/";
    //图片上传
    public final static String IMAGE_UPLOAD_URL = IP + "UploadServlet";
    //注册手机
    public final static String REGIST_PHONE_URL = HOST + "member/registerMobile.jhtml";
    //资源搜索
    public final static String SEARCH_URL = HOST + "product/search.jhtml";
    //获取分类所有的项
    public final static String SORT_URL = HOST + "product/getByIdProduct.jhtml";
    //获取所有分类
    public final static String CLASS_ONE_URL = HOST + "productcategory/getRootProductCategory.jhtml";
    //获取二级分类
    public final static String CLASS_TWO_URL = HOST + "productcategory/getByIdProductcategory.jhtml";
    //获取品牌列表
    public final static String PINPAI_LIST_URL = HOST + "brand/getAllBrand.jhtml";
    //获取筛选组成结构
    public final static String SHAIXUAN_URL = HOST + "product/filterProducts.jhtml";
    //获取列表信息
    public final static String LIEBIAO_URL = HOST + "product/getByCategoryProduct.jhtml";
    //用户登录
    public final static String LOGIN_URL = HOST + "member/login.jhtml";
    //申请手机验证码
    public final static String FORGET_COAD_URL = HOST + "member/findAuto.jhtml";
    //校验找回密码验证码
    public final static String FORGET_CHECK_COAD_URL = HOST + "member/findPassWord.jhtml";
    //申请找回密码
    public final static String FORGET_PASSWORD_URL = HOST + "member/findPassWord.jhtml";
    //注册发送验证码
    public final static String AUCH_COAD_URL = HOST + "member/sentAuto.jhtml";
    //绑定手机发送验证码
    public final static String BIND_PHONE_COAD_URL = HOST + "member/bindAuto.jhtml";
    //绑定手机
    public final static String BIND_PHONE_URL = HOST + "member/bindMobile.jhtml";
    //注册邮件
    public final static String REGIST_EMAIL_URL = HOST + "member/registerEmail.jhtml";
    //帮助中心
    public final static String HELP_URL = HOST + "member/registerMobile.jhtml";
    //查询省份、地区ID
    public final static String PROVINCE_CITY_ID_URL = HOST + "area/getArea.jhtml";
    //购物车接口
    public static final String getBuyBags = HOST + "cartitem/getByMidCartitem.jhtml";
    //添加购物车
    public static final String ADD_TO_CAR = HOST + "cartitem/addProductCart.jhtml";
    //修改购物车商品
    public static final String fixProduct = HOST + "cartitem/updateMyCartItem.jhtml";
    //删除购物车判断
    public static final String deleteProduct = HOST + "cartitem/deleteMyCartItem.jhtml";
    //查看商品
    public static final String PRODUCT_QUERY_URL = HOST + "product/getOrdersProductById.jhtml";
    //点击下单
    public static final String SEND_INDENT_URL = HOST + "order/addOrder.jhtml";
    //点击下单取消订单
    public static final String CANCEL_INDENT_URL = HOST + "order/removeOrder.jhtml";
    //点击下单后界面再次点击结算
    public static final String JIESUAN_URL = HOST + "order/getMyInfo.jhtml";
    //点击结算生成订单号
    public static final String SEND_INDENT = HOST + "webshop/OrderAction_addOrder.action";
    //扫码查询商品
    public static final String SCAN_BARCODE_URL = HOST + "product/scanBarcode.jhtml?";
    //版本检测
    public static final String VERSION_UPDATE_URL = HOST + "appverion/getVersion.jhtml";
    //待收货内容获取
    public static final String WAIT_RECEIVE_URL = HOST + "webshop/Admin_applogin.action";
    //确认收货
    public static final String SURE_RECEIVE_URL = HOST + "order/confirmOrder.jhtml";
    //重置密码
    public static final String RESET_PASSWORD_URL = HOST + "member/resetPassWord.jhtml";
    //获取收货地址
    public static final String GET_ADDRESS_URL = HOST + "receiver/list.jhtml";
    //添加地址
    public static final String ADD_ADDRESS_URL = HOST + "receiver/save.jhtml";
    //删除地址
    public static final String DELETE_ADDRESS_URL = HOST + "receiver/delete.jhtml";
    //更新地址
    public static final String UPDATE_ADDRESS_URL = HOST + "receiver/update.jhtml";
    //更新用户资料(昵称和性别能改)
    public static final String UPDATE_MYINFO_URL = HOST + "member/updateMyInfo.jhtml";
    //重置密码--原始密码
    public static final String RESET_PASSWORD_RUL = HOST + "member/changepass.jhtml";
    //获取优惠券
    public static final String COUPAN_URL = HOST + "couponcode/list.jhtml";
    //获取评论信息
    public static final String GET_APPRISE_INFO_URL = HOST + "product/getProductReviews.jhtml";
    //发表评价
    public static final String SEND_APPRISE_URL = HOST + "review/addReviews.jhtml";
    //商品收藏
    public static final String COLLECT_GOODS_URL = HOST + "favorite/add.jhtml";
    //商品收藏取消
    public static final String DELETE_COLLECT_URL = HOST + "favorite/delete.jhtml";
    //获取所有收藏列表
    public static final String GET_COLLECTS_URL = HOST + "favorite/list.jhtml";
    //查询订单
    public final static String QUERY_INDENT_URL = HOST + "order/unOrder.jhtml";
    //查询某个订单
    public final static String QUERY_INDENT_INFO_URL = HOST + "order/getOrderInfo.jhtml";
    //可用积分
    public final static String INTEGRAL_INFO_URL = HOST + "member/myPointItem.jhtml";
    //根据发票地址找对应发票信息
    public final static String FAPIAO_DETAIL_URL = HOST + "order/getInvoiceContent.jhtml";
    //商品详细规格参数
    public final static String GOODS_ETALON_URL = HOST + "product/getSpecifications.jhtml";
    //优惠券列表
    public final static String EXCHANGE_LIST_URL = HOST + "couponcode/couponList.jhtml";
    //兑换
    public final static String EXCHANGE_URL = HOST + "couponcode/changeMyCoupon.jhtml";
    //获取用户信息
    public final static String LOAD_INFO_URL = HOST + "member/memberInfo.jhtml";
    //活动拍卖
    public final static String ACTIVE_GOODS_URL = HOST + "promotion/getBidProduct.jhtml";
    //批量拍卖
    public final static String MAIN_BARGAIN_URL = HOST + "promotion/getAllPromotion.jhtml";
    //第三方登录
    public final static String THIRD_LOGIN_URL = HOST + "member/outLogin.jhtml";
    //apple -- 国家
    public static final String APPLE_COUNTRY_CODE_CN = "CN";    

    /**
     * Resort class codes. RESORT_CLASS_TO_ATTRACTION_TYPE has a branch for classes 1 to 5 only, so
     * class 0 has no attraction-type counterpart.
     */
    public static final int RESORT_CLASS_0 = 0;
    public static final int RESORT_CLASS_1 = 1;
    public static final int RESORT_CLASS_2 = 2;
    public static final int RESORT_CLASS_3 = 3;
    public static final int RESORT_CLASS_4 = 4;
    public static final int RESORT_CLASS_5 = 5;
    
    /**
     * The attraction type codes are not contiguous: 99 sits apart from 1 to 12.
     */
    public static final int ATTRACTION_TYPE_1 = 1;	//吃
    public static final int ATTRACTION_TYPE_2 = 2;	//泳
    public static final int ATTRACTION_TYPE_3 = 3;	//游
    public static final int ATTRACTION_TYPE_4 = 4;	//娱
    public static final int ATTRACTION_TYPE_5 = 5;	//购
    public static final int ATTRACTION_TYPE_6 = 6;	//发现类型 辅助UI
    public static final int ATTRACTION_TYPE_7 = 7;	//景点+发现
    public static final int ATTRACTION_TYPE_8 = 8;	//景点主题公园
    public static final int ATTRACTION_TYPE_9 = 9;	//景点爬树
    public static final int ATTRACTION_TYPE_10 = 10;//景点古迹
    public static final int ATTRACTION_TYPE_11 = 11;//景点博物馆
    public static final int ATTRACTION_TYPE_12 = 12;//复合景点
    public static final int ATTRACTION_TYPE_99 = 99;//辅助UI
   
    /**
     * Maps a resort class to its attraction type with a plain if-chain. For example, class 3 takes
     * the third branch and returns ATTRACTION_TYPE_8, and class 5 returns ATTRACTION_TYPE_10.
     */
    public static int RESORT_CLASS_TO_ATTRACTION_TYPE(int resort_class){
    	int rst = 0;
    	if(resort_class == RESORT_CLASS_1){
    		rst = ATTRACTION_TYPE_12;
    	}else if(resort_class == RESORT_CLASS_2){
    		rst = ATTRACTION_TYPE_11;
    	}else if(resort_class == RESORT_CLASS_3){
    		rst = ATTRACTION_TYPE_8;
    	}else if(resort_class == RESORT_CLASS_4){
    		rst = ATTRACTION_TYPE_9;
    	}else if(resort_class == RESORT_CLASS_5){
    		rst = ATTRACTION_TYPE_10;
    	}
    	// For class 0 or any unlisted value the result stays 0, which is not one of the
    	// ATTRACTION_TYPE constants, so callers should treat 0 as "no mapping".
    	return rst;
    }
    
    
    //下载标记
    public static int count =0;
    //记录当前播放的item
    public static int index =-1;
    
    //国内
    public final static String CLASSIFICATION_NAME_0 = "国内";
    //港澳台
    public final static String CLASSIFICATION_NAME_1 = "港澳台";
    //日韩
    public final static String CLASSIFICATION_NAME_2 = "日韩";
    //东南亚
    public final static String CLASSIFICATION_NAME_3 = "东南亚";
    //欧洲
    public final static String CLASSIFICATION_NAME_4 = "欧洲";
    //美洲
    public final static String CLASSIFICATION_NAME_5 = "美洲";
    //大洋洲
    public final static String CLASSIFICATION_NAME_6 = "大洋洲";
    //非洲
    public final static String CLASSIFICATION_NAME_7 = "非洲";
    
    
    /**
     * Returns the default city ID string for a region label. The comparison is case-insensitive,
     * but the labels are Chinese, so in practice the text must match exactly.
     */
    public static String DEFAULT_CITY_OF_CLASSIFICATION(String classification_name){
    	// When no label matches, the initial empty string is returned unchanged.
    	String rst = "";
    	// The argument is dereferenced without a null check, so a null label throws
    	// NullPointerException. That makes non-null a precondition here, unlike IS_CHINA and
    	// IS_MAIN_LAND.
    	if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_0)){ //国内
    		rst = "35";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_1)){ //港澳台
    		rst = "32";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_2)){ //日韩
    		rst = "83001";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_3)){ //东南亚
    		rst = "103001";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_4)){ //欧洲
    		rst = "182001";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_5)){ //美洲
    		rst = "193001";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_6)){ //大洋洲
    		rst = "11001";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_7)){ //非洲
    		rst = "49001";
    	}
    	return rst;
    }
    
    /**
     * Pairs with DEFAULT_CITY_OF_CLASSIFICATION: both use the same branch order, so a given label
     * yields a matching ID and display name. Adding a region means extending both methods
     * together.
     */
    public static String DEFAULT_CITY_NAME_OF_CLASSIFICATION(String classification_name){
    	// An unmatched label returns this empty string. A null label throws NullPointerException
    	// at the first equalsIgnoreCase call.
    	String rst = "";
    	if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_0)){ //国内
    		rst = "武汉";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_1)){ //港澳台
    		rst = "香港";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_2)){ //日韩
    		rst = "日本";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_3)){ //东南亚
    		rst = "吉隆坡";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_4)){ //欧洲
    		rst = "伦敦";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_5)){ //美洲
    		rst = "纽约";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_6)){ //大洋洲
    		rst = "悉尼";
    	}
    	else if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_7)){ //非洲
    		rst = "开罗";
    	}
    	return rst;
    }
    
    /**
     * True only for CLASSIFICATION_NAME_0 or CLASSIFICATION_NAME_1. A null label gives false
     * instead of throwing, because of the guard.
     */
    public static boolean IS_CHINA(String classification_name){
    	boolean rst = false;
    	if(classification_name != null){
        	if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_0) || classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_1)){
        		rst = true;
        	}
    	}
    	return rst;
    }
    
    /**
     * Narrower than IS_CHINA: only CLASSIFICATION_NAME_0 gives true, so the CLASSIFICATION_NAME_1
     * label is "China" but not "main land". Null also gives false.
     */
    public static boolean IS_MAIN_LAND(String classification_name){
    	boolean rst = false;
    	if(classification_name != null){
        	if(classification_name.equalsIgnoreCase(CLASSIFICATION_NAME_0)){
        		rst = true;
        	}
    	}
    	return rst;
    }

	/**
	 * Integer region codes 0 to 7, whose suffixes line up with the CLASSIFICATION_NAME strings.
	 * Nothing in this class converts between the two forms.
	 */
	public static final int CLASSIFICATION_0 = 0; //国内
	public static final int CLASSIFICATION_1 = 1; //港澳台
	public static final int CLASSIFICATION_2 = 2; //日韩
	public static final int CLASSIFICATION_3 = 3;
	public static final int CLASSIFICATION_4 = 4;
	public static final int CLASSIFICATION_5 = 5;
	public static final int CLASSIFICATION_6 = 6;
	public static final int CLASSIFICATION_7 = 7; //非洲
	
    
    /**
     * Map object type codes. Several codes carry the same label, so the number and not the label
     * tells them apart; 4 to 10 are unused.
     */
    public static final int LUTU_MAP_OBJECT_TYPE_0 = 0;	//一般
    public static final int LUTU_MAP_OBJECT_TYPE_1 = 1;	//商圈
    public static final int LUTU_MAP_OBJECT_TYPE_2 = 2;	//环线
    public static final int LUTU_MAP_OBJECT_TYPE_3 = 3;	//热区
    public static final int LUTU_MAP_OBJECT_TYPE_11 = 11;	//商圈
    public static final int LUTU_MAP_OBJECT_TYPE_12 = 12;	//商圈
    public static final int LUTU_MAP_OBJECT_TYPE_13 = 13;	//热区
    public static final int LUTU_MAP_OBJECT_TYPE_14 = 14;	//热区
    public static final int LUTU_MAP_OBJECT_TYPE_15 = 15;	//热区

    /**
     * The map version number and the hardware tier codes 0 to 4 are separate sets of values, even
     * though they are declared together.
     */
    public static final int LUTU_MAP_VERSION_1 = 1;	//版本号
    public static final int LUTU_MAP_HARD_0 = 0;	//硬件 等关系, 极低端手机，魅族M9 等
    public static final int LUTU_MAP_HARD_1 = 1;
    public static final int LUTU_MAP_HARD_2 = 2;
    public static final int LUTU_MAP_HARD_3 = 3;
    public static final int LUTU_MAP_HARD_4 = 4;
    
    
    //发表评论->上传图片时用到
    public static final int UPLOAD_TYPE_1 = 1;	//点和商品图片
    public static final int UPLOAD_TYPE_2 = 2;	//用户取點购物搭配
    public static final int UPLOAD_TYPE_3 = 3;	//点搜索景点、美食
    public static final int UPLOAD_TYPE_4 = 4;	//新的收藏(还未定义)
    public static final int UPLOAD_TYPE_5 = 5;	//发送心情红包（GPS）
    /**
     * Codes 100 and 200 stand apart from the 1 to 5 range used for the comment-upload kinds above.
     */
    public static final int UPLOAD_TYPE_100 = 100;	//APP启动页面信息
    public static final int UPLOAD_TYPE_200 = 200;	//发红包

    
    //缓存地址
    public static String cacheImgUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pelrenor/images/";
    
    /**
     * Appends the buffering marker to a display string if the marker is not already present. For
     * example, "Song" becomes "Song(缓冲中...)", while "Song(缓冲中...)" is returned unchanged. A null
     * argument throws NullPointerException.
     */
    public static String ADD_PLAY_MP3_SUFFIX(String re){
    	int idx = re.indexOf(PLAY_MP3_SUFFIX);
    	// The test is idx <= 0, so a string that starts with the marker (index 0) is treated as
    	// not having it and gets the marker appended.
    	if(idx <= 0)
    		re = re + PLAY_MP3_SUFFIX;
    	return re;
    }
    
    /**
     * Undoes ADD_PLAY_MP3_SUFFIX by cutting the string at the first occurrence of the marker. For
     * example, "Song(缓冲中...)" becomes "Song", and "A(缓冲中...)B" becomes "A", because any text after
     * the marker is dropped as well.
     */
    public static String REMOVE_PLAY_MP3_SUFFIX(String re){
    	int idx = re.indexOf(PLAY_MP3_SUFFIX);
    	// The test requires idx > 0, so a string that starts with the marker is returned as is.
    	if(idx > 0){
    		re = re.substring(0, idx);
    	}
    	return re;
    }
    /**
     * Both methods above read this constant. Java allows it to be declared after them because
     * static methods resolve fields at call time, not in textual order.
     */
    public static final String PLAY_MP3_SUFFIX = "(缓冲中...)";
    
    /**
     * These labels are the input that CITY_RESORT_FILTER_METHOD_NUMBER_FROM_STR accepts.
     */
    public static final String CITY_RESORT_FILTER_METHOD_0 = "其它";
    public static final String CITY_RESORT_FILTER_METHOD_1 = "度假胜地";
    public static final String CITY_RESORT_FILTER_METHOD_2 = "现代游乐";
    public static final String CITY_RESORT_FILTER_METHOD_3 = "历史人文";
    public static final String CITY_RESORT_FILTER_METHOD_4 = "自然景观";
    public static final String CITY_RESORT_FILTER_METHOD_5 = "不限";
 
    /**
     * No method in this class converts these sort labels, so callers handle them directly.
     */
    public static final String CITY_RESORT_SORT_METHOD_0 = "评级";
    public static final String CITY_RESORT_SORT_METHOD_1= "离我最近";
    public static final String CITY_RESORT_SORT_METHOD_2 = "不限";
    
    /**
     * Converts a filter label into the numeric string the server expects, numbering them in
     * reverse order of declaration. For example, CITY_RESORT_FILTER_METHOD_1 gives "4" and
     * CITY_RESORT_FILTER_METHOD_4 gives "1". A null method throws NullPointerException.
     */
    public static String CITY_RESORT_FILTER_METHOD_NUMBER_FROM_STR(String method){
    	// An unrecognised label falls back to "0", the same value that CITY_RESORT_FILTER_METHOD_5
    	// produces, so the server cannot tell the two apart.
    	String rst = "0";
    	if(method.equalsIgnoreCase(CITY_RESORT_FILTER_METHOD_0)){
    		rst = "5";
    	}else if(method.equalsIgnoreCase(CITY_RESORT_FILTER_METHOD_1)){
    		rst = "4";
    	}else if(method.equalsIgnoreCase(CITY_RESORT_FILTER_METHOD_2)){
    		rst = "3";
    	}else if(method.equalsIgnoreCase(CITY_RESORT_FILTER_METHOD_3)){
    		rst = "2";
    	}else if(method.equalsIgnoreCase(CITY_RESORT_FILTER_METHOD_4)){
    		rst = "1";
    	}else if(method.equalsIgnoreCase(CITY_RESORT_FILTER_METHOD_5)){
    		rst = "0";
    	}
    	return rst;
    }
    
    /**
     * Direct-city IDs, compared as strings by AREAID_OF_DIRECT_CITY.
     */
    public static final String DIRECT_CITY_1 = "13"; //北京
    public static final String DIRECT_CITY_2 = "14"; //上海
    public static final String DIRECT_CITY_3 = "12"; //天津
    public static final String DIRECT_CITY_4 = "22"; //重庆
    

    /**
     * These area IDs pair one-to-one by suffix with the DIRECT_CITY IDs above.
     */
    public static final String DIRECT_CITY_1_AREAID = "393"; //北京
    public static final String DIRECT_CITY_2_AREAID = "394"; //上海
    public static final String DIRECT_CITY_3_AREAID = "395"; //天津
    public static final String DIRECT_CITY_4_AREAID = "396"; //重庆
    
    /**
     * Looks up the area ID for a direct-city ID. For example, "14" matches DIRECT_CITY_2 and
     * returns "394". A null argument throws NullPointerException.
     */
    public static String AREAID_OF_DIRECT_CITY(String direct_city_id){
    	// DIRECT_CITY_4_AREAID is the starting value, so "22" and every unmatched ID, such as
    	// "99", both return "396". There is no explicit branch for DIRECT_CITY_4.
    	String rst = DIRECT_CITY_4_AREAID;
    	if(direct_city_id.equalsIgnoreCase(DIRECT_CITY_1)){
    		rst = DIRECT_CITY_1_AREAID;
    	}else if(direct_city_id.equalsIgnoreCase(DIRECT_CITY_2)){
    		rst = DIRECT_CITY_2_AREAID;
    	}else if(direct_city_id.equalsIgnoreCase(DIRECT_CITY_3)){
    		rst = DIRECT_CITY_3_AREAID;
    	}
    	return rst;
    }
}
