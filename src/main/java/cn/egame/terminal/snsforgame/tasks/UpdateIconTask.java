/*
 * Uploads a bitmap as a multipart/form-data POST, with text fields taken from the execute
 * arguments, then reports the outcome through IResponse. doInBackground builds the field and file
 * maps, calls postFile and recycles the bitmap. postFile writes the body and records success or
 * failure in the resultCode field, which onPostExecute reads after the background step ends.
 * interrpt cancels the task and closes the progress dialog from the UI thread.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

import cn.egame.terminal.snsforgame.utils.ImageUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 更新我的头像
 */
public class UpdateIconTask extends BaseIconTask {
    private IResponse iResponse;
    private String URL;
    private Bitmap bitmap;
    private ProgressDialog progressDialog;
    /**
     * Set to 0 after an HTTP 200 reply, and to -1 after any other status or a caught I/O error.
     */
    private int resultCode = 0;
    private Activity context;

    public UpdateIconTask(Activity context, IResponse iResponse, Bitmap bitmap, String URL) {
        this.context = context;
        this.iResponse = iResponse;
        this.URL = URL;
        this.bitmap = bitmap;
    }

    @Override
    protected String doInBackground(String... args) {
        // args must hold at least six values, in this order: access token, gid, message type,
        // content type, file type, and the file name used as the file part's key. Fewer values
        // throw before the try block is reached.
        Map<String, String> textParams = new HashMap<String, String>();
        textParams.put("access_token", args[0]);
        textParams.put("gid", args[1]);
        textParams.put("msg_type", args[2]);
        textParams.put("content_type", args[3]);
        textParams.put("file_type", args[4]);
        Map<String, byte[]> fileParams = new HashMap<String, byte[]>();
        byte[] bytes = ImageUtils.Bitmap2Bytes(bitmap);
        fileParams.put(args[5], bytes);
        try {
            postFile(URL, textParams, fileParams);
        } catch (Exception e) {
            Trace.w("SNS_SDK", e.getLocalizedMessage());
        }
        // The bitmap is recycled whether or not the upload worked, so callers must not draw or
        // reuse it after executing this task.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return null;
    }

    private String postFile(String actionUrl, Map<String, String> params, Map<String, byte[]> files) {
        // A random UUID makes it very unlikely that the boundary appears inside field values or
        // image bytes.
        final String BOUNDARY = UUID.randomUUID().toString(); //边界标识 随机生成
        final String PREFIX = "--";
        final String LINEND = "\r\n";
        final String MULTIPART_FROM_DATA = "multipart/form-data";
        final String CHARSET = "UTF-8";
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        try {
            URL uri = new URL(actionUrl);
            conn = (HttpURLConnection) uri.openConnection();
            conn.setReadTimeout(6000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST"); //Post方式
            //设置请求头参数
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
            conn.connect();
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {//构建表单字段内容
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINEND);
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
                sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
                sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
                sb.append(LINEND);
                sb.append(entry.getValue());
                sb.append(LINEND);
            }
            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(sb.toString().getBytes());
            if (files != null) {
                for (Map.Entry<String, byte[]> entry : files.entrySet()) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(PREFIX);
                    sb2.append(BOUNDARY);
                    sb2.append(LINEND);
                    String fileName = entry.getKey();
                    // The form field name is always "img"; the map key only supplies the file
                    // name.
                    sb2.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + fileName + "\"" + LINEND);
                    // The MIME subtype comes from the text after the last dot, lowercased. For
                    // example, "head.JPG" becomes "jpg" and then "jpeg", "head.png" gives
                    // image/png, and a name without a dot uses the whole name.
                    String suffix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                    if (suffix.equals("jpg")) {
                        suffix = "jpeg";
                    }
                    sb2.append("Content-Type: image/" + suffix + "; charset=" + CHARSET + LINEND);
                    sb2.append(LINEND);
                    dos.write(sb2.toString().getBytes());
                    byte[] data = entry.getValue();
                    dos.write(data);
                    dos.write(LINEND.getBytes());
                }
                // Ends the body with the boundary followed by "--", which marks the last part.
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
                dos.write(end_data);
                dos.flush();
                // getResponseCode waits for the server's reply, bounded by the 6000 ms read
                // timeout set above.
                int res = conn.getResponseCode();
                // Any reply other than 200 counts as a failed upload.
                if (res == 200) {
                    resultCode = 0;
                } else {
                    resultCode = -1;
                }
            }
        } catch (MalformedURLException e) {
            resultCode = -1;
            Trace.e("SNS_SDK", e.getLocalizedMessage());
        } catch (ProtocolException e) {
            Trace.e("SNS_SDK", e.getLocalizedMessage());
            resultCode = -1;
        } catch (IOException e) {
            Trace.e("SNS_SDK", e.getLocalizedMessage());
            resultCode = -1;
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    Trace.e("SNS_SDK", e.getLocalizedMessage());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Always null; the outcome is reported only through resultCode.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // The first argument and result are always null here; only resultCode carries the outcome.
        if (iResponse != null) {
            iResponse.response(null, resultCode, result);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so the dialog is dismissed here instead. The
     * dismissal is posted to the UI thread because this method may be called from another thread.
     */
    public void interrpt(boolean mayInterruptIfRunning) {
        cancel(mayInterruptIfRunning);
        if (progressDialog != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void stop() {

    }
}
