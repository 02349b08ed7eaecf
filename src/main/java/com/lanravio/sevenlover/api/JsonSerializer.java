/*
 * Turns request packets into JSON and reply text back into objects through a single Gson instance
 * built with the given field naming strategy. Custom adapters for int, float and double, in both
 * primitive and boxed form, write numbers as JSON strings, read back either quoted or bare
 * numbers, and map JSON null to null. DEFAULT applies the ParamsBuilder default naming strategy to
 * ApiPacket.
 */
package com.lanravio.sevenlover.api;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

import org.fans.http.frame.ParamsBuilder;
import org.fans.http.frame.Serializer;
import org.fans.http.frame.packet.ApiPacket;

/**
 * 通过返回的数据字段与请求数据结构一直进行请求数据的json序列化与返回数据的json反序列化操作
 *
 * @param <T>
 */
public class JsonSerializer<T> implements Serializer<T> {

    private Gson gson;
    /**
     * Built once when the class loads and shared by every caller that uses it.
     */
    public static final JsonSerializer<ApiPacket> DEFAULT = new JsonSerializer<ApiPacket>(ParamsBuilder.DEFAULT_STRATEGY);



    public JsonSerializer(FieldNamingStrategy strategy) {
        TypeAdapter<Number> nullSafeTypeAdapterInt = new TypeAdapter<Number>() {
            @Override
            public void write(JsonWriter out, Number value) throws IOException {
                // Numbers are written as JSON strings, for example 5 becomes "5" and 2.5 becomes
                // "2.5". An unset (null) number is a JSON null, which Gson leaves out like any null field.
                out.value(value == null ? null : String.valueOf(value));
            }

            @Override
            public Number read(JsonReader in) throws IOException {
                // nextInt also accepts a quoted number, so the "5" that write emits reads back as
                // 5. A non-integral value such as 2.5 makes nextInt throw NumberFormatException,
                // which is rethrown as JsonSyntaxException so that Gson reports a malformed reply.
                Integer value = null;
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    // The null token must be consumed before returning, or the reader would stay
                    // on it and the next field would fail.
                    return value;
                }
                try {
                    value = in.nextInt();
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }

                return value;
            }
        };

        TypeAdapter<Number> nullSafeTypeAdapterDouble = new TypeAdapter<Number>() {
            @Override
            public void write(JsonWriter out, Number value) throws IOException {
                out.value(value == null ? null : String.valueOf(value));
            }

            @Override
            public Number read(JsonReader in) throws IOException {
                Double value = null;
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return value;
                }
                try {
                    // Like nextInt, nextDouble parses quoted numbers, so "2.5" and 2.5 both read
                    // as 2.5.
                    value = in.nextDouble();
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }

                return value;
            }
        };

        TypeAdapter<Number> nullSafeTypeAdapterFloat = new TypeAdapter<Number>() {
            @Override
            public void write(JsonWriter out, Number value) throws IOException {
                out.value(value == null ? null : String.valueOf(value));
            }

            @Override
            public Number read(JsonReader in) throws IOException {
                Float value = null;
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return value;
                }
                try {
                    // Read as a double and narrowed, so 0.1 becomes the nearest float value, 0.1f.
                    value = (float) in.nextDouble();
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }

                return value;
            }
        };


        // Gson looks adapters up by exact type, so registering only Integer.class would leave int
        // fields on Gson's built-in adapter; each class is therefore registered in both its
        // primitive and its boxed form. Long and other number types keep Gson's default handling.
        gson = new GsonBuilder().setFieldNamingStrategy(strategy)
                .registerTypeAdapter(int.class, nullSafeTypeAdapterInt)
                .registerTypeAdapter(Integer.class, nullSafeTypeAdapterInt)
                .registerTypeAdapter(float.class, nullSafeTypeAdapterFloat)
                .registerTypeAdapter(Float.class, nullSafeTypeAdapterFloat)
                .registerTypeAdapter(double.class, nullSafeTypeAdapterDouble)
                .registerTypeAdapter(Double.class, nullSafeTypeAdapterDouble)
                .create();
    }

    @Override
    public String serialize(T apiPacket) {
        // A null packet serializes to the text "null".
        return gson.toJson(apiPacket);
    }

    @Override
    public T deserialize(String result, Type type) {
        // The type is handed straight to Gson and is not checked against T. A null or empty result
        // string gives null.
        return gson.fromJson(result, type);
    }
}
