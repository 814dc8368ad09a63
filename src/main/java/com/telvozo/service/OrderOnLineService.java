/*
 * Fetches one day's orders for the restaurant id given at construction and adds them, keyed by
 * order id, to the shared queue map. The base address comes from the stored app's online.url
 * setting. Every failure is logged and swallowed.
 */
package com.telvozo.service;

import com.telvozo.basic.BasicStorage;
import com.telvozo.beans.OrderOnLine;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONArray;

/**
 * Fetches the orders of the online platform for one restaurant into AppVarUtils.QUEUED_ONLINE_ORDERS.
 * The platform is the setting online.url: GET {online.url}/orders?restaurant={id}&date=yyyy-MM-dd.
 */
public class OrderOnLineService {

    private final String id;

    public OrderOnLineService(String id) {
        this.id = id;
    }

    public void updateUnsynchronizedOrders(Date date) {
        // With no restaurant id there is no request, and the queue is left as it was.
        if (id == null) {
            return;
        }
        AppView app = (AppView) BasicStorage.getObject(BasicStorage.APP_ROOT_INSTANCE);
        String url = app == null ? null : app.getProperties().getProperty("online.url");
        // The code falls back to a local address when no app is stored or the setting is absent or
        // empty; the date is written as yyyy-MM-dd in the default time zone.
        Request request = new Request.Builder().url((url == null || url.isEmpty() ? "http://127.0.0.1:9096" : url) + "/orders?restaurant=" + id
                + "&date=" + new SimpleDateFormat("yyyy-MM-dd").format(date)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status is thrown so that it takes the same logging path as network and
                // JSON errors.
                throw new java.io.IOException("HTTP " + response.code());
            }
            JSONArray orders = new JSONArray(response.body().string());
            for (int i = 0; i < orders.length(); i++) {
                OrderOnLine order = new OrderOnLine(orders.getJSONObject(i));
                // put replaces an order already queued under the same id; nothing is ever removed,
                // so orders from earlier calls stay.
                AppVarUtils.QUEUED_ONLINE_ORDERS.put(order.getId(), order);
            }
        } catch (Exception ex) {
            // Orders put before a failure stay in the map.
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }
}
