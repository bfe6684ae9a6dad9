/*
 * readJson reads the whole file into a byte array, decodes it as UTF-8 and parses it as a
 * JSONObject. Every failure, whether read or parse, becomes a null return instead of an exception.
 */
package com.parse;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the JSON files kept in the app's private "Parse" folder.
 */
class ParseFileUtils
{
    /**
     * The context the files are read through; nothing is read while it is null.
     */
    static Context context;

    /**
     * Returns the JSON object stored under the given name, or null when there is no context, no
     * such file, or the file does not hold a JSON object.
     */
    static JSONObject readJson(Context context, String name)
    {
        // This tests the context parameter, which hides the static field of the same name inside
        // this method.
        if (context == null)
        {
            return null;
        }
        // getDir creates the folder if it does not exist yet.
        File file = new File(context.getDir("Parse", Context.MODE_PRIVATE), name);
        if (!file.exists())
        {
            return null;
        }
        try
        {
            FileInputStream in = new FileInputStream(file);
            try
            {
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                // A single read may return fewer bytes than asked for, so the loop keeps reading
                // until the array is full.
                while (read < data.length)
                {
                    int n = in.read(data, read, data.length - read);
                    // The stream ended before the array was full; only the bytes actually read are
                    // decoded below.
                    if (n < 0)
                    {
                        break;
                    }
                    read += n;
                }
                return new JSONObject(new String(data, 0, read, "UTF-8"));
            }
            finally
            {
                // The stream is closed in finally, so it is released even when parsing fails.
                in.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
        catch (JSONException e)
        {
            return null;
        }
    }
}
