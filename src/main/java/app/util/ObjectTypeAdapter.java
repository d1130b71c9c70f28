/*
 * Reads any JSON value into plain Java values, recursing through arrays into ArrayList and objects
 * into Gson's LinkedTreeMap, which keeps key order. Strings, booleans and null map directly.
 */
package app.util;

import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class ObjectTypeAdapter extends TypeAdapter<Object> {

  @Override public Object read(JsonReader in) throws IOException {
    JsonToken token = in.peek();
    switch (token) {
      case BEGIN_ARRAY:
        List<Object> list = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
          list.add(read(in));
        }
        in.endArray();
        return list;

      case BEGIN_OBJECT:
        Map<String, Object> map = new LinkedTreeMap<>();
        in.beginObject();
        while (in.hasNext()) {
          map.put(in.nextName(), read(in));
        }
        in.endObject();
        return map;

      case STRING:
        return in.nextString();

      case NUMBER:

        // Both branches return the double, so every JSON number, integers included, comes back as
        // Double. For example, 42 becomes 42.0.
        double dbl = in.nextDouble();

        if (dbl > Long.MAX_VALUE) {
          return dbl;
        }
        return dbl;

      case BOOLEAN:
        return in.nextBoolean();

      case NULL:
        in.nextNull();
        return null;

      default:
        throw new IllegalStateException();
    }
  }

  @Override public void write(JsonWriter out, Object value) throws IOException {
  }
}
