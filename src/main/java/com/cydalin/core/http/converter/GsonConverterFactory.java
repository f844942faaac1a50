package com.cydalin.core.http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.aa;
import okhttp3.ac;

import retrofit2.f;
import retrofit2.r;

/**
 * gson转换
 */

public class GsonConverterFactory extends f.a{

    private final Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory createDefault() {
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson) {
        // Null is rejected here. The public constructor does no such check.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    @Override
    public f<ac, ?> a(Type type, Annotation[] annotations, r retrofit) {
        return new f<ac, byte[]>(){
            @Override public byte[] b(ac value) throws IOException {
                return value.e();
            }
        };
    }

    @Override
    public f<?, aa> a(Type type, Annotation[] annotations, Annotation[] methodAnnotations, r retrofit) {
        // Request bodies use the adapter Gson holds for the declared parameter type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

}
