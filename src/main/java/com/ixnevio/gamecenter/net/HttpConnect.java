/*
 * Sends HTTP requests and passes each response body to a CallBack as one string. Both post methods
 * start a new Thread per call and run the callback on that thread, while doPost_bigData and
 * get_nothread block the caller. Every method except doPost_bigData builds its text in the
 * response field and clears it only after the callback returns. Lines are joined without
 * separators, so line breaks in the body are lost.
 */
package com.ixnevio.gamecenter.net;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpConnect {
    public static final String RESULT_SUCCESS = "1";

    private String response = "";

    /**
     * Runs on the calling thread and ends with one callback. It passes "result:" plus the body on
     * HTTP 200, "ResponseCode is an error code:" plus the status otherwise, or "Exception:" plus
     * the exception, which also covers a null param.
     */
    public void doPost_bigData(final String interfaceUrl, String param, final CallBack callback){
        System.out.println("url:"+ interfaceUrl);
        System.out.println("param:"+ param);
        StringBuilder sb = new StringBuilder();
        OutputStreamWriter osw=null;
        BufferedReader br = null;
        try {
            // Turns a query string into flat JSON: "a=1&b=&c" gives {"a":"1","b":"","c":""},
            // because split drops trailing empty strings. For "k=1=2" only "1" is kept, and values
            // are not URL-decoded.
            String urlParm[]=param.split("&");
            JSONObject jsonObject=new JSONObject();

            for(String parm: urlParm) {
                if (parm.split("=").length<2){
                    jsonObject.put(parm.split("=")[0],"");
                } else {
                    jsonObject.put(parm.split("=")[0],parm.split("=")[1]);
                }
            }

            // Wraps the fields as {"records":[{"value":{...}}]} before sending, with the content
            // type set below.
            JSONObject object=new JSONObject();
            object.put("value", jsonObject);

            JSONArray jsonArray=new JSONArray();
            jsonArray.put(object);
            JSONObject requestObject=new JSONObject();
            requestObject.put("records",jsonArray);
            String bigdataParam=requestObject.toString();
            System.out.println("url:"+interfaceUrl);
            System.out.println("bigdata param:"+bigdataParam);

            URL url = new URL(interfaceUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestProperty("Content-Type", "application/vnd.kafka.json.v2+json");

            osw = new OutputStreamWriter(connection.getOutputStream());
            osw.write(bigdataParam);
            osw.flush();
            osw.close();

            // Only status 200 counts as success; a 201 or 204 takes the error branch.
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                br = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
                String line = null;
                while ((line = br.readLine()) != null) {

                    sb.append(line);

                }
            } else {
                callback.callBack("ResponseCode is an error code:" + connection.getResponseCode());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.callBack("Exception:" + e.toString());
            return;
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException ee) {
                ee.printStackTrace();
            }
        }
        // 流关闭后再回调结果
        callback.callBack("result:" + sb.toString());
    }

    /**
     * Issues a GET, the URLConnection default, on a new thread, so the callback runs on that
     * worker thread and not on the caller's.
     */
    public void post(final String url,final CallBack callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL localURL = new URL(url);
                    URLConnection connection = localURL.openConnection();
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);

                    connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                    InputStream is = connection.getInputStream();
                    DataInputStream indata = new DataInputStream(is);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(indata,"UTF-8"));
                    String line = null;

                    while ((line = reader.readLine()) != null ){
                        // Text accumulates in the shared response field, so each instance should
                        // carry one request at a time.
                        response += line;
                    }
                    reader.close();

                } catch (IOException e) {
                }

                // Every IOException is swallowed, including a malformed URL or a failed connect.
                // The callback then receives whatever text was read, often an empty string.
                callback.callBack(response);

                // Clearing after the callback lets the callback see the full text, and the next
                // request on this instance starts empty.
                response = "";
            }
        }.start();
    }
    /**
     * POST
     * @param url
     * @param params
     * @param callback
     */


    public void post(final String url, final String params, final CallBack callback) {

        // Sends params as the raw POST body without a Content-Type header. The reply is decoded
        // with the platform default charset, which is UTF-8 on Android, instead of the explicit
        // UTF-8 used elsewhere.
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                OutputStreamWriter osw=null;
                BufferedReader br = null;
                try {
                    URL localURL = new URL(url);
                    conn = (HttpURLConnection) localURL.openConnection();
                    conn.setRequestMethod("POST");

                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);

                    conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                    osw = new OutputStreamWriter(conn.getOutputStream());
                    osw.write(params);
                    osw.flush();


                    // getInputStream throws for an error status such as 404, so such replies end
                    // in the swallowed IOException and an empty result.
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = null;
                    while ((line = br.readLine()) != null) {

                        response += line;
                    }
                    osw.close();
                    br.close();
                } catch (IOException e) {
                }

                callback.callBack(response);

                response = "";

            }
        }.start();
    }

    /**
     * GET
     * @param url
     * @param callback
     */
    public void get_nothread(final String url,final CallBack callback) {
                // Same GET as the one-argument post but on the calling thread, so the callback
                // runs before this method returns.
                try {
                    URL localURL = new URL(url);
                    URLConnection connection = localURL.openConnection();
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);

                    connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
                    InputStream is = connection.getInputStream();
                    DataInputStream indata = new DataInputStream(is);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(indata,"UTF-8"));
                    String line = null;

                    while ((line = reader.readLine()) != null ){
                        response += line;
                    }
                    reader.close();

                } catch (IOException e) {
                }

                callback.callBack(response);

                response = "";
    }

    /**
     * Receives the outcome only as text; errors arrive through the same method, as an empty string
     * or a prefixed message.
     */
    public interface CallBack {
        void callBack(String result);
    }
}
