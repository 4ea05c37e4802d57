/*
 * Static entry points for the app's remote operations, each building an endpoint URL and a SOAP
 * action and handing them, with the caller's parameter map and Handler, to the shared
 * MobileWebService instance, which runs the call on a worker thread. School operations post to
 * SERVICE_URL plus a service name plus URL_END_STR, with action NAMESPACE + "I" + service + "/" +
 * method. Shop operations all post to SHOP_SERVER_URL with action NAMESPACE + method. The answer
 * arrives later on the handler as a Message whose obj is the result text or an error string. The
 * class holds only constants, so its methods can be called in any order; map keys become XML
 * element names in the request body and must match the service's parameter names.
 */
package org.minotra.edu.net;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * 网络请求接口
 * 
 */
public class HttpAPI {
	
	/**
	 * Base for every school-service URL; its trailing slash lets a service name be appended
	 * directly, so SERVICE_URL + "Auth" + URL_END_STR ends in "/Auth.svc".
	 */
	public static final String SERVICE_URL = "https://home.edu-portal.example:850/";// 服务器地址
	public static final String SHOP_SERVER_HOST="https://shop.edu-portal.example/";
	/**
	 * Single endpoint shared by all shop operations, which append neither a service name nor
	 * URL_END_STR.
	 */
	public static final String SHOP_SERVER_URL="https://shop.edu-portal.example/Shop_Interface/GetAllInterface.asmx";
	public static final String URL_END_STR = ".svc";
	/**
	 * Used twice per request: as the prefix of the SOAPAction header here, and by MobileWebService
	 * as the xmlns of the method element in the body, so changing it changes both.
	 */
	public static final String NAMESPACE = "http://tempuri.org/";
	
	/**
	 * 身份认证服务
	 */
	private static final String AUTH_URL = "Auth";// 身份认证

	/**
	 * 登录
	 * @param context
	 * @param handler
	 * @param params
	 */
	public static void Student_Login(Context context,Handler handler,Map<String, String> params) {
		// Endpoint is the Auth service: SERVICE_URL followed by "Auth.svc".
		String url = SERVICE_URL + AUTH_URL + URL_END_STR;
		// MobileWebService takes the text after the last '/', "Student_Login", as the body element
		// name and reads the reply from the element "Student_LoginResult".
		String soapAction =NAMESPACE+"IAuth/Student_Login";
		// 异步执行接口请求
		MobileWebService.getInstance().asynCallWebService(context,url,soapAction,params,handler);
	}
	/**
	 * 退出登录
	 * @param context
	 * @param handler
	 * @param params
	 */
	public static void LoginOut(Context context, Handler handler,Map<String, String> params) {
		// Same Auth endpoint as login; only the action differs.
		String url = SERVICE_URL + AUTH_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IAuth/LoginOut";
		// 异步执行接口请求
		MobileWebService.getInstance().asynCallWebService(context,url, soapAction, params, handler);
	}
	
	/**
	 * 作业相关接口
	 */
	private static final String HOMEWORKSVR_URL = "HomeWorkSvr";// 作业服务
	/**
	 * Posts to the HomeWorkSvr endpoint with action IHomeWorkSvr/Student_GetHisHomeWork; the reply
	 * message carries "Student_GetHisHomeWork" in its data bundle so a shared handler can tell it
	 * apart.
	 */
	public static void Student_GetHisHomeWork(Context context, Handler handler,Map<String, String> params) {
		String url = SERVICE_URL + HOMEWORKSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IHomeWorkSvr/Student_GetHisHomeWork";
		MobileWebService.getInstance().asynCallWebService(context,url, soapAction, params,handler);
	}
	
	/**
	 * 修改密码
	 * @param context
	 * @param handler
	 * @param params
	 */
	public static void Student_ChangePassword(Context context, Handler handler,Map<String, String> params) {
		// Goes through the Auth service rather than a dedicated one, so the URL matches login and
		// logout.
		String url = SERVICE_URL + AUTH_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IAuth/Student_ChangePassword";
		MobileWebService.getInstance().asynCallWebService(context,url, soapAction, params,handler);
	}
	
	/**
	 * 提交作业
	 * @param context
	 * @param handler
	 * @param params
	 */
	public static void Student_HomeWorkSubmit(Context context, Handler handler,Map<String, String> params) {
		// Shares the HomeWorkSvr endpoint with the history query; only the action name changes.
		String url = SERVICE_URL + HOMEWORKSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IHomeWorkSvr/Student_HomeWorkSubmit";
		MobileWebService.getInstance().asynCallWebService(context,url, soapAction, params,handler);
	}
	
	

	/**
	 * 文件上传接口
	 */
	private static final String FILEUPSVR_URL = "FileUpSvr";
	
