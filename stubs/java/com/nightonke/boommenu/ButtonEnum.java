// Stand-in for BoomMenu's ButtonEnum (com.nightonke:boommenu, not served by Maven Central): the kind of boom buttons.
package com.nightonke.boommenu;

public enum ButtonEnum {
    /**
     * Only SimpleCircle is defined here, while BoomMenu also has text-inside, text-outside and Ham
     * buttons.
     */
    SimpleCircle
}
