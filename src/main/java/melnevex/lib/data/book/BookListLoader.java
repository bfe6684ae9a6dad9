/*
 * Loads and saves a per-user list of strings, kept as a JSON array in a text file under the app
 * directory. The file path is built lazily, on first use by createResponse or save, from the type,
 * the folder prefix and the current user id from ServiceManager. createResponse reads the file
 * once and caches the list in result, and later calls return the same holder. Edits made to that
 * cached list are what save writes back, so save needs createResponse to have run first.
 */
package melnevex.lib.data.book;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.BookFileUtils;
import melnevex.lib.api.AbstractRequest;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.api.ValueHolder;
import melnevex.lib.app.StorageConfig;

public class BookListLoader extends AbstractRequest<List<String>>
{
    /**
     * Selects which list file is read and written; see buildFile.
     */
    private int type;
    /**
     * Prefix joined directly in front of the file name, so it must carry its own trailing
     * separator if it names a folder, e.g. "x/" gives "x/Book.txt".
     */
    private String folder;
    private File file;
    private ValueHolder<List<String>> result;

    public BookListLoader(int type, String dir)
    {
        this.type = type;
        this.folder = dir;
    }

    private void buildFile(String dir)
    {
        String filename;

        // Types 0 and 2 share the magazine list, type 3 is the audio book list, all others use the book list.
        if (type == 0 || type == 2)
        {
            filename = dir + "Magazine.txt";
        }
        else if (type == 3)
        {
            filename = dir + "AudioBook.txt";
        }
        else
        {
            filename = dir + "Book.txt";
        }

        // Placed in a sub-folder named by the user id, e.g. user 42, folder "x/" and type 3 give
        // <appDir>/42/x/AudioBook.txt.
        file = new File(StorageConfig.getAppDir(), ServiceManager.getInstance().getStatus().getUserId() + "/" + filename);
    }

    @Override
    protected ValueHolder<List<String>> createResponse()
    {
        if (file == null)
        {
            buildFile(folder);
        }

        if (result == null)
        {
            List<String> items = new ArrayList<String>();

            // A missing file yields an empty list rather than an error; read or JSON parse
            // failures are printed and also leave the list empty.
            if (file.exists())
            {

                try
                {
                    FileInputStream stream = new FileInputStream(file);
                    byte[] data = BookFileUtils.readAllBytes(stream);
                    stream.close();
                    String original = new String(data, "UTF-8");
                    org.json.JSONArray list = new org.json.JSONArray(original);
                    fillList(items, list);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                items = new ArrayList<String>();
            }

            result = new ValueHolder<List<String>>(items);
        }

        return result;
    }

    private void fillList(List<String> list, org.json.JSONArray json)
    {
        int length = json.length();

        for (int i = 0; i < length; i++)
        {
            // Non-string elements are turned into text, so each array index adds exactly one
            // entry.
            String item = json.optString(i);
            list.add(item);
        }
    }

    public void save()
    {
        List<String> items = result.getValue();
        org.json.JSONArray json = new org.json.JSONArray();

        for (String item : items)
        {
            json.put(item);
        }

        if (file == null)
        {
            buildFile(folder);
        }

        // The whole file is rewritten from the current list, so items removed from the cached list
        // disappear from disk as well.
        BookFileUtils.writeFileSafely(file, json.toString().getBytes(), false, false);
    }
}