	/**
	 * FileUpSvr endpoint; parameters travel as escaped text inside XML elements, so any upload
	 * data must already be a string in the map.
	 */
	public static void Student_Attachupload(Context context, Handler handler,Map<String, String> params) {
		String url = SERVICE_URL + FILEUPSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IFileUpSvr/Student_Attachupload";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	
	/**
	 * 消息服务接口
	 */
	private static final String MSGSVR_URL = "MsgSvr";

	/**
	 * MsgSvr endpoint, which serves most of the query operations below.
	 */
	public static void GetTeacherConnectByStudentID(Context context, Handler handler,Map<String, String> params) {
		String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IMsgSvr/GetTeacherConnectByStudentID";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}

	/**
	 * 获取通讯中可以选择的系部
	 * @param context
	 * @param handler
	 * @param params
	 */
	public static void GetJlbList(Context context, Handler handler,Map<String, String> params) {
		// Same MsgSvr endpoint; reply tagged "GetJlbList".
		String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IMsgSvr/GetJlbList";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	
	/**
	 * 根据学生ID获取周信列表
	 */
	public static void GetZXNoticeByStudentID(Context context, Handler handler, Map<String, String> params) {
		// MsgSvr endpoint with action IMsgSvr/GetZXNoticeByStudentID.
		String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IMsgSvr/GetZXNoticeByStudentID";
		MobileWebService.getInstance().asynCallWebService(context,url, soapAction, params, handler);
	}
	
	/**
	 * 获取学生未评价的课程安排
	 */
	public static void GetScheduleOfNoAppraiseByStudentID(Context context, Handler handler,Map<String, String> params) {
		// Refers to APPRAISESVR_URL, which is declared further down; Java permits a method body to
		// use a static field declared later in the class.
		String url = SERVICE_URL + APPRAISESVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IAppraiseSvr/GetScheduleOfNoAppraiseByStudentID";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	/**
	 * Same AppraiseSvr endpoint as the unappraised-schedule query.
	 */
	public static void GetHisScheduleOfAppraised(Context context, Handler handler, Map<String, String> params) {
		String url = SERVICE_URL + APPRAISESVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IAppraiseSvr/GetHisScheduleOfAppraised";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	/**
	 * 成绩模块
	 */
	private static final String SCORESVR_URL = "ScoreSvr";

	/**
	 * ScoreSvr endpoint with action IScoreSvr/Student_GetScoreList.
	 */
	public static void Student_GetScoreList(Context context, Handler handler, Map<String, String> params) {
		String url = SERVICE_URL + SCORESVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IScoreSvr/Student_GetScoreList";
		MobileWebService.getInstance().asynCallWebService(context,url, soapAction, params, handler);
	}
	/**
	 * Although placed among score operations, this posts to the MsgSvr endpoint with an IMsgSvr
	 * action.
	 */
	public static void GetIsEnabledSubmitScore(Context context, Handler handler,Map<String, String> params) {
			String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
			String soapAction = NAMESPACE + "IMsgSvr/GetIsEnabledSubmitScore";
			MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	
	/**
	 * 评课模块接口
	 */
	private static final String APPRAISESVR_URL = "AppraiseSvr";

	/**
	 * AppraiseSvr endpoint; reply tagged "Student_AppraiseSubmit".
	 */
	public static void Student_AppraiseSubmit(Context context, Handler handler,Map<String, String> params) {
			String url = SERVICE_URL + APPRAISESVR_URL + URL_END_STR;
			String soapAction = NAMESPACE + "IAppraiseSvr/Student_AppraiseSubmit";
			MobileWebService.getInstance().asynCallWebService(context,url, soapAction, params, handler);
	}
	
	/**
	 * 获取学生剩余课时数
	 */
	public static void GetRemainKeshiCt(Context context, Handler handler,Map<String, String> params) {
			// MsgSvr endpoint with action IMsgSvr/GetRemainKeshiCt.
			String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
			String soapAction = NAMESPACE + "IMsgSvr/GetRemainKeshiCt";
			MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	
	/**
	 * 得到学生某月的课程安排
	 */
	public static void GetScheduleOfMonthByStudentID(Context context, Handler handler,
			Map<String, String> params) {
		// MsgSvr endpoint; which month is queried depends only on the caller's parameters.
		String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IMsgSvr/GetScheduleOfMonthByStudentID";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	
	/**
	 * 学生学习力相关接口
	 * @param context
	 * @param handler
	 * @param params
	 */
	public static void Student_MyLearnAbility(Context context, Handler handler,Map<String, String> params) {
		// MsgSvr endpoint with action IMsgSvr/Student_MyLearnAbility.
		String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IMsgSvr/Student_MyLearnAbility";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	
	/**
	 * 获取学生当前的课程名字
	 */
	public static void GetKeChengOfStudent(Context context, Handler handler,Map<String, String> params) {
		// MsgSvr endpoint; reply tagged "GetKeChengOfStudent".
		String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IMsgSvr/GetKeChengOfStudent";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	
	/**
	 * 按周得到学生的学习力列表
	 */
	public static void Student_LearnAbilityByWeek(Context context, Handler handler,Map<String, String> params) {
		// MsgSvr endpoint with action IMsgSvr/Student_LearnAbilityByWeek.
		String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IMsgSvr/Student_LearnAbilityByWeek";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	
	/**
	 * 得到学生的学习力明细列表
	 *@param context
	 *@param handler
	 *@param params
	 */
	public static void Student_LearnAbilityDetailList(Context context,Handler handler,Map<String, String> params) {
		// MsgSvr endpoint; reply tagged "Student_LearnAbilityDetailList".
		String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IMsgSvr/Student_LearnAbilityDetailList";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	
	/**
	 * 上传头像
	 * @param context
	 * @param handler
	 * @param params
	 */
	public static void Student_UpFaceImg(Context context,Handler handler,Map<String, String> params) {
		// Avatar upload goes through the Auth service, not FileUpSvr.
		String url = SERVICE_URL + AUTH_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IAuth/Student_UpFaceImg";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);		
	}
	
	/**
	 * ScoreSvr endpoint, the same one as the score list query.
	 */
	public static void Student_ScoreSubmit(Context context,Handler handler,Map<String, String> params) {
		String url = SERVICE_URL + SCORESVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IScoreSvr/Student_ScoreSubmit";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);		
	}
	/**
	 * 班级通讯
	 * @param context
	 * @param handler
	 * @param params
	 */
	public static void Teacher_MsgSubmit(Context context,Handler handler,Map<String, String> params) {
		// MsgSvr endpoint with action IMsgSvr/Teacher_MsgSubmit.
		String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IMsgSvr/Teacher_MsgSubmit";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	
	/**
	 * 部门通讯
	 * @param context
	 * @param handler
	 * @param params
	 */
	public static void Dept_MsgSubmit(Context context,Handler handler,Map<String, String> params) {
		// MsgSvr endpoint; differs from the class message only in action name.
		String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
		String soapAction = NAMESPACE + "IMsgSvr/Dept_MsgSubmit";
		MobileWebService.getInstance().asynCallWebService(context, url,soapAction, params, handler);
	}
	
	/*********商城相关接口********/
	public static void Shop_AddressSubmit(Context context,Handler handler,Map<String, String> params){
		// Shop actions have no interface segment; since NAMESPACE ends in '/', the method name
		// MobileWebService derives is the whole suffix, "Shop_AddressSubmit".
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_AddressSubmit";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint; the reply is read from "Shop_GetAddresBySID" + "Result", so the spelling must
	 * match the server's.
	 */
	public static void Shop_GetAddresBySID(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_GetAddresBySID";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint with action Shop_AddressDelete.
	 */
	public static void Shop_AddressDelete(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_AddressDelete";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint; reply tagged "Shop_GetCategory".
	 */
	public static void Shop_GetCategory(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_GetCategory";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint with action Shop_GetGoodsByCategory.
	 */
	public static void Shop_GetGoodsByCategory(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_GetGoodsByCategory";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint with action Shop_GetGoodsByID.
	 */
	public static void Shop_GetGoodsByID(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_GetGoodsByID";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint; reply tagged "Shop_GetHistoryOrderList".
	 */
	public static void Shop_GetHistoryOrderList(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_GetHistoryOrderList";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint with action Shop_GetNewsAllList.
	 */
	public static void Shop_GetNewsAllList(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_GetNewsAllList";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint with action Shop_GetNewsByID.
	 */
	public static void Shop_GetNewsByID(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_GetNewsByID";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint; reply tagged "Shop_GetOrderByOrderNo".
	 */
	public static void Shop_GetOrderByOrderNo(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_GetOrderByOrderNo";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint with action Shop_GetOrderStatusByOrderNo.
	 */
	public static void Shop_GetOrderStatusByOrderNo(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_GetOrderStatusByOrderNo";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint with action Shop_GetPointBySID.
	 */
	public static void Shop_GetPointBySID(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_GetPointBySID";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint; reply tagged "Shop_OrderSubmit".
	 */
	public static void Shop_OrderSubmit(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_OrderSubmit";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	/**
	 * Shop endpoint with action Shop_UpdateOrderStatusByOrderNo.
	 */
	public static void Shop_UpdateOrderStatusByOrderNo(Context context,Handler handler,Map<String, String> params){
		String url =SHOP_SERVER_URL;
		String soapAction=NAMESPACE + "Shop_UpdateOrderStatusByOrderNo";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction, params, handler);
	}
	
	
	/**
	 * Version lookup uses the school MsgSvr endpoint, not the shop server; the reply is tagged
	 * "GetLatestVersion".
	 */
	public static void GetLatestVersion(Context context, Handler mHandler, Map<String, String> params) {
		String url = SERVICE_URL + MSGSVR_URL + URL_END_STR;
		String soapAction =NAMESPACE+"IMsgSvr/GetLatestVersion";
		MobileWebService.getInstance().asynCallWebService(context, url, soapAction,params, mHandler );
	}

}
