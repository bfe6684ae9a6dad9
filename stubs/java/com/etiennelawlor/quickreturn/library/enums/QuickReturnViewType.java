// Stand-in for QuickReturn's QuickReturnViewType (lawloretienne's QuickReturn, not served by Maven Central): which view returns on scroll.
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnViewType {
    /**
     * Only FOOTER here; the library also has HEADER and other types.
     */
    FOOTER
}
