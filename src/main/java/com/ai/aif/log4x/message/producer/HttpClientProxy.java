/*
 * HTTP helpers for two jobs: GET requests whose successful reply is handed on through system
 * properties, and POSTs that push records to a Kafka REST proxy topic. GET requests share one
 * pooled client, created lazily under the class lock and kept in a static map until close shuts it
 * and clears the map, so the next call builds a new one. Each Kafka POST instead builds its own
 * client and closes it when the call ends. getMsgStr builds the JSON body, a "records" array of
 * objects that each hold one "value".
 */
package com.ai.aif.log4x.message.producer;

import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.util.Charsets;
import com.ai.aif.log4x.util.JsonHelper;
import com.ai.aif.log4x.util.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import org.apache.commons.codec.binary.Base64;

public class HttpClientProxy {
    /**
     * Holds at most one client, under the key "httpClient"; it is only reached through the
     * synchronized getHttpClient and close.
     */
    private static final Map<String, CloseableHttpClient> HTTP_CLIENT_MAP = new HashMap<>();

    private static synchronized CloseableHttpClient getHttpClient() {

        if (HTTP_CLIENT_MAP.get("httpClient") == null) {
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(20);//连接池最大并发连接数
            connectionManager.setDefaultMaxPerRoute(20);//单路由最大并发数

            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(5000)//设置连接超时时间，单位毫秒
                    .setSocketTimeout(5000)//请求获取数据的超时时间，单位毫秒
                    .setConnectionRequestTimeout(5000)//设置从connect Manager获取Connection 超时时间，单位毫秒
                    .build();
            // The cookie store keeps cookies across all requests made through the shared client.
            CloseableHttpClient httpClient = HttpClients.custom()
                    .setConnectionManager(connectionManager)
                    .setDefaultRequestConfig(requestConfig)
                    .setDefaultCookieStore(new BasicCookieStore())
                    .build();
            HTTP_CLIENT_MAP.put("httpClient", httpClient);
        }
        return HTTP_CLIENT_MAP.get("httpClient");
    }

    public static synchronized void close() {
        if (HTTP_CLIENT_MAP.get("httpClient") != null) {
            try {
                HTTP_CLIENT_MAP.get("httpClient").close();
                // The map is cleared only after a successful close; if close throws, the client
                // stays stored and later calls get it back.
                HTTP_CLIENT_MAP.clear();
            } catch (IOException e) {
                Logger.error("httpclient close failure");
            }
        }
    }

    public static void sendGetRequest(String url, Map<String, String> param) throws Exception {
        CloseableHttpClient httpClient = getHttpClient();
        URIBuilder uriBuilder = new URIBuilder(url);
        HttpGet httpGet;
        // A null or empty param sends the URL unchanged; setParameter replaces any same-named
        // parameter already in the URL.
        if (null != param && !param.isEmpty()) {
            for (String key : param.keySet()) {
                uriBuilder.setParameter(key, param.get(key));
            }
        }
        CloseableHttpResponse response = null;
        try {
            httpGet = new HttpGet(uriBuilder.build());
            response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 reply is dispatched; other statuses are dropped and the method returns
            // normally.
            if (statusCode == 200) {
                HttpEntity httpEntity = response.getEntity();
                dispatch(httpEntity);
            }
        } finally {
            if (response != null) {
                try {
                    // Consuming the entity before closing the response lets the pooled connection
                    // be reused; a failure here is logged, not thrown.
                    EntityUtils.consume(response.getEntity());
                    response.close();
                } catch (IOException e) {
                    Logger.error("response consume failure");
                }
            }
        }
    }

    /**
     * Hands the register server's reply to TraceManager, which reads the ipAreaConfig from the
     * "response" property while "ipAreaConfigChanged" is true.
     */
    private static void dispatch(HttpEntity httpEntity) throws IOException {
        System.setProperty("response", EntityUtils.toString(httpEntity, "UTF-8"));
        System.setProperty("ipAreaConfigChanged", "true");
    }

