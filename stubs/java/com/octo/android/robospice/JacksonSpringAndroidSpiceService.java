/*
 * Stand-in for JacksonSpringAndroidSpiceService of robospice-spring-android 1.4.14, which is not
 * served here. A RoboSpice service whose Spring requests share one RestTemplate that reads and
 * writes JSON with Jackson 1, and whose results are cached as Jackson 1 JSON files. The app's
 * result classes are annotated for Jackson 1 or for Gson; a result any of whose classes (its own,
 * its fields' types, their type arguments and element types) has a field carrying Gson's
 * SerializedName is read by Gson, whose converter follows Jackson's in the template and reads a
 * field named for Jackson alone by its JsonProperty name.
 */
package com.octo.android.robospice;

import android.app.Application;

import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;
import com.octo.android.robospice.persistence.file.InFileObjectPersisterFactory;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class JacksonSpringAndroidSpiceService extends SpiceService {

    private RestTemplate restTemplate;

    public RestTemplate createRestTemplate() {
        RestTemplate template = new RestTemplate();
        template.getMessageConverters().add(new MappingJacksonHttpMessageConverter() {
            @Override
            public boolean canRead(Class<?> clazz, MediaType mediaType) {
                // Unlike the library's service, which reads JSON with Jackson alone, this
                // converter refuses result classes that readByGson flags. The Gson converter added
                // after it then reads them, since RestTemplate uses the first converter that can
                // read the type.
                return !readByGson(clazz, new HashSet<Type>()) && super.canRead(clazz, mediaType);
            }
        });
        template.getMessageConverters().add(new GsonHttpMessageConverter(new GsonBuilder()
                .setFieldNamingStrategy(new FieldNamingStrategy() {
                    @Override
                    public String translateName(Field field) {
                        JsonProperty property = field.getAnnotation(JsonProperty.class);
                        return property != null && !property.value().isEmpty() ? property.value() : field.getName();
                    }
                }).create()));
        return template;
    }

    /**
     * Whether a field (not static) of the type's class, its superclasses or the classes their
     * fields, type arguments and elements name carries SerializedName.
     */
    private static boolean readByGson(Type type, Set<Type> seen) {
        if (type instanceof ParameterizedType) {
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                if (readByGson(argument, seen)) {
                    return true;
                }
            }
            return readByGson(((ParameterizedType) type).getRawType(), seen);
        }
        if (type instanceof GenericArrayType) {
            return readByGson(((GenericArrayType) type).getGenericComponentType(), seen);
        }
        if (!(type instanceof Class) || ((Class<?>) type).getName().startsWith("java.") || !seen.add(type)) {
            return false;
        }
        Class<?> clazz = (Class<?>) type;
        if (clazz.isArray()) {
            return readByGson(clazz.getComponentType(), seen);
        }
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())
                    && (field.isAnnotationPresent(SerializedName.class) || readByGson(field.getGenericType(), seen))) {
                return true;
            }
        }
        return readByGson(clazz.getGenericSuperclass(), seen);
    }

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new JsonFilePersisterFactory(application));
        return cacheManager;
    }

    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        if (request.getSpiceRequest() instanceof SpringAndroidSpiceRequest) {
            if (restTemplate == null) {
                restTemplate = createRestTemplate();
            }
            ((SpringAndroidSpiceRequest<?>) request.getSpiceRequest()).setRestTemplate(restTemplate);
        }
        super.addRequest(request, listRequestListener);
    }

    /** Keeps each cached result in its own file, written and read back with Jackson 1. */
    private static class JsonFilePersisterFactory extends InFileObjectPersisterFactory {

        private final ObjectMapper mapper = new ObjectMapper();

        JsonFilePersisterFactory(Application application) throws CacheCreationException {
            super(application);
        }

        @Override
        public <T> InFileObjectPersister<T> createInFileObjectPersister(final Class<T> clazz, File cacheFolder)
                throws CacheCreationException {
            return new InFileObjectPersister<T>(getApplication(), clazz, cacheFolder) {
                @Override
                protected T readCacheDataFromFile(File file) throws CacheLoadingException {
                    try {
                        return mapper.readValue(file, clazz);
                    } catch (IOException e) {
                        throw new CacheLoadingException(e);
                    }
                }

                @Override
                public T saveDataToCacheAndReturnData(T data, Object cacheKey) throws CacheSavingException {
                    try {
                        mapper.writeValue(getCacheFile(cacheKey), data);
                        return data;
                    } catch (IOException e) {
                        throw new CacheSavingException(e);
                    }
                }
            };
        }
    }
}
