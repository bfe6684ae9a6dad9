/*
 * Stand-in for JacksonSpringAndroidSpiceService of robospice-spring-android 1.4.14, which is not
 * served here. A RoboSpice service whose Spring requests share one RestTemplate that reads and
 * writes JSON with Jackson 1, and whose results are cached as Jackson 1 JSON files. The app's
 * result classes are annotated for Jackson 1 or for Gson; a class whose fields carry Gson's
 * SerializedName is read by Gson, whose converter follows Jackson's in the template.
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

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Set;

public class JacksonSpringAndroidSpiceService extends SpiceService {

    private RestTemplate restTemplate;

    public RestTemplate createRestTemplate() {
        RestTemplate template = new RestTemplate();
        template.getMessageConverters().add(new MappingJacksonHttpMessageConverter() {
            @Override
            public boolean canRead(Class<?> clazz, MediaType mediaType) {
                return !readByGson(clazz) && super.canRead(clazz, mediaType);
            }
        });
        template.getMessageConverters().add(new GsonHttpMessageConverter());
        return template;
    }

    private static boolean readByGson(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(SerializedName.class)) {
                    return true;
                }
            }
        }
        return false;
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