    public static boolean sendKafkaRest(String server, String username, String password, String topic, byte[] data) throws Exception {
        // A new client per call, closed in finally, so this path never touches the shared pool.
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        HttpPost httpPost;
        CloseableHttpResponse httpResponse = null;
        try {
            // The target is server + "/topics/" + topic, e.g. server "S" and topic "t" give
            // "S/topics/t".
            URIBuilder uriBuilder = new URIBuilder(server + "/topics/" + topic);
            httpPost = new HttpPost(uriBuilder.build());
            // Basic auth is added only when both username and password are non-blank; the header
            // carries Base64 of "username:password" in UTF-8.
            if (Strings.isNotBlank(username) && Strings.isNotBlank(password)) {
                String auth = username + ":" + password;
                String encodeAuth = Base64.encodeBase64String(auth.getBytes("UTF-8"));
                httpPost.setHeader("Authorization", "Basic " + encodeAuth);
            }
            // The binary embedded format matches getMsgStr(byte[]), whose value field holds Base64
            // text.
            httpPost.addHeader("Content-Type", "application/vnd.kafka.binary.v2+json");
            StringEntity s = new StringEntity(getMsgStr(data), "UTF-8");
            httpPost.setEntity(s);
            httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only status 200 counts as success; any other status logs the reply body and returns
            // false, while network errors propagate as exceptions.
            if (statusCode == 200) {
                return true;
            } else {
                Logger.error(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
                return false;
            }
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
    }

    public static boolean sendKafkaRest(String server, String username, String password, String topic, boolean isBase64, List<Message> list) throws Exception {
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        HttpPost httpPost;
        CloseableHttpResponse httpResponse = null;
        try {
            URIBuilder uriBuilder = new URIBuilder(server + "/topics/" + topic);
            httpPost = new HttpPost(uriBuilder.build());
            if (Strings.isNotBlank(username) && Strings.isNotBlank(password)) {
                String auth = username + ":" + password;
                String encodeAuth = Base64.encodeBase64String(auth.getBytes("UTF-8"));
                httpPost.setHeader("Authorization", "Basic " + encodeAuth);
            }
            // isBase64 picks both the content type and how getMsgStr encodes each record, so the
            // two always agree.
            if (isBase64) {
                httpPost.addHeader("Content-Type", "application/vnd.kafka.binary.v2+json");
            } else {
                httpPost.addHeader("Content-Type", "application/vnd.kafka.json.v2+json");
            }
            StringEntity s = new StringEntity(getMsgStr(list, isBase64), "UTF-8");
            httpPost.setEntity(s);
            httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                return true;
            } else {
                Logger.error(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
                return false;
            }
        } finally {
            if (httpClient != null) {
                httpClient.close();
            }
        }
    }

    /**
     * Each message becomes one record. With isBase64 the value is Base64 of the UTF-8 text;
     * otherwise the Message object itself goes into the map and JsonHelper serializes it.
     */
    public static String getMsgStr(List<Message> msg, boolean isBase64) {
        List<Map> records = new ArrayList<>();
        for (Message message : msg) {
            Map<String, Object> valueMap = new HashMap<>();
            String value = message.toString();
            // Same sendTime splice as AbstractProducer.produce: the final brace is dropped and
            // ,"sendTime":"..."} is appended.
            if (message.sameType("jsonlog")) {
                value = value.substring(0, value.length() - 1) + ",\"sendTime\":\"" + message.getSendTime() + "\"}";
            }
            if (isBase64) {
                valueMap.put("value", Base64.encodeBase64String(value.getBytes(Charsets.UTF_8)));
            } else {
                valueMap.put("value", message);
            }
            records.add(valueMap);
        }
        Map<String, List> map = new HashMap<>();
        map.put("records", records);
        return JsonHelper.writeValueAsString(map);

    }

    /**
     * Wraps a single payload as {"records":[{"value":"<Base64 of data>"}]}.
     */
    public static String getMsgStr(byte data[]) {
        List<Map> records = new ArrayList<>();
        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("value", Base64.encodeBase64String(data));
        records.add(valueMap);
        Map<String, List> map = new HashMap<>();
        map.put("records", records);
        return JsonHelper.writeValueAsString(map);
    }

}
