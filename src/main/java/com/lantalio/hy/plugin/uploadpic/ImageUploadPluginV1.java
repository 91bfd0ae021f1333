/*
 * Uploads one local image to a server address as a multipart POST through OkHttp, shrinking it
 * first only when asked, and replies to the web page through JSResponse. onCreate builds the
 * shared client, so it must run before any upload. receiveJsMsg parses localId, serverAddress,
 * serverParams, fileKey, quality and maxPixel, and checkImageSize resizes only when maxPixel is
 * set and exceeded. The file-based uploadFile then enqueues the request, so the reply reaches the
 * page from an OkHttp callback thread and carries the raw response body.
 */
package com.lantalio.hy.plugin.uploadpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.plugin.photo.utils.QWebUtil;
import com.lantalio.hy.plugin.photo.utils.ThumbnailUtil;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.hy.util.PathUtil;
import com.lantalio.hy.util.URLHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImageUploadPluginV1 implements HyPlugin {
    public static final String DOMAIN = "qunar.com";
    
    private static final MediaType MEDIA_TYPE_MARKDOWN
            = MediaType.parse("image/*");
    private Context context;
    /**
     * Assigned only in onCreate; until then there is no client for uploadFile to call.
     */
    private OkHttpClient client = null;
    /**
     * 临时文件路径
     */
    public static final String TEMP_DIR = "HyPhoto";
    /**
     * Cache directory for resized copies; rebuilt under the Hy path on each resize.
     */
    private File mCacheFile = null;
    
    @Override
    public void onCreate() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60_000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60_000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(15_000, TimeUnit.MILLISECONDS);
        client = builder.build();
    }
    
    /**
     * Entry point for uploadImage.v1. quality defaults to 100 and maxPixel to -1, which means no
     * resize. An out-of-range value for either is answered with code 10002 before any upload
     * starts. Other parse failures send code 1 with the exception message and the raw request data
     * appended.
     */
    @Override
    @PluginAnnotation(name = "uploadImage.v1")
    public void receiveJsMsg(final JSResponse response , String arg1) {
        final ContextParam contextParam = response.getContextParam();
        if (contextParam == null)
        {
            return;
        }
        Object obj = contextParam.data;
        if (obj != null)
        {
            context = contextParam.hyView.getContext();
            
            String pathUrl = "";
            String fileKey = "";
            String dest = "";
            int maxPixel = -1;
            int quality = 100;
            Map<String, String> serverParams = new HashMap<String, String>();
            try
            {
                JSONObject jsonObject = new JSONObject(contextParam.data);
                // localId and serverAddress arrive URL-encoded and are decoded here; the path is
                // decoded once more further down.
                pathUrl = URLHelper.getImgOriginUrl(URLDecoder.decode(jsonObject.getString("localId"), "UTF-8"));
                dest = URLDecoder.decode(jsonObject.getString("serverAddress"), "UTF-8");
                
                // fileKey兼容处理
                String fileKeyName = "file";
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
                if (jsonObject.containsKey("fileKey"))
                {
                    fileKeyName = jsonObject.getString("fileKey");
                }
                
                fileKey = fileKeyName;

                // 处理压缩质量参数
                if (jsonObject.containsKey("quality"))
                {
                    // Accepted quality is 0 to 100 inclusive; for example 101 or -1 is rejected.
                    quality = ThumbnailUtil.parseQuality(jsonObject.getString("quality"));
                    if (quality < 0 || quality > 100){
                        //规定quality的范围
                        response.error(10002,"quality 参数异常" , null);
                        return;
                    }
                }
                if (jsonObject.containsKey("maxPixel"))
                {
                    maxPixel = ThumbnailUtil.parseMaxPixel(jsonObject.getString("maxPixel"));
                    // -1 or above is accepted, with -1 keeping the no-resize default; for example
                    // -2 is rejected.
                    if (maxPixel < -1){
                        //规定maxPixel的范围
                        response.error(10002,"maxPixel 参数异常" , null);
                        return;
                    }
                }
            }
            catch (Exception e)
            {
                sendErrorMessage(response, e.getMessage() + "; param=" + contextParam.data.toJSONString());
                return;
            }
            
            try
            {
                // This second decode turns a%2520b into a b, provided getImgOriginUrl leaves the
                // string as it is.
                pathUrl = URLDecoder.decode(pathUrl, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                response.error(1,"图片路径异常！" , null);
                return;
            }
            
            uploadFile(response,pathUrl,fileKey,dest,serverParams,maxPixel,quality);
        }
        else
        {
            sendErrorMessage(response, "param=null");
        }
    }
    
    /**
     * A null path only shows a toast and sends no reply; a resize exception sends code 1 with the
     * path and shows a toast.
     */
    private void uploadFile(JSResponse response , final String filePath , final String fileKey , final String dest ,
                            final Map<String, String> serverParams,
                            int maxPixel, int quality)
    {
        if (filePath == null)
        {
            Toast.makeText(context , "文件不存在" , Toast.LENGTH_LONG).show();
            return;
        }
        try
        {
            // 压缩图片，返回压缩图片的路径
            String imagelocalPath = checkImageSize(filePath, maxPixel, quality);
            uploadFile(response , new File(imagelocalPath) , fileKey , dest , serverParams);
        }
        catch (Exception e)
        {
            sendErrorMessage(response, e.getMessage() + "; filePath=" + filePath);
            Toast.makeText(context , "文件上传失败" , Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Rejects a missing file before any network work. Each server param becomes a text part, added
     * before the file part, which is named fileKey and uses the file's own name as filename.
     */
    private void uploadFile(final JSResponse jsResponse, final File file, final String fileKey,
                            final String serverAddress, final Map<String, String> params)
    {
        if (file == null || !file.exists())
        {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
            sendErrorMessage(jsResponse, "文件不存在");
            return;
        }
        
        // post 提交 多个Part
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        
        if (params != null && params.size() > 0) {
            for (String s : params.keySet()) {
                multipartBuilder.addFormDataPart(s, params.get(s));
            }
        }
        multipartBuilder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MEDIA_TYPE_MARKDOWN, file));
        final MultipartBody multipartBody = multipartBuilder.build();

        // The cookie is looked up with the full server address rather than only its host; no
        // Cookie header is added when the lookup returns null.
        String cookie = HyWebSynCookieUtil.getCookie(serverAddress);
        
        //构造请求头
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(serverAddress);
        if (cookie != null)
            requestBuilder.addHeader("Cookie", cookie);
        requestBuilder.post(multipartBody);
        Request request = requestBuilder.build();
        
        // enqueue returns at once; the reply to the page comes from one of the callbacks below, on
        // an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendErrorMessage(jsResponse, "服务端返回消息：" + e.getMessage());
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any 2xx status counts as success; the body text is returned unparsed under both
                // rawdata and responseData.
                if (response.isSuccessful()) {
                    JSONObject value = new JSONObject();
                    String data = response.body().string();
                    value.put("rawdata", data);
                    value.put("responseData", data);
                    sendSuccessMessage(jsResponse, value);
                } else {
                    // The body is not read on this path, so it is closed here; string() above
                    // closes it on the success path.
                    response.body().close();
                    sendErrorMessage(jsResponse, "服务端返回消息："+ response.message());
                }
            }
        });
    }
    
    /**
     * Every error sent by this class through this method uses code 1, a fixed prefix and then the
     * detail message.
     */
    private void sendErrorMessage(JSResponse response, String msg)
    {
        response.error(1, "上传图片失败！ " + msg, null);
    }
    
    private void sendSuccessMessage(JSResponse response,JSONObject data)
    {
        response.success(data);
    }
    
    // 待读判断图片尺寸，缩放图片
    private String checkImageSize(String localfullpath, int maxPixel, int quality)
    {
        // Returns the path to upload. If maxPixel is -1 or the longest side is at most maxPixel,
        // that is the original path; otherwise it is a JPEG copy scaled toward maxPixel at the
        // given quality in the HyPhoto cache. For example, maxPixel 1024 with a 3000×2000 image
        // gives num 3000 > 1024 and a resize, while maxPixel -1 sends the same image unchanged. A
        // failed directory creation or any exception falls back to the original path.
        String path = localfullpath;
        File imagefile = new File(localfullpath);
        BitmapFactory.Options opts = QWebUtil.getImageSize(localfullpath);
        int num = Math.max(opts.outHeight, opts.outWidth);
        
        if (maxPixel != -1 && num > maxPixel)
        {
            // 读取原文件等比例压缩后
            Bitmap bitmap = null;
            FileOutputStream fileOutputStream = null;
            try
            {
                bitmap = QWebUtil.getThumbnail(imagefile, (float) maxPixel);
                
                // 缓存目录
                mCacheFile = new File(PathUtil.getInstance().getHyPath(), TEMP_DIR);
                // Named by a hash of the source path, so repeated uploads of one source overwrite
                // the same cache file.
                File imgFile = new File(mCacheFile, QWebUtil.hashKeyForDisk(localfullpath) + ".jpg");
                if (!mCacheFile.exists())
                {
                    if (!mCacheFile.mkdirs())
                    {
                        return path;
                    }
                }
                
                fileOutputStream = new FileOutputStream(imgFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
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
                
                // Recycled after the write on every outcome, freeing its pixel memory right away.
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
    public void onDestory()
    {
        
    }
}
