/*
 * Response converter that picks a decoding path from the requested return type. A String return
 * gets the raw body text, a Bitmap return gets the body decoded as an image, and every other type
 * falls through to Gson parsing in the parent. I/O failures on the first two paths are wrapped as
 * ConversionException, so callers see one error type.
 */
package com.calvilia.qiji.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class ApiConverter extends GsonConverter
{
	public ApiConverter(Gson gson)
	{
		super(gson);
	}
	
	public ApiConverter(Gson gson, String charset)
	{
		super(gson, charset);
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException
	{
		Object object;

		if (type.equals(String.class))
		{
			try
			{
				object = toString(body.in());
			}
			catch (IOException e)
			{
				throw new ConversionException(e);
			}
		}
		else if (type.equals(Bitmap.class))
		{
			try
			{
				object = toBitmap(body);
			}
			catch (IOException e)
			{
				throw new ConversionException(e);
			}
		}
		else
			object = super.fromBody(body, type);
		
		return object;
	}

	private static Bitmap toBitmap(TypedInput body) throws IOException
	{
		// decodeStream returns null rather than throwing when the bytes are not an image.
		return BitmapFactory.decodeStream(body.in());
	}

	private static String toString(InputStream in) throws IOException
	{
		BufferedReader reader = null;
		
		try
		{
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder out = new StringBuilder();
			// Every line gets the separator appended, the last one included, so "a\r\nb" becomes
			// "a\nb\n" on Android.
			String newLine = System.getProperty("line.separator");
			String line;
			
			while ((line = reader.readLine()) != null)
			{
				out.append(line);
				out.append(newLine);
			}
			
			return out.toString();
		}
		
		finally
		{
			if (reader != null)
				reader.close();
		}
	}
}
