/*
 * Turns JSON text into typed objects. Subclasses implement parseCore for a single object. parse
 * builds the JSONObject and converts any JSONException into JsonConvertException. The three list
 * factories return converters that read a named array and run this converter's parseCore on each
 * element, so a single element parser also serves list responses.
 */
package melnevex.lib.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConverter<E>
{
  public JsonConverter<List<E>> listConverter()
  {
    return new JsonConverter<List<E>>() {
      protected List<E> parseCore(JSONObject json) throws JSONException {
        return parseData(json);
      }

      protected List<E> parseData(JSONObject json)
        throws JSONException
      {
        // JsonConverter.this is needed so each element goes through the outer element parser, not
        // the anonymous list converter.
        return JsonConverter.this.parseArray(json, "d");
      }
    };
  }

  public JsonConverter<List<E>> listConverterBookInfoV3()
  {
    return new JsonConverter<List<E>>() {
      protected List<E> parseCore(JSONObject json) throws JSONException {
        return parseBookInfos(json);
      }

      protected List<E> parseBookInfos(JSONObject json)
        throws JSONException
      {
        // Same element parsing as listConverter, but the array is read from "GetBookInfosResult"
        // instead of "d".
        return JsonConverter.this.parseArray(json, "GetBookInfosResult");
      }
    };
  }

  public JsonConverter<List<E>> listConverterMagazineInfoV3()
  {
    return new JsonConverter<List<E>>() {
      protected List<E> parseCore(JSONObject json) throws JSONException {
        return parseMagazineInfos(json);
      }

      protected List<E> parseMagazineInfos(JSONObject json)
        throws JSONException
      {
        return JsonConverter.this.parseArray(json, "GetMagazineIssueInfosResult");
      }
    };
  }

  public E parse(String json)
    throws JsonConvertException
  {
    try
    {
      return parseCore(new JSONObject(json));
    } catch (JSONException e) {
      throw new JsonConvertException(e);
    }
  }

  /**
   * Every element must be an object; order is kept, an empty array gives an empty list, and a
   * missing key throws JSONException.
   */
  private List<E> parseArray(JSONObject json, String key) throws JSONException {
    List list = new ArrayList();

    JSONArray array = json.getJSONArray(key);
    for (int i = 0; i < array.length(); i++) {
      list.add(parseCore(array.getJSONObject(i)));
    }
    return list;
  }

  public List<E> parseArray(String json, String key)
    throws JsonConvertException
  {
    try
    {
      // Both the outer object and each element failure surface as one JsonConvertException.
      return parseArray(new JSONObject(json), key);
    } catch (JSONException e) {
      throw new JsonConvertException(e);
    }
  }

  protected abstract E parseCore(JSONObject json)
    throws JSONException;
}
