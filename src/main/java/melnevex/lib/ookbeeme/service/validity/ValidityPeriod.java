package melnevex.lib.ookbeeme.service.validity;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

/**
 * Defaults describe zero days: "0", "day" and 0.
 */
@i_2(ignoreUnknown = true)
public class ValidityPeriod {
    @m_2("valueText")
    private String valueText = "0";
    @m_2("valueUnitText")
    private String valueUnitText = "day";
    @m_2("value")
    private int value = 0;
}
