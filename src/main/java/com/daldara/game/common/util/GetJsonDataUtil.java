/*
 * Reads a text file from the app's assets and extracts single string values from JSON object text;
 * getJson's output can go straight to getValue.
 */
package com.daldara.game.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 解析Json数据
 */

public class GetJsonDataUtil {
	
	public static String getJson(Context context, String fileName){
		StringBuilder builder = new StringBuilder();
		AssetManager assetManager = context.getAssets();
		// Lines are joined without separators, and try-with-resources closes the reader. After an
		// IOException, whatever was read so far is returned, which may be empty.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
			String line;
			while((line = br.readLine())!=null){
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * Returns null if the text is not a JSON object or the key is absent. Android's getString
	 * turns a number value into its text form.
	 */
	public static String getValue(String jsonString,String key){
		String value = null;

		try {
			JSONObject object = new JSONObject(jsonString);
			value = object.getString(key);

		}catch (Exception e){
			e.printStackTrace();
		}

		return value;
	}

}
