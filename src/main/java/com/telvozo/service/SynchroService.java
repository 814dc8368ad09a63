/*
 * Downloads the master till's whole product array, then writes each product into the local
 * database through DataLogicProduct, creating its category by name first when no category has that
 * name. The call returns silently when no master is set. Download and parse errors are thrown to
 * the caller before any database write.
 */
package com.telvozo.service;

import com.telvozo.basic.BasicStorage;
import com.telvozo.dao.DataLogicProduct;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ProductInfoExt;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Copies the products of the master till into this till: the master (setting ip.master, "host" or
 * "host:port", port 9095 by default) serves them at /items/products as a JSON array of
 * {name, code, priceBuy, priceSell, category (its name), taxCategory, quantity}.
 */
public class SynchroService {

    public static void synchronize() throws Exception {
        AppView app = (AppView) BasicStorage.getObject(BasicStorage.APP_ROOT_INSTANCE);
        String ip = app.getProperties().getProperty("ip.master");
        // With no master configured there is nothing to do.
        if (ip == null || ip.isEmpty()) {
            return;
        }
        DataLogicProduct dlProduct = (DataLogicProduct) app.getBean("com.telvozo.dao.DataLogicProduct");
        JSONArray products;
        try (InputStream in = new URL("http://" + (ip.contains(":") ? ip : ip + ":9095") + "/items/products").openStream()) {
            // The whole array is parsed and the stream closed before the loop, so a failed
            // download or malformed JSON changes no product.
            products = new JSONArray(new JSONTokener(new InputStreamReader(in, "UTF-8")));
        }
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            String categoryName = p.getString("category");
            CategoryInfo category = dlProduct.getCategoryInfoByName(categoryName);
            if (category == null) {
                // The category returned by addCategory supplies the id given to the product.
                category = dlProduct.addCategory(new CategoryInfo(0, categoryName));
            }
            ProductInfoExt product = new ProductInfoExt();
            product.setName(p.getString("name"));
            // Optional fields default to an empty code, zero prices and quantity, and a null tax
            // category. name and category are required: getString throws without them and ends the
            // loop, with earlier products already written.
            product.setCode(p.optString("code", ""));
            product.setPriceBuy(p.optDouble("priceBuy", 0));
            product.setPriceSell(p.optDouble("priceSell", 0));
            product.setCategoryid(category.getID());
            product.setTaxcategoryid(p.optString("taxCategory", null));
            product.setQuantity(p.optDouble("quantity", 0));
            // Whether the product is inserted or updated is decided by addOrUpdateProductIfExist.
            dlProduct.addOrUpdateProductIfExist(product);
        }
    }
}
