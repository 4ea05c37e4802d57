/*
 * Runs SOAP-over-HTTP calls and file downloads on a lazily created pool of five threads and
 * reports back through Android Handler messages. asynCallWebService queues callWebServiceByHttp,
 * which checks network state, builds an envelope with getPostPropertyXml, posts it, extracts the
 * text of the "<method>Result" element with parser and sends one message with what 0.
 * startDownloadByHttp streams a URL into a local file, sending what 1 messages with a percentage
 * in obj, or a what 2 message on failure. The instance from getInstance and its pool are shared by
 * every caller.
 */
package org.minotra.edu.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.minotra.edu.android.R;
import org.minotra.edu.util.Constants;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MobileWebService {

	/**
	 * Shared instance handed out by getInstance, created on its first call.
	 */
	private static MobileWebService mobileWebService;
	private ExecutorService executorService = null;
	/**
	 * Caps concurrent work: at most five requests or downloads run at once, and further tasks wait
	 * in the pool's queue.
	 */
	private final int THREAD_SIZE = 5;
	/**
	 * Ten seconds, applied to both connecting and reading in every request and download.
	 */
	private static final int HTTP_TIME_OUT = 10 * 1000;

	public MobileWebService() {

	}

	public static MobileWebService getInstance() {
		if (mobileWebService == null)
			mobileWebService = new MobileWebService();
		return mobileWebService;
	}

	private ExecutorService getExecutorService() {
		if (executorService == null)
			executorService = Executors.newFixedThreadPool(THREAD_SIZE);
		return executorService;
	}

	/**
	 * 网络请求(异步)
	 * 
	 * @param context
	 * @param url
	 *            接口地址
	 * @param soapAction
	 *            接口方法
	 * @param paramsMap
	 *            参数
	 * @param handler
	 *            接口数据处理
	 */
	public void asynCallWebService(final Context context, final String url,
			final String soapAction, final Map<String, String> paramsMap,
			final Handler handler) {

		// Returns at once; the caller learns the outcome only through the message sent to handler.
		getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				callWebServiceByHttp(context, url, soapAction,paramsMap, handler);
			}
		});
	}
	
	/**
	 * locFile must contain '/', because its parent directory is cut at the last slash; without
	 * one, substring(0, -1) throws.
	 */
	public void startDownloadByHttp(final Handler handler,final String appUrl,final String locFile) {
		this.getExecutorService().execute(new Runnable() {
			public void run() {
				try {
					// The parent folder is the text before the last slash, so "/dir/app.apk" gives
					// "/dir", which is created if missing.
					String tmp = locFile.substring(0, locFile.lastIndexOf("/"));

					File file=new File(tmp);
					if(!file.exists()){
						file.mkdirs();
					}
					File apkFile = new File(locFile);
					// Any earlier file is removed so the download never appends to stale content.
					if(apkFile.exists()){
						apkFile.delete();
					}
					URL url = new URL(appUrl);
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setConnectTimeout(HTTP_TIME_OUT);
					httpURLConnection.setReadTimeout(HTTP_TIME_OUT);
					// getInputStream already opens the connection, so the later connect() call has
					// no further effect.
					InputStream inputStream = httpURLConnection.getInputStream();
					FileOutputStream fileOutStream = new FileOutputStream(apkFile);
					try {
						byte[] buffer = new byte[1024];
						float bytesum = 0;
						int byteread = 0;
						httpURLConnection.connect();
						// Held as float so the percentage division is fractional; the value is -1
						// when the server sends no length.
						float bytesCount = httpURLConnection.getContentLength();
						// Worked example: a 2048-byte file read in 1024-byte chunks sends 50, then
						// 100.
						while ((byteread = inputStream.read(buffer)) != -1) {
							Message msg = new Message();
							msg.what = 1;
							bytesum += byteread;
							// An unknown length (-1) reports 0 until the end, where 100 is sent below.
							int dlSize = bytesCount > 0 ? (int) ((bytesum / bytesCount) * 100) : 0;
							fileOutStream.write(buffer, 0, byteread);
							msg.obj =dlSize;
							handler.sendMessage(msg);
						}
						// Without a known length the loop only ever sends 0, so one final 100
						// marks completion.
						if (bytesCount <= 0) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = 100;
							handler.sendMessage(msg);
						}
					} finally {
						inputStream.close();
						fileOutStream.close();
						httpURLConnection.disconnect();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * 获取数据(WebService)
	 * 
	 * @param context
	 * @param urlString
	 *            接口地址
	 * @param soapAction
	 *            接口方法
	 * @param map
	 *            参数
	 * @param handler
	 * 
	 */
	private void callWebServiceByHttp(Context context, String urlString,
			String soapAction, Map<String, String> map,Handler handler) {
		// Every web-service outcome, success or error, uses what 0; callers tell them apart by the
		// obj text and the bundle.
		Message msg = handler.obtainMessage();
		msg.what = 0;
		// When offline no connection is tried and the message carries no "msg_bundle_code" bundle.
		if (Constants.isNetStatesNormal(context)) {
			String methodName=getMethodBySoapAction(soapAction).trim();
			HttpURLConnection httpConn = null;
			try {
				URL url = new URL(urlString);
				httpConn = (HttpURLConnection) url.openConnection();
				// Content-Length counts bytes of the encoded body, so it is taken from buf, not
				// from the string's length.
				byte[] buf = getPostPropertyXml(methodName, map).getBytes();
				httpConn.setRequestProperty("Content-Length",String.valueOf(buf.length));
				httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				httpConn.setRequestProperty("SOAPAction", soapAction);
				httpConn.setRequestMethod("POST");
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setConnectTimeout(HTTP_TIME_OUT);
				httpConn.setReadTimeout(HTTP_TIME_OUT);
				OutputStream out = httpConn.getOutputStream();
				out.write(buf);
				out.close();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				// An error HTTP status makes this throw IOException, which ends up as the generic
				// I/O error text.
				InputStream inStream = httpConn.getInputStream();
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				byte[] datas = outStream.toByteArray();
				outStream.close();
				inStream.close();
 				// The reply bytes are decoded with the platform's default charset before parsing.
 				msg.obj =parser(methodName, new String(datas));
				// A reply without its Result element (not the service's XML) is a failure, not an empty success.
				if (TextUtils.isEmpty((String) msg.obj)) {
					msg.obj = context.getString(R.string.http_io_error_json);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				msg.obj = context.getString(R.string.http_io_error_json);
			} catch (ProtocolException e) {
				e.printStackTrace();
				msg.obj = context.getString(R.string.http_io_error_json);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				msg.obj = context.getString(R.string.http_socket_time_out_json);
			} catch (IOException e) {
				e.printStackTrace();
				// An unresolvable host is reported with the same text as having no network.
				if (e instanceof UnknownHostException) {
					msg.obj = context.getString(R.string.http_net_states_error);
				} else {
					msg.obj = context.getString(R.string.http_io_error_json);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = context.getString(R.string.http_io_error_json);
			} finally {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
			// Tags the reply with the method name so one handler can serve several requests.
			Bundle bundle = new Bundle();
			bundle.putString("msg_bundle_code",methodName);
			msg.setData(bundle);
			System.out.println(urlString+"\n"+msg.obj.toString());
			handler.sendMessage(msg);
		} else {
			msg.obj = context.getString(R.string.http_net_states_error);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取post请求的Property
	 */
	private String getPostPropertyXml(String methodName,Map<String, String> paramsMap) {
		// Example: method "Student_Login" with {"a":"1"} gives a Student_Login element in
		// NAMESPACE containing "<a>1</a>" inside soap:Body; keys are inserted unescaped and
		// element order follows the map's iteration order.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"");
		stringBuffer.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		stringBuffer.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
		stringBuffer.append("<" + methodName + " xmlns=\""+HttpAPI.NAMESPACE+"\">");
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			stringBuffer.append("<" + entry.getKey() + ">" + escapeXml(entry.getValue()) + "</" + entry.getKey() + ">");
		}
		stringBuffer.append("</" + methodName + ">");
		stringBuffer.append("</soap:Body></soap:Envelope>");
		return stringBuffer.toString();
	}

	/**
	 * 转义参数值中的XML特殊字符
	 */
	private static String escapeXml(String value) {
		// A null value is passed through, and the string concatenation in the caller then writes
		// the text "null".
		if (value == null)
			return null;
		// '&' is replaced first so the entities added by the later replacements are not escaped
		// again: "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Returns the text of the last element named method + "Result", or "" when none is found or
	 * parsing fails.
	 */
	private static String parser(String method, String xmlString) {
		String result = "";
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlString));
			// 得到产生的事件类型
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String tagName = xmlPullParser.getName();
					if (!TextUtils.isEmpty(tagName)){
						if (tagName.equals(method + "Result")) {
							// nextText throws if the element has child elements; the catch below
							// then returns whatever result held before.
							result = xmlPullParser.nextText();
						}
					}
					break;
				}
				}
				eventType=xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Takes the text after the last '/': "…IAuth/Student_Login" gives "Student_Login"; with no
	 * '/', lastIndexOf is -1 and the whole string is returned.
	 */
	private String getMethodBySoapAction(String soapAction){
		return   soapAction.substring(soapAction.lastIndexOf("/") + 1,soapAction.length());
	}

}
