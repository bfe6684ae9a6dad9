// Stand-in for AttributionPresenter's Attribution (com.franmontiel:AttributionPresenter, not served by Maven Central): one library's name, copyright notices, licences and website.
package com.franmontiel.attributionpresenter.entities;

import java.util.ArrayList;
import java.util.List;

public class Attribution {

    private final String name;
    private final List<String> copyrightNotices;
    private final List<License> licenses;
    private final String website;

    private Attribution(Builder builder) {
        name = builder.name;
        copyrightNotices = builder.copyrightNotices;
        licenses = builder.licenses;
        website = builder.website;
    }

    public String getName() {
        return name;
    }

    public List<String> getCopyrightNotices() {
        return copyrightNotices;
    }

    public List<License> getLicenses() {
        return licenses;
    }

    public String getWebsite() {
        return website;
    }

    public static class Builder {
        private final String name;
        private final List<String> copyrightNotices = new ArrayList<>();
        private final List<License> licenses = new ArrayList<>();
        private String website;

        public Builder(String name) {
            this.name = name;
        }

        public Builder addCopyrightNotice(String copyrightNotice) {
            copyrightNotices.add(copyrightNotice);
            return this;
        }

        public Builder addLicense(License license) {
            licenses.add(license);
            return this;
        }

        public Builder setWebsite(String website) {
            this.website = website;
            return this;
        }

        public Attribution build() {
            return new Attribution(this);
        }
    }
}
