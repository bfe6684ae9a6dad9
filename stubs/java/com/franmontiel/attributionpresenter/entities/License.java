// Stand-in for AttributionPresenter's License (com.franmontiel:AttributionPresenter, not served by Maven Central): the licences an attribution names.
package com.franmontiel.attributionpresenter.entities;

/**
 * The library's entries also carry a licence URL.
 */
public enum License {
    APACHE("Apache License 2.0"),
    MIT("MIT License"),
    BSD_3("BSD 3-Clause License"),
    GPL_3("GNU General Public License v3.0");

    private final String licenseName;

    License(String licenseName) {
        this.licenseName = licenseName;
    }

    public String getLicenseName() {
        return licenseName;
    }
}
