/*
 * Builds a JSON description of the licensed client from an NFC brand record and the license data,
 * and also provides an HTTP helper that posts a JSON string to a local clients endpoint. The
 * synchronisation method assembles and prints the payload, while postToServer sends a string,
 * prints the status code and returns null.
 */
package com.telvozo.service;

import com.telvozo.beans.Client;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.util.LogToFile;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientService {
	
	private String resourceUrl;
	
	public ClientService() {
		this.resourceUrl = "http://localhost:8080/clients";
	}
	
	public void synchronizeClientInfos (MarqueNFC marque) throws JSONException {
		JSONObject json = new JSONObject();
		// License and activation ids become strings by concatenation with an empty string; the
		// address joins street, city and country with single spaces.
		Client client = new Client(AppLocal.licenseText.getLicenseID() + "", AppLocal.licenseText.getActivationID() + "",
				marque.getCompany(), marque.getAdresse1() + " " + marque.getCity() + " " + marque.getCountry(), 
				marque.getEmail(), marque.getTel(), marque.getSiret(), new Date(), marque.getIntraTVA(), 
				marque.getZipCode());
		// The fields are copied into a map so that the JSON object nests them under the client
		// key.
		Map<String, Object> clientMap = new HashMap<>();
		clientMap.put("licenceId", client.getLicenceId());
		clientMap.put("activationId", client.getActivationId());
		clientMap.put("company", client.getCompany());
		clientMap.put("adresse", client.getAdresse());
		clientMap.put("email", client.getEmail());
		clientMap.put("tel", client.getTel());
		clientMap.put("siret", client.getSiret());
		clientMap.put("tvaIntra", client.getTvaIntra());
		clientMap.put("zipCode", client.getZipCode());
		json.put("client", clientMap);
		json.put("appName", "Procaisse");
		json.put("soft", "4.1.76");
		json.put("code", "CODE_PLACEHOLDER");

		System.out.println("json :" + json);
	}

	private JSONObject postToServer(String json)  throws JSONException {
		OkHttpClient client = new OkHttpClient();
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
		Request request = new Request.Builder().url(resourceUrl)
				.post(requestBody)
				.build();
		// try-with-resources closes the response; an I/O failure is logged, and the method still
		// returns null.
		try (Response response = client.newCall(request).execute()) {
			int httpResponseCode = response.code();
			System.out.println("httpResponseCode" + httpResponseCode);
		} catch (IOException ex) {
			LogToFile.log("sever", null, ex);
		}
		return null;
	}
}
