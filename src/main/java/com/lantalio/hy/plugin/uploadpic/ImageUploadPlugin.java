/*
 * Uploads one local image named by the web page to a server address as a multipart POST, first
 * shrinking it when its longest side is above 800 pixels, and replies to the page through
 * JSResponse. receiveJsMsg parses the request and looks up the cookie for the target host. It then
 * calls the two uploadFile overloads; the second starts a new thread that runs toUploadFile, so
 * the HTTP exchange and the final reply happen off the caller's thread. checkImageSize reads the
 * quality field that receiveJsMsg stores on the instance and maps it through swithQuality, so that
 * field is shared between requests on the same plugin object. All errors sent to the page use code
 * 20504.
 */
package com.lantalio.hy.plugin.uploadpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.plugin.photo.utils.QWebUtil;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.hy.util.PathUtil;
import com.lantalio.hy.util.URLHelper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ImageUploadPlugin implements HyPlugin
{

    private static final String TAG = "ImageUploadPlugin";

    public static final String DOMAIN = "qunar.com";

    /**
     * Chosen once when the class loads, so every request from this class uses the same boundary;
     * the Content-Type header, each part and the closing delimiter must all use this one value.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    private static final String CHARSET = "utf-8"; // 设置编码

    private static int requestTime = 0; // 请求次数		

    private Context context;

    /**
     * 连接超时
     */
    public static final int CONNECT_TIMEOUT = 1000 * 15;
    /** 读、写时长 */
    public static final int READ_WRITE_TIME_OUT = 1000 * 60;

    /**
     * 临时文件路径
     */
    public static final String TEMP_DIR = "HyPhoto";

    /**
     * Cache directory for resized copies; rebuilt under the Hy path on each resize.
     */
    private File mCacheFile = null;

    /**
     * Set only when a request carries a quality field and never cleared, so a later request
     * without the field reuses the last value.
     */
    private String quality = "";
    /**
     * JPEG quality passed to Bitmap.compress; stays 0 until swithQuality sets it.
     */
    private int compressQuality = 0;

    /**
     * Entry point for uploadImage. It reads localId, serverAddress and the optional serverParams,
     * fileKey and quality, finds the cookie for the host of serverAddress, then starts the upload.
     * A missing context param returns with no reply to the page; missing data, a parse failure or
     * a malformed address sends the generic error.
     */
    @Override
    @PluginAnnotation(name = "uploadImage")
    public void receiveJsMsg(final JSResponse response , String arg1)
    {
	final ContextParam contextParam = response.getContextParam();
	if (contextParam == null)
	{
	    return;
	}
	Object obj = contextParam.data;
	if (obj != null)
	{
	    context = contextParam.hyView.getContext();

	    String localId = "";
	    String pathUrl = "";
	    String fileKey = "";
	    String dest = "";
	    Map<String, String> serverParams = new HashMap<String, String>();
	    try
	    {
		JSONObject jsonObject = new JSONObject(contextParam.data);
		Object _localId = jsonObject.get("localId");
		// localId may be a JSON array, in which case only its first element is uploaded; for
		// example ["a","b"] uploads a.
		if (_localId instanceof JSONArray)
		{
		    JSONArray jsonArray = (JSONArray) _localId;
		    localId = (String) jsonArray.get(0);
		}
		else
		{
		    localId = jsonObject.getString("localId");
		}
		// Any exception while reading or decoding these fields is caught below and answered with
		// the generic error.
		localId = URLHelper.getImgOriginUrl(URLDecoder.decode(localId, "UTF-8"));
		dest = URLDecoder.decode(jsonObject.getString("serverAddress"), "UTF-8");

		// fileKey兼容处理
		String fileKeyName = "file";
		// Each serverParams entry becomes its own text form part; a value that cannot be read as a
		// string is stored as null, which the body writer then appends as the text null.
		if (jsonObject.containsKey("serverParams"))
		{
		    JSONObject fileKeyObj = jsonObject.getJSONObject("serverParams");
		    Set<String> set = fileKeyObj.keySet();
		    for (Object key : set)
		    {
			String skey = String.valueOf(key);
			String sValue = null;
			try
			{
			    sValue = fileKeyObj.getString(skey);
			}
			catch (JSONException e)
			{
			    e.printStackTrace();
			}
			serverParams.put(skey, sValue);
		    }
		}
		// fileKey is the form-part name of the file and defaults to file.
		if (jsonObject.containsKey("fileKey"))
		{
		    fileKeyName = jsonObject.getString("fileKey");
		}

		fileKey = fileKeyName;

		// 处理压缩质量参数
		if (jsonObject.containsKey("quality"))
		{
		    quality = jsonObject.getString("quality");
		}

	    }
	    catch (Exception e)
	    {
		sendErrorMessage(response);
		return;
	    }

	    try
	    {
		// localId was already decoded once above, so this second decode turns a%2520b into a b,
		// provided getImgOriginUrl leaves the string as it is.
		pathUrl = URLDecoder.decode(localId, "UTF-8");
	    }
	    catch (UnsupportedEncodingException e)
	    {
		sendErrorMessage(response);
		return;
	    }
	    URL url;
	    try
	    {
		url = new URL(dest);
	    }
	    catch (MalformedURLException e)
	    {
		sendErrorMessage(response);
		return;
	    }

	    // The cookie is looked up by host only: for a server address whose host is h, the cookie
	    // stored for h is sent.
	    final String domin = url.getHost();

	    uploadFile(response , pathUrl , fileKey , dest , serverParams , HyWebSynCookieUtil.getCookie(domin));
	}
	else
	{
	    sendErrorMessage(response);
	}
    }

    /**
     * A null path only shows a toast and sends no reply to the page; any exception from resizing
     * gets the generic error plus a toast.
     */
    private void uploadFile(JSResponse response , final String filePath , final String fileKey , final String dest ,
	    final Map<String, String> serverParams , String cookie)
    {
	if (filePath == null)
	{
	    Toast.makeText(context , "文件不存在" , Toast.LENGTH_LONG).show();
	    return;
	}
	try
	{
	    // 压缩图片，返回压缩图片的路径
	    String imagelocalPath = checkImageSize(filePath);
	    uploadFile(response , new File(imagelocalPath) , fileKey , dest , serverParams , cookie);
	}
	catch (Exception e)
	{
	    sendErrorMessage(response);
	    Toast.makeText(context , "文件不存在" , Toast.LENGTH_LONG).show();
	}
    }

    /**
     * Rejects a missing file before any network work, then starts one new thread per call, so the
     * reply to the page is sent from that thread.
     */
    private void uploadFile(final JSResponse jsResponse , final File file , final String fileKey ,
	    final String requestURL , final Map<String, String> param , final String cookies)
    {
	if (file == null || !file.exists())
	{
	    sendErrorMessage(jsResponse);
	    Toast.makeText(context , "文件不存在" , Toast.LENGTH_LONG).show();
	    return;
	}

	new Thread(new Runnable()
	{ // 开启线程上传文件
	    @Override
	    public void run()
	    {
		toUploadFile(jsResponse , file , fileKey , requestURL , param , cookies);
	    }
	}).start();
    }

    /**
     * Writes the multipart body by hand straight to the connection: one text part per param, then
     * the file part, then the closing delimiter. A 200 reply is read in full and parsed as JSON,
     * and its data field is returned as serverId; any other status, an I/O error or unparsable
     * JSON gives the generic error. The finally block releases the streams and the connection on
     * every path.
     */
    private void toUploadFile(JSResponse response , File file , String fileKey , String RequestURL ,
	    Map<String, String> param , String cookies)
    {
	String result = null;
	DataOutputStream dos = null;
	HttpURLConnection con = null;
	InputStream is = null;
	InputStream responseIn = null;
	try
	{
	    URL url = new URL(RequestURL);
	    con = (HttpURLConnection) url.openConnection();
	    // 读取超时
	    con.setReadTimeout(READ_WRITE_TIME_OUT);
	    // 连接超时
	    con.setConnectTimeout(CONNECT_TIMEOUT);

	    con.setDoInput(true); // 允许输入流
	    con.setDoOutput(true); // 允许输出流
	    con.setUseCaches(false); // 不允许使用缓存
	    con.setRequestMethod("POST"); // 请求方式
	    con.setRequestProperty("Charset" , CHARSET); // 设置编码
	    con.setRequestProperty("connection" , "keep-alive");
	    con.setRequestProperty("user-agent" , "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
	    con.setRequestProperty("Content-Type" , "multipart/form-data; boundary=" + BOUNDARY);

	    // 设置cookie
	    if (!TextUtils.isEmpty(cookies))
	    {
		con.setRequestProperty("Cookie" , cookies);
	    }

	    dos = new DataOutputStream(con.getOutputStream());

	    // 添加其他参数
	    if (param != null && param.size() > 0)
	    {
		// For key k with value v, each text part is the boundary line, a Content-Disposition line
		// with name="k", an empty line, then v and a line end.
		Iterator<String> it = param.keySet().iterator();
		while (it.hasNext())
		{
		    StringBuffer sb = new StringBuffer();
		    String key = it.next();
		    String value = param.get(key);
		    sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
		    sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(LINE_END)
			    .append(LINE_END);
		    sb.append(value).append(LINE_END);
		    dos.write(sb.toString().getBytes());
		}
	    }

	    // 添加需要上传的图片
	    StringBuffer sb = new StringBuffer();
	    // The file part is always labelled image/jpeg under the name fileKey, with the file's own
	    // name as filename, whether or not it was resized.
	    sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
	    sb.append("Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName())
		    .append("\"").append(LINE_END);
	    sb.append("Content-Type: image/jpeg").append(LINE_END) // 如果服务器端有文件类型的校验，必须明确指定Content-Type
	    .append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
	    dos.write(sb.toString().getBytes());

	    // 添加文件内容
	    is = new FileInputStream(file);
	    byte[] bytes = new byte[1024];
	    int len = 0;
	    while ((len = is.read(bytes)) != -1)
	    {
		dos.write(bytes , 0 , len);
	    }
	    is.close();
	    dos.write(LINE_END.getBytes()); // 文件内容结束
	    // The closing delimiter has -- on both sides of the boundary, which marks the end of the
	    // body for the server.
	    byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
	    dos.write(end_data);
	    dos.flush();

	    con.connect(); // 连接

	    // Only exactly 200 counts as success; any other status, including other 2xx codes, gives
	    // the error.
	    if (con.getResponseCode() == 200) // 连接成功
	    {
		responseIn = con.getInputStream(); // 获取输入流
		ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();

		// The whole body is buffered, then decoded as UTF-8 before parsing.
		for (int i; (i = responseIn.read()) != -1;) // 读取返回数据
		{
		    responseBytes.write(i);
		}
		result = responseBytes.toString(CHARSET);// 获取返回结果
		String data = null;
		try
		{
		    JSONObject jsonObject = JSONObject.parseObject(result);
		    if (jsonObject == null || (TextUtils.isEmpty(jsonObject.toString())))
		    {
			sendErrorMessage(response);
			return;
		    }
		    // Without a data key the page still gets success, with serverId null.
		    if (jsonObject.containsKey("data"))
		    {
			data = jsonObject.getString("data");
		    }
		    JSONObject nextObj = new JSONObject();
		    nextObj.put("serverId" , data);
		    sendSuccessMessage(response , nextObj);
		}
		catch (JSONException e)
		{
		    sendErrorMessage(response);
		}
	    }
	    else
	    {
		sendErrorMessage(response);
	    }
	}
	catch (MalformedURLException e)
	{
	    sendErrorMessage(response);
	}
	catch (IOException e)
	{
	    sendErrorMessage(response);
	}
	finally
	{
	    // is was already closed after the copy loop on the normal path; closing it again here
	    // covers the case where the copy threw first.
	    closeQuietly(dos);
	    closeQuietly(is);
	    closeQuietly(responseIn);
	    if (con != null)
	    {
		con.disconnect();
	    }
	}
    }

    /**
     * Ignores close failures so that cleanup in finally cannot replace the outcome already sent.
     */
    private void closeQuietly(Closeable c)
    {
	if (c != null)
	{
	    try
	    {
		c.close();
	    }
	    catch (IOException e)
	    {
	    }
	}
    }

    /**
     * Every failure uses code 20504 with one fixed message, so the page cannot tell the causes
     * apart.
     */
    private void sendErrorMessage(JSResponse response)
    {
	response.error(20504 , "上传图片失败！" , null);
    }

    private void sendSuccessMessage(JSResponse response , JSONObject data)
    {
	response.success(data);
    }

    /**
     * Maps quality names to JPEG quality: null or empty gives 60, original 100, high 90, middle
     * 60, low 40; any other string leaves compressQuality as it was.
     */
    private void swithQuality(String qualityValue)
    {
	if (TextUtils.isEmpty(qualityValue))
	{
	    this.compressQuality = 60;
	}
	else
	{
	    if (qualityValue.equals("original"))
	    {
		this.compressQuality = 100;
	    }
	    if (qualityValue.equals("high"))
	    {
		this.compressQuality = 90;
	    }
	    if (qualityValue.equals("middle"))
	    {
		this.compressQuality = 60;
	    }
	    if (qualityValue.equals("low"))
	    {
		this.compressQuality = 40;
	    }
	}
    }

    // 待读判断图片尺寸，缩放图片
    private String checkImageSize(String localfullpath)
    {
	// Returns the path to upload. If the longest side is 800 or less, that is the original path;
	// otherwise it is a JPEG copy scaled toward 800 in the HyPhoto cache. For example, a 1600×1200
	// image gives num 1600 > 800 and is resized, while 800×600 is sent as it is. If the directory
	// cannot be created or any step throws, the original path is returned.
	String path = localfullpath;
	File imagefile = new File(localfullpath);
	BitmapFactory.Options opts = QWebUtil.getImageSize(localfullpath);
	int maxLine = 800;
	int num = Math.max(opts.outHeight , opts.outWidth);
	if (num > maxLine)
	{
	    // 读取原文件等比例压缩后
	    Bitmap bitmap = null;
	    FileOutputStream fileOutputStream = null;
	    try
	    {
		bitmap = QWebUtil.getThumbnail(imagefile , (float) maxLine);

		// 缓存目录
		mCacheFile = new File(PathUtil.getInstance().getHyPath() , TEMP_DIR);
		// The copy is named by a hash of the source path, so the same source always maps to one
		// cache file, which each new resize overwrites.
		File imgFile = new File(mCacheFile , QWebUtil.hashKeyForDisk(localfullpath) + ".jpg");
		if (!mCacheFile.exists())
		{
		    if (!mCacheFile.mkdirs())
		    {
			return path;
		    }
		}

		fileOutputStream = new FileOutputStream(imgFile);

		// 切换压缩比
		swithQuality(quality);

		// swithQuality runs just before this call so that compressQuality reflects the current
		// quality field.
		bitmap.compress(Bitmap.CompressFormat.JPEG , compressQuality , fileOutputStream);
		path = imgFile.getAbsolutePath();
	    }
	    catch (Exception e)
	    {
		return localfullpath;
	    }
	    finally
	    {
		if (fileOutputStream != null)
		{
		    try
		    {
			fileOutputStream.close();
		    }
		    catch (IOException e)
		    {
		    }
		}

		// The bitmap is recycled once the write has finished or failed, freeing its pixel memory
		// right away.
		if (bitmap != null)
		{
		    bitmap.recycle();
		}
	    }
	}
	else
	{
	    path = localfullpath;
	}

	return path;
    }

    @Override
    public void onCreate()
    {

    }

    @Override
    public void onDestory()
    {

    }

}
