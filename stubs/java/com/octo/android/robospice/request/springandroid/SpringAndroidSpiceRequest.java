/*
 * Stand-in for SpringAndroidSpiceRequest of robospice-spring-android 1.4.14, which is not served
 * here. A RoboSpice request that loads its data through a Spring RestTemplate; the service
 * (JacksonSpringAndroidSpiceService) hands the template in before the request runs.
 */
package com.octo.android.robospice.request.springandroid;

import com.octo.android.robospice.request.SpiceRequest;

import org.springframework.web.client.RestTemplate;

public abstract class SpringAndroidSpiceRequest<RESULT> extends SpiceRequest<RESULT> {

    private RestTemplate restTemplate;

    public SpringAndroidSpiceRequest(Class<RESULT> clazz) {
        super(clazz);
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
}
