/*
 * Supplies Retrofit converters. Request bodies become JSON through a GsonRequestBodyConverter
 * built from the shared Gson and the adapter for the parameter's declared type. Response bodies
 * are not parsed but returned as raw bytes.
 */
package com.cydalin.core.http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * gson转换
 */

public class GsonConverterFactory extends Converter.Factory{

    private final Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory createDefault() {
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        // Rejects a null Gson here instead of failing later at gson.getAdapter, when the first
        // request body converter is made.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, byte[]>(){
            @Override public byte[] convert(ResponseBody value) throws IOException {
                // Reads the whole body into memory and ignores the type, so every call gets byte[]
                // whatever return type it declares.
                return value.bytes();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

}
