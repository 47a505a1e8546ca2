package com.zalnovio.locker.manager.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalnovio.locker.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class C2dmHelper
{
	public static final String C2DM_REGISTER_INTENT = "com.google.android.c2dm.intent.REGISTER" ;
	public static final String C2DM_UNREGISTER_INTENT = "com.google.android.c2dm.intent.UNREGISTER" ;
	public static final String C2DM_INCOMING_RECEIVE_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	public static final String C2DM_INCOMING_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String PREF_C2DM_AUTH = "C2dm_auth" ;
	/** Google's push service, which a service intent must name since Android 5. */
	private static final String C2DM_SERVICE_PACKAGE = "com.google.android.gsf";
	
	/**
	 * Method for registering the locker with the c2dm service on this device.
	 * @param context The application context
	 * @param emailOfSender The sender email
	 */
	public static void registerOnDevice(Context context, String emailOfSender)
	{
		Intent registrationIntent = new Intent(C2DM_REGISTER_INTENT);
		registrationIntent.setPackage(C2DM_SERVICE_PACKAGE);
		addAddId(context, registrationIntent);
		registrationIntent.putExtra("sender", emailOfSender);    
		context.startService(registrationIntent);
	}
	
	/**
	 * Method for unregistering the locker with the c2dm service on this device.
	 * @param context The application context
	 */
	public static void unregisterOnDevice(Context context)
	{
		Intent unregIntent = new Intent(C2DM_UNREGISTER_INTENT);
		unregIntent.setPackage(C2DM_SERVICE_PACKAGE);
		addAddId(context, unregIntent);
		context.startService(unregIntent);
	}

	/**
	 * This method is needed to be called in C2DM's register and unregister intents
	 * @param context The application context
	 * @param unregIntent The intent to add the app id to
	 */
	private static void addAddId(Context context, Intent unregIntent)
	{		
		/*
		 * An empty intent to let the C2DM AuthenticationService know who should be receiving the result
		*/
		unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0)); 		
	}

	
	/**
	 * Method for sending the received registrationId to the server application
	 * @param registrationUrl The url to send the registration id to
	 * @param deviceId The unique device id
	 * @param registrationId The registration id
	 */
	public static void sendRegistrationIdToServer(URI registrationUrl, String deviceId, String registrationId)
	{
		Logger.d("C2DM", "Sending registration ID to my application server");
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(registrationUrl);
		
		try
		{
		    // Add your data
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		    nameValuePairs.add(new BasicNameValuePair("deviceid", deviceId));
		    nameValuePairs.add(new BasicNameValuePair("registrationid", registrationId));
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		    // Execute HTTP Post Request
		    HttpResponse response = httpclient.execute(httppost);
		
		    BufferedReader rd = new BufferedReader (new InputStreamReader(response.getEntity().getContent()));
			
		    String line;
		    while ((line = rd.readLine()) != null) 
		    {
		    	Logger.e("HttpResponse: "+line);
		    }   
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		
	}

}
